/*
 * Stand-in for the device framework's WindowManagerEx (com.huawei.android.app), through which an
 * app registers for display rotation callbacks. The platform tells apps of rotation only through
 * configuration changes, so no callback comes here.
 */

package com.huawei.android.app;

import android.view.IHwRotateObserver;

/**
 * Rotation callbacks of the device's window manager.
 */
public class WindowManagerEx {
    public static void registerRotateObserver(IHwRotateObserver observer) {
        // The platform has no rotation callback to register with.
    }
}
