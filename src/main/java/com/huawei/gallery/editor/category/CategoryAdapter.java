package com.huawei.gallery.editor.category;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter of a strip of editor menu entries. The strip (the container) adds the adapter's views
 * as its children in adapter order, so the entry at a position is the container's child at that
 * index; each entry gets the item size set by the strip.
 */
public abstract class CategoryAdapter extends BaseAdapter {
    protected int mItemWidth;
    protected int mItemHeight;
    protected View mContainer;
    private final Context mContext;

    public CategoryAdapter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContainer(View container) {
        mContainer = container;
    }

    public void setItemWidth(int width) {
        mItemWidth = width;
    }

    public void setItemHeight(int height) {
        mItemHeight = height;
    }

    @Override
    public Object getItem(int position) {
        return Integer.valueOf(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Redraws the entry view.
     */
    public void invalidate(View view) {
        if (view != null) {
            view.invalidate();
        }
    }

    /**
     * Redraws the container's entry at position; nothing happens without such an entry.
     */
    public void invalidateView(int position) {
        if (mContainer instanceof ViewGroup) {
            invalidate(((ViewGroup) mContainer).getChildAt(position));
        }
    }
}
