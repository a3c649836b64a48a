package com.huawei.hvi.ability.util;

import unnamed.SharedPrefsStore;

/**
 * Whether the app runs in basic mode, where no device identifiers are read. The app stores the
 * choice under "is_basic_mode" in its default preferences.
 */
public final class StartupUtils {
    private StartupUtils() {
    }

    public static boolean isBasicMode() {
        return Boolean.parseBoolean(SharedPrefsStore.getInstance().getString(null, "is_basic_mode", "false"));
    }
}
