/*
 * A text view that dims to half opacity while pressed and applies colorful text decoration while
 * selected. Both states are checked again on every draw, before the normal text drawing runs.
 */
package com.huawei.gallery.wallpaper;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.huawei.gallery.util.commonutils.ColorfulUtils;

public class TouchableTextView extends TextView {
    private static final float OPAQUE = 1.0f;
    private static final float TRANSLUCENT = 0.5f;

    public TouchableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Alpha is set on every draw, so releasing the press restores full opacity on the next
        // redraw.
        setAlpha(isPressed() ? TRANSLUCENT : OPAQUE);
        if (isSelected()) {
            ColorfulUtils.decorateColorfulForTextView(getContext(), this);
        }
        super.onDraw(canvas);
    }
}
