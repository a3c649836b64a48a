package com.huawei.hvi.ability.util;

import android.os.Build;

/**
 * Facts about the device build.
 */
public final class BuildUtils {
    private BuildUtils() {
    }

    public static String getBrand() {
        return Build.BRAND;
    }
}
