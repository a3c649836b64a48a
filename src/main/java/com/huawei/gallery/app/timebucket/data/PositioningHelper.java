/*
 * Maps each time-bucket group and its items to positions in a flat list. Position 0 is a head tag
 * (type 2), each group contributes a title (type 0) followed by one position per item (type 1),
 * and the last position is an empty slot (type 3). onGroupSizeChanged stores the group list,
 * reallocates the arrays through resetData and then fills them through update;
 * configurationChanged only reruns update, which refreshes span indexes for a new slot count. The
 * getters read these parallel arrays, indexed by flat position, group index or data index.
 */
package com.huawei.gallery.app.timebucket.data;

import android.app.Activity;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.TimeBucketPageViewMode;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.app.timebucket.TimeBucketPositionType;
import com.huawei.gallery.app.timeline.utils.TimelineUtils;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.ui.ItemCoordinate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PositioningHelper {
    private static final String TAG = LogTags.getAppTag("PositioningHelper");

    /**
     * Counters for update: next title position, next flat position to fill, next data index, and a
     * cursor over flat positions used for item layout positions.
     */
    private int mGroupIndex = 1;
    private int mTotalIndex = 1;
    private int mDataIndex = 0;
    private int mCursorPos = 1;

    protected static final int INVALIDE_NUM = -1;

    protected Activity mContext;
    protected int[] mGroupTitleIndexLists;
    protected ItemCoordinate[] mItemCoordinateLists;
    protected int[] mDataLayoutPositions;
    protected List<AbsGroupData> mGroupDataList;
    /**
     * Filled by MultiPositionHelper's update; this class never writes to it.
     */
    protected List<Integer> mMonthOrYearPositionType = new ArrayList<>();

    private int[] mPositionTypes;
    private int[] mSpanIndexLists;

    public PositioningHelper(
            Activity context, final int defaultSize, final int dataSize) {
        mContext = context;
        resetData(defaultSize, dataSize);
    }

    public void onGroupSizeChanged(
            final int defaultSize, final int dataSize,
            final List<AbsGroupData> groupDataList,
            final TimeBucketPageViewMode viewMode) {
        // The list is stored before resetData so the title-index array matches the new group
        // count; defaultSize must cover the head, every title, every item and the trailing slot,
        // and dataSize every item, because update writes into these arrays.
        mGroupDataList = groupDataList;
        resetData(defaultSize, dataSize);
        update(viewMode);
    }

    public void configurationChanged(final TimeBucketPageViewMode viewMode) {
        update(viewMode);
    }

    public int getPositionType(int index) {
        // Before any array exists, or past its end, the trailing empty type 3 is returned.
        if (mPositionTypes == null || index >= mPositionTypes.length) {
            return 3;
        }
        return mPositionTypes[index];
    }

    public int getSpanIndex(final int position) {
        if (position >= mSpanIndexLists.length) {
            return 0;
        }
        return mSpanIndexLists[position];
    }

    public int getDataLayoutPosition(int position) {
        // Maps a data index (the n-th item across all groups) to its flat position; out-of-range
        // indexes give 0.
        if (mDataLayoutPositions == null || position >= mDataLayoutPositions.length
                || position < 0) {
            return 0;
        }
        return mDataLayoutPositions[position];
    }

    public int getGroupTitleIndex(int group) {
        if (mGroupTitleIndexLists == null || mGroupTitleIndexLists.length == 0) {
            return 0;
        }
        // Out-of-range group numbers are clamped to the first or last group.
        return mGroupTitleIndexLists[Utils.clamp(group, 0, mGroupTitleIndexLists.length - 1)];
    }

    public ItemCoordinate getItemCoordinate(int index) {
        if (mItemCoordinateLists == null) {
            return new ItemCoordinate(-1, -1);
        }
        return mItemCoordinateLists[index];
    }

    private void resetData(final int defaultSize, final int dataSize) {
        TraceControllerUtils.beginSection("PositionHelper_ResetData"
                + " defaultSize = " + defaultSize);
        // A size of 0 leaves the arrays from the previous call in place.
        if (defaultSize == 0) {
            GalleryLog.debug(TAG, "resetData size 0, not reset.");
            TraceControllerUtils.endSection();
            return;
        }
        // Every position starts as an item (type 1); update then overwrites each group's title
        // position with 0.
        mPositionTypes = new int[defaultSize];
        Arrays.fill(mPositionTypes, 1);
        // First slot is the head tag, last slot is empty
        mPositionTypes[0] = 2;
        mPositionTypes[defaultSize - 1] = 3;
        mSpanIndexLists = new int[defaultSize];
        Arrays.fill(mSpanIndexLists, 0);
        mDataLayoutPositions = new int[dataSize];
        Arrays.fill(mDataLayoutPositions, 0);
        mItemCoordinateLists = new ItemCoordinate[defaultSize];
        mItemCoordinateLists[0] = new ItemCoordinate(-1, -1);
        mItemCoordinateLists[defaultSize - 1] = new ItemCoordinate(-1, -1);
        // From the constructor mGroupDataList is still null, giving an empty title-index array.
        final int size = (mGroupDataList != null) ? mGroupDataList.size() : 0;
        mGroupTitleIndexLists = new int[size];
        TraceControllerUtils.endSection();
    }

    protected void update(final TimeBucketPageViewMode viewMode) {
        GalleryLog.debug(TAG, "enter update.");
        if (mGroupDataList == null || mGroupDataList.isEmpty()) {
            GalleryLog.debug(TAG, "update failed, groupDataList invalid.");
            return;
        }
        TraceControllerUtils.beginSection("PositioningHelperUpdate");

        // Slots per row for the current view mode, used to give each item its column.
        final int slotCount = TimelineUtils.getSpecByMode(mContext, viewMode)
                .getSlotCount(mContext);
        mGroupIndex = 1;
        mTotalIndex = 1;
        mDataIndex = 0;
        mCursorPos = 1;
        final int groupSize = mGroupDataList.size();

        for (int groupIndex = 0; groupIndex < groupSize; groupIndex++) {
            // The title type is written before the null check, so a null group still marks the
            // current position as a title but consumes no positions.
            mPositionTypes[mGroupIndex] = 0;
            AbsGroupData adapter = mGroupDataList.get(groupIndex);
            if (adapter == null) {
                continue;
            }
            mGroupTitleIndexLists[groupIndex] = mGroupIndex;
            // Example: a first group of 3 items has its title at 1 and items at 2 to 4, so the
            // next title goes to 5.
            mGroupIndex += adapter.getCount() + 1;
            // The cursor steps past the title so the first item's layout position is the one right
            // after it.
            mCursorPos++;

            mSpanIndexLists[mTotalIndex] = 0;

            mItemCoordinateLists[mTotalIndex] = new ItemCoordinate(groupIndex, -1);
            mTotalIndex++;

            final int dataCount = adapter.getCount();
            for (int index = 0; index < dataCount; index++) {
                // Column of the item within its row: with 4 slots, item 5 sits in column 1.
                mSpanIndexLists[mTotalIndex] = index % slotCount;

                mItemCoordinateLists[mTotalIndex] = new ItemCoordinate(groupIndex, index);
                mTotalIndex++;

                // Records the item's flat position, then advances; after a group's last item the
                // cursor rests on the next title.
                mDataLayoutPositions[mDataIndex++] = mCursorPos++;
            }
        }

        TraceControllerUtils.endSection();
    }

    // To check the index parameters is valid.
    public static boolean isPositionTypeValid(
            final TimeBucketPositionType type, final int groupCount, final int itemCount) {
        if (type == null) {
            return false;
        }

        int group = type.getGroup();
        int position = type.getPosition();

        // Group must be a valid group index; position may range from 0 to itemCount inclusive.
        return group >= 0 && group < groupCount && position >= 0 && position <= itemCount;
    }

    /**
     * The base layout always reports its position types as present.
     */
    public boolean isPositionTypeEmpty() {
        return false;
    }
}
