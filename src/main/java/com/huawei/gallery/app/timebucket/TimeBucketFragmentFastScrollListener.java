package com.huawei.gallery.app.timebucket;

import com.android.gallery3d.data.TimeBucketPageViewMode;
import com.android.gallery3d.util.GalleryLog;
import com.huawei.gallery.view.ui.fastscroller.BaseFastScroller;

class TimeBucketFragmentFastScrollListener implements BaseFastScroller.OnFastScrollListener {
    final TimeBucketFragment timeBucketFragment;

    TimeBucketFragmentFastScrollListener(TimeBucketFragment fragment) {
        timeBucketFragment = fragment;
    }

    /**
     * Fast scroll begins by collapsing the app bar and notifying mAdapter, and the end callback
     * notifies mAdapter too. Overscroll for MONTH mode is disabled at begin and re-enabled at end.
     */
    @Override
    public void onFastScrollBegin() {
        GalleryLog.debug(TimeBucketFragment.TAG, "onFastScrollBegin called");
        this.timeBucketFragment.enableOverScroll(false, TimeBucketPageViewMode.MONTH);
        this.timeBucketFragment.mActionBar.setAppBarExpanded(false, true);
        this.timeBucketFragment.mAdapter.onFastScrollBegin();
    }

    @Override
    public void onFastScrollEnd() {
        GalleryLog.debug(TimeBucketFragment.TAG, "onFastScrollEnd called");
        this.timeBucketFragment.enableOverScroll(true, TimeBucketPageViewMode.MONTH);
        this.timeBucketFragment.mAdapter.onFastScrollEnd();
    }
}
