/*
 * Stand-in for the UI kit's HwScrollbarView (com.huawei.uikit.phone.hwscrollbarview.widget): a
 * thin bar beside a scrolling view that shows which part of the content is on screen.
 */

package com.huawei.uikit.phone.hwscrollbarview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a thumb whose length and place follow the visible part of the bound view's content.
 */
public class HwScrollbarView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mOffset;
    private int mExtent;
    private int mRange;

    public HwScrollbarView(Context context) {
        this(context, null);
    }

    public HwScrollbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.argb(0x66, 0, 0, 0));
    }

    /**
     * The content is range long; extent of it, from offset on, is on screen.
     */
    public void onScrollChanged(int offset, int extent, int range) {
        mOffset = offset;
        mExtent = extent;
        mRange = range;
        setVisibility(range > extent ? VISIBLE : INVISIBLE);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mRange <= 0 || mExtent >= mRange) {
            return;
        }
        int height = getHeight();
        float thumb = Math.max(getWidth() * 2f, height * (float) mExtent / mRange);
        float top = (height - thumb) * mOffset / (float) Math.max(1, mRange - mExtent);
        float radius = getWidth() / 2f;
        canvas.drawRoundRect(0, top, getWidth(), top + thumb, radius, radius, mPaint);
    }
}
