/*
 * Animates the switch of a time-bucket grid between two RecyclerViews with different layouts
 * during a pinch gesture. doScaleBegin scrolls the target view so the touched group lines up with
 * the source and records the alignment in mAlignResultInfo. doScaling maps each gesture value in
 * 0..1 onto every visible view, building a list of per-view start and end scale, translation and
 * alpha values on its first call. doScaleEnd either discards that state or runs a ValueAnimator
 * from the last gesture value to 1 and then restores the views. The per-view values come from
 * splitting each view's visible items into lines above and below the alignment position, pairing
 * old lines with new lines in order, and chaining each unpaired line from its neighbour. All of
 * this state lives in one shared singleton, and doScaleBegin must run before doScaling produces
 * any movement.
 */
package com.huawei.gallery.app.timebucket.normal;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.util.Pair;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.TimeBucketPageViewMode;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.timebucket.utils.TimeBucketLayoutHelper;
import com.huawei.gallery.app.timeline.utils.TimelineUtils;
import com.huawei.gallery.ui.ItemCoordinate;
import com.huawei.photos.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Holds per-gesture state in instance fields, so a gesture is expected to run doScaleBegin, then
 * any number of doScaling calls, then doScaleEnd, before the next gesture starts.
 */
public class TimeBucketAnimatorHelper {
    static final String TAG = LogTags.getAppTag(TimeBucketAnimatorHelper.class.getSimpleName());

    /**
     * Length in milliseconds of a full 0-to-1 finishing animation; doAnimation scales it by the
     * fraction still left to run.
     */
    private static final long ANIM_DURATION = 600;

    private static final float ANIM_END_VALUE = 1.0F;

    /**
     * Alpha target for title views, which lies below zero so that a title fades faster than the
     * images: fading out goes 1 - 4v, which reaches 0 at v = 0.25, and fading in goes -3 + 4v,
     * which stays clamped at 0 until v = 0.75.
     */
    private static final float END_ALPHA = -3.0F;

    /**
     * Returned by the find-show-image helpers when the view's adapter is not a TimeBucketAdapter.
     */
    private static final int INVALID_NUM = -1;

    /**
     * Used only as the initial capacity of the per-direction line lists.
     */
    private static final int DOUBLE_ANIM_NUM = 300;

    /**
     * Layout position the code treats as the first image: findFirstShowImgPosition returns it when
     * the first visible holder is a HeaderViewHolder, and fillTopOffset reads the top of the
     * target view at this position.
     */
    private static final int FIRST_IMG_POSITION = 2;

    // tolerance used when comparing a view's height with the full line height
    private static final int ITEM_HEIGHT_OFFSET = 10;

    /**
     * Subtracted from the item count to get the target's alignment position when the target is
     * scrolled to its end.
     */
    private static final int NUM_TWO = 2;

    /**
     * Created lazily by getInstance and never replaced, so every caller shares the same alignment
     * and parameter state.
     */
    private static TimeBucketAnimatorHelper sInstance;

    /**
     * Flat list of every view's interpolation parameters for the current gesture; it is empty
     * between gestures and is filled lazily by changeAllViewsProperties.
     */
    private final List<ViewAnimationParams> mAnimationParamsList = new ArrayList<>(500);

    /**
     * Alignment computed by doScaleBegin; null means there is nothing to animate, and doScaling
     * returns early in that case.
     */
    private AlignResultInfo mAlignResultInfo;

    /**
     * Last gesture value passed to doScaling, so the finishing animation can continue from where
     * the gesture stopped instead of jumping back to 0.
     */
    private float mLastScaleAnimValue;

    /**
     * Set through setScale; clickOrScaleOffset only subtracts the computed row offset when this is
     * exactly 2.0.
     */
    private float mScale;

    /**
     * Cached result of getVerticalScrollRange; 0 means not yet measured, and
     * setVerticalScrollRange lets callers replace or reset it.
     */
    private int mVerticalScrollRange = 0;

    /**
     * Top of the target's item at FIRST_IMG_POSITION, recorded while the target's lower lines are
     * generated and used as a vertical correction when the alignment scrolled the target to its
     * top.
     */
    private int mTopOffset = 0;

    private TimeBucketAnimatorHelper() {
    }

    /**
     * Synchronized so that two threads calling it at the same time cannot create two instances.
     */
    public static synchronized TimeBucketAnimatorHelper getInstance() {
        if (sInstance == null) {
            sInstance = new TimeBucketAnimatorHelper();
        }

        return sInstance;
    }

    /**
     * to do setup for scale begin
     *
     * @param from previous RecyclerView
     * @param to target RecyclerView
     * @param alignX alignX
     * @param alignY alignY
     * @param viewMode from or to ViewMode
     */
    public void doScaleBegin(RecyclerView from, RecyclerView to, final float alignX, final float alignY,
                             final Pair<TimeBucketPageViewMode, TimeBucketPageViewMode> viewMode) {
        // A null view or mode pair leaves the previous alignment in place, so a later doScaling
        // call still works from the old state.
        if (from == null || to == null || viewMode == null) {
            return;
        }

        GalleryLog.debug(TAG, "doScaleBegin called alignX:" + alignX + " alignY:" + alignY);

        ((TimeBucketAdapter) to.getAdapter()).addListenLayoutComplete();

        // Both values are cleared before the new alignment is computed, so a failed doScrollView
        // leaves mAlignResultInfo null and doScaling returns early.
        mLastScaleAnimValue = 0;
        mAlignResultInfo = null;
        mAlignResultInfo = doScrollView(from, to, alignX, alignY).orElse(null);
    }

    /**
     * set scale
     *
     * @param scale scale
     */
    public void setScale(float scale) {
        // Only the exact value 2.0 changes the behaviour of clickOrScaleOffset; any other value
        // scrolls without the row correction.
        mScale = scale;
    }

    /**
     *  scroll view
     *
     * @param from previous RecyclerView
     * @param to target RecyclerView
     * @param alignX alignX
     * @param alignY alignY
     * @return AlignResultInfo
     */
    private Optional<AlignResultInfo> doScrollView(RecyclerView from, RecyclerView to, float alignX, float alignY) {
        // Computes the alignment in three steps: find the touched group in the source and its
        // counterpart in the target, scroll the target so the counterpart lines up, then package
        // both anchors and both item heights into an AlignResultInfo. An empty result at any step
        // makes doScaleBegin store null.
        if (from == null || to == null) {
            GalleryLog.error(TAG, "input is null");
            return Optional.empty();
        }

        if (!(from.getAdapter() instanceof TimeBucketAdapter) || !(to.getAdapter() instanceof TimeBucketAdapter)) {
            return Optional.empty();
        }

        TimeBucketAdapter fromAdapter = (TimeBucketAdapter) from.getAdapter();
        TimeBucketAdapter toAdapter = (TimeBucketAdapter) to.getAdapter();
        // When the source is in MONTH mode, the target adapter is flagged with
        // setIsNeedFresh(true) before it is scrolled.
        if (fromAdapter.getCurrentMode() == TimeBucketPageViewMode.MONTH) {
            toAdapter.setIsNeedFresh(true);
        }

        Pair<Float, Float> touchPoint = new Pair<>(alignX, alignY);
        final Pair<GestureScaleCenterGroupInfo, GestureScaleCenterGroupInfo> anchors = calculateAnchor(touchPoint,
                fromAdapter, toAdapter);
        // Either side can be missing when the touch point hits no group or the target has no
        // matching group; the scroll is then skipped entirely.
        if (anchors.first == null || anchors.second == null) {
            return Optional.empty();
        }

        // Enables vertical scrolling on the target before scrollWithOffset moves it.
        toAdapter.disableScrollVertical(false);
        Pair<GestureScaleCenterGroupInfo, GestureScaleCenterGroupInfo> afterScrollAnchors =
            scrollWithOffset(anchors, from, to);
        if (afterScrollAnchors.first == null || afterScrollAnchors.second == null) {
            return Optional.empty();
        }

        float fromItemHeight = fromAdapter.getItemHeight();
        // The target's item height comes from TimelineUtils for this mode pair rather than from
        // the target adapter's current value.
        float toItemHeight = TimelineUtils.calculateItemHeightByModeSwitch(fromAdapter, toAdapter);

        return Optional.of(getAlignResultInfo(afterScrollAnchors, fromItemHeight, toItemHeight));
    }

