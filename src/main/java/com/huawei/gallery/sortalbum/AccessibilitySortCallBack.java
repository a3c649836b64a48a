/*
 * Turns a drag of one album row over another into a spoken accessibility announcement on the
 * dragged row. The direction comes from comparing the two holders' adapter positions. The target
 * row is named by its album name, or by its title when no album name is present.
 */
package com.huawei.gallery.sortalbum;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.photos.R;

import java.util.Locale;
import java.util.Optional;

public class AccessibilitySortCallBack {
    private Context mContext;

    public AccessibilitySortCallBack(Context context) {
        mContext = context;
    }

    public void announceForSortAlbum(RecyclerView.ViewHolder dragged, RecyclerView.ViewHolder target) {
        // Only a target that is a data row can supply a name; a null dragged holder, a missing
        // context or any other kind of target ends the call without announcing anything.
        if (dragged == null || mContext == null || !(target instanceof SortAlbumAdapter.DataViewHolder)) {
            return;
        }
        int fromAdapterPosition = dragged.getAdapterPosition();
        int targetAdapterPosition = target.getAdapterPosition();
        SortAlbumAdapter.DataViewHolder dataViewHolder = (SortAlbumAdapter.DataViewHolder) target;
        Optional<String> tarTitle = dataViewHolder.getAlbumName();
        // A dragged position greater than the target's picks the "top" strings, e.g. dragging from
        // 5 onto 2; equal positions match neither branch, so nothing is spoken.
        if (fromAdapterPosition > targetAdapterPosition) {
            if (tarTitle.isPresent()) {
                dragged.itemView.announceForAccessibility(
                        String.format(Locale.ROOT, mContext.getString(R.string.sort_album_move_top), tarTitle.get()));
            } else {
                // With no album name, the title is used instead, with a separate "title" string;
                // if neither is present, nothing is announced.
                dataViewHolder.getTitleName().ifPresent(title -> dragged.itemView.announceForAccessibility(
                        String.format(Locale.ROOT, mContext.getString(R.string.sort_album_move_title_top), title)));
            }
        }
        // A dragged position smaller than the target's picks the "under" strings, e.g. dragging
        // from 1 onto 4.
        if (fromAdapterPosition < targetAdapterPosition) {
            if (tarTitle.isPresent()) {
                dragged.itemView.announceForAccessibility(String.format(Locale.ROOT,
                        mContext.getString(R.string.sort_album_move_under), tarTitle.get()));
            } else {
                dataViewHolder.getTitleName().ifPresent(title -> dragged.itemView.announceForAccessibility(
                        String.format(Locale.ROOT, mContext.getString(R.string.sort_album_move_title_under), title)));
            }
        }
    }

}
