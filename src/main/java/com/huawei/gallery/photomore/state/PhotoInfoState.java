/*
 * Base class for the states of a photo-info panel that turns touch gestures into vertical
 * scrolling of the info view or horizontal sliding toward a neighbouring image, then animates the
 * result. A down event resets the per-gesture flags and cancels any running animator, and the
 * first scroll decides whether the gesture is horizontal by comparing the sizes of its x and y
 * distances. That direction flag then routes later scrolls, flings and the up event. A fling sets
 * the ignore-up flag so that the up event after it is consumed without starting a second settle
 * animation. Each animator started is kept in mAnimator so that a later down or
 * createScrollYAnimator can cancel it, and every listener's cancel flag stops a cancelled run from
 * doing its end actions. Subclasses fill in the empty hooks and move the state machine forward
 * through changeState.
 */
package com.huawei.gallery.photomore.state;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.util.Property;
import android.view.animation.Interpolator;

import com.android.gallery3d.ui.FlingScroller;
import com.android.gallery3d.ui.FlingScrollerParams;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.animation.CubicBezierInterpolator;
import com.huawei.gallery.photomore.PhotoInfoMainView;
import com.huawei.gallery.photomore.PhotoInfoManager;
import com.huawei.gallery.photomore.PhotoInfoStateMachine;

public abstract class PhotoInfoState {
    private static final float DISTANCE_COMPENSATION = 0.5f;
    /**
     * Minimum horizontal fling speed, in the units onPhotoInfoFling receives, before a fling may
     * snap to a neighbouring image; slower flings always settle back.
     */
    private static final float SWIPE_THRESHOLD = 300.0f;
    protected static final float DAMPING_RATE = 3.5f;
    protected static final int GOTO_ENDPOINT_POSITION_DURATION = 222;
    protected static final int GOTO_INIT_POSITION_DURATION = 300;
    protected static final int LEFT_RIGHT_OUT_TO_NEIGHBOUR_DURATION = 400;
    protected static final int LEFT_RIGHT_BACK_TO_INIT_POS_DURATION = 200;
    /**
     * A negative vertical distance must exceed this many pixels in magnitude before the quit flag
     * is set.
     */
    private static final int THRESHOLD_QUIT_DISTANCE = GalleryUtils.dpToPixel(5);
    protected static final int SCROLL_Y_ORI = 1;
    /**
     * Upper bound, in milliseconds, on the duration handed to onFlingPortAnimation, whatever the
     * fling scroller computes.
     */
    protected static final int MAX_FLING_DURATION = 100;
    private static final int TRANS_X_LAND = 2;
    /**
     * Horizontal fling bounds stop this far short of a full screen width on either side.
     */
    private static final int IMAGE_GAP = GalleryUtils.dpToPixel(33);
    /**
     * Extra room added beyond the manager's maximum upward offset when bounding a vertical fling.
     */
    private static final int OFFSET_HEIGHT = 200;
    protected PhotoInfoStateMachine mStateMachine;
    protected PhotoInfoManager mManager;
    protected PhotoInfoMainView mPhotoInfoMainView;
    static final String TAG = LogTags.getPhotoMore("PhotoInfoState");
    /**
     * State codes accepted by changeState; this one and any other unknown value fall to its
     * default branch and leave the state unchanged.
     */
    public static final int PHOTO_INFO_STATE_NO_CHANGE = -1;
    public static final int PHOTO_INFO_INIT_ENTER_STATE = 1;
    public static final int PHOTO_INFO_ENTERING_STATE = 2;
    public static final int PHOTO_INFO_ENTERED_TO_INIT_POSITION_STATE = 3;
    public static final int PHOTO_INFO_SHOWING_STATE = 4;
    /**
     * Set once the first scroll of a gesture is mostly horizontal; until the next down it routes
     * scrolls, flings and the up event to translation rather than vertical scrolling.
     */
    private boolean mIsFlingRightOrLeft;
    /**
     * Set by a fling so the up event that follows it is swallowed once, then cleared.
     */
    private boolean mIsIgnoreUpEvent;
    private int mLastState;
    private boolean mIsQuitPhotoMoreMode = false;
    /**
     * True only between a down and the first scroll after it, so the direction is decided from
     * that first scroll alone.
     */
    private boolean mIsFirstDownEvent;
    /**
     * The most recently started animator, whichever kind; starting a new one overwrites the
     * reference without cancelling the old one, except where a caller cancels it first.
     */
    protected Animator mAnimator;
    private static final CubicBezierInterpolator INTERPOLATOR =
            new CubicBezierInterpolator(0.250f, 0f, 0.100f, 1.00f);
    private static final PhotoPageSwapImageInterpolator PHOTO_PAGE_SWAP_IMAGE_INTERPOLATOR =
            new PhotoPageSwapImageInterpolator();

