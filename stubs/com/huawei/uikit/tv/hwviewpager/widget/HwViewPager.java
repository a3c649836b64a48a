/*
 * Stand-in for the UI kit's tv HwViewPager (com.huawei.uikit.tv.hwviewpager.widget): the tv
 * style of the kit's pager.
 */

package com.huawei.uikit.tv.hwviewpager.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pager in its tv style.
 */
public class HwViewPager extends com.huawei.uikit.hwviewpager.widget.HwViewPager {
    public HwViewPager(Context context) {
        super(context);
    }

    public HwViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
