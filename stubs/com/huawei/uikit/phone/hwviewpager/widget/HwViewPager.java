/*
 * Stand-in for the UI kit's phone HwViewPager (com.huawei.uikit.phone.hwviewpager.widget): the phone
 * style of the kit's pager.
 */

package com.huawei.uikit.phone.hwviewpager.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pager in its phone style.
 */
public class HwViewPager extends com.huawei.uikit.hwviewpager.widget.HwViewPager {
    public HwViewPager(Context context) {
        super(context);
    }

    public HwViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
