/*
 * Stand-in for the UI kit's phone HwSubTabWidget (com.huawei.uikit.phone.hwsubtab.widget): the
 * phone style of the sub tab row.
 */

package com.huawei.uikit.phone.hwsubtab.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The sub tab row in its phone style.
 */
public class HwSubTabWidget extends com.huawei.uikit.hwsubtab.widget.HwSubTabWidget {
    public HwSubTabWidget(Context context) {
        super(context);
    }

    public HwSubTabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
