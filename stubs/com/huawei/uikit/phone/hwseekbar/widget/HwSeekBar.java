/*
 * Stand-in for the UI kit's phone HwSeekBar (com.huawei.uikit.phone.hwseekbar.widget): the kit's
 * seek bar stand-in.
 */

package com.huawei.uikit.phone.hwseekbar.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The phone flavour of the UI kit's seek bar.
 */
public class HwSeekBar extends com.huawei.uikit.hwseekbar.widget.HwSeekBar {
    public HwSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
