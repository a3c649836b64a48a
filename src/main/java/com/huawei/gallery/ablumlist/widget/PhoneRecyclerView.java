/*
 * Extends PlayerRvView to show or hide a separate empty view based on the adapter's item count,
 * and logs layout exceptions instead of letting them propagate. One observer is moved from the old
 * adapter to each new one, so only the current adapter drives the empty view.
 */
package com.huawei.gallery.ablumlist.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.util.GalleryLog;
import com.huawei.huava.ui.playrv.PlayerRvView;

public class PhoneRecyclerView extends PlayerRvView {
    private View mEmptyView;

    /**
     * Reacts only to onChanged, so the range callbacks from notifyItem* calls do not update the
     * empty view.
     */
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            checkIfEmpty();
        }
    };

    public PhoneRecyclerView(Context context) {
        super(context);

    }

    public PhoneRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhoneRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void setEmptyView(View emptyView){
        this.mEmptyView=emptyView;
        checkIfEmpty();
    }

    /**
     * Does nothing until both an empty view and an adapter are set. Zero items shows the empty
     * view.
     */
    final void checkIfEmpty() {
        if (mEmptyView != null && getAdapter() != null) {
            mEmptyView.setVisibility(getAdapter().getItemCount() > 0 ? GONE : VISIBLE);
        }
    }

    /**
     * Does not itself refresh the empty view; that happens on setEmptyView or the adapter's next
     * full change notification.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }

    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        try {
            // A failing layout pass is logged and abandoned for that pass. The
            // IllegalArgumentException case is logged without its stack trace.
            super.onLayout(changed, l, t, r, b);
        } catch (IndexOutOfBoundsException e) {
            // catch the error thrown from the RecyclerView layout
            GalleryLog.error("PhoneRecyclerView", "capture error from onLayout", e);
        } catch (IllegalArgumentException e) {
            GalleryLog.error("PhoneRecyclerView", "onLayout IllegalArgumentException");
        }
    }
}
