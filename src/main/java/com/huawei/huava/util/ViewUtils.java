/*
 * Helper that decides, from a view's global visible rectangle, whether the view extends past a
 * parent height by more than a given fraction of its own height.
 */
package com.huawei.huava.util;

import android.graphics.Rect;
import android.view.View;

/**
 * 视图工具类
 *
 */
public class ViewUtils {
    private ViewUtils() {
    }

    /**
     * 判断视图是否被超出父窗口一定比例或者和父窗口无相交
     *
     * @param view            视图
     * @param parentHeight    父窗口高度
     * @param clippedPercent  超出距离占视图高度比例
     * @return 是否被超出一定比例或者和父窗口无相交
     */
    public static boolean isClippedByParent(View view, int parentHeight, double clippedPercent) {
        // A null view or a view with no height counts as clipped, so callers can treat it as not
        // shown.
        if (view == null || view.getHeight() <= 0) {
            return true;
        }
        Rect rect = new Rect();
        if (!view.getGlobalVisibleRect(rect)) {
            return true;
        }
        if (rect.bottom <= parentHeight) {
            return true;
        }
        // Distance by which the visible bottom extends past parentHeight. For example, bottom 1050
        // with parentHeight 1000 gives 50.
        double realOffset = (double) (rect.bottom - parentHeight) * 1.0;
        int virtualHeight = view.getHeight();
        if (virtualHeight <= realOffset) {
            // Used when the offset is at least the view height. The ratio is the hidden part of
            // the view over its height: height 100 with a visible rect 40 tall gives 0.6.
            if (((virtualHeight - (rect.bottom - rect.top)) * 1.0) / virtualHeight > clippedPercent) {
                return true;
            }
        } else {
            // With height 100 and offset 50 this gives 0.5, so a clippedPercent of 0.3 returns
            // true.
            double clippedTop = Math.abs(virtualHeight - realOffset) / virtualHeight;
            if (clippedTop * 1.0 > clippedPercent) {
                return true;
            }
        }
        return false;
    }
}
