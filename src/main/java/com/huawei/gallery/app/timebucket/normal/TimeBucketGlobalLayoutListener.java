/*
 * Waits until the adapter's recycler view has laid out a first child, then sets the adapter's
 * mIsCanAnimation flag.
 */
package com.huawei.gallery.app.timebucket.normal;

import android.view.ViewTreeObserver;

class TimeBucketGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final TimeBucketAdapter mAdapter;

    TimeBucketGlobalLayoutListener(TimeBucketAdapter adapter) {
        this.mAdapter = adapter;
    }

    @Override
    public void onGlobalLayout() {
        if (this.mAdapter.mRecyclerView.getLayoutManager().getChildAt(0) != null) {
            this.mAdapter.mIsCanAnimation = true;
            // Unregistering stops checks on later layouts. Until a child exists, the listener
            // keeps checking on every layout.
            this.mAdapter.mRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}
