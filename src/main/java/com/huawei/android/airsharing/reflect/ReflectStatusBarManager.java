/*
 * Calls expandNotificationsPanel on a wrapped status bar manager through reflection, caching the
 * looked-up Method in a static field shared by all instances. When the wrapped object is null, or
 * any reflective step throws, the call only logs and returns.
 */
package com.huawei.android.airsharing.reflect;

import android.app.StatusBarManager;

import com.huawei.android.airsharing.util.IICLOG;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectStatusBarManager {

    private static final String TAG = "ReflectStatusBarManager";

    private static final IICLOG SLOG = IICLOG.getInstance();

    private static Class<?> sStatusBarManagerClass = null;

    private static Method sExpandNotificationsPanel = null;

    private Object mStatusBarManager = null;

    public ReflectStatusBarManager(Object statusBarManager) {
        mStatusBarManager = statusBarManager;
    }

    public void expandNotificationsPanel() {
        try {
            if (sStatusBarManagerClass == null) {
                sStatusBarManagerClass = StatusBarManager.class;
            }
            if (mStatusBarManager == null) {
                SLOG.e(TAG, "mStatusBarManager is null");
                return;
            }
            // getDeclaredMethod finds only methods declared on StatusBarManager itself. A failed
            // lookup leaves the cache null, so it is retried on the next call.
            if (sExpandNotificationsPanel == null) {
                sExpandNotificationsPanel = sStatusBarManagerClass
                        .getDeclaredMethod("expandNotificationsPanel");
            }
            // Takes no arguments and returns nothing, so a failed invoke is visible only as a
            // logged InvocationTargetException.
            sExpandNotificationsPanel.invoke(mStatusBarManager);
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
    }
}
