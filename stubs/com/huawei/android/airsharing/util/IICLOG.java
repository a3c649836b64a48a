/*
 * Stand-in for the projection (AirSharing) SDK's IICLOG (com.huawei.android.airsharing.util), its
 * logger; here it writes to the system log.
 */

package com.huawei.android.airsharing.util;

import android.util.Log;

/**
 * Logger of the projection SDK.
 */
public final class IICLOG {
    private static final IICLOG INSTANCE = new IICLOG();

    private IICLOG() {
    }

    public static IICLOG getInstance() {
        return INSTANCE;
    }

    public void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
