/*
 * Keeps the adapter's cached item count, mSize, in step with its data loader by re-reading the
 * loader's size on every change notification before handing the notification on to the base
 * observer. A full data change also sets the adapter's mIsShouldGone flag and removes the recycler
 * view's item animator. A plain range change clears that flag, and the payload, insert, move and
 * remove callbacks leave it untouched.
 */
package com.huawei.gallery.view.ui;

import androidx.recyclerview.widget.RecyclerView;

class GridAlbumDataAdapterDataObserver extends RecyclerView.AdapterDataObserver {
    GridAlbumDataAdapterDataObserver(GridAlbumDataAdapter outer) {
        this.outer = outer;
    }

    @Override
    public void onChanged() {
        outer.mIsShouldGone = true;
        outer.mSize = outer.mDataLoader.size();
        super.onChanged();
        // With the animator removed, a full refresh redraws cells without change animations, and
        // it stays removed until an animator is set again.
        if (outer.mRecyclerView != null) {
            outer.mRecyclerView.setItemAnimator(null);
        }
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        outer.mIsShouldGone = false;
        outer.mSize = outer.mDataLoader.size();
        super.onItemRangeChanged(positionStart, itemCount);
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        outer.mSize = outer.mDataLoader.size();
        super.onItemRangeChanged(positionStart, itemCount, payload);
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        outer.mSize = outer.mDataLoader.size();
        super.onItemRangeInserted(positionStart, itemCount);
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        outer.mSize = outer.mDataLoader.size();
        super.onItemRangeMoved(fromPosition, toPosition, itemCount);
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        outer.mSize = outer.mDataLoader.size();
        super.onItemRangeRemoved(positionStart, itemCount);
    }

    private final GridAlbumDataAdapter outer;
}
