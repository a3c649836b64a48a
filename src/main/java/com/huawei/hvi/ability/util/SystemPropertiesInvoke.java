/*
 * Reads system properties by passing straight through to android.os.SystemProperties.
 */
package com.huawei.hvi.ability.util;

import android.os.SystemProperties;

/**
 * Reads system properties with defaults.
 */
public final class SystemPropertiesInvoke {
    private SystemPropertiesInvoke() {
    }

    /**
     * Returns def when the key has no value.
     */
    public static String getString(String key, String def) {
        return SystemProperties.get(key, def);
    }

    /**
     * Returns def when the key is unset or its text is not recognised as a boolean.
     */
    public static boolean getBoolean(String key, boolean def) {
        return SystemProperties.getBoolean(key, def);
    }
}
