package com.huawei.gallery.view.ui.fastscroller;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.timebucket.normal.TimeBucketTitle;
import com.huawei.gallery.app.timeline.utils.TimelineUtils;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.huava.model.MutablePair;
import com.huawei.photos.R;

import java.util.List;

/**
 * This is a fast scroller, supporting a slide time-bucket album with a header
 * followed by titled groups of items.
 *
 */
public class SlideTimeBucketFastScroller extends BaseFastScroller {
    private static final String TAG = LogTags
            .getAppTag("SlideTimeBucketFastScroller");
    /**
     * One pair is reused across calls. Early returns give back whatever it last held.
     */
    private final MutablePair<Integer, Integer> mPositionOffset = new MutablePair<Integer, Integer>(
            0, 0);

    /**
     * Creates a SlideTimeBucketFastScroller attached to the supplied
     * recyclerView.
     *
     * @param context The Context the view is running in, through which it can
     *            access the current theme, resources, etc.
     * @param recyclerView recyclerView View that this scroller should be
     *            attached to.
     * @param layoutManager If recyclerView's layoutManager can't be gotten,
     *            layoutManager will be use.
     * @param onFastScrollToListener callback to get notified.
     * @param topGap distance between scroller and top of screen.
     * @param bottomGap distance between scroller and bottom of screen.
     */
    public SlideTimeBucketFastScroller(Context context,
            RecyclerView recyclerView, GridLayoutManager layoutManager,
            FastScrollerInfoListener onFastScrollToListener, int topGap,
            int bottomGap) {
        super(context, recyclerView, layoutManager,
                onFastScrollToListener, topGap, bottomGap);
    }

    @Override
    public MutablePair<Integer, Integer> getPositionOffset(Context context,
            int offset) {
        GalleryLog.debug(TAG, "getPositionOffset offset:" + offset);
        if (mAdapterInfo == null || mProvider == null) {
            GalleryLog.debug(TAG, "Invalid adapter, can not get the slide"
                    + " show height. " + mProvider);
            return mPositionOffset;
        }
        List<AbsGroupData> groupDataList = getGroupDataList();
        if (groupDataList == null || groupDataList.isEmpty()) {
            GalleryLog.debug(TAG, "getPositionOffset failed, invalid"
                    + " group data.");
            return mPositionOffset;
        }
        int slideShowHeight = mAdapterInfo.getHeaderHeight();
        GalleryLog.debug(TAG, "getPositionOffset slideShowHeight:"
                + slideShowHeight);
        // While inside the header, position 0 is kept and shifted up by offset, still leaving the
        // top gap. Example: topGap 80, offset 30 gives 50.
        if (offset <= slideShowHeight) {
            mPositionOffset.setValues(0, getTopGap() - offset);
            return mPositionOffset;
        }
        // From here on, offset is measured from the top of the first group.
        offset -= slideShowHeight;
        int slotCount = mProvider.getSlotCount();
        int itemHeight = mProvider.getItemHeight();
        // The title height comes from the grid album header layout and is used for every group.
        int titleHeight = TimeBucketTitle.getInstance().getTitleHeight(
                R.layout.layout_grid_album_item_header);
        int slotGap = mProvider.getSlotGap(context);

        int count = groupDataList.size();
        // Position 0 is the header, so the first group's title is at position 1.
        int position = 1;
        for (int i = 0; i < count; i++) {
            AbsGroupData groupData = groupDataList.get(i);
            int rowCount = TimelineUtils.calcRowCount(groupData.getCount(),
                    slotCount);

            int groupHeight = TimelineUtils.calcGroupHeight(rowCount,
                    itemHeight, titleHeight, slotGap);

            // A group lying wholly above the offset is skipped. Its title and each of its items
            // take one position, which is why count + 1 is added.
            if (offset >= groupHeight) {
                offset -= groupHeight;
                position += groupDataList.get(i).getCount() + 1;
                continue;
            }

            // The offset lands inside the title: its position is kept and shifted up by the
            // offset. Example: title 40, offset 15 gives -15.
            if (offset < titleHeight) {
                mPositionOffset.setValues(position, -offset);
            } else {
                int itemAndGapHeight = itemHeight + slotGap;
                // Example: title 40, item 100, gap 6, slotCount 4, offset 260. The row is
                // (260-40)/106 = 2, the position is p + 8 + 1 (after the title), and the offset is
                // 212+40-260 = -8.
                int triggleRow = (offset - titleHeight) / itemAndGapHeight;
                mPositionOffset.setValues(position + slotCount * triggleRow + 1,
                        itemAndGapHeight * triggleRow + titleHeight - offset);
            }
            // If the offset runs past every group, the loop ends without setting values and the
            // previous pair is returned.
            break;
        }
        return mPositionOffset;
    }
}
