/*
 * Stand-in for the legacy big-data reporter (com.huawei.bd.Reporter) of older EMUI systems. There
 * is no reporting service on this machine: each event is written to the log.
 */

package com.huawei.bd;

import android.content.Context;
import android.util.Log;

/**
 * Reports analytics events by id.
 */
public class Reporter {
    private static final String TAG = "Reporter";

    /**
     * Reports a bare event.
     */
    public static boolean c(Context context, int eventId) {
        Log.i(TAG, "event " + eventId);
        return true;
    }

    /**
     * Reports an event with a message; level is the reporting priority.
     */
    public static boolean e(Context context, int eventId, String message, int level) {
        Log.i(TAG, "event " + eventId + " level " + level + " " + message);
        return true;
    }

    /**
     * Reports an event of a beta user.
     */
    public static boolean beta(Context context, int eventId, String message) {
        Log.i(TAG, "beta event " + eventId + " " + message);
        return true;
    }
}
