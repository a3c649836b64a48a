/*
 * Stand-in for the UI kit's HwCheckBox (com.huawei.uikit.hwcheckbox.widget): the platform
 * CheckBox.
 */

package com.huawei.uikit.hwcheckbox.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * A check box of the UI kit.
 */
public class HwCheckBox extends CheckBox {
    public HwCheckBox(Context context) {
        super(context);
    }

    public HwCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