    /**
     * Returns both touch groups as a pair in which either element may be null; the caller checks
     * for that.
     */
    private Pair<GestureScaleCenterGroupInfo, GestureScaleCenterGroupInfo> calculateAnchor(
            Pair<Float, Float> touchPoint, TimeBucketAdapter fromAdapter, TimeBucketAdapter toAdapter) {
        GestureScaleCenterGroupInfo fromTouchCenter = fromAdapter
                .findTouchCenterGroup(touchPoint.first, touchPoint.second).orElse(null);

        // contentWidth is filled on the source group before matchGroup reads it.
        if (fromTouchCenter != null) {
            // calculate the contentWidth after scale
            fromTouchCenter.contentWidth = TimelineUtils.calculateContentWidth(fromAdapter);
        }

        // find the group in the target mode that matches the touched group
        GestureScaleCenterGroupInfo toTouchCenter = toAdapter.matchGroup(fromTouchCenter).orElse(null);
        return new Pair<>(fromTouchCenter, toTouchCenter);
    }

    /**
     * Compares the target group's offset Y with the source group's layout Y to choose one of three
     * scrolls. If the target group sits higher, the target goes to its top; if it sits lower by
     * more than the scroll range, the target goes to its end; otherwise it is scrolled to the
     * group with an offset. Each branch also sets mAlignLineFirstItemPosition on both anchors, and
     * the same pair is returned with those fields changed.
     */
    private Pair<GestureScaleCenterGroupInfo, GestureScaleCenterGroupInfo> scrollWithOffset(
        Pair<GestureScaleCenterGroupInfo, GestureScaleCenterGroupInfo> anchors, RecyclerView from,
        RecyclerView to) {
        GestureScaleCenterGroupInfo fromTouchCenter = anchors.first;
        GestureScaleCenterGroupInfo toTouchCenter = anchors.second;
        TimeBucketAdapter toAdapter = (TimeBucketAdapter) to.getAdapter();
        TimeBucketAdapter fromAdapter = (TimeBucketAdapter) from.getAdapter();
        // Called with false before any of the scroll branches run.
        toAdapter.updateExtraLayout(false);
        // Scrolling to the top: the source aligns on its first visible image and the target on
        // FIRST_IMG_POSITION.
        if (toTouchCenter.mFocusItemOffsetPosY < fromTouchCenter.mFocusItemLayoutPosY) {
            toAdapter.scrollToPosition(0);
            toAdapter.onFastScrollTo(0); // call manually
            fromTouchCenter.mAlignLineFirstItemPosition = findFirstShowImgPosition(from);
            toTouchCenter.mAlignLineFirstItemPosition = FIRST_IMG_POSITION;
            GalleryLog.debug(TAG, "scroll to first position");
        } else if (toTouchCenter.mFocusItemOffsetPosY > fromTouchCenter.mFocusItemLayoutPosY) {
            // The scroll range is measured only once and then reused, until setVerticalScrollRange
            // replaces it.
            if (mVerticalScrollRange == 0) {
                mVerticalScrollRange = getVerticalScrollRange(from, to);
            }

            // Example: offset Y 5000, range 3000 and layout Y 1500 give 2000 > 1500, so the target
            // jumps to its end and aligns at itemCount - 2.
            if (toTouchCenter.mFocusItemOffsetPosY - mVerticalScrollRange > fromTouchCenter.mFocusItemLayoutPosY) {
                int toScrollPosition = toAdapter.getItemCount() - 1;
                toAdapter.scrollToPosition(toScrollPosition);
                toAdapter.onFastScrollTo(toScrollPosition);
                fromTouchCenter.mAlignLineFirstItemPosition = findLastShowImgPosition(from);
                toTouchCenter.mAlignLineFirstItemPosition = toAdapter.getItemCount() - NUM_TWO;
                GalleryLog.debug(TAG, "scroll to last position");
            } else {
                // The offset scroll needs the source's view at the alignment position, because
                // clickOrScaleOffset reads that group's viewTop; without the view the target is
                // scrolled to the position with no offset.
                final RecyclerView.ViewHolder viewHolder = from
                        .findViewHolderForLayoutPosition(fromTouchCenter.mAlignLineFirstItemPosition);
                if (viewHolder != null) {
                    clickOrScaleOffset(anchors, fromAdapter, toAdapter);
                } else {
                    GalleryLog.debug(TAG, "viewHolder is null, mAlignLineFirstItemPosition "
                        + toTouchCenter.mAlignLineFirstItemPosition);
                    toAdapter.scrollToPosition(toTouchCenter.mAlignLineFirstItemPosition);
                }
                // onFastScrollTo is called after scrolling on every branch except the equal case.
                toAdapter.onFastScrollTo(toTouchCenter.mAlignLineFirstItemPosition);
            }
        } else {
            // When the two Y values are equal, no scroll happens and the anchors keep the
            // alignment positions they came with.
            GalleryLog.debug(TAG, "invalid mFocusItemOffsetPosY and mFocusItemLayoutPosY");
        }

        return anchors;
    }

    /**
     * Scrolls the target so its alignment line sits where the source group's top was. Example:
     * target image count 8 and row count 2 give imgViewSize 4; itemSubCount 13 gives 13 % 9 = 4,
     * so toOffset = itemHeight * (4 / 4 + 1) = 2 * itemHeight. At scale 2.0 that height is
     * subtracted from the source top, and the result is clamped to 0.
     */
    private void clickOrScaleOffset(Pair<GestureScaleCenterGroupInfo, GestureScaleCenterGroupInfo> anchors,
            TimeBucketAdapter fromAdapter, TimeBucketAdapter toAdapter) {
        GestureScaleCenterGroupInfo fromTouchCenter = anchors.first;
        GestureScaleCenterGroupInfo toTouchCenter = anchors.second;
        int fromOffset = fromTouchCenter.viewTop;

        // calculate to offset after switching
        int itemHeight = TimelineUtils.calculateItemHeightByModeSwitch(fromAdapter, toAdapter)
            + fromAdapter.getItemHeight();
        // images per row in the target mode
        int imgViewSize = toAdapter.getImageCount() / toAdapter.getRowCount();
        // The modulus by image count + 1 folds itemSubCount into one group's range before the row
        // index is taken.
        int totalSubCount = toAdapter.getImageCount() + 1;
        int currentImgSubCount = toTouchCenter.itemSubCount % totalSubCount;
        int toOffset = itemHeight * (currentImgSubCount / imgViewSize + 1);
        if (mScale == 2.0F) {
            toAdapter.scrollToPositionWithOffset(toTouchCenter.mAlignLineFirstItemPosition,
                Math.max(fromOffset - toOffset, 0));
        } else {
            toAdapter.scrollToPositionWithOffset(toTouchCenter.mAlignLineFirstItemPosition,
                Math.max(fromOffset, 0));
        }
    }

    /**
     * set vertical scroll range
     *
     * @param scrollRange scroll range
     */
    public void setVerticalScrollRange(int scrollRange) {
        mVerticalScrollRange = scrollRange;
    }

    /**
     * Turns off the target's scroll-disable flags around computeVerticalScrollRange and turns them
     * back on afterwards; when from and to are the same view, the flags are left off.
     */
    private int getVerticalScrollRange(RecyclerView from, RecyclerView to) {
        TimeBucketAdapter toAdapter = (TimeBucketAdapter) to.getAdapter();
        toAdapter.setDisableScrollIfScale(false);
        toAdapter.disableScrollVertical(false);
        final int range = to.computeVerticalScrollRange();
        if (from != to) {
            toAdapter.setDisableScrollIfScale(true);
            toAdapter.disableScrollVertical(true);
        }
        return range;
    }

