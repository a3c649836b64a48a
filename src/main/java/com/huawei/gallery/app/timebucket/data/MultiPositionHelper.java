/*
 * Lays out time-bucket groups as a flat list in which each group title is followed by row entries
 * that each hold rowCount × slotCount items, rather than one position per item. update rebuilds
 * mMonthOrYearPositionType as a head entry (2), then per group a title (0) and one entry (1) per
 * row, then a trailing empty entry (3). It also fills the inherited title, coordinate and
 * data-position arrays. getPositionType and isPositionTypeEmpty read that list instead of the base
 * array.
 */
package com.huawei.gallery.app.timebucket.data;

import android.app.Activity;

import com.android.gallery3d.data.TimeBucketPageViewMode;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.app.timeline.utils.TimelineUtils;
import com.huawei.gallery.app.timeline.view.TimelineSpec;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.ui.ItemCoordinate;

public class MultiPositionHelper extends PositioningHelper {
    private static final String TAG = LogTags.getAppTag("MultiPositionHelper");

    private int mGroupIndex = 1;
    private int mTotalIndex = 1;
    private int mDataIndex = 0;
    private int mCursorPos = 1;
    private int mMultiViewItemCount = 1;

    public MultiPositionHelper(
            Activity context, final int defaultSize, final int dataSize) {
        super(context, defaultSize, dataSize);
    }

    @Override
    public int getPositionType(int index) {
        // Past the end of the list, including before the first update, the trailing empty type 3
        // is returned.
        if (index >= mMonthOrYearPositionType.size()) {
            return 3;
        }
        return mMonthOrYearPositionType.get(index);
    }

    @Override
    public boolean isPositionTypeEmpty() {
        return mMonthOrYearPositionType.isEmpty();
    }

    @Override
    protected void update(final TimeBucketPageViewMode viewMode) {
        GalleryLog.debug(TAG, "enter update.");
        // Returns before clearing anything, so the previous layout is kept.
        if (mGroupDataList == null || mGroupDataList.isEmpty()) {
            GalleryLog.error(TAG, "update failed, groupDataList invalid.");
            return;
        }
        TraceControllerUtils.beginSection("PositioningHelperUpdate");

        mGroupIndex = 1;
        mTotalIndex = 1;
        mDataIndex = 0;
        mCursorPos = 1;
        final TimelineSpec timelineSpecCache =
                TimelineUtils.getSpecByMode(mContext, viewMode);
        // Items per row entry: for example, 2 rows of 4 slots gives 8.
        mMultiViewItemCount = timelineSpecCache.getRowCount()
                * timelineSpecCache.getSlotCount(mContext);

        mMonthOrYearPositionType.clear();
        // Head tag type
        mMonthOrYearPositionType.add(2);

        final int groupSize = mGroupDataList.size();

        for (int groupIndex = 0; groupIndex < groupSize; groupIndex++) {
            AbsGroupData adapter = mGroupDataList.get(groupIndex);
            if (adapter != null) {
                mGroupTitleIndexLists[groupIndex] = mGroupIndex;
                // Month or year title type
                mMonthOrYearPositionType.add(0);

                // Row entries rounded up: 9 items at 8 per entry gives 2.
                final int rowCount = (int) Math
                        .ceil((double) adapter.getCount() / mMultiViewItemCount);
                for (int currentRow = 0; currentRow < rowCount; currentRow++) {
                    mMonthOrYearPositionType.add(1);
                }

                mGroupIndex += (rowCount + 1);
                mCursorPos++;

                mItemCoordinateLists[mTotalIndex] = new ItemCoordinate(groupIndex, -1);
                mTotalIndex++;

                final int dataCount = adapter.getCount();
                for (int index = 0; index < dataCount; index++) {
                    // The row value is index over the per-entry count rounded up: with 4 per
                    // entry, index 0 gives 0, indices 1 to 4 give 1, and 5 gives 2.
                    mItemCoordinateLists[mTotalIndex] = new ItemCoordinate(groupIndex,
                            (index / mMultiViewItemCount) + ((index % mMultiViewItemCount) > 0 ? 1
                                    : 0));
                    mTotalIndex++;

                    // Steps the cursor whenever index reaches a multiple of the per-entry count,
                    // so each item records its row's flat position; at index 0 with a count above
                    // 1, (index - 1) / count truncates to 0 and the first item stays on the first
                    // row.
                    mCursorPos += (index / mMultiViewItemCount
                            - (index - 1) / mMultiViewItemCount);
                    mDataLayoutPositions[mDataIndex++] = mCursorPos;
                }

                // Steps from the group's last row onto the next title's position.
                mCursorPos++;
            }
        }
        // Trailing empty type
        mMonthOrYearPositionType.add(3);

        TraceControllerUtils.endSection();
    }
}
