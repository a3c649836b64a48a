/*
 * Stand-in for the HiAI plug-in kit's log helper (com.huawei.hiai.pdk.utils, the maker's SDK):
 * writes to android.util.Log under the caller's tag.
 */

package com.huawei.hiai.pdk.utils;

import android.util.Log;

/**
 * Log helper of the HiAI client classes.
 */
public final class HiAILog {
    private HiAILog() {
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
