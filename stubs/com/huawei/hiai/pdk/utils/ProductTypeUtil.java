/*
 * Stand-in for the HiAI plug-in kit's product type helper (com.huawei.hiai.pdk.utils, the maker's
 * SDK): tells the device kind from the "ro.build.characteristics" system property.
 */

package com.huawei.hiai.pdk.utils;

import com.huawei.android.os.SystemPropertiesEx;

/**
 * Kind of device the client runs on.
 */
public final class ProductTypeUtil {
    private ProductTypeUtil() {
    }

    /** A television (the "home vision" products). */
    public static boolean isHomeVision() {
        return "tv".equals(SystemPropertiesEx.get("ro.build.characteristics", ""));
    }

    /** A light device without the full engine set (a watch). */
    public static boolean isLite() {
        return "watch".equals(SystemPropertiesEx.get("ro.build.characteristics", ""));
    }
}
