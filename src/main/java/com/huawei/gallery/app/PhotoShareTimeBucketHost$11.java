package com.huawei.gallery.app;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.view.ui.fastscroller.BaseFastScroller;

import java.util.List;

/**
 * Delegate whose sliding window and group data both come from the host's mDataAdapter, so
 * scrolling and grouping read one source.
 */
class PhotoShareTimeBucketHost$11 extends TimeBucketPhotoDelegate {
    final PhotoShareTimeBucketHost this$0;

    PhotoShareTimeBucketHost$11(PhotoShareTimeBucketHost this$0, RecyclerView.LayoutManager layoutManager, BaseFastScroller fastScroller) {
        super(layoutManager, fastScroller);
        this.this$0 = this$0;
    }

    @Override
    public void updateSlingWindow(int slotIndex) {
        this.this$0.mDataAdapter.updateSlidingWindow(slotIndex);
    }

    @Override
    protected List<AbsGroupData> getGroupDatas() {
        return this.this$0.mDataAdapter.getGroupDatas();
    }
}
