/*
 * Stand-in for the media library adapter's log (ohos.media.medialibrary.adapter.util.LogUtil).
 */

package ohos.media.medialibrary.adapter.util;

import android.util.Log;

/**
 * Logs to logcat.
 */
public final class LogUtil {
    private LogUtil() {
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
