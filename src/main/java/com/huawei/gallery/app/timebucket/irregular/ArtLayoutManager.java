/*
 * Lays out time-bucket gallery entries in a RecyclerView as a four-column grid, placing each view
 * at the row and column that TimeBucketLayoutHelper reports for its position, with type-0 entries
 * spanning four slots. onLayoutChildren rebuilds from the loader's group data: it computes the
 * content height and slot size, scraps every view and adds those for the first screen.
 * scrollVerticallyBy then clamps each scroll to the content, shifts the children, adds views
 * entering a range of one slot around the screen, recycles the ones that left it, and moves the
 * loader's active window. Scrolling depends on onLayoutChildren having already passed group data
 * to the helper and set the slot size. A separate path derives slot metrics from the view mode and
 * runs IrregularLayoutDataAdapter.searchIrregularItems over each group's irregular items, keeping
 * the result in mBigItemsInfoMap.
 */
package com.huawei.gallery.app.timebucket.irregular;

import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.data.TimeBucketPageViewMode;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.huawei.gallery.app.IrregularLayoutDataAdapter;
import com.huawei.gallery.app.TimeBucketItemsDataLoader;
import com.huawei.gallery.app.timebucket.TimeBucketLayoutHelper;
import com.huawei.gallery.app.timebucket.TimeBucketPositionType;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.ui.IrregularItemInfo;
import com.huawei.gallery.util.LayoutHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArtLayoutManager extends RecyclerView.LayoutManager implements RecyclerView.OnItemTouchListener {
    /**
     * Added to every child's top, so row 0 starts below the action bar and status bar instead of
     * at the top of the RecyclerView.
     */
    private static final int HEAD_BAR_HEIGHT = LayoutHelper.getActionBarHeight() + LayoutHelper.getStatusBarHeight();
    private ArtAdapter mArtAdapter;
    private TimeBucketItemsDataLoader mTimeBucketItemsDataLoader;
    private TimeBucketLayoutHelper mTimeBucketLayoutHelper;
    /**
     * Chooses the gaps in initLayoutParameters: MONTH uses no gap, every other mode uses 2 px.
     */
    TimeBucketPageViewMode mViewMode = TimeBucketPageViewMode.DAY;
    /**
     * Group index to that group's irregular items. It is filled only after searchIrregularItems
     * has run on the map with the current slot metrics.
     */
    private HashMap<Integer, List<IrregularItemInfo>> mBigItemsInfoMap = new HashMap();
    /**
     * Total offset applied to the children so far. Each scroll subtracts dy, so scrolling 100 px
     * with dy = 100 leaves it at -100. New views add it to their top so they line up with the
     * views already shifted.
     */
    private int mMoveDownDis = 0;
    /**
     * Maps adapter position to its attached view. Entries are removed when the view is recycled
     * or when the layout is rebuilt.
     */
    private Map<Integer, View> mCachedViews = new HashMap();
    /**
     * Scrolled distance from the top of the content. scrollVerticallyBy keeps it between 0 and
     * mTotalHeight - getHeight().
     */
    private int mCurrentHeight = 0;
    /**
     * Content height in pixels, recomputed on each onLayoutChildren.
     */
    private int mTotalHeight = 0;

    /**
     * Half-open range [first, last) of adapter positions laid out so far. Scrolling extends it
     * from these bounds.
     */
    private int mShowFirstIndex;
    private int mShowLastIndex;

    /**
     * Set in initLayoutParameters, then overwritten by onLayoutChildren, whose values are the ones
     * addTestView uses.
     */
    private int mSlotWidth;
    private int mSlotHeight;

    /**
     * Only handed to searchIrregularItems. addTestView uses its own fixed 2 px column gap.
     */
    private int mSlotWidthGap;
    private int mSlotHeightGap;

    private int mUnitCount;

    /**
     * Delegates to the list overload.
     */
    public void updateIrregularItemsInfo(ArrayList<AbsGroupData> groupDatas) {
        updateBigItemsInfoMap(groupDatas);
    }

    /**
     * Keys each group's irregular items by its index in the list, then re-derives the slot metrics
     * and runs the search. A null list is logged and ignored. An empty list produces an empty map,
     * which the map overload ignores, so the previous map stays.
     */
    public void updateBigItemsInfoMap(List<AbsGroupData> groupDatas) {
        if (groupDatas == null) {
            GalleryLog.e("ArtLayoutManager", "groupDatas is null");
            return;
        }

        HashMap<Integer, List<IrregularItemInfo>> bigItemsMap = new HashMap();
        int size = groupDatas.size();
        for (int i = 0; i < size; i++) {
            bigItemsMap.put(Integer.valueOf(i), groupDatas.get(i).getIrregularItems());
        }

        GalleryLog.d("ArtLayoutManager", "updateBigItemsInfoMap() IN. shouldUpdate is true.");
        initLayoutParameters(bigItemsMap, true);
    }

    /**
     * A null or empty map returns early and keeps the previous contents. Otherwise the array is
     * passed in the order width gap, height gap, slot width, slot height, and the search result
     * replaces the stored entries. putAll copies the entries, but the stored lists are the
     * caller's own lists.
     */
    public void updateBigItemsInfoMap(HashMap<Integer, List<IrregularItemInfo>> bigItemsInfoMap) {
        if ((bigItemsInfoMap == null) || (bigItemsInfoMap.size() == 0)) {
            return;
        }

        mBigItemsInfoMap.clear();

        // do the fill logic from data
        IrregularLayoutDataAdapter.searchIrregularItems(bigItemsInfoMap,
                mUnitCount, new int[] {mSlotWidthGap, mSlotHeightGap, mSlotWidth, mSlotHeight});

        mBigItemsInfoMap.putAll(bigItemsInfoMap);
    }

    /**
     * Both modes use four columns. Integer division truncates: at width 1080 with a zero margin
     * term, DAY gives (1080 - 2 * 3) / 4 = 268 and MONTH gives 1080 / 4 = 270.
     */
    public void initLayoutParameters(HashMap<Integer, List<IrregularItemInfo>> bigItemsInfoMap,
                                     boolean shouldUpdate) {
        if (mViewMode == TimeBucketPageViewMode.MONTH) {
            mSlotWidthGap = 0;
            mSlotHeightGap = 0;
            mUnitCount = 4;
        } else {
            mSlotWidthGap = 2;
            mSlotHeightGap = 2;
            mUnitCount = 4;
        }
        mSlotWidth = (getWidth() - mSlotWidthGap
                * (mUnitCount - 1) - GalleryUtils.dpToPixel(0) * 2) / mUnitCount;
        mSlotHeight = mSlotWidth;

        // Runs after the metrics are set so the search receives the sizes for the current mode.
        updateBigItemsInfoMap(bigItemsInfoMap);
    }

    // -----------------------------------------------------------
    // ------------    implement super classes   ------------------
    // -----------------------------------------------------------

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        // Only the defaults. measureChildWithMarginsAndDesiredHeight measures every child to its
        // slot size.
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void scrollToPosition(int position) {
        Log.d("ArtLayoutManager", "scrollToPosition position:" + position);
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (null == e) {
            GalleryLog.e("ArtLayoutManager", "e is null");
            return;
        }

        switch (e.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
    }

    /**
     * Returning false passes every touch on to the RecyclerView and its children.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        return false;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {

        // If there are no groups, the method returns before scrapping, so the existing views stay
        // attached.
        List<AbsGroupData> groupDatas = mTimeBucketItemsDataLoader.getGroupDatas();
        if (groupDatas.isEmpty()) {
            GalleryLog.d("ArtLayoutManager", "onLayoutChildren groupData is empty.");
            return;
        }

        int size = groupDatas.size();
        // Only logs the row and column of each irregular item per group; it changes no state.
        for (int i = 0; i < size; i++) {
            List<IrregularItemInfo> irregularItemList = groupDatas.get(i).getIrregularItems();
            GalleryLog.d("ArtLayoutManager", "onLayoutChildren group index:" + i);
            int smallArraySize = irregularItemList.size();
            for (int j = 0; j < smallArraySize; j++) {
                GalleryLog.d("ArtLayoutManager", "irregularIndex:" + j + " innerIndex" + irregularItemList.get(j).getInnerIndex() + " row:" + irregularItemList.get(j).getRow() + " col:" + irregularItemList.get(j).getCol());
            }

            GalleryLog.d("ArtLayoutManager", "onLayoutChildren end");
            GalleryLog.d("ArtLayoutManager", "");
        }

        // The helper needs the current groups before getIndex, getTop and getLeft below and during
        // scrolling.
        mTimeBucketLayoutHelper.updateGroupData(groupDatas);

        int groupCount = groupDatas.size();
        // Height ratios are in units of a quarter of the width (one slot). Ratios summing to 30 at
        // width 1080 give 30 * 1080 / 4 = 8100 px. Multiplying before dividing avoids truncating
        // each step.
        int totalHeightEm = 0;
        for (int i = 0; i < groupCount; i++) {
            AbsGroupData groupData = groupDatas.get(i);
            totalHeightEm += groupData.getTotalHeightRatio();
        }
        mTotalHeight = totalHeightEm * getWidth() / 4;

        Log.d("ArtLayoutManager", "enter onLayoutChildren, group size:" + groupDatas.size());

        // These sizes replace the ones from initLayoutParameters. At width 1080, the width is
        // (1080 - 6) / 4 = 268 and the height is 1080 / 4 = 270.
        mSlotWidth = (getWidth() - 6) / 4;
        mSlotHeight = getWidth() / 4;

        // A full rebuild: every attached view goes to scrap and the cache is emptied, so the add
        // loop below does not skip any position as already present.
        detachAndScrapAttachedViews(recycler);
        mCachedViews.clear();
        mShowFirstIndex = 0;
        // The helper converts the view height into the first position past the screen. It is
        // clamped to the item count so getViewForPosition is never asked for a missing position.
        mShowLastIndex = mTimeBucketLayoutHelper.getIndex(getHeight(), mSlotHeight);
        Log.d("ArtLayoutManager", "getIndex showLastIndex:"+mShowLastIndex + " dataItemSize:" + mTimeBucketItemsDataLoader.getDataCacheSize());

        mShowLastIndex = Math.min(mShowLastIndex, state.getItemCount());
        mTimeBucketItemsDataLoader.setActiveWindow(mShowFirstIndex, mShowLastIndex);
        Log.d("ArtLayoutManager", "show last index:" + mShowLastIndex);

        long start = System.currentTimeMillis();
        // Views are appended in position order, so child order follows adapter order.
        for (int i = mShowFirstIndex; i < mShowLastIndex; i++) {
            addViewForPosition(recycler, i, true);
        }
        Log.d("ArtLayoutManager", "init layout time:" + (System.currentTimeMillis() - start) + "ms");
    }

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler,
                                  RecyclerView.State state) {
        // Both indices use the offset from before this scroll. preIndex is one slot above the
        // visible top and nextIndex is one slot below the visible bottom, in content coordinates.
        int preIndex = mTimeBucketLayoutHelper.getIndex(-mMoveDownDis - mSlotHeight, mSlotHeight);
        int nextIndex = mTimeBucketLayoutHelper.getIndex(getHeight() - mMoveDownDis + mSlotHeight, mSlotHeight);

        // Widens the loader window by 10 positions each side, clamped to [0, size]. For example,
        // preIndex 5 and nextIndex 40 with 45 items gives the window 0 to 45.
        int windowStartIndex = preIndex - 10 < 0 ? 0 : preIndex - 10;
        int windowEndIndex = nextIndex + 10 > mTimeBucketItemsDataLoader.size() ? mTimeBucketItemsDataLoader.size() : nextIndex + 10;
        mTimeBucketItemsDataLoader.setActiveWindow(windowStartIndex, windowEndIndex);

        Log.d("ArtLayoutManager", "preIndex:" + preIndex + " nextIndex:" + nextIndex);

        int lastHeight = mCurrentHeight;
        // Edge flags come from the height before this dy, so a scroll that starts exactly at an
        // edge and pushes past it is refused below.
        boolean topReached = lastHeight <= 0 ? true : false;
        boolean bottomReached = lastHeight >= mTotalHeight - getHeight() ? true : false;
        mCurrentHeight += dy;

        GalleryLog.d("ArtLayoutManager", "lastHeight:" + lastHeight + " topReached:" + topReached +
                " bottomReached:" + bottomReached + " currentHeight:" + mCurrentHeight);
        // Trims dy so a step crossing an edge stops on it. With lastHeight 50 and dy -80, dy
        // becomes -50. At the bottom, with max 6100, lastHeight 6050 and dy 100, dy becomes 50.
        if (mCurrentHeight < 0 && lastHeight > 0) {
            dy = -lastHeight;
            GalleryLog.d("ArtLayoutManager", "currentHeight < 0, dy:" + dy);
        } else if (mCurrentHeight > mTotalHeight - getHeight()
                && lastHeight < mTotalHeight - getHeight()) {
            dy = mTotalHeight - getHeight() - lastHeight;
            GalleryLog.d("ArtLayoutManager", "currentHeight > totalHeight, dy:" + dy);
        } else {
            GalleryLog.d("ArtLayoutManager", "normal one, currentHeight:" + mCurrentHeight);
        }
        GalleryLog.d("ArtLayoutManager", "final dy:" + dy);

        if (dy < 0) {
            GalleryLog.d("ArtLayoutManager", "scrollVerticallyBy nextIndex:" + nextIndex + " stateItemCount:" + (state == null ? " null" : state.getItemCount()));
            // scroll down
            if (topReached) {
                mCurrentHeight = 0;
                return 0;
            } else {
                mCurrentHeight = Math.max(mCurrentHeight, 0);
                // mMoveDownDis is updated before the views are added, so addTestView places the
                // new views at positions that already include this shift.
                mMoveDownDis -= dy;
                offsetChildrenVertical(-dy);

                mShowLastIndex = nextIndex;
                // Walks down from the current first position to preIndex inclusive. It prepends at
                // child index 0 and skips positions already cached. If preIndex is above
                // mShowFirstIndex, nothing is added.
                for (int i = mShowFirstIndex; i >= preIndex; i--) {
                    if (!mCachedViews.containsKey(i)) {
                        addTestView(recycler, i, 1.0F, false);
                    }
                }
                mShowFirstIndex = preIndex;
            }
        } else if (dy > 0) {
            // scroll up
            if (bottomReached) {
                mCurrentHeight = mTotalHeight - getHeight();
                return 0;
            } else {
                mCurrentHeight = Math.min(mCurrentHeight, mTotalHeight - getHeight());
                mMoveDownDis -= dy;
                offsetChildrenVertical(-dy);

                mShowFirstIndex = preIndex;
                // Appends positions from the old last bound up to nextIndex (exclusive) that are
                // not cached yet.
                for (int i = mShowLastIndex; i < nextIndex; i++) {
                    if (!mCachedViews.containsKey(i)) {
                        addTestView(recycler, i, 1.0F, true);
                    }
                }
                mShowLastIndex = nextIndex;
            }
        } else {
            GalleryLog.d("ArtLayoutManager", "scrollVerticallyBy dy = 0");
        }

        // Also runs when dy is 0. The returned dy is the distance actually consumed after
        // trimming.
        removeCachedViews(recycler, preIndex, nextIndex);
        return dy;
    }

    // -----------------------------------------------------------
    // ------------   add and remove view here    ------------------
    // -----------------------------------------------------------

    private void removeCachedViews(RecyclerView.Recycler recycler, int preIndex, int nextIndex) {
        // Keys are collected and removed after the loop, because removing from the HashMap while
        // iterating its entrySet would throw ConcurrentModificationException.
        List<Integer> toRemoveList = new ArrayList<>();
        for (Map.Entry<Integer, View> item : mCachedViews.entrySet()) {
            int globalDataIndex = item.getKey();
            // Positions inside [preIndex, nextIndex) are always kept. Positions outside it are
            // recycled only once isVisible says they are off screen.
            if ((globalDataIndex >= preIndex) && (globalDataIndex < nextIndex)) {
                continue;
            }

            View view = item.getValue();

            if (view == null) {
                Log.d("ArtLayoutManager", "view is null" + globalDataIndex);
                continue;
            }

            if (!isVisible(globalDataIndex, view)) {
                // If removal throws, the key is not queued, so the view stays in the cache.
                try {
                    removeAndRecycleView(view, recycler);
                    toRemoveList.add(globalDataIndex);
                } catch (Exception e) {
                    Log.d("ArtLayoutManager", "clear remove failed:");
                }
            } else {
                Log.d("ArtLayoutManager", "the view is visible:" + globalDataIndex);
            }
        }

        int listSize = toRemoveList.size();
        for (int i = 0; i < listSize; i++) {
            Log.d("ArtLayoutManager", "remove from cachedViews:" + toRemoveList.get(i));
            mCachedViews.remove(toRemoveList.get(i));
        }
    }

    private void addViewForPosition(RecyclerView.Recycler recycler, int layoutPosition, boolean addToEnd) {
        addTestView(recycler, layoutPosition, 1.0F, addToEnd);
    }

    /**
     * The adapter maps the position to a type. Type 1 fills one slot at the helper's row and
     * column, type 0 is four slots wide starting at x 0, and any other type is logged and not
     * added.
     */
    private void addTestView(RecyclerView.Recycler recycler, int layoutPosition, float residualAlpha, boolean addToEnd) {
        TimeBucketPositionType dataPositionType = mArtAdapter.mapLayoutPositionToDataPosition(layoutPosition);


        if (dataPositionType.getType() == 1) {
            long start = System.currentTimeMillis();
            // Row 3 with slot height 270 and an offset of -500 gives 810 - 500 = 310, plus
            // HEAD_BAR_HEIGHT.
            int top = mSlotHeight * mTimeBucketLayoutHelper.getTop(layoutPosition)
                    + mMoveDownDis + HEAD_BAR_HEIGHT;
            Log.d("addTestView", "top cost:" + (System.currentTimeMillis() - start));
            int bottom = top + mSlotHeight * 1;

            start = System.currentTimeMillis();
            // Each column adds a 2 px gap. Example: slot width 268 in column 2 gives 2 * 268 + 2 *
            // 2 = 540.
            int left = mSlotWidth * mTimeBucketLayoutHelper.getLeft(layoutPosition)
            + 2 * mTimeBucketLayoutHelper.getLeft(layoutPosition);
            Log.d("addTestView", "left cost:" + (System.currentTimeMillis() - start));
            int right = left + mSlotWidth * 1;

            int width = right - left;
            // addToEnd appends after the last child; otherwise the view goes in front at child
            // index 0.
            measureAndAddViewAtIndex(recycler, layoutPosition, addToEnd ? getChildCount() : 0, left, top, right, bottom, width);
        } else if (dataPositionType.getType() == 0) {
            int top = mSlotHeight * mTimeBucketLayoutHelper.getTop(layoutPosition)
                    + mMoveDownDis + HEAD_BAR_HEIGHT;

            int bottom = top + mSlotHeight * 1;

            int left = mSlotWidth * 0 + 0;
            // Four slots wide, so at slot width 268 the row spans 1072 px.
            int right = left + mSlotWidth * 4;
            int width = right - left;
            measureAndAddViewAtIndex(recycler, layoutPosition, addToEnd ? getChildCount() : 0, left, top, right, bottom, width);
        } else {
            GalleryLog.d("ArtLayoutManager", "addTestView invalid input type:" + dataPositionType.getType());
        }
    }

    /**
     * The recycler returns a view bound to that position. The view is cached under its adapter
     * position, so adding the same position again replaces the entry. It is then measured to the
     * block size and laid out with its decorations inside the given bounds.
     */
    private void measureAndAddViewAtIndex(RecyclerView.Recycler recycler, int globalDataIndex, int index, int decoratedLeft, int decoratedTop, int decoratedRight, int decoratedBottom, int blockWidth) {
        View view = recycler.getViewForPosition(globalDataIndex);
        addView(view, index);

        mCachedViews.put(globalDataIndex, view);
        Log.d("ArtLayoutManager", "add view Index:" + globalDataIndex);

        int heightSpec = decoratedBottom - decoratedTop;
        measureChildWithMarginsAndDesiredHeight(view, heightSpec, blockWidth);
        layoutDecorated(view, decoratedLeft, decoratedTop, decoratedRight, decoratedBottom);
    }

    private void measureChildWithMarginsAndDesiredHeight(View child, int desiredHeight, int desiredWidth) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        Rect itemDecoration = new Rect();
        calculateItemDecorationsForChild(child, itemDecoration);

        // The horizontal decoration insets are added to the target width: 268 with 2 px on each
        // side measures 272.
        desiredWidth += itemDecoration.left + itemDecoration.right;
        int decorationHeight = itemDecoration.top + itemDecoration.bottom;

        int widthSpec = getChildMeasureSpec(getWidth(),
                getWidthMode(),
                getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin,
                desiredWidth,
                canScrollHorizontally());
        // The vertical insets are subtracted from the desired height, so the view plus its
        // decorations matches the slot: 270 with 4 px of insets measures 266. Both specs come out
        // EXACTLY because the sizes are non-negative.
        int heightSpec = getChildMeasureSpec(getHeight(),
                getHeightMode(),
                getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin + decorationHeight,
                desiredHeight - decorationHeight,
                canScrollVertically());
        child.measure(widthSpec, heightSpec);
    }

    /**
     * A view counts as off screen only when it lies wholly beyond one edge. Comparisons are
     * strict, so a view whose bottom is exactly 0 is still visible. A null view is reported as not
     * visible.
     */
    private boolean isVisible(int index, View view) {
        int containerWidth = getWidth();
        int containerHeight = getHeight();
        boolean result = true;
        if (view == null) {
            return false;
        }
        if (getDecoratedRight(view) < 0 || getDecoratedLeft(view) > containerWidth || getDecoratedBottom(view) < 0 || getDecoratedTop(view) > containerHeight) {
            result = false;
        }
        Log.d("isVisible", "index:" + index + " isVisible:" + result + " left:" + getDecoratedLeft(view) + " right:" + getDecoratedRight(view) + " top:" + getDecoratedTop(view)
                + " bottom:" + getDecoratedBottom(view));
        return result;
    }
}
