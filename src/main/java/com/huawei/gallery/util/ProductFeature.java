/*
 * Adjusts window attributes, view padding and layout margins using the left and right display safe
 * insets reported by ExtDisplaySizeUtilEx. The add* methods increase existing padding or margins
 * by the insets, so each call adds them again. setViewPadding overwrites the side padding instead,
 * so repeating it gives the same result.
 */
package com.huawei.gallery.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.huawei.android.view.ExtDisplaySizeUtilEx;
import com.huawei.android.view.WindowManagerEx;

public class ProductFeature {
    private static final String TAG = LogTags.getAppTag("ProductFeature");

    private ProductFeature() {
    }

    /**
     * Wraps the window's current attributes in LayoutParamsEx and sets its display side mode to 1;
     * returns early with an error log when the activity or its window is null.
     */
    public static void setDisplaySideMode(Activity activity) {
        if (activity == null) {
            GalleryLog.error(TAG, "the parameter activity is null");
            return;
        }

        Window window = activity.getWindow();
        if (window == null) {
            GalleryLog.error(TAG, "window is null");
            return;
        }

        WindowManager.LayoutParams attributes = window.getAttributes();
        WindowManagerEx.LayoutParamsEx attributesEx = new WindowManagerEx.LayoutParamsEx(attributes);
        attributesEx.setDisplaySideMode(1);
    }

    /**
     * Adds the left and right insets to the current side padding, keeping top and bottom. With a
     * left inset of 20, padding 10 becomes 30, then 50 on a second call.
     */
    public static void addViewPadding(View view) {
        if (view == null) {
            GalleryLog.error(TAG, "the parameter view is null");
            return;
        }

        Rect safeInsets = ExtDisplaySizeUtilEx.getDisplaySafeInsets();
        view.setPadding(view.getPaddingLeft() + safeInsets.left, view.getPaddingTop(),
                view.getPaddingRight() + safeInsets.right, view.getPaddingBottom());
    }

    /**
     * Silently returns when either argument is null, and leaves padding untouched in suspension
     * window mode.
     */
    public static void setViewPadding(View view, Activity activity) {
        if (view == null || activity == null) {
            return;
        }
        if (MultiWindowStatusHolder.isInSuspensionWindowMode()) {
            return;
        }
        boolean isPort = LayoutHelper.isPort();
        boolean isInMultiWindowMode = MultiWindowStatusHolder.isInMultiWindowMode();
        if (isPort || isInMultiWindowMode) {
            // in portrait or multi-window mode, apply actual region edge restriction
            Rect safeInsets = ExtDisplaySizeUtilEx.getDisplaySafeInsets();
            view.setPadding(safeInsets.left, view.getPaddingTop(),
                    safeInsets.right, view.getPaddingBottom());
        } else {
            // in landscape mode, ignore side restriction
            view.setPadding(0, view.getPaddingTop(), 0, view.getPaddingBottom());
        }
    }

    /**
     * Cumulative like addViewPadding: each call raises both side margins by the current insets.
     */
    public static void addMargin(ViewGroup.MarginLayoutParams layoutParams) {
        if (layoutParams == null) {
            GalleryLog.error(TAG, "the parameter layoutParams is null");
            return;
        }

        Rect safeInsets = ExtDisplaySizeUtilEx.getDisplaySafeInsets();
        layoutParams.leftMargin += safeInsets.left;
        layoutParams.rightMargin += safeInsets.right;
    }

    /**
     * Total horizontal inset, for example left 80 plus right 0 gives 80.
     */
    public static int getDoubleSideWidth() {
        Rect safeInsets = ExtDisplaySizeUtilEx.getDisplaySafeInsets();
        return safeInsets.left + safeInsets.right;
    }

    public static int getLeftSideWidth() {
        Rect safeInsets = ExtDisplaySizeUtilEx.getDisplaySafeInsets();
        return safeInsets.left;
    }
}
