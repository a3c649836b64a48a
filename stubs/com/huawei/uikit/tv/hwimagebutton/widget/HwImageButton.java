/*
 * Stand-in for the UI kit's TV HwImageButton (com.huawei.uikit.tv.hwimagebutton.widget): a plain
 * ImageButton.
 */

package com.huawei.uikit.tv.hwimagebutton.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Image button of the TV UI kit.
 */
public class HwImageButton extends ImageButton {
    public HwImageButton(Context context) {
        super(context);
    }

    public HwImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
