/*
 * Shows shared albums one per grid cell, each bound with a cover or empty icon, a tips line from
 * PhotoShareMainDataAdapter, the album name and its media count. On attachment to a RecyclerView
 * with a GridLayoutManager, it installs a span lookup. In that lookup, header and footer view
 * types and any item that reports span 0 fill the whole row, and other items take their span from
 * getItemSpanSize. getSpanCount reads the count from the stored layout manager and falls back to 1
 * when none was stored.
 */
package com.huawei.gallery.ablumlist.adapter;

import android.content.Context;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.facebook.drawee.view.SimpleDraweeView;
import com.huawei.gallery.ablumlist.dataloader.GridAlbumSetDataLoader;
import com.huawei.gallery.ablumlist.util.ListAlbumUtil;
import com.huawei.gallery.photoshare.adapter.PhotoShareMainDataAdapter;
import com.huawei.photos.R;

import java.util.HashMap;

public class ListAlbumShareDataAdapter extends BaseRecyclerAdapter {
    // span size of each album item
    private static final int GRIDSPANSIZE = 1;
    /**
     * Set only in onAttachedToRecyclerView when the layout manager is a GridLayoutManager;
     * otherwise it stays null and getSpanCount returns 1.
     */
    private GridLayoutManager mGridLayoutManager;

    public ListAlbumShareDataAdapter(GridAlbumSetDataLoader dataLoader, MediaSet mediaSet,
            int modeType, Context context) {
        super(dataLoader, mediaSet, modeType, context);
    }

    @Override
    public int getRealItemCount() {
        // Stored in the inherited mElementSize as well as returned.
        mElementSize = mAlbumSetDataLoader.size();
        return mElementSize;
    }

    @Override
    public HashMap<String, Object> convertPosToDataIndex(int position) {
        return null;
    }

    @Override
    public int getItemSpanSize(int position) {
        return GRIDSPANSIZE;
    }

    @Override
    public int getLayoutId(int position) {
        return R.layout.list_albumset_normal;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, HashMap<String, Object> hashMap) {
        final MediaSet mediaSet = mAlbumSetDataLoader.getMediaSet(position);
        // The tips view is made visible before the null check, so a row with no media set still
        // keeps it shown.
        holder.setVisible(R.id.album_tips, true);
        if (mediaSet == null) {
            return;
        }
        MediaItem[] coverItems = mAlbumSetDataLoader.getCoverItem(position);
        SimpleDraweeView covorImage = (SimpleDraweeView) holder.getView(R.id.album_cover_image);
        ImageView iconImage = holder.getImageView(R.id.album_icon_image);
        setImageVisibility(covorImage, iconImage, false);

        if (isEmptyAlbumSet(position, coverItems)) {
            setImageVisibility(covorImage, iconImage, true);
            setImageResource(iconImage, R.drawable.ic_public_album_empty);
            holder.setVisible(R.id.album_cover_image_stroke, false);
        } else {
            holder.setVisible(R.id.album_cover_image_stroke, true);
            setImageResourceByFresco(covorImage, iconImage, coverItems[0],
                    mContext);
        }
        // The tips text comes from the shared-album adapter's helper, so both lists show the same
        // tips for a media set.
        setAlbumTips(holder, mediaSet);
        holder.setText(R.id.text_album_name, mediaSet.getName());
        int totalCount = mAlbumSetDataLoader.getTotalCount(position);
        int totalVideoCount = mAlbumSetDataLoader.getTotalVideoCount(position);
        holder.setText(R.id.text_album_count,
                ListAlbumUtil.getMediaCountString(mContext, totalCount, totalVideoCount));
    }

    private void setAlbumTips(ViewHolder holder, MediaSet mediaSet) {
        String tipsString = PhotoShareMainDataAdapter.getAlbumTips(mContext, mediaSet);
        holder.setText(R.id.album_tips, tipsString);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            mGridLayoutManager = (GridLayoutManager) layoutManager;
            // Example: with a span count of 3, headers and footers take 3 cells and each album
            // takes 1, so albums sit three to a row.
            mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int itemViewType = getItemViewType(position);
                    // The header and footer maps are keyed by view type, so the item's view type
                    // is looked up first.
                    if (mHeaderViews.get(itemViewType) != null) {
                        return getSpanCount();
                    }
                    if (mFootViews.get(itemViewType) != null) {
                        return getSpanCount();
                    }
                    int spanSize = getItemSpanSize(position);
                    if (spanSize == 0) {
                        return getSpanCount();
                    }
                    return spanSize;
                }
            });
        }
    }

    /**
     * Falls back to 1 when no grid layout manager was stored, so full-row items then span a single
     * cell.
     */
    final int getSpanCount() {
        return mGridLayoutManager != null ? mGridLayoutManager.getSpanCount() : 1;
    }
}
