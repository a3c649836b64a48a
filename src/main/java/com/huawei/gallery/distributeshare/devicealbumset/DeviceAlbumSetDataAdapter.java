/*
 * Shows one device's shared albums as tiles in a RecyclerView grid, reading each album from a
 * GridAlbumSetDataLoader and showing its cover, name and photo/video count. The constructor
 * creates an AlbumCoverLoader and sets the loader's content end to a window size chosen by device
 * shape. Binding picks a cover source for each position: an album-level shared record that passes
 * the helper check, then the first cover item, then a placeholder drawable. A missing cached
 * thumbnail queues a reload job and shows a placeholder meanwhile. setSelectionManager must be
 * called before any bind, because setCheckBoxStatus calls the selection manager without a null
 * check; it draws a checkbox and overlay whose state follows that manager.
 */
package com.huawei.gallery.distributeshare.devicealbumset;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.data.DistributeShareAlbum;
import com.android.gallery3d.data.DistributeShareAlbumSet;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.distributed.data.client.SharedData;
import com.huawei.gallery.ablumlist.adapter.BaseRecyclerAdapter;
import com.huawei.gallery.ablumlist.adapter.ViewHolder;
import com.huawei.gallery.ablumlist.dataloader.GridAlbumSetDataLoader;
import com.huawei.gallery.ablumlist.util.ListAlbumUtil;
import com.huawei.gallery.ablumlist.widget.RoundRectImageView;
import com.huawei.gallery.distributeshare.DistributedDataApAccelerateHelper;
import com.huawei.gallery.distributeshare.utils.SharedDataUtils;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.util.FastCanScrollUtils;
import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.gallery.view.ui.fastscroller.FastCanScrollLookUp;
import com.huawei.photos.R;
import com.huawei.util.ProductShape;

import java.util.HashMap;

import javax.annotation.Nonnull;