    /**
     * get aligned result information according to the given from, to and offset.
     *
     * @param afterScrollAnchors afterScrollAnchors
     * @param fromItemHeight the itemHeight of the start mode
     * @param toItemHeight the itemHeight of the end mode
     * @return AlignResultInfo
     */
    private AlignResultInfo getAlignResultInfo(Pair<GestureScaleCenterGroupInfo,
        GestureScaleCenterGroupInfo> afterScrollAnchors, float fromItemHeight, float toItemHeight) {
        // If either anchor is null, the result keeps all-default fields.
        AlignResultInfo result = new AlignResultInfo();
        GestureScaleCenterGroupInfo fromSideAnchor = afterScrollAnchors.first;
        GestureScaleCenterGroupInfo toSideAnchor = afterScrollAnchors.second;
        if (fromSideAnchor != null && toSideAnchor != null) {
            // get old and new alignPosition for two modes
            result.oldAlignPosition = fromSideAnchor.mAlignLineFirstItemPosition;
            result.newAlignPosition = toSideAnchor.mAlignLineFirstItemPosition;
            result.fromItemHeight = fromItemHeight;
            result.toItemHeight = toItemHeight;
            result.fromTitleHeight = fromSideAnchor.mTitleViewH;
            result.toTitleHeight = toSideAnchor.mTitleViewH;
            result.fromSpanGap = fromSideAnchor.mSpanGap;
            result.toSpanGap = toSideAnchor.mSpanGap;
            // Stores which branch scrollWithOffset took, so fillFromAndToParam can apply
            // mTopOffset only when the target was scrolled to its top.
            result.isScrollTop = (toSideAnchor.mFocusItemOffsetPosY < fromSideAnchor.mFocusItemLayoutPosY);
        }
        return result;
    }

    /**
     * Called from animEnd when the views have been restored after the finishing animation ends or
     * is cancelled.
     */
    public interface AnimatorListener {
        void onAnimationEnd();
    }

    /**
     * the doScaling function
     *
     * @param from previous RecyclerView
     * @param to target RecyclerView
     * @param animValue animator value
     */
    public void doScaling(RecyclerView from, RecyclerView to, float animValue) {
        // The call is ignored when there is no alignment, no target, or when both views are the
        // same.
        if (mAlignResultInfo == null || to == null || from == to) {
            GalleryLog.info(TAG, "mAlignResultInfo is null");
            return;
        }

        // Remembered even when the adapter is not ready to animate, so doAnimation still resumes
        // from the latest gesture value.
        mLastScaleAnimValue = animValue;
        GalleryLog.debug(TAG, "animValue " + animValue);
        // While isCanAnimation is false, no view properties change, but the value is still stored.
        if (((TimeBucketAdapter) to.getAdapter()).isCanAnimation()) {
            changeAllViewsProperties(from, to, animValue);
        }
    }

    /**
     * the doScaleEnd function
     *
     * @param from previous RecyclerView
     * @param to target RecyclerView
     * @param needDoAnim true if need do animation
     */
    public void doScaleEnd(RecyclerView from, RecyclerView to, boolean needDoAnim, AnimatorListener listener) {
        // With needDoAnim false, views keep whatever properties the gesture left, except the
        // listed views, which are reset; the listener is not called on this path.
        GalleryLog.debug(TAG, "doScaleEnd called" + " resultInfo: " + mAlignResultInfo + " needDoAnim is " + needDoAnim);
        if (!needDoAnim) {
            mAlignResultInfo = null;
            resetAnimationParamsList();
        } else {
            doAnimation(from, to, listener);
        }
    }

    /**
     * Applies one interpolation step to both containers and every listed view. Example: a view
     * with startScale 1, endScale 0.52 and value 0.5 gets scale 1 + (0.52 - 1) * 0.5 = 0.76. The
     * list is built on the first call and rebuilt on any later call that finds it empty.
     */
    private void changeAllViewsProperties(final RecyclerView from, final RecyclerView to, float value) {
        if (from == null || to == null) {
            GalleryLog.debug(TAG, "from or to is null");
            return;
        }

        if (mAnimationParamsList.isEmpty()) {
            // if now mAnimationParamsList is null then generate it
            generateRecyclerViewAnimator(from, to);
        }

        // If generation produced nothing, this frame changes nothing, and the next call tries to
        // generate the list again.
        if (mAnimationParamsList.isEmpty()) {
            GalleryLog.error(TAG, "mAnimationParamsList is empty");
            return;
        }

        // from is old mode and to is new mode
        to.setVisibility(View.VISIBLE);
        // The two containers crossfade: the target's alpha follows value and the source's alpha
        // follows 1 - value.
        to.setAlpha(value);
        from.setVisibility(View.VISIBLE);
        from.setAlpha(1 - value);

        for (ViewAnimationParams params : mAnimationParamsList) {
            if (params.view != null) {
                // linear return beginX + (endX - beginX)* time
                params.view.setScaleX(params.startScale + (params.endScale - params.startScale) * value);
                params.view.setScaleY(params.startScale + (params.endScale - params.startScale) * value);
                params.view.setTranslationX(
                        params.startTransitionX + (params.endTransitionX - params.startTransitionX) * value);
                params.view.setTranslationY(
                        params.startTransitionY + (params.endTransitionY - params.startTransitionY) * value);
                // Title views use END_ALPHA, so their computed alpha can fall below zero and is
                // clamped here.
                float alpha = params.startAlpha + (params.endAlpha - params.startAlpha) * value;
                if (alpha < 0) {
                    alpha = 0;
                }
                params.view.setAlpha(alpha);
            } else {
                GalleryLog.error(TAG, " param view is null");
            }
        }

        GalleryLog.debug(TAG, "changeAllViewsProperties：value = " + value + "paramsList size = "
            + mAnimationParamsList.size());
    }

    /**
     * Finishes the transition from the last gesture value to 1. Updates are skipped while the
     * target adapter refuses animation, and animEnd runs on both end and cancel to restore the two
     * views.
     */
    private void doAnimation(final RecyclerView from, final RecyclerView to, final AnimatorListener listener) {
        GalleryLog.debug(TAG, "doAnimation called");
        float currentAlpha = mLastScaleAnimValue;
        long duration;
        // Example: a last gesture value of 0.4 gives (1 - 0.4) * 600 = 360 ms; a value of 1 gives
        // 0, which is then raised to 1 ms.
        duration = (long) ((ANIM_END_VALUE - currentAlpha) * ANIM_DURATION);
        // Cleared here so a later doAnimation without a new doScaling starts from 0.
        mLastScaleAnimValue = 0;
        GalleryLog.debug(TAG, "duration: " + duration);

        if (duration == 0) {
            duration = 1;
        }

        final TimeBucketAdapter toAdapter = (TimeBucketAdapter) to.getAdapter();

        ValueAnimator transitionAnim = ValueAnimator.ofFloat(currentAlpha, ANIM_END_VALUE);
        TimeInterpolator interpolator = AnimationUtils.loadInterpolator(from.getContext(),
            R.anim.cubic_bezier_interpolator_type_40_60);
        transitionAnim.setInterpolator(interpolator);
        transitionAnim.setDuration(duration);
        // Every frame rereads the target adapter's flag, so the animation can be paused mid-run
        // without being cancelled.
        transitionAnim.addUpdateListener(animation -> {
            if (animation == null || !toAdapter.isCanAnimation()) {
                GalleryLog.error(TAG, "animation is null");
                return;
            }

            float value = (Float) animation.getAnimatedValue();
            changeAllViewsProperties(from, to, value);
        });
        transitionAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                GalleryLog.debug(TAG, "onAnimationEnd");

                // clear mAnimationParamsList and set the visibility of timebucket
                animEnd(from, to, listener);
                // Only the normal end clears the adapter's animation flag; the cancel path leaves
                // it unchanged.
                toAdapter.setIsCanAnimation(false);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                GalleryLog.debug(TAG, "onAnimationCancel");
                animEnd(from, to, listener);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        transitionAnim.start();
    }

    /**
     * Restores both containers to full alpha, with only the target visible, then clears the
     * alignment and the list and notifies the listener last, so the listener sees the settled
     * state.
     */
    final void animEnd(RecyclerView from, RecyclerView to, AnimatorListener listener) {
        // restore the item
        from.setVisibility(View.INVISIBLE);
        to.setVisibility(View.VISIBLE);
        from.setAlpha(1f);
        to.setAlpha(1f);
        mAlignResultInfo = null;
        resetAnimationParamsList();
        if (listener != null) {
            listener.onAnimationEnd();
        }
    }

    /**
     * Resets every listed view's scale, translation and alpha through TimeBucketLayoutHelper
     * before dropping the references, so recycled views do not keep animation transforms.
     */
    private void resetAnimationParamsList() {
        mAnimationParamsList.forEach(param -> TimeBucketLayoutHelper.resetViewProperties(param.view));
        mAnimationParamsList.clear();
    }

