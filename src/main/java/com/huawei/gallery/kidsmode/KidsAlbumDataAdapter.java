/*
 * Feeds a RecyclerView grid of square media thumbnails, using the loader, selection manager,
 * listeners and thumbnail size held by GridAlbumDataAdapter. onCreateViewHolder builds each
 * CommonViewHolder through a builder and attaches click handlers once. onBindViewHolder turns a
 * list position into a loader index, skipping entries the delete callback reports, and hands the
 * loaded item to the holder. The holder then sets its margin, selection tint, checkbox, play
 * button, badges and duration, and starts a thumbnail load only when the bound item object
 * changes. Selection state is read from the SelectionManager on every bind, not cached in the
 * holder.
 */
package com.huawei.gallery.kidsmode;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.UploadSyncStatus;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.huawei.gallery.app.CommonAlbumDataLoader;
import com.huawei.gallery.fresco.ImageLoader;
import com.huawei.gallery.util.commonutils.ResourceUtils;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.gallery.view.config.Config;
import com.huawei.gallery.view.ui.CommonViewHolderBase;
import com.huawei.gallery.view.ui.DrawBottomBgColorImageView;
import com.huawei.gallery.view.ui.GridAlbumDataAdapter;
import com.huawei.gallery.view.ui.SlotGridViewItemView;
import com.huawei.photos.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class KidsAlbumDataAdapter extends GridAlbumDataAdapter {
    protected static final MyPrinter LOG = new MyPrinter(LogTags.getAppTag("KidsAlbumDataAdapter"));
    private static final String TAG = LogTags.getAppTag("KidsAlbumDataAdapter");
    /**
     * Inflates the item layout without attaching it, since RecyclerView adds the view itself. It
     * reads mLayoutInflater, which onCreateViewHolder sets before calling it, and ignores the
     * final flag.
     */
    private ViewHolderBuilder mDefaultViewHolderBuilder = (context, selectionManager, adapter, parent, albumSets) -> new CommonViewHolder(
            context, selectionManager, adapter, this.mLayoutInflater.inflate(R.layout.layout_kids_album_item, parent, false));

    /**
     * Lets holder creation be replaced; onCreateViewHolder always passes false as the last
     * argument.
     */
    public interface ViewHolderBuilder {
        CommonViewHolder build(Context context, SelectionManager selectionManager, KidsAlbumDataAdapter kidsAlbumDataAdapter, ViewGroup viewGroup, boolean z);
    }

    public KidsAlbumDataAdapter(Activity context, SelectionManager selectionManager, CommonAlbumDataLoader dataLoader) {
        super(context, selectionManager, dataLoader);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Created lazily from the parent's context because the builder dereferences it.
        if (this.mLayoutInflater == null) {
            this.mLayoutInflater = LayoutInflater.from(parent.getContext());
        }
        TraceControllerUtils.beginSection("KidsAlbumDataAdapter.createViewHolder");
        final CommonViewHolder holder = this.mDefaultViewHolderBuilder.build(this.mContext, this.mSelectionManager, this, parent, false);
        holder.setVideoAlbumFlag(this.mIsVideoAlbum);
        // Listeners are attached once per holder, and only those already set on the adapter at
        // creation time. They read getLayoutPosition when clicked, so a recycled holder reports
        // its current slot rather than the slot it was created for.
        if (!holder.mSimpleDraweeView.hasOnClickListeners()) {
            if (this.mItemClickListener != null) {
                holder.mSimpleDraweeView.setOnClickListener(view -> this.mItemClickListener.onItemClick(holder.mSimpleDraweeView,
                        holder.getLayoutPosition()));
            }
            if (this.mItemOnLongClickListener != null) {
                holder.mSimpleDraweeView.setOnLongClickListener(view -> this.mItemOnLongClickListener.onItemLongClick(holder.getLayoutPosition()));
            }
        }
        TraceControllerUtils.endSection();
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header rows carry no media item and are left unbound.
        if (!(holder instanceof GridAlbumDataAdapter.HeadViewHolder)) {
            int listIndex = getMediaSetIndex(position);
            // deleteNum shifts the index past entries the delete callback says to skip. Example:
            // listIndex 5 with deleteNum 2 reads loader slot 7, while currentPos is 7 - 2 = 5.
            int deleteNum = 0;
            if (this.mDeleteItemCallback != null) {
                deleteNum = this.mDeleteItemCallback.skipDeleteNum(listIndex);
            }
            int mediaItemIndex = listIndex + deleteNum;
            // An index outside the loaded range binds nothing and leaves the holder as it was.
            if (mediaItemIndex >= 0 && mediaItemIndex < this.mDataLoader.size()) {
                // The sliding window is moved from bind only while the superclass flag says it has
                // not already been updated.
                if (!this.mIsUpdateFromBindAlready) {
                    GalleryLog.debug(TAG, "onBindViewHolder mUpdateFromBindAlready.");
                    updateSlidingWindow(position);
                }
                MediaItem item = this.mDataLoader.get(mediaItemIndex).orElse(null);
                Optional<CommonAlbumDataLoader.AlbumEntry> albumEntry = this.mDataLoader.getEntry(mediaItemIndex);
                int currentPos = mediaItemIndex - deleteNum;
                // Clearing here keeps a recycled holder from showing the previous item's
                // thumbnail.
                if (!albumEntry.isPresent() || item == null) {
                    ((CommonViewHolder) holder).clear();
                    LOG.d("item is null (onBindView) " + currentPos);
                    return;
                }
                TraceControllerUtils.beginSection("GridAlbumDataAdapter.bindView");
                CommonViewHolder commonViewHolder = (CommonViewHolder) holder;
                commonViewHolder.position = currentPos;
                // Binds the entry's own item; the item fetched through get above serves only in
                // the null check.
                commonViewHolder.bind(albumEntry.get().getItem(), this.mThumbSize, currentPos);
                TraceControllerUtils.endSection();
            }
        }
    }

    /**
     * Non-static so it can write the adapter's video flag. The adapter is held weakly so the
     * checkbox listener does not keep it reachable.
     */
    public class CommonViewHolder extends CommonViewHolderBase {
        /**
         * Overlay layer indexes in the order createDraweeHierarchy adds them; bind replaces layer
         * 1 to show or hide the selection tint.
         */
        private static final int OVERLAY_CHECKED = 1;
        private static final int OVERLAY_THUMBNAIL = 0;
        WeakReference<KidsAlbumDataAdapter> mAdapter;
        protected CheckBox mCheckBox;
        private Context mContext;
        private DrawBottomBgColorImageView drawBottomBgColorImageView;
        Drawable mOverlayChecked;
        Drawable mOverlayThumbnail;
        private ImageView mPlayBtn;
        /**
         * Last item a thumbnail load was started for, compared by reference in bind.
         */
        private MediaItem mediaItem;
        protected SelectionManager mSelectionManager;
        private SimpleDraweeView mSimpleDraweeView;

        CommonViewHolder(Context context, SelectionManager selectionManager, KidsAlbumDataAdapter kidsAlbumDataAdapter, View rootView) {
            super(rootView);
            this.mSelectionManager = selectionManager;
            this.mSimpleDraweeView = (SimpleDraweeView) rootView.findViewById(R.id.iv_thumbnail);
            this.mCheckBox = (CheckBox) rootView.findViewById(R.id.id_recycle_checkbox);
            this.mPlayBtn = (ImageView) rootView.findViewById(R.id.iv_play_btn);
            this.mAdapter = new WeakReference<>(kidsAlbumDataAdapter);
            // mContext must be set before createDraweeHierarchy, which loads drawables and
            // resources through it.
            this.mContext = context;
            KidsAlbumDataAdapter.LOG.d("CommonViewHolder context " + this.mContext);
            updateSize();
            this.mSimpleDraweeView.setHierarchy(createDraweeHierarchy());
            this.drawBottomBgColorImageView = (DrawBottomBgColorImageView) rootView.findViewById(R.id.id_drawbottom_cover);
        }

        /**
         * Writes the adapter's field, so the flag is shared by every holder of that adapter.
         */
        public void setVideoAlbumFlag(boolean isVideoFlag) {
            KidsAlbumDataAdapter.this.mIsVideoAlbum = isVideoFlag;
        }

        /**
         * Overlay 0 is a fixed thumbnail drawable and overlay 1 the selection tint. Both are kept
         * in fields so bind can put layer 1 back later.
         */
        private GenericDraweeHierarchy createDraweeHierarchy() {
            List<Drawable> overlays = new ArrayList<>();
            this.mOverlayThumbnail = this.mContext.getDrawable(R.drawable.thumbnail_1);
            // Semi-transparent white layer over selected items
            this.mOverlayChecked = new ColorDrawable(0x80FFFFFF);
            overlays.add(0, this.mOverlayThumbnail);
            overlays.add(1, this.mOverlayChecked);
            GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(this.mContext.getResources());
            builder.setOverlays(overlays);
            return builder.build();
        }

        /**
         * Sets only the bottom margin to the configured slot gap, and only when the layout params
         * support margins; runs at creation and on every bind.
         */
        private void updateSize() {
            ViewGroup.LayoutParams params = this.itemView.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).bottomMargin = Config.CommonAlbumSpec.getInstance(this.itemView.getContext()).getSlotGap();
            }
        }

        private void updateCheckBox(CheckBox checkBox, MediaItem item, int position) {
            // Outside multi-select the box is hidden and unchecked only when mIsShouldGone is set;
            // otherwise it keeps its last state.
            if (this.mSelectionManager.inSingleMode() || !this.mSelectionManager.inSelectionMode()) {
                if (KidsAlbumDataAdapter.this.mIsShouldGone) {
                    checkBox.setVisibility(View.GONE);
                    checkBox.setChecked(false);
                }
            } else {
                checkBox.setVisibility(View.VISIBLE);
                // The tag carries the latest bound position, so the single listener added below
                // reports whichever item the box currently shows.
                checkBox.setTag(Integer.valueOf(position));
                if (!checkBox.hasOnClickListeners()) {
                    checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int position;
                            if (view != null) {
                                KidsAlbumDataAdapter adapter = CommonViewHolder.this.mAdapter.get();
                                if (adapter != null && adapter.getOnItemClickListener() != null) {
                                    if (view.getTag() instanceof Integer) {
                                        position = ((Integer) view.getTag()).intValue();
                                    } else {
                                        // -1 is reported when the view holds no Integer tag.
                                        position = -1;
                                    }
                                    adapter.getOnItemClickListener().onItemClick(view, position);
                                }
                            }
                        }
                    });
                }
                // The checked state is recomputed from the selection manager on each bind.
                checkBox.setChecked(this.mSelectionManager.isItemSelected(item.getPath()));
            }
        }

        protected void initGridViewItem(MediaItem item) {
            if ((this.itemView instanceof SlotGridViewItemView) && item != null) {
                SlotGridViewItemView gridItem = (SlotGridViewItemView) this.itemView;
                UploadSyncStatus status = UploadSyncStatus.NONE;
                // Upload sync status is shown only outside selection mode and when the selection
                // manager reports upload; otherwise it stays NONE.
                if (!this.mSelectionManager.inSelectionMode() && this.mSelectionManager.isUpload()) {
                    status = item.getUploadSyncStatus();
                }
                boolean showNewMagazine = GalleryUtils.isNewMagazine(item);
                boolean isCloudPlaceholder = item.isCloudPlaceholder();
                boolean needdrawBottomBackgroundColor = GalleryUtils.needdrawBottomBackgroundColor(item, this.mSelectionManager);
                DrawBottomBgColorImageView coverView = this.drawBottomBgColorImageView;
                if (coverView != null) {
                    // INVISIBLE rather than GONE keeps the cover's layout space.
                    coverView.setVisibility(needdrawBottomBackgroundColor ? View.VISIBLE : View.INVISIBLE);
                }
                // Bottom and top badge icons both come from the item, with false passed to each
                // lookup.
                gridItem.setDrawData(ResourceUtils.getStartModeBottomIcons(this.mContext, item, false), ResourceUtils.getStartModeTopIcons(this.mContext, item, false), status, showNewMagazine, isCloudPlaceholder);
            }
        }

        protected void bind(MediaItem item, int thumbnailSize, int position) {
            updateSize();
            // A null item or file path only clears the image and returns, leaving the badges,
            // checkbox and play button from the previous bind.
            if (item == null) {
                this.mSimpleDraweeView.setImageURI((Uri) null);
                return;
            }
            String path = item.getFilePath();
            if (path == null) {
                this.mSimpleDraweeView.setImageURI((Uri) null);
                KidsAlbumDataAdapter.LOG.d("file path is null");
                return;
            }
            KidsAlbumDataAdapter.LOG.d("bind " + path);
            initGridViewItem(item);
            TraceControllerUtils.beginSection("submit decode job");
            this.mSimpleDraweeView.setAspectRatio(1.0f);
            this.mSimpleDraweeView.setContentDescription(item.getDisplayName());
            // Media type 4 shows the play button; every other type hides it.
            if (item.getMediaType() == 4) {
                this.mPlayBtn.setVisibility(View.VISIBLE);
            } else {
                this.mPlayBtn.setVisibility(View.GONE);
            }
            // Layer 1 gets the tint when the item is selected and null otherwise, so an unselected
            // recycled holder never keeps an old tint.
            if (this.mSelectionManager.isItemSelected(item.getPath())) {
                this.mSimpleDraweeView.getHierarchy().setOverlayImage(1, this.mOverlayChecked);
            } else {
                this.mSimpleDraweeView.getHierarchy().setOverlayImage(1, null);
            }
            updateCheckBox(this.mCheckBox, item, position);
            Utils.showDurationView(this.itemView, item, null, R.id.id_video_duration);
            // Only reload the thumbnail when the bound item changed
            if (this.mediaItem != item) {
                this.mediaItem = item;
                // Because the check above compares references, a different MediaItem object for
                // the same file still starts a new load at thumbnailSize.
                new ImageLoader.Builder(this.mSimpleDraweeView, item).setSize(thumbnailSize).setSmall(true).build().loadImage();
            }
            TraceControllerUtils.endSection();
        }
    }
}
