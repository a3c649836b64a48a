/*
 * Stand-in for the hvi foundation SDK's system property reader
 * (com.huawei.hvi.foundation.utils.SystemPropertiesInvoke).
 */

package com.huawei.hvi.foundation.utils;

import android.os.SystemProperties;

/**
 * Reads system properties with a default.
 */
public final class SystemPropertiesInvoke {
    private SystemPropertiesInvoke() {
    }

    public static String getString(String key, String def) {
        return SystemProperties.get(key, def);
    }
}
