/*
 * Gives RecyclerViewDelegate values from the adapter's recycler view: the width without start and
 * end padding, and a view height of 0.
 */
package com.huawei.gallery.app.timebucket.normal;

import com.huawei.gallery.app.timeline.view.RecyclerViewDelegate;

class TimeBucketContentDelegate implements RecyclerViewDelegate {
    final TimeBucketAdapter mAdapter;

    TimeBucketContentDelegate(TimeBucketAdapter adapter) {
        this.mAdapter = adapter;
    }

    @Override
    public int getContentWidth() {
        // For example, width 1080 with 24 px padding per side gives 1032.
        return (this.mAdapter.mRecyclerView.getWidth() - this.mAdapter.mRecyclerView.getPaddingStart()) - this.mAdapter.mRecyclerView.getPaddingEnd();
    }

    @Override
    public int getViewHeight() {
        return 0;
    }
}
