/*
 * Soft-light style of the photo open and close animations. On enter, the expanded image grows to
 * full size from its final bounds shrunk by 20% and fades in after a short delay, while the
 * background fades in and the thumbnail's parent scales from 1.0 to 1.2. closeAnim plays the
 * reverse with back animators that initBackSoftLightAnims creates once and shares with the
 * browse-view-up path, each path setting its own durations. mIsInCloseAnim, kept by the listener
 * from getListenerAdapter, stops a second close from starting while one runs.
 */
package com.huawei.gallery.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.NotchScreenManager;
import com.huawei.gallery.view.app.singlephoto.AbsPhotoBrowser;
import com.huawei.photos.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

public class AnimatorSoftLight extends AnimatorFull {
    private static final int BROWSER_VIEW_SOFTLIGHT_ALPHA_ENTER_DELAY = 50;
    private static final int BROWSER_VIEW_SOFTLIGHT_ALPHA_ENTER_DURATION = 100;
    private static final float BROWSER_VIEW_SOFTLIGHT_SCALE_DOWN = 0.2f;
    private static final int BROWSER_VIEW_UP_SOFTLIGHT_DURATION = 450;
    private static final int CLOSE_SOFTLIGHT_DURATION = 300;
    private static final int EXPANDED_VIEW_SOFTLIGHT_ALPHA_BROWSE_VIEW_UP_DELAY = 50;
    private static final int EXPANDED_VIEW_SOFTLIGHT_ALPHA_BROWSE_VIEW_UP_DURATION = 100;
    private static final int EXPANED_VIEW_CLOSE_SOFTLIGHT_DURATION = 200;
    private static final String TAG = "AnimatorSoftLight";
    private static final float VIEW_PARENT_SOFTLIGHT_CLOSE_ANIMATION_SCALE = 1.2f;
    private static final float VIEW_PARENT_SOFTLIGHT_ENTER_ANIMATION_SCALE = 1.2f;
    /**
     * Built by initStartValueAnimator and played together by putStartAnimators.
     */
    protected List<Animator> mEnterAnimatorsForSoftLight;
    protected ValueAnimator mExpandedViewBackAlphaAnim;
    protected ValueAnimator mPhotoContainerBackColorAnim;
    boolean mIsInCloseAnim = false;
    protected ValueAnimator mThumbViewParentBackScaleXAnim;
    protected ValueAnimator mThumbViewParentBackScaleYAnim;

    public AnimatorSoftLight(AbsPhotoBrowser photoBrowser, View containView, ImageView exViewSrc, View thumbView) {
        super(photoBrowser, containView, exViewSrc, thumbView);
        initBackSoftLightAnims();
    }

    private Interpolator loadInterpolatorForSoftLight() {
        return AnimationUtils.loadInterpolator(this.mCurrentPhotoBrowser.getContext(), R.anim.cubic_bezier_interpolator_type_20_80);
    }

    /**
     * Keeps the center and trims scaleDown of each half-size from every side; for 0,0,1000,600 and
     * 0.2, diffW = 0.2 × 500 = 100 and diffH = 0.2 × 300 = 60, giving 100,60,900,540. Half sizes
     * use integer division and intValue truncates.
     */
    private Rect getStartBoundsOrEndBoundsForSoftLightAnim(Rect rect, float scaleDown) {
        int diffW = BigDecimal.valueOf((double) scaleDown).multiply(BigDecimal.valueOf((long) (rect.width() / 2))).intValue();
        int diffH = BigDecimal.valueOf((double) scaleDown).multiply(BigDecimal.valueOf((long) (rect.height() / 2))).intValue();
        return new Rect(rect.left + diffW, rect.top + diffH, rect.right - diffW, rect.bottom - diffH);
    }

    @Override
    void setUpViewsForEnterAnim() {
        // Hides the image so it only appears through the delayed fade-in of the enter set.
        this.mExpandedView.setAlpha(0);
    }

