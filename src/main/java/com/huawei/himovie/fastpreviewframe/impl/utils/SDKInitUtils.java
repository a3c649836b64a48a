/*
 * Performs one-time setup of the preview player. initSDK caps the worker pool, initializes the app
 * context and logger, and initializes WisePlayer with an INFO-level log directory under the app's
 * files directory. It then loads three native libraries and sets a loader flag by reflection. It
 * returns false for a null context or for any of the caught linking, reflection or null-pointer
 * failures, and true otherwise.
 */
package com.huawei.himovie.fastpreviewframe.impl.utils;

import android.content.Context;
import android.util.Log;

import com.huawei.himovie.fastpreviewframe.abilityutils.AppContext;
import com.huawei.himovie.fastpreviewframe.abilityutils.LoggerEx;
import com.huawei.himovie.fastpreviewframe.abilityutils.ReflectionUtils;
import com.huawei.wisevideo.WisePlayer;
import com.huawei.wisevideo.util.log.Logger;

import java.lang.reflect.Field;

import unnamed.WorkerThreadPool;

public final class SDKInitUtils {
    private static final String TAG = "<PREVIEW>SDKInitUtils";

    private static final int MAX_NUM_THREADS = 20;

    public static final String VERSION = "8.9.30.302";

    private SDKInitUtils() {
    }

    public static boolean initSDK(Context context) {
        Log.i(TAG, "initSDK version=" + VERSION);
        if (context == null) {
            Log.e(TAG, "initSDK appContext null!");
            return false;
        }

        // 设置workThread最大数量
        WorkerThreadPool.setMaxWorkerNum(MAX_NUM_THREADS);

        // This must run before WisePlayer.init below, because that call reads its context back
        // through AppContext.getContext().
        AppContext.init(context);
        Log.i(TAG, "initSDK AppContext init finish..");

        LoggerEx.init(1, context);
        Log.i(TAG, "initSDK log init finish..");

        try {
            // getFilesDir() is a File, so string concatenation uses its absolute path; for
            // example, a files directory of /data/x/files gives /data/x/files/log/dmp_log.
            String logPath = context.getFilesDir() + "/log/dmp_log";
            int logLevel = Logger.Level.INFO.getVal();
            WisePlayer.init(AppContext.getContext(), logLevel, logPath, false, null);
            Log.i(TAG, "initSDK wisePlayer init finish..");

            // The libraries load in this order, and a missing one throws UnsatisfiedLinkError,
            // which the catch below turns into a false result.
            System.loadLibrary("c++_player");
            System.loadLibrary("ffmpeg_neon");
            System.loadLibrary("wiseffvplayer");
            Log.i(TAG, "initSDK jniLib load finish");
            // The flag is set only if both the class and the field are found; otherwise this step
            // is skipped silently and initSDK still returns true.
            Class<?> clazz = ReflectionUtils.getClass("com.huawei.wisevideo.util.common.FfmpegLibLoader");
            if (clazz != null) {
                Field field = ReflectionUtils.getDeclaredField(clazz, "ffmpegLoaded");
                if (field != null) {
                    field.setAccessible(true);
                    field.setBoolean(field, true);
                }
            }
        } catch (IllegalArgumentException | IllegalAccessException | UnsatisfiedLinkError
                | SecurityException | NullPointerException e) {
            // Steps that finished before the failure, such as the WisePlayer init or libraries
            // already loaded, are not undone.
            Log.e(TAG, "initSDK: error", e);
            return false;
        }
        Log.i(TAG, "initSDK end");
        return true;
    }
}