public class DeviceAlbumSetDataAdapter extends BaseRecyclerAdapter
        implements FastCanScrollLookUp {
    /**
     * Span count used by getSpanCount when no GridLayoutManager has been captured from an attached
     * RecyclerView.
     */
    private static final int GRIDSPANSIZE = 1;
    /**
     * The two alpha values swap roles between setAlpha1 and setAlpha, depending on whether a tile
     * is checked.
     */
    private static final float IMAGE_VIEW_CHECK_ALPHA = 1.0f;
    private static final float IMAGE_VIEW_UNCHECK_ALPHA = 0.5f;
    /**
     * Window sizes returned by getAlbumWindowSlide: 30 for full display outside multi-window, 32
     * for tablets, 12 otherwise.
     */
    private static final int PAD_ALBUM_SLIDE = 32;
    private static final int PHONE_ALBUM_SLIDE = 12;
    private static final int TAHITI_FOLDER_ALBUM_SLIDE = 30;
    private static final MyPrinter LOG = new MyPrinter(LogTags
            .getDistributeSharedTag(DeviceAlbumSetDataAdapter.class.getSimpleName()));
    /**
     * Set only in onAttachedToRecyclerView, and only when the layout manager is a
     * GridLayoutManager.
     */
    private GridLayoutManager mGridLayoutManager;
    private SelectionManager mSelectionManager;
    private AlbumCoverLoader mAlbumCoverLoader;
    /**
     * Filled only when the base set is a DistributeShareAlbumSet and null otherwise;
     * loadEmptyAlbumCover puts it into the cover item path.
     */
    private String mDeviceId;

    public DeviceAlbumSetDataAdapter(@Nonnull GridAlbumSetDataLoader albumSetDataLoader,
                                     MediaSet baseSet, int mediaType, Context context) {
        super(albumSetDataLoader, baseSet, mediaType, context);
        // The cover loader receives both the data loader and this adapter.
        mAlbumCoverLoader = new AlbumCoverLoader(context, albumSetDataLoader, this);
        // Caps the loader's content at the shape-dependent window, e.g. 12 albums on a phone
        // outside full display.
        albumSetDataLoader.setContentEnd(getAlbumWindowSlide());
        if (baseSet instanceof DistributeShareAlbumSet) {
            mDeviceId = ((DistributeShareAlbumSet) baseSet).getDeviceId();
        }
    }

    public void setSelectionManager(SelectionManager selectionManager) {
        mSelectionManager = selectionManager;
    }

    @Override
    public int getRealItemCount() {
        // Reads the size from the loader on every call and stores it in the inherited
        // mElementSize, so the count always follows the loader.
        mElementSize = mAlbumSetDataLoader.size();
        return mElementSize;
    }

    public static int getAlbumWindowSlide() {
        // Full display is checked first, so a full-display tablet gets 30, not 32. In multi-window
        // mode it falls through to the tablet check, and then to 12.
        if (ProductShape.isFullDisplay() && !MultiWindowStatusHolder.isInMultiWindowMode()) {
            return TAHITI_FOLDER_ALBUM_SLIDE;
        } else if (ProductShape.isTabletProduct(GalleryUtils.getContext())) {
            return PAD_ALBUM_SLIDE;
        } else {
            return PHONE_ALBUM_SLIDE;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Font scaling runs once per created holder on the four text views, not again on each
        // rebind.
        ViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);
        FontScaleUtils.adjustFontSize(mContext,
                (TextView) viewHolder.getView(R.id.text_album_name));
        FontScaleUtils.adjustFontSize(mContext,
                (TextView) viewHolder.getView(R.id.album_tips));
        FontScaleUtils.adjustFontSize(mContext,
                (TextView) viewHolder.getView(R.id.text_album_count));
        FontScaleUtils.adjustFontSize(mContext,
                (TextView) viewHolder.getView(R.id.text_otheralbum_names));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position,
                                 HashMap<String, Object> typedId) {
        RoundRectImageView coverImage = (RoundRectImageView) holder.getView(R.id.album_cover_image);
        MediaSet mediaSet = mAlbumSetDataLoader.getMediaSet(position);
        // A position with no loaded set yet is cleared, so a recycled tile never shows stale
        // content. The early return comes before beginSection, which keeps begin and end paired.
        if (mediaSet == null) {
            coverImage.setImageBitmap(null);
            holder.setText(R.id.text_album_name, "");
            holder.setText(R.id.text_album_count, "");
            return;
        }
        TraceControllerUtils.beginSection("DeviceAlbumSetDataAdapter.onBindViewHolder");
        setCheckBoxStatus(holder, position, mediaSet);

        MediaItem[] coverItem = mAlbumSetDataLoader.getCoverItem(position);
        // When the inherited isEmptyAlbumSet reports this position empty given its cover items,
        // the distribute-share policy is asked to prefetch the album's media.
        if (isEmptyAlbumSet(position, coverItem)) {
            DistributeSharePolicy.getDistributeShareFeatureInstance()
                    .apAcceleratePrefetchMediaData(mediaSet);
        }
        SharedData albumSharedData = null;
        // The album-level record is looked up by album id only for DistributeShareAlbum entries
        // whose position is below the map size; otherwise null goes to the check below.
        if (position < mAlbumSetDataLoader.getDistributedAlbumMap().size()
                && mediaSet instanceof DistributeShareAlbum) {
            DistributeShareAlbum album = (DistributeShareAlbum) mediaSet;
            albumSharedData = mAlbumSetDataLoader.getDistributedAlbumMap()
                    .get(album.getAlbumId());
        }
        // Cover priority: a record passing isHm20AlbumSharedData, then the first cover item (only
        // for DistributeShareAlbum, other sets get the image placeholder), then the image
        // placeholder with an error log. Only the first two branches make the stroke visible.
        if (DistributedDataApAccelerateHelper.getsInstance()
                .isHm20AlbumSharedData(albumSharedData)) {
            holder.setVisible(R.id.album_cover_image_stroke, true);
            loadEmptyAlbumCover(position, coverImage, albumSharedData);
        } else if (!ListUtil.isEmpty(coverItem)) {
            holder.setVisible(R.id.album_cover_image_stroke, true);
            if (mediaSet instanceof DistributeShareAlbum) {
                setDistributeAlbumCover(coverItem, position, coverImage);
            } else {
                coverImage.setImageResource(R.drawable.ic_public_album_damage_image);
            }
        } else {
            coverImage.setImageResource(R.drawable.ic_public_album_damage_image);
            LOG.e("have no albumSharedData and no mediaSharedData");
        }
        holder.setText(R.id.text_album_name, mediaSet.getName());
        // The count text is built from the position's total count and video count, both from the
        // loader.
        holder.setText(R.id.text_album_count,
                ListAlbumUtil.getMediaCountString(mContext,
                        mAlbumSetDataLoader.getTotalCount(position),
                        mAlbumSetDataLoader.getTotalVideoCount(position)));
        TraceControllerUtils.endSection();
    }

    /**
     * Uses only coverItem[0]; the caller reaches here only after ListUtil.isEmpty returned false.
     * The thumbnail cache is keyed by position, and a miss queues a reload of the first item's
     * path.
     */
    private void setDistributeAlbumCover(MediaItem[] coverItem, int position,
                                         RoundRectImageView coverImage) {
        // media type 4 is a video
        boolean isVideo = coverItem[0].getMediaType() == 4;
        // The placeholder shown on a miss matches the item type, video or image, until the
        // reloaded thumbnail arrives.
        Bitmap cover = mAlbumCoverLoader.getThumb(position);
        if (cover != null) {
            coverImage.setImageBitmap(cover);
        } else {
            reloadImageJob(coverItem[0].getPath(), 1);
            coverImage.setImageResource(isVideo ? R.drawable.ic_public_album_damage_video
                    : R.drawable.ic_public_album_damage_image);
        }
    }

    /**
     * Does nothing for a null record, leaving the image view as it was. Otherwise the cover path
     * is built from the device id and the record's coverKey.
     */
    private void loadEmptyAlbumCover(int position, RoundRectImageView coverImage,
                                     SharedData albumSharedData) {
        if (albumSharedData != null) {
            String coverKey = albumSharedData.getAsString("coverKey");
            // Example: device id "d1" and coverKey "k9" give "/distribute/item/d1/k9". The path is
            // built even when a cached thumbnail exists, but only a miss uses it.
            Path coverPath = Path.fromString(
                    "/distribute/item/" + mDeviceId
                            + "/" + coverKey);
            Bitmap cover = mAlbumCoverLoader.getThumb(position);
            // A coverMediaType of 4 picks the video placeholder, as in setDistributeAlbumCover.
            int coverMediaType = SharedDataUtils.safeGetAsInteger(albumSharedData,
                    "coverMediaType");
            boolean isVideo = coverMediaType == 4;
            if (cover != null) {
                coverImage.setImageBitmap(cover);
            } else {
                reloadImageJob(coverPath, 1);
                coverImage.setImageResource(isVideo
                        ? R.drawable.ic_public_album_damage_video
                        : R.drawable.ic_public_album_damage_image);
            }
        }
    }

    private void setCheckBoxStatus(ViewHolder holder, int position, MediaSet mediaSet) {
        // In selection mode the checkbox is enabled and checked from the manager's state for the
        // set's path. Outside it, both checkbox and overlay are hidden.
        if (mSelectionManager.inSelectionMode()) {
            holder.setVisible(R.id.checkBox, true);
            CheckBox checkBox = holder.getCheckBox(R.id.checkBox);
            checkBox.setEnabled(true);
            boolean isChecked = mSelectionManager.isItemSelected(mediaSet.getPath());
            checkBox.setChecked(isChecked);
            holder.setVisible(R.id.frame_overlay_mask, true);
            RoundRectImageView checkImage = (RoundRectImageView) holder.getView(R.id.frame_overlay_mask);
            // Checked: setAlpha1 1.0, view alpha 0.5 and the list-item background. Unchecked: the
            // reverse alphas and the bottom frame background.
            if (isChecked) {
                checkImage.setAlpha1(IMAGE_VIEW_CHECK_ALPHA);
                checkImage.setAlpha(IMAGE_VIEW_UNCHECK_ALPHA);
                checkImage.setImageResource(R.drawable.listitem_item_bg);
            }else {
                checkImage.setAlpha1(IMAGE_VIEW_UNCHECK_ALPHA);
                checkImage.setAlpha(IMAGE_VIEW_CHECK_ALPHA);
                checkImage.setImageResource(R.drawable.bg_frame_bottom);
            }
            // The listener captures position and mediaSet at bind time. notifyItemChanged only
            // schedules a rebind, so the toggle that follows is already applied when the tile
            // redraws.
            checkBox.setOnClickListener(item -> {
                notifyItemChanged(position);
                if (mSelectionManager != null && mediaSet != null) {
                    mSelectionManager.toggle(mediaSet.getPath());
                } else {
                    LOG.d("mSelectionManager = " + mSelectionManager);
                }
            });
        } else {
            holder.setVisible(R.id.checkBox, false);
            holder.setVisible(R.id.frame_overlay_mask, false);
        }
    }

    @Override
    public HashMap<String, Object> convertPosToDataIndex(int position) {
        // Returns a new empty map for each position; onBindViewHolder here never reads its typedId
        // argument.
        return new HashMap<>(0);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            mGridLayoutManager = (GridLayoutManager) layoutManager;
            // headers, footers and items without own span size fill a whole row
            mGridLayoutManager.setSpanSizeLookup(
                    new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            int itemViewType = getItemViewType(position);
                            if (mHeaderViews.get(itemViewType) != null) {
                                return getSpanCount();
                            } else if (mFootViews.get(itemViewType) != null) {
                                return getSpanCount();
                            } else {
                                // getItemSpanSize returns 1 here for every position, so regular
                                // items take one column each.
                                int spanSize = getItemSpanSize(position);
                                if (spanSize == 0) {
                                    return getSpanCount();
                                } else {
                                    return spanSize;
                                }
                            }
                        }
                    });
        }
    }

    final int getSpanCount() {
        // Falls back to 1 before attachment or under a non-grid layout manager, so the span lookup
        // always returns a positive count.
        return mGridLayoutManager != null ? mGridLayoutManager.getSpanCount() : GRIDSPANSIZE;
    }

    @Override
    public boolean canScrollVertically(int nDirection) {
        // A positive direction is checked against the last position, zero or negative against the
        // first. Both checks go to FastCanScrollUtils with the inherited mAlbumSetList.
        if (nDirection > 0) {
            return FastCanScrollUtils.isAbsoluteLastPosition(mAlbumSetList, this);
        } else {
            return FastCanScrollUtils.isAbsoluteFirstPosition(mAlbumSetList);
        }
    }

    @Override
    protected int getActiveWindowSlide() {
        // A fixed active window of 64, whatever the device shape, unlike the 12 to 32 content end
        // set in the constructor.
        return 64;
    }

    @Override
    public int getItemSpanSize(int position) {
        return 1;
    }

    @Override
    public int getLayoutId(int viewType) {
        // Returns the same grid-tile layout whatever viewType is passed.
        return R.layout.list_device_grid;
    }
}
