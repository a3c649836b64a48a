package com.huawei.gallery.photomore.livephoto.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.animation.Interpolator;

import android.graphics.drawable.Drawable;

/**
 * The cover of a live photo card while its video is made. The level (0 to 1000) is the progress:
 * the cover withdraws towards the end of its orientation as the level grows. When the video is
 * ready, a circle opens in the middle of the cover (drawn in the given PorterDuff mode, SRC_OUT for
 * a hole) and grows until the cover is gone; then the listener is told.
 */
public class MaskDrawable extends Drawable {
    /**
     * Orientation in which the cover withdraws.
     */
    public static final int HORIZONTAL = 1;
    public static final int VERTICAL = 2;

    private static final int MAX_LEVEL = 1000;

    private final Drawable mMask;
    private final int mStartOffset;
    private final int mOrientation;
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLayerPaint = new Paint();
    private final Rect mCoverRect = new Rect();
    private float mCircleRadiusRatio;
    private float mCircleRadius;
    private OnAnimationEnd mOnAnimationEnd;
    private int mPosition;

    /**
     * Hears when the circle has opened the whole cover.
     */
    public interface OnAnimationEnd {
        void onAnimationEnd(int position);
    }

    /**
     * @param mask the cover to draw
     * @param startOffset pixels at the start of the orientation that the cover never covers
     * @param orientation HORIZONTAL or VERTICAL
     */
    public MaskDrawable(Drawable mask, int startOffset, int orientation) {
        mMask = mask;
        mStartOffset = startOffset;
        mOrientation = orientation;
    }

    /**
     * The circle's radius when it starts to open, as part of half the cover's diagonal.
     */
    public void setCircleRadiusRatio(float ratio) {
        mCircleRadiusRatio = ratio;
    }

    public void setPorterDuffMode(PorterDuff.Mode mode) {
        mLayerPaint.setXfermode(mode == null ? null : new PorterDuffXfermode(mode));
    }

    public void setOnAnimationEnd(OnAnimationEnd onAnimationEnd, int position) {
        mOnAnimationEnd = onAnimationEnd;
        mPosition = position;
    }

    /**
     * Opens the circle from its start radius until it covers the whole cover.
     */
    public void startCircleExpandAnimation(int duration, Interpolator interpolator) {
        Rect bounds = getBounds();
        float halfDiagonal = (float) Math.hypot(bounds.width(), bounds.height()) / 2f;
        ValueAnimator animator = ValueAnimator.ofFloat(halfDiagonal * mCircleRadiusRatio, halfDiagonal);
        animator.setDuration(duration);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animator.addUpdateListener(animation -> {
            mCircleRadius = (float) animation.getAnimatedValue();
            invalidateSelf();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mOnAnimationEnd != null) {
                    mOnAnimationEnd.onAnimationEnd(mPosition);
                }
            }
        });
        animator.start();
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty()) {
            return;
        }
        float progress = Math.min(getLevel(), MAX_LEVEL) / (float) MAX_LEVEL;
        mCoverRect.set(bounds);
        if (mOrientation == VERTICAL) {
            int travel = bounds.height() - mStartOffset;
            mCoverRect.top = bounds.top + mStartOffset + (int) (travel * progress);
        } else {
            int travel = bounds.width() - mStartOffset;
            mCoverRect.left = bounds.left + mStartOffset + (int) (travel * progress);
        }
        int outer = canvas.saveLayer(bounds.left, bounds.top, bounds.right, bounds.bottom, null);
        if (mCircleRadius > 0) {
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), mCircleRadius, mCirclePaint);
        }
        canvas.saveLayer(bounds.left, bounds.top, bounds.right, bounds.bottom, mLayerPaint);
        canvas.clipRect(mCircleRadius > 0 ? bounds : mCoverRect);
        mMask.setBounds(bounds);
        mMask.draw(canvas);
        canvas.restoreToCount(outer);
    }

    @Override
    public void setAlpha(int alpha) {
        mMask.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mMask.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
