/*
 * Attaches the fragment's adapter to its RecyclerView on the first global layout, inside a trace
 * section.
 */
package com.huawei.gallery.app.timebucket;

import android.view.ViewTreeObserver;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.TraceControllerUtils;

class TimeBucketFragmentInitAdapterListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final TimeBucketFragment timeBucketFragment;

    TimeBucketFragmentInitAdapterListener(TimeBucketFragment fragment) {
        timeBucketFragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        TraceControllerUtils.beginSection("initViewAdapter");
        GalleryLog.debug(TimeBucketFragment.TAG, "initViewAdapter : mRecyclerView set adapter.");
        this.timeBucketFragment.mRecyclerView.setAdapter(this.timeBucketFragment.mAdapter);
        // Unregistering here limits the attach to one layout pass; otherwise every later layout
        // would call setAdapter again.
        this.timeBucketFragment.mRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        TraceControllerUtils.endSection();
    }
}
