package com.huawei.wisevideo.util.common;

import android.os.Build;

/**
 * Which platform features the running API level offers to the players.
 */
public final class ApiLevelUtils {
    private ApiLevelUtils() {
    }

    /**
     * The players need Lollipop or later.
     */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Metrics and data sources with headers and cookies exist from Oreo on.
     */
    public static boolean isAdvancedApiSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Playback params (speed) exist from Marshmallow on.
     */
    public static boolean isPlaybackParamsSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
