package com.huawei.gallery.app.cuvahdrtrans;

/**
 * Progress callback for a job that covers several selected files.
 */
public interface CuvaHdrProcessMutiUpdater {
    /**
     * set current process size.
     *
     * @param totalFiles total files.
     * @param fileIndex file index.
     * @param process process size.
     */
    void setProcess(int totalFiles, int fileIndex, int process);

    /**
     * adjust the UI.
     */
    void onFinish();
}
