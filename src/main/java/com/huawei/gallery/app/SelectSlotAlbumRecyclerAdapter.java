/*
 * RecyclerView adapter for a strip of selected media thumbnails, kept in the order they were
 * selected. onSelectionChange adds or removes items and sends the matching RecyclerView
 * notifications. After a removal it uses the attached RecyclerView's LinearLayoutManager to rebind
 * the rows that moved. Each row loads its thumbnail through Fresco and marks videos with a cover.
 * Unless the waiting flag is set, each row shows a delete mark that reports the item's path to the
 * ChangeSelection listener, so setListener must be called before a mark can be tapped.
 */
package com.huawei.gallery.app;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.video.IVideo;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.ImageUtils;
import com.android.gallery3d.util.LogTags;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.huawei.gallery.ablumlist.util.ListAlbumUtil;
import com.huawei.gallery.fresco.FrescoUtils;
import com.huawei.gallery.fresco.ImageLoader;
import com.huawei.gallery.sortalbum.SortAlbumUtils;
import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.photos.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class SelectSlotAlbumRecyclerAdapter extends RecyclerView.Adapter {

    private static final String TAG = LogTags.getAppTag("SelectSlotAlbumRecyclerAdapter");
    /**
     * The list index of each item is also its adapter position, and getSelectedItems keeps the
     * same order.
     */
    private List<MediaItem> mItemList = new ArrayList<>(10);
    private ChangeSelection mListener;
    private Context mContext;
    /**
     * When true, bind hides the delete marks as INVISIBLE, which keeps their space. Changing the
     * flag notifies nothing, so only rows bound afterwards reflect it.
     */
    private boolean mIsWaiting;
    /**
     * Set on attach and cleared on detach; onSelectionChange needs it to find the last visible
     * row.
     */
    private RecyclerView mRecyclerView;

    public SelectSlotAlbumRecyclerAdapter(Context context) {
        mContext = context;
    }

    public void setListener(ChangeSelection selection) {
        mListener = selection;
    }

    public void setWaitingFlag(boolean isWaiting) {
        mIsWaiting = isWaiting;
    }

    /**
     * Returns a new ArrayList of the items' paths in list order, so later selection changes do not
     * alter it.
     */
    public ArrayList<Path> getSelectedItems() {
        return mItemList.stream()
                .map(MediaItem::getPath)
                .collect(Collectors.toCollection(ArrayList::new));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewTypes) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_slot_item_layout, parent, false);
        MediaViewHolder item = new MediaViewHolder(view);
        return item;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position >= mItemList.size()) {
            return;
        }
        MediaItem mediaItemData = mItemList.get(position);
        if (mediaItemData != null && holder instanceof MediaViewHolder) {
            MediaViewHolder viewHolder = (MediaViewHolder) holder;
            SimpleDraweeView imageView = viewHolder.getItemView();
            String accDescription = ImageUtils.generateImageDescription(mediaItemData, mContext, false);
            // accDescription is used as a format string, with the 1-based position as its
            // argument, so the row at index 0 is numbered 1. If the description holds no
            // specifier, the extra argument is ignored.
            StringBuilder contentDescription =
                    new StringBuilder().append(String.format(Locale.ROOT, accDescription, position + 1));
            imageView.setFocusable(true);
            imageView.setFocusableInTouchMode(true);
            imageView.setContentDescription(contentDescription);
            imageView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            viewHolder.bind(mediaItemData);
        }
        // The position tag is set on every row that gets past the bounds check, even when the item
        // is null or the holder is of another type.
        holder.itemView.setTag(Integer.valueOf(position));
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    /**
     * With checked true, the item is appended unless it is already contained. With checked false,
     * the first item whose path matches is removed, and the rows at and after it are refreshed.
     */
    public void onSelectionChange(MediaItem item, boolean checked) {
        // Counts the items skipped before the match. If nothing matches, it ends equal to the list
        // size, so no removal is notified and the refresh loop below does nothing.
        int position = 0;
        if (!checked) {
            Iterator<MediaItem> iterator = mItemList.iterator();
            while (iterator.hasNext()) {
                if (isSameItem(iterator.next(), item)) {
                    iterator.remove();
                    // The item is removed from the list before the notification, so the adapter
                    // count already reflects the removal when it is sent.
                    notifyItemRemoved(position);
                    break;
                }
                position++;
            }
            if (mRecyclerView == null) {
                GalleryLog.debug(TAG, "RecyclerView is null");
                return;
            }
            RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
            if (!(layoutManager instanceof LinearLayoutManager)) {
                GalleryLog.debug(TAG, "RecyclerView.LayoutManager isn't an instanceof LinearLayoutManager");
                return;
            }
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int lastVisiblePos = linearLayoutManager.findLastVisibleItemPosition();
            // Rebinds each visible row from the removed slot onward so its number and position tag
            // shift down. For example, removing index 2 with rows 0 to 5 visible rebinds rows 2 to
            // 5.
            for (int i = position; i <= lastVisiblePos; i++) {
                notifyItemChanged(i);
            }
            // Rows past the visible window are marked changed too, starting at lastVisiblePos + 1.
            // With 10 items and the last visible row at 5, rows 6 to 9 (4 items) are refreshed.
            if (lastVisiblePos != getItemCount() - 1) {
                // notify data changed after last viewHolder
                notifyItemRangeChanged(lastVisiblePos + 1, getItemCount() - lastVisiblePos - 1);
            }
            return;
        }
        // Duplicates are detected with MediaItem.equals through contains, whereas removal matches
        // by path.
        if (!mItemList.contains(item)) {
            mItemList.add(item);
            // The item is appended at the end, so its new position is size - 1.
            notifyItemInserted(mItemList.size() - 1);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mRecyclerView = null;
    }

    /**
     * Returns false, after logging, when either item or either path is null. Otherwise it compares
     * the first path with the second path's string form using Path.equalsIgnoreCase.
     */
    private boolean isSameItem(MediaItem selectedMediaItem, MediaItem compareMediaItem) {
        if (selectedMediaItem == null || compareMediaItem == null) {
            GalleryLog.error(TAG, "selectedMediaItem or compareMediaItem is null. selectedMediaItem: "
                    + selectedMediaItem + ", compareMediaItem: " + compareMediaItem);
            return false;
        } else {
            Path selectedMediaItemPath = selectedMediaItem.getPath();
            Path compareMediaItemPath = compareMediaItem.getPath();
            if (selectedMediaItemPath == null || compareMediaItemPath == null) {
                GalleryLog.error(TAG, "selectedMediaItemPath or compareMediaItemPath is null. selectedMediaItemPath: "
                        + selectedMediaItemPath + ", compareMediaItemPath: " + compareMediaItemPath);
                return false;
            } else {
                return selectedMediaItemPath.equalsIgnoreCase(compareMediaItemPath.toString());
            }
        }
    }

    /**
     * Caches the thumbnail, the delete mark and the video cover views of a row so that bind can
     * fill them.
     */
    private class MediaViewHolder extends RecyclerView.ViewHolder {

        private ImageView mDeleteMark;
        private SimpleDraweeView mImageThumbnail;
        private ImageView mImageCover;

        MediaViewHolder(View view) {
            super(view);
            mImageThumbnail = view.findViewById(R.id.selected_media_img);
            mDeleteMark = view.findViewById(R.id.selected_media_delete);
            mImageCover = view.findViewById(R.id.selected_media_img_cover);
        }

        /**
         * A null item gets the empty placeholder and returns early, so the duration, the cover and
         * the delete mark keep whatever state they had before.
         */
        public void bind(MediaItem item) {
            if (item == null) {
                GalleryLog.error(TAG, "mediaItem is null");
                setEmptyViewAndViewTag(mImageThumbnail);
                return;
            }

            setImageResourceByFresco(mImageThumbnail, item);
            Utils.showDurationView(itemView, item, null, R.id.id_video_duration);
            // When the font scale has reached its limit, the duration text is resized from the
            // caption dimension using the factor 1.75F.
            if (FontScaleUtils.isScaleHitLimit(mContext)) {
                Utils.getDurationView(itemView, item, R.id.id_video_duration)
                        .ifPresent(view ->
                                FontScaleUtils.setImgTextFontSize(mContext,
                                        view, R.dimen.emui_text_size_caption,
                                        1.75F));
            }
            // media type 4: video
            if (item.getMediaType() == 4) {
                mImageCover.setVisibility(View.VISIBLE);
            } else {
                mImageCover.setVisibility(View.GONE);
            }
            // Because the mark is only hidden while waiting, a click listener set by an earlier
            // bind stays on the view.
            if (mIsWaiting) {
                mDeleteMark.setVisibility(View.INVISIBLE);
            } else {
                mDeleteMark.setVisibility(View.VISIBLE);
                // The listener reads mListener when the mark is tapped, not when the row is bound,
                // and passes the path of the item captured here.
                mDeleteMark.setOnClickListener(view -> {
                    mListener.toggle(item.getPath());
                });
            }
        }

        /**
         * Skips the load when the view's tag already equals the tag built from the item and the
         * thumbnail file still exists. Otherwise it stores the new tag before loading, so a later
         * bind of the same item returns early.
         */
        protected void setImageResourceByFresco(final SimpleDraweeView imageView, final MediaItem coverItem) {
            if (imageView == null || coverItem == null) {
                GalleryLog.debug(TAG, "setImageResourceByFresco : imageView = " + imageView + ", coverItem = " + coverItem);
                return;
            }
            String coverItemUrl = FrescoUtils.getThumbnailPath(coverItem);
            String newTag = ListAlbumUtil.getNewTag(coverItem, coverItemUrl);
            Object oldTag = imageView.getTag(R.id.id_tag_key);
            String tag = oldTag instanceof String ? (String) oldTag : null;
            // Even when the tag matches, a missing thumbnail file forces a reload.
            if (TextUtils.equals(tag, newTag) && !SortAlbumUtils.isNotExistFile(coverItemUrl)) {
                return;
            }
            SortAlbumUtils.setViewTag(imageView, newTag);

            int errorImageId = R.drawable.ic_public_album_empty_small;
            // Videos fall back to the damaged-video icon when loading fails, and every other item
            // falls back to the empty-album icon.
            if (coverItem instanceof IVideo) {
                errorImageId = R.drawable.ic_public_album_damage_video_small;
            }
            imageView.getHierarchy().setFailureImage(mContext.getDrawable(errorImageId), ScalingUtils.ScaleType.FIT_CENTER);
            // Requests a small image of size 256 for this view and item from the thumbnail URL.
            ImageLoader.Builder builder = new ImageLoader.Builder(imageView, coverItem, coverItemUrl)
                    .setSize(256)
                    .setSmall(true);
            ImageLoader imageLoader = builder.build();
            imageLoader.loadImage();
        }

        private void setEmptyViewAndViewTag(SimpleDraweeView imageView) {
            if (imageView == null) {
                GalleryLog.debug(TAG, "SimpleDraweeView is null");
                return;
            }
            imageView.setImageResource(R.drawable.ic_public_album_empty_small);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Replaces any earlier item's value under the tag key that setImageResourceByFresco
            // compares.
            imageView.setTag(R.id.id_tag_key, "");
        }

        private SimpleDraweeView getItemView() {
            return mImageThumbnail;
        }
    }

    /**
     * Receives the path of the item whose delete mark was tapped.
     */
    public interface ChangeSelection {
        void toggle(Path mediaItemData);
    }
}
