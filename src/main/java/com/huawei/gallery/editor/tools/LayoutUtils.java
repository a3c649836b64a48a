/*
 * Decides whether a view lies at least partly inside the visible window of its nearest scrolling
 * ancestor: vertically against a ScrollView, or horizontally against an
 * ElasticHorizontalScrollView. Each check walks up the parent chain. It adds ancestor offsets to
 * the view's edges and sums the scroll offsets along the way, then compares the result with the
 * scrolled window.
 */
package com.huawei.gallery.editor.tools;

import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;

import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.editor.ui.ElasticHorizontalScrollView;

public class LayoutUtils {
    private static final String TAG = LogTags.getAppTag(LayoutUtils.class.getSimpleName());

    private LayoutUtils(){
    }

    public static boolean isOnParentBottomSide(View view) {
        if (view == null) {
            return false;
        }
        int y = view.getBottom();
        int top = view.getTop();
        ViewParent parent = view.getParent();
        int parentY = 0;
        int height = 0;
        // Ancestor tops are added only below the ScrollView; the ScrollView's own scroll is
        // counted but not its top. Without a ScrollView ancestor, height stays 0.
        while (parent instanceof View) {
            View parentView = (View) parent;
            parentY += parentView.getScrollY();
            if (parent instanceof ScrollView) {
                height = ((ScrollView) parent).getHeight();
                break;
            }
            y = y + parentView.getTop();
            top += parentView.getTop();
            parent = parent.getParent();
        }
        // Example: a direct child with top 100 and bottom 150 in an unscrolled ScrollView 800 tall
        // gives 150 + 50 >= 0 and 100 <= 800, so the result is true.
        return (y + view.getHeight()) >= parentY && top <= parentY + height;
    }

    public static boolean isOnParentRightSide(View view) {
        if (view == null) {
            return false;
        }
        int x = view.getRight();
        int left = view.getLeft();
        ViewParent parent = view.getParent();
        int parentX = 0;
        int width = 0;
        // Same walk as the vertical check, using left edges, scrollX and the scroller's width.
        while (parent instanceof View) {
            View parentView = (View) parent;
            parentX += parentView.getScrollX();
            if (parent instanceof ElasticHorizontalScrollView) {
                width = ((ElasticHorizontalScrollView) parent).getWidth();
                break;
            }
            x = x + parentView.getLeft();
            left += parentView.getLeft();
            parent = parent.getParent();
        }
        return (x + view.getWidth()) >= parentX && left <= parentX + width;
    }
}
