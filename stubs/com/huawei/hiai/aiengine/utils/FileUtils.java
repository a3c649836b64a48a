/*
 * Stand-in for the HiAI engine's FileUtils (com.huawei.hiai.aiengine.utils, the maker's SDK): closes
 * streams without throwing.
 */

package com.huawei.hiai.aiengine.utils;

import android.util.Log;

import java.io.Closeable;
import java.io.IOException;

/**
 * File helpers.
 */
public final class FileUtils {
    private static final String TAG = "FileUtils";

    private FileUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Log.e(TAG, "close failed");
        }
    }
}
