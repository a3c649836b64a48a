package com.huawei.gallery.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Property;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.view.app.singlephoto.AbsPhotoBrowser;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The full animation between a thumbnail of a list and the photo browser: the photo grows from the
 * thumbnail to the screen while the background fades in, goes back to its thumbnail when the
 * browser closes, and follows the finger when the photo is pulled down.
 *
 * <p>The photo in flight is the expanded view, an image view over the browser; the container is
 * the browser's root, whose background fades. AnimatorLite and AnimatorSoftLight change parts of
 * it through the package-private hooks.
 */
public class AnimatorFull {
    private static final String TAG = LogTags.getAppTag("AnimatorFull");
    private static final int CLOSE_DURATION = 300;
    private static final int BACK_DURATION = 250;
    private static final int ALPHA_OPAQUE = 255;
    /**
     * How far a pull goes before the photo stops shrinking: half the container's height halves it.
     */
    private static final float MIN_PULL_SCALE = 0.5f;
    /**
     * The rect a photo without a visible thumbnail shrinks to, as a share of the screen.
     */
    private static final float INVISIBLE_TARGET_SCALE = 0.5f;

    /**
     * Told when the enter animation starts and ends; the photo browser is one.
     */
    public interface EnterAnimatorListener {
        void onEnterAnimatorStart();

        void onEnterAnimatorEnd();
    }

    /**
     * The bounds of a view, in its parent's coordinates.
     */
    protected final Property<View, Rect> mBounds = new Property<View, Rect>(Rect.class, "bounds") {
        @Override
        public Rect get(View view) {
            return new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        }

        @Override
        public void set(View view, Rect rect) {
            view.setLeftTopRightBottom(rect.left, rect.top, rect.right, rect.bottom);
        }
    };

    protected final AbsPhotoBrowser mCurrentPhotoBrowser;
    protected final View mContainView;
    protected final ImageView mExpandedView;
    protected final View mBlankView;
    protected View mThumbViewParent;
    protected View mPressedThumbView;
    protected RecyclerView mRecyclerView;
    /**
     * Where the photo starts when it enters and ends when it goes back: its thumbnail.
     */
    protected Rect mStartBounds;
    /**
     * Where the photo lies on the screen in the browser.
     */
    protected Rect mFinalBounds;
    protected ValueAnimator mAnimatorBounds;
    protected ValueAnimator mColorAnimatorForContainer;
    protected Animator mCurrentAnimator;
    protected int mBackgroundColor;

    private Animator mExtraAnimator;
    private EnterAnimatorListener mEnterListener;
    private boolean mIsNeedExtraGap = false;
    private boolean mIsTargetInvisible = false;
    private Rect mPullRect;

    public AnimatorFull(AbsPhotoBrowser photoBrowser, View containView, ImageView expandedView, View blankView) {
        mCurrentPhotoBrowser = photoBrowser;
        mContainView = containView;
        mExpandedView = expandedView;
        mBlankView = blankView;
    }

    public void setExtraGap(boolean isNeedExtraGap) {
        mIsNeedExtraGap = isNeedExtraGap;
    }

    /**
     * An animator that runs with the next enter animation, such as the fade of a bar.
     */
    public void setExtraAnimator(Animator animator) {
        mExtraAnimator = animator;
    }

