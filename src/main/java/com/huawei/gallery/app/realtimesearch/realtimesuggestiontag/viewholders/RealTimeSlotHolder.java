/*
 * Binds one thumbnail cell of the search result grid. bindData rejects a null item or an empty
 * file path, refreshes overlay data on grid item views, installs a click handler reporting the
 * view and position, sizes the cell to the caller's measurement, and starts an image load. For
 * distributed items, when distributed sharing is supported, the file path is passed to the loader
 * explicitly; other items use the builder without a path.
 */
package com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.viewholders;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.R;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.huawei.gallery.util.commonutils.ResourceUtils;
import com.android.gallery3d.util.LogTags;
import com.facebook.drawee.view.SimpleDraweeView;
import com.huawei.gallery.app.distributedsearch.model.DistributedMediaItem;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.listeners.SlotClickListener;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.fresco.ImageLoader;
import com.huawei.gallery.view.ui.SlotGridViewItemView;

public class RealTimeSlotHolder extends RecyclerView.ViewHolder {
    private static final String TAG = LogTags.getAppTag("RealTimeSlotHolder");
    private SimpleDraweeView mSimpleDraweeView;
    private SlotClickListener mListener;

    private Context mContext;
    private View mItemView;

    public RealTimeSlotHolder(Context context, View itemView, SlotClickListener events) {
        super(itemView);
        mContext = context;
        mItemView = itemView;
        mSimpleDraweeView = itemView.findViewById(R.id.image_slot_image);
        mListener = events;
    }

    /**
     * Setting the thumbnail for slot holder.
     *
     * @param mediaItem MediaItem.
     */
    public void bindData(MediaItem mediaItem, int position, int measureWidth, int measuredHeight) {
        // A null item or empty path returns before anything is changed, so a recycled cell keeps
        // its previous image, size and handler.
        if (mediaItem == null) {
            GalleryLog.d("slotdebug", "bindData invalid mediaItem.");
            GalleryLog.d(TAG, "bindData mediaItem is null.");
            return;
        }
        String filePath = mediaItem.getFilePath();
        GalleryLog.d("slotdebug", "bindData filePath:" + filePath);
        if (TextUtils.isEmpty(filePath)) {
            GalleryLog.d(TAG, "bindData the filePath is invalid.");
            return;
        }

        initGridViewItem(mediaItem);
        // The handler reports the position given to this bind; it changes only when bindData runs
        // again.
        mItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickSlot(mItemView, position);
                }
            }
        });

        // Width and height come from the caller's measurement and are written into the existing
        // layout params, e.g. 360 by 360 for a square cell.
        mItemView.getLayoutParams().width = measureWidth;
        mItemView.getLayoutParams().height = measuredHeight;

        // Both branches request size 256 and the small flag; they differ only in passing the file
        // path as an explicit source.
        if (DistributeSharePolicy.isSupportDistributeShare() && (mediaItem instanceof DistributedMediaItem)) {
            new ImageLoader.Builder(mSimpleDraweeView, mediaItem, mediaItem.getFilePath()).setSize(256)
                    .setSmall(true).build().loadImage();
        } else {
            new ImageLoader.Builder(mSimpleDraweeView, mediaItem).setSize(256)
                    .setSmall(true).build().loadImage();
        }
    }

    private void initGridViewItem(MediaItem mediaItem) {
        // Only SlotGridViewItemView cells get overlay data; other item views are left as they are.
        if (mItemView instanceof SlotGridViewItemView) {
            SlotGridViewItemView itemView = (SlotGridViewItemView) mItemView;
            boolean isNewMagazine = GalleryUtils.isNewMagazine(mediaItem);
            boolean isCloudPlaceHolder = mediaItem.isCloudPlaceholder();
            // Top and bottom icon sets, upload sync status, and the new-magazine and
            // cloud-placeholder flags are recomputed on every bind, so a recycled cell reflects
            // the current item.
            itemView.setDrawData(ResourceUtils.getStartModeBottomIcons(mContext, mediaItem, false),
                    ResourceUtils.getStartModeTopIcons(mContext, mediaItem, false), mediaItem.getUploadSyncStatus(),
                    isNewMagazine, isCloudPlaceHolder);
        }
    }
}
