/*
 * Extends the rounded image view with a fixed 4:3 height-to-width shape, a radius always taken
 * from the Nova rounded value, and a translucent outline drawn after the clipped image. The
 * measure pass stores the width that the border drawing later uses as its right edge.
 */
package com.huawei.gallery.ablumlist.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.android.gallery3d.util.GalleryUtils;
import com.huawei.photos.R;

/**
 * High light view drawer.
 */

public class RoundRectImageViewWithBorder extends RoundRectImageView {
    private static final float HEIGHT_WIDTH_RATIO = 4f / 3f;
    private int mBorderWidth;
    /**
     * Width from the last measure pass; drawBorder uses it as the right edge of the outline.
     */
    private int mWidth;

    public RoundRectImageViewWithBorder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public RoundRectImageViewWithBorder(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public RoundRectImageViewWithBorder(Context context) {
        super(context);
        init(null);
    }

    @Override
    protected final void init(AttributeSet attrs) {
        super.init(attrs);
        mBorderWidth = getResources().
                getDimensionPixelOffset(R.dimen.high_light_image_view_border_width);
        mRadius = GalleryUtils.getNovaRoundedValue(getContext());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        // Overrides whatever height the parent computed, including any ratio from attributes; for
        // example, width 300 gives height 400.
        int height = (int) (mWidth * HEIGHT_WIDTH_RATIO);
        setMeasuredDimension(mWidth, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after the image so it sits on top. The mask clip set in the parent's onDraw is
        // still active on the canvas here.
        drawBorder(canvas);
    }

    private void drawBorder(Canvas canvas) {
        // A new Paint is built on every draw, with its alpha read from resources after the colour
        // is set.
        Paint borderPaint = new Paint();
        borderPaint.setStrokeWidth(mBorderWidth);
        borderPaint.setColor(getContext().getResources().getColor(R.color.full_black));
        borderPaint.setAlpha(getResources().getInteger(R.integer.high_light_image_view_border_alpha));
        // 矩形四个边都添加圆角
        canvas.drawRoundRect(0, 0, mWidth, getHeight(), GalleryUtils.getNovaRoundedValue(getContext()),
                GalleryUtils.getNovaRoundedValue(getContext()), borderPaint);
    }
}
