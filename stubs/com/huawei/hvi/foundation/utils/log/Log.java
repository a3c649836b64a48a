/*
 * Stand-in for the hvi foundation SDK's log (com.huawei.hvi.foundation.utils.log.Log): writes to
 * logcat until an implementation is set.
 */

package com.huawei.hvi.foundation.utils.log;

/**
 * Static log calls, handed to the sink set by setImp.
 */
public final class Log {
    private static volatile ILog imp;

    private Log() {
    }

    public static void setImp(ILog newImp) {
        imp = newImp;
    }

    public static void d(String tag, Object message) {
        ILog current = imp;
        if (current != null) {
            current.d(tag, message);
        } else {
            android.util.Log.d(tag, String.valueOf(message));
        }
    }

    public static void i(String tag, Object message) {
        ILog current = imp;
        if (current != null) {
            current.i(tag, message);
        } else {
            android.util.Log.i(tag, String.valueOf(message));
        }
    }

    public static void w(String tag, Object message) {
        ILog current = imp;
        if (current != null) {
            current.w(tag, message);
        } else {
            android.util.Log.w(tag, String.valueOf(message));
        }
    }

    public static void e(String tag, Object message) {
        ILog current = imp;
        if (current != null) {
            current.e(tag, message);
        } else {
            android.util.Log.e(tag, String.valueOf(message));
        }
    }

    public static void e(String tag, String message, Throwable throwable) {
        ILog current = imp;
        if (current != null) {
            current.e(tag, message, throwable);
        } else {
            android.util.Log.e(tag, message, throwable);
        }
    }
}
