package com.android.gallery3d.util;

import android.os.Build;

/**
 * Which brand the device is sold under.
 */
public final class Product {
    private static final String HUAWEI_BRAND = "huawei";

    private Product() {
    }

    /**
     * A HUAWEI branded device (not a device of another brand of the maker).
     */
    public static boolean isHuaweiProduct() {
        return HUAWEI_BRAND.equalsIgnoreCase(Build.BRAND) || HUAWEI_BRAND.equalsIgnoreCase(Build.MANUFACTURER)
                && !"honor".equalsIgnoreCase(Build.BRAND);
    }
}