    @Override
    protected void initStartValueAnimator() {
        // Bounds start at the final rectangle shrunk by 20% per half-side, not at the thumbnail
        // bounds.
        this.mAnimatorBounds = ObjectAnimator.ofObject(this.mExpandedView, this.mBounds, new RectEvaluator(), new Rect[]{getStartBoundsOrEndBoundsForSoftLightAnim(this.mFinalBounds, BROWSER_VIEW_SOFTLIGHT_SCALE_DOWN), this.mFinalBounds});
        this.mColorAnimatorForContainer = ObjectAnimator.ofInt(this.mContainView.getBackground(), "alpha", new int[]{0, 255});
        ObjectAnimator oScalXEnter = ObjectAnimator.ofFloat(this.mThumbViewParent, "scaleX", 1.0f, 1.2f);
        ObjectAnimator oScaleYEnter = ObjectAnimator.ofFloat(this.mThumbViewParent, "scaleY", 1.0f, 1.2f);
        List<Animator> animatorsList = new ArrayList<>(Arrays.asList(this.mAnimatorBounds, this.mColorAnimatorForContainer, oScalXEnter, oScaleYEnter));
        // A pressed thumbnail goes from its current scale back to 1.0 over the same time.
        if (this.mPressedThumbView != null) {
            ObjectAnimator oPressedScalXEnter = ObjectAnimator.ofFloat(this.mPressedThumbView, "scaleX", this.mPressedThumbView.getScaleX(), 1.0f);
            ObjectAnimator oPressedScalYEnter = ObjectAnimator.ofFloat(this.mPressedThumbView, "scaleY", this.mPressedThumbView.getScaleY(), 1.0f);
            animatorsList.add(oPressedScalXEnter);
            animatorsList.add(oPressedScalYEnter);
        }
        ValueAnimator aAlphaEnterForDownAnim = ObjectAnimator.ofInt(this.mExpandedView, "alpha", 0, 255);
        // The enter duration is applied before the image fade is added, so that fade keeps its own
        // 100 ms starting 50 ms in; the background fade keeps the enter duration but also waits 50
        // ms.
        animatorsList.stream().forEach(animator -> animator.setDuration(ProxyAnimator.getEnterDuration()));
        aAlphaEnterForDownAnim.setDuration(100);
        aAlphaEnterForDownAnim.setStartDelay(50);
        this.mColorAnimatorForContainer.setStartDelay(50);
        animatorsList.add(aAlphaEnterForDownAnim);
        animatorsList.stream().forEach(animator -> animator.setInterpolator(loadInterpolatorForSoftLight()));
        this.mEnterAnimatorsForSoftLight = animatorsList;
    }

    @Override
    void putStartAnimators(AnimatorSet animatorSet) {
        animatorSet.playTogether(this.mEnterAnimatorsForSoftLight);
    }

    @Override
    public void closeAnim(int orientation, MediaItem mediaItem, Bitmap bitmap) {
        // Without start bounds, a media item or both views there is nothing to animate back to, so
        // the views are only reset.
        if (this.mStartBounds == null || mediaItem == null || this.mExpandedView == null || this.mContainView == null) {
            resetViews();
            return;
        }
        if (this.mCurrentAnimator != null) {
            // If this is an earlier started close set carrying the getListenerAdapter listener,
            // cancelling it runs onAnimationCancel, which clears mIsInCloseAnim before the check
            // below.
            this.mCurrentAnimator.cancel();
        }
        if (!this.mIsInCloseAnim) {
            // The container is repainted in the pager's current color at full alpha so the
            // background fade-out starts from that color fully opaque.
            this.mBackgroundColor = this.mCurrentPhotoBrowser.getViewPagerBackgroundColor();
            this.mContainView.setBackgroundColor(this.mBackgroundColor);
            this.mContainView.getBackground().setAlpha(255);
            this.mExpandedView.setImageBitmap(BitmapUtils.rotateBitmap(bitmap, mediaItem.getRotation(), false));
            if (!getScaleFinalBounds(orientation)) {
                setInvisibleRect(orientation);
            } else {
                setParam(false);
            }
            // Rebuilds the back animators if any is missing, since putCloseSoftLightAnimators uses
            // all four.
            initBackSoftLightAnims();
            this.mExpandedView.setVisibility(View.VISIBLE);
            AnimatorSet animatorSet = new AnimatorSet();
            GalleryLog.info(TAG, "closeAnim: mExpandedView set Visible");
            putCloseSoftLightAnimators(animatorSet);
            animatorSet.addListener(getListenerAdapter());
            animatorSet.start();
            this.mCurrentAnimator = animatorSet;
        }
    }

