/*
 * Calls the hidden static ActivityManager.getCurrentUser through reflection and returns its int
 * result, the current user id. Each of the five caught reflection exceptions is logged under TAG
 * and turned into -1. The class and Method are cached in static fields, so getDeclaredMethod runs
 * only until one lookup succeeds.
 */
package com.huawei.android.airsharing.reflect;

import android.app.ActivityManager;

import com.huawei.android.airsharing.util.IICLOG;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectActivityManager {
    private static final String TAG = "ReflectActivityManager";
    private static final IICLOG SLOG  = IICLOG.getInstance();
    private static Class<?> sActivityManagerClass = null;
    private static Method sGetCurrentUser = null;

    /**
     * Calls the hidden static ActivityManager.getCurrentUser() via reflection.
     * Returns -1 if the call fails.
     */
    public static int getCurrentUser() {
        try {
            if (sActivityManagerClass == null) {
                sActivityManagerClass = ActivityManager.class;
            }
            if (sGetCurrentUser == null) {
                // If this lookup throws, the field stays null and the next call tries again.
                sGetCurrentUser = sActivityManagerClass.getDeclaredMethod("getCurrentUser");
            }

            // The null receiver works because the method is static; the Integer result is unboxed.
            return (Integer) sGetCurrentUser.invoke(null);
        } catch (IllegalArgumentException e) {
            SLOG.e(TAG, "IllegalArgumentException");
        } catch (NoSuchMethodException e) {
            SLOG.e(TAG, "NoSuchMethodException");
        } catch (IllegalAccessException e) {
            SLOG.e(TAG, "IllegalAccessException");
        } catch (InvocationTargetException e) {
            SLOG.e(TAG, "InvocationTargetException");
        } catch (SecurityException e) {
            SLOG.e(TAG, "SecurityException");
        }
        // Reached only after a caught exception, so callers must treat -1 as failure.
        return -1;
    }
}
