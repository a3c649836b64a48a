package com.android.gallery3d.util;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * The app's logging front: every level writes to android.util.Log. The ...ToDfs variants also hand
 * the line to the app's DFS log file (com.huawei.gallery.util.logutils.DfsLogger) under the event
 * they name; that class is looked up by name so that logging never depends on the file writer's
 * own dependencies.
 */
public final class GalleryLog {
    private static final String TAG = "GalleryLog";

    private static final String DFX_TAG = "GalleryDfx";

    private static final String DFS_LOGGER_CLASS = "com.huawei.gallery.util.logutils.DfsLogger";

    private static final String LEVEL_DEBUG = "D";

    private static final String LEVEL_INFO = "I";

    private static final String LEVEL_WARN = "W";

    private static final String LEVEL_ERROR = "E";

    private static final Object DFS_LOCK = new Object();

    private static Object sDfsLogger;

    private static Method sDfsOnEvent;

    private static boolean sIsDfsLookedUp;

    private GalleryLog() {
    }

    // Like android.util.Log, each level returns the number of bytes written; the long names call
    // the short ones.

    public static int v(String tag, String msg) {
        return Log.v(tag, String.valueOf(msg));
    }

    public static int verbose(String tag, String msg) {
        return v(tag, msg);
    }

    public static int d(String tag, String msg) {
        return Log.d(tag, String.valueOf(msg));
    }

    public static int d(String tag, String msg, Throwable tr) {
        return Log.d(tag, String.valueOf(msg), tr);
    }

    public static int debug(String tag, String msg) {
        return d(tag, msg);
    }

    public static int debug(String tag, String msg, Throwable tr) {
        return d(tag, msg, tr);
    }

    public static int i(String tag, String msg) {
        return Log.i(tag, String.valueOf(msg));
    }

    public static int i(String tag, String msg, Throwable tr) {
        return Log.i(tag, String.valueOf(msg), tr);
    }

    public static int info(String tag, String msg) {
        return i(tag, msg);
    }

    public static int info(String tag, String msg, Throwable tr) {
        return i(tag, msg, tr);
    }

    public static int w(String tag, String msg) {
        return Log.w(tag, String.valueOf(msg));
    }

    public static int w(String tag, String msg, Throwable tr) {
        return Log.w(tag, String.valueOf(msg), tr);
    }

    public static int w(String tag, Throwable tr) {
        return Log.w(tag, tr);
    }

    public static int warning(String tag, String msg) {
        return w(tag, msg);
    }

    public static int warning(String tag, String msg, Throwable tr) {
        return w(tag, msg, tr);
    }

    public static int warning(String tag, Throwable tr) {
        return w(tag, tr);
    }

    public static int e(String tag, String msg) {
        return Log.e(tag, String.valueOf(msg));
    }

    public static int e(String tag, String msg, Throwable tr) {
        return Log.e(tag, String.valueOf(msg), tr);
    }

    public static int error(String tag, String msg) {
        return e(tag, msg);
    }

    public static int error(String tag, String msg, Throwable tr) {
        return e(tag, msg, tr);
    }

    public static int error(String tag, Throwable tr) {
        return Log.e(tag, "", tr);
    }

    /**
     * Logs at debug level and writes the line to the DFS log of the given event (cached).
     */
    public static void debugToDfs(String event, String tag, String msg) {
        debug(tag, msg);
        toDfs(event, LEVEL_DEBUG, tag, msg, false);
    }

    public static void debugToDfs(String event, String tag, String detail, String msg) {
        debugToDfs(event, tag, detail + " " + msg);
    }

    /**
     * Logs at info level and writes the line to the DFS log of the given event (cached).
     */
    public static void infoToDfs(String event, String tag, String msg) {
        infoToDfs(event, tag, msg, false);
    }

    /**
     * As infoToDfs; isForce writes the DFS cache out at once.
     */
    public static void infoToDfs(String event, String tag, String msg, boolean isForce) {
        info(tag, msg);
        toDfs(event, LEVEL_INFO, tag, msg, isForce);
    }

    public static void infoToDfs(String event, String tag, String detail, String msg) {
        infoToDfs(event, tag, detail + " " + msg, false);
    }

    /**
     * Logs at warning level and writes the line to the DFS log of the given event (cached).
     */
    public static void warnToDfs(String event, String tag, String msg) {
        warnToDfs(event, tag, msg, false);
    }

    public static void warnToDfs(String event, String tag, String msg, boolean isForce) {
        warning(tag, msg);
        toDfs(event, LEVEL_WARN, tag, msg, isForce);
    }

    public static void warnToDfs(String event, String tag, String detail, String msg) {
        warnToDfs(event, tag, detail + " " + msg, false);
    }

    /**
     * Logs at error level and writes the line to the DFS log of the given event (cached).
     */
    public static void errorToDfs(String event, String tag, String msg) {
        errorToDfs(event, tag, msg, false);
    }

    public static void errorToDfs(String event, String tag, String msg, boolean isForce) {
        error(tag, msg);
        toDfs(event, LEVEL_ERROR, tag, msg, isForce);
    }

    public static void errorToDfs(String event, String tag, String detail, String msg) {
        errorToDfs(event, tag, detail + " " + msg, false);
    }

    /**
     * Logs a line meant for fault analysis (DFX).
     */
    public static void printDfxLog(String msg) {
        Log.i(DFX_TAG, String.valueOf(msg));
    }

    public static void printDfxLog(String tag, String msg) {
        Log.i(DFX_TAG, tag + ": " + msg);
    }

    public static void printDFXLog(String msg) {
        printDfxLog(msg);
    }

    /**
     * Logs that the media provider refused an operation for lack of permission.
     */
    public static void noPermissionForMediaProviderLog(String operation) {
        Log.w(TAG, "no permission for media provider: " + operation);
    }

    /**
     * Stands where a callback or catch block deliberately does nothing.
     */
    public static void doNothing() {
    }

    private static void toDfs(String event, String level, String tag, String msg, boolean isForce) {
        Object logger;
        Method onEvent;
        synchronized (DFS_LOCK) {
            if (!sIsDfsLookedUp) {
                sIsDfsLookedUp = true;
                try {
                    Class<?> cls = Class.forName(DFS_LOGGER_CLASS);
                    sDfsLogger = cls.getMethod("getInstance").invoke(null);
                    sDfsOnEvent = cls.getMethod("onEvent", String.class, String.class, String.class,
                            boolean.class);
                } catch (ReflectiveOperationException | LinkageError e) {
                    Log.w(TAG, "dfs logger unavailable: " + e);
                }
            }
            logger = sDfsLogger;
            onEvent = sDfsOnEvent;
        }
        if (logger == null || onEvent == null) {
            return;
        }
        try {
            onEvent.invoke(logger, event, level, tag + ": " + msg, isForce);
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.w(TAG, "dfs log failed: " + e);
        }
    }
}
