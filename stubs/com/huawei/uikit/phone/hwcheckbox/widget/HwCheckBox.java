/*
 * Stand-in for the UI kit's phone HwCheckBox (com.huawei.uikit.phone.hwcheckbox.widget): the
 * phone style of the kit's check box.
 */

package com.huawei.uikit.phone.hwcheckbox.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The kit's check box in its phone style.
 */
public class HwCheckBox extends com.huawei.uikit.hwcheckbox.widget.HwCheckBox {
    public HwCheckBox(Context context) {
        super(context);
    }

    public HwCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
