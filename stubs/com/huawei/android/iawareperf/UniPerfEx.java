/*
 * Stand-in for the device's performance boost service (com.huawei.android.iawareperf.UniPerfEx).
 * This machine has no such service: an event is logged and refused with -1.
 */

package com.huawei.android.iawareperf;

import android.util.Log;

import java.util.Arrays;

/**
 * Sends performance events (boost hints) to the system.
 */
public class UniPerfEx {
    private static final String TAG = "UniPerfEx";
    private static final int NOT_SUPPORTED = -1;
    private static final UniPerfEx INSTANCE = new UniPerfEx();

    public static UniPerfEx getInstance() {
        return INSTANCE;
    }

    public int uniPerfEvent(int eventId, String pkgName, int... args) {
        Log.d(TAG, "uniPerfEvent " + eventId + " from " + pkgName + " " + Arrays.toString(args) + ": no service");
        return NOT_SUPPORTED;
    }
}
