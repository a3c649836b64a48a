package com.huawei.gallery.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * Where a media item stands in its row: at the start (left) edge of the row or at its end (right)
 * edge, so only its outer corners are rounded.
 */
public final class AdvanceUtils {
    private AdvanceUtils() {
    }

    /**
     * Whether the view's left edge lies on its parent's left content edge.
     */
    public static boolean isStartMedia(View view) {
        if (view == null || !(view.getParent() instanceof ViewGroup)) {
            return false;
        }
        return view.getLeft() <= ((ViewGroup) view.getParent()).getPaddingLeft();
    }

    /**
     * Whether the view's right edge lies on its parent's right content edge.
     */
    public static boolean isEndMedia(View view) {
        if (view == null || !(view.getParent() instanceof ViewGroup)) {
            return false;
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        return view.getRight() >= parent.getWidth() - parent.getPaddingRight();
    }
}
