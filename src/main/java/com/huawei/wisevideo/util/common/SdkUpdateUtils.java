package com.huawei.wisevideo.util.common;

import com.huawei.wisevideo.util.log.Logger;

/**
 * Update of the dynamically loaded engine libraries. The libraries come with the app or the
 * system (see FfmpegLibLoader), so there is nothing to download: a check reports what is loaded.
 */
public final class SdkUpdateUtils {
    private static final String TAG = "SdkUpdateUtils";

    private SdkUpdateUtils() {
    }

    public static void checkUpdate() {
        Logger.i(TAG, "checkUpdate: engine libraries loaded=" + FfmpegLibLoader.isFfmpegLoaded());
    }

    public static void update() {
        Logger.i(TAG, "update: engine libraries come with the app, nothing to fetch");
    }

    /**
     * No download runs, so there is nothing left to cancel.
     */
    public static boolean cancelUpdate() {
        return true;
    }
}
