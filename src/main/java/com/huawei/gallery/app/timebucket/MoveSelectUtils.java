/*
 * Decides whether a drag counts as a move-select gesture: its angle from horizontal must lie
 * strictly between 0 and 50 degrees, and its horizontal distance must exceed the touch slop.
 */
package com.huawei.gallery.app.timebucket;

import android.view.ViewConfiguration;

import com.android.gallery3d.util.GalleryUtils;

public final class MoveSelectUtils {
    private static final double MAX_Y_X_RATIO = Math.tan(Math.toRadians(50.0d));

    private static final double MIN_Y_X_RATIO = Math.tan(Math.toRadians(0.0d));

    private MoveSelectUtils() {
    }

    public static boolean isCanMoveSelect(double distanceX, double distanceY) {
        int slop = ViewConfiguration.get(GalleryUtils.getContext()).getScaledTouchSlop();
        // A zero distanceX makes the ratio infinite, or NaN when both are zero, and either fails
        // the checks; so does a zero distanceY.
        double ratio = Math.abs(distanceY) / Math.abs(distanceX);
        return ratio > MIN_Y_X_RATIO && ratio < MAX_Y_X_RATIO && Math.abs(distanceX) > ((double) slop);
    }
}
