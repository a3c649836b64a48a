/*
 * Binds the shared time-bucket photo delegate to one fragment. Group data and sliding-window
 * updates are both forwarded to the fragment's adapter, read each time through the fragment's
 * mAdapter field.
 */
package com.huawei.gallery.app.timebucket;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.gallery.app.TimeBucketPhotoDelegate;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.view.ui.fastscroller.BaseFastScroller;

import java.util.List;

class TimeBucketFragmentPhotoDelegate extends TimeBucketPhotoDelegate {
    final TimeBucketFragment timeBucketFragment;

    TimeBucketFragmentPhotoDelegate(TimeBucketFragment fragment, RecyclerView.LayoutManager manager, BaseFastScroller scroller) {
        super(manager, scroller);
        timeBucketFragment = fragment;
    }

    @Override
    protected int getInitTargetPosition() {
        return 1;
    }

    @Override
    protected List<AbsGroupData> getGroupDatas() {
        return this.timeBucketFragment.mAdapter.getGroupDatas();
    }

    @Override
    public void updateSlingWindow(int targetPosition) {
        // Only the adapter's updateSlidingWindow is called; the delegate keeps no window state of
        // its own.
        this.timeBucketFragment.mAdapter.updateSlidingWindow(targetPosition);
    }
}
