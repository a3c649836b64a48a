/*
 * Keeps the list and its empty view in step: an observer on the current adapter recomputes which
 * is visible on each change, insert or removal, and setAdapter and setEmptyView recompute too, so
 * the two may be called in either order.
 */
package com.huawei.gallery.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that shows an empty view in its place while its adapter has no items, and itself
 * again as soon as items come.
 */
public class EmptySupportRecyclerView extends RecyclerView {
    private View mEmptyView;

    /**
     * Item counts change through these three callbacks; the observer's other callbacks keep their
     * default behaviour and do not touch visibility.
     */
    private final AdapterDataObserver mObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public EmptySupportRecyclerView(Context context) {
        super(context);
    }

    public EmptySupportRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptySupportRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter oldAdapter = getAdapter();
        // Unhooks the old adapter so that its later changes no longer toggle this view.
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(mObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mObserver);
        }
        updateEmptyView();
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        updateEmptyView();
    }

    private void updateEmptyView() {
        // Without an empty view, this view's own visibility is left untouched.
        if (mEmptyView == null) {
            return;
        }
        // A missing adapter counts as empty, so setting an empty view before any adapter shows
        // that empty view.
        boolean isEmpty = getAdapter() == null || getAdapter().getItemCount() == 0;
        mEmptyView.setVisibility(isEmpty ? VISIBLE : GONE);
        setVisibility(isEmpty ? GONE : VISIBLE);
    }
}
