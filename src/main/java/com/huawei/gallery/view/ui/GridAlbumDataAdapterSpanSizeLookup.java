/*
 * Sizes grid cells so that an optional head item at position 0 spans the whole row and every other
 * item takes one column. It also computes each column index directly from the position instead of
 * relying on the grid's default calculation. The adapter's isNeedHeadView decides whether position
 * 0 is a head.
 */
package com.huawei.gallery.view.ui;

import androidx.recyclerview.widget.GridLayoutManager;

import com.android.gallery3d.util.TraceControllerUtils;

class GridAlbumDataAdapterSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    GridAlbumDataAdapterSpanSizeLookup(GridAlbumDataAdapter outer, GridLayoutManager layoutManager) {
        this.outer = outer;
        this.layoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        // Each branch closes the trace section before returning, so begin and end calls stay
        // paired.
        TraceControllerUtils.beginSection("getSpanSize");
        if (position == 0 && outer.isNeedHeadView()) {
            TraceControllerUtils.endSection();
            return layoutManager.getSpanCount();
        } else {
            TraceControllerUtils.endSection();
            return 1;
        }
    }

    @Override
    public int getSpanIndex(int position, int spanCount) {
        int spanSize = getSpanSize(position);
        // A full-width cell, which here can only be the head, always starts at column 0.
        if (spanSize == spanCount) {
            return 0;
        }
        int colIndex;
        if (position == 0) {
            colIndex = 0;
        } else {
            int index;
            // With a head present, positions shift down by one so the first item after the head
            // lands in column 0. For example, with spanCount 4 and a head, position 5 gives index
            // 4 and column 0; without a head it gives column 1.
            if (!outer.isNeedHeadView()) {
                index = position;
            } else {
                index = position - 1;
            }
            colIndex = index % spanCount;
        }
        // Every non-head cell has span 1, so any column from the modulo already fits. The fallback
        // to column 0 only matters for wider spans.
        if (spanSize + colIndex <= spanCount) {
            return colIndex;
        } else {
            return 0;
        }
    }

    private final GridAlbumDataAdapter outer;
    private final GridLayoutManager layoutManager;
}
