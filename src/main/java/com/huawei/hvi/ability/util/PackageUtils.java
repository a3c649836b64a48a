/*
 * Answers package questions through the application context from AppContext, falling back to "" or
 * false when no context is available yet.
 */
package com.huawei.hvi.ability.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * Facts about installed packages and this app.
 */
public final class PackageUtils {
    private PackageUtils() {
    }

    /**
     * Returns "" rather than null when AppContext has no context.
     */
    public static String getPackageName() {
        Context context = AppContext.getContext();
        return context == null ? "" : context.getPackageName();
    }

    /**
     * Returns the uid of the current process and needs no context.
     */
    public static int getUid() {
        return Process.myUid();
    }

    /**
     * Flags 0 request the minimal package info; only its presence matters here.
     */
    public static boolean isPackageInstalled(String packageName) {
        Context context = AppContext.getContext();
        if (context == null || packageName == null) {
            return false;
        }
        try {
            // The returned info is discarded, because reaching the next line already proves that
            // the package exists.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
