/*
 * Stand-in for the hvi foundation SDK's package helpers (com.huawei.hvi.foundation.utils.PackageUtils).
 */

package com.huawei.hvi.foundation.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about this app's package.
 */
public final class PackageUtils {
    private PackageUtils() {
    }

    /**
     * "" when unknown.
     */
    public static String getVersionName() {
        Context context = AppContext.getContext();
        if (context == null) {
            return "";
        }
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