    /**
     * Returns the first image position the source shows: a header maps to FIRST_IMG_POSITION, a
     * title maps to the next position, and anything else is returned as is.
     */
    private int findFirstShowImgPosition(RecyclerView recyclerView) {
        RecyclerView.Adapter<?> rAdapter = recyclerView.getAdapter();
        if (!(rAdapter instanceof TimeBucketAdapter)) {
            return INVALID_NUM;
        }

        TimeBucketAdapter dragViewAdapter = (TimeBucketAdapter) rAdapter;
        // If no holder is bound at this position, the raw first visible position is returned.
        int position = dragViewAdapter.findFirstVisibleItemPosition();
        final RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(position);
        if (holder instanceof HeaderViewHolder) {
            position = FIRST_IMG_POSITION;
        } else if (holder instanceof TimeBucketTitleViewHolder) {
            position++;
        } else {
            GalleryLog.doNothing();
        }
        return position;
    }

    /**
     * Returns the last visible position, stepping back by one when that position holds a
     * FlexibilitySizeViewHolder.
     */
    private int findLastShowImgPosition(RecyclerView recyclerView) {
        RecyclerView.Adapter<?> rAdapter = recyclerView.getAdapter();
        if (!(rAdapter instanceof TimeBucketAdapter)) {
            return INVALID_NUM;
        }

        TimeBucketAdapter dragViewAdapter = (TimeBucketAdapter) rAdapter;
        int lastItemPosition = dragViewAdapter.findLastVisibleItemPosition();
        if (recyclerView.findViewHolderForLayoutPosition(lastItemPosition)
            instanceof FlexibilitySizeViewHolder) {
            return lastItemPosition - 1;
        } else {
            return lastItemPosition;
        }
    }

    /**
     * Builds mAnimationParamsList in two passes: lines above the alignment position, then lines
     * from it downward, each pairing source lines with target lines. The target's upper lines are
     * collected before alignPositionAdjust runs, so they use the unadjusted newAlignPosition,
     * while all later collections use the adjusted positions.
     */
    private void generateRecyclerViewAnimator(RecyclerView from, RecyclerView to) {
        GalleryLog.debug(TAG, "generateRecyclerViewAnimator called");
        mAnimationParamsList.clear();
        if (mAlignResultInfo == null) {
            GalleryLog.info(TAG, "mAlignResultInfo is null");
            return;
        }

        List<LineAnimatorCollection> newUpLineAnimatorCollections = generateLineAnimatorCollection(to,
            mAlignResultInfo, false);
        alignPositionAdjust(from, to);
        // An empty upper target list is only logged; the lower pass still runs.
        if (newUpLineAnimatorCollections.isEmpty()) {
            mAnimationParamsList.clear();
            GalleryLog.error(TAG, "newUpLineAnimatorCollections is empty");
        }

        List<LineAnimatorCollection> oldUpLineAnimatorCollections = generateLineAnimatorCollection(from,
            mAlignResultInfo, true);
        // The matching code reads the adapters through these fields, so they must be set before
        // matchLineAnimator runs.
        mAlignResultInfo.from = from;
        mAlignResultInfo.to = to;

        matchLineAnimator(oldUpLineAnimatorCollections, newUpLineAnimatorCollections, mAnimationParamsList,
            mAlignResultInfo, true);

        List<LineAnimatorCollection> oldDownLineAnimatorCollections = generateDownLineAnimatorCollection(from,
            mAlignResultInfo, true);
        List<LineAnimatorCollection> newDownLineAnimatorCollections = generateDownLineAnimatorCollection(to,
            mAlignResultInfo, false);
        // If the target has no lower lines, everything gathered so far is discarded, and the next
        // doScaling call tries the whole build again.
        if (newDownLineAnimatorCollections.isEmpty()) {
            GalleryLog.error(TAG, "newDownLineAnimatorCollections is empty");
            mAnimationParamsList.clear();
            return;
        }

        matchLineAnimator(oldDownLineAnimatorCollections, newDownLineAnimatorCollections,
            mAnimationParamsList, mAlignResultInfo, false);
    }

    /**
     * Moves an alignment position to the first visible item when the other view already sits
     * exactly on its own alignment position. Example: if the target's first visible item equals
     * newAlignPosition and the source's first visible item is 5, oldAlignPosition becomes 5. The
     * second check compares against the value oldAlignPosition had before the first check.
     */
    private void alignPositionAdjust(RecyclerView from, RecyclerView to) {
        if (!(to.getAdapter() instanceof TimeBucketAdapter)
            || !(from.getAdapter() instanceof TimeBucketAdapter)) {
            return;
        }

        int oldTotalItemCount = mAlignResultInfo.oldAlignPosition;
        TimeBucketAdapter fromAdapter = (TimeBucketAdapter) from.getAdapter();
        TimeBucketAdapter toAdapter = (TimeBucketAdapter) to.getAdapter();
        if (toAdapter.findFirstVisibleItemPosition() == mAlignResultInfo.newAlignPosition
                && fromAdapter.findFirstVisibleItemPosition() != 0) {
            mAlignResultInfo.oldAlignPosition = fromAdapter.findFirstVisibleItemPosition();
        }

        if (fromAdapter.findFirstVisibleItemPosition() == oldTotalItemCount
                && toAdapter.findFirstVisibleItemPosition() != 0) {
            mAlignResultInfo.newAlignPosition = toAdapter.findFirstVisibleItemPosition();
        }
    }

    // calculate the up position's parameters
    private List<LineAnimatorCollection> generateLineAnimatorCollection(RecyclerView recyclerView,
        AlignResultInfo resultInfo, boolean isOldLine) {
        // Walks from the first visible position up to the position just before the alignment. A
        // missing view is skipped rather than aborting the pass. The list is reversed at the end,
        // so index 0 is the line nearest the alignment and later indices move upward.
        GalleryLog.debug(TAG, " generateLineAnimatorCollection called, isOld:" + isOldLine);
        TimeBucketAdapter recyclerAdapter = (TimeBucketAdapter) recyclerView.getAdapter();
        int firstItemPosition = recyclerAdapter.findFirstVisibleItemPosition();
        int startPosition = isOldLine ? resultInfo.oldAlignPosition : resultInfo.newAlignPosition;
        List<LineAnimatorCollection> upLineAnimatorCollections = new ArrayList<>(DOUBLE_ANIM_NUM);
        GalleryLog.debug(TAG, "firstItemPosition: " + firstItemPosition + " startPosition: " + startPosition);

        for (int i = firstItemPosition; i <= startPosition - 1; i++) {
            View itemView = recyclerAdapter.findViewByPosition(i).orElse(null);
            if (itemView == null) {
                GalleryLog.warning(TAG, " itemView is null: " + i + ", isOld: " + isOldLine);
                continue;
            }

            // Only view types 1 (image) and 0 (title) are collected; every other type is skipped.
            int itemType = recyclerAdapter.getItemViewType(i);
            if (itemType == 1) {
                // image item
                generateItemCollection(recyclerView, i, isOldLine, true, upLineAnimatorCollections);
            } else if (itemType == 0) {
                // title item, set item attributes
                ViewAnimationParams param = new ViewAnimationParams(itemView);
                LineAnimatorCollection collection = new LineAnimatorCollection();
                collection.isTitle = true;
                // Titles keep scale 1 and only fade, with the strongly negative END_ALPHA on the
                // side being hidden.
                param.startAlpha = isOldLine ? 1F : END_ALPHA;
                param.endAlpha = isOldLine ? END_ALPHA : 1F;
                param.startScale = 1;
                param.endScale = 1;
                collection.viewAnimationParams.add(param);
                upLineAnimatorCollections.add(collection);
            } else {
                GalleryLog.debug(TAG, "head view or footer view, needn't do animation");
            }
        }

        if (upLineAnimatorCollections.isEmpty()) {
            upLineAnimatorCollections.clear();
            return upLineAnimatorCollections;
        } else {
            // Reversing the list of lines does not change the order of items within each line.
            Collections.reverse(upLineAnimatorCollections);
            return upLineAnimatorCollections;
        }
    }

