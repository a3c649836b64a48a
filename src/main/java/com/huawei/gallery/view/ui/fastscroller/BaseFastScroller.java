/*
 * Draws a draggable thumb over a RecyclerView as an item decoration and turns drags on it into
 * direct jumps through the list. Scroll events arrive through FastScrollerScrollListener, which
 * records whether the list sits at an edge and calls updateScrollPosition. That method places the
 * thumb in proportion to the scroll offset and makes it visible; a posted HideRunnable fades it
 * out after a delay. Touches go through onInterceptTouchEvent and onTouchEvent, which start a drag
 * on the thumb's hit box, map the finger's Y within the gap-bounded track to a pixel distance, and
 * ask the subclass through getPositionOffset where to scroll. Two animators run in step: one fades
 * the thumb's alpha, the other slides it in from the right edge in left-to-right layouts, while
 * setState, show and hide keep the logical state mState and the animation state mAnimationState
 * moving together.
 */
package com.huawei.gallery.view.ui.fastscroller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.data.TimeBucketPageViewMode;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.view.RecyclerViewNavigator;
import com.huawei.gallery.view.ui.recyclerview.GridLayoutProvider;
import com.huawei.huava.model.MutablePair;
import com.huawei.photos.R;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;
import com.huawei.util.ProductShape;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class for fast scroller
 */
