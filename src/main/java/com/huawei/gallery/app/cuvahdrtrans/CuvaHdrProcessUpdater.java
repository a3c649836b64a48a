package com.huawei.gallery.app.cuvahdrtrans;

import android.net.Uri;

import com.android.gallery3d.data.Path;

/**
 * Progress callback for a single-file transcode; the result arrives as either a Path or a Uri.
 */
public interface CuvaHdrProcessUpdater {
    /**
     * set process base data.
     *
     * @param process process base 1-100.
     */
    void setProcess(int process);

    /**
     * update convert hdr process update path.
     *
     * @param path new file path.
     */
    void onFinish(Path path);

    /**
     * update convert hdr process update uri.
     *
     * @param uri new file uri.
     */
    void onFinish(Uri uri);
}
