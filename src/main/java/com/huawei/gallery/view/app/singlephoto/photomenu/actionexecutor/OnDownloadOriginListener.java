package com.huawei.gallery.view.app.singlephoto.photomenu.actionexecutor;

/**
 * Listener callback of Origin Download.
 */
public interface OnDownloadOriginListener {
    /**
     * Callback for download result.
     *
     * @param result download result
     */
    void onResult(boolean result);
}
