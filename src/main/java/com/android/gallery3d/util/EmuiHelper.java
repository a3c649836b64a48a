package com.android.gallery3d.util;

import com.huawei.android.os.BuildEx;

/**
 * Helper class for the EMUI function.
 *
 */
public class EmuiHelper {
    /**
     * Thresholds are compared against BuildEx.VERSION.EMUI_SDK_INT, not a version string; each
     * check reads the value live on every call.
     */
    private static final int VERSION_EMUI_10_0_1 = 22;
    private static final int VERSION_EMUI_11_0_0 = 25;
    private static final int VERSION_HOS_2_0 = 27;
    private static final int VERSION_HOS_3_0 = 29;

    private EmuiHelper() {
    }

    /**
     * Checks whether the current EMUI version is higher than 10.0.1 or not.
     *
     * @return <code>true</code> if the current EMUI version is higher than 10.0.1
     */
    public static boolean isEmuiVersionHigher1001() {
        // Strictly greater, unlike the other checks: a device reporting exactly 22 returns false.
        return BuildEx.VERSION.EMUI_SDK_INT > VERSION_EMUI_10_0_1;
    }

    /**
     * Checks whether the current EMUI version is 11.0.0 or higher.
     *
     * @return <code>true</code> if the current EMUI version is 11.0.0 or higher
     */
    public static boolean isEmuiVersionHigher1100() {
        return BuildEx.VERSION.EMUI_SDK_INT >= VERSION_EMUI_11_0_0;
    }

    /**
     * Checks whether the current HOS version is 2.0 or higher.
     *
     * @return <code>true</code> if the current HOS version is 2.0 or higher
     */
    public static boolean isVersionGreaterThanHos20() {
        // Inclusive: a device reporting 27 returns true, and so does one reporting 29, so this
        // also holds wherever the HOS 3.0 check holds.
        return BuildEx.VERSION.EMUI_SDK_INT >= VERSION_HOS_2_0;
    }

    /**
     * Checks whether the current hos version is 3.0 or higher.
     *
     * @return <code>true</code> if the current version is 3.0 or higher
     */
    public static boolean isVersionGreaterThanHos30() {
        return BuildEx.VERSION.EMUI_SDK_INT >= VERSION_HOS_3_0;
    }
}
