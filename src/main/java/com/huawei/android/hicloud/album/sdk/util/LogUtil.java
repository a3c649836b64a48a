/*
 * Static wrappers over android.util.Log that drop any call with a null tag and check isLoggable
 * before writing. Each tag is written as the fixed SDK prefix, a dot, then the caller's short tag.
 * This puts all SDK output under one tag family in logcat.
 */
package com.huawei.android.hicloud.album.sdk.util;

import android.util.Log;

public class LogUtil {

    /**
     * These level numbers match the android.util.Log constants of the same names, so they can be
     * compared with platform levels.
     */
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;
    public static final int ASSERT = 7;

    public static final String TAG_PREFIX = "CloudAlbumSDK[11.1.8.301]";

    private static final String TAG =
            "CloudAlbumSDK[11.1.8.301]11.1.8.301]";

    public static void i(String tag, String msg) {
        // A null tag returns before any prefixed tag is built. A tag of "Sync" is logged as
        // TAG_PREFIX followed by ".Sync".
        if (null == tag) {
            return;
        }
        if (isLoggable(tag, INFO)) {
            Log.i(TAG_PREFIX + "." + tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (null == tag) {
            return;
        }
        if (isLoggable(tag, DEBUG)) {
            Log.d(TAG_PREFIX + "." + tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (null == tag) {
            return;
        }
        if (isLoggable(tag, DEBUG)) {
            Log.d(TAG_PREFIX + "." + tag, msg, tr);
        }
    }

    public static void v(String tag, String msg) {
        if (null == tag) {
            return;
        }
        if (isLoggable(tag, VERBOSE)) {
            Log.v(TAG_PREFIX + "." + tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (null == tag) {
            return;
        }
        if (isLoggable(tag, WARN)) {
            Log.w(TAG_PREFIX + "." + tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (null == tag) {
            return;
        }
        if (isLoggable(tag, WARN)) {
            Log.w(TAG_PREFIX + "." + tag, msg, tr);
        }
    }

    public static void e(String tag, String msg) {
        if (null == tag) {
            return;
        }
        if (isLoggable(tag, ERROR)) {
            Log.e(TAG_PREFIX + "." + tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (null == tag) {
            return;
        }
        if (isLoggable(tag, ERROR)) {
            Log.e(TAG_PREFIX + "." + tag, msg, tr);
        }
    }

    /**
     * Ignores both arguments and returns true, so every method here logs whenever the tag is
     * non-null, whatever the level.
     */
    public static boolean isLoggable(String tag, int level) {
        return true;
    }

}
