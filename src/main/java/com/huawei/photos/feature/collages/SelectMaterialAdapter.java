/*
 * Binds the dock's list of selected Paths to thumbnail rows. The list lives here but the activity
 * fills it, changing getItemList directly and then notifying. Each row resolves its Path through
 * the DataManager, loads a small image through ImageLoader into a Fresco view, and shows a delete
 * mark that toggles the path in the view model. Rows whose Path does not resolve to a MediaItem
 * are not bound.
 */
package com.huawei.photos.feature.collages;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.IVideo;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.huawei.gallery.fresco.ImageLoader;
import com.huawei.photos.R;

import java.util.ArrayList;
import java.util.List;

class SelectMaterialAdapter extends RecyclerView.Adapter {
    private static final String TAG = LogTags.getAppTag("SelectMaterialAdapter");

    private DataManager mDataManager;

    private List<Path> mItemList;

    private SelectMaterialViewModel mViewModel;

    SelectMaterialAdapter(DataManager dataManager, SelectMaterialViewModel viewModel) {
        // Initial capacity 10 fits the 9-item limit without the list needing to grow.
        this.mItemList = new ArrayList<>(10);
        this.mDataManager = dataManager;
        this.mViewModel = viewModel;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_collage_material_list_item, parent, false);
        return new MediaViewHolder(itemView);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions outside the list are ignored. So are paths the DataManager cannot resolve and
        // paths that resolve to an object that is not a MediaItem, and such rows keep whatever
        // their recycled holder last showed.
        if (position >= 0 && position < this.mItemList.size()) {
            MediaObject media = this.mDataManager.getMediaObject(this.mItemList.get(position)).orElse(null);
            if (media instanceof MediaItem) {
                MediaItem mediaItem = (MediaItem) media;
                if (holder instanceof MediaViewHolder) {
                    ((MediaViewHolder) holder).bind(mediaItem);
                }
                // The row view is tagged with its position as an Integer.
                holder.itemView.setTag(Integer.valueOf(position));
            }
        }
    }

    public int getItemCount() {
        return this.mItemList.size();
    }

    public List<Path> getItemList() {
        return this.mItemList;
    }

    /**
     * Caches the last bound item so that binding the same instance again does not reload the image
     * or replace the listener.
     */
    private class MediaViewHolder extends RecyclerView.ViewHolder {
        private ImageView mDeleteMark;

        private MediaItem mMediaItem = null;

        private SimpleDraweeView mSimpleDraweeView;

        MediaViewHolder(View itemView) {
            super(itemView);
            this.mSimpleDraweeView = (SimpleDraweeView) itemView.findViewById(R.id.selected_image_view);
            this.mDeleteMark = (ImageView) itemView.findViewById(R.id.selected_image_delete);
        }

        public void bind(MediaItem mediaItem) {
            // Nothing happens for null, for the MediaItem instance that is already bound, or for
            // videos.
            if (mediaItem != null && this.mMediaItem != mediaItem && !(mediaItem instanceof IVideo)) {
                this.mMediaItem = mediaItem;
                int targetSize = MediaItem.getTargetSize(2);
                GenericDraweeHierarchy hierarchy = this.mSimpleDraweeView.getHierarchy();
                // Cloud placeholders show the empty picture while loading and have no failure
                // image. Local items show that picture only if loading fails.
                if (mediaItem.isCloudPlaceholder()) {
                    hierarchy.setFailureImage(null);
                    hierarchy.setPlaceholderImage(R.drawable.pic_gallery_album_fresco_empty_day, ScalingUtils.ScaleType.CENTER);
                } else {
                    hierarchy.setFailureImage(R.drawable.pic_gallery_album_fresco_empty_day, ScalingUtils.ScaleType.CENTER);
                    hierarchy.setPlaceholderImage(null);
                }
                new ImageLoader.Builder(this.mSimpleDraweeView, mediaItem).setControllerListener(new BaseControllerListener<ImageInfo>() {
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);
                        GalleryLog.d(SelectMaterialAdapter.TAG, "Failed image path: " + mediaItem.getPath());
                    }
                }).setSize(targetSize).setSmall(true).build().loadImage();
                // The listener is replaced on each new bind, so a recycled holder toggles the path
                // of the item it now shows, not the one it showed before.
                this.mDeleteMark.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        SelectMaterialAdapter.this.mViewModel.toggle(mediaItem.getPath());
                    }
                });
            }
        }
    }
}
