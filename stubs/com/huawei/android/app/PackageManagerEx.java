/*
 * Stand-in for the device framework's PackageManagerEx (com.huawei.android.app), which asks for
 * the device's own system features. A platform device has none of them.
 */

package com.huawei.android.app;

/**
 * The device's own system features.
 */
public class PackageManagerEx {
    public static boolean hasHwSystemFeature(String feature) {
        return false;
    }
}
