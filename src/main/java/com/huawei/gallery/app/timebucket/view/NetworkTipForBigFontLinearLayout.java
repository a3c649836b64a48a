/*
 * Caps this layout's height at half the screen's long side when the font scale has hit its limit
 * and the device is in portrait, then lets LinearLayout measure normally under that cap. The
 * incoming spec's mode is kept, so a parent asking for an exact height still gets an exact height,
 * just a smaller one.
 */
package com.huawei.gallery.app.timebucket.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.gallery.util.LayoutHelper;

public class NetworkTipForBigFontLinearLayout extends LinearLayout {
    public NetworkTipForBigFontLinearLayout(Context context) {
        super(context);
    }

    public NetworkTipForBigFontLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkTipForBigFontLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NetworkTipForBigFontLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override // android.widget.LinearLayout, android.view.View
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Orientation 1 is Configuration.ORIENTATION_PORTRAIT. For example, with a long side of
        // 2340 px, any requested height above 1170 becomes 1170, while smaller requests pass
        // through unchanged.
        if (FontScaleUtils.isScaleHitLimit(getContext()) && getContext().getResources().getConfiguration().orientation == 1 && View.MeasureSpec.getSize(heightMeasureSpec) > LayoutHelper.getScreenLongSide() / 2) {
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(LayoutHelper.getScreenLongSide() / 2, View.MeasureSpec.getMode(heightMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
