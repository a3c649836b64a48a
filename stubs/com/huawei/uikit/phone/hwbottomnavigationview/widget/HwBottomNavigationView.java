/*
 * Stand-in for the UI kit's phone HwBottomNavigationView
 * (com.huawei.uikit.phone.hwbottomnavigationview.widget): the phone style of the base bar.
 */

package com.huawei.uikit.phone.hwbottomnavigationview.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The bottom navigation bar in its phone style.
 */
public class HwBottomNavigationView extends com.huawei.uikit.hwbottomnavigationview.widget.HwBottomNavigationView {
    public HwBottomNavigationView(Context context) {
        super(context);
    }

    public HwBottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
