/*
 * Stand-in for the device framework's ActivityManagerEx (com.huawei.android.app): whether a
 * free-form (floating) window is on the screen. The platform has no such window here.
 */

package com.huawei.android.app;

/**
 * Window states the device framework knows of.
 */
public class ActivityManagerEx {
    private ActivityManagerEx() {
    }

    /**
     * Whether a free-form window shows; never here.
     */
    public static boolean isFreeFormVisible() {
        return false;
    }
}
