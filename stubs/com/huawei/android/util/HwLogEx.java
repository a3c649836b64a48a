/*
 * Stand-in for the device framework's HwLogEx (com.huawei.android.util), which writes events to the
 * power statistics log; here they go to the system log.
 */

package com.huawei.android.util;

import android.util.Log;

/**
 * Power statistics events.
 */
public final class HwLogEx {
    private static final String TAG = "dubai";

    private HwLogEx() {
    }

    public static void dubaid(String eventType, String message) {
        Log.i(TAG, eventType + " " + message);
    }
}
