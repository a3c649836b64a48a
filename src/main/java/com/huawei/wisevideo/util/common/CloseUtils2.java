/*
 * Closes cursors and other closeables so that no exception escapes. A null argument is skipped,
 * and any exception thrown by close is logged and swallowed.
 */
package com.huawei.wisevideo.util.common;

import android.database.Cursor;

import com.huawei.wisevideo.util.log.Logger;

import java.io.Closeable;
import java.io.IOException;

public final class CloseUtils2 {
    public static void closeCursor(Cursor cursor) {
        if (null == cursor) {
            Logger.e("CloseUtils", "cursor is empty");
            return;
        }
        try {
            cursor.close();
        } catch (Exception e) {
            Logger.e("CloseUtils", "close cursor has exception:", e);
        }
    }

    /**
     * A null closeable is ignored without logging. IOException and every other Exception are
     * handled the same way: logged, then dropped.
     */
    public static void closeQuietly(Closeable closeable) {
        if (null != closeable) {
            try {
                closeable.close();
            } catch (IOException e) {
                Logger.e("CloseUtils", e);
            } catch (Exception e) {
                Logger.e("CloseUtils", e);
            }
        }
    }
}
