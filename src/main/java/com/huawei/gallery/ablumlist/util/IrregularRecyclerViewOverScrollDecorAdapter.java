/*
 * Lets the overscroll library's decorator work with a RecyclerView by reporting whether the list
 * is at its top or bottom edge. Both edge checks go to an inner helper that asks the RecyclerView
 * whether it can still scroll up or down.
 */
package com.huawei.gallery.ablumlist.util;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import me.everything.android.ui.overscroll.adapters.IOverScrollDecoratorAdapter;

public class IrregularRecyclerViewOverScrollDecorAdapter implements IOverScrollDecoratorAdapter {
    private RecyclerView mRecyclerView;

    private ImplVerticalLayout impl;

    /**
     * IrregularRecyclerViewOverScrollDecorAdapter
     *
     * @param recyclerView for RecyclerView
     */
    public IrregularRecyclerViewOverScrollDecorAdapter(RecyclerView recyclerView) {
        // Rejecting null here means getView and the edge checks never work on a missing list.
        if (recyclerView == null) {
            throw new IllegalArgumentException("IrregularRecyclerViewOverScrollDecorAdapter recyclerView NULL");
        }

        mRecyclerView = recyclerView;
        impl = new ImplVerticalLayout();
    }

    @Override
    public View getView() {
        return mRecyclerView;
    }

    @Override
    public boolean isInAbsoluteStart() {
        return impl.isInAbsoluteStart();
    }

    @Override
    public boolean isInAbsoluteEnd() {
        return impl.isInAbsoluteEnd();
    }

    protected class ImplVerticalLayout {
        public boolean isInAbsoluteStart() {
            // -1 asks about scrolling toward the top; if none is possible, the list is at its
            // start.
            return !mRecyclerView.canScrollVertically(-1);
        }


        public boolean isInAbsoluteEnd() {
            // 1 asks about scrolling toward the bottom; if none is possible, the list is at its
            // end.
            return !mRecyclerView.canScrollVertically(1);
        }
    }
}
