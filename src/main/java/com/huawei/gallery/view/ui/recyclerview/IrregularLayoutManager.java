/*
 * Lays out a vertically scrolling gallery list whose items form irregular blocks, with each
 * block's rows, item rectangles and sizes supplied by a BlockInfoLookup. Layout and scrolling keep
 * a deque of VirtualBlockInfo objects in top-to-bottom order, each holding its block's top
 * coordinate and how many of its items have views. fill() takes one row of the pending block at a
 * time through layoutChunk() and then asks that block which block comes next. A full layout
 * anchors on a pending scroll, saved state or existing child, fills forward, realigns, fills
 * backward and forward again. Scrolling fills the incoming edge, shifts views and block offsets
 * together, and recycles whole blocks that leave the other edge.
 */
package com.huawei.gallery.view.ui.recyclerview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.app.timebucket.MoveSelectSmoothScroller;
import com.huawei.gallery.app.timebucket.normal.TimeBucketAdapter;
import com.huawei.gallery.app.timeline.utils.TimelineUtils;
import com.huawei.gallery.view.OnConfigurationChangeListener;
import com.huawei.gallery.view.RecyclerViewNavigator;
import com.huawei.gallery.view.config.SlotSpec;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Also answers the grid and item-size queries: slot count and gap come from the SlotSpec, and
 * getItemSize reports the size of the item that layoutChunk is currently laying out.
 */
