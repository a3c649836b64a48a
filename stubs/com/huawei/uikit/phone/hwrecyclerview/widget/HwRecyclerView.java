/*
 * Stand-in for the UI kit's phone HwRecyclerView (com.huawei.uikit.phone.hwrecyclerview.widget):
 * the phone style of the kit's RecyclerView.
 */

package com.huawei.uikit.phone.hwrecyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The kit's RecyclerView in its phone style.
 */
public class HwRecyclerView extends com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView {
    public HwRecyclerView(Context context) {
        super(context);
    }

    public HwRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
