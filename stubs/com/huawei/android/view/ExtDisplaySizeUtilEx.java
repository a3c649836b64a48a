/*
 * Stand-in for the device framework's ExtDisplaySizeUtilEx (com.huawei.android.view): the safe
 * insets of a display with a notch or rounded corners. The display here has none, so the insets
 * are empty.
 */

package com.huawei.android.view;

import android.graphics.Rect;

/**
 * Display size helpers of the device framework.
 */
public class ExtDisplaySizeUtilEx {
    /**
     * Returns the insets (left, top, right, bottom) that content keeps clear of a cutout.
     */
    public static Rect getDisplaySafeInsets() {
        return new Rect();
    }
}
