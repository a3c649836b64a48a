/*
 * Interpolator for a deleted item that goes left off screen, then comes in from the right edge to
 * its target. Its output is a fraction of toX - fromX. Time splits at mRatio in proportion to the
 * two distances. Example: fromX 100, width 200, screen 1000, toX 500 gives ratio 300/800 = 0.375,
 * deltaX 400, and at input 0.375 the item is at -200, then at 1000.
 */
package com.huawei.gallery.anim;

import android.view.View;
import android.view.animation.Interpolator;

import com.android.gallery3d.util.GalleryLog;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;

public class DeleteItemInterpolator implements Interpolator {
    private static final String TAG = "DeleteItemInterpolator";

    private View mView;

    private int mFromX;

    private int mToX;

    private int mFromY;

    private int mToY;

    private int mScreenWidth = PhotoShareDataUtils.getScreenWidth();

    private int mDeltaX = 0;

    private int mItemWidth = 0;

    private float mRatio;

    public DeleteItemInterpolator(View view, int fromX, int fromY, int toX, int toY) {
        mView = view;
        mItemWidth = mView != null ? mView.getWidth() : 0;
        mFromX = fromX;
        mFromY = fromY;
        mToX = toX;
        mToY = toY;
        int delta = mScreenWidth - mToX;
        // A zero gap to the right edge is counted as 1.
        mRatio = (mFromX + mItemWidth) * 1.0f / ((delta == 0 ? 1 : delta) + mFromX + mItemWidth);
        mDeltaX = mToX - mFromX;
        // Kept non-zero because getInterpolation divides by it.
        mDeltaX = mDeltaX != 0 ? mDeltaX : 1;
        GalleryLog.debug(TAG, "sx:" + mFromX + " sy:" + mFromY + " dx:" + mToX + " dy:" + mToY);
    }

    @Override
    public float getInterpolation(float input) {
        if (mRatio == 1f) {
            return input;
        }
        float f = 0;
        // First phase: f falls linearly from 0 to -(fromX + itemWidth)/deltaX.
        if (input <= mRatio && mRatio * mDeltaX != f) {
            f = -(mFromX + mItemWidth) * input / (mRatio * mDeltaX);
            return f;
        }
        if (mView != null) {
            // Resets the vertical offset on every second-phase frame.
            mView.setTranslationY(0);
        }
        if ((1f - mRatio) != f && mDeltaX != 0) {
            // Falls from (screenWidth - toX)/deltaX + 1 to 1 at input 1.
            f = (mScreenWidth - mToX) * (1f - input) / (1f - mRatio) / mDeltaX + 1f;
        }
        return f;
    }
}