public abstract class BaseFastScroller extends RecyclerView.ItemDecoration
        implements RecyclerView.OnItemTouchListener {
    private static final String TAG = LogTags.getAppTag("BaseFastScroller");
    // in range
    private static final int IN_RANGE = 0;
    // reach the range top
    private static final int REACH_TOP = 1;
    // reach the range bottom
    private static final int REACH_BOTTOM = 2;

    /**
     * Animation states cycle OUT, FADING_IN, IN, FADING_OUT and back to OUT; show() and hide()
     * start a fade only from the states on the opposite side, and AnimatorListener settles IN or
     * OUT when a fade finishes without being cancelled.
     */
    private static final int ANIMATION_STATE_OUT = 0;
    private static final int ANIMATION_STATE_FADING_IN = 1;
    private static final int ANIMATION_STATE_IN = 2;
    private static final int ANIMATION_STATE_FADING_OUT = 3;

    /**
     * Delays before the posted HideRunnable starts fading the thumb, counted from the last scroll
     * (VISIBLE) or from the end of a drag.
     */
    private static final int HIDE_DELAY_AFTER_VISIBLE_MS = 1000;
    private static final int HIDE_DELAY_AFTER_DRAGGING_MS = 1000;
    private static final int SHOW_DURATION_MS = 500;
    private static final int HIDE_DURATION_MS = 500;
    private static final int DEFAULT_VALUE = -1;
    private static final float TWO_F = 2.0f;
    /**
     * Divisor used to take half the thumb height when converting between the thumb's center and
     * its top edge.
     */
    private static final int HALF_OFF = 2;
    /**
     * The scrollbar is offered only when the content's scroll range is at least this many screen
     * lengths; see isEnoughPhotoCount.
     */
    private static final int SCROLL_BAR_SHOW_SCREEN_NUM = 3;
    /**
     * Logical states held in mState: HIDDEN, VISIBLE (fades out after a delay) and DRAGGING
     * (pressed look, no auto-hide).
     */
    private static final int STATE_HIDDEN = 0;
    private static final int STATE_VISIBLE = 1;
    private static final int STATE_DRAGGING = 2;
    /**
     * DRAG_Y is the only drag axis ever set; DRAG_NONE means no drag is in progress.
     */
    private static final int DRAG_NONE = 0;
    private static final int DRAG_Y = 2;
    /**
     * Full alpha, scaled by the fade animator's 0 to 1 value in AnimatorUpdater.
     */
    private static final int SCROLLBAR_FULL_OPAQUE = 255;
    /**
     * Drawable state sets swapped in setState so the thumb can show a pressed look only while it
     * is being dragged.
     */
    private static final int[] PRESSED_STATE_SET = new int[]{
            android.R.attr.state_pressed
    };
    private static final int[] EMPTY_STATE_SET = new int[]{
    };
    /**
     * Package-visible so FastScrollerScrollListener can check its visibility; null before
     * attachToRecyclerView and after onDestroy.
     */
    RecyclerView mRecyclerView;

    private static final int DIRECTION_UP = -1;

    private static final int DIRECTION_DOWN = 1;

    /**
     * Position 0 with offset 0, shared by every instance and used when a drag maps to distance 0,
     * so its values must stay (0, 0).
     */
    private static final MutablePair<Integer, Integer> TOP_POS = new MutablePair<>(0, 0);

    /**
     * Minimum view height in pixels for a scrollbar; shorter views never get one.
     */
    private final int mScrollbarMinimumRange;

    @Retention(RetentionPolicy.SOURCE)

    /*
     * Indicate the scroll position info, such as reach the top/bottom of the recyclerview
     */
    public @interface ScrollProbPos {
    }

    /**
     * Observers told when an upward drag runs into the top; register ignores null and duplicates.
     */
    ArrayList<FastScrollObserver> mObserverList = new ArrayList<>();

    /**
     * Last measured view size; onDrawOver compares it with the live size to detect a resize and
     * leaves it untouched while the view is invisible or gone.
     */
    private int mRecyclerViewWidth = 0;

    private int mRecyclerViewHeight = 0;
    /**
     * Pixels trimmed from the top and bottom of the view height to form the track the thumb moves
     * along.
     */
    private int mTopGap;
    private int mBottomGap;
    /**
     * Recomputed on each scroll and each draw: true only when the content is taller than the view
     * and the view meets mScrollbarMinimumRange; it gates drawing.
     */
    private boolean mIsNeedVerticalScrollbar = false;

    /**
     * Width of the thumb column used for hit testing and for the slide distance: the larger of the
     * default thickness dimension and the drawable's intrinsic width.
     */
    private final int mVerticalThumbWidth;
    /**
     * Intrinsic height of the thumb, used to center it, clamp it and size its hit box.
     */
    final int mVerticalThumbHeight;
    /**
     * Thumb instance drawn by this scroller; its alpha follows the fade animator and its state set
     * follows dragging.
     */
    private final Drawable mVerticalThumbDrawable;

     // Dragging
    private boolean mIsReachDragThreshold = false;
    // Dragging
    int mScrollBarProbPos;
    // Dragging
    private float mLastScrollBarPosY = 0;

    // Visibility
    private int mState = STATE_HIDDEN;
    // Dragging on X or Y axis
    private int mDragState = DRAG_NONE;
    // Opacity change
    private final ValueAnimator mShowHideAnimator = ValueAnimator.ofFloat(0f, 1f);

    /**
     * Runs alongside the fade; its value slides the thumb horizontally through
     * ShiftAnimatorUpdater.
     */
    private final ValueAnimator mXshiftAnimator = ValueAnimator.ofFloat(0f, 1f);

    /**
     * True from the start of a fade-in until the start of a fade-out.
     */
    private boolean mShowScrollbar = false;

    // Horizontal shift of the thumb
    private int mVerticalThumbHorizonalOffset = 0;
    // Current animation state
    private int mAnimationState = ANIMATION_STATE_OUT;
    /**
     * Set once showAnimate has run and cleared whenever the fade animator ends, so the label
     * animation starts at most once per fade cycle.
     */
    private boolean mIsAnimationBegin = false;

    /**
     * Posted on the RecyclerView by resetHideDelay and removed by cancelHide.
     */
    private final Runnable mHideRunnable = new HideRunnable(this);

    protected Context mContext;
    protected FastScrollerInfoListener mAdapterInfo;

    private RecyclerViewNavigator mNavigator;
    protected GridLayoutProvider mProvider;

    /**
     * Held in a field so destroyCallbacks can remove the same instance it added.
     */
    private final RecyclerView.OnScrollListener mOnScrollListener = new FastScrollerScrollListener(this);

    // Callback interface for FastScroller
    private OnFastScrollListener mOnFastScrollListener;

    // Vertical scroll range
    private MutablePair<Integer, Integer> mVerticalScrollbarRange;

    // Valid verticalRange
    private Pair<Integer, Integer> mVerticalRange;
    // Scroll state callback
    private ScrollStateListener mScrollStateListener;

    /**
     * Vertical thumb center position
     */
    int mVerticalThumbCenterY;

    /**
     * Fast Scrollbar drawing implemented by calculating scrollbar thumb position and size from
     * the actual scroll position and dragging.
     *
     * @param context context
     * @param recyclerView which to draw the scrollbar
     * @param layoutManager RecyclerView layout manager
     * @param adapterInfo FastScrollerInfoListener instance
     * @param top top gap of the scrollbar range
     * @param bottom bottom gap of the scrollbar range
     */
    public BaseFastScroller(Context context, RecyclerView recyclerView,
                            RecyclerView.LayoutManager layoutManager,
                            FastScrollerInfoListener adapterInfo, int top, int bottom) {
        mContext = context;
        // Each capability is kept only when the layout manager implements it: verticalScrollTo
        // jumps through the navigator, and scrollTo reads the provider's item height and slot gap.
        if (layoutManager instanceof RecyclerViewNavigator) {
            mNavigator = (RecyclerViewNavigator) layoutManager;
        }
        if (layoutManager instanceof GridLayoutProvider) {
            mProvider = (GridLayoutProvider) layoutManager;
        }
        // Falls back to FastScrollerInfoDefaultImpl when no listener is given, so later calls on
        // mAdapterInfo need no null check until onDestroy.
        mAdapterInfo = adapterInfo != null ? adapterInfo : new FastScrollerInfoDefaultImpl();

        Drawable thumbDrawable = context.getResources()
                .getDrawable(R.drawable.fastscroll_thumb, context.getTheme());
        mVerticalThumbDrawable = thumbDrawable.getConstantState().newDrawable();
        mVerticalThumbDrawable.setAlpha(SCROLLBAR_FULL_OPAQUE);
        final Resources resources = context.getResources();
        // The thumb column is at least the default thickness even when the drawable is narrower.
        mVerticalThumbWidth = Math.max(
                resources.getDimensionPixelSize(
                        androidx.leanback.R.dimen.fastscroll_default_thickness),
                thumbDrawable.getIntrinsicWidth());

        mVerticalThumbHorizonalOffset = mVerticalThumbWidth;

        mVerticalThumbHeight = thumbDrawable.getIntrinsicHeight();
        mScrollbarMinimumRange = resources.getDimensionPixelSize(
                androidx.leanback.R.dimen.fastscroll_minimum_range);
        mTopGap = top;
        mBottomGap = bottom;
        // The fade animator drives alpha and settles animation state; the shift animator only
        // moves the thumb sideways.
        mShowHideAnimator.addListener(new AnimatorListener());
        mShowHideAnimator.addUpdateListener(new AnimatorUpdater());
        mShowHideAnimator.setInterpolator(new AccelerateInterpolator());
        mXshiftAnimator.addUpdateListener(new ShiftAnimatorUpdater());
        mXshiftAnimator.setInterpolator(new FastOutSlowInInterpolator());
        attachToRecyclerView(recyclerView);
    }

    /**
     * Attaches the fast scroller to the given {@link RecyclerView}. If already attached to a {@link
     * RecyclerView}, it is first detached.
     *
     * @param recyclerView The {@code RecyclerView} to attach to
     */
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) {
        // Attaching the same view again, including null twice, does nothing; otherwise the old
        // view's callbacks and any pending hide are removed before registering on the new view.
        if (mRecyclerView == recyclerView) {
            return; // nothing to do
        }
        destroyCallbacks();
        mRecyclerView = recyclerView;
        setupCallbacks();
    }

    /**
     * If dragging when the configuration changes, stops dragging, then hides the scrollbar.
     */
    public void onConfigurationChanged() {
        // Dragging
        if (mState == STATE_DRAGGING) {
            // Ends an active drag the same way ACTION_UP does, so listeners get onFastScrollEnd
            // and overscroll is re-enabled before the thumb is hidden with a zero-length fade.
            setState(STATE_VISIBLE);
            mDragState = DRAG_NONE;
            onFastScrollEnd();
        }
        hide();
    }

    /**
     * Updates the top gap and recalculates the vertical range.
     *
     * @param newTopGap new topGap.
     */
    public void updateTopGap(int newTopGap) {
        // Rebuilds the track at once; getVerticalScrollBarRange also reads the gaps on every call.
        mTopGap = newTopGap;
        updateVerticalRange();
    }

    /**
     * Updates the bottom gap and recalculates the vertical range.
     *
     * @param newBottomGap new bottomGap.
     */
    public void updateBottomGap(int newBottomGap) {
        mBottomGap = newBottomGap;
        updateVerticalRange();
    }

    /**
     * Registers for drawing (onDrawOver), for touches and for scroll events; a null view leaves
     * the scroller detached.
     */
    private void setupCallbacks() {
        if (mRecyclerView == null) {
            return;
        }
        mRecyclerView.addItemDecoration(this);
        mRecyclerView.addOnItemTouchListener(this);
        mRecyclerView.addOnScrollListener(mOnScrollListener);
    }

    /**
     * Undoes setupCallbacks and drops any hide still posted on the old view.
     */
    private void destroyCallbacks() {
        if (mRecyclerView == null) {
            return;
        }
        mRecyclerView.removeItemDecoration(this);
        mRecyclerView.removeOnItemTouchListener(this);
        mRecyclerView.removeOnScrollListener(mOnScrollListener);
        cancelHide();
    }

    private void requestRedraw() {
        mRecyclerView.invalidate();
    }

    /**
     * Entering DRAGGING shows the pressed look and cancels a pending hide; any state but HIDDEN
     * starts a fade-in when the thumb is out or fading out, while HIDDEN only requests a redraw
     * and starts no animation.
     */
    private void setState(int state) {
        if (state == STATE_DRAGGING && mState != STATE_DRAGGING) {
            mVerticalThumbDrawable.setState(PRESSED_STATE_SET);
            cancelHide();
        }

        if (state == STATE_HIDDEN) {
            requestRedraw();
        } else {
            show();
        }

        // Compares against the old mState, so this branch runs only on the transition out of
        // dragging; a plain VISIBLE update instead restarts the shorter countdown, so each scroll
        // postpones the fade.
        if (mState == STATE_DRAGGING && state != STATE_DRAGGING) {
            mVerticalThumbDrawable.setState(EMPTY_STATE_SET);
            resetHideDelay(HIDE_DELAY_AFTER_DRAGGING_MS);
        } else if (state == STATE_VISIBLE) {
            resetHideDelay(HIDE_DELAY_AFTER_VISIBLE_MS);
        } else {
            GalleryLog.doNothing();
        }

        // Assigned last because every check above must see the previous state.
        mState = state;
    }

    private boolean isLayoutRTL() {
        return ViewCompat.getLayoutDirection(mRecyclerView) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Show Animation
     */
    public void show() {
        // A running fade-out is cancelled first so its end callback returns early instead of
        // marking the thumb OUT; IN and FADING_IN are left alone.
        switch (mAnimationState) {
            case ANIMATION_STATE_FADING_OUT:
                mShowHideAnimator.cancel();
                // fall through
            case ANIMATION_STATE_OUT:
                mAnimationState = ANIMATION_STATE_FADING_IN;
                showAnimateStart();
                break;
            default:
                break;
        }
    }

    /**
     * Hide Animation
     */
    public void hide() {
        // Fades out with a zero-length animation, so the thumb disappears at once rather than over
        // HideRunnable's 500 ms.
        hide(0);
    }

    /**
     * Hide Animation
     */
    void hide(int duration) {
        // A running fade-in is cancelled before reversing; OUT and FADING_OUT are left alone.
        switch (mAnimationState) {
            case ANIMATION_STATE_FADING_IN:
                mShowHideAnimator.cancel();
                // fall through
            case ANIMATION_STATE_IN:
                mAnimationState = ANIMATION_STATE_FADING_OUT;
                hideAnimateStart(duration);
                break;
            default:
                break;
        }
    }

    private void cancelHide() {
        mRecyclerView.removeCallbacks(mHideRunnable);
    }

    /**
     * Replaces any pending hide so only the most recent delay counts.
     */
    private void resetHideDelay(int delay) {
        cancelHide();
        mRecyclerView.postDelayed(mHideRunnable, delay);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (mRecyclerView.getVisibility() == View.INVISIBLE
                || mRecyclerView.getVisibility() == View.GONE) {
            // While the RecyclerView is INVISIBLE or GONE, don't recalculate mRecyclerViewHeight
            // and mRecyclerViewWidth, or they will be zeros, and verticalRange could be negative.
            return;
        }
        // On a size change the new size is recorded, the track rebuilt and mState reset to HIDDEN,
        // and nothing is drawn this frame.
        if (mRecyclerViewWidth != mRecyclerView.getWidth() || mRecyclerViewHeight != mRecyclerView
                .getHeight()) {
            mRecyclerViewWidth = mRecyclerView.getWidth();
            mRecyclerViewHeight = mRecyclerView.getHeight();
            setState(STATE_HIDDEN);
            updateVerticalRange();
            return;
        }
        // Drawn in every animation state except OUT, so the thumb is visible while it fades in and
        // out.
        if (mAnimationState != ANIMATION_STATE_OUT && mIsNeedVerticalScrollbar) {
            drawVerticalScrollbar(canvas);
        }
    }

    /**
     * Example: height 2000, top gap 100, bottom gap 150 gives the track (100, 1850).
     */
    private void updateVerticalRange() {
        mVerticalRange = new Pair<>(mTopGap, mRecyclerViewHeight - mBottomGap);
    }

    /**
     * Skipped when canShowScrollbar is false. In left-to-right layouts the thumb's left edge is
     * the view width minus the thumb width plus the slide offset: 0 means fully shown, a full
     * width means just off the right edge.
     */
    private void drawVerticalScrollbar(Canvas canvas) {
        if (!canShowScrollbar()) {
            return;
        }
        int viewWidth = mRecyclerViewWidth;

        int verticalThumbWidth = mVerticalThumbDrawable.getIntrinsicWidth();
        int verticalThumbHeight = mVerticalThumbDrawable.getIntrinsicHeight();
        int verticalThumbLeft = viewWidth - verticalThumbWidth + mVerticalThumbHorizonalOffset;

        // Recomputed from the live scroll offset so the thumb follows the latest position even
        // between scroll callbacks.
        updateScrollVerticalThumbCenter();
        // Keeps the whole thumb inside the track: with track (100, 1850), thumb height 80 and
        // center 60, the top 20 is raised to 100; the top can be at most 1770.
        int verticalThumbTop = Utils.clamp(
                mVerticalThumbCenterY - verticalThumbHeight / HALF_OFF,
                mVerticalRange.first,
                mVerticalRange.second - verticalThumbHeight);
        // Bounds sit at the origin and the canvas is translated instead, so the same bounds serve
        // both directions.
        mVerticalThumbDrawable.setBounds(0, 0, verticalThumbWidth, verticalThumbHeight);
        // In RTL the canvas moves right by the thumb width and is mirrored, placing the thumb at
        // the left edge from 0 to its width; the slide offset is not applied here, and each
        // transform is undone in reverse order to return the canvas unchanged.
        if (isLayoutRTL()) {
            canvas.translate(verticalThumbWidth, verticalThumbTop);
            canvas.scale(-1, 1);
            mVerticalThumbDrawable.draw(canvas);
            canvas.scale(-1, 1);
            canvas.translate(-verticalThumbWidth, -verticalThumbTop);
        } else {
            canvas.translate(verticalThumbLeft, verticalThumbTop);
            mVerticalThumbDrawable.draw(canvas);
            canvas.translate(-verticalThumbLeft, -verticalThumbTop);
        }

        // Start the dynamic label animation once, then keep updating its offset
        if ((mIsAnimationBegin || mDragState == DRAG_Y || isTvShowDynamicLabel())) {
            if (!mIsAnimationBegin) {
                showAnimate(mContext);
                mIsAnimationBegin = true;
            }
            // Trace sections bracket the subclass hook so its cost shows up separately in traces.
            TraceControllerUtils.beginSection("updateDynamicYOffset");
            updateDynamicYOffset(mContext, mVerticalThumbCenterY);
            TraceControllerUtils.endSection();
        }
    }

    /**
     * True when ProductShape.isHomeVision() reports true and the thumb is in its showing phase.
     */
    private boolean isTvShowDynamicLabel() {
        return ProductShape.isHomeVision() && mShowScrollbar;
    }

    /**
     * Based on RecyclerView scroll step, updates scrollbar position.
     */
    final void updateScrollPosition() {
        // Called from FastScrollerScrollListener on each scroll; the local scrollOffset holds the
        // content's total scroll range, not the offset.
        int offset = mRecyclerView.computeVerticalScrollOffset();
        MutablePair<Integer, Integer> verticalScrollBarRange = getVerticalScrollBarRange();
        int scrollOffset = mRecyclerView.computeVerticalScrollRange();
        int viewHeight = mRecyclerView.getHeight();
        // When no scrollbar is needed the state drops straight to HIDDEN, which requests a redraw
        // and starts no fade.
        mIsNeedVerticalScrollbar =
                scrollOffset - viewHeight > 0 && viewHeight >= mScrollbarMinimumRange;
        if (!mIsNeedVerticalScrollbar) {
            if (mState != STATE_HIDDEN) {
                setState(STATE_HIDDEN);
            }
            return;
        }
        calcScrollVerticalThumbCenter(verticalScrollBarRange, scrollOffset, viewHeight, offset);
        // A drag keeps DRAGGING; otherwise VISIBLE is entered again, which shows the thumb and
        // restarts the hide countdown.
        if (mState == STATE_HIDDEN || mState == STATE_VISIBLE) {
            setState(STATE_VISIBLE);
        }
    }

    /**
     * Maps the scroll fraction offset / (range - viewHeight) onto the track length minus the thumb
     * height, then shifts by half a thumb and the track top. Example: track (100, 1850), thumb 80,
     * range 10000, view 2000, offset 4000 gives 1670 * 4000 / 8000 = 835, plus 40 plus 100 = 975;
     * the result is capped at viewHeight minus half a thumb and floored at the track top. The
     * product is taken in double so it cannot overflow int.
     */
    private void calcScrollVerticalThumbCenter(MutablePair<Integer, Integer> verticalScrollBarRange,
            int scrollOffset, int viewHeight, int offset) {
        int verticalScrollBarLength =
                verticalScrollBarRange.getSecond() - verticalScrollBarRange.getFirst();
        mVerticalThumbCenterY = (int) ((double) (verticalScrollBarLength - mVerticalThumbHeight) * offset
                / (scrollOffset - viewHeight));
        mVerticalThumbCenterY = Math
                .min((mVerticalThumbHeight / HALF_OFF) + verticalScrollBarRange.getFirst()
                        + mVerticalThumbCenterY, viewHeight - mVerticalThumbHeight / HALF_OFF);
        mVerticalThumbCenterY = Math.max(verticalScrollBarRange.getFirst(), mVerticalThumbCenterY);
    }

    /**
     * Same computation as updateScrollPosition but leaves mState alone; used while drawing.
     */
    private void updateScrollVerticalThumbCenter() {
        int verticalScrollOffset = mRecyclerView.computeVerticalScrollOffset();
        MutablePair<Integer, Integer> verticalScrollBarRange = getVerticalScrollBarRange();
        int scrollOffset = mRecyclerView.computeVerticalScrollRange();
        int height = mRecyclerView.getHeight();
        mIsNeedVerticalScrollbar =
                scrollOffset - height > 0 && height >= mScrollbarMinimumRange;
        calcScrollVerticalThumbCenter(verticalScrollBarRange, scrollOffset, height,
                verticalScrollOffset);
    }

    /**
     * Add FastScrollObserver for current FastScroller
     *
     * @param observer FastScrollObserver interface
     */
    public void register(@Nullable FastScrollObserver observer) {
        // Null and an observer already in the list are ignored, so each is notified once per
        // event.
        if (observer == null || mObserverList.contains(observer)) {
            return;
        }
        mObserverList.add(observer);
    }

    /**
     * Remove current FastScrollObserver from observer list
     *
     * @param observer FastScrollObserver interface
     */
    public void unregister(@Nullable FastScrollObserver observer) {
        if (observer != null) {
            mObserverList.remove(observer);
        }
    }

    /**
     * Returning true hands the rest of the gesture to onTouchEvent instead of the list. An
     * ACTION_DOWN on the thumb while VISIBLE starts a drag and calls onFastScrollBegin; while
     * DRAGGING every event is claimed so the list does not scroll under the finger.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent ev) {
        TraceControllerUtils.beginSection("BaseFastScroller.onInterceptTouchEvent");
        if (!canShowScrollbar()) {
            TraceControllerUtils.endSection();
            return false;
        }
        // Ignore tap while hidden.
        if (mRecyclerView.getVisibility() == View.INVISIBLE) {
            TraceControllerUtils.endSection();
            return false;
        }
        boolean validStartRegion = false;
        if (mState == STATE_VISIBLE) {
            boolean verticalTouched = isPointInsideVerticalThumb(ev.getX(), ev.getY());
            if (ev.getAction() == MotionEvent.ACTION_DOWN && verticalTouched) {
                mDragState = DRAG_Y;
                setState(STATE_DRAGGING);
                onFastScrollBegin();
                validStartRegion = true;
            }
        } else if (mState == STATE_DRAGGING) {
            validStartRegion = true;
        }
        TraceControllerUtils.endSection();
        return validStartRegion;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent me) {
        TraceControllerUtils.beginSection("BaseFastScroller.onTouchEvent");
        GalleryLog.debug(TAG, "onTouchEvent action:" + me.getAction() + " mState" + ":" + mState);
        if (mState == STATE_HIDDEN) {
            TraceControllerUtils.endSection();
            return;
        }

        // Ignore tap while invisible.
        if (mRecyclerView.getVisibility() == View.INVISIBLE) {
            TraceControllerUtils.endSection();
            return;
        }

        // if Action down
        if (me.getAction() == MotionEvent.ACTION_DOWN) {
            if (isPointInsideVerticalThumb(me.getX(), me.getY())) {
                mDragState = DRAG_Y;
                setState(STATE_DRAGGING);
            }
            mLastScrollBarPosY = me.getY();
            mIsReachDragThreshold = false;
        } else if (me.getAction() == MotionEvent.ACTION_UP && mState == STATE_DRAGGING) {
            setState(STATE_VISIBLE);
            mDragState = DRAG_NONE;
            onFastScrollEnd();
        } else if (me.getAction() == MotionEvent.ACTION_MOVE && mState == STATE_DRAGGING) {
            GalleryLog.debug(TAG, "original move.");
            int scaledTouchSlop = ViewConfiguration.get(recyclerView.getContext())
                    .getScaledTouchSlop();
            // The finger must travel more than the scaled touch slop from the down point before
            // the first jump, so a tap or jitter on the thumb does not move the list.
            float minHeightDpi = scaledTouchSlop;
            if (!mIsReachDragThreshold) {
                mIsReachDragThreshold = Math.abs(me.getY() - mLastScrollBarPosY) > minHeightDpi;
            } else {
                // Moving up while already at the top, or down while at the bottom, pins the drag:
                // the list is not scrolled, and only the top case notifies observers.
                boolean isMovingUpTouchEdge = me.getY() - mLastScrollBarPosY < 0
                        && mScrollBarProbPos == REACH_TOP;
                boolean isMovingDownTouchEdge = me.getY() - mLastScrollBarPosY > 0
                        && mScrollBarProbPos == REACH_BOTTOM;
                GalleryLog.debug(TAG,
                        "isReachTop: " + isMovingUpTouchEdge + " isReachBottom: "
                                + isMovingDownTouchEdge + " mScrollBarProbPos: " + mScrollBarProbPos);
                if (isMovingUpTouchEdge) {
                    notifyScrollToTop();
                }

                // Restarts the fade-in if a fade-out began during the drag.
                show();

                if (!isMovingUpTouchEdge && !isMovingDownTouchEdge && mDragState == DRAG_Y) {
                    verticalScrollTo(me.getY());
                }
                // The baseline follows the finger only after the threshold is passed, so until
                // then distance is measured from the down point.
                mLastScrollBarPosY = me.getY();
            }
        } else {
            GalleryLog.doNothing();
        }
        TraceControllerUtils.endSection();
    }

    private void notifyScrollToTop() {
        for (FastScrollObserver observer : mObserverList) {
            if (observer == null) {
                continue;
            }
            observer.notifyScrollToTop();
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * Returns group data list
     *
     * @return AbsGroupData list
     */
    protected List<AbsGroupData> getGroupDataList() {
        return mAdapterInfo.getGroupDatas();
    }

    /**
     * Returns the vertical scrollbar range between the top and bottom gaps
     *
     * @return mVerticalScrollbarRange
     */
    public MutablePair<Integer, Integer> getVerticalScrollBarRange() {
        // Returns the same mutable pair on every call, refreshed from the current gaps and the
        // last measured height, so a held reference sees later changes.
        if (mVerticalScrollbarRange == null) {
            mVerticalScrollbarRange = new MutablePair<>(0, 0);
        }
        mVerticalScrollbarRange.setValues(mTopGap, mRecyclerViewHeight - mBottomGap);
        return mVerticalScrollbarRange;
    }

    /**
     * Receives the pixel distance computed by scrollTo (never 0) and returns the adapter position
     * and pixel offset passed to scrollToPositionWithOffset.
     */
    public abstract MutablePair<Integer, Integer> getPositionOffset(Context context,
            int dragItemIndex);

    /**
     * Empty hook; called once per fade cycle when the thumb is drawn during a drag or while the
     * dynamic-label condition holds.
     */
    protected void showAnimate(final Context context) {
    }

    /**
     * Empty hook; called on each such draw with the current thumb center Y.
     */
    protected void updateDynamicYOffset(Context context, int yOffset) {
    }

    /**
     * Empty hook; called each time a fade-out starts.
     */
    protected void hideTimeLabels(final Context context) {
    }

    /**
     * Called when a drag starts from onInterceptTouchEvent; overscroll is turned off only when the
     * view is an HwRecyclerView.
     */
    public void onFastScrollBegin() {
        // before scroll, should disable overScroll effect
        if (mRecyclerView instanceof HwRecyclerView) {
            ((HwRecyclerView) mRecyclerView).enableOverScroll(false);
        }

        if (mOnFastScrollListener != null) {
            mOnFastScrollListener.onFastScrollBegin();
        }
    }

    /**
     * Called on ACTION_UP during a drag and from onConfigurationChanged.
     */
    public void onFastScrollEnd() {
        // after stop scroll, should reset overScroll
        if (mRecyclerView instanceof HwRecyclerView) {
            ((HwRecyclerView) mRecyclerView).enableOverScroll(true);
        }

        if (mOnFastScrollListener != null) {
            mOnFastScrollListener.onFastScrollEnd();
        }
    }

    /**
     * Notifies the listener that scrolling is in progress
     */
    public void onScrolling() {
        if (mScrollStateListener != null) {
            mScrollStateListener.onScrolling();
        }
    }

    /**
     * Notifies the listener that scrolling has ended
     */
    public void onScrollEnd() {
        if (mScrollStateListener != null) {
            mScrollStateListener.onScrollEnd();
        }
    }

    /**
     * Call back callback for Scrolled
     * @param dx x-axis change
     * @param dy y-axis change
     */
    public void onScroll(int dx, int dy) {
        if (mScrollStateListener != null) {
            mScrollStateListener.onScrolled(dx, dy);
        }
    }

    /**
     * Vertically scroll to drag position
     *
     * @param newDragPos set new drag position
     */
    private void verticalScrollTo(float newDragPos) {
        // Vertical scrolling
        newDragPos = Math
                .max(mVerticalRange.first, Math.min(mVerticalRange.second, newDragPos));

        // The finger Y has been clamped into the track; scrollTo turns it into a pixel distance
        // using the total scroll range and the view height minus vertical padding.
        int dragItemIndex =
                scrollTo(newDragPos, mVerticalRange, mRecyclerView.computeVerticalScrollRange(),
                        mRecyclerViewHeight - mRecyclerView.getPaddingTop() - mRecyclerView
                                .getPaddingBottom());
        // A distance of 0 goes to position 0 with offset 0 without asking the subclass.
        MutablePair<Integer, Integer> offsetPair = dragItemIndex != 0 ?
                getPositionOffset(mContext, dragItemIndex) : TOP_POS;
        GalleryLog.debug(TAG,
                "verticalScrollTo Pos:" + offsetPair.getFirst() + " offset:" + offsetPair
                        .getSecond());

        // The navigator jumps directly to the position; the adapter listener is told the position
        // even when no navigator is present.
        if (mNavigator != null) {
            mNavigator.scrollToPositionWithOffset(offsetPair.getFirst(), offsetPair.getSecond());
        } else {
            GalleryLog.error(TAG, "mNavigator is null");
        }

        mAdapterInfo.onFastScrollTo(offsetPair.getFirst());
    }

    /**
     * Maps the drag linearly over the track to a distance from 0 to totalPossibleOffset and
     * records the edge flag. Example: track (100, 1850), drag at 975 gives 0.5; with range 10000,
     * view 2000, item height 300 and gap 4, the total is 8304 and the distance 4152 (IN_RANGE). A
     * drag at 100 gives 0 with REACH_TOP, one at 1850 gives 8304 with REACH_BOTTOM. An empty or
     * inverted track returns 0 and leaves the flag untouched.
     */
    private int scrollTo(float newDragPos, Pair<Integer, Integer> verticalRange, int scrollRange,
                         int viewHeight) {
        final int scrollbarRange = verticalRange.second - verticalRange.first;
        if (scrollbarRange <= 0) {
            return 0;
        }
        int gap = mProvider.getSlotGap(mContext);
        // for little item number, the totalPossibleOffset must not less than the item height
        int totalPossibleOffset = scrollRange - viewHeight + mProvider.getItemHeight() + gap;
        final float percentage = (newDragPos - verticalRange.first) / (float) scrollbarRange;
        final int scrollingBy = (int) (totalPossibleOffset * percentage);
        GalleryLog.debug(TAG,
                "newDragPos:" + newDragPos + " percentage:" + percentage + " totalPossibleOffset:"
                        + totalPossibleOffset + " scrollingBy:" + scrollingBy + " scrollBarLen:"
                        + scrollbarRange);
        // scrollFrom 0 to totalPossibleOffset, indicate the top positon,
        // totalPossibleOffset,bottom position,center position set as 0
        if (scrollingBy <= 0) {
            mScrollBarProbPos = REACH_TOP;
            return 0;
        }else if (scrollingBy >= totalPossibleOffset) {
            mScrollBarProbPos = REACH_BOTTOM;
            return totalPossibleOffset;
        }else {
            mScrollBarProbPos = IN_RANGE;
            return scrollingBy;
        }
    }

    /**
     * The hit box is the full thumb column at the edge matching the layout direction, spanning the
     * thumb height around the last computed center; the slide offset is ignored, so a partly
     * slid-in thumb is hit at its final place.
     */
    private boolean isPointInsideVerticalThumb(float x, float y) {
        RectF hitBox = new RectF();

        hitBox.left = isLayoutRTL() ? 0 : mRecyclerViewWidth - mVerticalThumbWidth;
        hitBox.right = isLayoutRTL() ? mVerticalThumbWidth : mRecyclerViewWidth;
        hitBox.top = mVerticalThumbCenterY - mVerticalThumbHeight / TWO_F;
        hitBox.bottom = mVerticalThumbCenterY + mVerticalThumbHeight / TWO_F;

        return hitBox.contains(x, y);
    }

    /**
     * Both animators resume from their current value toward 1, so an interrupted fade-out reverses
     * without a jump; each run still lasts SHOW_DURATION_MS however little distance remains.
     */
    protected void showAnimateStart() {
        mShowScrollbar = true;
        mShowHideAnimator.setFloatValues((float) mShowHideAnimator.getAnimatedValue(), 1f);
        mShowHideAnimator.setDuration(SHOW_DURATION_MS);
        mShowHideAnimator.setStartDelay(0);
        mShowHideAnimator.start();

        mXshiftAnimator.setFloatValues((float) mXshiftAnimator.getAnimatedValue(), 1f);
        mXshiftAnimator.setDuration(SHOW_DURATION_MS);
        mXshiftAnimator.setStartDelay(0);
        mXshiftAnimator.start();
    }

    /**
     * Resumes both animators from their current value toward 0 over the given duration and tells
     * the subclass to hide its time labels.
     */
    protected void hideAnimateStart(int duration) {
        mShowScrollbar = false;
        mShowHideAnimator.setFloatValues(
                (float) mShowHideAnimator.getAnimatedValue(), 0.f);
        mShowHideAnimator.setDuration(duration);
        mShowHideAnimator.start();

        mXshiftAnimator.setFloatValues((float) mXshiftAnimator.getAnimatedValue(), 0.f);
        mXshiftAnimator.setDuration(duration);
        mXshiftAnimator.setStartDelay(0);
        mXshiftAnimator.start();

        hideTimeLabels(mContext);
    }

    /**
     * Settles mAnimationState when the fade animator finishes. A cancel is followed by an end
     * callback, so the flag turns that end into a no-op and keeps the state set by whoever
     * cancelled.
     */
    private class AnimatorListener extends AnimatorListenerAdapter {
        private boolean mIsCanceled = false;

        @Override
        public void onAnimationEnd(Animator animation) {
            // Cleared on every end, cancelled or not, so the next drag-time draw calls showAnimate
            // again.
            mIsAnimationBegin = false;
            if (mIsCanceled) {
                mIsCanceled = false;
                return;
            }

            // A final value of 0 means a fade-out completed, so the thumb is OUT and logically
            // HIDDEN; otherwise a fade-in completed and it is IN.
            if (((float) mShowHideAnimator.getAnimatedValue()) == 0f) {
                mAnimationState = ANIMATION_STATE_OUT;
                setState(STATE_HIDDEN);
            } else {
                mAnimationState = ANIMATION_STATE_IN;
                requestRedraw();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            mIsCanceled = true;
        }
    }

    /**
     * Set the fast scroller listener
     *
     * @param listener OnFastScrollListener to notify when fast scrolling begins and ends
     */
    public void setOnFastScrollListener(OnFastScrollListener listener) {
        mOnFastScrollListener = listener;
    }

    public void setScrollStateListener(
            ScrollStateListener scrollStateListener) {
        mScrollStateListener = scrollStateListener;
    }

    /**
     * Return top Gap for FastScroller
     *
     * @return top gap
     */
    public int getTopGap() {
        return mTopGap;
    }

    /**
     * Return bottom Gap for FastScroller
     *
     * @return bottom gap
     */
    public int getBottomGap() {
        return mBottomGap;
    }

    /**
     * Lets subclasses drop a pending auto-hide, for example to keep the thumb showing.
     */
    protected void cancelHideBySwitch() {
        cancelHide();
    }

    /**
     * Never shown when ProductShape.isHomeVision() reports true; otherwise only when the content
     * is long enough.
     */
    protected boolean canShowScrollbar() {
        return !ProductShape.isHomeVision() && isEnoughPhotoCount();
    }

    /**
     * Compares the content's scroll range with three times the screen length along the current
     * orientation: with a 2400-pixel screen height in portrait, the range must reach 7200.
     */
    protected boolean isEnoughPhotoCount() {
        int slotSize = LayoutHelper.isPort() ?
                LayoutHelper.getScreenHeight() : LayoutHelper.getScreenWidth();
        return mRecyclerView.computeVerticalScrollRange() >= slotSize * SCROLL_BAR_SHOW_SCREEN_NUM;
    }

    /**
     * Drops references and the fade listeners; the scroller must not be used afterwards, since the
     * drawing, touch and hide paths dereference mRecyclerView.
     */
    protected void onDestroy() {
        this.mAdapterInfo = null;
        this.mRecyclerView = null;
        this.mNavigator = null;
        this.mProvider = null;
        this.mContext = null;
        mShowHideAnimator.removeAllUpdateListeners();
        mShowHideAnimator.removeAllListeners();
    }

    /**
     * Callback interface for FastScroller
     */
    public interface OnFastScrollListener {
        /**
         * Called when a drag starts from onInterceptTouchEvent.
         */
        void onFastScrollBegin();

        /**
         * Called when a drag ends by ACTION_UP or onConfigurationChanged.
         */
        void onFastScrollEnd();

        /**
         * A view of the given mode was fast scrolled so that the given number of items lies
         * before its first visible item; listeners keeping another view in step override it.
         */
        default void onFastScrollTo(TimeBucketPageViewMode mode, int totalItemCountBeforeTheFirstVisibleItem) {
        }
    }

    /**
     * Callback interface for scroll state
     */
    public interface ScrollStateListener {
        /**
         * onScrolling fires on each change to a non-idle scroll state, onScrolled for each scroll
         * delta and onScrollEnd when scrolling goes idle.
         */
        void onScrolling();

        void onScrolled(int dx, int dy);

        void onScrollEnd();
    }

    /**
     * Observer of fast scrolling events.
     */
    public interface FastScrollObserver {
        /**
         * Called when dragging the scrollbar upward reaches the top.
         */
        void notifyScrollToTop();
    }

    /**
     * Turns the shift value into the sideways offset: 1 gives 0 (fully in), 0 gives the full
     * width; with width 24, 0.25 gives 18. It does not redraw, relying on the fade updater running
     * alongside.
     */
    private class ShiftAnimatorUpdater implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            if (valueAnimator == null) {
                GalleryLog.error(TAG, "error valueAnimator is null");
                return;
            }
            float value = (float) valueAnimator.getAnimatedValue();
            mVerticalThumbHorizonalOffset = (int) (mVerticalThumbWidth * (1 - value));
        }
    }

    /**
     * Alpha follows the fade value, so 0.5 gives 127, and each frame invalidates the view so
     * onDrawOver repaints.
     */
    private class AnimatorUpdater implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            if (valueAnimator == null) {
                GalleryLog.error(TAG, "error valueAnimator is null");
                return;
            }
            int alpha = (int) (SCROLLBAR_FULL_OPAQUE * ((float) valueAnimator.getAnimatedValue()));
            mVerticalThumbDrawable.setAlpha(alpha);
            requestRedraw();
        }
    }
}
