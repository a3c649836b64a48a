/*
 * Forwards DiffUtil change events to a RecyclerView adapter's notify calls, so only the changed
 * rows animate and nothing is rebound in full. A single inserted item also scrolls the list to its
 * position. Larger inserts, and all removals, moves and changes, are only forwarded.
 */
package com.huawei.photos.feature.collages;

import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.recyclerview.widget.RecyclerView;

class PathListUpdateCallback implements ListUpdateCallback {
    private final RecyclerView.Adapter mAdapter;

    private final RecyclerView mRecyclerView;

    public PathListUpdateCallback(RecyclerView.Adapter adapter, RecyclerView recyclerView) {
        this.mAdapter = adapter;
        this.mRecyclerView = recyclerView;
    }

    public void onInserted(int position, int count) {
        // Only a one-item insert scrolls the list. For example, inserting 3 items at position 0
        // just notifies the range and leaves the scroll position unchanged.
        if (count == 1) {
            this.mAdapter.notifyItemInserted(position);
            this.mRecyclerView.smoothScrollToPosition(position);
            return;
        }
        this.mAdapter.notifyItemRangeInserted(position, count);
    }

    public void onRemoved(int position, int count) {
        if (count == 1) {
            this.mAdapter.notifyItemRemoved(position);
        } else {
            this.mAdapter.notifyItemRangeRemoved(position, count);
        }
    }

    public void onMoved(int fromPosition, int toPosition) {
        this.mAdapter.notifyItemMoved(fromPosition, toPosition);
    }

    public void onChanged(int position, int count, Object payload) {
        this.mAdapter.notifyItemRangeChanged(position, count, payload);
    }
}
