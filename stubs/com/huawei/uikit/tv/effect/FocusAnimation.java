/*
 * Stand-in for the UI kit's TV FocusAnimation (com.huawei.uikit.tv.effect): the glowing border a
 * focused item gets on a TV. Here a border along the given path whose brightness pulses while the
 * animation runs.
 */

package com.huawei.uikit.tv.effect;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;

/**
 * Draws the focus border of a view and keeps it pulsing while the view has focus.
 */
public class FocusAnimation {
    private static final int DEFAULT_COLOR = Color.WHITE;
    private static final int PULSE_MILLIS = 1200;
    private static final float MIN_ALPHA = 0.5f;
    private static final float BORDER_DP = 3f;

    private final View mView;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator mPulse = ValueAnimator.ofFloat(MIN_ALPHA, 1f, MIN_ALPHA);
    private float mAlpha = 1f;

    public FocusAnimation(Context context, View view) {
        mView = view;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(BORDER_DP * context.getResources().getDisplayMetrics().density);
        mPulse.setDuration(PULSE_MILLIS);
        mPulse.setRepeatCount(ValueAnimator.INFINITE);
        mPulse.addUpdateListener(animation -> {
            mAlpha = (float) animation.getAnimatedValue();
            if (mView != null) {
                mView.invalidate();
            }
        });
    }

    public void startAnimation() {
        if (!mPulse.isStarted()) {
            mPulse.start();
        }
    }

    public void stopAnimation() {
        mPulse.cancel();
        mAlpha = 1f;
        if (mView != null) {
            mView.invalidate();
        }
    }

    /**
     * Draws the border along path (clipped to rect when given) in color, or white for -1.
     */
    public void drawFocusAnimation(Canvas canvas, Path path, Rect rect, int color) {
        if (canvas == null || path == null) {
            return;
        }
        int baseColor = color == -1 ? DEFAULT_COLOR : color;
        mPaint.setColor(baseColor);
        mPaint.setAlpha((int) (Color.alpha(baseColor) * mAlpha));
        canvas.save();
        if (rect != null) {
            canvas.clipRect(rect);
        }
        canvas.drawPath(path, mPaint);
        canvas.restore();
    }
}
