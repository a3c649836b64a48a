/*
 * Shows one tile per material segment in a RecyclerView, labelled with that segment's duration
 * and, when the shared RepeatableSelectionHelper holds a media item for the slot, the item's
 * thumbnail and a delete mark. The helper holds all state: the item count, durations, slot
 * contents, the highlighted box and the focus flag all come from it. Taps go back to it:
 * onItemClick for a filled tile and delete for the mark. A waiting flag, read at bind time, hides
 * delete marks and disables tile taps.
 */
package com.huawei.gallery.materialselect;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.huawei.gallery.fresco.ImageLoader;
import com.huawei.photos.R;

import java.math.BigDecimal;
import java.util.Locale;

class MaterialSelectRecyclerAdapter extends RecyclerView.Adapter {
    static final String TAG = LogTags.getSelectTag("SelectSlotAlbumRecyclerAdapter");

    private Context mContext;

    /**
     * Shared with the selection logic; the adapter only reads from it and forwards clicks, so
     * every tile reflects whatever state it holds at bind time.
     */
    RepeatableSelectionHelper mRepeatableSelectionHelper;

    /**
     * Read only inside bind, so changing it affects only the tiles bound after the change.
     */
    private boolean mIsWaiting;

    MaterialSelectRecyclerAdapter(Context context,
            final RepeatableSelectionHelper repeatableSelectionHelper) {
        mContext = context;
        mRepeatableSelectionHelper = repeatableSelectionHelper;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.material_select_item_layout, viewGroup, false);
        return new MediaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof MediaViewHolder) {
            ((MediaViewHolder)viewHolder).bind(position);
        }
    }

    /**
     * One slot per segment duration, whether or not the slot holds an item, so empty slots are
     * still drawn.
     */
    @Override
    public int getItemCount() {
        return mRepeatableSelectionHelper.getSegmentsDurationsSize();
    }

    /**
     * Shared by all tiles; the slot index comes from the view tag that setTagAndClickListener
     * writes on each bind, so a recycled view reports its current position.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == null) {
                GalleryLog.error(TAG, "mClickListener: view is null");
                return;
            }
            mRepeatableSelectionHelper.onItemClick((int) v.getTag());
        }
    };

    public void setWaitingFlag(boolean isWaiting) {
        mIsWaiting = isWaiting;
    }

    class MediaViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView mSimpleDraweeView;
        private ImageView mDeleteMark;
        private TextView mDuration;
        /**
         * One overlay per holder, created once and reapplied on every bind to tint the thumbnail.
         */
        private Drawable mOverlayImage;

        MediaViewHolder(View itemView) {
            super(itemView);
            mSimpleDraweeView = itemView.findViewById(R.id.selected_media_img);
            mDeleteMark = itemView.findViewById(R.id.selected_media_delete);
            mDuration = itemView.findViewById(R.id.template_duration);
            mOverlayImage = new ColorDrawable(mContext.getColor(
                    R.color.material_select_segments_overlay_color));
        }

        /**
         * Order matters here: loadImageThumbnail sets the thumbnail's visibility, and
         * setTagAndClickListener then reads that visibility to decide whether the tile is
         * clickable.
         */
        public void bind(int position) {
            loadDurationText(position);
            invalidateSelectedBox(position);
            MediaItem mediaItem = mRepeatableSelectionHelper.getMediaItemInItemMap(position);
            boolean hasItem = mediaItem != null;
            changeTextColor(hasItem);
            // The delete mark appears only for a filled slot while not waiting.
            loadDeleteMark(position, hasItem && !mIsWaiting);
            loadImageThumbnail(mediaItem);
            setContentDescription(position);
            setTagAndClickListener(position, mIsWaiting);
        }

        /**
         * Only a visible thumbnail (a filled slot) outside the waiting state gets the click
         * listener; otherwise the listener is cleared, because a recycled view may still carry one
         * from an earlier bind.
         */
        private void setTagAndClickListener(int position, boolean isWaiting) {
            itemView.setTag(position);
            if (mSimpleDraweeView.getVisibility() == View.VISIBLE && !isWaiting) {
                itemView.setOnClickListener(mClickListener);
            } else {
                itemView.setOnClickListener(null);
            }
        }

        /**
         * Durations are in milliseconds and are shown in seconds with one decimal.
         */
        private void loadDurationText(int position) {
            if (position >= 0 && position < mRepeatableSelectionHelper.getSegmentsDurationsSize()) {
                BigDecimal bigDecimal = new BigDecimal(
                        mRepeatableSelectionHelper.getSegmentsDurationsByPosition(position));
                BigDecimal decimal2 = new BigDecimal(1000);
                // Rounding mode 1 is BigDecimal.ROUND_DOWN, so extra digits are cut off rather
                // than rounded: 2567 ms becomes "2.5 s" and 3000 ms becomes "3.0 s".
                String str = "" + bigDecimal.divide(decimal2, 1, 1) + " s";
                mDuration.setText(str);
            } else {
                GalleryLog.error(TAG, "position index out of bounds");
            }
        }

        /**
         * The position is stored on the mark so the listener reads it at click time, which keeps
         * the value correct after the view is recycled.
         */
        private void loadDeleteMark(int position, boolean hasItem) {
            mDeleteMark.setTag(position);
            int visibility = hasItem ? View.VISIBLE : View.GONE;
            mDeleteMark.setVisibility(visibility);
            mDeleteMark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view == null) {
                        GalleryLog.error(TAG, "loadDeleteMark: view is null");
                        return;
                    }
                    mRepeatableSelectionHelper.delete((int) view.getTag());
                }
            });
        }

        private void loadImageThumbnail(final MediaItem item) {
            mSimpleDraweeView.getHierarchy().setOverlayImage(mOverlayImage);
            // An empty slot hides the thumbnail, which in turn leaves the tile without a click
            // listener.
            if (item == null) {
                mSimpleDraweeView.setVisibility(View.GONE);
            } else {
                int targetSize = MediaItem.getTargetSize(2);

                BaseControllerListener baseControllerListener = new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);
                        GalleryLog.debug(TAG, "Failed image path: " + item.getPath());
                    }
                };
                // The listener only logs the item's path when loading fails; the thumbnail is
                // still made visible right away, before the load completes.
                new ImageLoader.Builder(mSimpleDraweeView, item)
                        .setControllerListener(baseControllerListener)
                        .setSize(targetSize)
                        .setSmall(true)
                        .build()
                        .loadImage();
                mSimpleDraweeView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Picks the tile's foreground: the selected-box frame if this is the current box and the
         * helper has focus, otherwise the unselected frame for an empty slot, and no frame for a
         * filled slot that is not highlighted.
         */
        private void invalidateSelectedBox(int position) {
            boolean shouldShowSelectedBox;
            shouldShowSelectedBox = position == mRepeatableSelectionHelper.getCurrentSelectedBoxPosition()
                    && mRepeatableSelectionHelper.hasFocus();
            // For example, with box 1 current and focus on, slot 1 gets the selected frame even if
            // it is filled; with focus off, a filled slot 1 gets no frame.
            Drawable drawable = shouldShowSelectedBox
                    ? mContext.getDrawable(R.drawable.material_select_item_selected_box)
                    : mRepeatableSelectionHelper.getMediaItemInItemMap(position) == null
                        ? mContext.getDrawable(R.drawable.material_select_item_unselected_box)
                        : null;
            itemView.setForeground(drawable);
        }

        /**
         * Filled slots show the duration over the picture, so they use the on-picture text colour
         * instead of the primary colour.
         */
        private void changeTextColor(boolean hasItem) {
            int color = hasItem
                    ? R.color.text_and_icon_color_on_picture
                    : R.color.text_color_primary;
            mDuration.setTextColor(mContext.getColor(color));
        }

        private void setContentDescription(int position) {
            if (itemView == null) {
                return;
            }
            // The label is the localized title followed by the 1-based slot number, so position 0
            // is announced as number 1.
            String title = mContext.getString(R.string.list_all_video_title) + "%d";
            String choice = String.format(Locale.ROOT, title, (position + 1));
            itemView.setContentDescription(choice);
        }

    }
}