    /**
     * mIsInCloseAnim is true from start until end or cancel, and both end and cancel run
     * onCloseAnimationEnd.
     */
    @Override
    AnimatorListenerAdapter getListenerAdapter() {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                AnimatorSoftLight.this.onCloseAnimationStart();
                AnimatorSoftLight.this.mIsInCloseAnim = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                AnimatorSoftLight.this.onCloseAnimationEnd();
                AnimatorSoftLight.this.mIsInCloseAnim = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                AnimatorSoftLight.this.onCloseAnimationEnd();
                AnimatorSoftLight.this.mIsInCloseAnim = false;
            }
        };
    }

    /**
     * All four are rebuilt together whenever any one is null, with durations left to the caller.
     * The container fade is a plain ValueAnimator whose listener looks up the current background
     * drawable on every frame instead of holding one.
     */
    private void initBackSoftLightAnims() {
        if (this.mThumbViewParentBackScaleXAnim == null || this.mThumbViewParentBackScaleYAnim == null || this.mExpandedViewBackAlphaAnim == null || this.mPhotoContainerBackColorAnim == null) {
            this.mThumbViewParentBackScaleXAnim = ObjectAnimator.ofFloat(this.mThumbViewParent, "scaleX", 1.2f, 1.0f);
            this.mThumbViewParentBackScaleYAnim = ObjectAnimator.ofFloat(this.mThumbViewParent, "scaleY", 1.2f, 1.0f);
            this.mExpandedViewBackAlphaAnim = ObjectAnimator.ofInt(this.mExpandedView, "alpha", 255, 0);
            this.mPhotoContainerBackColorAnim = ValueAnimator.ofInt(255, 0);
            this.mPhotoContainerBackColorAnim.addUpdateListener(animator ->
                    this.mContainView.getBackground().setAlpha(((Integer) animator.getAnimatedValue()).intValue()));
            this.mThumbViewParentBackScaleXAnim.setInterpolator(loadInterpolatorForSoftLight());
            this.mThumbViewParentBackScaleYAnim.setInterpolator(loadInterpolatorForSoftLight());
            this.mExpandedViewBackAlphaAnim.setInterpolator(loadInterpolatorForSoftLight());
            this.mPhotoContainerBackColorAnim.setInterpolator(loadInterpolatorForSoftLight());
        }
    }

    private void putCloseSoftLightAnimators(AnimatorSet animatorSet) {
        // The image shrinks to the 20%-reduced rectangle in 200 ms while image and background fade
        // over 100 ms and the thumbnail parent scales back over 300 ms.
        ValueAnimator aAnimatorBounds = ObjectAnimator.ofObject(this.mExpandedView, this.mBounds, new RectEvaluator(), new Rect[]{this.mFinalBounds, getStartBoundsOrEndBoundsForSoftLightAnim(this.mFinalBounds, BROWSER_VIEW_SOFTLIGHT_SCALE_DOWN)});
        this.mPhotoContainerBackColorAnim.setDuration(100);
        aAnimatorBounds.setDuration(200);
        this.mExpandedViewBackAlphaAnim.setDuration(100);
        this.mThumbViewParentBackScaleXAnim.setDuration(300);
        this.mThumbViewParentBackScaleYAnim.setDuration(300);
        aAnimatorBounds.setInterpolator(loadInterpolatorForSoftLight());
        animatorSet.playTogether(this.mPhotoContainerBackColorAnim, aAnimatorBounds, this.mExpandedViewBackAlphaAnim, this.mThumbViewParentBackScaleXAnim, this.mThumbViewParentBackScaleYAnim);
    }

    @Override
    ArrayList<Animator> getAnimatorSet(Rect targetRect, int orientation, boolean isAddCheckSoftLight, boolean isBrowserViewUp) {
        // The back animators must exist before addSoftLightAnimsOnBrowseViewUp sets their
        // durations and adds them.
        initBackSoftLightAnims();
        ArrayList<Animator> animatorSet = super.getAnimatorSet(targetRect, orientation, isAddCheckSoftLight, isBrowserViewUp);
        if (isBrowserViewUp && this.mThumbViewParent != null) {
            addSoftLightAnimsOnBrowseViewUp(animatorSet);
        }
        return animatorSet;
    }

    /**
     * Empty override, so nothing is done to a blank view while the browse view scrolls in this
     * style.
     */
    @Override
    void processBlankViewOnBrowseViewScroll() {
    }

    private void addSoftLightAnimsOnBrowseViewUp(ArrayList<Animator> animators) {
        // The image fades over 100 ms after 50 ms while the thumbnail parent scales back over 450
        // ms, the length getRectMoveAnimator gives the bounds move; these overwrite durations
        // putCloseSoftLightAnimators set on the same shared animators.
        this.mExpandedViewBackAlphaAnim.setDuration(100);
        this.mThumbViewParentBackScaleXAnim.setDuration(450);
        this.mThumbViewParentBackScaleYAnim.setDuration(450);
        this.mExpandedViewBackAlphaAnim.setStartDelay(50);
        animators.add(this.mExpandedViewBackAlphaAnim);
        animators.add(this.mThumbViewParentBackScaleXAnim);
        animators.add(this.mThumbViewParentBackScaleYAnim);
    }

    @Override
    ValueAnimator getRectMoveAnimator(Rect finalBounds) {
        ValueAnimator animatorBounds = super.getRectMoveAnimator(finalBounds);
        animatorBounds.setInterpolator(ProxyAnimator.getInterpolator());
        animatorBounds.setDuration(450);
        return animatorBounds;
    }

    @Override
    Optional<ValueAnimator> getAlphaAnimator(Object target, int startValue, int endValue, long startDelay, ValueAnimator.AnimatorUpdateListener animatorUpdateListener) {
        Optional<ValueAnimator> optional;
        // Only a present animator gets the ProxyAnimator curve; an empty Optional is passed
        // through.
        optional = super.getAlphaAnimator(target, startValue, endValue, startDelay, animatorUpdateListener);
        optional.ifPresent(new Consumer<ValueAnimator>() {
            @Override
            public final void accept(ValueAnimator animator) {
                animator.setInterpolator(ProxyAnimator.getInterpolator());
            }
        });
        return optional;
    }

    @Override
    Rect getTargetRectWhenBack() {
        // From the camera the image returns to the stored start bounds; otherwise it shrinks by
        // 20% around where the expanded view sits in its parent.
        if (this.mCurrentPhotoBrowser.isFromCamera()) {
            return this.mStartBounds;
        }
        Rect finalRect = new Rect();
        this.mExpandedView.getHitRect(finalRect);
        // Changes only the displayed bitmap, not finalRect, so the target below is still based on
        // the full hit rectangle.
        cropByBoundary(finalRect);
        return getStartBoundsOrEndBoundsForSoftLightAnim(finalRect, BROWSER_VIEW_SOFTLIGHT_SCALE_DOWN);
    }

    // Crops the expanded view's bitmap to the part that lies inside the window.
    private void cropByBoundary(Rect finalRect) {
        // Outside multi-window the notch and navigation bar heights are taken off the image
        // bottom; in multi-window 36 dp is added instead.
        int notchPadding;
        int bottomSub = 0;
        if (!MultiWindowStatusHolder.isInMultiWindowMode()) {
            bottomSub = NotchScreenManager.getInstance().getNotchHeight() + LayoutHelper.getNavigationBarHeight();
        }
        if (MultiWindowStatusHolder.isInMultiWindowMode()) {
            notchPadding = LayoutHelper.dpToPixel(36);
        } else {
            notchPadding = 0;
        }
        int boundaryBottom = finalRect.bottom - bottomSub + notchPadding;
        int boundaryRight = LayoutHelper.getDisplayWindowWidth(this.mCurrentPhotoBrowser.getContext());
        int boundaryHeight = LayoutHelper.getWindowHeight(this.mCurrentPhotoBrowser.getContext());
        // Crops only when the image runs past the right edge or the adjusted bottom passes the
        // window height while its top-left corner is inside the window.
        if ((finalRect.right > boundaryRight || boundaryBottom > boundaryHeight) && finalRect.top <= boundaryHeight && finalRect.left <= boundaryRight) {
            Bitmap srcBitmap = null;
            if (this.mExpandedView.getDrawable() instanceof BitmapDrawable) {
                srcBitmap = ((BitmapDrawable) this.mExpandedView.getDrawable()).getBitmap();
            }
            if (srcBitmap != null) {
                int targetBitmapHeight = srcBitmap.getHeight();
                if (boundaryBottom > boundaryHeight) {
                    // Keeps the share of bitmap height above the window bottom; e.g. a 1000 px
                    // rect with boundaryBottom 2400 and window height 2200 overflows by 200, so
                    // 0.8 of a 1500 px bitmap, 1200 rows, is kept.
                    targetBitmapHeight = (int) ((1.0f - (Float.valueOf((float) (boundaryBottom - boundaryHeight)).floatValue() / ((float) finalRect.height()))) * ((float) srcBitmap.getHeight()));
                }
                // Width is cut the same way, to at least one pixel, anchored at the bitmap's
                // top-left; e.g. left 100, width 1200 and boundaryRight 1080 keep 980 / 1200 of
                // the width.
                Bitmap targetBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, finalRect.right > boundaryRight ? Math.max(1, (int) ((Float.valueOf((float) (boundaryRight - finalRect.left)).floatValue() / ((float) finalRect.width())) * ((float) srcBitmap.getWidth()))) : srcBitmap.getWidth(), targetBitmapHeight);
                this.mExpandedView.setImageBitmap(targetBitmap);
            }
        }
    }
}
