/*
 * Binds the partner album groups to a grid RecyclerView. Each non-empty group from HwPartnerPath's
 * list takes a run of positions, and the first of them is a full-width title row. The other
 * positions are album cells filled from the GridAlbumSetDataLoader at the same index. getLayoutId,
 * onBindViewHolder and getItemSpanSize all walk the same group list with running totals, so they
 * must agree on group sizes. The span lookup installed on attach turns the zero span marker into
 * the grid's full column count.
 */
package com.huawei.gallery.hwpartnerapp;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.util.GalleryLog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.huawei.gallery.ablumlist.adapter.BaseRecyclerAdapter;
import com.huawei.gallery.ablumlist.adapter.ViewHolder;
import com.huawei.gallery.ablumlist.dataloader.GridAlbumSetDataLoader;
import com.huawei.gallery.ablumlist.util.ListAlbumUtil;
import com.huawei.photos.R;

import java.util.HashMap;
import java.util.Locale;

public class HwPartnerListAlbumSetDataAdapter extends BaseRecyclerAdapter {

    /**
     * Marker for a full-width row. Zero is never a real span, so the lookup replaces it with the
     * column count.
     */
    protected static final int WHOLESPANSIZE = 0;

    /**
     * Span of one album cell. It is also the column count reported before a grid layout manager is
     * known.
     */
    protected static final int GRIDSPANSIZE = 1;

    private GridLayoutManager mGridLayoutManager;

    public HwPartnerListAlbumSetDataAdapter(GridAlbumSetDataLoader dataLoader, MediaSet mediaset,
            int cacheSize, Context context) {
        super(dataLoader, mediaset, cacheSize, context);
    }

    @Override
    public int getRealItemCount() {
        // The count comes straight from the loader and is also stored in mElementSize.
        mElementSize = mAlbumSetDataLoader.size();
        return mElementSize;
    }

