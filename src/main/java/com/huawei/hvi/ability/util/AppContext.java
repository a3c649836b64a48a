package com.huawei.hvi.ability.util;

import android.content.Context;
import android.os.UserManager;

/**
 * Holds the application context for the framework, the device-protected storage context used in
 * direct boot, and the files directory.
 */
public final class AppContext {
    private static Context context;

    private static Context deviceProtectedStorageContext;

    private static String fileDirPath = "";

    private static volatile boolean directBootCompleted = false;

    private AppContext() {
    }

    /**
     * Stores the context and takes its files directory.
     */
    public static void init(Context appContext) {
        context = appContext;
        if (appContext != null && appContext.getFilesDir() != null) {
            fileDirPath = appContext.getFilesDir().getPath();
        }
    }

    public static Context getContext() {
        return context;
    }

    public static void setFileDirPath(String path) {
        fileDirPath = path;
    }

    public static String getFileDirPath() {
        return fileDirPath;
    }

    /**
     * Derives the device-protected storage context, usable before the user unlocks.
     */
    public static void initDeviceProtectedStorageContext(Context ctx) {
        deviceProtectedStorageContext = ctx.createDeviceProtectedStorageContext();
    }

    public static Context getDeviceProtectedStorageContext() {
        return deviceProtectedStorageContext;
    }

    /**
     * True while the device is in direct boot: the user has not unlocked yet and no completion was
     * told.
     */
    public static boolean isDirectBootStatus() {
        if (directBootCompleted || context == null) {
            return false;
        }
        UserManager userManager = context.getSystemService(UserManager.class);
        return userManager != null && !userManager.isUserUnlocked();
    }

    public static void notifyDirectBootComplete() {
        directBootCompleted = true;
    }
}
