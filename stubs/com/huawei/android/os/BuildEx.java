/*
 * Stand-in for the device framework's BuildEx (com.huawei.android.os): the EMUI API level of the
 * system, read from the system property the framework keeps it in (0 where it is not set).
 */

package com.huawei.android.os;

import android.os.SystemProperties;

/**
 * Build information of the EMUI system.
 */
public class BuildEx {
    /**
     * Version numbers of the EMUI system.
     */
    public static class VERSION {
        public static final int EMUI_SDK_INT = SystemProperties.getInt("ro.build.hw_emui_api_level", 0);
    }
}
