/*
 * Stand-in for the UI kit's ComplexDrawable (com.huawei.uikit.hwbottomnavigationview.widget): the
 * icon of a bottom navigation item, tinted in its active or default color, with a round highlight
 * behind it while checked.
 */

package com.huawei.uikit.hwbottomnavigationview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws the source icon inside mDrawableRect; a radius above zero marks the checked state, which
 * draws a faint circle of the active color behind the icon and tints the icon active.
 */
public class ComplexDrawable extends Drawable {
    private static final int ICON_DP = 24;
    private static final int HIGHLIGHT_ALPHA = 0x33;

    protected int mIconBounds;
    protected Rect mDrawableRect;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable mSrcDrawable;
    private int mActiveColor = Color.rgb(0x25, 0x6F, 0xFF);
    private int mDefaultColor = Color.rgb(0x66, 0x66, 0x66);
    private int mRadius;
    private int mAlpha = 0xFF;

    public ComplexDrawable(Context context, Drawable srcDrawable) {
        this(context, srcDrawable, (int) (ICON_DP * context.getResources().getDisplayMetrics().density + 0.5f));
    }

    public ComplexDrawable(Context context, Drawable srcDrawable, int iconBounds) {
        mIconBounds = iconBounds;
        initDrawableRect();
        setSrcDrawable(srcDrawable);
    }

    protected void initDrawableRect() {
        mDrawableRect = new Rect(0, 0, mIconBounds, mIconBounds);
    }

    public void setSrcDrawable(Drawable srcDrawable) {
        mSrcDrawable = srcDrawable == null ? null : srcDrawable.mutate();
        invalidateSelf();
    }

    /**
     * The anim flag is ignored and the state switches at once, unlike the UI kit, which can
     * animate the change.
     */
    protected void setState(boolean isChecked, boolean anim) {
        setRadius(isChecked ? mIconBounds : 0);
    }

    public void setRadius(int radius) {
        mRadius = radius;
        invalidateSelf();
    }

    public void setActiveColor(int color) {
        mActiveColor = color;
        invalidateSelf();
    }

    public void setDefaultColor(int color) {
        mDefaultColor = color;
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        return mDrawableRect.right + mDrawableRect.left;
    }

    @Override
    public int getIntrinsicHeight() {
        return mDrawableRect.bottom + mDrawableRect.top;
    }

    @Override
    public void draw(Canvas canvas) {
        if (mRadius > 0) {
            mPaint.setColor(mActiveColor);
            mPaint.setAlpha(HIGHLIGHT_ALPHA * mAlpha / 0xFF);
            float radius = Math.min(mRadius, Math.min(getIntrinsicWidth(), getIntrinsicHeight()) / 2f);
            canvas.drawCircle(mDrawableRect.exactCenterX(), mDrawableRect.exactCenterY(), radius, mPaint);
        }
        if (mSrcDrawable != null) {
            mSrcDrawable.setBounds(mDrawableRect);
            mSrcDrawable.setColorFilter(mRadius > 0 ? mActiveColor : mDefaultColor, PorterDuff.Mode.SRC_IN);
            mSrcDrawable.setAlpha(mAlpha);
            mSrcDrawable.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
