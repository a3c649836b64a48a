/*
 * Seek bar that ignores touches while it is fully transparent.
 */
package com.huawei.gallery.editor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.huawei.uikit.phone.hwseekbar.widget.HwSeekBar;

public class HorizontalSeekBar extends HwSeekBar {

    public HorizontalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false at alpha 0 leaves the touch unconsumed, so an invisible bar cannot be
        // dragged.
        if (this.getAlpha() == 0f) {
            return false;
        }
        return super.onTouchEvent(event);
    }
}
