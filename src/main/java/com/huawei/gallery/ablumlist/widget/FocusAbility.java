/*
 * Draws a TV focus highlight for a host view, which passes in its focus, layout, draw, detach and
 * visibility events. On devices that are not home-vision, every one of these methods returns
 * without doing anything. onLayout builds a rounded outline 6 pixels larger than the view on each
 * side. focusAnimation records whether the view has focus and starts or stops the animation.
 * onDraw paints the highlight along the outline only while focus is held.
 */
package com.huawei.gallery.ablumlist.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.huawei.uikit.tv.effect.FocusAnimation;
import com.huawei.util.ProductShape;

public class FocusAbility {
    private FocusAnimation mFocusAnimation;

    /**
     * Turns on anti-aliasing and bitmap filtering for what is drawn on the canvas, so the rounded
     * highlight edges come out smooth.
     */
    private PaintFlagsDrawFilter mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(0,
            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    private boolean mIsTv;

    private View mView;

    private boolean mHasGainFocus = false;

    private Path mPath;

    private int mBorderRadius = 22;

    private Rect mRect;

    /**
     * set focus
     *
     * @param context context
     * @param view view
     */
    public FocusAbility(Context context, View view) {
        mPath = new Path();
        mFocusAnimation = new FocusAnimation(context, view);
        mIsTv = ProductShape.isHomeVision();
        mView = view;
    }


    /**
     * set focus animation
     *
     * @param hasGainFocus target focus or not
     */
    public void focusAnimation(boolean hasGainFocus) {
        if (!mIsTv || mFocusAnimation == null) {
            return;
        }
        // Stored so that onDraw and onWindowVisibilityChanged know whether the highlight should
        // show.
        mHasGainFocus = hasGainFocus;
        if (hasGainFocus) {
            mFocusAnimation.startAnimation();
        } else {
            mFocusAnimation.stopAnimation();
        }
    }

    /**
     * focus draw
     *
     * @param canvas Canvas
     */
    public void onDraw(Canvas canvas) {
        if (!mIsTv || canvas == null) {
            return;
        }
        // The filter stays set on the canvas for later drawing, even when no highlight is painted.
        canvas.setDrawFilter(mPaintFlagsDrawFilter);
        if (mHasGainFocus) {
            // mPath and mRect are built in onLayout, so onLayout must run before a focused draw;
            // mRect stays null until then.
            mFocusAnimation.drawFocusAnimation(canvas, mPath, mRect, -1);
        }
    }

    /**
     * onLayout
     */
    public void onLayout() {
        if (!mIsTv) {
            return;
        }
        int width = mView.getWidth();
        int height = mView.getHeight();
        // For a 100 x 40 view, the outline runs from -6,-6 to 106,46.
        int offset = 6;
        RectF rect = new RectF(-offset, -offset, width + offset, height + offset);
        // the focus highlight extends 6 pixels beyond the view on each side
        mRect = new Rect(-offset, -offset, width + offset, height + offset);
        mPath.reset();
        mPath.addRoundRect(rect, mBorderRadius, mBorderRadius, Path.Direction.CW);
    }

    /**
     * onDetachedFromWindow
     */
    public void onDetachedFromWindow() {
        if (mIsTv && mFocusAnimation != null) {
            mFocusAnimation.stopAnimation();
        }
    }

    /**
     * onWindowVisibilityChanged
     *
     * @param visibility int
     */
    public void onWindowVisibilityChanged(int visibility) {
        if (!mIsTv || mFocusAnimation == null) {
            return;
        }
        // Hiding the window always stops the animation. Showing it again restarts the animation
        // only if focus is still held, so an unfocused view stays still.
        if (visibility == View.VISIBLE) {
            if (mHasGainFocus) {
                mFocusAnimation.startAnimation();
            }
        } else {
            mFocusAnimation.stopAnimation();
        }
    }
}