    /**
     * Starts the enter animation from a thumbnail of the list.
     *
     * @param thumbView the thumbnail tapped
     * @param position its position in the list
     * @param scale how much of the thumbnail the photo covers at the start
     * @param recyclerView the list the thumbnail is in
     * @param listener told when the animation starts and ends
     */
    public void setAnimationFromThumb(View thumbView, int position, float scale, RecyclerView recyclerView,
            EnterAnimatorListener listener) {
        mEnterListener = listener;
        mRecyclerView = recyclerView;
        mPressedThumbView = thumbView;
        ViewParent parent = thumbView == null ? null : thumbView.getParent();
        mThumbViewParent = parent instanceof View ? (View) parent : thumbView;
        if (thumbView == null || mExpandedView == null || mContainView == null) {
            finishEnter();
            return;
        }
        mStartBounds = getRectInExpandedParent(thumbView);
        if (mStartBounds.isEmpty()) {
            GalleryLog.debug(TAG, "thumb of " + position + " is not on screen");
            finishEnter();
            return;
        }
        prepareContainerBackground();
        setParam(true);
        setUpViewsForEnterAnim();
        mBounds.set(mExpandedView, mStartBounds);
        mExpandedView.setVisibility(View.VISIBLE);
        initStartValueAnimator();
        AnimatorSet animatorSet = new AnimatorSet();
        putStartAnimators(animatorSet);
        if (mExtraAnimator != null) {
            AnimatorSet withExtra = new AnimatorSet();
            withExtra.playTogether(animatorSet, mExtraAnimator);
            mExtraAnimator = null;
            animatorSet = withExtra;
        }
        animatorSet.addListener(new AnimatorListenerAdapter() {
            private boolean mIsEnded = false;

            @Override
            public void onAnimationStart(Animator animation) {
                if (mEnterListener != null) {
                    mEnterListener.onEnterAnimatorStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mIsEnded) {
                    mIsEnded = true;
                    finishEnter();
                }
            }
        });
        mCurrentAnimator = animatorSet;
        animatorSet.start();
    }

    /**
     * The enter ended, or could not run: the browser shows the photo itself.
     */
    private void finishEnter() {
        mCurrentAnimator = null;
        mCurrentPhotoBrowser.setBrowseViewVisible();
        resetViews();
        if (mEnterListener != null) {
            mEnterListener.onEnterAnimatorEnd();
            mEnterListener = null;
        }
    }

    void setUpViewsForEnterAnim() {
        mExpandedView.setAlpha(1.0f);
    }

    protected void initStartValueAnimator() {
        mColorAnimatorForContainer = ObjectAnimator.ofInt(mContainView.getBackground(), "alpha", 0, ALPHA_OPAQUE);
        mAnimatorBounds = ObjectAnimator.ofObject(mExpandedView, mBounds, new RectEvaluator(), mStartBounds,
                mFinalBounds);
        mColorAnimatorForContainer.setDuration(ProxyAnimator.getEnterDuration());
        mColorAnimatorForContainer.setInterpolator(ProxyAnimator.getInterpolator());
        mAnimatorBounds.setDuration(ProxyAnimator.getEnterDuration());
        mAnimatorBounds.setInterpolator(ProxyAnimator.getInterpolator());
    }

    void putStartAnimators(AnimatorSet animatorSet) {
        animatorSet.playTogether(mAnimatorBounds, mColorAnimatorForContainer);
    }

    /**
     * Works out where the photo lies in the browser: its picture fitted into the container.
     *
     * @param isEnter true for the enter animation, false for the close
     */
    protected void setParam(boolean isEnter) {
        mFinalBounds = getFitBounds();
    }

    /**
     * Runs the photo back to its thumbnail as the browser closes.
     *
     * @param position the position of the photo's thumbnail in the list
     * @param mediaItem the photo
     * @param bitmap its picture
     */
    public void closeAnim(int position, MediaItem mediaItem, Bitmap bitmap) {
        if (mediaItem == null || bitmap == null || mExpandedView == null || mContainView == null) {
            resetViews();
            mCurrentPhotoBrowser.setInAnimation(false);
            return;
        }
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }
        prepareContainerBackground();
        mContainView.getBackground().setAlpha(ALPHA_OPAQUE);
        mExpandedView.setImageBitmap(BitmapUtils.rotateBitmap(bitmap, mediaItem.getRotation(), false));
        mExpandedView.setAlpha(1.0f);
        setParam(false);
        if (!getScaleFinalBounds(position)) {
            setInvisibleRect(position);
        }
        mBounds.set(mExpandedView, mFinalBounds);
        mExpandedView.setVisibility(View.VISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(getAnimatorSet(getTargetRectWhenBack(), position, false, false));
        animatorSet.addListener(getListenerAdapter());
        mCurrentAnimator = animatorSet;
        animatorSet.start();
    }

