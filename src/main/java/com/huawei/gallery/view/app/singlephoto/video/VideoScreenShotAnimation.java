/*
 * Plays a short animation that shrinks a video frame bitmap toward the lower-left corner of the
 * activity window and then slides it off the left edge. screenShotAnimator inflates an ImageView,
 * adds it to the decor view at window size and hands it to doAnimator, which chains a scale and
 * then a translation in one AnimatorSet. The set is kept in a static field so that a new call, or
 * clear, can cancel the one still running. Both the end and cancel paths go through
 * resetScreenShotView, which hides, empties and detaches the view.
 */
package com.huawei.gallery.view.app.singlephoto.video;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.photos.R;

public class VideoScreenShotAnimation {
    private static final float SCALE_END = 0.2f;
    private static final float SCALE_START = 1.0f;
    private static final String TAG = LogTags.getAppTag(VideoScreenShotAnimation.class.getSimpleName());
    /**
     * The set currently playing, shared across all calls. It is volatile, so a reference written
     * on one thread is visible to others; doAnimator sets it and clear drops it.
     */
    private static volatile AnimatorSet animatorSet;
    /**
     * Inset of the pivot from the left and bottom edges, also part of the slide distance; computed
     * once when the class loads.
     */
    static final int ANIMATION_PIVOT_16_DP = GalleryUtils.dpToPixel(16);

    private VideoScreenShotAnimation() {
    }

    public static void clear() {
        // Only a running set is cancelled. Cancelling fires the set's cancel listener, which
        // resets and removes the old screenshot view.
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
            animatorSet = null;
        }
    }

    public static void screenShotAnimator(Activity activity, Bitmap bitmap) {
        if (activity == null || bitmap == null) {
            GalleryLog.error(TAG, "screenShotAnimator: Illegal parameter!");
            return;
        }
        // Cleans up any earlier screenshot view before a new one is added.
        clear();
        View rootView = LayoutInflater.from(activity).inflate(R.layout.video_frame_screenshot_layout, null, false);
        if (!(rootView instanceof ImageView)) {
            GalleryLog.error(TAG, "screenShotAnimator: ImageView inflate failed!");
            return;
        }
        final ImageView screenShotView = (ImageView) rootView;
        // addView throws if the child already has a parent, so the view is detached first.
        ViewParent screenShotParent = screenShotView.getParent();
        if (screenShotParent instanceof ViewGroup) {
            ((ViewGroup) screenShotParent).removeView(screenShotView);
        }
        Window activityWindow = activity.getWindow();
        if (activityWindow == null) {
            GalleryLog.error(TAG, "screenShotAnimator: Activity has no window");
            return;
        }
        View decorView = activityWindow.getDecorView();
        if (!(decorView instanceof ViewGroup)) {
            GalleryLog.error(TAG, "screenShotAnimator: DecorView is invalid!");
            return;
        }
        ViewGroup decorViewGroup = (ViewGroup) decorView;
        int localWidth = LayoutHelper.getImmersiveDisplayWindowWidth(activity);
        int localHeight = 0;
        // The overlay height is the full window height in multi-window mode and the content height
        // otherwise.
        if (MultiWindowStatusHolder.isInMultiWindowMode()) {
            localHeight = LayoutHelper.getWindowHeight(activity);
        } else {
            localHeight = LayoutHelper.getWindowContentHeight(activity);
        }
        decorViewGroup.addView(screenShotView, new FrameLayout.LayoutParams(localWidth, localHeight));
        screenShotView.setImageBitmap(bitmap);
        doAnimator(screenShotView, localWidth, localHeight);
    }

    private static void doAnimator(final ImageView view, int width, final int localHeight) {
        final float transScaleX = (float) width;
        // Scales from full size down to 20 percent.
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(new float[]{SCALE_START, SCALE_END});
        view.setVisibility(0);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float scaleValue = ((Float) animation.getAnimatedValue()).floatValue();
                if (view != null) {
                    view.setPivotX((float) VideoScreenShotAnimation.ANIMATION_PIVOT_16_DP);
                    // The pivot sits 16dp in from the bottom-left corner, so the frame shrinks
                    // toward that point.
                    view.setPivotY((float) (localHeight - VideoScreenShotAnimation.ANIMATION_PIVOT_16_DP));
                    view.setScaleX(scaleValue);
                    view.setScaleY(scaleValue);
                }
            }
        });
        // Slides left by the pivot inset plus the scaled width. Example: width 1080 px, 16dp = 48
        // px gives -(48 + 216) = -264. The scaled frame spans about 38 to 254 px, so it ends just
        // past the left edge.
        final ValueAnimator translateAnimator = ValueAnimator.ofInt(new int[]{0, (int) (-(((float) ANIMATION_PIVOT_16_DP) + (transScaleX * SCALE_END)))});
        translateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                int transValue = ((Integer) animation.getAnimatedValue()).intValue();
                if (view != null) {
                    view.setTranslationX((float) transValue);
                }
            }
        });
        animatorSet = new AnimatorSet();
        // The scale runs first, and the slide starts once the scale ends.
        animatorSet.playSequentially(new Animator[]{scaleAnimator, translateAnimator});
        animatorSet.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
            }

            // Both end and cancel reset the view, so an interrupted animation leaves no overlay in
            // the decor view.
            public void onAnimationEnd(Animator animation) {
                VideoScreenShotAnimation.resetScreenShotView(view);
            }

            public void onAnimationCancel(Animator animation) {
                VideoScreenShotAnimation.resetScreenShotView(view);
            }

            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.start();
    }

    /**
     * Restores translation and scale, sets GONE, drops the bitmap and background, and removes the
     * view from its parent. A view without a parent is only reset.
     */
    static void resetScreenShotView(ImageView screenShotView) {
        if (screenShotView == null) {
            GalleryLog.error(TAG, "resetScreenShotView: screenShotView is null");
            return;
        }
        screenShotView.setTranslationX(0.0f);
        screenShotView.setScaleX(SCALE_START);
        screenShotView.setScaleY(SCALE_START);
        screenShotView.setVisibility(8);
        screenShotView.setImageDrawable(null);
        screenShotView.setBackgroundColor(0);
        ViewParent viewParent = screenShotView.getParent();
        if (viewParent instanceof ViewGroup) {
            ((ViewGroup) viewParent).removeView(screenShotView);
        }
    }
}