    @Override
    public int getLayoutId(int position) {
        // The first position of each non-empty album set is its title row.
        int positionTmp = 0;
        // Running total: with group sizes 3, 0 and 2, titles fall at 0 and 3. The empty group is
        // skipped and adds nothing.
        for (HwPartnerAlbumSetData albumSetData : HwPartnerPath
                .getInstance().getAlbumSetDataList()) {
            if (albumSetData.size() > 0) {
                if (position == positionTmp) {
                    return R.layout.list_albumset_title_new;
                } else {
                    positionTmp += albumSetData.size();
                }
            }
        }
        return R.layout.list_albumset_normal;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position,
            HashMap<String, Object> imgMap) {
        if (holder == null) {
            return;
        }

        // Same walk as getLayoutId. A title position gets its header text and returns, and any
        // other position falls through to the album cell.
        int positionTmp = 0;
        for (HwPartnerAlbumSetData albumSetData : HwPartnerPath
                .getInstance().getAlbumSetDataList()) {
            if (albumSetData.size() <= 0) {
                continue;
            }

            if (position == positionTmp) {
                // The root group shows the generic more-albums label in upper case for the default
                // locale. Other groups format their derived name into the partner album label.
                if (albumSetData.isRootAlbumSet()) {
                    String hint = mContext.getResources().getString(
                            R.string.list_divide_title_more_album)
                            .toUpperCase(Locale.getDefault());
                    holder.setText(R.id.tv_content, hint);
                } else {
                    String hint = mContext.getResources().getString(
                            R.string.pre_hwpartner_album_label, albumSetData.getName());
                    holder.setText(R.id.tv_content, hint);
                }
                return;
            } else {
                positionTmp += albumSetData.size();
            }
        }
        drawAlbums(holder, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if(null == recyclerView){
            return;
        }
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        // The lookup is installed only when a GridLayoutManager is present at attach time, so the
        // layout manager has to be set before this adapter.
        if (lm instanceof GridLayoutManager) {
            mGridLayoutManager = (GridLayoutManager) lm;
            mGridLayoutManager
                    .setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // Header and footer view types span the whole row, whatever the group
                            // layout.
                            int viewType = getItemViewType(position);
                            if (mHeaderViews.get(viewType) != null) {
                                return getSpanCount();
                            } else if (mFootViews.get(viewType) != null) {
                                return getSpanCount();
                            } else {
                                GalleryLog.doNothing();
                            }

                            // WHOLESPANSIZE is turned into the live column count, so title rows
                            // stay full-width after the span count changes.
                            int itemSpanSize = getItemSpanSize(position);
                            if (itemSpanSize == WHOLESPANSIZE) {
                                return getSpanCount();
                            }
                            return itemSpanSize;
                        }
                    });
        }
    }

    /**
     * Falls back to GRIDSPANSIZE (1) when no grid layout manager was found on attach.
     */
    final int getSpanCount() {
        if (mGridLayoutManager != null) {
            return mGridLayoutManager.getSpanCount();
        } else {
            return GRIDSPANSIZE;
        }
    }

    @Override
    public int getItemSpanSize(int position) {
        int maxSize = 0;
        // The position just after the headers is the first group's title.
        if (position == getHeadersCount()) {
            return WHOLESPANSIZE;
        }

        // Adds every group's size, empty ones included. With no headers and sizes 3 and 2,
        // positions 0 and 3 are full-width, while 1, 2 and 4 take one column.
        for (HwPartnerAlbumSetData albumSetData : HwPartnerPath
                .getInstance().getAlbumSetDataList()) {
            maxSize += albumSetData.size();
            if (position == getHeadersCount() + maxSize) {
                return WHOLESPANSIZE;
            }
        }

        return GRIDSPANSIZE;
    }

    private void drawAlbums(ViewHolder holder, int position) {
        // A position with no MediaSet from the loader is cleared, so it does not keep showing a
        // recycled album.
        MediaSet mediaSet = mAlbumSetDataLoader.getMediaSet(position);
        if (mediaSet == null) {
            holder.clear();
            return;
        }
        MediaItem[] coverItems = mAlbumSetDataLoader.getCoverItem(position);
        SimpleDraweeView imageView = (SimpleDraweeView) holder.getView(R.id.album_cover_image);
        ImageView iconImageView = holder.getImageView(R.id.album_icon_image);
        // Visibility and alpha are reset first because the holder may have shown another album
        // before.
        setImageVisibility(imageView, iconImageView, false);
        holder.setVisible(R.id.item_big_picture, false);
        holder.setVisible(R.id.album_cover_image, true);
        View albumSetInfo = holder.getView(R.id.albumset_info);
        if (albumSetInfo != null) {
            albumSetInfo.setAlpha(1.0f);
        }
        holder.setVisible(R.id.album_cover_image_stroke, false);
        holder.setVisible(R.id.text_album_name, true);

        // Empty albums show a placeholder icon. Others load their first cover item through Fresco,
        // with the stroke shown.
        if (isEmptyAlbumSet(position, coverItems)) {
            setImageVisibility(imageView, iconImageView, true);
            setImageResource(iconImageView, R.drawable.ic_public_album_empty);
        } else {
            holder.setVisible(R.id.album_cover_image_stroke, true);
            setImageResourceByFresco(imageView, iconImageView, coverItems[0], mContext);
        }
        holder.setVisible(R.id.checkBox, false);
        holder.setVisible(R.id.frame_overlay_mask, false);
        // The count text combines the loader's total count and video count for this position.
        holder.setText(R.id.text_album_count, ListAlbumUtil.getMediaCountString(mContext,
                mAlbumSetDataLoader.getTotalCount(position), mAlbumSetDataLoader
                        .getTotalVideoCount(position)));
        String name = mediaSet.getName();
        holder.setText(R.id.text_album_name, name == null ? "" : name);
    }

}
