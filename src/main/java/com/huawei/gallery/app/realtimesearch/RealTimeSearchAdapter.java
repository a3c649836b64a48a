/*
 * Base RecyclerView adapter whose own methods describe an empty list: no items, view type 0, no
 * view holder, and data always reported as an error. Subclasses supply real behaviour by
 * overriding getItemCount, getViewTypeFromPosition and getViewHolderFromViewType, which
 * getItemViewType and onCreateViewHolder call.
 */
package com.huawei.gallery.app.realtimesearch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.util.LogTags;

public class RealTimeSearchAdapter<V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> {
    private static final String TAG = LogTags.getAppTag("RealTimeSearchAdapter");
    private Context mContext;
    /**
     * Null until the first onCreateViewHolder call, so getLayoutInflater returns null before any
     * view holder has been created.
     */
    private LayoutInflater mLayoutInflater;
    protected RecyclerView mRecyclerView;

    public RealTimeSearchAdapter(Context context, RecyclerView recyclerView) {
        this.mContext = context;
        this.mRecyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(V viewHolder, int position) {
    }

    public Context getContext() {
        return this.mContext;
    }

    public LayoutInflater getLayoutInflater() {
        return this.mLayoutInflater;
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    public boolean isDataError() {
        return true;
    }

    @Override
    public int getItemViewType(int position) {
        return getViewTypeFromPosition(position);
    }

    @Override
    public V onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Built once from the parent view's context rather than mContext, and reused for later
        // view holders.
        if (this.mLayoutInflater == null) {
            this.mLayoutInflater = LayoutInflater.from(viewGroup.getContext());
        }
        return getViewHolderFromViewType(viewGroup, viewType);
    }

    public V getViewHolderFromViewType(ViewGroup viewGroup, int viewType) {
        return null;
    }

    public int getViewTypeFromPosition(int position) {
        return 0;
    }

    /**
     * True for a negative position or any position at or past getItemCount; with the default count
     * of 0, every position is an error.
     */
    public boolean isPositionError(int position) {
        return position < 0 || position >= getItemCount();
    }

    /**
     * Index and position are the same in this class.
     */
    public int convertIndexToPosition(int index) {
        return index;
    }

    public int convertPositionToIndex(int position) {
        return position;
    }
}
