/*
 * Supplies scrollbar offset and range for a story grid whose adapter positions are a slide-show
 * item followed, for each group, by a header and its items. Both values are rebuilt from group
 * counts, span count, header height, item height and slot gap rather than from measured views, so
 * they stay consistent with each other. Computing the offset also tells the adapter, through
 * updateSlidingWindow, which data position is at the top. setAdapter must be called first; until
 * then both methods return 0.
 */
package com.huawei.gallery.view.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.app.timebucket.normal.TimeBucketTitle;
import com.huawei.gallery.app.timeline.utils.TimelineUtils;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.view.config.SlotSpec;
import com.huawei.photos.R;

import java.util.List;

public class StoryGridLayoutManager extends GridAlbumGridLayoutManager {
    private static final String TAG = LogTags.getAppTag(StoryGridLayoutManager.class.getSimpleName());

    private CommonTimeBucketDataAdapter mAdapter;

    public StoryGridLayoutManager(Activity activity, SlotSpec slotSpec) {
        super(activity, slotSpec, null, false);
    }

    public StoryGridLayoutManager(Activity activity, SlotSpec slotSpec, boolean isAlbum) {
        super(activity, slotSpec, null, isAlbum);
    }

    public void setAdapter(CommonTimeBucketDataAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        if (mAdapter == null) {
            return 0;
        }

        List<AbsGroupData> groupDatas = mAdapter.getGroupDatas();
        if (groupDatas.isEmpty()) {
            return 0;
        }

        TraceControllerUtils.beginSection("Story_ComputeVerticalScrollOffset");
        int firstVisiblePos = findFirstVisibleItemPosition();
        if (mAdapter != null) {
            int dataPos = mAdapter.getDataPosition(firstVisiblePos);
            GalleryLog.debug(TAG, "TimeBucket computeOffset, firstVP:" + firstVisiblePos
                    + " dataPos:" + dataPos);
            mAdapter.updateSlidingWindow(dataPos);
        }
        View targetView = findViewByPosition(firstVisiblePos);
        if (targetView == null) {
            TraceControllerUtils.endSection();
            return 0;
        }
        // The decorated top is zero or negative for a partly hidden first view, so negating it
        // gives the pixels already scrolled off that view.
        final int offset = -getDecoratedTop(targetView);
        final int widgetHeight = mAdapter.getSlideShowHeight();
        if (firstVisiblePos == 0) { // first visible item is the slide show
            GalleryLog.debug(TAG, " offset:" + offset);
            TraceControllerUtils.endSection();
            return offset;
        } else if (firstVisiblePos == 1) { // treat header and slide show as one
            GalleryLog.debug(TAG, " offset:" + (widgetHeight + offset));
            TraceControllerUtils.endSection();
            return widgetHeight + offset;
        }

        int spanCount = getSpanCount();
        // Drops the slide show and the leading header, then walks the groups, each taking its item
        // count plus one positions. Every whole group passed adds one header, its rows, and one
        // fewer gaps than rows.
        int itemPosWithoutSlideShow = firstVisiblePos - 1;
        int itemPosWithoutHeader = itemPosWithoutSlideShow - 1;
        int totalItem = 0;
        int totalRow = 0;
        int totalColGap = 0;
        int size = groupDatas.size();
        int groupItemsCount;
        for (int i = 0; i < size; ++ i) {
            // Example with span 4, groups of 10 and 6 items and firstVisiblePos 15: the walk
            // starts at 13. Group 0 spans 11, leaving 2, and counts one header plus
            // calcRowCount(10, 4) rows. Group 1 spans 7, so the loop stops. One more header is
            // then added, plus calcRowCount(1, 4) rows for the remaining items.
            groupItemsCount = groupDatas.get(i).getCount() + 1;
            if (itemPosWithoutHeader >= groupItemsCount) {
                itemPosWithoutHeader -= groupItemsCount;
                totalItem += 1;
                int rowCount = TimelineUtils.calcRowCount(groupDatas.get(i).getCount(), spanCount);
                totalRow += rowCount;
                totalColGap += rowCount - 1;
            } else {
                break;
            }
        }
        totalItem += 1;
        if (itemPosWithoutHeader > 0) {
            int rowCount = TimelineUtils.calcRowCount(itemPosWithoutHeader - 1, spanCount);
            totalRow += rowCount;
            totalColGap += rowCount - 1;
        }

        int headerHeight = TimeBucketTitle.getInstance().getTitleHeight(R.layout.layout_grid_album_item_header);
        int slotGap = getSlotGap(mContext);
        int itemHeight = getItemHeight();
        int height =
                totalItem * headerHeight + totalRow * itemHeight + totalColGap * slotGap + offset + widgetHeight;
        TraceControllerUtils.endSection();
        return height;
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        if (mAdapter == null) {
            return 0;
        }

        List<AbsGroupData> groupDatas = mAdapter.getGroupDatas();
        if (getItemCount() == 0 || groupDatas.isEmpty()) {
            return 0;
        }
        TraceControllerUtils.beginSection("computeVerticalScrollRange");
        int range = getRange(mContext, groupDatas);
        TraceControllerUtils.endSection();
        return range;
    }

    /**
     * Returns the slide-show height plus, for each group, one header, its rows and the gaps
     * between them. The context argument is only checked for null; the gap itself is read from
     * mContext.
     */
    private int getRange(Context context, List<AbsGroupData> groupDatas) {
        if (context == null) {
            GalleryLog.debug(TAG, "getRange failed for null context");
            return 0;
        }
        TraceControllerUtils.beginSection("Story_getRange");
        int range = 0;
        int itemHeight = getItemHeight();
        int headerHeight = TimeBucketTitle.getInstance().getTitleHeight(R.layout.layout_grid_album_item_header);
        int widgetHeight = mAdapter.getSlideShowHeight();
        range += widgetHeight;
        int slotGap = getSlotGap(mContext);
        int size = groupDatas.size();
        int rowCount;
        for (int i = 0; i < size; ++ i) {
            rowCount = TimelineUtils.calcRowCount(groupDatas.get(i).getCount(), getSpanCount());
            range += rowCount * itemHeight + headerHeight + (rowCount - 1) * slotGap;
        }
        TraceControllerUtils.endSection();
        return range;
    }
}
