/*
 * Stand-in for the device framework's WindowDecorActionBarEx (com.huawei.internal.app), which
 * switches the show/hide transition of the window's action bar. The platform action bar offers
 * no such switch to apps, so the call is a no-op here.
 */

package com.huawei.internal.app;

import android.app.ActionBar;

/**
 * Transition switch of the window's action bar.
 */
public class WindowDecorActionBarEx {
    public static void setShoudTransition(ActionBar actionBar, boolean shouldTransition) {
        // No transition switch on the platform action bar.
    }
}
