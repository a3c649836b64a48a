/*
 * Tells the grid how many columns each adapter position covers and where it starts. Items of view
 * type 1 take one span and every other type takes the whole row. Start indexes come straight from
 * the adapter instead of being computed by GridLayoutManager, and both lookups run inside trace
 * sections.
 */
package com.huawei.gallery.app.timebucket.normal;

import androidx.recyclerview.widget.GridLayoutManager;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;

public class CustomSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    private static final String TAG = LogTags.getAppTag(CustomSpanSizeLookup.class.getSimpleName());

    private TimeBucketAdapter mAdapter;
    private TimeBucketGridLayoutManager mLayoutManager;

    public CustomSpanSizeLookup(TimeBucketAdapter adapter, TimeBucketGridLayoutManager layoutManager) {
        mAdapter = adapter;
        mLayoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        TraceControllerUtils.beginSection("getSpanSize");
        // Example: with a span count of 4, a type-1 item returns 1 and any other type returns 4.
        int spanSize = 1;
        // only view type 1 takes a single span, every other type fills the whole row
        if (mAdapter.getItemViewType(position) != 1) {
            spanSize = mLayoutManager.getSpanCount();
        }
        TraceControllerUtils.endSection();
        // Logging runs after the trace section closes, so it is left out of the traced time, and
        // it happens only while the adapter reports a delete still running.
        if (!mAdapter.isDeleteFinished()) {
            GalleryLog.debug(TAG,"getSpanSize position:" + position + " spanSize:" + spanSize);
        }
        return spanSize;
    }

    @Override
    public int getSpanIndex(int position, int spanCount) {
        TraceControllerUtils.beginSection("getSpanIndex");
        // The spanCount argument is ignored, so the adapter's indexes must already match the
        // layout manager's span count.
        int spanIndex = mAdapter.getSpanIndex(position);
        TraceControllerUtils.endSection();
        return spanIndex;
    }
}