    /**
     * Adds one image to the current line, or starts a new line when the item is in column 0 or the
     * list is empty, so the items of one row share a LineAnimatorCollection. The flag selects the
     * pivot: true for lines above the alignment and false for lines below it.
     */
    private void generateItemCollection(RecyclerView recyclerView, int position, boolean isOldLine, boolean flag,
        final List<LineAnimatorCollection> list) {
        if (!(recyclerView.getAdapter() instanceof TimeBucketAdapter)) {
            return;
        }

        TimeBucketAdapter adapter = (TimeBucketAdapter) recyclerView.getAdapter();
        View itemView = adapter.findViewByPosition(position).orElse(null);
        ViewAnimationParams param = new ViewAnimationParams(itemView);

        ItemCoordinate itemCoordinate = adapter.getItemCoordinate(position);
        int spanCount = adapter.getSpanCount();
        // The column comes from the item's sub-index modulo the span count; the horizontal shift
        // below is computed from this column.
        int realIndex = itemCoordinate.subIndex % spanCount;

        // Example: from height 100, to height 50, from gap 4 and to gap 2 give an old end scale of
        // (50 + 2) / 100 = 0.52 and a new start scale of (100 + 4) / 50 = 2.08, so each side grows
        // or shrinks to the other side's cell size.
        float endScale = isOldLine
            ? (this.mAlignResultInfo.toItemHeight + this.mAlignResultInfo.toSpanGap)
            / this.mAlignResultInfo.fromItemHeight
            : (this.mAlignResultInfo.fromItemHeight + this.mAlignResultInfo.fromSpanGap)
            / this.mAlignResultInfo.toItemHeight;

        LineAnimatorCollection collection;
        if (realIndex == 0 || list.size() == 0) {
            collection = new LineAnimatorCollection();
            collection.isTitle = false;
            list.add(collection);
        } else {
            collection = list.get(list.size() - 1);
        }

        param.startAlpha = isOldLine ? 1F : 0F;
        param.endAlpha = isOldLine ? 0F : 1F;
        param.startScale = isOldLine ? 1 : endScale;
        param.endScale = !isOldLine ? 1 : endScale;

        // For column 3 with the same numbers, the new item starts at 3 * (4 - 2) + 3 * (100 - 50)
        // = 156 and ends at 0, while the old item moves from 0 to -156, so both travel between the
        // two column spacings.
        param.startTransitionX = isOldLine ? 0
            : realIndex * (this.mAlignResultInfo.fromSpanGap - this.mAlignResultInfo.toSpanGap)
                + realIndex * (this.mAlignResultInfo.fromItemHeight - this.mAlignResultInfo.toItemHeight);
        param.endTransitionX = isOldLine ? realIndex * (this.mAlignResultInfo.toSpanGap - this.mAlignResultInfo.fromSpanGap)
            + realIndex * (this.mAlignResultInfo.toItemHeight - this.mAlignResultInfo.fromItemHeight) : 0;
        // In right-to-left layouts, columns run in the other direction, so both horizontal shifts
        // are mirrored.
        if (GalleryUtils.isLayoutRTL()) {
            param.startTransitionX = 0 - param.startTransitionX;
            param.endTransitionX = 0 - param.endTransitionX;
        }

        setPrivot(flag, itemView);
        collection.viewAnimationParams.add(param);
    }

    /**
     * Pivots at the bottom edge for lines above the alignment and at the top edge for lines below
     * it, so items grow or shrink away from the alignment line; horizontally the pivot is on the
     * start edge.
     */
    private void setPrivot(boolean flag, View itemView) {
        if (itemView == null) {
            // itemview is null, maybe recyclerview is not layout complete
            GalleryLog.warning(TAG, " itemView is null, recyclerview is not layout complete");
            return;
        }

        if (flag == true) {
            itemView.setPivotY(itemView.getMeasuredHeight());
        } else {
            itemView.setPivotY(0);
        }

        if (GalleryUtils.isLayoutRTL()) {
            itemView.setPivotX(itemView.getMeasuredWidth());
        } else {
            itemView.setPivotX(0);
        }
    }

    // calculate the down position's parameters
    private List<LineAnimatorCollection> generateDownLineAnimatorCollection(RecyclerView recyclerView,
        AlignResultInfo resultInfo, boolean isOld) {
        // Walks from the alignment position to the last visible position. Unlike the upper pass, a
        // missing view clears the list and returns empty, and the walk stops at the first header
        // or footer. The result is not reversed, so index 0 is the alignment line.
        GalleryLog.debug(TAG, " generateDownLineAnimatorCollection called, isOld:" + isOld);
        if (!(recyclerView.getAdapter() instanceof TimeBucketAdapter)) {
            return Collections.emptyList();
        }

        TimeBucketAdapter recyclerAdapter = (TimeBucketAdapter) recyclerView.getAdapter();
        int lastItemPosition = recyclerAdapter.findLastVisibleItemPosition();
        int startPosition = isOld ? resultInfo.oldAlignPosition : resultInfo.newAlignPosition;
        GalleryLog.debug(TAG, " lastItemPosition: " + lastItemPosition + " startPosition: " + startPosition);

        List<LineAnimatorCollection> downLineAnimatorCollectionList = new ArrayList<>(DOUBLE_ANIM_NUM);
        for (int i = startPosition; i <= lastItemPosition; i++) {
            View itemView = recyclerAdapter.findViewByPosition(i).orElse(null);
            if (itemView == null) {
                GalleryLog.warning(TAG, " itemView is null, recyclerview is not layout complete");
                downLineAnimatorCollectionList.clear();
                return downLineAnimatorCollectionList;
            }

            int itemType = recyclerAdapter.getItemViewType(i);
            // Called before the view type is checked, so a title or header at FIRST_IMG_POSITION
            // also sets mTopOffset.
            fillTopOffset(i, isOld, itemView);
            if (itemType == 1) {
                // image item
                generateItemCollection(recyclerView, i, isOld, false,
                    downLineAnimatorCollectionList);
            } else if (itemType == 0) {
                // title item, set item attributes
                ViewAnimationParams param = new ViewAnimationParams(itemView);
                LineAnimatorCollection collection = new LineAnimatorCollection();
                collection.isTitle = true;

                param.startAlpha = isOld ? 1F : END_ALPHA;
                param.endAlpha = isOld ? END_ALPHA : 1F;
                param.startScale = 1;
                param.endScale = 1;

                collection.viewAnimationParams.add(param);
                downLineAnimatorCollectionList.add(collection);
            } else {
                GalleryLog.debug(TAG, "head view or footer view, needn't do animation");
                break;
            }
        }

        return downLineAnimatorCollectionList;
    }

    private void fillTopOffset(int position, boolean isOld, View itemView) {
        // Only the target side at position FIRST_IMG_POSITION updates the value; every other call
        // leaves the previous one.
        if (position == FIRST_IMG_POSITION && !isOld) {
            mTopOffset = itemView.getTop();
        }
    }

