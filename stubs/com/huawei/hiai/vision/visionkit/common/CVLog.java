/*
 * Stand-in for the HiAI vision kit's log helper CVLog (com.huawei.hiai.vision.visionkit.common,
 * the maker's SDK): writes to android.util.Log.
 */

package com.huawei.hiai.vision.visionkit.common;

import android.util.Log;

/**
 * Log helper of the vision kit.
 */
public final class CVLog {
    private CVLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