    /**
     * Finds the thumbnail at the position: the photo goes back to it.
     *
     * @return false when the thumbnail is not on the screen
     */
    boolean getScaleFinalBounds(int position) {
        mIsTargetInvisible = false;
        View thumb = findThumbView(position).orElse(null);
        if (thumb == null) {
            return false;
        }
        Rect rect = getRectInExpandedParent(thumb);
        if (rect.isEmpty()) {
            return false;
        }
        mStartBounds = rect;
        return true;
    }

    /**
     * No thumbnail to go back to: the photo shrinks into the middle of the screen and fades.
     */
    void setInvisibleRect(int position) {
        GalleryLog.debug(TAG, "no thumb for " + position + ", fade out in place");
        mIsTargetInvisible = true;
        Rect fit = mFinalBounds == null ? getFitBounds() : mFinalBounds;
        int insetX = (int) (fit.width() * (1 - INVISIBLE_TARGET_SCALE) / 2);
        int insetY = (int) (fit.height() * (1 - INVISIBLE_TARGET_SCALE) / 2);
        mStartBounds = new Rect(fit.left + insetX, fit.top + insetY, fit.right - insetX, fit.bottom - insetY);
    }

    AnimatorListenerAdapter getListenerAdapter() {
        return new AnimatorListenerAdapter() {
            private boolean mIsEnded = false;

            @Override
            public void onAnimationStart(Animator animation) {
                onCloseAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mIsEnded) {
                    mIsEnded = true;
                    onCloseAnimationEnd();
                }
            }
        };
    }

    protected void onCloseAnimationStart() {
        if (mBlankView != null) {
            mBlankView.setVisibility(View.GONE);
        }
    }

    /**
     * The photo is back in its place: the views of the animation go away.
     */
    protected void onCloseAnimationEnd() {
        mCurrentAnimator = null;
        resetViews();
        mCurrentPhotoBrowser.setInAnimation(false);
    }

    /**
     * The animators that take the photo from where it is to the target and fade the background.
     */
    ArrayList<Animator> getAnimatorSet(Rect targetRect, int position, boolean isAddCheckSoftLight,
            boolean isBrowserViewUp) {
        ArrayList<Animator> animators = new ArrayList<>();
        animators.add(getRectMoveAnimator(targetRect));
        Drawable background = mContainView.getBackground();
        int startAlpha = background == null ? ALPHA_OPAQUE : background.getAlpha();
        getAlphaAnimator(background, startAlpha, 0, 0, null).ifPresent(animators::add);
        if (mIsTargetInvisible) {
            getAlphaAnimator(mExpandedView, ALPHA_OPAQUE, 0, 0, null).ifPresent(animators::add);
        }
        return animators;
    }

    ValueAnimator getRectMoveAnimator(Rect finalBounds) {
        ValueAnimator animator = ObjectAnimator.ofObject(mExpandedView, mBounds, new RectEvaluator(),
                mBounds.get(mExpandedView), finalBounds);
        animator.setDuration(CLOSE_DURATION);
        animator.setInterpolator(ProxyAnimator.getInterpolator());
        return animator;
    }

    /**
     * An animator of the "alpha" of the target, or empty without a target.
     */
    Optional<ValueAnimator> getAlphaAnimator(Object target, int startValue, int endValue, long startDelay,
            ValueAnimator.AnimatorUpdateListener animatorUpdateListener) {
        if (target == null) {
            return Optional.empty();
        }
        ValueAnimator animator = target instanceof ImageView
                ? ObjectAnimator.ofInt(target, "imageAlpha", startValue, endValue)
                : ObjectAnimator.ofInt(target, "alpha", startValue, endValue);
        animator.setDuration(CLOSE_DURATION);
        animator.setStartDelay(startDelay);
        if (animatorUpdateListener != null) {
            animator.addUpdateListener(animatorUpdateListener);
        }
        return Optional.of(animator);
    }

    Rect getTargetRectWhenBack() {
        return mStartBounds == null ? getFitBounds() : mStartBounds;
    }

    /**
     * Starts a pull-down of the photo: the expanded view takes its place and follows the finger.
     *
     * @param position the position of the photo's thumbnail in the list
     * @param rotation the rotation of the display
     * @return false when the photo can't be pulled, as when it has no picture yet
     */
    public boolean onBrowseViewDownInit(int position, int rotation) {
        Bitmap bitmap = mCurrentPhotoBrowser.getCurrentBitmap();
        MediaItem item = mCurrentPhotoBrowser.getCurrentPhoto();
        if (bitmap == null || item == null || mExpandedView == null || mContainView == null) {
            return false;
        }
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }
        prepareContainerBackground();
        mContainView.getBackground().setAlpha(ALPHA_OPAQUE);
        mExpandedView.setImageBitmap(BitmapUtils.rotateBitmap(bitmap, item.getRotation(), false));
        mExpandedView.setImageAlpha(ALPHA_OPAQUE);
        setParam(false);
        if (!getScaleFinalBounds(position)) {
            setInvisibleRect(position);
        }
        mPullRect = new Rect(mFinalBounds);
        mBounds.set(mExpandedView, mPullRect);
        mExpandedView.setVisibility(View.VISIBLE);
        mCurrentPhotoBrowser.setBrowseViewInVisible();
        return true;
    }

    /**
     * The photo follows the finger, and gets smaller and the background lighter the further it goes.
     *
     * @param x the distance pulled across
     * @param y the distance pulled down
     * @param isUp true on the first move of a pull
     */
    public void onBrowseViewScroll(float x, float y, boolean isUp) {
        if (mPullRect == null || mFinalBounds == null) {
            return;
        }
        int height = Math.max(1, mContainView.getHeight());
        float progress = Math.min(1.0f, Math.max(0.0f, y) / height);
        float scale = 1.0f - (1.0f - MIN_PULL_SCALE) * progress;
        int width = (int) (mFinalBounds.width() * scale);
        int rectHeight = (int) (mFinalBounds.height() * scale);
        int centerX = (int) (mFinalBounds.centerX() + x);
        int centerY = (int) (mFinalBounds.centerY() + y);
        mPullRect.set(centerX - width / 2, centerY - rectHeight / 2, centerX + width / 2, centerY + rectHeight / 2);
        mBounds.set(mExpandedView, mPullRect);
        Drawable background = mContainView.getBackground();
        if (background != null) {
            background.setAlpha((int) (ALPHA_OPAQUE * (1.0f - progress)));
        }
        processBlankViewOnBrowseViewScroll();
    }

    /**
     * While the photo is pulled, the blank view covers its thumbnail, so the photo isn't seen twice.
     */
    void processBlankViewOnBrowseViewScroll() {
        if (mBlankView == null || mStartBounds == null || mIsTargetInvisible) {
            return;
        }
        mBounds.set(mBlankView, mStartBounds);
        mBlankView.setVisibility(View.VISIBLE);
    }

    /**
     * The finger let go of the photo.
     *
     * @param animationBack true when the photo goes back to its thumbnail and the browser closes;
     *     false when it goes back to its place in the browser
     * @param isCameraBackNeedAlphaAnimation true when the photo fades instead of moving, as when it
     *     goes back to the camera
     */
    public void onBrowseViewUp(boolean animationBack, boolean isCameraBackNeedAlphaAnimation) {
        if (mPullRect == null) {
            return;
        }
        mPullRect = null;
        if (animationBack) {
            if (isCameraBackNeedAlphaAnimation) {
                mIsTargetInvisible = true;
            }
            AnimatorSet animatorSet = new AnimatorSet();
            Rect target = isCameraBackNeedAlphaAnimation ? mBounds.get(mExpandedView) : getTargetRectWhenBack();
            animatorSet.playTogether(getAnimatorSet(target, 0, true, true));
            animatorSet.addListener(getListenerAdapter());
            mCurrentAnimator = animatorSet;
            animatorSet.start();
            return;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        List<Animator> animators = new ArrayList<>();
        ValueAnimator move = getRectMoveAnimator(mFinalBounds);
        move.setDuration(BACK_DURATION);
        animators.add(move);
        Drawable background = mContainView.getBackground();
        if (background != null) {
            getAlphaAnimator(background, background.getAlpha(), ALPHA_OPAQUE, 0, null).ifPresent(animators::add);
        }
        animatorSet.playTogether(animators);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                restoreBrowseView();
            }
        });
        mCurrentAnimator = animatorSet;
        animatorSet.start();
    }

    /**
     * A video starts its pull-down: the photo of its first frame takes the video's place.
     */
    public void onVideoPlayPullDownStart(int position) {
        onBrowseViewDownInit(position, 0);
    }

    /**
     * Stops what runs.
     *
     * @param isCancel true when the browser shows the photo again, false when it stays hidden
     */
    public void cancelAnimation(boolean isCancel) {
        Animator animator = mCurrentAnimator;
        mCurrentAnimator = null;
        if (animator != null) {
            animator.cancel();
        }
        mPullRect = null;
        if (isCancel) {
            restoreBrowseView();
        } else {
            resetViews();
        }
    }

    /**
     * Stops every animation and takes its views away.
     */
    public void cancelAll() {
        cancelAnimation(false);
    }

    /**
     * Where the photo of the position would go back to, or an empty rect.
     */
    public Rect getStartBounds(int position) {
        if (getScaleFinalBounds(position)) {
            return new Rect(mStartBounds);
        }
        return new Rect();
    }

    private void restoreBrowseView() {
        Drawable background = mContainView == null ? null : mContainView.getBackground();
        if (background != null) {
            background.setAlpha(ALPHA_OPAQUE);
        }
        resetViews();
        mCurrentPhotoBrowser.setBrowseViewVisible(false);
    }

    /**
     * The expanded and blank views go away.
     */
    protected void resetViews() {
        if (mExpandedView != null) {
            mExpandedView.setVisibility(View.GONE);
            mExpandedView.setImageAlpha(ALPHA_OPAQUE);
            mExpandedView.setAlpha(1.0f);
        }
        if (mBlankView != null) {
            mBlankView.setVisibility(View.GONE);
        }
        mIsTargetInvisible = false;
    }

    private void prepareContainerBackground() {
        if (mContainView.getBackground() == null) {
            mBackgroundColor = mCurrentPhotoBrowser.getViewPagerBackgroundColor();
            mContainView.setBackground(new ColorDrawable(mBackgroundColor));
        }
        mContainView.getBackground().mutate();
    }

    private Optional<View> findThumbView(int position) {
        if (mRecyclerView == null || mRecyclerView.getLayoutManager() == null || position < 0) {
            return Optional.empty();
        }
        return Optional.ofNullable(mRecyclerView.getLayoutManager().findViewByPosition(position));
    }

    /**
     * The rect of a view in the coordinates of the expanded view's parent; empty when it is off the
     * screen.
     */
    private Rect getRectInExpandedParent(View view) {
        Rect rect = new Rect();
        if (view == null || !view.getGlobalVisibleRect(rect)) {
            return new Rect();
        }
        ViewParent parent = mExpandedView == null ? null : mExpandedView.getParent();
        View origin = parent instanceof View ? (View) parent : mContainView;
        if (origin != null) {
            int[] location = new int[2];
            origin.getLocationOnScreen(location);
            rect.offset(-location[0], -location[1]);
        }
        return rect;
    }

    /**
     * The photo's picture fitted into the container and centred in it.
     */
    private Rect getFitBounds() {
        int width = mContainView == null ? 0 : mContainView.getWidth();
        int height = mContainView == null ? 0 : mContainView.getHeight();
        if (mIsNeedExtraGap) {
            height -= LayoutHelper.getNavigationBarHeight();
        }
        Drawable drawable = mExpandedView == null ? null : mExpandedView.getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || width <= 0 || height <= 0) {
            return new Rect(0, 0, Math.max(width, 0), Math.max(height, 0));
        }
        float scale = Math.min((float) width / drawable.getIntrinsicWidth(),
                (float) height / drawable.getIntrinsicHeight());
        int fitWidth = (int) (drawable.getIntrinsicWidth() * scale);
        int fitHeight = (int) (drawable.getIntrinsicHeight() * scale);
        int left = (width - fitWidth) / 2;
        int top = (height - fitHeight) / 2;
        return new Rect(left, top, left + fitWidth, top + fitHeight);
    }
}
