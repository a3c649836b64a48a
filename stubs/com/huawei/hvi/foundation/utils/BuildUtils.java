/*
 * Stand-in for the hvi foundation SDK's build checks (com.huawei.hvi.foundation.utils.BuildUtils).
 */

package com.huawei.hvi.foundation.utils;

import android.os.Build;

/**
 * Platform version checks.
 */
public final class BuildUtils {
    private BuildUtils() {
    }

    public static boolean isOVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
