/*
 * A grid layout manager for the real-time tag slot list. Whenever RecyclerView asks for the
 * vertical scroll offset, it first has the attached adapter refresh its sliding window, then
 * returns the normal grid offset. The adapter is supplied after construction through setAdapter.
 */
package com.android.gallery3d.data;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.RealTimeGroupTagSlotAdapter;

public class RealTimeLayoutManager extends GridLayoutManager {
    private static final String TAG = LogTags.getAppTag("RealTimeLayoutManager");
    private RealTimeGroupTagSlotAdapter mAdapter;

    public RealTimeLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public RealTimeLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public void setAdapter(RealTimeGroupTagSlotAdapter adapter){
        this.mAdapter = adapter;
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        // Until setAdapter is called, the adapter refresh is skipped and only the plain
        // GridLayoutManager offset is computed.
        if (mAdapter != null) {
            GalleryLog.d(TAG, "RealTimeLayoutManager computeVerticalScrollOffset.");
            mAdapter.updateSlidingWindow();
        }
        return super.computeVerticalScrollOffset(state);
    }

}
