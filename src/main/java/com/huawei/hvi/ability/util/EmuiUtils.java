/*
 * Reads the device's vendor API level once from a system property and compares it with fixed level
 * numbers. The level is held in the nested VERSION class, so every check reuses the same parsed
 * value. The manufacturer check works on Build.MANUFACTURER and does not depend on that property.
 */
package com.huawei.hvi.ability.util;

import android.os.Build;

/**
 * The vendor system version of the device, from the "ro.build.hw_emui_api_level" property; 0 on
 * other devices.
 */
public final class EmuiUtils {
    /**
     * isEMUI3x treats both this level and the next constant as one family.
     */
    private static final int EMUI_3_0 = 7;

    private static final int EMUI_3_1 = 8;

    /**
     * This is a lower bound: any level at or above it counts.
     */
    private static final int EMUI_10_0 = 21;

    private static final int EMUI_11_0 = 25;

    private EmuiUtils() {
    }

    /**
     * The version levels of the device.
     */
    public static final class VERSION {
        /**
         * The property is read twice: once for the empty test and once for parsing. Text that is
         * not a number also ends up as 0, because parseInt falls back to its default. For example,
         * "21" parses to 21, so isEMUI10xorHigher() is true and isEMUI11xorHigher() is false.
         */
        public static final int EMUI_SDK_INT = SystemPropertiesInvoke.getString("ro.build.hw_emui_api_level", "0")
            .isEmpty() ? 0 : MathUtils.parseInt(SystemPropertiesInvoke.getString("ro.build.hw_emui_api_level", "0"), 0);

        private VERSION() {
        }
    }

    /**
     * True only for the exact levels 7 and 8, not for a range.
     */
    public static boolean isEMUI3x() {
        return VERSION.EMUI_SDK_INT == EMUI_3_0 || VERSION.EMUI_SDK_INT == EMUI_3_1;
    }

    public static boolean isEMUI10xorHigher() {
        return VERSION.EMUI_SDK_INT >= EMUI_10_0;
    }

    public static boolean isEMUI11xorHigher() {
        return VERSION.EMUI_SDK_INT >= EMUI_11_0;
    }

    /**
     * The comparison ignores case, so "honor" and "HONOR" both match; any other manufacturer
     * string gives false.
     */
    public static boolean isHuaweiOrHonorDevice() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) || "HONOR".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
