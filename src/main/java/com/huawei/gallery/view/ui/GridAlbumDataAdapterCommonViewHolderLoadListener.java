/*
 * Logs failed image loads for one grid cell through the image library's controller listener. The
 * log line under the adapter's tag has the holder's media item path, the holder's position and the
 * error. Successful loads are left to the base listener.
 */
package com.huawei.gallery.view.ui;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

class GridAlbumDataAdapterCommonViewHolderLoadListener extends BaseControllerListener<ImageInfo> {

    GridAlbumDataAdapterCommonViewHolderLoadListener(GridAlbumDataAdapter.CommonViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onFailure(String id, Throwable throwable) {
        super.onFailure(id, throwable);
        String errorMessageHead;

        // The item is read when the failure arrives rather than at construction, so the log names
        // whatever the holder is bound to at that moment, or "null" if nothing is bound.
        MediaItem mediaItem = holder.mMediaItem;
        if (mediaItem == null) {
            errorMessageHead = "null";
        } else {
            errorMessageHead = String.valueOf(mediaItem.getPath());
        }
        String errorMessage = "Failed image path: " + errorMessageHead + ", position: " + holder.position
                + ", throwable: " + throwable;
        GalleryLog.info(GridAlbumDataAdapter.TAG, errorMessage);
    }

    private final GridAlbumDataAdapter.CommonViewHolder holder;
}
