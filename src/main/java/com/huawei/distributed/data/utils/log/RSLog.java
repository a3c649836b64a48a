package com.huawei.distributed.data.utils.log;

import android.util.Log;

/**
 * Every line is logged under the single tag "RSLog", with the caller's tag put in front of the
 * message, so log filters must match "RSLog" and not the caller's tag.
 */
public class RSLog {
    private static final String TAG = "RSLog";

    private RSLog() { }

    /**
     * Print the verbose log
     * @param tag Log tag
     * @param msg Log string
     */
    public static void v(String tag, String msg) {
        Log.v(TAG, tag + ":" + msg);
    }

    /**
     * Print the debug log
     * @param tag Log tag
     * @param msg Log string
     */
    public static void d(String tag, String msg) {
        Log.d(TAG, tag + ":" + msg);
    }

    /**
     * Print the information log
     * @param tag Log tag
     * @param msg Log string
     */
    public static void i(String tag, String msg) {
        Log.i(TAG, tag + ":" + msg);
    }

    /**
     * Print the warning log
     * @param tag Log tag
     * @param msg Log string
     */
    public static void w(String tag, String msg) {
        Log.w(TAG, tag + ":" + msg);
    }

    /**
     * Print the error log
     * @param tag Log tag
     * @param msg Log string
     */
    public static void e(String tag, String msg) {
        Log.e(TAG, tag + ":" + msg);
    }

    /**
     * Print the important information log at info level
     * @param tag Log tag
     * @param msg Log message
     */
    public static void r(String tag, String msg) {
        // Gives the same output as i(); nothing in the log sets these lines apart from info logs.
        Log.i(TAG, tag + ":" + msg);
    }
}
