/*
 * Stand-in for the hvi foundation SDK's vendor system version (com.huawei.hvi.foundation.utils
 * .EmuiUtils): read from the "ro.build.hw_emui_api_level" property, 0 elsewhere.
 */

package com.huawei.hvi.foundation.utils;

import android.os.SystemProperties;

/**
 * The vendor system level of the device.
 */
public final class EmuiUtils {
    private EmuiUtils() {
    }

    /**
     * Version levels.
     */
    public static final class VERSION {
        public static final int EMUI_SDK_INT = SystemProperties.getInt("ro.build.hw_emui_api_level", 0);

        private VERSION() {
        }
    }
}
