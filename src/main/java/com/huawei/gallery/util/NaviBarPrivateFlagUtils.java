package com.huawei.gallery.util;

import com.huawei.android.os.SystemPropertiesEx;

/**
 * Whether the system lets an app set the private flags of the navigation bar (to lock it in the
 * kids album).
 */
public final class NaviBarPrivateFlagUtils {
    private static final String PROP_NAVIBAR_PRIVATE_FLAG = "ro.config.navibar_private_flag";

    private NaviBarPrivateFlagUtils() {
    }

    public static boolean isSupportNaviBarPrivateFlagSet() {
        return SystemPropertiesEx.getBoolean(PROP_NAVIBAR_PRIVATE_FLAG, false);
    }
}
