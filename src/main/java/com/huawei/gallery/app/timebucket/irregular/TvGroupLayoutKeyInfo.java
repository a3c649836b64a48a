/*
 * Replaces the block search of GroupLayoutKeyInfo with one that records at most one block,
 * anchored at the group's first item.
 */
package com.huawei.gallery.app.timebucket.irregular;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.ui.IrregularItemInfo;
import com.huawei.gallery.view.ui.recyclerview.GridLayoutProvider;

public class TvGroupLayoutKeyInfo extends GroupLayoutKeyInfo {

    private static final String TAG = LogTags.getAppTag("TvGroupLayoutKeyInfo");

    TvGroupLayoutKeyInfo(int offsetCount, int slotGap, int spanSize, int groupId,
            GridLayoutProvider layoutProvider) {
        super(offsetCount, slotGap, spanSize, groupId, layoutProvider);
    }

    /**
     * Old blocks are cleared first, so a null or empty list leaves none. The block ends at (span
     * minus first item's width) times its height, clamped to the last index: span 4, width 2,
     * height 2 gives 4, or 2 in a group of 3.
     */
    @Override
    protected void searchBigItems() {
        GalleryLog.debug(TAG, "begin searchBigItems.");
        mBlockIndices.clear();
        if (mIrregularItemInfos == null || mIrregularItemInfos.size() == 0) {
            return;
        }

        IrregularItemInfo item = mIrregularItemInfos.get(0);
        int startIndex = 0;
        int endIndex = startIndex + (mSpanSize - item.getShowWidth()) * item.getShowHeight();
        if (endIndex > getGroupSize() - 1) {
            endIndex = getGroupSize() - 1;
        }
        mBlockIndices.add(new BlockIndex(startIndex, endIndex, 0, item));
        GalleryLog.debug(TAG, "block startIndex: " + startIndex + ", endIndex: " + endIndex);
    }
}
