/*
 * Stand-in for the UI kit's HwScaledRoundEclipseClipDrawable (com.huawei.uikit.animations.drawable):
 * draws a drawable with a round hole whose radius follows the level (0 to 10000), as a progress
 * mask. The expand animation grows the hole until the drawable is gone.
 */

package com.huawei.uikit.animations.drawable;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A drawable with a round hole that grows with the level.
 */
public class HwScaledRoundEclipseClipDrawable extends Drawable {
    private static final float MAX_LEVEL = 10000f;

    private final Drawable mDrawable;
    private final Paint mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadiusRatio = 1f;
    private float mExpand;

    public HwScaledRoundEclipseClipDrawable(Drawable drawable, int gravity, int orientation) {
        mDrawable = drawable;
        mHolePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * The hole's largest radius, as a part of half the shorter side.
     */
    public void setCircleRadiusRatio(float ratio) {
        mRadiusRatio = ratio;
        invalidateSelf();
    }

    public void setPorterDuffMode(PorterDuff.Mode mode) {
        mHolePaint.setXfermode(new PorterDuffXfermode(mode));
        invalidateSelf();
    }

    /**
     * Grows the hole from its size at the level to the whole drawable.
     */
    public void startCircleExpandAnimation(int duration, TimeInterpolator interpolator) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(animation -> {
            mExpand = (float) animation.getAnimatedValue();
            invalidateSelf();
        });
        animator.start();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        mDrawable.setBounds(bounds);
    }

    @Override
    protected boolean onLevelChange(int level) {
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float levelRadius = Math.min(bounds.width(), bounds.height()) / 2f * mRadiusRatio * getLevel() / MAX_LEVEL;
        float fullRadius = (float) Math.hypot(bounds.width(), bounds.height()) / 2f;
        float radius = levelRadius + (fullRadius - levelRadius) * mExpand;
        int save = canvas.saveLayer(bounds.left, bounds.top, bounds.right, bounds.bottom, null);
        mDrawable.draw(canvas);
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, mHolePaint);
        canvas.restoreToCount(save);
    }

    @Override
    public void setAlpha(int alpha) {
        mDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mDrawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
