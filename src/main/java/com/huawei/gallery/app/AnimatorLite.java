/*
 * Variant of the full photo-open animation whose enter starts the expanded image from a smaller
 * rectangle instead of the stored start bounds. On enter, setParam rewrites mStartBounds around
 * its own center. initStartValueAnimator builds a bounds animator and a container-background fade
 * that share the enter duration and a fast-out-slow-in curve.
 */
package com.huawei.gallery.app;

import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.huawei.gallery.view.app.singlephoto.AbsPhotoBrowser;

public class AnimatorLite extends AnimatorFull {
    private static final double PROPORTION_FOR_LITE = 0.7d;

    public AnimatorLite(AbsPhotoBrowser photoBrowser, View containView, ImageView expandedView, View thumbView) {
        super(photoBrowser, containView, expandedView, thumbView);
    }

    @Override
    protected void initStartValueAnimator() {
        this.mColorAnimatorForContainer = ObjectAnimator.ofInt(this.mContainView.getBackground(), "alpha", new int[]{0, 255});
        this.mAnimatorBounds = ObjectAnimator.ofObject(this.mExpandedView, this.mBounds, new RectEvaluator(), new Rect[]{this.mStartBounds, this.mFinalBounds});
        this.mColorAnimatorForContainer.setDuration(ProxyAnimator.getEnterDuration());
        this.mColorAnimatorForContainer.setInterpolator(new FastOutSlowInInterpolator());
        this.mAnimatorBounds.setDuration(ProxyAnimator.getEnterDuration());
        this.mAnimatorBounds.setInterpolator(new FastOutSlowInInterpolator());
    }

    private void resetStartBounds() {
        int x0 = this.mStartBounds.centerX();
        int y0 = this.mStartBounds.centerY();
        // Each edge sits 70% of the way from the start center to the matching final edge; e.g.
        // center x 500 with final left 100 and right 900 gives left 500 - 280 = 220 and right 500
        // + 280 = 780.
        this.mStartBounds.set(x0 - ((int) (((double) (x0 - this.mFinalBounds.left)) * PROPORTION_FOR_LITE)), y0 - ((int) (((double) (y0 - this.mFinalBounds.top)) * PROPORTION_FOR_LITE)), x0 + ((int) (((double) (this.mFinalBounds.right - x0)) * PROPORTION_FOR_LITE)), y0 + ((int) (((double) (this.mFinalBounds.bottom - y0)) * PROPORTION_FOR_LITE)));
    }

    @Override
    protected void setParam(boolean isEnter) {
        // resetStartBounds works on the bounds as the base setParam leaves them, so it runs after
        // it, and only on enter.
        super.setParam(isEnter);
        if (isEnter) {
            resetStartBounds();
        }
    }
}