    /**
     * Pairs source lines with target lines in order for one direction. Each source title is
     * chained from the line before it; each source image line takes the next target image line,
     * and the target titles passed over on the way are chained as well. Unpaired lines on either
     * side are then chained from their neighbours. If either side is empty, nothing is added for
     * this direction.
     */
    private void matchLineAnimator(final List<LineAnimatorCollection> fromLineAnimatorCollections,
        final List<LineAnimatorCollection> toLineAnimatorCollections,
        final List<ViewAnimationParams> animationParamsList, AlignResultInfo alignResultInfo,
        boolean isUpDirection) {
        GalleryLog.debug(TAG, "matchLineAnimator called, isUpDirection is " + isUpDirection);
        int fromCollSize = fromLineAnimatorCollections.size();
        int toCollSize = toLineAnimatorCollections.size();
        if (fromCollSize == 0 || toCollSize == 0) {
            return;
        }

        if (!(alignResultInfo.from.getAdapter() instanceof TimeBucketAdapter)) {
            return;
        }

        TimeBucketAdapter fromAdapter = (TimeBucketAdapter) alignResultInfo.from.getAdapter();
        if (!(alignResultInfo.to.getAdapter() instanceof TimeBucketAdapter)) {
            return;
        }

        TimeBucketAdapter toAdapter = (TimeBucketAdapter) alignResultInfo.to.getAdapter();

        // The first line on each side gives the starting Y positions for the line cursors;
        // fillFromAndToParam receives the target's first param under the name fromParams.
        View fromView = fromLineAnimatorCollections.get(0).viewAnimationParams.get(0).view;
        ViewAnimationParams fromParams = toLineAnimatorCollections.get(0).viewAnimationParams.get(0);
        Pair<TimeBucketAdapter,TimeBucketAdapter> split = new Pair<>(fromAdapter, toAdapter);
        FromAndToModeParam fromAndToParam = fillFromAndToParam(fromView, fromParams, split, isUpDirection,
            alignResultInfo);

        // the last matched positions of old and new mode
        int oldMatchedIndex = -1;
        // Both indices stay at -1 when nothing is paired, so the remaining-line passes start at
        // index 0.
        int newMatchedIndex = -1;
        for (int i = 0; i < fromCollSize; i++) {
            LineAnimatorCollection fromLineAnimatorCollection = fromLineAnimatorCollections.get(i);
            // Source titles are not paired with anything; they follow the line before them.
            if (fromLineAnimatorCollection.isTitle) {
                matchTitleAnimator(i, fromLineAnimatorCollections, alignResultInfo, isUpDirection, true);
                continue;
            }

            // skip the titles of the new mode until the next item line is found
            while (newMatchedIndex + 1 < toCollSize) {
                // The target index advances monotonically across source lines, so each target line
                // is used once and target titles are consumed only when a later image line is
                // needed.
                newMatchedIndex++;
                LineAnimatorCollection toCollection = toLineAnimatorCollections.get(newMatchedIndex);
                if (toCollection.isTitle) {
                    matchTitleAnimator(newMatchedIndex, toLineAnimatorCollections, alignResultInfo, isUpDirection,
                        false);
                } else {
                    matchItemAnimator(fromAndToParam, isUpDirection, fromLineAnimatorCollection, toCollection,
                        animationParamsList);
                    // Records the last source index that received a partner; source lines after it
                    // are handled by matchOldLineAnimator.
                    oldMatchedIndex = i;
                    break;
                }
            }
        }

        // The cursors and the last-extra values left in fromAndToParam by the pairing loop carry
        // into these two passes.
        matchOldLineAnimator(oldMatchedIndex, fromLineAnimatorCollections, animationParamsList, alignResultInfo,
            fromAndToParam);
        matchNewLineAnimator(newMatchedIndex, toLineAnimatorCollections, animationParamsList, alignResultInfo,
            fromAndToParam);
    }

    /**
     * Starts both line cursors from the first line's edges and computes the line geometry.
     * Example: item height 100, row count 2 and slot gap 4 give a line height of 100 * 2 + 1 * 4 =
     * 204 and a per-row step of 204 / 2 = 102 with integer division.
     */
    private FromAndToModeParam fillFromAndToParam(View fromview, ViewAnimationParams fromParams,
        Pair<TimeBucketAdapter, TimeBucketAdapter> adapters, boolean isUpDirection, AlignResultInfo alignInfo) {
        FromAndToModeParam fromAndToParam = new FromAndToModeParam();
        fromAndToParam.oldLineBottomY = fromview.getBottom();
        fromAndToParam.oldLineTopY = fromview.getTop();
        fromAndToParam.newLineBottomY = fromParams == null ? 0 : fromParams.view.getBottom();
        fromAndToParam.newLineTopY = fromParams == null ? 0 : fromParams.view.getTop();
        // When the target was scrolled to its top, the difference between mTopOffset and the
        // source line's top is added to every paired move.
        fromAndToParam.topOffset = alignInfo.isScrollTop ? mTopOffset - fromAndToParam.oldLineTopY : 0;
        TimeBucketAdapter fromAdapter = adapters.first;
        TimeBucketAdapter toAdapter = adapters.second;
        // Makes both cursors start from the same edge before geometry is applied; source and
        // target keep separate starts only when both modes are MONTH.
        adaptIrregularAndBottom(isUpDirection, fromAdapter.getCurrentMode(), toAdapter.getCurrentMode(), fromAndToParam);
        int fromItemH = fromAdapter.getItemHeight();
        int fromSlotGap = fromAdapter.getSlotGap();
        int fromRowCount = fromAdapter.getRowCount();
        fromAndToParam.fromItemHeight = fromItemH * fromRowCount + (fromRowCount - 1) * fromSlotGap;
        int toItemH = TimelineUtils.calculateItemHeightByModeSwitch(fromAdapter, toAdapter);
        int toSlotGap = toAdapter.getSlotGap();
        int toRowCount = toAdapter.getRowCount();
        fromAndToParam.toItemHeight = toItemH * toRowCount + (toRowCount - 1) * toSlotGap;
        fromAndToParam.fromRowCount = fromRowCount;
        fromAndToParam.toRowCount = toRowCount;
        fromAndToParam.oldItemHeight = fromAndToParam.fromItemHeight / fromRowCount;
        fromAndToParam.newItemHeight = fromAndToParam.toItemHeight / toRowCount;
        fromAndToParam.fromSlotGap = fromSlotGap;
        fromAndToParam.toSlotGap = toSlotGap;
        fromAndToParam.mIsUpDirection = isUpDirection;
        return fromAndToParam;
    }

    /**
     * Moves one paired source line onto its target line and the target line in from the source
     * line's place, then steps both cursors by one line. Example above the alignment: oldY 800,
     * newY 700 and one source row give an end Y of (700 - 800) * 1 = -100 plus any extra and the
     * top offset.
     */
    private void matchItemAnimator(FromAndToModeParam fromAndToParamfrom, boolean isUpDirection,
        LineAnimatorCollection fromLineAnimatorCollection, LineAnimatorCollection toCollection,
        List<ViewAnimationParams> animationParamsList) {
        int oldY;
        int newY;
        // Above the alignment, the cursors track bottom edges and move upward; below it, they
        // track top edges and move downward. Only the source step adds the source span gap.
        if (isUpDirection) {
            oldY = fromAndToParamfrom.oldLineBottomY;
            fromAndToParamfrom.oldLineBottomY = fromAndToParamfrom.oldLineBottomY
                - fromAndToParamfrom.oldItemHeight - (int) this.mAlignResultInfo.fromSpanGap;
            newY = fromAndToParamfrom.newLineBottomY;
            fromAndToParamfrom.newLineBottomY = fromAndToParamfrom.newLineBottomY
                - fromAndToParamfrom.newItemHeight;
        } else {
            oldY = fromAndToParamfrom.oldLineTopY;
            fromAndToParamfrom.oldLineTopY = fromAndToParamfrom.oldLineTopY
                + fromAndToParamfrom.oldItemHeight + (int) this.mAlignResultInfo.fromSpanGap;
            newY = fromAndToParamfrom.newLineTopY;
            fromAndToParamfrom.newLineTopY = fromAndToParamfrom.newLineTopY + fromAndToParamfrom.newItemHeight;
        }

        // Each source item's extra is written to oldLastExtra, so the last item's value is the one
        // that remains for the unpaired source lines.
        for (ViewAnimationParams param : fromLineAnimatorCollection.viewAnimationParams) {
            int oldLastViewExtra = adaptOldLastView(fromAndToParamfrom, param.view);
            param.startTransitionY = 0;
            param.endTransitionY = (newY - oldY) * fromAndToParamfrom.fromRowCount + oldLastViewExtra
                + fromAndToParamfrom.topOffset;
            animationParamsList.add(param);

            // note oldLastExtra used in matchOldLineAnimator
            fromAndToParamfrom.oldLastExtra = oldLastViewExtra;
        }

        // Target items mirror the source move: they start displaced by the opposite distance,
        // scaled by the target row count, and end at 0, with the top offset subtracted instead of
        // added.
        for (ViewAnimationParams param : toCollection.viewAnimationParams) {
            int newLastViewExtra = adaptNewLastView(fromAndToParamfrom, param.view);
            // note it will be clear to understand why there will be a plus of (oldY - newY) by
            // considering that the beginY start from oldY, as the param.endTransitionY is 0,
            // it can be regarded as endY is 0, so (endY - beginY) = -oldY, but now it starts from
            // newY, so there will be a plus of (oldY - newY)
            param.startTransitionY = (oldY - newY) * fromAndToParamfrom.toRowCount + newLastViewExtra
                - fromAndToParamfrom.topOffset;
            param.endTransitionY = 0;
            animationParamsList.add(param);
            // note newLastExtra used in matchNewLineAnimator
            fromAndToParamfrom.newLastExtra = newLastViewExtra;
        }
    }

