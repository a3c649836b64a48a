/*
 * Tells a GridLayoutManager how many columns each adapter position spans. Slot items from
 * RealTimeGroupTagSlotAdapter take one column, and any other item spans the whole current row.
 */
package com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model;

import androidx.recyclerview.widget.GridLayoutManager;

import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.RealTimeGroupTagSlotAdapter;

/**
 * Slot items take one span, every other item takes the whole row.
 */
public class RealTimeMainSpanSizeLookUp extends GridLayoutManager.SpanSizeLookup {
    private GridLayoutManager mLayoutManager;
    private RealTimeGroupTagSlotAdapter mAdapter;

    public RealTimeMainSpanSizeLookUp(RealTimeGroupTagSlotAdapter adapter, GridLayoutManager layoutManager) {
        mAdapter = adapter;
        mLayoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        TraceControllerUtils.beginSection("getSpanSize");
        boolean isSlotItem = mAdapter.isSlotType(position);
        // The span count is read from the layout manager on every call, so a changed column count
        // applies without a new lookup; with 4 columns a non-slot item returns 4.
        int type = isSlotItem ? 1 : mLayoutManager.getSpanCount();
        TraceControllerUtils.endSection();
        return type;
    }
}
