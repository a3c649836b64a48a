/*
 * Stand-in for the UI kit's HwFocusAnimatorUtil (com.huawei.uikit.hwcommon.anim): helpers of the
 * TV focus glow, which is drawn along a focused view's outline and may reach past its bounds.
 */

package com.huawei.uikit.hwcommon.anim;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;

/**
 * Builds the outline path a focus glow follows and lets it draw outside the view.
 */
public final class HwFocusAnimatorUtil {
    private HwFocusAnimatorUtil() {
    }

    /**
     * Sets rect to the view's outline (its bounds when the provider gives no rectangle) and path
     * to that rectangle, rounded by the outline's radius.
     */
    public static void resetOutlinePath(Context context, ViewOutlineProvider provider, View view, Rect rect,
            Path path) {
        if (view == null || rect == null || path == null) {
            return;
        }
        Outline outline = new Outline();
        float radius = 0f;
        rect.set(0, 0, view.getWidth(), view.getHeight());
        if (provider != null) {
            provider.getOutline(view, outline);
            Rect outlineRect = new Rect();
            if (outline.getRect(outlineRect) && !outlineRect.isEmpty()) {
                rect.set(outlineRect);
                radius = Math.max(0f, outline.getRadius());
            }
        }
        path.reset();
        path.addRoundRect(rect.left, rect.top, rect.right, rect.bottom, radius, radius, Path.Direction.CW);
    }

    /**
     * The gap between a focused view's outline and its focus path: 2 dp.
     */
    public static int getFocusedPathPadding(Context context) {
        return (int) (2 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Lets the parent draw its children past their bounds, so a glow is not cut off.
     */
    public static void disableViewClipChildren(ViewParent parent) {
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).setClipChildren(false);
        }
    }
}