    /**
     * Ease-out cubic 1 - (1 - t)^3: fast at first, slowing to a stop; for example t = 0.5 gives 1
     * - 0.125 = 0.875.
     */
    private static class PhotoPageSwapImageInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float t) {
            t = 1.0f - t;
            return 1.0f - t * t * t;
        }
    }

    public boolean getPhotoInfoMotionDirection() {
        return mIsFlingRightOrLeft;
    }

    public void setFlingRightOrLeft(boolean isFlingRightOrLeft) {
        mIsFlingRightOrLeft = isFlingRightOrLeft;
    }

    public boolean isFirstDownEvent() {
        return mIsFirstDownEvent;
    }

    public void setFirstDownEvent(boolean isFirstDownEvent) {
        mIsFirstDownEvent = isFirstDownEvent;
    }

    public boolean isIgnoreUpEvent() {
        return mIsIgnoreUpEvent;
    }

    public void setIgnoreUpEvent(boolean isIgnoreUpEvent) {
        mIsIgnoreUpEvent = isIgnoreUpEvent;
    }

    public int getLastState() {
        return mLastState;
    }

    public void setLastState(int state) {
        mLastState = state;
    }

    public boolean isQuitPhotoMoreMode() {
        return mIsQuitPhotoMoreMode;
    }

    public void setQuitPhotoMoreMode(boolean isQuitPhotoMoreMode) {
        mIsQuitPhotoMoreMode = isQuitPhotoMoreMode;
    }

    // a positive distance clears the quit flag, a large enough negative one sets it
    protected void setQuitPhotoMoreMode(int distanceY) {
        // Once the flag is set, further negative distances are not looked at again; only a
        // positive distance clears it.
        if (distanceY > 0) {
            setQuitPhotoMoreMode(false);
        } else if (!isQuitPhotoMoreMode()) {
            boolean mQuitPhotoMoreMode = distanceY < 0 && Math.abs(distanceY) > THRESHOLD_QUIT_DISTANCE;
            setQuitPhotoMoreMode(mQuitPhotoMoreMode);
        }
    }

    /**
     * The last state starts as the entering state, the same value resetLastState restores after
     * the panel closes.
     */
    public PhotoInfoState(PhotoInfoManager manager, PhotoInfoStateMachine stateMachine,
            PhotoInfoMainView photoInfoMainView) {
        mManager = manager;
        mStateMachine = stateMachine;
        mPhotoInfoMainView = photoInfoMainView;
        resetLastState();
    }

    public void onPhotoPageDown(float downX, float downY) {

    }

    /**
     * Photo-more mode is switched on before the overridable hook runs, so every subclass sees the
     * mode already set.
     */
    public void onPhotoPageScroll(float currentScreenX, float currentScreenY, float distanceX, float distanceY) {
        mManager.setPhotoMoreMode(true);
        onPhotoPageDetailedScroll(currentScreenX, currentScreenY, distanceX, distanceY);
    }

    protected void onPhotoPageDetailedScroll(float currentScreenX, float currentScreenY, float distanceX,
            float distanceY) {
        GalleryLog.debug(TAG, "now onPhotoPageDetailedScroll, state is " + this);
    }

    public void onPhotoPageUp() {
        GalleryLog.debug(TAG, "now onPhotoPageUp, state is " + this);
    }

    /**
     * Cancelling here fires the old animator's cancel listener, which sets its cancel flag so its
     * end actions, such as state changes or quitting, do not run once the new gesture has taken
     * over.
     */
    public void onPhotoInfoDown() {
        setFlingRightOrLeft(false);
        setFirstDownEvent(true);
        setIgnoreUpEvent(false);
        if (mAnimator != null) {
            GalleryLog.debug(TAG, "now another event comes, we need to cancel previous animator.");
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    /**
     * The up event is routed by the direction fixed at the first scroll, unless a fling already
     * handled the gesture.
     */
    public void onPhotoInfoUp() {
        if (isIgnoreUpEvent()) {
            GalleryLog.debug(TAG, "this time mIsIgnoreUpEvent true.");
            setIgnoreUpEvent(false);
        } else if (!getPhotoInfoMotionDirection()) {
            onDetailModePortMoveUp();
        } else {
            onDetailModeLandMoveUp();
        }
    }

    /*
     * called on the up event in the detail mode (portrait) when the motion was vertical.
     */
    protected void onDetailModePortMoveUp() {

    }

    /*
     * check whether to return to the last position or enter other
     * images while leaving detail mode
     */
    private void onDetailModeLandMoveUp() {
        // The current translation's sign tells which neighbour the view was dragged toward:
        // positive means it moved right, revealing the left image.
        float totalX = mPhotoInfoMainView.getTranslationX();
        int mScreenWidth = mManager.getScreenWidth();
        GalleryLog.debug(
                TAG,
                " now ACTION_UP and is fling right or left, check the final position. totalX is " + totalX
                        + ", mScreenWidth is " + mScreenWidth);
        GalleryLog.debug(TAG, " whether snapToNeighborImage is "
                + mManager.isSnapToNeighborImage(true, false));
        if (mManager.isSnapToNeighborImage(true, false)) {
            if (totalX > 0) {
                // photoInfo fling out and enter photopage the left image.
                GalleryLog.debug(TAG, " final left fling out position.");
                onFlingLandAnimation(getLandFinalTransX(), true);
            } else {
                // photoInfo fling out and enter photopage the right image.
                GalleryLog.debug(TAG, " final right fling out position.");
                onFlingLandAnimation(-getLandFinalTransX(), true);
            }
        } else {
            GalleryLog.debug(TAG, " final back to init position.");
            // photoInfo shows the original image and maintains detail mode.
            // the translation is animated back to 0.0f.
            createTranslationAnimator(mPhotoInfoMainView, LEFT_RIGHT_BACK_TO_INIT_POS_DURATION,
                    totalX, 0.0f);
            mManager.onSnapBackUp();
        }
    }

    /**
     * Distance that slides a horizontally centred image fully off screen; for example a screen
     * 1080 wide and an image 800 wide give 1080 - 140 = 940, moving the image's left edge from 140
     * to 1080.
     */
    private int getLandFinalTransX() {
        int screenWidth = mManager.getScreenWidth();
        return screenWidth - (screenWidth - mPhotoInfoMainView.getImageSizeWidth()) / 2;
    }

    public void onPhotoInfoScroll(float distanceX, float distanceY, float currentScreenX, float currentScreenY) {
        // The direction is decided only on the first scroll after a down; later scrolls never
        // change it, even if they turn vertical.
        if (isFirstDownEvent() && Math.abs(distanceX) > Math.abs(distanceY)) {
            setFlingRightOrLeft(true);
            GalleryLog.debug(TAG, "now in GestureRecognizer onScroll, sIsFlingRightOrLeft is true.");
        }
        setFirstDownEvent(false);
        if (!getPhotoInfoMotionDirection()) {
            int startY = mPhotoInfoMainView.getScrollY();
            // The y distance is truncated to int and added to the current scrollY, so the hook
            // gets the start and the intended end position.
            int offsetY = (int) distanceY;
            onDetailModePortScroll(offsetY, startY, offsetY + startY);
        } else {
            float currentX = mPhotoInfoMainView.getTranslationX();
            // The distance is negated, and (int)(x + 0.5f) rounds positive values to the nearest
            // pixel, before the manager turns it into the new translation from the current one.
            currentX = mManager.getMoveX(-(int) (distanceX + 0.5f), currentX);
            mPhotoInfoMainView.setTranslationX(currentX);
        }
    }

    /**
     * By default the vertical scroll is applied with damping past the maximum upward offset.
     */
    protected void onDetailModePortScroll(int distanceY, int startY, int endY) {
        dispatchScrollEvent(startY, endY, true);
    }

    public void onPhotoInfoFling(float velocityX, float velocityY) {
        int mScreenWidth = mManager.getScreenWidth();
        int offsetHeight = OFFSET_HEIGHT;
        int fromX = (int) mPhotoInfoMainView.getTranslationX();
        int fromY = mPhotoInfoMainView.getScrollY();
        int minX, maxX, maxY, minY;
        // The fling scroller's x range runs from the start position out to one screen width minus
        // the gap, on the side the velocity points to.
        if (velocityX < 0) {
            minX = -mScreenWidth + IMAGE_GAP;
            maxX = fromX;
        } else {
            maxX = mScreenWidth - IMAGE_GAP;
            minX = fromX;
        }
        // For an upward fling the lower y bound is the start; otherwise the lower bound is the
        // manager's maximum upward offset, assigned inside the Math.max call. Either way the upper
        // bound is the larger of that offset and the start, plus 200. The y velocity is negated
        // when handed to the scroller.
        if (velocityY < 0) {
            maxY = Math.max(mManager.getMaxUpOffSetTransY(), fromY) + offsetHeight;
            minY = fromY;
        } else {
            maxY = Math.max(minY = mManager.getMaxUpOffSetTransY(), fromY) + offsetHeight;
        }
        FlingScroller flingScroller = new FlingScroller();
        flingScroller.fling(fromX, fromY, (int) (velocityX + 0.5f), -(int) (velocityY + 0.5f),
                new FlingScrollerParams(minX, maxX, minY, maxY));
        int targetX = flingScroller.getFinalX();
        int targetY = flingScroller.getFinalY();
        int duration = Math.min(flingScroller.getDuration(), MAX_FLING_DURATION);
        GalleryLog.debug(TAG, "now in GestureRecognizer onFling." + "targetX is " + targetX + ", targetY is "
                + targetY + ", duration is " + duration);
        // The fling starts its own settle animation, so the up event that follows must not start
        // another.
        setIgnoreUpEvent(true);
        // This calls the boolean overload, so the quit flag simply follows the fling's direction:
        // set for a positive y velocity, cleared otherwise.
        setQuitPhotoMoreMode(velocityY > 0);
        doFlingAnimation(targetX, targetY, velocityX, duration);
    }

    private void doFlingAnimation(int targetX, int targetY, float velocityX, int duration) {
        if (getPhotoInfoMotionDirection()) {
            // Snapping needs both a fast enough horizontal fling and the manager's agreement;
            // targetX < 0 tells the manager the fling went toward the right-hand image.
            boolean isSnapToNeighborImage = Math.abs(velocityX) > SWIPE_THRESHOLD
                    && mManager.isSnapToNeighborImage(false, targetX < 0);
            // A snap replaces the scroller's target with the full off-screen distance on that
            // side; without a snap the scroller's target is kept and the end listener brings the
            // view back to 0.
            if (isSnapToNeighborImage) {
                if (targetX > 0) {
                    targetX = getLandFinalTransX();
                } else {
                    targetX = -getLandFinalTransX();
                }
            }

            GalleryLog.debug(TAG, "onFlingLandAnimation invoked, targetX is " + targetX
                    + ", isSnapToNeighborImage is " + isSnapToNeighborImage);
            onFlingLandAnimation(targetX, isSnapToNeighborImage);
        } else {
            GalleryLog.debug(TAG, "onFlingPortAnimation invoked, targetY is " + targetY);
            onFlingPortAnimation(targetY, duration);
        }
    }

    protected void onFlingPortAnimation(int targetY, int duration) {

    }

    /**
     * Animates an int from the current translation to the target, taking 400 ms when snapping to a
     * neighbour and 200 ms otherwise, with the ease-out curve.
     */
    private void onFlingLandAnimation(int targetX, final boolean isSnapToNeighborImage) {
        int originalTransX = (int) mPhotoInfoMainView.getTranslationX();
        ValueAnimator animator = ValueAnimator.ofInt(originalTransX, targetX);
        animator.addUpdateListener(new PageViewTranslationXUpdater());
        animator.setDuration(isSnapToNeighborImage ? LEFT_RIGHT_OUT_TO_NEIGHBOUR_DURATION
                : LEFT_RIGHT_BACK_TO_INIT_POS_DURATION);
        animator.setInterpolator(PHOTO_PAGE_SWAP_IMAGE_INTERPOLATOR);
        animator.addListener(new Animator.AnimatorListener() {
            private boolean mIsCancelled = false;

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                GalleryLog.debug(
                        TAG,
                        "now in doFlingAnimation onAnimationEnd, isSnapToNeighborImage is "
                                + isSnapToNeighborImage + ", mIsCancelled is " + mIsCancelled);
                if (mIsCancelled) {
                    return;
                }
                // After a snap, photo-more mode is quit so the page shows the neighbouring image;
                // otherwise the translation is animated back to 0 and the manager is told the view
                // snapped back.
                if (isSnapToNeighborImage) {
                    mManager.isSnapToNeighborImage();
                    mManager.quitPhotoMoreMode(false, 2);
                } else {
                    createTranslationAnimator(mPhotoInfoMainView, LEFT_RIGHT_BACK_TO_INIT_POS_DURATION,
                            mPhotoInfoMainView.getTranslationX(), 0.0f);
                    mManager.onSnapBackUp();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                GalleryLog.debug(TAG, "now in createScrollYAnimator withAnimationEnd onAnimationCancel");
                mIsCancelled = true;
            }
        });
        animator.start();
        mAnimator = animator;
    }

    /**
     * Each frame applies only the difference between the animated value and the current
     * translation, passed through the manager's getMoveX, so the view moves by the same rule as a
     * finger drag. For example, an animated value of 300 against a translation of 250.4 gives
     * (int) 49.6 = 49.
     */
    private class PageViewTranslationXUpdater implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            if (valueAnimator == null) {
                GalleryLog.error(TAG, "[onAnimationUpdate] valueAnimator is null.");
                return;
            }
            float translateX = mPhotoInfoMainView.getTranslationX();
            Object value = valueAnimator.getAnimatedValue();
            if (value instanceof Integer) {
                int newOffsetX = (int) ((Integer) value - translateX);
                translateX = mManager.getMoveX(newOffsetX, mPhotoInfoMainView.getTranslationX());
                mPhotoInfoMainView.setTranslationX(translateX);
            }
        }
    }

    /*
     * scroll the y-axis, damping the part beyond the max up offset
     */
    public boolean dispatchScrollEvent(int scrollStartY, int offsetY, boolean damping) {
        // Damping applies only when the start is already past the maximum upward offset and the
        // move goes further. For example, with a maximum of 500, start 600 and target 670, the
        // result is 600 + 70 / 3.5 = 620. Both branches return true.
        if (damping && mManager.getMaxUpOffSetTransY() < scrollStartY && offsetY > scrollStartY) {
            mPhotoInfoMainView.setScrollY((int) (scrollStartY + (offsetY - scrollStartY) / DAMPING_RATE));
            return true;
        } else {
            mPhotoInfoMainView.setScrollY(offsetY);
            return true;
        }
    }

    /**
     * The previous animator is cancelled first, so its listener's cancel flag keeps its end
     * actions from running.
     */
    public boolean createScrollYAnimator(int duration, int newState, int... params) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        createScrollYAnimator(mPhotoInfoMainView, duration, newState, params);
        return true;
    }

    private void createScrollYAnimator(final PhotoInfoMainView target, int duration, final int nextState,
            int... params) {
        // The params are the scrollY2 keyframes; Property.of finds that property on
        // PhotoInfoMainView by reflection.
        Animator animator = ObjectAnimator.ofInt(target,
                Property.of(PhotoInfoMainView.class, int.class, "scrollY2"), params);
        animator.addListener(new Animator.AnimatorListener() {
            private boolean mIsCancelled = false;

            @Override
            public void onAnimationStart(Animator animation) {
                onAnimationStartCallBack();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                GalleryLog.debug(TAG, "now in createScrollYAnimator onAnimationEnd, mIsCancelled is "
                        + mIsCancelled);
                // Ending at scrollY 0 means the panel has been scrolled fully closed, so it is
                // hidden, the manager's status and mode are updated, and the last state is reset.
                if (!mIsCancelled && target.getScrollY() == 0) {
                    GalleryLog.debug(TAG, "mQuitPhotoMoreMode is true " + "also not canceled, quit");
                    mPhotoInfoMainView.startHiding();
                    mManager.changePhotoMoreStatus();
                    mManager.setPhotoMoreMode(false);
                    resetLastState();
                }
                // If the view is still shifted sideways when the scroll ends, it is slid back to 0
                // as well.
                if (!mIsCancelled && target.getTranslationX() != 0.0f) {
                    createTranslationAnimator(mPhotoInfoMainView, LEFT_RIGHT_BACK_TO_INIT_POS_DURATION,
                            mPhotoInfoMainView.getTranslationX(), 0.0f);
                    mManager.onSnapBackUp();
                }
                // The state change runs even after a cancel, unlike the two blocks above.
                changeState(nextState);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                GalleryLog.debug(TAG, "now in createScrollYAnimator withAnimationEnd onAnimationCancel");
                mIsCancelled = true;
            }
        });
        animator.setDuration(duration);
        animator.setInterpolator(INTERPOLATOR);
        animator.start();
        mAnimator = animator;
    }

    protected void onAnimationStartCallBack() {

    }

    /**
     * Maps a state code to the state machine's matching state object.
     */
    protected void changeState(int state) {
        GalleryLog.debug(TAG, "now in changeState, new state is " + state);
        switch (state) {
        case PHOTO_INFO_INIT_ENTER_STATE:
            mStateMachine.setState(mStateMachine.getPhotoInfoInitEnterState());
            break;
        case PHOTO_INFO_ENTERING_STATE:
            mStateMachine.setState(mStateMachine.getPhotoInfoEnteringState());
            break;
        case PHOTO_INFO_ENTERED_TO_INIT_POSITION_STATE:
            mStateMachine.setState(mStateMachine.getPhotoInfoEnteredInitPosState());
            break;
        case PHOTO_INFO_SHOWING_STATE:
            mStateMachine.setState(mStateMachine.getPhotoInfoShowingState());
            break;
        default:
            break;
        }
    }

    public void resetLastState() {
        setLastState(PHOTO_INFO_ENTERING_STATE);
    }

    final void createTranslationAnimator(final PhotoInfoMainView target, final int duration,
            final float from, final float to) {
        // Animates the view's translationX property with the ease-out curve; on a run that ends
        // uncancelled with the translation away from 0, photo-more mode is quit.
        Animator animator = ObjectAnimator.ofFloat(target, "translationX", new float[] { from, to });
        animator.addListener(new Animator.AnimatorListener() {
            private boolean mIsCancelled = false;

            public void onAnimationStart(Animator animation) {

            }

            public void onAnimationRepeat(Animator animation) {

            }

            public void onAnimationEnd(Animator animation) {
                GalleryLog.debug(TAG, "now in createTranslationAnimator onAnimationEnd, mIsCancelled is "
                        + mIsCancelled);
                if (mIsCancelled) {
                    return;
                }
                if (mPhotoInfoMainView.getTranslationX() != 0) {
                    GalleryLog.debug(TAG, "quit");
                    mManager.quitPhotoMoreMode(false, 2);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                GalleryLog.debug(TAG, "now in createScrollYAnimator withAnimationEnd onAnimationCancel");
                mIsCancelled = true;
            }
        });
        animator.setDuration(duration);
        animator.setInterpolator(PHOTO_PAGE_SWAP_IMAGE_INTERPOLATOR);
        animator.start();
        mAnimator = animator;
    }

}
