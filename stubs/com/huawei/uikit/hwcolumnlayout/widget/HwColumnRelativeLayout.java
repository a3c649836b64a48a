/*
 * Stand-in for the HwColumnRelativeLayout of the maker's UI kit (com.huawei.uikit.hwcolumnlayout):
 * a RelativeLayout that the kit sizes to the screen's column grid. Here it lays out as a plain
 * RelativeLayout.
 */

package com.huawei.uikit.hwcolumnlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout placed on the column grid.
 */
public class HwColumnRelativeLayout extends RelativeLayout {
    public HwColumnRelativeLayout(Context context) {
        super(context);
    }

    public HwColumnRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwColumnRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
