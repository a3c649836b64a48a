/*
 * Scales a grid item as press feedback with property animators. A press shrinks the item to 0.9
 * and grows it back after a delay, a release springs it from its current scale to 1, and a long
 * press grows it to 1 while fading its checkbox in. The three methods share mCurrentAnimation,
 * which each cancels before starting its own, and mCurrentScale, which listeners on the X
 * animators update, so each new animation starts from the scale the last one reached. Press and
 * release do nothing when ANIMATION_OPEN is false; long press always runs.
 */
package com.huawei.gallery.view.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.animation.physical.interpolator.SpringInterpolator;
import com.huawei.gallery.app.AnimatorUtils;
import com.huawei.util.ProductShape;
import com.huawei.util.SystemPropertiesManager;

public class ItemScaleAnimation {
    // Enabled on full products, or on lite products that support the soft light animation
    private static final boolean ANIMATION_OPEN = ((SystemPropertiesManager.getInstance().isLiteProduct() || ProductShape.isHomeVision()) ? SystemPropertiesManager.getInstance().isLiteAndSupportSoftLightAnim() : true);
    /**
     * Smallest scale an item reaches; the long press starts from it on products that are neither
     * lite nor home vision.
     */
    private static final float MAX_SCALE_VALUE = 0.9f;
    public static final float NORMAL_SCALE_VALUE = 1.0f;
    private static final float PIVOT_CENTER = 0.5f;
    private static final String PROPERTY_SCALE_X = "scaleX";
    private static final String PROPERTY_SCALE_Y = "scaleY";
    /**
     * Milliseconds from the start of the press set before the automatic scale-up may begin.
     */
    private static final int RESET_SCALE_DELAY = 1000;
    /**
     * Long-press duration in milliseconds on products that are neither lite nor home vision.
     */
    private static final int SCALE_DURATION = 200;
    static final String TAG = LogTags.getAppTag("ItemScaleAnimation");
    /**
     * The set most recently started; cancelled before a new one starts so two sets never drive the
     * same item.
     */
    private AnimatorSet mCurrentAnimation;
    /**
     * Last animated X scale, starting at 1.0; release and long press on lite products begin from
     * it.
     */
    float mCurrentScale = 1.0f;

