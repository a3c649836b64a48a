package com.huawei.gallery.photoshare.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.gallery.photoshare.DiscoverHeadDataLoader;
import com.huawei.photos.R;

/**
 * The row of related albums on the photo info page (its people, things): the items of the discover
 * rows, in the fixed size of the photo info plugins instead of the discover page's columns. A tap
 * on a shown name asks the listener to rename that album.
 */
public class PluginRecyclerViewAdapter extends RecyclerViewAdapter {
    private static final float STROKE_HEIGHT_PART = 0.5f;

    private final int mItemSize;

    public PluginRecyclerViewAdapter(DiscoverHeadDataLoader.AlbumSet albumSet, Context context, boolean isShowLabel,
            boolean isPhone, boolean isTahiti) {
        super(albumSet, context, isShowLabel, isPhone, isTahiti);
        mItemSize = context.getResources().getDimensionPixelSize(R.dimen.photo_more_plugin_item_height);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (holder.getLabel() == null) {
            return;
        }
        holder.getLabel().setOnClickListener(view -> {
            int adapterPosition = holder.getAdapterPosition();
            if (mOnItemClickListener != null && adapterPosition >= 0) {
                mOnItemClickListener.onItemNameClick(view, adapterPosition);
            }
        });
    }

    @Override
    protected void updateViewHolderLayoutParams(RecyclerViewHolder holder) {
        if (holder == null) {
            return;
        }
        setSize(holder.getThumbnail(), mItemSize, mItemSize);
        setSize(holder.getStrokImage(), mItemSize, (int) (mItemSize * STROKE_HEIGHT_PART));
        if (holder.getLabel() != null && holder.getLabel().getLayoutParams() != null) {
            ViewGroup.LayoutParams params = holder.getLabel().getLayoutParams();
            params.width = mItemSize;
            holder.getLabel().setLayoutParams(params);
        }
    }

    private static void setSize(View view, int width, int height) {
        if (view == null || view.getLayoutParams() == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }
}
