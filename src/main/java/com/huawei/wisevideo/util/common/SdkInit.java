/*
 * Starts the SDK by loading the native libraries once and setting the player log level.
 * getLoadStatus reports 0 when the libraries loaded and -1 otherwise; PlayInfoRequester checks it
 * to decide on a default format priority.
 */
package com.huawei.wisevideo.util.common;

import android.content.Context;

import com.huawei.wiseplayerimp.OnStartupListener;
import com.huawei.wisevideo.NfmPlayer;
import com.huawei.wisevideo.OnSDKUpdateListener;
import com.huawei.wisevideo.entity.InitParam;

public final class SdkInit {
    public static void init(Context context, InitParam initParam, OnSDKUpdateListener onSDKUpdateListener, OnStartupListener onStartupListener) {
        FfmpegLibLoader.init(context);
        NfmPlayer.setLogLevel(initParam.getLogLevel());
    }

    public static String getPlatformName() {
        return "";
    }

    public static String getChannelId() {
        return "";
    }

    public static int getLoadStatus() {
        return FfmpegLibLoader.isFfmpegLoaded() ? 0 : -1;
    }
}
