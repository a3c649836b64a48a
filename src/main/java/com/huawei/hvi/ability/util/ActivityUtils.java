package com.huawei.hvi.ability.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.huawei.hvi.ability.component.log.Logger;

/**
 * Starts activities without letting a missing target crash the caller.
 */
public final class ActivityUtils {
    private static final String TAG = "ActivityUtils";

    private ActivityUtils() {
    }

    /**
     * False when nothing handles the intent or the start is refused.
     */
    public static boolean safeStartActivity(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Logger.e(TAG, "start activity failed: " + e.getMessage());
            return false;
        }
    }
}
