/*
 * Holds one cell of the irregular time grid, built around a single drawee image view. The view is
 * either shown and filled with a small thumbnail of a media item, or hidden when the cell serves
 * as a title. Each bind sets the visibility first, so a recycled holder that switches between the
 * two roles always ends in the matching state.
 */
package com.huawei.gallery.app.timebucket.irregular;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.facebook.drawee.view.SimpleDraweeView;
import com.huawei.gallery.fresco.ImageLoader;
import com.huawei.photos.R;

public class ArtViewHolders extends RecyclerView.ViewHolder {

    private static final String TAG = LogTags.getAppTag(ArtViewHolders.class.getSimpleName());
    private static final int DEFAULT_THUMB_SIZE = 256;
    /**
     * Stays null when the constructor gets a null view, and each method checks for that before
     * touching it.
     */
    private SimpleDraweeView mSimpleDraweeView;

    public ArtViewHolders(View itemView, int viewType) {
        super(itemView);
        GalleryLog.debug(TAG, "ArtViewHolders viewType:" + viewType);
        if (itemView == null) {
            GalleryLog.error(TAG, "itemView is null");
            return;
        }
        mSimpleDraweeView = itemView.findViewById(R.id.time_bucket_item_simple_drawee_view);
    }

    /**
     * bind data to item view
     *
     * @param mediaItem The source to display
     */
    public void bindItemData(MediaItem mediaItem) {
        // Made visible before the null checks, so a cell last bound as a title shows again even if
        // no image is loaded.
        showItem();
        if (mediaItem == null || mSimpleDraweeView == null) {
            GalleryLog.debug(TAG, "bindData mediaItem is null.");
            return;
        }
        if (TextUtils.isEmpty(mediaItem.getFilePath())) {
            GalleryLog.debug(TAG, "bindData the filePath is invalid.");
        } else {
            GalleryLog.debug(TAG, "bindData:" + mediaItem.getId());
            // Asks the loader for a small decode at DEFAULT_THUMB_SIZE rather than the full file.
            ImageLoader imageLoader = new ImageLoader.Builder(mSimpleDraweeView, mediaItem)
                    .setSize(DEFAULT_THUMB_SIZE).setSmall(true).build();
            imageLoader.loadImage();
        }
    }

    /**
     * bind data to title view
     *
     * @param title Title content
     * @param time The time range
     */
    public void bindTitleData(String title, String time) {
        // The title and time arguments are not used; binding a title only hides the image view.
        showTitle();
    }

    private void showItem() {
        if (mSimpleDraweeView != null) {
            mSimpleDraweeView.setVisibility(View.VISIBLE);
        }
    }

    private void showTitle() {
        if (mSimpleDraweeView != null) {
            mSimpleDraweeView.setVisibility(View.GONE);
        }
    }
}
