/*
 * Plays a two-stage transition over a cover view when a photo is removed. First, a snapshot of the
 * leaving page shrinks and fades out. Then, if one was captured, a snapshot of the incoming page
 * slides in from one side and fades in. setAnimationView must run first to supply the cover and
 * both image views, setDisappearCache and setAppearCache then capture half-size bitmaps and build
 * their animator sets, and start plays them. When the sequence ends, the cover is hidden, both
 * snapshots are recycled, and the animators and listeners are dropped, so each run needs fresh
 * caches and listeners.
 */
package com.huawei.gallery.view.app.singlephoto;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.android.gallery3d.ui.MenuExecutor;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.photos.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class DeletePhotoAnimator {
    private static final String TAG = "DeletePhotoAnimator";

    /**
     * Divisor applied to the view width to get the slide-in offset, so a 1080 px wide view starts
     * 540 px to one side.
     */
    private static final float HALF_OFF_F = 2.0f;
    /**
     * Snapshots are stored at half size in each dimension; a 1080x2340 view becomes a 540x1170
     * bitmap, a quarter of the pixels.
     */
    private static final int SCALE_SAMPLE = 2;

    /**
     * Side length in pixels of the square fallback bitmap used when a view has no size to draw
     * from.
     */
    private static final int PLACE_HOLDER_BITMAP_WIDTH = GalleryUtils.dpToPixel(100);
    private static final String WHITE_COLOR = "#ffffff";

    private ViewGroup mPagerCover;
    private ImageView mDisappearPage;
    private AnimatorSet mDisappearAnimation;
    private ImageView mAppearPage;
    private AnimatorSet mAppearAnimation;

    /**
     * The set that was actually started, kept so stop can cancel it; it is null again after every
     * cleanup.
     */
    private AnimatorSet mAnimator;
    private AbstractGalleryActivity mActivity;
    private Bitmap mAppearBitmap;
    private Bitmap mDisappearBitmap;
    /**
     * Created lazily and reused across runs; clearAnimatorStatus recycles only the scaled
     * snapshots, never this field.
     */
    private Bitmap mPlaceHolderBitmap;

    /**
     * Bound to the looper of the constructing thread; done notifications are posted through it,
     * and start drops anything still queued on it.
     */
    Handler mHandler = new Handler();

    /**
     * Flag for addListener that selects the photo-update slot; any other flag value fills the menu
     * slot.
     */
    static final int UPDATE_PHOTO_LISTENER = 1;

    /**
     * Set in start and reset in clearAnimatorStatus; isPlaying reports it.
     */
    private boolean mIsInAnimating = false;

    /**
     * Single slots rather than lists: a later addListener call replaces the earlier listener of
     * the same kind, and both slots are emptied after each run.
     */
    OnAnimationDoneListener mUpdatePhotoListeners = null;
    OnAnimationDoneListener mUpdateMenuListeners = null;

    public interface OnAnimationDoneListener {
        void onAnimationDone();
    }

    /**
     * Must run first with a non-null cover; on a null cover it only logs and leaves every view
     * field unset.
     */
    public void setAnimationView(AbstractGalleryActivity activity, ViewGroup coverView,
            ImageView disappearImageview, ImageView appearImage) {
        if (coverView == null) {
            GalleryLog.error(TAG, "paperCover is null error");
            return;
        }

        mActivity = activity;
        mPagerCover = coverView;
        // do not pass click event.
        mPagerCover.setOnClickListener((view) -> {});

        mDisappearPage = disappearImageview;
        mAppearPage = appearImage;
    }

    public void setBackgroundColor(int color) {
        mPagerCover.setBackgroundColor(color);
    }

    /**
     * Captures the leaving view at half size, shows it in the disappear image view and builds its
     * shrink-and-fade set; start needs this set to exist.
     */
    public void setDisappearCache(View disappearView) {
        mDisappearBitmap = createScaledBitmap(getBitmapFromView(disappearView), disappearView);
        mDisappearPage.setImageBitmap(mDisappearBitmap);
        mDisappearAnimation = createDisAppearAnimator(mDisappearPage);
    }

    /**
     * The sign of direction picks the slide side (see createAppearAnimator); 0 gives a fade with
     * no slide.
     */
    public void setAppearCache(View appearView, int direction) {
        mAppearBitmap = createScaledBitmap(getBitmapFromView(appearView), appearView);
        mAppearPage.setImageBitmap(mAppearBitmap);
        mAppearAnimation = createAppearAnimator(mAppearPage, direction);
    }

    /**
     * Renders the view into a full-size ARGB bitmap shifted by its scroll offset, so the visible
     * area is what gets drawn; a view with zero width or height (for example, not yet laid out)
     * yields empty.
     */
    private Optional<Bitmap> getBitmapFromView(View view) {
        if ((view.getWidth() > 0) && (view.getHeight() > 0)) {
            Bitmap bitmap = Bitmap.createBitmap(
                    view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.translate(-view.getScrollX(), -view.getScrollY());
            view.draw(canvas);
            return Optional.ofNullable(bitmap);
        }
        return Optional.empty();
    }

    /**
     * Fallback source when no snapshot could be taken: a sized view is drawn over a white
     * background, otherwise the shared square filled with the placeholder color is returned.
     */
    private Bitmap getPlaceHolderBitmap(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        if ((width > 0) && (height > 0)) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.parseColor(WHITE_COLOR));
            canvas.translate(-view.getScrollX(), -view.getScrollY());
            view.draw(canvas);
            return bitmap;
        }

        if (mPlaceHolderBitmap == null) {
            mPlaceHolderBitmap = Bitmap.createBitmap(PLACE_HOLDER_BITMAP_WIDTH,
                    PLACE_HOLDER_BITMAP_WIDTH, Bitmap.Config.ARGB_8888);
            int color = mActivity.getResources().getColor(R.color.bitmap_screennail_placeholder);
            mPlaceHolderBitmap.eraseColor(color);
        }
        return mPlaceHolderBitmap;
    }

    /**
     * Returns a filtered bitmap at half of each dimension, using integer division, so a 1081x2340
     * source gives 540x1170.
     */
    private Bitmap createScaledBitmap(Optional<Bitmap> bitmap, View view) {
        Bitmap inputBitmap;
        if (bitmap.isPresent()) {
            inputBitmap = bitmap.get();
        } else {
            GalleryLog.debug(TAG, "input bitmap is null");
            inputBitmap = getPlaceHolderBitmap(view);
        }
        int w = inputBitmap.getWidth();
        int h = inputBitmap.getHeight();
        return Bitmap.createScaledBitmap(inputBitmap, w / SCALE_SAMPLE, h / SCALE_SAMPLE, true);
    }

    /**
     * Only one listener per kind is held, and both are cleared when a run ends, so listeners must
     * be added again before each start.
     */
    public void addListener(OnAnimationDoneListener listener, int flag) {
        if (flag == UPDATE_PHOTO_LISTENER) {
            mUpdatePhotoListeners = listener;
        } else {
            mUpdateMenuListeners = listener;
        }
    }

    /**
     * Calls the listeners in list order, skipping nulls; start builds the list with the photo
     * listener before the menu listener.
     */
    final void notifyOnAnimationDone(List<OnAnimationDoneListener> listeners) {
        for (OnAnimationDoneListener listener : listeners) {
            if (listener != null) {
                listener.onAnimationDone();
            }
        }
    }

    public void start(MenuExecutor.ExtraActionListener listener) {
        GalleryLog.debug(TAG, "start delete animation");
        // Drops any done notification still queued from an earlier run before a new one begins.
        mHandler.removeCallbacksAndMessages(null);

        TraceControllerUtils.beginSection("DeletePhotoAnimator.start");

        mIsInAnimating = true;
        mPagerCover.setVisibility(View.VISIBLE);
        // Without an appear cache only the disappear set plays; otherwise a new set plays the
        // disappear set (100 ms) and then the appear set (300 ms), 400 ms in all.
        AnimatorSet animatorSet = mAppearAnimation == null ? mDisappearAnimation
                : new AnimatorSet();
        if (animatorSet != mDisappearAnimation) {
            animatorSet.playSequentially(mDisappearAnimation, mAppearAnimation);
        }
        // When only the disappear set plays, this listener is attached to mDisappearAnimation
        // itself; cleanup nulls that field, so the set is not reused.
        animatorSet.addListener(new Listener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                TraceControllerUtils.beginSection("DeletePhotoAnimator.onAnimationEnd");
                GalleryLog.debug(TAG, "delete photo animation done");

                // The listeners are copied into a local list now, because clearAnimatorStatus
                // below empties both fields before the posted runnable executes.
                List<OnAnimationDoneListener> listeners = new ArrayList<>();

                if (listener != null) {
                    listener.onExecuteExtraActionEnd();
                }

                if (mUpdatePhotoListeners != null) {
                    listeners.add(mUpdatePhotoListeners);
                }
                if (mUpdateMenuListeners != null) {
                    listeners.add(mUpdateMenuListeners);
                }
                // Posting defers the callbacks until after this end callback and the cleanup that
                // follows have finished.
                mHandler.post(() -> notifyOnAnimationDone(listeners));

                clearAnimatorStatus();
                TraceControllerUtils.endSection();
            }
        });

        mAnimator = animatorSet;
        animatorSet.start();
        TraceControllerUtils.endSection();
    }

    public boolean isPlaying() {
        return mIsInAnimating;
    }

    /**
     * Cancelling an Android animator also delivers onAnimationEnd, so the end listener from start
     * still notifies and cleans up; the second clearAnimatorStatus then finds the bitmaps already
     * null.
     */
    public void stop() {
        if (mAnimator != null) {
            mAnimator.cancel();
            clearAnimatorStatus();
        }
    }

    /**
     * The image views are emptied before their bitmaps are recycled, so no view is left holding a
     * recycled bitmap; afterwards isPlaying is false and new caches and listeners are required.
     */
    final void clearAnimatorStatus() {
        mPagerCover.setVisibility(View.INVISIBLE);
        mDisappearPage.setImageBitmap(null);
        mAppearPage.setImageBitmap(null);
        recycle(mDisappearBitmap);
        recycle(mAppearBitmap);
        mDisappearBitmap = null;
        mAppearBitmap = null;
        mDisappearAnimation = null;
        mAppearAnimation = null;
        mAnimator = null;
        mIsInAnimating = false;
        mUpdatePhotoListeners = null;
        mUpdateMenuListeners = null;
    }

    /**
     * Skips null and already recycled bitmaps, so repeated cleanup is harmless.
     */
    private void recycle(Bitmap bitmap) {
        if ((bitmap != null) && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * The disappear set ends at 90% scale and lasts 100 ms; the appear set lasts 300 ms.
     */
    private static final float ANIMATION_SCALE_VALUE = 0.9f;
    private static final int ANIMATION_DURATION_MOVE = 300;
    private static final int ANIMATION_DURATION_ALPHA = 100;

    /**
     * Scale and alpha are reset first because the same image view keeps the 0.9 scale and 0 alpha
     * left by a previous run.
     */
    private AnimatorSet createDisAppearAnimator(View view) {
        float scaleValue = ANIMATION_SCALE_VALUE;
        view.setScaleX(1);
        view.setScaleY(1);
        view.setAlpha(1);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, scaleValue);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, scaleValue);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleX, scaleY, alpha);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.setDuration(ANIMATION_DURATION_ALPHA);
        return animatorSet;
    }

    /**
     * The width is read when the set is built; an unlaid view has width 0 and gets no slide. With
     * width 1080, a negative direction starts at +540 and a positive one at -540, and both move to
     * 0.
     */
    private AnimatorSet createAppearAnimator(View view, int direction) {
        float startX = 0.0f;
        int viewWidth = view.getWidth();
        if (direction < 0) {
            startX = viewWidth / HALF_OFF_F;
        } else if (direction > 0) {
            startX = -viewWidth / HALF_OFF_F;
        }

        // The start values are applied at once, so the incoming snapshot stays invisible while the
        // disappear set plays first.
        view.setTranslationX(startX);
        view.setAlpha(0);

        ObjectAnimator transX = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, startX, 0.0f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, View.ALPHA, 0, 1);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(transX, alpha);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.setDuration(ANIMATION_DURATION_MOVE);
        // Restores translation and alpha when the set ends, so the view rests in its normal
        // position even after a mid-way cancel.
        animatorSet.addListener(new Listener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setTranslationX(0);
                view.setAlpha(1);
            }
        });

        return animatorSet;
    }

    /**
     * Implements every callback as a no-op, so anonymous subclasses override only onAnimationEnd.
     */
    class Listener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
            // no-op by default.
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // no-op by default.
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // no-op by default.
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            // no-op by default.
        }
    }
}