    public void onDownAnimation(View itemView) {
        if (ANIMATION_OPEN) {
            if (itemView == null) {
                GalleryLog.debug(TAG, "onDownAnimation itemView is null");
                return;
            }
            if (this.mCurrentAnimation != null) {
                this.mCurrentAnimation.cancel();
            }
            // Pivots at the center so the item shrinks toward its middle; an unmeasured view has
            // size 0 and would scale toward its top-left corner.
            itemView.setPivotX(((float) itemView.getMeasuredWidth()) * 0.5f);
            itemView.setPivotY(((float) itemView.getMeasuredHeight()) * 0.5f);
            ValueAnimator scaleDownX = ObjectAnimator.ofFloat(itemView, "scaleX", new float[]{1.0f, 0.9f});
            ValueAnimator scaleDownY = ObjectAnimator.ofFloat(itemView, "scaleY", new float[]{1.0f, 0.9f});
            scaleDownX.setDuration(AnimatorUtils.getSmallSpringDuration());
            scaleDownX.setInterpolator(AnimatorUtils.getSmallSpringInterpolator());
            scaleDownY.setDuration(AnimatorUtils.getSmallSpringDuration());
            scaleDownY.setInterpolator(AnimatorUtils.getSmallSpringInterpolator());
            ValueAnimator scaleUpX = ObjectAnimator.ofFloat(itemView, "scaleX", new float[]{0.9f, 1.0f});
            ValueAnimator scaleUpY = ObjectAnimator.ofFloat(itemView, "scaleY", new float[]{0.9f, 1.0f});
            scaleUpX.setDuration(AnimatorUtils.getSmallSpringDuration());
            scaleUpX.setInterpolator(AnimatorUtils.getSmallSpringInterpolator());
            scaleUpY.setDuration(AnimatorUtils.getSmallSpringDuration());
            scaleUpY.setInterpolator(AnimatorUtils.getSmallSpringInterpolator());
            AnimatorSet currentAnimation = new AnimatorSet();
            currentAnimation.play(scaleDownY).with(scaleDownX);
            // The scale-up waits for both the scale-down to end and a 1000 ms delay from the set's
            // start, so with a shorter spring it begins 1000 ms after the press.
            currentAnimation.play(scaleUpY).with(scaleUpX).after(scaleDownY).after(RESET_SCALE_DELAY);
            // Only the X animators report, since Y takes the same values at the same times.
            ValueAnimator.AnimatorUpdateListener updateScaleListener = new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (animation == null) {
                        GalleryLog.error(ItemScaleAnimation.TAG, "error animation is null");
                    } else {
                        ItemScaleAnimation.this.mCurrentScale = ((Float) animation.getAnimatedValue()).floatValue();
                    }
                }
            };
            scaleDownX.addUpdateListener(updateScaleListener);
            scaleUpX.addUpdateListener(updateScaleListener);
            currentAnimation.start();
            this.mCurrentAnimation = currentAnimation;
        }
    }

    public void onUpAnimation(View itemView) {
        if (ANIMATION_OPEN) {
            if (itemView == null) {
                GalleryLog.debug(TAG, "onUpAnimation itemView is null");
                return;
            }
            if (this.mCurrentAnimation != null) {
                this.mCurrentAnimation.cancel();
            }
            itemView.setPivotX(((float) itemView.getMeasuredWidth()) * 0.5f);
            itemView.setPivotY(((float) itemView.getMeasuredHeight()) * 0.5f);
            // Starting from mCurrentScale makes a release mid-shrink continue smoothly, e.g. from
            // 0.95 up to 1.0 instead of jumping to 0.9.
            ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(itemView, "scaleX", new float[]{this.mCurrentScale, 1.0f});
            ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(itemView, "scaleY", new float[]{this.mCurrentScale, 1.0f});
            AnimatorSet scaleUp = new AnimatorSet();
            scaleUp.play(scaleUpY).with(scaleUpX);
            // The spring is built from the starting scale, and its own duration becomes the set's
            // duration.
            SpringInterpolator springInterpolator = AnimatorUtils.getSmallSpringInterpolator(this.mCurrentScale);
            scaleUp.setDuration((long) springInterpolator.getDuration());
            scaleUp.setInterpolator(springInterpolator);
            scaleUpX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (animation == null) {
                        GalleryLog.error(ItemScaleAnimation.TAG, "error animation is null");
                    } else {
                        ItemScaleAnimation.this.mCurrentScale = ((Float) animation.getAnimatedValue()).floatValue();
                    }
                }
            });
            scaleUp.start();
            this.mCurrentAnimation = scaleUp;
        }
    }

    /**
     * Unlike press and release, this cancels the running set even when itemView is null and is not
     * gated by ANIMATION_OPEN.
     */
    public void onLongPressAnimation(View itemView, View checkBox) {
        if (this.mCurrentAnimation != null) {
            this.mCurrentAnimation.cancel();
        }
        if (itemView == null) {
            GalleryLog.debug(TAG, "onLongPressAnimation itemView is null");
            return;
        }
        itemView.setPivotX(((float) itemView.getMeasuredWidth()) * 0.5f);
        itemView.setPivotY(((float) itemView.getMeasuredHeight()) * 0.5f);
        boolean isLiteOrHomeVision = ProductShape.isHomeVision() || SystemPropertiesManager.getInstance().isLiteProduct();
        // Lite and home-vision products grow from the current scale; the others jump to 0.9 and
        // grow to 1.0.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(itemView, "scaleX", new float[]{isLiteOrHomeVision ? this.mCurrentScale : MAX_SCALE_VALUE, 1.0f});
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(itemView, "scaleY", new float[]{isLiteOrHomeVision ? this.mCurrentScale : MAX_SCALE_VALUE, 1.0f});
        // The checkbox fades in over the same time as the scale, since all three animators play
        // together.
        ObjectAnimator checkBoxAlpha = ObjectAnimator.ofFloat(checkBox, "alpha", new float[]{0.0f, 1.0f});
        AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.play(scaleY).with(scaleX).with(checkBoxAlpha);
        SpringInterpolator springInterpolator = AnimatorUtils.getSmallSpringInterpolator(this.mCurrentScale);
        scaleDown.setDuration(isLiteOrHomeVision ? (long) springInterpolator.getDuration() : SCALE_DURATION);
        scaleDown.setInterpolator(isLiteOrHomeVision ? springInterpolator : AnimatorUtils.getSmallSpringInterpolator());
        scaleX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation == null) {
                    GalleryLog.error(ItemScaleAnimation.TAG, "error animation is null");
                    return;
                }
                ItemScaleAnimation.this.mCurrentScale = ((Float) animation.getAnimatedValue()).floatValue();
                // Compares the tracked scale with 0.9 and only writes a debug log when they match.
                if (Utils.equal(ItemScaleAnimation.this.mCurrentScale, ItemScaleAnimation.MAX_SCALE_VALUE)) {
                    GalleryLog.debug(ItemScaleAnimation.TAG, "onAnimationUpdate triggerd.");
                }
            }
        });
        scaleDown.start();
        this.mCurrentAnimation = scaleDown;
    }

    public float getCurrentScale() {
        return this.mCurrentScale;
    }

    /**
     * Leaves mCurrentScale at the last value reached, so the next animation starts from there.
     */
    public void cancelAnimation() {
        if (this.mCurrentAnimation != null) {
            this.mCurrentAnimation.cancel();
        }
    }
}
