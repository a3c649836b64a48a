/*
 * Any IOException or RuntimeException thrown by close is caught and logged as a warning with its
 * message, so it does not reach the caller.
 */
package com.huawei.himovie.fastpreviewframe.abilityutils;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes quietly; null is ignored.
 */
public final class CloseUtils {
    private static final String TAG = "CloseUtils";

    private CloseUtils() {
    }

    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException | RuntimeException e) {
            LoggerEx.w(TAG, "close failed: " + e.getMessage());
        }
    }
}
