/*
 * Stand-in for the HiAI vision kit's VideoUtils (com.huawei.hiai.vision.visionkit.video, the
 * maker's SDK): opens a video file, by path or content uri, for the metadata reader.
 */

package com.huawei.hiai.vision.visionkit.video;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Holds the one video file that is open; close() closes it.
 */
public final class VideoUtils {
    private static final String TAG = "VideoUtils";

    private static ParcelFileDescriptor sOpenFile;

    private VideoUtils() {
    }

    /**
     * Opens the video for reading; null when it cannot be opened.
     */
    public static synchronized FileDescriptor getFileDescriptor(String path, Context context) {
        close();
        try {
            if (path != null && path.startsWith("content://") && context != null) {
                sOpenFile = context.getContentResolver().openFileDescriptor(Uri.parse(path), "r");
            } else if (path != null) {
                sOpenFile = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
            }
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "open video failed");
        }
        return sOpenFile == null ? null : sOpenFile.getFileDescriptor();
    }

    public static synchronized void close() {
        if (sOpenFile == null) {
            return;
        }
        try {
            sOpenFile.close();
        } catch (IOException e) {
            Log.e(TAG, "close video failed");
        }
        sOpenFile = null;
    }
}