public class IrregularLayoutManager extends RecyclerView.LayoutManager implements
        RecyclerView.SmoothScroller.ScrollVectorProvider, OnConfigurationChangeListener,
        RecyclerViewNavigator, GetItemSize, GridLayoutProvider, RecyclerViewItemFinder {
    private static final boolean ISDEBUG = false;
    private static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    private static final int VERTICAL = RecyclerView.VERTICAL;
    /**
     * Marks a pending scroll offset or anchor coordinate as unset; AnchorInfo.reset and
     * onLayoutCompleted return to it.
     */
    private static final int INVALID_OFFSET = Integer.MIN_VALUE;
    /**
     * Serves three roles: the default height of a simple block before it is measured, the start
     * value when a row's consumed height is picked, and the height above which a child is skipped
     * as not regular.
     */
    private static final int MAX_NORMAL_ITEM_HEIGHT = 500;
    /**
     * A size of -1 makes measurement use MATCH_PARENT for the width and WRAP_CONTENT for the
     * height instead of an exact size.
     */
    private static final int INVALID_ITEM_SIZE = -1;
    private static final int DEFAULT_ITEM_SIZE = 1;
    /**
     * getItemSize requires its output array to hold exactly a width and a height.
     */
    private static final int WIDTH_AND_HEIGHT = 2;
    /**
     * A simple block's step array has two entries: 0 for the top of its single row and the
     * measured height as the block height.
     */
    private static final int SIMPLE_MODE_STEP_SIZE = 2;
    private static final String TAG = LogTags.getAppTag(IrregularLayoutManager.class.getSimpleName());
    private final Activity mContext;
    private final SlotSpec mSpec;
    /**
     * Number of grid slots per row, taken from the SlotSpec and changed only through setSpanCount.
     */
    private int mSpanCount;
    /**
     * Post-layout position captured during the pre-layout pass; used as the fallback anchor when
     * neither pending data nor children give one.
     */
    private int cachePosition = 0;
    /**
     * Adapter position, width and height of the item being laid out, set by layoutChunk just
     * before it fetches the view.
     */
    private int currentPosition;
    private int mOrientation;
    /**
     * Created lazily by ensureLayoutState; holds the block deque, the pending block and the fill
     * counters shared by layout and scrolling.
     */
    private LayoutState mLayoutState;
    /**
     * Set to null whenever the orientation changes so ensureLayoutState builds one for the new
     * axis.
     */
    private OrientationHelper mOrientationHelper;
    /**
     * Reused for every chunk; fill resets it before each layoutChunk call.
     */
    private final LayoutChunkResult mLayoutChunkResult = new LayoutChunkResult();
    /**
     * One-shot scroll request consumed by the next layout and cleared in onLayoutCompleted.
     */
    private int mPendingScrollPosition = RecyclerView.NO_POSITION;
    private int mPendingScrollPositionOffset = INVALID_OFFSET;
    /**
     * Restored state waiting for the next layout; while it is set, assertNotInLayoutOrScroll skips
     * its check.
     */
    private SavedState mPendingSavedState = null;
    /**
     * Position and coordinate that the next full layout builds outward from.
     */
    private final AnchorInfo mAnchorInfo = new AnchorInfo();
    private boolean mIsCanScrollVertically = true;
    /**
     * When false, getExtraLayoutSpace returns 0 so no views are laid out beyond the visible area.
     */
    private boolean mIsOpenExtraLayout = true;
    private BlockInfoLookup mBlockInfoLookup;
    private LayoutRecycledListener mRecycledListener;
    private LayoutCompletedLister layoutCompletedLister;
    private int itemWidth;
    private int itemHeight;
    /**
     * Passed to MoveSelectSmoothScroller when a smooth scroll starts in move-select mode.
     */
    private int mMoveLocation;
    private TimeBucketAdapter mAdapter;

    /**
     * mOrientation starts at 0, which equals RecyclerView.HORIZONTAL, so setOrientation(VERTICAL)
     * passes its equality check, stores the axis and requests a layout.
     */
    public IrregularLayoutManager(final Activity activity, final SlotSpec slotSpec) {
        mContext = activity;
        mSpec = slotSpec;
        mSpanCount = slotSpec.getSlotCount(activity);
        setOrientation(VERTICAL);
    }

    /**
     * Sets up how the list's items move on a fling: the list keeps flinging on after the finger
     * leaves (the inertial scroll of the day view). Run once after the first layout.
     */
    public void initItemFlingEffect(HwRecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        recyclerView.enablePhysicalFling(true);
    }

    /**
     * Must be set before any layout, because every VirtualBlockInfo asks it for its block
     * description; onDestroy sets it back to null.
     */
    public void setBlockInfoLookup(BlockInfoLookup lookup) {
        mBlockInfoLookup = lookup;
    }

    @Override
    public int getSlotCount() {
        return mSpanCount;
    }

    @Override
    public int getSlotGap(Context context) {
        return mSpec.getSlotGap();
    }

    @Override
    public int getItemHeight() {
        // Square cell side: the width left after paddings and the gaps between slots, split
        // evenly; e.g. width 1080, no padding, 4 slots and gap 4 give (1080 - 12) / 4 = 267.
        int width = getWidth() - getPaddingStart() - getPaddingEnd() - (getSlotCount() - 1) * getSlotGap(mContext);
        return (int) ((float) width / (float) getSlotCount());
    }

    /**
     * The SlotSpec may report a different slot count for the new configuration; setSpanCount
     * relays out only when the count changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // set span count, this can trigger the relayout
        setSpanCount(mSpec.getSlotCount(mContext));
        GalleryLog.debug(TAG, "onConfigurationChanged");
    }

    public void setSpanCount(int spanCount) {
        // An unchanged count returns before validation and requests no layout; a count below one
        // throws.
        if (mSpanCount == spanCount) {
            return;
        }
        if (spanCount < 1) {
            throw new IllegalArgumentException("Invalid span count: " + spanCount);
        }
        mSpanCount = spanCount;
        requestLayout();
    }

    @Override
    public void getItemSize(int[] size, int index) {
        if (size.length != WIDTH_AND_HEIGHT) {
            throw new AssertionError();
        }
        if (currentPosition == index) {
            size[0] = itemWidth;
            size[1] = itemHeight;
        } else {
            size[0] = DEFAULT_ITEM_SIZE;
            size[1] = DEFAULT_ITEM_SIZE;
        }
    }

    /**
     * Passing true makes canScrollVertically return false, so RecyclerView stops sending vertical
     * scroll deltas.
     */
    public void disableScrollVertical(boolean disable) {
        mIsCanScrollVertically = !disable;
    }

    /**
     * True when the group lies between the first and last group ids of the blocks currently in the
     * deque; e.g. blocks of groups 3, 4 and 5 give true for 4 and false for 2 or 6. An empty deque
     * gives false. Blocks with a negative id, such as simple blocks whose id stays -1, are passed
     * over, and if no block has an id of zero or more the result is true. Needs a layout to have
     * created mLayoutState.
     */
    public boolean isGroupDataLoaded(int group) {
        // Snapshot in deque order, head first, so index 0 is the topmost block.
        Object[] array = mLayoutState.mVirtualBlockInfoDeque.toArray();
        final int length = array.length;
        if (length == 0) {
            return false;
        }
        int lastGroupId = Integer.MIN_VALUE;
        // Scans from the bottom for the last block carrying a real group id.
        for (int i = length - 1; i >= 0; i--) {
            if (array[i] instanceof VirtualBlockInfo) {
                lastGroupId = ((VirtualBlockInfo) array[i]).getGroupId();
                if (lastGroupId >= 0) {
                    if (group > lastGroupId) {
                        return false;
                    }
                    break;
                }
            }
        }
        int firstGroupId = Integer.MAX_VALUE;
        // Scans from the top for the first block carrying a real group id.
        for (int i = 0; i < length; i++) {
            if (array[i] instanceof VirtualBlockInfo) {
                firstGroupId = ((VirtualBlockInfo) array[i]).getGroupId();
                if (firstGroupId >= 0) {
                    if (group < firstGroupId) {
                        return false;
                    }
                    break;
                }
            }
        }
        GalleryLog.debug(TAG, " lastGroupId " + lastGroupId + " firstGroupId " + firstGroupId
                + " groupId " + group);
        return true;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Indices are set only while children exist; both come from the visibility search over the
        // padded area.
        if (getChildCount() > 0) {
            event.setFromIndex(findFirstVisibleItemPosition());
            event.setToIndex(findLastVisibleItemPosition());
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // A restore not yet applied by a layout is returned as a copy, so saving again before
        // layout keeps the same anchor.
        if (mPendingSavedState != null) {
            return new SavedState(mPendingSavedState);
        }
        SavedState state = new SavedState();
        // Anchor is the first child and its distance from the padded start; e.g. a child top at 40
        // with padding 16 saves offset 24.
        if (getChildCount() > 0) {
            ensureLayoutState();
            View child = getChildClosestToStart();
            state.mAnchorPosition = getPosition(child);
            state.mAnchorOffset = mOrientationHelper.getDecoratedStart(child)
                    - mOrientationHelper.getStartAfterPadding();
        } else {
            // With no children the saved position becomes NO_POSITION, so a later restore falls
            // back to the other anchor sources.
            state.invalidateAnchor();
        }
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Stored until the next layout, which turns its anchor into the pending scroll position;
        // onLayoutCompleted then clears it.
        if (state instanceof SavedState) {
            mPendingSavedState = (SavedState) state;
            requestLayout();
        } else {
            GalleryLog.debug(TAG, "invalid saved state class");
        }
    }

    @Override
    public boolean canScrollHorizontally() {
        // default not scrolling in horizontal
        return false;
    }

    @Override
    public boolean canScrollVertically() {
        return mIsCanScrollVertically;
    }

    /**
     * Only HORIZONTAL and VERTICAL are accepted; the helper is dropped so the next
     * ensureLayoutState creates one for the new axis.
     */
    private void setOrientation(int orientation) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation:" + orientation);
        }
        assertNotInLayoutOrScroll(null);
        if (orientation == mOrientation) {
            return;
        }
        mOrientation = orientation;
        mOrientationHelper = null;
        requestLayout();
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    /**
     * Output of one layoutChunk call read by fill: mConsumed is the height the row used,
     * mIsFinished stops the fill loop, and mIsIgnoreConsumed is set when a removed or changed item
     * was laid out.
     */
    protected static class LayoutChunkResult {
        int mConsumed;
        boolean mIsFinished;
        boolean mIsIgnoreConsumed;

        void resetInternal() {
            mConsumed = 0;
            mIsFinished = false;
            mIsIgnoreConsumed = false;
        }
    }

    /**
     * Extra space laid out beyond the visible area, a quarter of the total space; e.g. 2000 pixels
     * give 500. Returns 0 when the adapter is in move-select mode or extra layout has been
     * switched off.
     */
    private int getExtraLayoutSpace() {
        if (mAdapter != null && mAdapter.isOnMoveSelectMode() || !mIsOpenExtraLayout) {
            return 0;
        }
        return mOrientationHelper.getTotalSpace() / 4;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView,
                                       RecyclerView.State state, int position) {
        // Null arguments are ignored; otherwise mAdapter must already be set, since its mode picks
        // the scroller.
        if (recyclerView == null || state == null) {
            return;
        }

        // In move-select mode a MoveSelectSmoothScroller built with the stored move location
        // drives the scroll; otherwise the base LayoutManager behaviour is used.
        if (mAdapter.isOnMoveSelectMode()) {
            MoveSelectSmoothScroller scroller = new MoveSelectSmoothScroller(recyclerView.getContext(),
                    mMoveLocation, this);
            scroller.setTargetPosition(position);
            startSmoothScroll(scroller);
        } else {
            super.smoothScrollToPosition(recyclerView, state, position);
        }
    }

    /**
     * Read at the next smooth scroll started in move-select mode.
     */
    public void setMoveLocation(int location) {
        mMoveLocation = location;
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        if (getChildCount() == 0) {
            return null;
        }
        final int firstChildPos = getPosition(getChildAt(0));
        final int direction = targetPosition < firstChildPos ? -1 : 1;
        if (mOrientation == HORIZONTAL) {
            return new PointF(direction, 0);
        } else {
            return new PointF(0, direction);
        }
    }

    /**
     * Rebuilds the screen from the anchor alone in three passes. The first fills toward the end
     * from the anchor's block; the content is then moved to close a gap at the bottom or to put
     * the anchor view at its coordinate. The second fills toward the start and moves content up if
     * it ends below the padded start; the third fills any space that move opened at the bottom.
     */
    void refreshLayout(RecyclerView.Recycler recycler, RecyclerView.State state) {
        TraceControllerUtils.beginSection("onLayoutChildren");
        // Every view is scrapped and the deque emptied, so the anchor block becomes the only
        // block; because rendering starts at its first item, views of items above the anchor in
        // the same block are laid out too.
        detachAndScrapAttachedViews(recycler);
        mLayoutState.mInfinite = false;
        mLayoutState.mVirtualBlockInfoDeque.clear();
        mLayoutState.mPendingVbInfo = new VirtualBlockInfo(LayoutState.LAYOUT_END,
                mAnchorInfo.mPosition, mAnchorInfo.mCoordinate);
        mLayoutState.mVirtualBlockInfoDeque.addFirst(mLayoutState.mPendingVbInfo);
        // Space to fill downward: from the bottom of the anchor block's rendered rows to the
        // padded end, plus extra space when the last scroll went that way.
        final VirtualBlockInfo lastBlock = mLayoutState.mVirtualBlockInfoDeque.getLast();
        // First forward
        int remainingSpace = mOrientationHelper.getEndAfterPadding()
                - lastBlock.getCurrentAvailableByRow(LayoutState.LAYOUT_END)
                + getLayoutExtraSize(LayoutState.LAYOUT_END);
        updateLayoutState(LayoutState.LAYOUT_END, remainingSpace, state);
        GalleryLog.debug(TAG, "currentPosition: " + currentPosition + " remainingSpace: "
                + mLayoutState.mAvailable);
        fill(recycler, mLayoutState, state);
        final VirtualBlockInfo lastBlock2 = mLayoutState.mVirtualBlockInfoDeque.getLast();
        // A positive value is the gap left below the last block after the forward fill; everything
        // moves down by it, e.g. end 2000 and last bottom 1700 shift the content by +300, leaving
        // the top for the backward pass to fill.
        int scrolled = mOrientationHelper.getEndAfterPadding()
                - lastBlock2.getCurrentAvailableByRow(LayoutState.LAYOUT_END);
        GalleryLog.debug(TAG, "firstLayoutDistance is " + remainingSpace + "Scrolled is "
                + scrolled);
        if (scrolled > 0) {
            offsetViewAndVb(scrolled);
        } else {
            // Otherwise the content moves so the anchor view starts at the anchor coordinate; when
            // the anchor view is not attached the shift is 0.
            offsetViewAndVb(getPositionStart(mAnchorInfo.mPosition, mAnchorInfo.mCoordinate));
        }

        // Second backward
        remainingSpace = mLayoutState.mVirtualBlockInfoDeque
                .getFirst().getCurrentAvailableByRow(LayoutState.LAYOUT_START)
                - mOrientationHelper.getStartAfterPadding()
                + getLayoutExtraSize(LayoutState.LAYOUT_START);
        // Space to fill upward: from the first block's top to the padded start, plus extra space
        // when the last scroll went toward the start.
        updateLayoutState(LayoutState.LAYOUT_START, remainingSpace, state);
        fill(recycler, mLayoutState, state);
        // A positive value means the first block still starts below the padded start after the
        // backward fill, so content moves up by it; e.g. top 60 and padding 16 shift by -44.
        int start = mLayoutState.mVirtualBlockInfoDeque.getFirst().mOffset
                - mOrientationHelper.getStartAfterPadding();
        GalleryLog.debug(TAG, "secondLayoutDistance is " + remainingSpace + "second Scrolled is "
                + start);
        if (start > 0) {
            offsetViewAndVb(-start);
        }

        // Third forward
        final VirtualBlockInfo lastBlock3 = mLayoutState.mVirtualBlockInfoDeque.getLast();
        // The third pass fills only the space exposed at the bottom by the upward shift, with no
        // extra added.
        remainingSpace = mOrientationHelper.getEndAfterPadding()
                - lastBlock3.getCurrentAvailableByRow(LayoutState.LAYOUT_END);
        updateLayoutState(LayoutState.LAYOUT_END, remainingSpace, state);
        fill(recycler, mLayoutState, state);
        GalleryLog.debug(TAG, "thirdLayoutDistance is " + remainingSpace + "scrolled is " + start);

        // Outside pre-layout the helper records the current total space; in pre-layout the anchor
        // is cleared so the real pass computes a new one.
        if (!state.isPreLayout()) {
            // Update the mark
            mOrientationHelper.onLayoutComplete();
        } else {
            mAnchorInfo.reset();
        }
        TraceControllerUtils.endSection();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (recycler == null || state == null) {
            GalleryLog.debug(TAG, "onLayoutChildren input para invalid");
            return;
        }

        // With no items the views are only scrapped; the block deque is left as it is.
        if (getItemCount() == 0) {
            GalleryLog.debug(TAG, "item count = 0, detachAndScrapAttachedViews");
            detachAndScrapAttachedViews(recycler);
            return;
        }

        // The pre-layout pass adds no views: it records the first child as anchor and caches where
        // that item lands after the change. A child must exist here.
        if (state.isPreLayout()) {
            ensureLayoutState();
            View child = getChildClosestToStart();
            mAnchorInfo.mPosition = getPosition(child);
            mAnchorInfo.mCoordinate = mOrientationHelper.getDecoratedStart(child)
                    - mOrientationHelper.getStartAfterPadding();
            cachePostLayoutPosition(recycler, state);
            GalleryLog.debug(TAG, "state.isPreLayout()");
            return;
        }

        // A pending restore or scroll against an empty data set recycles every view instead of
        // laying out.
        if ((mPendingSavedState != null || mPendingScrollPosition != RecyclerView.NO_POSITION)
                && state.getItemCount() == 0) {
            GalleryLog.debug(TAG, "item count = 0, removeAndRecycleAllViews");
            removeAndRecycleAllViews(recycler);
            return;
        }

        // A valid saved anchor becomes the pending scroll position; updateAnchorFromPendingData
        // then applies the saved offset as well.
        if (mPendingSavedState != null && mPendingSavedState.hasValidAnchor()) {
            mPendingScrollPosition = mPendingSavedState.mAnchorPosition;
        }
        ensureLayoutState();
        // Recycling is off during a full layout so fill keeps every view while the passes shift
        // content; scrollBy turns it back on.
        mLayoutState.mIsRecycle = false;
        if (!mAnchorInfo.mIsValid || mPendingScrollPosition != RecyclerView.NO_POSITION
                || mPendingSavedState != null) {
            mAnchorInfo.reset();
            updateAnchorInfoForLayout(recycler, state, mAnchorInfo);
            mAnchorInfo.mIsValid = true;
        }
        refreshLayout(recycler, state);
    }

    /**
     * Moves views and every block's offset by the same amount, keeping block coordinates matched
     * to the views; a positive offset moves content down.
     */
    private void offsetViewAndVb(int offset) {
        mOrientationHelper.offsetChildren(offset);
        // adjust VirtualBlockInfo offset
        Iterator<VirtualBlockInfo> vbIterator = mLayoutState.mVirtualBlockInfoDeque.iterator();
        while (vbIterator.hasNext()) {
            vbIterator.next().mOffset += offset;
        }
    }

    /**
     * Returns the shift that puts the view at the given position at originalStart; e.g. wanted 100
     * with the view at 130 gives -30. Returns 0 when no attached child has that position.
     */
    private int getPositionStart(int position, int originalStart) {
        int start;
        View view;
        for (int i = 0; i < getChildCount(); i++) {
            view = getChildAt(i);
            if (view == null) {
                continue;
            }

            if (getPosition(view) == position) {
                start = mOrientationHelper.getDecoratedStart(view);
                return originalStart - start;
            }
        }
        GalleryLog.error(TAG, "getPositionStart find nothing + position" + position
                + " originalStart is " + originalStart);
        return 0;
    }

    public void setListener(LayoutCompletedLister lister) {
        layoutCompletedLister = lister;
    }

    public void setRecycledListener(LayoutRecycledListener lister) {
        mRecycledListener = lister;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        mPendingSavedState = null;
        mPendingScrollPosition = RecyclerView.NO_POSITION;
        mPendingScrollPositionOffset = INVALID_OFFSET;
        mAnchorInfo.reset();
        if (layoutCompletedLister != null) {
            layoutCompletedLister.onLayoutFinished(state);
        }
    }

    /**
     * Sources are tried in order: a pending scroll or restore, then the current children, then the
     * padded start with cachePosition when it is above 0 and below the item count, or position 0
     * otherwise.
     */
    private void updateAnchorInfoForLayout(RecyclerView.Recycler recycler, RecyclerView.State state,
                                           AnchorInfo anchorInfo) {
        if (updateAnchorFromPendingData(state, anchorInfo)) {
            return;
        }
        if (updateAnchorFromChildren(state, anchorInfo)) {
            return;
        }
        anchorInfo.assignCoordinateFromPadding();
        anchorInfo.mPosition = cachePosition > 0 && cachePosition < getItemCount() ? cachePosition : 0;
    }

    /**
     * Uses the child chosen by findReferenceChild, preferring one that is in bounds and not
     * removed; without children or a usable child the caller falls back to padding.
     */
    private boolean updateAnchorFromChildren(RecyclerView.State state, AnchorInfo anchorInfo) {
        if (getChildCount() == 0) {
            return false;
        }
        final View referenceChild = findReferenceChild(state);
        if (referenceChild == null) {
            return false;
        }
        anchorInfo.assignFromView(referenceChild);
        // a reference child outside the visible area is anchored to the padding instead
        if (supportsPredictiveItemAnimations()) {
            final boolean notVisible = mOrientationHelper.getDecoratedStart(referenceChild)
                    >= mOrientationHelper.getEndAfterPadding()
                    || mOrientationHelper.getDecoratedEnd(referenceChild)
                    < mOrientationHelper.getStartAfterPadding();
            if (notVisible) {
                anchorInfo.mCoordinate = mOrientationHelper.getStartAfterPadding();
            }
        }
        return true;
    }

    /**
     * Returns false in pre-layout or with no pending scroll. An out-of-range pending position is
     * cleared along with its offset and the caller falls back to the children.
     */
    private boolean updateAnchorFromPendingData(RecyclerView.State state, AnchorInfo anchorInfo) {
        if (state.isPreLayout() || mPendingScrollPosition == RecyclerView.NO_POSITION) {
            return false;
        }
        if (mPendingScrollPosition < 0 || mPendingScrollPosition >= state.getItemCount()) {
            mPendingScrollPosition = RecyclerView.NO_POSITION;
            mPendingScrollPositionOffset = INVALID_OFFSET;
            return false;
        }
        anchorInfo.mPosition = mPendingScrollPosition;
        // A saved offset takes precedence and is measured from the padded start.
        if (mPendingSavedState != null && mPendingSavedState.hasValidAnchor()) {
            anchorInfo.mCoordinate = mOrientationHelper.getStartAfterPadding()
                    + mPendingSavedState.mAnchorOffset;
            return true;
        }
        // With no explicit offset, an attached view keeps its current top unless it is taller than
        // the total space; a view that is not attached, or too tall, goes to the padded start.
        if (mPendingScrollPositionOffset == INVALID_OFFSET) {
            final View child = findViewByPosition(mPendingScrollPosition);
            if (child != null) {
                if (mOrientationHelper.getDecoratedMeasurement(child) > mOrientationHelper.getTotalSpace()) {
                    anchorInfo.assignCoordinateFromPadding();
                    return true;
                }
                anchorInfo.mCoordinate = mOrientationHelper.getDecoratedStart(child);
            } else {
                anchorInfo.assignCoordinateFromPadding();
            }
            return true;
        }
        // An explicit offset is measured from the padded start; e.g. padding 16 and offset 200
        // give coordinate 216.
        anchorInfo.mCoordinate = mOrientationHelper.getStartAfterPadding() + mPendingScrollPositionOffset;
        return true;
    }

    /**
     * Called at the end of onLayoutCompleted, after the pending scroll and restore data are
     * cleared.
     */
    public interface LayoutCompletedLister {
        void onLayoutFinished(RecyclerView.State state);
    }

    /**
     * Called once for each recycleChild call that removes views, with the side views left from and
     * the adapter position of a boundary child.
     */
    public interface LayoutRecycledListener {
        void onRecycled(int layoutDirection, int viewPosition);
    }

    /**
     * Sizes are passed to measurement as height and width, with negative values meaning wrap or
     * fill; coordinates are offsets from the block's top and from the padded start edge. itemWidth
     * and itemHeight are what getItemSize reports while the item is laid out.
     */
    public static class ItemLayoutInfo {
        private int itemVerticalSize;
        private int itemHorizontalSize;
        private int itemVerticalCoordinate;
        private int itemHorizontalCoordinate;
        private int itemWidth;
        private int itemHeight;

        public ItemLayoutInfo(int itemVerticalSize,
                              int itemHorizontalSize,
                              int itemVerticalCoordinate,
                              int itemHorizontalCoordinate) {

            this.itemVerticalSize = itemVerticalSize;
            this.itemHorizontalSize = itemHorizontalSize;
            this.itemVerticalCoordinate = itemVerticalCoordinate;
            this.itemHorizontalCoordinate = itemHorizontalCoordinate;
            itemWidth = DEFAULT_ITEM_SIZE;
            itemHeight = DEFAULT_ITEM_SIZE;
        }

        /**
         * The array must hold at least six values in this order: vertical size, horizontal size,
         * vertical coordinate, horizontal coordinate, width, height.
         */
        public ItemLayoutInfo(int[] blockInfoParas) {
            this.itemVerticalSize = blockInfoParas[0];
            this.itemHorizontalSize = blockInfoParas[1];
            this.itemVerticalCoordinate = blockInfoParas[2];
            this.itemHorizontalCoordinate = blockInfoParas[3];
            itemWidth = blockInfoParas[4];
            itemHeight = blockInfoParas[5];
        }

        @Override
        public String toString() {
            return "BlockInfo{, itemVerticalSize=" + itemVerticalSize
                    + ", itemHorizontalSize=" + itemHorizontalSize
                    + ", itemVerticalCoordinate=" + itemVerticalCoordinate
                    + ", itemHorizontalCoordinate=" + itemHorizontalCoordinate + '}';
        }
    }

    /**
     * mColList is the 1-based index into the owning block's mStepSize for the row the item belongs
     * to; consecutive entries with the same value are laid out together as one chunk. mAdjust is
     * set only for a simple block's single item.
     */
    public static class LayoutOrder {
        ItemLayoutInfo mItemLayoutInfo;
        int mAdapterPosition;
        AdjustOffset mAdjust;
        int mColList;

        public LayoutOrder(int adapterPosition, int targetCol, ItemLayoutInfo layoutInfo) {
            mAdapterPosition = adapterPosition;
            mColList = targetCol;
            mItemLayoutInfo = layoutInfo;
        }
    }

    /**
     * mStepSize holds cumulative row offsets inside the block: entry i is the top of row i + 1 and
     * the last entry is the block height. E.g. [0, 120, 300] describes two rows and a block 300
     * high.
     */
    public static class LayoutControlInfo {
        ArrayList<LayoutOrder> mInfoItems;
        int mMeasuredHeight = MAX_NORMAL_ITEM_HEIGHT;
        int[] mStepSize;
        int mStartPosition;
        final int mRowCounts;
        int mGroupId = -1;
        boolean isSimpleMode = true;

        /**
         * The row count is one less than the step array length; the array is cloned, so later
         * changes by the caller do not move this block.
         */
        public LayoutControlInfo(int startPosition, int groupId, int[] stepSize,
                                 ArrayList<LayoutOrder> layoutOrders) {
            mInfoItems = new ArrayList<>();
            mStartPosition = startPosition;
            mInfoItems = layoutOrders;
            isSimpleMode = false;
            mRowCounts = stepSize.length - 1;
            mStepSize = stepSize.clone();
            mGroupId = groupId;
        }

        /**
         * Simple mode: a single item at startPosition in row 1 with -1 sizes, so it fills the
         * width and wraps its height. The block counts as 500 high until setMeasuredHeight
         * supplies the real height.
         */
        public LayoutControlInfo(int startPosition) {
            mInfoItems = new ArrayList<>();
            mStartPosition = startPosition;
            mRowCounts = 1;
            mStepSize = new int[SIMPLE_MODE_STEP_SIZE];
            mStepSize[1] = mMeasuredHeight;
            LayoutOrder layoutOrder = new LayoutOrder(mStartPosition, 1,
                    new ItemLayoutInfo(INVALID_ITEM_SIZE, INVALID_ITEM_SIZE, 0, 0));
            mInfoItems.add(layoutOrder);
        }

        public int getGroupId() {
            return mGroupId;
        }

        int getStartPosition() {
            return mStartPosition;
        }

        /**
         * Keeps the step array's block-height entry equal to the measured height so row and block
         * queries agree.
         */
        void setMeasuredHeight(int height) {
            mMeasuredHeight = height;
            mStepSize[1] = mMeasuredHeight;
        }

        private int getBlockRowCounts() {
            return mRowCounts;
        }

        ArrayList<LayoutOrder> getInfoItems() {
            return mInfoItems;
        }

        /**
         * A simple block always counts one item, whatever its list holds.
         */
        int getItemCountOfBlock() {
            if (isSimpleMode) {
                return 1;
            }
            return mInfoItems.size();
        }

        /**
         * Returns the top of the row that holds targetPosition; e.g. with steps [0, 120, 300] an
         * item in row 2 gives 120. A position not found is treated as row 1 and gives 0, and a
         * simple block gives 0.
         */
        int getTartgetAbsPositionHeightInBlock(int targetPosition) {
            if (isSimpleMode) {
                return 0;
            }

            final Iterator<LayoutOrder> infoItemsIterator = mInfoItems.iterator();
            int rowIndexInBlock = 1;
            while (infoItemsIterator.hasNext()) {
                final LayoutOrder colListAndViewType = infoItemsIterator.next();
                if (colListAndViewType.mAdapterPosition == targetPosition) {
                    rowIndexInBlock = colListAndViewType.mColList;
                    break;
                }
            }

            if (rowIndexInBlock > mRowCounts) {
                GalleryLog.error(TAG, "rowIndexInBlock invalid " + rowIndexInBlock
                        + " mRowCounts is " + mRowCounts);
            }

            GalleryLog.error(TAG, "rowIndexInBlock invalid " + rowIndexInBlock
                    + " mStepSize[rowIndexInBlock - 1] " + mStepSize[rowIndexInBlock - 1]);
            return mStepSize[rowIndexInBlock - 1];
        }

        int getBlockHeight() {
            if (isSimpleMode) {
                return mMeasuredHeight;
            }
            return mStepSize[mRowCounts];
        }

        /**
         * Edge of a row in the given fill direction: the bottom when filling toward the end, the
         * top when filling toward the start. With steps [0, 120, 300], index 2 gives 300 or 120.
         * Any index outside 1 to the row count, including 0 before any row is rendered, gives 0.
         */
        int getBlockRenderSize(int index, int direction) {
            if (index < 1 || index > mRowCounts) {
                return 0;
            }
            if (direction == LayoutState.LAYOUT_END) {
                return mStepSize[index];
            } else {
                return mStepSize[index - 1];
            }
        }

        /**
         * Only a simple block is wired up, since its measured height alone decides its size.
         */
        void setAdjustFactor(AdjustOffset adjustOffset) {
            if (isSimpleMode) {
                mInfoItems.get(0).mAdjust = adjustOffset;
            }
        }
    }

    /**
     * Called by layoutChunk with the measured height of a simple block's item, before the item is
     * positioned.
     */
    public interface AdjustOffset {
        void adjustOffsetByMeasuredHeight(int height);
    }

    /**
     * mIsValid is set once updateAnchorInfoForLayout has filled the anchor, and reset when a
     * layout completes.
     */
    class AnchorInfo {
        int mCoordinate;
        int mPosition;
        boolean mIsValid;

        AnchorInfo() {
            reset();
        }

        private void reset() {
            mPosition = RecyclerView.NO_POSITION;
            mCoordinate = INVALID_OFFSET;
            mIsValid = false;
        }

        void assignCoordinateFromPadding() {
            mCoordinate = mOrientationHelper.getStartAfterPadding();
        }

        @Override
        public String toString() {
            return "AnchorInfo{mPosition=" + mPosition + ", mCoordinate=" + mCoordinate
                    + ", mIsValid=" + mIsValid + '}';
        }

        void assignFromView(View child) {
            mCoordinate = mOrientationHelper.getDecoratedStart(child);
            mPosition = getPosition(child);
        }
    }

    /**
     * Holds the first child's adapter position and its offset from the padded start; a negative
     * position means no anchor.
     */
    public static class SavedState implements Parcelable {
        public static final Creator<SavedState> CREATOR = new SavedStateCreator();
        int mAnchorOffset;
        int mAnchorPosition;

        public SavedState() {

        }

        /**
         * Reads in the same order writeToParcel writes: position first, then offset.
         */
        SavedState(Parcel in) {
            mAnchorPosition = in.readInt();
            mAnchorOffset = in.readInt();
        }

        public SavedState(SavedState other) {
            mAnchorPosition = other.mAnchorPosition;
            mAnchorOffset = other.mAnchorOffset;
        }

        boolean hasValidAnchor() {
            return mAnchorPosition >= 0;
        }

        void invalidateAnchor() {
            mAnchorPosition = RecyclerView.NO_POSITION;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // A null parcel leaves nothing written.
            if (dest == null) {
                return;
            }

            dest.writeInt(mAnchorPosition);
            dest.writeInt(mAnchorOffset);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Fill state shared by full layouts and scrolls: mAvailable is space still to fill, and
     * mScrollingOffset is how far content can move without new views. SCROLLING_OFFSET_NAN makes
     * fill skip recycling, and mLastScrollDirection chooses where extra space goes in a full
     * layout. The deque keeps blocks top to bottom; mPendingVbInfo is the block whose next row
     * fill lays out.
     */
    static class LayoutState {
        static final int LAYOUT_START = -1;
        static final int LAYOUT_END = 1;

        boolean mInfinite;
        int mAvailable;
        int mScrollingOffset;
        static final int SCROLLING_OFFSET_NAN = Integer.MIN_VALUE;
        int mLayoutDirection;

        int mLastScrollDirection = LAYOUT_END;
        boolean mIsRecycle = true;
        boolean mIsScroll = true;
        int mExtra = 0;
        VirtualBlockInfo mPendingVbInfo;
        ArrayDeque<VirtualBlockInfo> mVirtualBlockInfoDeque = new ArrayDeque<>();

        /**
         * True when the position is a real adapter index, from 0 up to the item count.
         */
        boolean hasMore(RecyclerView.State state, int position) {
            return position >= 0 && position < state.getItemCount();
        }
    }

    /**
     * One block placed on screen. mOffset is its top coordinate in the layout, and
     * mViewStartPosition to mViewEndPosition is its adapter range. mCurrentLayoutIndex is the next
     * position to render, moving down or up depending on the block's direction; mRenderCol is the
     * row rendered last, and mOriginalOffset the offset it was created with.
     */
    class VirtualBlockInfo implements AdjustOffset {
        final static String TAG = "VirtualBlockInfo";
        LayoutControlInfo mInfo;
        int mOffset;
        int mLayoutDirection;
        int mViewStartPosition;
        int mViewEndPosition;
        int mCurrentLayoutIndex;
        int mRenderCol = 0;
        int mOriginalOffset;

        /**
         * Toward the end, rendering starts at the block's first item and mOffset puts the target's
         * row at the offset; e.g. offset 500 and a row top of 120 give 380. Toward the start, the
         * lookup's start position is taken as the block's last item and the block sits with its
         * bottom at the offset; e.g. offset 500 and height 300 give 200.
         */
        VirtualBlockInfo(int direction, int viewPosition, int offset) {
            mLayoutDirection = direction;
            mInfo = mBlockInfoLookup.getLayoutOrder(viewPosition, direction);
            final int viewTypeStart = mInfo.getStartPosition();
            mOriginalOffset = offset;
            // Registers itself so the measured height of a simple block can correct its offset and
            // height.
            mInfo.setAdjustFactor(this);
            GalleryLog.debug(TAG, "layoutDirection is " + direction
                    + " position is" + viewPosition + " offset is "
                    + offset);

            if (direction == LayoutState.LAYOUT_END) {
                mCurrentLayoutIndex = viewTypeStart;
                mViewStartPosition = viewTypeStart;
                mViewEndPosition = viewTypeStart + mInfo.getItemCountOfBlock() - 1;
                mOffset = offset - mInfo.getTartgetAbsPositionHeightInBlock(viewPosition);
            } else {
                mCurrentLayoutIndex = viewTypeStart;
                mViewEndPosition = viewTypeStart;
                mViewStartPosition = viewTypeStart - mInfo.getItemCountOfBlock() + 1;
                mOffset = offset - mInfo.getBlockHeight();
            }
        }

        public int getGroupId() {
            return mInfo.getGroupId();
        }

        /**
         * Returns the block's bottom coordinate, where the next block below it starts.
         */
        public int getBlockSize() {
            return mOffset + mInfo.getBlockHeight();
        }

        /**
         * Counts this block's items that already have views; e.g. a block from 40 filling downward
         * with next index 43 has 3. Recycling removes exactly this many children when the block
         * leaves.
         */
        int getRenderNum() {
            int renderNum;
            if (mLayoutDirection == LayoutState.LAYOUT_END) {
                renderNum = mCurrentLayoutIndex - mViewStartPosition;
            } else {
                renderNum = mViewEndPosition - mCurrentLayoutIndex;
            }
            return renderNum;
        }

        /**
         * Asked about the opposite direction, it returns the block's top; otherwise it returns the
         * edge of the last rendered row from getBlockRenderSize. Before any row is rendered
         * mRenderCol is 0, so the result is the top.
         */
        int getCurrentAvailableByRow(int layoutDirection) {
            int available;
            if (layoutDirection != mLayoutDirection) {
                available = mOffset;
            } else {
                available = mOffset + mInfo.getBlockRenderSize(mRenderCol, layoutDirection);
            }
            return available;
        }

        /**
         * Takes the next run of items sharing a row, records that row in mRenderCol and advances
         * mCurrentLayoutIndex by the run length. With rows [1, 1, 2], calls return two items, then
         * one, then an empty list once all are consumed.
         */
        ArrayList<LayoutOrder> getNextColPosition() {
            ArrayList<LayoutOrder> mColLayoutList = new ArrayList<>();
            int positionOffsetCounts = 0;
            if (mLayoutDirection == LayoutState.LAYOUT_END) {
                final int firstLayoutPosition = mCurrentLayoutIndex - mViewStartPosition;
                GalleryLog.debug(TAG, " mCurrentLayoutIndex is " + mCurrentLayoutIndex
                        + " mViewStartPosition is " + mViewStartPosition);
                GalleryLog.debug(TAG, " firstLayoutPosition is " + firstLayoutPosition
                        + " mInfo.getInfoItems().size() " + mInfo.getInfoItems().size());
                if (firstLayoutPosition >= mInfo.getInfoItems().size()) {
                    return mColLayoutList;
                }
                mRenderCol = mInfo.getInfoItems().get(firstLayoutPosition).mColList;
                for (int i = firstLayoutPosition; i < mInfo.getItemCountOfBlock()
                        && mRenderCol == mInfo.getInfoItems().get(i).mColList; i++) {
                    positionOffsetCounts++;
                    mColLayoutList.add(mInfo.getInfoItems().get(i));
                }
                GalleryLog.debug(TAG, "mCurrentLayoutIndex is " + mCurrentLayoutIndex
                        + " positionOffsetCounts is " + positionOffsetCounts);
                mCurrentLayoutIndex += positionOffsetCounts;
                GalleryLog.debug(TAG, "mCurrentLayoutIndex is " + mCurrentLayoutIndex
                        + " positionOffsetCounts is " + positionOffsetCounts);
            } else {
                // Toward the start, the number already taken is mViewEndPosition -
                // mCurrentLayoutIndex, and the run is read from that index of mInfoItems onward.
                final int firstLayoutPosition = mViewEndPosition - mCurrentLayoutIndex;
                if (firstLayoutPosition >= mInfo.getInfoItems().size()) {
                    return mColLayoutList;
                }
                mRenderCol = mInfo.getInfoItems().get(firstLayoutPosition).mColList;
                for (int i = firstLayoutPosition; i < mInfo.getInfoItems().size()
                        && mRenderCol == mInfo.getInfoItems().get(i).mColList; i++) {
                    mColLayoutList.add(mInfo.getInfoItems().get(i));
                    positionOffsetCounts++;
                }
                mCurrentLayoutIndex -= positionOffsetCounts;
            }
            return mColLayoutList;
        }

        // Return true: nothing more to lay out in this direction.
        // Return false: a pending VB has been set for the next chunk
        boolean updateLayoutInfoByPendingRenderVbNode(IrregularLayoutManager.LayoutState state,
                                                      RecyclerView.State rvState) {
            // Filling toward the end, this block is added at the tail unless it is already the
            // tail; VirtualBlockInfo keeps Object identity for equals.
            if (state.mLayoutDirection == LayoutState.LAYOUT_END) {
                if (!mLayoutState.mVirtualBlockInfoDeque.getLast().equals(this)) {
                    mLayoutState.mVirtualBlockInfoDeque.addLast(this);
                }
                if (mLayoutDirection == LayoutState.LAYOUT_END) {
                    // Once all items are rendered, the next block begins at the following adapter
                    // position with its top at this block's bottom; with no more items the fill
                    // ends.
                    if (mCurrentLayoutIndex - mViewStartPosition == mInfo.getItemCountOfBlock()) {
                        if (state.hasMore(rvState, mCurrentLayoutIndex)) {
                            mLayoutState.mPendingVbInfo = new VirtualBlockInfo(
                                    LayoutState.LAYOUT_END, mViewEndPosition + 1, getBlockSize());
                            return false;
                        } else {
                            // All views measure success , return
                            return true;
                        }
                    } else {
                        // re-add view for last Item
                        mLayoutState.mPendingVbInfo = this;
                        return false;
                    }
                } else {
                    // A block created while filling upward that is now at the tail hands over
                    // directly to the block below it.
                    if (state.hasMore(rvState, mViewEndPosition + 1)) {
                        mLayoutState.mPendingVbInfo = new VirtualBlockInfo(
                                LayoutState.LAYOUT_END, mViewEndPosition + 1, getBlockSize());
                        return false;
                    } else {
                        mLayoutState.mPendingVbInfo = null;
                        // All views measure success , return
                        return true;
                    }
                }
            } else {
                // Filling toward the start mirrors the end case: this block is added at the head,
                // and each new block is placed with its bottom at this block's top.
                if (!mLayoutState.mVirtualBlockInfoDeque.getFirst().equals(this)) {
                    mLayoutState.mVirtualBlockInfoDeque.addFirst(this);
                }
                if (mLayoutDirection == LayoutState.LAYOUT_START) {
                    if (mViewEndPosition - mCurrentLayoutIndex == mInfo.getItemCountOfBlock()) {
                        if (state.hasMore(rvState, mViewStartPosition - 1)) {
                            mLayoutState.mPendingVbInfo = new VirtualBlockInfo(
                                    LayoutState.LAYOUT_START, mViewStartPosition - 1, mOffset);
                            return false;
                        } else {
                            // All views measure success , return
                            return true;
                        }
                    } else {
                        // re-add view for last Item
                        mLayoutState.mPendingVbInfo = this;
                        return false;
                    }
                } else {
                    // A block created while filling downward that is now at the head hands over
                    // directly to the block above it.
                    if (state.hasMore(rvState, mViewStartPosition - 1)) {
                        mLayoutState.mPendingVbInfo = new VirtualBlockInfo(
                                LayoutState.LAYOUT_START, mViewStartPosition - 1, mOffset);
                        return false;
                    } else {
                        mLayoutState.mPendingVbInfo = null;
                        // All views measure success , return
                        return true;
                    }
                }
            }
        }

        @Override
        public void adjustOffsetByMeasuredHeight(int height) {
            if (mLayoutDirection == LayoutState.LAYOUT_START) {
                mOffset = mOriginalOffset - height;
            }
            mInfo.setMeasuredHeight(height);
        }
    }

    @Override
    public void assertNotInLayoutOrScroll(String message) {
        if (mPendingSavedState == null) {
            super.assertNotInLayoutOrScroll(message);
        }
    }

    /**
     * Recycles children between given indices.
     *
     * @param startIndex inclusive
     * @param endIndex exclusive
     */
    private void recycleChild(RecyclerView.Recycler recycler, int startIndex, int endIndex) {
        // Removal runs from the higher index down so lower indices stay valid. A forward range
        // reports LAYOUT_END with the adapter position of its last removed child; a backward range
        // reports LAYOUT_START with that of the child at startIndex, the first one removed.
        int benchViewPosition = 0;
        int layoutDirection;

        if (startIndex == endIndex) {
            return;
        }
        if (endIndex > startIndex) {
            final int lastIndex = endIndex - 1;
            if (lastIndex >= 0) {
                GalleryLog.error(TAG, "benchViewPosition is " + lastIndex);
                RecyclerView.LayoutParams layoutParams =
                        (RecyclerView.LayoutParams) getChildAt(lastIndex).getLayoutParams();
                benchViewPosition = layoutParams.getViewAdapterPosition();
            }
            for (int position = lastIndex; position >= startIndex; position--) {
                removeAndRecycleViewAt(position, recycler);
            }
            startIndex = lastIndex;
            layoutDirection = LayoutState.LAYOUT_END;
        } else {
            if (startIndex >= 0) {
                GalleryLog.error(TAG, "benchViewPosition is " + startIndex);
                RecyclerView.LayoutParams layoutParams =
                        (RecyclerView.LayoutParams) getChildAt(startIndex).getLayoutParams();
                benchViewPosition = layoutParams.getViewAdapterPosition();
            }
            // E.g. startIndex 9 and endIndex 6 remove children 9, 8 and 7.
            for (int i = startIndex; i > endIndex; i--) {
                removeAndRecycleViewAt(i, recycler);
            }
            layoutDirection = LayoutState.LAYOUT_START;
        }
        if (startIndex >= 0 && mRecycledListener != null) {
            mRecycledListener.onRecycled(layoutDirection, benchViewPosition);
        }
    }

    /**
     * Drops head blocks whose bottom is at or above coordinate 0, summing their rendered counts,
     * and removes that many children from index 0. This relies on child order matching deque
     * order; a negative scrolling offset skips recycling.
     */
    private void recycleViewsFromStart(RecyclerView.Recycler recycler, int scrollingOffset) {
        if (scrollingOffset < 0) {
            return;
        }

        final int childCount = getChildCount();
        int recycledViewNum = 0;
        int i = 0;
        for (; i < childCount; i++) {
            if (mLayoutState.mVirtualBlockInfoDeque.size() == 0) {
                GalleryLog.error(TAG, "exception");
                break;
            }
            final VirtualBlockInfo block = mLayoutState.mVirtualBlockInfoDeque.getFirst();
            if (block.getBlockSize() > 0) {
                break;
            }
            recycledViewNum += block.getRenderNum();
            mLayoutState.mVirtualBlockInfoDeque.removeFirst();
        }
        recycleChild(recycler, 0, recycledViewNum);
    }

    /**
     * Drops tail blocks whose top is at or past the padded end and removes their rendered views
     * from the end; e.g. 10 children with 3 to recycle remove indices 9, 8 and 7.
     */
    private void recycleViewsFromEnd(RecyclerView.Recycler recycler, int scrollingOffset) {
        if (scrollingOffset < 0) {
            return;
        }

        final int childCount = getChildCount();
        int recycledViewNum = 0;
        for (int i = 0; i < childCount; i++) {
            if (mLayoutState.mVirtualBlockInfoDeque.size() == 0) {
                GalleryLog.debug(TAG, " size exception");
                break;
            }
            final VirtualBlockInfo vbBlock = mLayoutState.mVirtualBlockInfoDeque.getLast();
            if (vbBlock.mOffset < mOrientationHelper.getEndAfterPadding()) {
                break;
            }
            recycledViewNum += vbBlock.getRenderNum();
            mLayoutState.mVirtualBlockInfoDeque.removeLast();
        }
        recycleChild(recycler, childCount - 1, childCount - recycledViewNum - 1);
    }
    /**
     * Helper method to call appropriate recycle method depending on current layout direction
     *
     * @param recycler Current recycler that is attached to RecyclerView
     * @param layoutState Current layout state
     * @see #recycleViewsFromStart(RecyclerView.Recycler, int)
     * @see #recycleViewsFromEnd(RecyclerView.Recycler, int)
     */
    private void recycleByLayoutState(RecyclerView.Recycler recycler,
                                      LayoutState layoutState) {
        // No recycling during full layouts, which turn mIsRecycle off, or in infinite mode.
        if (!layoutState.mIsRecycle || layoutState.mInfinite) {
            return;
        }
        // Filling toward the start means content is moving down, so views leave at the end, and
        // the reverse when filling toward the end.
        if (layoutState.mLayoutDirection == LayoutState.LAYOUT_START) {
            recycleViewsFromEnd(recycler, layoutState.mScrollingOffset);
        } else {
            recycleViewsFromStart(recycler, layoutState.mScrollingOffset);
        }
    }

    /**
     * Lays out rows until the space is used, a chunk reports finished, or the pending block
     * reports nothing more in this direction. Returns the space consumed, the starting mAvailable
     * minus what is left.
     */
    private int fill(RecyclerView.Recycler recycler, LayoutState layoutState,
                     RecyclerView.State state) {
        final int start = layoutState.mAvailable;
        // Recycling first frees views that already left the screen before new ones are requested.
        if (layoutState.mScrollingOffset != LayoutState.SCROLLING_OFFSET_NAN) {
            recycleByLayoutState(recycler, layoutState);
        }
        int remainingSpace = layoutState.mAvailable;
        // Extra space is added only while scrolling.
        if (layoutState.mIsScroll) {
            remainingSpace += layoutState.mExtra;
        }

        LayoutChunkResult layoutChunkResult = mLayoutChunkResult;
        while (layoutState.mInfinite || remainingSpace > 0) {
            layoutChunkResult.resetInternal();
            TraceControllerUtils.beginSection("LLM LayoutChunk remainingSpace " + remainingSpace);
            layoutChunk(recycler, state, layoutState, layoutChunkResult);
            TraceControllerUtils.endSection();
            if (layoutChunkResult.mIsFinished) {
                break;
            }
            // Consumption is skipped only when a chunk laid out a removed or changed item during
            // pre-layout.
            if (!layoutChunkResult.mIsIgnoreConsumed || !state.isPreLayout()) {
                layoutState.mAvailable -= layoutChunkResult.mConsumed;
                // we keep a separate remaining space because mAvailable is important for recycling
                remainingSpace -= layoutChunkResult.mConsumed;
            }

            // The scrolling offset grows by each chunk; any overshoot past mAvailable is taken
            // back, so recycling counts only the distance actually scrolled in.
            if (layoutState.mScrollingOffset != LayoutState.SCROLLING_OFFSET_NAN) {
                layoutState.mScrollingOffset += layoutChunkResult.mConsumed;
                if (layoutState.mAvailable < 0) {
                    layoutState.mScrollingOffset += layoutState.mAvailable;
                }
                recycleByLayoutState(recycler, layoutState);
            }
            // After each chunk the pending block chooses what comes next; a true result stops the
            // loop even with space left.
            if (mLayoutState.mPendingVbInfo != null
                    && mLayoutState.mPendingVbInfo.updateLayoutInfoByPendingRenderVbNode(
                            mLayoutState, state)) {
                break;
            }
        }
        return start - layoutState.mAvailable;
    }

    /**
     * A negative width measures as MATCH_PARENT and a negative height as WRAP_CONTENT; other
     * values are exact sizes, limited by the parent with its padding and the child's margins.
     */
    private void measureChildWithMarginsAndDesiredHeight(View child, int defaultHeight,
                                                         int defaultWidth) {
        final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        final Rect decorInsets = new Rect();

        final int insetsSize = decorInsets.top + decorInsets.bottom;
        final int measuredWidth = defaultWidth < 0 ? RecyclerView.LayoutParams.MATCH_PARENT : defaultWidth;
        final int widthSpec = getChildMeasureSpec(getWidth(), getWidthMode(),
                getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin,
                measuredWidth, canScrollHorizontally());

        final int measuredHeight = defaultHeight < 0 ? RecyclerView.LayoutParams.WRAP_CONTENT :
                defaultHeight - insetsSize;
        final int heightSpec = getChildMeasureSpec(getHeight(), getHeightMode(),
                getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin
                + insetsSize, measuredHeight, canScrollVertically());
        // Measure child
        child.measure(widthSpec, heightSpec);
    }

    /**
     * The top is the item's vertical coordinate plus the pending block's offset plus top padding;
     * e.g. coordinate 120, offset 380 and padding 8 give 508. In RTL the right edge is mirrored
     * from the width minus end padding. Returns the laid-out height.
     */
    private int layoutDecoratedWithMargins(LayoutState layoutState, View child, LayoutOrder item) {
        int left;
        int right;
        // Calculate coordinate
        final int offset = layoutState.mPendingVbInfo.mOffset;
        final boolean rtl = GalleryUtils.isLayoutRTL();
        if (rtl) {
            // left and right need to be separately calculated in RTL mode
            right = getWidth() - item.mItemLayoutInfo.itemHorizontalCoordinate
                    - getPaddingEnd();
            left = right - child.getMeasuredWidth();
        } else {
            left = item.mItemLayoutInfo.itemHorizontalCoordinate + getPaddingStart();
            right = left + child.getMeasuredWidth();
        }
        final int top = item.mItemLayoutInfo.itemVerticalCoordinate + offset + getPaddingTop();
        final int bottom = top + child.getMeasuredHeight();

        layoutDecoratedWithMargins(child, left, top, right, bottom);
        return bottom - top;
    }

    /**
     * Lays out one row run of the pending block; a missing block or an empty run marks the fill
     * finished.
     */
    private void layoutChunk(RecyclerView.Recycler recycler, RecyclerView.State state,
                             LayoutState layoutState, LayoutChunkResult result) {
        if (layoutState.mPendingVbInfo == null) {
            result.mIsFinished = true;
            return;
        }
        final ArrayList<LayoutOrder> blockLayoutOrder = layoutState.mPendingVbInfo
                .getNextColPosition();

        if (blockLayoutOrder.size() == 0) {
            result.mIsFinished = true;
            return;
        }

        // Starts at MAX_NORMAL_ITEM_HEIGHT, so only a height below 500 sets mConsumed: a row of
        // heights 300 and 200 consumes 200, and a single 600-high item consumes 0.
        int measureHeight = MAX_NORMAL_ITEM_HEIGHT;
        for (LayoutOrder layoutOrder : blockLayoutOrder) {
            TraceControllerUtils.beginSection("layoutChunk " + currentPosition);
            // Set before the view is fetched so that any getItemSize call made during that fetch
            // for this position sees this item's size.
            currentPosition = layoutOrder.mAdapterPosition;
            itemWidth = layoutOrder.mItemLayoutInfo.itemWidth;
            itemHeight = layoutOrder.mItemLayoutInfo.itemHeight;
            View view = recycler
                    .getViewForPosition(layoutOrder.mAdapterPosition);
            // Appending at the end and inserting at index 0 at the start keep child order top to
            // bottom, which recycling by counts relies on.
            if (layoutState.mLayoutDirection == LayoutState.LAYOUT_END) {
                addView(view);
            } else {
                addView(view, 0);
            }
            measureChildWithMarginsAndDesiredHeight(view,
                    layoutOrder.mItemLayoutInfo.itemVerticalSize,
                    layoutOrder.mItemLayoutInfo.itemHorizontalSize);

            // A simple block's measured height adjusts its offset and height before the view is
            // positioned.
            if (layoutOrder.mAdjust != null) {
                layoutOrder.mAdjust.adjustOffsetByMeasuredHeight(view.getMeasuredHeight());
            }
            final int length = layoutDecoratedWithMargins(layoutState, view, layoutOrder);
            final RecyclerView.LayoutParams finalParams = (RecyclerView.LayoutParams)
                    view.getLayoutParams();
            // The chunk consumes the smallest laid-out height of this column
            if (view.getMeasuredHeight() == 0) {
                result.mConsumed = 0;
            } else if (length < measureHeight) {
                result.mConsumed = length;
                measureHeight = length;
            } else {
                GalleryLog.doNothing();
            }
            // Lets fill ignore this chunk's consumption during pre-layout.
            if (finalParams.isItemRemoved() || finalParams.isItemChanged()) {
                result.mIsIgnoreConsumed = true;
            }
            TraceControllerUtils.endSection();
        }
    }

    /**
     * Children are kept in top-to-bottom order, so index 0 is the topmost view.
     */
    private View getChildClosestToStart() {
        return getChildAt(0);
    }

    private View findFirstVisibleChildClosestToStart(boolean completelyVisible,
                                                     boolean acceptPartiallyVisible) {
        return findOneVisibleChild(0, getChildCount(), completelyVisible,
                acceptPartiallyVisible, false);
    }

    private View findFirstVisibleChildClosestToEnd(boolean completelyVisible,
                                                   boolean acceptPartiallyVisible) {
        return findOneVisibleChild(getChildCount() - 1, -1, completelyVisible,
                acceptPartiallyVisible, false);
    }

    /**
     * Caches the post-layout position of the first child, or of the last child if the first has none.
     * @param recycler recycler
     * @param state state
     */
    private void cachePostLayoutPosition(RecyclerView.Recycler recycler,
                                         RecyclerView.State state) {
        // With no first child, cachePosition becomes 0; when neither the first nor the last child
        // converts to a valid position, the previous value is kept.
        View view = getChildAt(0);
        if (view == null) {
            cachePosition = 0;
            return;
        }

        int preLayoutPosition = getPosition(view);
        int postLayoutPosition = recycler.convertPreLayoutPositionToPostLayout(preLayoutPosition);
        if (postLayoutPosition >= 0 && postLayoutPosition < state.getItemCount()) {
            cachePosition = postLayoutPosition;
            return;
        }

        view = getChildAt(getChildCount() - 1);
        if (view == null) {
            cachePosition = 0;
            return;
        }

        preLayoutPosition = getPosition(view);
        postLayoutPosition = recycler.convertPreLayoutPositionToPostLayout(preLayoutPosition);
        if (postLayoutPosition >= 0 && postLayoutPosition < state.getItemCount()) {
            cachePosition = postLayoutPosition;
        }
    }
    /**
     * Prefers the first child in bounds that is not removed, then the first out-of-bounds child,
     * then the first removed one; children whose position is outside the item count are ignored.
     */
    private View findReferenceChild(RecyclerView.State state) {
        ensureLayoutState();
        final int start = mOrientationHelper.getStartAfterPadding();
        final int end = mOrientationHelper.getEndAfterPadding();
        int viewCount = state.getItemCount();

        View invisibleMatch = null;
        View outOfBoundsMatch = null;
        for (int i = 0; i < getChildCount(); i++) {
            final View view = getChildAt(i);
            final int position = getPosition(view);
            if (position >= 0 && position < viewCount) {
                if (((RecyclerView.LayoutParams) view.getLayoutParams()).isItemRemoved()) {
                    if (invisibleMatch == null) {
                        invisibleMatch = view; // removed item, least preferred
                    }
                } else {
                    if (mOrientationHelper.getDecoratedStart(view) >= end
                            || mOrientationHelper.getDecoratedEnd(view) < start) {
                        if (outOfBoundsMatch == null) {
                            outOfBoundsMatch = view;
                        }
                    } else {
                        return view;
                    }
                }
            }
        }
        return outOfBoundsMatch != null ? outOfBoundsMatch : invisibleMatch;
    }
    @Override
    public int findFirstVisibleItemPosition() {
        // NO_POSITION is returned when no child overlaps the visible area.
        final View child = findOneVisibleChild(0, getChildCount(), false, true, false);
        return child == null ? RecyclerView.NO_POSITION : getPosition(child);
    }

    @Override
    public int findFirstCompletelyVisibleItemPosition() {
        final View child = findOneVisibleChild(0, getChildCount(), true, false, false);
        return child == null ? RecyclerView.NO_POSITION : getPosition(child);
    }

    /**
     * Like the completely visible search, but children taller than MAX_NORMAL_ITEM_HEIGHT are
     * passed over.
     */
    public int findFirstCompletelyVisibleRegularItemPosition() {
        final View child = findOneVisibleChild(0, getChildCount(), true, false, true);
        return child == null ? RecyclerView.NO_POSITION : getPosition(child);
    }

    @Override
    public int findLastVisibleItemPosition() {
        final View child = findOneVisibleChild(getChildCount() - 1, -1, false, true, false);
        return child == null ? RecyclerView.NO_POSITION : getPosition(child);
    }

    public int findLastCompletelyVisibleItemPosition() {
        final View child = findOneVisibleChild(getChildCount() - 1, -1, true, false, false);
        return child == null ? RecyclerView.NO_POSITION : getPosition(child);
    }

    /**
     * The visible window runs from top padding to height minus bottom padding, and the scan
     * direction follows the indices; e.g. from the last index to -1 steps backward. Returns the
     * first child inside completely when that is required, else the first overlapping one; a
     * partly visible child is the fallback only when allowed. With isAvoidVideo, children taller
     * than 500 are skipped.
     */
    private View findOneVisibleChild(int fromIndex, int toIndex, boolean completelyVisible,
            boolean acceptPartiallyVisible, boolean isAvoidVideo) {
        int start = getPaddingTop();
        int end = getHeight() - getPaddingBottom();
        int next = toIndex > fromIndex ? 1 : -1;
        View partiallyVisible = null;
        for (int i = fromIndex; i != toIndex; i += next) {
            final View child = getChildAt(i);
            if (child == null) {
                continue;
            }
            final int childStart = mOrientationHelper.getDecoratedStart(child);
            final int childEnd = mOrientationHelper.getDecoratedEnd(child);
            if (isAvoidVideo && childEnd - childStart > MAX_NORMAL_ITEM_HEIGHT) {
                continue;
            }
            if (childStart < end && childEnd > start) {
                if (completelyVisible) {
                    if (childStart >= start && childEnd <= end) {
                        return child;
                    } else if (acceptPartiallyVisible && partiallyVisible == null) {
                        partiallyVisible = child;
                    }
                } else {
                    return child;
                }
            }
        }

        return partiallyVisible;
    }

    /**
     * Both objects are created on first use; the helper is rebuilt after setOrientation drops it.
     */
    private void ensureLayoutState() {
        if (mLayoutState == null) {
            mLayoutState = createLayoutState();
        }
        if (mOrientationHelper == null) {
            mOrientationHelper = OrientationHelper.createOrientationHelper(this, mOrientation);
        }
    }

    LayoutState createLayoutState() {
        return new LayoutState();
    }

    /**
     * Without an offset, the anchor keeps the target view's current top or falls back to the
     * padded start; a waiting saved anchor is invalidated so it cannot override the request.
     */
    @Override
    public void scrollToPosition(int position) {
        mPendingScrollPosition = position;
        mPendingScrollPositionOffset = INVALID_OFFSET;
        if (mPendingSavedState != null) {
            mPendingSavedState.invalidateAnchor();
        }
        requestLayout();
    }

    /**
     * The offset is measured from the padded start at the next layout.
     */
    @Override
    public void scrollToPositionWithOffset(int position, int offset) {
        mPendingScrollPosition = position;
        mPendingScrollPositionOffset = offset;
        if (mPendingSavedState != null) {
            mPendingSavedState.invalidateAnchor();
        }
        requestLayout();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler,
                                  RecyclerView.State state) {
        // Only vertical scrolling is handled; in horizontal orientation nothing moves.
        if (mOrientation == HORIZONTAL) {
            GalleryLog.error(TAG, "mOrientation is "+ mOrientation);
            return 0;
        }
        return scrollBy(dy, recycler, state);
    }

    @Override
    public int computeHorizontalScrollOffset(RecyclerView.State state) {
        return computeScrollOffset();
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return computeScrollOffset();
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return computeScrollExtent(state);
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return computeScrollRange();
    }

    public void setAdapter(TimeBucketAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * Uses the first completely visible regular item: its negative bottom plus the offset
     * TimelineUtils computes for everything above it. Each call also updates the adapter's sliding
     * window, and a positive result clears the adapter's cool start state. Without an adapter or
     * an attached view it returns 0.
     */
    private int computeScrollOffset() {
        if (mAdapter == null) {
            return 0;
        }
        final int adapterPosition = findFirstCompletelyVisibleRegularItemPosition();
        final int position = mAdapter.getDataPosition(adapterPosition);
        mAdapter.updateSlidingWindow(position);
        final View view = findViewByPosition(adapterPosition);
        if (view == null) {
            return 0;
        }
        int top = -getDecoratedBottom(view);
        // For the first two positions the offset is taken from the child alone.
        if (adapterPosition == 0 || adapterPosition == 1) {
            return top;
        }

        TraceControllerUtils.beginSection("computeScrollOffset");
        top += TimelineUtils.getOffsetByPosition(mContext, mAdapter.getGroupDataList(),
                adapterPosition, mBlockInfoLookup, this);
        TraceControllerUtils.endSection();
        if (top > 0) {
            mAdapter.clearCoolStartState();
        }
        return top;
    }

    /**
     * Span from the top of the first partly visible child to the bottom of the last one, capped at
     * the total space; e.g. a span of 1950 in 1900 gives 1900.
     */
    private int computeScrollExtent(RecyclerView.State state) {
        ensureLayoutState();

        // The following two params must exist for calculation.
        final View start = findFirstVisibleChildClosestToStart(false, true);
        final View end = findFirstVisibleChildClosestToEnd(false, true);

        if (getChildCount() == 0 || state.getItemCount() == 0
                || start == null || end == null) {
            return 0;
        }

        final int extend = mOrientationHelper.getDecoratedEnd(end)
                - mOrientationHelper.getDecoratedStart(start);
        final int extendValue = Math.min(mOrientationHelper.getTotalSpace(), extend);
        GalleryLog.debug(TAG, " computeScrollExtent is " + extendValue);
        return extendValue;
    }

    private int computeScrollRange() {
        // Range comes from the adapter, which must be set.
        return mAdapter.getRange();
    }

    /**
     * Prepares a fill in one direction: sets extra space, measures how far content already reaches
     * past the edge, and deducts that from the required space when recycling. The edge block then
     * picks the first block to lay out.
     */
    private void updateLayoutState(int layoutDirection, int requiredSpace, RecyclerView.State state) {
        // With nothing required the pending block is cleared, so the next fill lays out nothing.
        if (requiredSpace <= 0) {
            mLayoutState.mPendingVbInfo = null;
            return;
        }
        mLayoutState.mInfinite = false;
        if (mLayoutState.mIsScroll) {
            mLayoutState.mExtra = getExtraLayoutSpace();
        }
        mLayoutState.mLayoutDirection = layoutDirection;
        int scrollingOffset;
        VirtualBlockInfo vb;
        if (layoutDirection == LayoutState.LAYOUT_END) {
            mLayoutState.mExtra += mOrientationHelper.getEndPadding();
            // E.g. a last row bottom at 2100 with the padded end at 2000 leaves 100 that can
            // scroll in without new views.
            vb = mLayoutState.mVirtualBlockInfoDeque.getLast();
            // calculate how much we can scroll without adding new items independent of offset
            scrollingOffset = vb.getCurrentAvailableByRow(LayoutState.LAYOUT_END)
                    - mOrientationHelper.getEndAfterPadding();
        } else {
            // At the start side the value is the padded start minus the top edge of the first
            // block.
            mLayoutState.mExtra += mOrientationHelper.getStartAfterPadding();
            vb = mLayoutState.mVirtualBlockInfoDeque.getFirst();
            scrollingOffset = - vb.getCurrentAvailableByRow(LayoutState.LAYOUT_START)
                    + mOrientationHelper.getStartAfterPadding();
        }
        updateAvailable(mLayoutState,requiredSpace,scrollingOffset);
        // The next block is chosen only when there is space to fill, counting extra space;
        // otherwise the pending block is cleared.
        if (mLayoutState.mAvailable + mLayoutState.mExtra > 0) {
            vb.updateLayoutInfoByPendingRenderVbNode(mLayoutState, state);
        } else {
            mLayoutState.mPendingVbInfo = null;
        }
    }

    /**
     * E.g. required 150 and scrolling offset 100 leave 50 to fill; during a full layout recycling
     * is off and the whole requirement stays.
     */
    private void updateAvailable(LayoutState layoutState,int available,int scrollingOffset) {
        layoutState.mAvailable = available;
        if (layoutState.mIsRecycle) {
            layoutState.mAvailable -= scrollingOffset;
        }
        layoutState.mScrollingOffset = scrollingOffset;
    }

    /**
     * Extra space goes only in the direction of the last scroll, so a full layout preloads where
     * the list was heading.
     */
    private int getLayoutExtraSize (int viewDirection) {
        if (viewDirection == mLayoutState.mLastScrollDirection) {
            return getExtraLayoutSpace();
        }
        return 0;
    }

    /**
     * Fills the incoming edge, then moves views and block offsets by the same amount. E.g. dy 120
     * with 40 already beyond the edge and 50 filled gives 90 consumed, so the list moves 90; dy
     * -30 with 90 available moves 30.
     */
    int scrollBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || dy == 0) {
            return 0;
        }

        TraceControllerUtils.beginSection("scrollBy dy"+ dy);
        ensureLayoutState();
        final int layoutDirection = dy > 0 ? LayoutState.LAYOUT_END : LayoutState.LAYOUT_START;
        final int absDelta = Math.abs(dy);
        // Remembered so full layouts put extra space on this side.
        mLayoutState.mLastScrollDirection = layoutDirection;
        mLayoutState.mIsRecycle = true;
        mLayoutState.mIsScroll = true;
        updateLayoutState(layoutDirection, absDelta,state);
        final int consumed = mLayoutState.mScrollingOffset
                + fill(recycler, mLayoutState, state);

        // A negative consumption means nothing can move, so the scroll reports 0.
        if (consumed < 0) {
            TraceControllerUtils.endSection();
            mLayoutState.mIsScroll = false;
            return 0;
        }
        TraceControllerUtils.endSection();
        TraceControllerUtils.beginSection("offsetChildren");
        final int scrolled = absDelta > consumed ? layoutDirection * consumed : dy;
        mOrientationHelper.offsetChildren(-scrolled);

        // adjust VirtualBlockInfo offset
        Iterator<VirtualBlockInfo> vbIterator = mLayoutState.mVirtualBlockInfoDeque.iterator();
        // Block offsets move with the views so both stay in the same coordinates.
        while (vbIterator.hasNext()) {
            vbIterator.next().mOffset -= scrolled;
        }
        // Recycling runs after the shift, dropping blocks that left the opposite edge.
        recycleByLayoutState(recycler, mLayoutState);
        TraceControllerUtils.endSection();
        // Cleared so full layouts do not add or recompute mExtra.
        mLayoutState.mIsScroll = false;
        return scrolled;
    }

    /**
     * Drops adapter, listeners and lookup; the lookup must be set again before any further layout.
     */
    public void onDestroy() {
        setAdapter(null);
        setListener(null);
        setRecycledListener(null);
        setBlockInfoLookup(null);
    }

    /**
     * False removes the extra space laid out beyond the visible area.
     */
    public void updateExtraLayout(boolean isOpen) {
        mIsOpenExtraLayout = isOpen;
    }

    /**
     * getLayoutOrder returns the description of the block that holds the position; when filling
     * toward the start, its start position is used as the block's last item.
     */
    public interface BlockInfoLookup {
        LayoutControlInfo getLayoutOrder(int position, int offsetDirection);

        int offsetRealPositionToLayoutPosition(long positionForTimeline, int typeFromPosition);
    }

    /**
     * The adapter is needed for move-select scrolling, the scroll offset and the scroll range.
     */
    public void addRecyclerViewListener(TimeBucketAdapter adapter,
                                        LayoutCompletedLister listener) {
        setAdapter(adapter);
        setListener(listener);
    }
}