    /**
     * Copies one cursor start onto the other. A non-MONTH source takes the target's edge;
     * otherwise a non-MONTH target takes the source's edge; two MONTH modes keep both.
     */
    private void adaptIrregularAndBottom(boolean isUpDirection, TimeBucketPageViewMode oldMode,
        TimeBucketPageViewMode newMode, FromAndToModeParam fromAndToParamfrom) {
        if (oldMode != TimeBucketPageViewMode.MONTH) {
            if (isUpDirection) {
                fromAndToParamfrom.oldLineBottomY = fromAndToParamfrom.newLineBottomY;
            } else {
                fromAndToParamfrom.oldLineTopY = fromAndToParamfrom.newLineTopY;
            }
        } else if (newMode != TimeBucketPageViewMode.MONTH) {
            if (isUpDirection) {
                fromAndToParamfrom.newLineBottomY = fromAndToParamfrom.oldLineBottomY;
            } else {
                fromAndToParamfrom.newLineTopY = fromAndToParamfrom.oldLineTopY;
            }
        } else {
            GalleryLog.doNothing();
        }
    }

    /**
     * For a target line whose view is more than ITEM_HEIGHT_OFFSET shorter than a full line,
     * returns the height difference caused by its missing rows. This applies only above the
     * alignment. Example: line height 204, row step 102 and a view 102 tall give 1 present row out
     * of 2, so the extra is 1 * (step difference + gap difference).
     */
    private int adaptNewLastView(FromAndToModeParam fromAndToParamfrom, View newLastView) {
        if (fromAndToParamfrom.mIsUpDirection && fromAndToParamfrom.toItemHeight > newLastView.getBottom()
                - newLastView.getTop() + ITEM_HEIGHT_OFFSET) {
            float newRowCount = (float) (newLastView.getBottom() - newLastView.getTop())
                / fromAndToParamfrom.newItemHeight;
            return (int) ((fromAndToParamfrom.toRowCount - newRowCount)
                * (fromAndToParamfrom.newItemHeight - fromAndToParamfrom.oldItemHeight
                + fromAndToParamfrom.toSlotGap - fromAndToParamfrom.fromSlotGap));
        } else {
            return 0;
        }
    }

    /**
     * Source-side counterpart of adaptNewLastView; the signs of the height and gap differences are
     * swapped. Example: old step 102, new step 51, gaps 4 and 2 and one of two rows missing give
     * (2 - 1) * (102 - 51 + 4 - 2) = 53.
     */
    private int adaptOldLastView(FromAndToModeParam fromAndToParamfrom, View oldLastView) {
        if (fromAndToParamfrom.mIsUpDirection && fromAndToParamfrom.fromItemHeight > oldLastView.getBottom()
                - oldLastView.getTop() + ITEM_HEIGHT_OFFSET) {
            float oldRowCount = (float) (oldLastView.getBottom() - oldLastView.getTop())
                / fromAndToParamfrom.oldItemHeight;
            return (int) ((fromAndToParamfrom.fromRowCount - oldRowCount)
                * (fromAndToParamfrom.oldItemHeight - fromAndToParamfrom.newItemHeight
                + fromAndToParamfrom.fromSlotGap - fromAndToParamfrom.toSlotGap));
        } else {
            return 0;
        }
    }

    /**
     * note after this, the title at index i of lineAnimatorCollections
     * is updated and added to mAnimationParamsList
     **/
    private void matchTitleAnimator(int i, List<LineAnimatorCollection> lineAnimatorCollections,
        AlignResultInfo resultInfo, boolean isUpDirection, boolean flag1) {
        // flag1 true chains a source title, which moves from 0 to its end; false chains a target
        // title, which starts displaced and ends at 0. Either way, the title follows the previous
        // line by one item-height difference. Example: previous end -100, from height 100 and to
        // height 50 above the alignment give an end of -50.
        LineAnimatorCollection fromTitleLine = lineAnimatorCollections.get(i);
        if (i > 0) {
            // Returns without adding the title when Utils.isInRange rejects index i - 1.
            if (!Utils.isInRange(lineAnimatorCollections, i - 1)) {
                return;
            }
            LineAnimatorCollection preToAnimator = lineAnimatorCollections.get(i - 1);
            ViewAnimationParams param = fromTitleLine.viewAnimationParams.get(0);

            if (flag1 == true) {
                param.startTransitionY = 0;
                param.endTransitionY = isUpDirection
                    ? preToAnimator.viewAnimationParams.get(0).endTransitionY
                    + (resultInfo.fromItemHeight - resultInfo.toItemHeight)
                    : preToAnimator.viewAnimationParams.get(0).endTransitionY
                    + (resultInfo.toItemHeight - resultInfo.fromItemHeight);
            } else {
                param.startTransitionY = isUpDirection
                    ? preToAnimator.viewAnimationParams.get(0).startTransitionY
                    + (resultInfo.toItemHeight - resultInfo.fromItemHeight)
                    : preToAnimator.viewAnimationParams.get(0).startTransitionY
                    + (resultInfo.fromItemHeight - resultInfo.toItemHeight);
                param.endTransitionY = 0;
            }
            mAnimationParamsList.add(param);
        } else {
            // A title at index 0 has nothing to follow, so it is added with zero translation and
            // only fades.
            mAnimationParamsList.add(fromTitleLine.viewAnimationParams.get(0));
        }
    }

    /**
     * Chains every source line after the last paired one from the line before it; at index 0
     * nothing is paired at all, so its params are added with zero translation.
     */
    private void matchOldLineAnimator(int oldMatchedIndex,
        List<LineAnimatorCollection> fromLineAnimatorCollections,
        List<ViewAnimationParams> animationParamsList, AlignResultInfo alignResultInfo,
        FromAndToModeParam fromAndToParam) {
        int fromCollectionsSize = fromLineAnimatorCollections.size();
        for (int m = oldMatchedIndex + 1; m < fromCollectionsSize; m++) {
            LineAnimatorCollection fromLineAnimatorCollection = fromLineAnimatorCollections.get(m);
            if (m > 0) {
                LineAnimatorCollection preFromAnimator = fromLineAnimatorCollections.get(m - 1);
                matchAnimator(fromLineAnimatorCollection, preFromAnimator, animationParamsList, alignResultInfo,
                    fromAndToParam);
            } else {
                animationParamsList.addAll(fromLineAnimatorCollection.viewAnimationParams);
            }
        }
    }

    /**
     * A source title follows the previous line's end by the item-height difference, multiplied by
     * the source row count above the alignment but not below it; image lines go to
     * setAnimatorParams.
     */
    private void matchAnimator(LineAnimatorCollection collection, LineAnimatorCollection preAnimator,
        List<ViewAnimationParams> animationParamsList, AlignResultInfo alignResultInfo,
        FromAndToModeParam fromAndToParam) {
        if (collection.isTitle == true) {
            ViewAnimationParams param = collection.viewAnimationParams.get(0);
            param.startTransitionY = 0;
            param.endTransitionY = fromAndToParam.mIsUpDirection
                ? preAnimator.viewAnimationParams.get(0).endTransitionY
                + (alignResultInfo.fromItemHeight - alignResultInfo.toItemHeight) * fromAndToParam.fromRowCount
                : preAnimator.viewAnimationParams.get(0).endTransitionY
                + (alignResultInfo.toItemHeight - alignResultInfo.fromItemHeight);
            animationParamsList.add(param);
        } else {
            setAnimatorParams(collection, preAnimator, animationParamsList, alignResultInfo, fromAndToParam);
        }
    }

