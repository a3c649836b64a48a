/*
 * Closes resources without letting a failure reach the caller, for code that is already on a
 * cleanup path. Both overloads do nothing when given null.
 */
package com.huawei.hvi.ability.util;

import com.huawei.hvi.ability.component.log.Logger;

import java.io.Closeable;
import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Closes resources quietly; null is ignored.
 */
public final class CloseUtils {
    private static final String TAG = "CloseUtils";

    private CloseUtils() {
    }

    /**
     * Runtime exceptions are caught together with IOException, so a misbehaving close() is only
     * logged as a warning and never escapes a finally block.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException | RuntimeException e) {
            Logger.w(TAG, "close failed: " + e.getMessage());
        }
    }

    /**
     * HttpURLConnection is not a Closeable, so it needs its own overload; it releases the
     * connection with disconnect().
     */
    public static void close(HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
        }
    }
}
