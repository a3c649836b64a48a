/*
 * Lays out the time-bucket grid as a RecyclerView grid built with one span, sizes each cell from
 * the width and slot count, and reports the scroll-bar offset and range from group data rather
 * than from item positions. The adapter must be set through setAdapter before the first layout,
 * since calculateExtraLayoutSpace, getExtraLayoutSpace and onLayoutChildren use it without a null
 * check. computeVerticalScrollOffset stores its result in mOffset, and scrollVerticallyBy compares
 * that value with the sync message height to hide the message. Slot count and title height are
 * cached and refreshed in onConfigurationChanged.
 */
package com.huawei.gallery.app.timebucket.normal;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.data.TimeBucketPageViewMode;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.app.timeline.view.TimelineSpec;
import com.huawei.gallery.app.timeline.viewmodel.SyncMsgViewModel;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.view.OnConfigurationChangeListener;
import com.huawei.gallery.view.RecyclerViewNavigator;
import com.huawei.gallery.view.ui.recyclerview.GetItemSize;
import com.huawei.gallery.view.ui.recyclerview.GridLayoutProvider;
import com.huawei.gallery.view.ui.recyclerview.RecyclerViewItemFinder;

import java.util.List;

public class TimeBucketGridLayoutManager extends GridLayoutManager implements
        OnConfigurationChangeListener, RecyclerViewNavigator, GetItemSize,
        GridLayoutProvider, RecyclerViewItemFinder {
    /**
     * With DENOMINATOR this gives the 2/5 share of the screen length used as extra layout space
     * outside day mode.
     */
    private static final int NUMERATOR = 2;
    private static final String TAG = LogTags.getAppTag(TimeBucketGridLayoutManager.class.getSimpleName());
    private static final int DENOMINATOR = 5;
    private final TimelineSpec mSpec;
    private final Activity mContext;
    private int mSlotCount;
    /**
     * Set after the first layout so that updateDisplaySpanCount(false) runs only once.
     */
    private boolean mIsNotified = false;
    private TimeBucketAdapter mAdapter;
    private boolean mIsCanScrollVertically = true;
    private final SyncMsgViewModel mSyncMsgViewModel;
    /**
     * Last offset from computeVerticalScrollOffset; scrollVerticallyBy reads it to decide whether
     * to hide the sync message.
     */
    private int mOffset = 0;
    private int mTitleHeight;

    public TimeBucketGridLayoutManager(FragmentActivity context, TimelineSpec spec) {
        super(context, 1);
        mContext = context;
        mSpec = spec;
        mSlotCount = spec.getSlotCount(context);
        mSyncMsgViewModel = new ViewModelProvider(context).get(SyncMsgViewModel.class);
    }

    public void setAdapter(TimeBucketAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * Disable the scroll of recyclerView.
     *
     * @param disable whether disable scroll.
     */
    public void disableScrollVertical(boolean disable) {
        mIsCanScrollVertically = !disable;
    }

    /**
     * Index 0 is the space before the visible area and index 1 the space after it, so a ready year
     * adapter pre-lays out only above.
     */
    @Override
    protected void calculateExtraLayoutSpace(RecyclerView.State state, int[] extraLayoutSpace) {
        // Once the year adapter is ready, use extra layout space only at the start
        if (mAdapter.getCurrentMode() == TimeBucketPageViewMode.YEAR
                && (mAdapter instanceof TimeBucketYearAdapter) && ((TimeBucketYearAdapter) mAdapter).isReadyStatus()) {
            extraLayoutSpace[0] = getExtraLayoutSpace(state);
            extraLayoutSpace[1] = 0;
        } else {
            super.calculateExtraLayoutSpace(state, extraLayoutSpace);
        }
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        // Portrait uses screen height and landscape uses screen width, so the padding follows the
        // scrolling screen length.
        int padding = LayoutHelper.isPort() ? LayoutHelper.getScreenHeight() : LayoutHelper.getScreenWidth();
        if (mAdapter.getCurrentMode() == TimeBucketPageViewMode.DAY) {
            return padding;
        } else {
            // For example, a length of 2000 gives 2 * 2000 / 5 = 800; updateExtraLayout(false)
            // turns this to 0.
            return mIsOpenExtraLayout ? NUMERATOR * padding / DENOMINATOR : 0;
        }
    }

    @Override
    public boolean canScrollVertically() {
        return mIsCanScrollVertically;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // An IndexOutOfBoundsException from the base layout is logged and swallowed so the layout
        // pass does not crash.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            GalleryLog.error(TAG, "Inconsistency detected");
        }
        getChildCount();
        // Only the first layout pass reaches this.
        if (!mIsNotified) {
            mAdapter.updateDisplaySpanCount(false);
            mIsNotified = true;
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Once the last computed offset passes the message height, the sync message is hidden
        // before the scroll runs.
        if (mSyncMsgViewModel != null && mOffset > mSyncMsgViewModel.getMsgHeight()) {
            mSyncMsgViewModel.hide("scrollVerticallyBy");
        }
        int sum = 0;
        try {
            // If the base scroll throws, 0 is returned, meaning no distance was consumed.
            sum = super.scrollVerticallyBy(dy, recycler, state);
        } catch (IndexOutOfBoundsException e) {
            GalleryLog.error(TAG, e.getMessage());
        }
        return sum;
    }

    /*
     * This method must be overridden for scroll bar to indicate correct position. That is because after the image
     * shrink, the space of item is decreasing and position is calculate by item number multiply view height
     */
    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        if (mAdapter == null) {
            return 0;
        }
        List<AbsGroupData> groupDataList = mAdapter.getGroupDataList();
        if (groupDataList == null || groupDataList.isEmpty()) {
            return 0;
        }
        TraceControllerUtils.beginSection("computeVerticalScrollOffset");
        int position = findFirstVisibleItemPosition();
        // Computing the scroll bar also moves the adapter's sliding window to the data index of
        // the first visible item.
        updateSlidingWindow(position);
        View child = findViewByPosition(position);
        if (child == null) {
            TraceControllerUtils.endSection();
            return 0;
        }
        // A child partly above the top has a negative top, so this gives the positive distance
        // scrolled into it.
        int offset = -getDecoratedTop(child); // top half of item is negative
        int headerCount = mAdapter.getHeaderCount();
        // Header rows add no group height; their offset is only the part scrolled into the item.
        if (position < headerCount) {
            mOffset = offset;
            TraceControllerUtils.endSection();
            return mOffset;
        }
        int adjustTitleHeight = TimeBucketTitle.getInstance().getTitleHeight(GalleryUtils.getTitleLayoutId());
        // A changed title height also re-reads the slot count, so the height sum below uses
        // current values.
        if (mTitleHeight != adjustTitleHeight) {
            mTitleHeight = adjustTitleHeight;
            onConfigurationChanged(mContext.getResources().getConfiguration());
        }
        offset += calculateVerticalHeight(groupDataList, position - headerCount);
        mOffset = offset;
        // Any positive offset clears the adapter's cool-start state.
        if (mOffset > 0) {
            mAdapter.clearCoolStartState();
        }
        GalleryLog.debug(TAG, "computeVerticalScrollOffset " + position + ", " + offset);
        TraceControllerUtils.endSection();
        return offset;
    }

    private void updateSlidingWindow(int position) {
        int index = mAdapter.getDataPosition(position);
        mAdapter.updateSlidingWindow(index);
    }

    /**
     * Each group takes one position for its title plus ceil(rows / rowCount) positions, so whole
     * groups before the target add rows * itemH + (rows - 1) * gap + title. Example: spanCount 4,
     * rowCount 1, a group of 10 items has 3 rows and positions 0 to 3; position 2 gives title + 1
     * * itemH, and position 4 gives 3 * itemH + 2 * gap + title.
     */
    private int calculateVerticalHeight(List<AbsGroupData> dataList, int position) {
        if (position <= 0) {
            return 0;
        }
        int titleHeight = TimeBucketTitle.getInstance().getTitleHeight(GalleryUtils.getTitleLayoutId());
        int spanCount = mSlotCount;
        int rowCount = mSpec.getRowCount();
        int itemH = getItemHeight();
        int verticalGap = mSpec.getSlotGap();
        int height = 0;
        int groupCount = 0;
        for (int i = 0, size = dataList.size(); i < size; ++i) {
            // Null groups are skipped and take no positions.
            if (dataList.get(i) == null) {
                continue;
            }
            int rowTotal = (int) Math.ceil((float) (dataList.get(i).getCount()) / spanCount);
            int itemTotalH = rowTotal * itemH + (rowTotal - 1) * verticalGap;
            int itemTotalColumn = (int) Math.ceil((float) rowTotal / rowCount);
            if (groupCount + itemTotalColumn + 1 > position) {
                // A position on a group's title returns the height of the groups before it.
                if (groupCount == position) {
                    return height;
                } else {
                    int needRow = (position - groupCount - 1) * rowCount;
                    height += titleHeight + needRow * itemH + (needRow - 1) * verticalGap;
                    return height;
                }
            }
            groupCount += itemTotalColumn + 1;
            height += itemTotalH + titleHeight;
        }
        // A position past all groups returns the total height of every group.
        return height;
    }

    /*
     * This method must be overridden for scroll bar to indicate correct position. That is because after the image
     * shrink, the space of item is decreasing and position is calculate by item number multiply view height
     */
    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return mAdapter.getRange();
    }

    /**
     * Every view type reports a size of 1 by 1.
     */
    @Override
    public void getItemSize(int[] outValues, int viewType) {
        outValues[0] = 1;
        outValues[1] = 1;
    }

    /**
     * Read by getExtraLayoutSpace; only modes other than day use it.
     */
    private boolean mIsOpenExtraLayout = true;

    public void updateExtraLayout(boolean isOpenExtraLayout) {
        mIsOpenExtraLayout = isOpenExtraLayout;
    }

    @Override
    public int getSlotCount() {
        return mSlotCount;
    }

    @Override
    public int getSlotGap(Context context) {
        return mSpec.getSlotGap();
    }

    @Override
    public int getItemHeight() {
        // The cell height equals the column width: for width 1080, no padding, 4 slots and gap 4,
        // (1080 - 12) / 4 = 267, truncated to an int.
        return (int) (((float) (getWidth() - getPaddingStart() - getPaddingEnd()
                - (mSlotCount - 1) * getSlotGap(mContext))) / mSlotCount);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Re-reads both cached values so cell size and title height match the new configuration.
        mSlotCount = mSpec.getSlotCount(mContext);
        mTitleHeight = TimeBucketTitle.getInstance().getTitleHeight(GalleryUtils.getTitleLayoutId());
    }

}