    // set parameter which initialed in matchAnimator
    private void setAnimatorParams(LineAnimatorCollection collection, LineAnimatorCollection preAnimator,
        List<ViewAnimationParams> animationParamsList, AlignResultInfo alignResultInfo,
        FromAndToModeParam fromAndToParam) {
        // Image lines after a title copy the title's end exactly. Otherwise, each line adds one
        // more line-height difference. Example below the alignment: previous end 0, heights 100
        // and 50, gaps 4 and 2 and one row give 0 + (50 - 100) + (2 - 4) = -52.
        for (ViewAnimationParams param : collection.viewAnimationParams) {
            param.startTransitionY = 0;
            if (preAnimator.isTitle == true) {
                param.endTransitionY = preAnimator.viewAnimationParams.get(0).endTransitionY;
            } else if (fromAndToParam.mIsUpDirection == true) {
                // The change in partial-row extra is applied against oldLastExtra, which this pass
                // reads but does not update.
                int oldLastViewExtra = adaptOldLastView(fromAndToParam, param.view);
                param.endTransitionY = preAnimator.viewAnimationParams.get(0).endTransitionY
                    + (alignResultInfo.fromItemHeight - alignResultInfo.toItemHeight) * fromAndToParam.fromRowCount
                    + oldLastViewExtra - fromAndToParam.oldLastExtra;
            } else {
                param.endTransitionY = preAnimator.viewAnimationParams.get(0).endTransitionY
                    + (alignResultInfo.toItemHeight - alignResultInfo.fromItemHeight) * fromAndToParam.fromRowCount
                    + (alignResultInfo.toSpanGap - alignResultInfo.fromSpanGap) * fromAndToParam.fromRowCount;
            }
            animationParamsList.add(param);
        }
    }

    // handle new line item animation
    private void matchNewLineAnimator(int newMatchedIndex,
        List<LineAnimatorCollection> toLineAnimatorCollections,
        List<ViewAnimationParams> animationParamsList, AlignResultInfo alignResultInfo,
        FromAndToModeParam fromAndToParam) {
        // Chains every target line after the last consumed one from the line before it; a line at
        // index 0 is added as it stands with zero translation.
        int toCollectionsSize = toLineAnimatorCollections.size();
        for (int p = newMatchedIndex + 1; p < toCollectionsSize; p++) {
            // note below is new line
            GalleryLog.debug(TAG, "new line not matched from i is " + p);
            LineAnimatorCollection toLineAnimatorCollection = toLineAnimatorCollections.get(p);
            if (p > 0) {
                LineAnimatorCollection preToCollection = toLineAnimatorCollections.get(p - 1);
                // A target title starts one item-height difference away from the previous line's
                // start and ends at 0.
                if (toLineAnimatorCollection.isTitle) {
                    ViewAnimationParams param = toLineAnimatorCollection.viewAnimationParams.get(0);
                    param.startTransitionY = fromAndToParam.mIsUpDirection
                        ? preToCollection.viewAnimationParams.get(0).startTransitionY
                        + (alignResultInfo.toItemHeight - alignResultInfo.fromItemHeight)
                        : preToCollection.viewAnimationParams.get(0).startTransitionY
                        + (alignResultInfo.fromItemHeight - alignResultInfo.toItemHeight);
                    param.endTransitionY = 0;
                    animationParamsList.add(param);
                } else if (preToCollection.isTitle) {
                    // Image lines right after a title take the title's start with the previous
                    // partial-row extra replaced by this view's extra, and record the new extra
                    // for the lines that follow.
                    for (ViewAnimationParams itemParam : toLineAnimatorCollection.viewAnimationParams) {
                        int newLastViewExtra = adaptNewLastView(fromAndToParam, itemParam.view);
                        itemParam.startTransitionY = preToCollection.viewAnimationParams.get(0).startTransitionY
                            - fromAndToParam.newLastExtra + newLastViewExtra;
                        itemParam.endTransitionY = 0;
                        // note newLastExtra used in matchNewLineAnimator
                        fromAndToParam.newLastExtra = newLastViewExtra;
                        animationParamsList.add(itemParam);
                    }
                } else {
                    matchNewLineItemAnimator(toLineAnimatorCollection.viewAnimationParams, fromAndToParam,
                        alignResultInfo, preToCollection.viewAnimationParams.get(0), animationParamsList);
                }
            } else {
                animationParamsList.addAll(toLineAnimatorCollection.viewAnimationParams);
            }
        }
    }

    /**
     * Each target image line starts one more line-height difference from the previous line's
     * start, scaled by the target row count; above the alignment, the partial-row extra is applied
     * against newLastExtra, which this method does not update.
     */
    private void matchNewLineItemAnimator(List<ViewAnimationParams> collectionParamsList,
        FromAndToModeParam fromAndToParam, AlignResultInfo resultInfo,
        ViewAnimationParams preCollectionParam, List<ViewAnimationParams> animationParamsList) {
        for (ViewAnimationParams itemParam : collectionParamsList) {
            if (fromAndToParam.mIsUpDirection == true) {
                int newLastViewExtra = adaptNewLastView(fromAndToParam, itemParam.view);
                itemParam.startTransitionY = preCollectionParam.startTransitionY
                    + (resultInfo.toItemHeight - resultInfo.fromItemHeight) * fromAndToParam.toRowCount
                    + newLastViewExtra
                    - fromAndToParam.newLastExtra;
            } else {
                itemParam.startTransitionY = preCollectionParam.startTransitionY
                    + (resultInfo.fromItemHeight - resultInfo.toItemHeight) * fromAndToParam.toRowCount
                    + (resultInfo.fromSpanGap - resultInfo.toSpanGap) * fromAndToParam.toRowCount;
            }
            itemParam.endTransitionY = 0;
            animationParamsList.add(itemParam);
        }
    }

    /**
     * Geometry and moving Y cursors for one direction's matching pass; fillFromAndToParam creates
     * a fresh instance for each call to matchLineAnimator, and the pairing and chaining steps
     * mutate it as they go.
     */
    private static final class FromAndToModeParam {
        private int fromRowCount;
        private int toRowCount;
        private int oldItemHeight;
        private int newItemHeight;
        private int oldLastExtra;
        private int newLastExtra;
        private int fromSlotGap;
        private int toSlotGap;
        private int oldLineBottomY;
        private int oldLineTopY;
        private int newLineBottomY;
        private int newLineTopY;
        private int topOffset;
        private int fromItemHeight;
        private int toItemHeight;
        private boolean mIsUpDirection;
    }

    /**
     * Start and end values for one view, interpolated linearly by changeAllViewsProperties; view
     * can be null when the item was not laid out, and such entries are skipped there with a log.
     */
    private static class ViewAnimationParams {
        float startScale;
        float endScale;
        float startTransitionX;
        float endTransitionX;
        float startTransitionY;
        float endTransitionY;
        float startAlpha;
        float endAlpha;
        View view;

        ViewAnimationParams(View view) {
            this.view = view;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("view: ").append(view).append(" startScale: ").append(startScale)
                .append(" endScale: ").append(endScale).append(" startTransitionX: ")
                .append(startTransitionX).append(" endTransitionX: ").append(endTransitionX)
                .append(" startTransitionY: ").append(startTransitionY).append(" endTransitionY: ")
                .append(endTransitionY).append(" startAlpha: ").append(startAlpha)
                .append(" endAlpha: ").append(endAlpha);
            return builder.toString();
        }
    }

    /**
     * One line of the grid: either a single title param or the image params of one row in column
     * order.
     */
    private static class LineAnimatorCollection {
        boolean isTitle;
        List<ViewAnimationParams> viewAnimationParams = new ArrayList<>();
    }

    // the bean used to store the info recorded for tracing back align
    private static class AlignResultInfo {
        /**
         * Layout positions where the source and target lines meet; the upper pass walks above them
         * and the lower pass starts at them.
         */
        int oldAlignPosition;
        int newAlignPosition;
        float fromItemHeight;
        float toItemHeight;
        float fromTitleHeight;
        float toTitleHeight;
        float fromSpanGap;
        float toSpanGap;
        boolean isScrollTop;
        /**
         * Filled in by generateRecyclerViewAnimator so the matching methods can reach both
         * adapters.
         */
        RecyclerView from;
        RecyclerView to;

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("AlignResultInfo{");
            builder.append(", oldAlignPosition=").append(oldAlignPosition);
            builder.append(", newAlignPosition=").append(newAlignPosition);
            builder.append(", fromItemHeight=").append(fromItemHeight);
            builder.append(", toItemHeight=").append(toItemHeight);
            builder.append(", fromTitleHeight=").append(fromTitleHeight);
            builder.append(", toTitleHeight=").append(toTitleHeight);
            builder.append(", fromSpanGap=").append(fromSpanGap);
            builder.append(", toSpanGap=").append(toSpanGap);
            builder.append('}');
            return builder.toString();
        }
    }
}
