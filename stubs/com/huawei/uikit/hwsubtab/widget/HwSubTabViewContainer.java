/*
 * Stand-in for the UI kit's HwSubTabViewContainer (com.huawei.uikit.hwsubtab.widget): the
 * horizontally scrolling strip that holds the tab views.
 */

package com.huawei.uikit.hwsubtab.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Scrolls the tab row sideways; the faded edges are fadingMargin pixels wide.
 */
public class HwSubTabViewContainer extends HorizontalScrollView {
    public HwSubTabViewContainer(Context context) {
        this(context, null);
    }

    public HwSubTabViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
    }

    public void setFadingMargin(int margin) {
        setHorizontalFadingEdgeEnabled(margin > 0);
        setFadingEdgeLength(margin);
    }
}
