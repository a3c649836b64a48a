/*
 * Stand-in for the device framework's SystemPropertiesEx (com.huawei.android.os): reads system
 * properties through android.os.SystemProperties, which the host (Robolectric) serves.
 */

package com.huawei.android.os;

import android.os.SystemProperties;

/**
 * Reads system properties with a default for a key that is not set.
 */
public class SystemPropertiesEx {
    public static String get(String key) {
        return SystemProperties.get(key);
    }

    public static String get(String key, String def) {
        return SystemProperties.get(key, def);
    }

    public static int getInt(String key, int def) {
        return SystemProperties.getInt(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return SystemProperties.getBoolean(key, def);
    }
}
