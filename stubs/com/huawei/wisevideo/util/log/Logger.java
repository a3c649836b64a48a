/*
 * Stand-in for the video SDK's logger (com.huawei.wisevideo.util.log.Logger): writes through
 * android.util.Log, filtered by a level.
 */

package com.huawei.wisevideo.util.log;

import android.util.Log;

/**
 * Logs with a tag at debug, info, warning or error level; messages below the set level are
 * dropped.
 */
public final class Logger {
    /**
     * Log levels, lowest first.
     */
    public enum Level {
        DEBUG(0), INFO(1), WARN(2), ERROR(3);

        private final int val;

        Level(int val) {
            this.val = val;
        }

        public int getVal() {
            return val;
        }
    }

    private static volatile int level = Level.DEBUG.getVal();

    private Logger() {
    }

    /**
     * Sets the lowest level that is still written.
     */
    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    public static void d(String tag, Object msg) {
        if (level <= Level.DEBUG.getVal()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, Object msg) {
        if (level <= Level.INFO.getVal()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, Object msg) {
        if (level <= Level.WARN.getVal()) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, Object msg) {
        if (msg instanceof Throwable) {
            Log.e(tag, "", (Throwable) msg);
        } else {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }
}
