/*
 * Timeline photo delegate that takes its group data and sliding-window updates from the host's
 * data adapter. This lets the base class's layout manager and fast scroller work over the
 * photo-share album's groups.
 */
package com.huawei.gallery.app;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.view.ui.fastscroller.BaseFastScroller;

import java.util.List;

class PhotoShareTimeBucketHostPhotoDelegate extends TimeBucketPhotoDelegate {
    final PhotoShareTimeBucketHost host;

    PhotoShareTimeBucketHostPhotoDelegate(PhotoShareTimeBucketHost host, RecyclerView.LayoutManager layoutManager, BaseFastScroller fastScroller) {
        super(layoutManager, fastScroller);
        this.host = host;
    }

    @Override
    public void updateSlingWindow(int slotIndex) {
        // Passes the slot index unchanged to the adapter.
        this.host.mDataAdapter.updateSlidingWindow(slotIndex);
    }

    @Override
    protected List<AbsGroupData> getGroupDatas() {
        return this.host.mDataAdapter.getGroupDatas();
    }
}
