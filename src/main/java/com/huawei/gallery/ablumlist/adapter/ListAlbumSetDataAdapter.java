/*
 * Backs an album list grid for a RecyclerView, where rows come from a GridAlbumSetDataLoader and
 * are split into system albums, a title row, user albums, an optional external-device section and
 * more user albums. getRealItemCount refreshes the cached section boundaries, and
 * convertPosToDataIndex, getLayoutId, onBindViewHolder and the span lookup all compare positions
 * against those boundaries, so the counts must be read before binding. Binding branches by section
 * to drawSystemAlbum, drawHwPartnerImage or drawMyAlbum, and each of these adjusts checkbox, mask
 * and alpha according to the shared SelectionManager. A touch listener turns long-press dragging
 * on and off, startDragging, onItemMove and startSortAlbumsAfterDragEnd carry a reorder from its
 * source to its target and persist it, and a drag listener passes external drops to
 * DragViewManager.
 */
package com.huawei.gallery.ablumlist.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.album.GalleryCommonVirtualAlbum;
import com.android.gallery3d.data.album.GalleryEntityAlbum;
import com.android.gallery3d.data.album.GalleryPreferentialEntityAlbum;
import com.android.gallery3d.data.album.GalleryRecycleAlbum;
import com.android.gallery3d.data.album.VirtualFunctionalAlbum;
import com.android.gallery3d.data.albumset.GalleryEntityOtherAlbumSet;
import com.android.gallery3d.data.albumset.LocalHwPartnerAlbumSet;
import com.android.gallery3d.data.albumset.PhotoShareAlbumSet;
import com.android.gallery3d.ui.MenuExecutor;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.util.AlbumListUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.huawei.gallery.ablumlist.animation.ItemTouchHelperAdapter;
import com.huawei.gallery.ablumlist.animation.SimpleItemTouchHelperCallback;
import com.huawei.gallery.ablumlist.dataloader.GridAlbumSetDataLoader;
import com.huawei.gallery.ablumlist.util.ListAlbumUtil;
import com.huawei.gallery.ablumlist.widget.RoundRectImageView;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.app.DragViewManager;
import com.huawei.gallery.hwpartnerapp.HwPartnerStorageManager;
import com.huawei.gallery.media.GalleryAlbumSort;
import com.huawei.photos.R;
import com.huawei.util.SystemPropertiesManager;

import java.util.HashMap;
import java.util.Locale;

public class ListAlbumSetDataAdapter extends BaseRecyclerAdapter implements
        ItemTouchHelperAdapter {
    /**
     * Span-size sentinel: the span lookup in onAttachedToRecyclerView turns 0 into the full span
     * count, so the row fills the whole grid width.
     */
    public static final int WHOLESPANSIZE = 0;
    /**
     * A span size of one column, used for every ordinary album cell.
     */
    public static final int GRIDSPANSIZE = 1;
    public static final String INDEX = "index";
    public static final String TYPE = "type";
    /**
     * Values stored under TYPE by convertPosToDataIndex; MY_ALBUM_TITLE and RECYCLE_ALBUM_AREA
     * share the value 2.
     */
    public static final int SYSTEM_ALBUM = 1;
    public static final int RECYCLE_ALBUM_AREA = 2;
    public static final int MY_ALBUM_TITLE = 2;
    public static final int NORMAL_ALBUM = 3;
    private static final int EMPTY_POSITION = -1;
    private static final int IMAGELOADER_SIZE = 256;
    private static final String HUAWEI_SHARE = SystemPropertiesManager
            .getInstance().getFolderPrefix() + " Share";
    private static final float IMAGE_VIEW_UNCHECK_ALPHA = 0.5f;
    private static final float IMAGE_VIEW_CHECK_ALPHA = 1f;
    private static final int MAX_ALBUM_COVER_SEIZE = 4;
    private static final int IS_MY_ALBUM_TITLE = -1;
    private static final int DEF_POSITION_VALUE =-1;
    protected SelectionManager mSelectionManager;
    protected MenuExecutor mMenuExecutor;
    /**
     * Section boundaries as data indexes, refreshed on every getRealItemCount call; the value at
     * each of the first two boundaries is the index of a title row.
     */
    protected int mSystemAlbumSize = 0;
    protected int mSystemAndMyAlbumSize = 0;
    protected int mSystemAndMyAndHwPartnerAlbumSize = 0;
    protected ItemTouchHelper.Callback mCallback;
    /**
     * Source and target of the current drag as data indexes (adapter position minus header count),
     * or -1 when no drag is recorded.
     */
    protected int mDragFrom = DEF_POSITION_VALUE;
    protected int mDragEnd = DEF_POSITION_VALUE;
    protected MediaSet mDragFromMediaSet;
    protected MediaSet mDragToMediaSet;
    protected GridLayoutManager mGridLayoutManager;
    private static final String TAG = LogTags
            .getListAlbumSet("ListAlbumSetDataAdapter");
    private static final String DRAG_MIMETYPE_TYPE = "text/plain";
    /**
     * Guards against starting a second drag before the first is sorted or reset.
     */
    private boolean mIsDragging = false;
    private DragViewManager mDragViewManager;

    public ListAlbumSetDataAdapter(GridAlbumSetDataLoader albumSetDataLoader,
                                   MediaSet selectedMediaSet, int columnCount, Context context,
                                   DragViewManager dragViewManager) {
        // The base class receives the loader and column count; the touch and drag listeners are
        // registered so every bound item reports its events back to this adapter.
        super(albumSetDataLoader, selectedMediaSet, columnCount, context);
        mContext = context;
        setOnTouchListener(new OnTouchListenerImpl());
        mDragViewManager = dragViewManager;
        setOnDragListener(new OnDragListenerImpl());
    }

    public void setSelectionManager(SelectionManager selectionManager) {
        mSelectionManager = selectionManager;
    }

    public void setMenuExecutor(MenuExecutor menuExecutor) {
        mMenuExecutor = menuExecutor;
    }

    @Override
    public void addHeaderView(View headerView) {
        super.addHeaderView(headerView);
    }

    @Override
    public int getRealItemCount() {
        mElementSize = mAlbumSetDataLoader.size();
        mSystemAlbumSize = mAlbumSetDataLoader.getSystemAlbumSize();
        mSystemAndMyAlbumSize = mAlbumSetDataLoader.getSystemToMyAlbumSize();
        mSystemAndMyAndHwPartnerAlbumSize = mAlbumSetDataLoader
                .getSystemToAllOtherAlbumSize();
        return mElementSize;
    }

    @Override
    public HashMap<String, Object> convertPosToDataIndex(int position) {
        // Header rows are removed first, so the thresholds below apply to data indexes. Example:
        // with 5 system albums and a system+my boundary of 12, indexes 0–4 are SYSTEM_ALBUM, 5 and
        // 12 are MY_ALBUM_TITLE with INDEX -1, and every other index is NORMAL_ALBUM.
        int dataIndex = getRealItemPosition(position);
        HashMap<String, Object> data = new HashMap<String, Object>(2);
        if (dataIndex < mSystemAlbumSize) {
            data.put(INDEX, dataIndex);
            data.put(TYPE, SYSTEM_ALBUM);
        } else if (dataIndex == mSystemAlbumSize
                || dataIndex == mSystemAndMyAlbumSize) {
            data.put(INDEX, -1);
            data.put(TYPE, MY_ALBUM_TITLE);
        } else {
            data.put(INDEX, dataIndex);
            data.put(TYPE, NORMAL_ALBUM);
        }
        return data;
    }

    @Override
    public int getLayoutId(int viewType) {
        if (viewType < mSystemAlbumSize) {
            return (R.layout.list_albumset_sys);
        } else if (viewType == mSystemAlbumSize
                || viewType == mSystemAndMyAlbumSize) {
            return (R.layout.list_albumset_title_new);
        } else {
            return (R.layout.list_albumset_normal);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position,
                                 HashMap<String, Object> data) {
        // Example with boundaries 5, 12 and 15: positions 0–4 are system albums, 5 is the "more
        // albums" title, 12 is the external-device title, 13–14 are partner albums, and the rest
        // are user albums. A title is drawn only if its section is not empty; otherwise that
        // position falls through to a later branch.
        if (position < mSystemAlbumSize) {
            drawSystemAlbum(holder, position);
        } else if (mSystemAndMyAlbumSize != mSystemAlbumSize
                && position == mSystemAlbumSize) {
            holder.setText(R.id.tv_content, mContext.getResources().
                        getString(R.string.list_divide_title_more_album).
                            toUpperCase(Locale.getDefault()));
        } else if (position == mSystemAndMyAlbumSize
                && mSystemAndMyAlbumSize != mSystemAndMyAndHwPartnerAlbumSize) {
            holder.setText(R.id.tv_content, mContext.getResources().
                                getString(R.string.external_device_label));
        } else if (mSystemAndMyAlbumSize != mSystemAndMyAndHwPartnerAlbumSize
                && position > mSystemAndMyAlbumSize
                && position < mSystemAndMyAndHwPartnerAlbumSize) {
            drawHwPartnerImage(holder, position);
        } else {
            drawMyAlbum(holder, position);
        }
    }

    /**
     * Sets the checkbox and mask for a user album. The recycle album and the grouped "other" album
     * set get neither, because their own layout helpers hide them and dim the cover instead.
     */
    private void initMyAlbumViewsAboutSelectionMode(ViewHolder holder,
                                                    MediaSet mediaSet) {
        if (mSelectionManager.inSelectionMode()
                && !(mediaSet instanceof GalleryRecycleAlbum)
                && !(mediaSet instanceof GalleryEntityOtherAlbumSet)) {
            holder.setVisible(R.id.checkBox, true);
            CheckBox checkBox = holder.getCheckBox(R.id.checkBox);
            checkBox.setEnabled(true);


            // The checkbox shows the selection state only; setClickable(false) below leaves the
            // tap to the item so the selection manager can toggle it.
            boolean isItemSelected = mSelectionManager.isItemSelected(mediaSet.
                    getPath());
            checkBox.setChecked(isItemSelected);

            holder.setVisible(R.id.frame_overlay_mask, true);
            RoundRectImageView frameOverlayMask = (RoundRectImageView) holder
                    .getView(R.id.frame_overlay_mask);

            // Selected and unselected items swap the two alpha values and use different mask
            // drawables, so the mask always shows which state the item is in.
            if (isItemSelected) {
                frameOverlayMask.setAlpha1(IMAGE_VIEW_CHECK_ALPHA);
                frameOverlayMask.setAlpha(IMAGE_VIEW_UNCHECK_ALPHA);
                frameOverlayMask.setImageResource(R.drawable.listitem_item_bg);
            } else {
                frameOverlayMask.setAlpha1(IMAGE_VIEW_UNCHECK_ALPHA);
                frameOverlayMask.setAlpha(IMAGE_VIEW_CHECK_ALPHA);
                frameOverlayMask.setImageResource(R.drawable.bg_frame_bottom);
            }
            checkBox.setClickable(false);
        } else {
            holder.setVisible(R.id.checkBox, false);
            holder.setVisible(R.id.frame_overlay_mask, false);
        }
    }

    private void drawMyAlbum(ViewHolder holder, int position) {
        // Null sets, virtual functional albums and partner album sets are not drawn in this
        // section, and the recycled holder is cleared so it does not show an old album.
        MediaSet mediaSet = mAlbumSetDataLoader.getMediaSet(position);
        if (mediaSet == null || mediaSet instanceof VirtualFunctionalAlbum
                || mediaSet instanceof LocalHwPartnerAlbumSet) {
            holder.clear();
            return;
        }

        MediaItem[] coverItems = mAlbumSetDataLoader.getCoverItem(position);
        SimpleDraweeView cover = (SimpleDraweeView) holder
                .getView(R.id.album_cover_image);
        ImageView imageView = holder.getImageView(R.id.album_icon_image);
        // The icon view is hidden and the cover shown first; the branches below switch to the icon
        // view when a fixed drawable is needed instead of a loaded photo.
        setImageVisibility(cover, imageView, false);

        holder.setVisible(R.id.item_big_picture, false);
        holder.setVisible(R.id.album_cover_image, true);

        View albumsetInfo = holder.getView(R.id.albumset_info);
        // Alpha is reset to fully opaque because a recycled holder may still be dimmed from a
        // partner or non-selectable row.
        setViewAlpha(albumsetInfo, IMAGE_VIEW_CHECK_ALPHA);
        setViewAlpha(cover, IMAGE_VIEW_CHECK_ALPHA);
        holder.setVisible(R.id.album_cover_image_stroke, false);
        holder.setVisible(R.id.text_album_name, true);

        // Cover choice, in order: a grid image for the grouped other-album set, a fixed
        // recycle-bin drawable, an empty-album placeholder, or else the first cover item loaded
        // through Fresco with a stroke border.
        if (mediaSet instanceof GalleryEntityOtherAlbumSet) {
            setImageVisibility(cover, imageView, true);
            setGridImage(holder, mediaSet, true, position);
        } else if (mediaSet instanceof GalleryRecycleAlbum) {
            setImageVisibility(cover, imageView, true);
            addRecycleAlbumsetLayout(holder, imageView);
        } else if (isEmptyAlbumSet(position, coverItems)) {
            setImageVisibility(cover, imageView, true);
            setImageResource(imageView, R.drawable.ic_public_album_empty);
        } else {
            holder.setVisible(R.id.album_cover_image_stroke, true);
            setImageResourceByFresco(cover, imageView, coverItems[0], mContext);
        }

        // Runs after the cover is set up, so the selection mask lies over the chosen image.
        initMyAlbumViewsAboutSelectionMode(holder, mediaSet);

        String albumName = mediaSet.getName();
        holder.setText(R.id.text_album_name, albumName == null ? "" : albumName);

        // The grouped other-album set shows a joined list of the names of its member albums where
        // other albums show a media count.
        if (mediaSet instanceof GalleryEntityOtherAlbumSet) {
            holder.setVisible(R.id.text_album_count, false);
            holder.setVisible(R.id.text_otheralbum_names, true);
            holder.setText(R.id.text_otheralbum_names, (((GalleryEntityOtherAlbumSet)
                    mediaSet).getmAlbumOtherNamesconnect()));
        } else {
            holder.setVisible(R.id.text_album_count, true);
            holder.setVisible(R.id.text_otheralbum_names, false);
            holder.setText(
                    R.id.text_album_count,
                    ListAlbumUtil.getMediaCountString(mContext,
                            mAlbumSetDataLoader.getTotalCount(position),
                            mAlbumSetDataLoader.getTotalVideoCount(position)));
        }
    }
    /**
     * Three states: in selection mode a selectable album gets a checkbox and a state mask; in
     * selection mode a non-selectable one is dimmed to 0.38 with no checkbox; outside selection
     * mode everything is hidden and the cover is opaque.
     */
    private void initSystemAlbumViewsAboutSelectionMode(ViewHolder holder,
                                                        MediaSet mediaSet) {
        SimpleDraweeView cover = (SimpleDraweeView) holder
                .getView(R.id.album_cover_image);
        if (mSelectionManager.inSelectionMode()
                && !AlbumListUtils.isNotSelectableInAlbumTab(mediaSet, false)) {
            holder.setVisible(R.id.checkBox, true);
            CheckBox checkBox = holder.getCheckBox(R.id.checkBox);
            checkBox.setEnabled(true);
            cover.setAlpha(IMAGE_VIEW_CHECK_ALPHA);

            boolean isItemSelected = mSelectionManager.isItemSelected(mediaSet.getPath());
            checkBox.setChecked(isItemSelected);

            holder.setVisible(R.id.frame_overlay_mask, true);

            RoundRectImageView frameOverlayMask = (RoundRectImageView) holder
                    .getView(R.id.frame_overlay_mask);

            if (isItemSelected) {
                frameOverlayMask.setAlpha1(IMAGE_VIEW_CHECK_ALPHA);
                frameOverlayMask.setAlpha(IMAGE_VIEW_UNCHECK_ALPHA);
                frameOverlayMask.setImageResource(R.drawable.listitem_item_bg);
            } else {
                frameOverlayMask.setAlpha1(IMAGE_VIEW_UNCHECK_ALPHA);
                frameOverlayMask.setAlpha(IMAGE_VIEW_CHECK_ALPHA);
                frameOverlayMask.setImageResource(R.drawable.bg_frame_bottom);
            }
            checkBox.setClickable(false);
        } else if (mSelectionManager.inSelectionMode()
                && AlbumListUtils.isNotSelectableInAlbumTab(mediaSet, false)) {
            holder.setVisible(R.id.checkBox, false);
            cover.setAlpha(0.38f);
            holder.setVisible(R.id.frame_overlay_mask, false);
            // The info view is dimmed only here; drawSystemAlbum resets it to 1 before this method
            // runs, so a recycled holder does not keep the dimming.
            holder.getView(R.id.albumset_info).setAlpha(0.38f);
        } else {
            holder.setVisible(R.id.checkBox, false);
            holder.setVisible(R.id.frame_overlay_mask, false);
            cover.setAlpha(1);
        }
    }

    private void drawSystemAlbum(ViewHolder holder, int position) {
        // The overlay mask and icon are hidden first, because addFrameOverlayIcon shows them only
        // for labelled albums and a recycled holder might still show them.
        holder.setVisible(R.id.frame_overlay_mask, false);
        holder.setVisible(R.id.frame_overlay_icon, false);

        MediaSet mediaSet = mAlbumSetDataLoader.getMediaSet(position);
        boolean isPhotoShare = mediaSet instanceof PhotoShareAlbumSet;
        // Only PhotoShare sets, common virtual albums and preferential entity albums are drawn
        // here; a null media set also fails these checks and clears the holder.
        if (!isPhotoShare && !(mediaSet instanceof GalleryCommonVirtualAlbum)
                && !(mediaSet instanceof GalleryPreferentialEntityAlbum)) {
            holder.clear();
            return;
        }

        MediaItem[] coverItems = mAlbumSetDataLoader.getCoverItem(position);

        SimpleDraweeView cover = (SimpleDraweeView) holder
                .getView(R.id.album_cover_image);
        ImageView imageView = holder.getImageView(R.id.album_icon_image);
        setImageVisibility(cover, imageView, false);

        holder.setVisible(R.id.item_big_picture, false);
        holder.setVisible(R.id.album_cover_image, true);
        holder.setVisible(R.id.album_cover_image_stroke, false);

        holder.getView(R.id.albumset_info).setAlpha(1);

        if (isPhotoShare) {
            holder.setVisible(R.id.album_cover_image_stroke, false);
            // PhotoShare sets get a grid image built by the base class and no stroke border.
            setGridImage(holder, mediaSet, false, position);
        } else if (isEmptyAlbumSet(position, coverItems)) {
            setImageVisibility(cover, imageView, true);
            setImageResource(imageView, R.drawable.ic_public_album_empty);
        } else {
            holder.setVisible(R.id.album_cover_image_stroke, true);
            setImageResourceByFresco(cover, imageView, coverItems[0], mContext);
            // The label overlay is added only when a real cover photo is shown, not over the empty
            // placeholder.
            addFrameOverlayIcon(holder, mediaSet);
        }

        // Name and count are not set here for PhotoShare album sets
        if (mediaSet != null && !isPhotoShare) {
            String albumName = mediaSet.getName();
            holder.setText(R.id.text_album_name, albumName == null ? "" : albumName);
            holder.setText(
                    R.id.text_album_count,
                    ListAlbumUtil.getMediaCountString(mContext,
                            mAlbumSetDataLoader.getTotalCount(position),
                            mAlbumSetDataLoader.getTotalVideoCount(position)));
        }

        // Runs last because it may override the alpha of the cover and info view set above.
        initSystemAlbumViewsAboutSelectionMode(holder, mediaSet);
    }

    /**
     * Draw cover when Frame layout.
     *
     * @param holder ViewHolder.
     */
    private void drawCoverImage(ViewHolder holder) {
        // The overlay drawable is loaded through a "res" scheme URI whose path is the resource id,
        // so the same image-loading call that takes URIs can show it; bringToFront keeps it above
        // the cover.
        SimpleDraweeView frameCoverView = (SimpleDraweeView) holder.getView(R.id.id_drawbottom_cover);
        frameCoverView.setVisibility(View.VISIBLE);
        setImageResource(frameCoverView, new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(R.drawable.bg_gallery_grid_alpha))
                .build());
        frameCoverView.bringToFront();
    }

    @Override
    protected void setEmptyAlbumGridImage(ViewHolder holder, ImageView imageView,
                                          boolean isGalleryEntityOtherAlbum) {
        // Draws the empty cover for grouped and PhotoShare grids; the grouped other-album set uses
        // a cover that depends on the brand, and anything else uses the generic empty-album icon.
        if (holder == null || imageView == null) {
            return;
        }

        setImageVisibility(holder.getImageView(R.id.album_cover_image), imageView, true);
        int drawableId;
        if (isGalleryEntityOtherAlbum) {
            drawableId = SystemPropertiesManager.getInstance().isNovaBrand()
                    ? R.drawable.cover_others_album_nova
                    : R.drawable.cover_others_album;
        } else {
            drawableId = R.drawable.ic_public_album_empty;
        }
        imageView.setImageResource(drawableId);
        // The grouped set is not selectable, so its checkbox and mask are hidden and its alpha
        // follows selection mode.
        addEntityOtherAlbumsetLayout(holder, imageView);
    }

    @Override
    protected void setGridCoverImageViewAndInfoViewAlpha(ImageView imageView, View info) {
        if (imageView == null || info == null) {
            return;
        }

        // These covers cannot be selected, so in selection mode they are dimmed to 0.38 like other
        // non-selectable rows, and outside it they are restored to full opacity.
        if (mSelectionManager.inSelectionMode()) {
            imageView.setAlpha(0.38f);
            info.setAlpha(0.38f);
        } else {
            imageView.setAlpha(1);
            info.setAlpha(1);
        }
    }

    /**
     * Hides the check box and mask image of the cover and sets the alpha
     * of the cover image and the album info view.
     */
    private void addEntityOtherAlbumsetLayout(ViewHolder holder, ImageView imageView) {
        holder.setVisible(R.id.checkBox, false);
        holder.setVisible(R.id.frame_overlay_mask, false);
        setGridCoverImageViewAndInfoViewAlpha(imageView, holder.getView(R.id.albumset_info));
    }

    /**
     * 回收站的封面为固定的图片cover_recycle_album_big
     */
    private void addRecycleAlbumsetLayout(ViewHolder holder, ImageView imageView) {
        // The checkbox and mask are hidden because the recycle album is excluded from selection in
        // initMyAlbumViewsAboutSelectionMode.
        setImageResource(imageView, R.drawable.cover_recycle_album_big);
        holder.setVisible(R.id.checkBox, false);
        holder.setVisible(R.id.frame_overlay_mask, false);
        setGridCoverImageViewAndInfoViewAlpha(imageView, holder.getView(R.id.albumset_info));
    }

    private void addFrameOverlayIcon(ViewHolder holder, MediaSet mediaSet) {
        if (holder == null) {
            GalleryLog.error(TAG, " addFrameOverlayIcon failed for null viewHolder");
            return;
        }

        // Only common virtual albums have a label; a drawable id of 0 or less means no overlay,
        // and the mask and icon stay hidden from the start of drawSystemAlbum.
        if (mediaSet instanceof GalleryCommonVirtualAlbum) {
            GalleryCommonVirtualAlbum album = (GalleryCommonVirtualAlbum) mediaSet;
            int overlayIcon = album.getLabel().getDrawableId();
            if (overlayIcon > 0) {
                drawCoverImage(holder);
                holder.setVisible(R.id.frame_overlay_mask, true);
                holder.setVisible(R.id.frame_overlay_icon, true);

                ImageView frameOverlayIcon = holder.getImageView(R.id.frame_overlay_icon);
                frameOverlayIcon.setImageResource(overlayIcon);
                frameOverlayIcon.bringToFront();

                // The video overlay icon is set to the current layout direction and marked
                // auto-mirrored so it flips for right-to-left locales; other icons are not
                // mirrored.
                if (overlayIcon == R.drawable.ic_gallery_frame_overlay_video) {
                    ImageView imageView = holder.getImageView(R.id.frame_overlay_icon);
                    Drawable drawable = imageView.getDrawable();
                    drawable.setLayoutDirection(GalleryUtils.isLayoutRTL()
                            ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
                    drawable.setAutoMirrored(true);
                }
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Only a GridLayoutManager gets the span lookup; with another manager mGridLayoutManager
        // stays null and getSpanCount returns 1.
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            mGridLayoutManager = (GridLayoutManager) manager;
            mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.
                    SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Headers, footers and title rows span the full width, and every other item
                    // takes one column. Example: with 4 spans a title returns 4 and an album
                    // returns 1.
                    int type = getItemViewType(position);
                    if (mHeaderViews.get(type) != null) {
                        return getSpanCount();
                    }
                    if (mFootViews.get(type) != null) {
                        return getSpanCount();
                    }
                    int spanSize = getItemSpanSize(position);
                    if (spanSize == WHOLESPANSIZE) {
                        return getSpanCount();
                    }
                    return spanSize;
                }
            });
        }
    }

    /**
     * Returns the live span count of the attached grid, or 1 if no grid manager has been attached
     * yet.
     */
    final int getSpanCount() {
        if (mGridLayoutManager != null) {
            return mGridLayoutManager.getSpanCount();
        }
        return 1;
    }

    @Override
    public int getItemSpanSize(int position) {
        // Unlike getLayoutId, this takes an adapter position, so header rows are added to the
        // boundaries. Example: with 1 header and 5 system albums, position 6 is the first title.
        int size = GRIDSPANSIZE;
        if (position == mSystemAlbumSize + getHeadersCount()
                || position == mSystemAndMyAlbumSize + getHeadersCount()) {
            size = WHOLESPANSIZE;
        }
        return size;
    }

    public boolean isEditItem(int position) {
        // True for positions after the first title row and before the footers, which covers the
        // user and partner sections together with the second title row.
        return position > mSystemAlbumSize + getHeadersCount()
                && position < getItemCount() - getFootersCount();
    }

    /**
     * Turns long-press dragging on or off only when the callback is a
     * SimpleItemTouchHelperCallback; the result is always true.
     */
    private boolean changDragEnabled(boolean isDragEnabled) {
        ItemTouchHelper.Callback callback = getmCallback();
        if (callback instanceof SimpleItemTouchHelperCallback) {
            ((SimpleItemTouchHelperCallback) callback).setLongPressDragEnabled(isDragEnabled);
        }
        return true;
    }

    private class OnTouchListenerImpl implements
            BaseRecyclerAdapter.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent, int position) {
            // convertPosToDataIndex takes the raw adapter position, while getMediaSet below
            // receives the position minus the header count.
            HashMap<String, Object> item = convertPosToDataIndex(position);
            int type = (Integer) item.get(TYPE);
            if (type == NORMAL_ALBUM) {
                MediaSet set = mAlbumSetDataLoader.getMediaSet(position -
                        getHeadersCount());
                // Drag is never enabled for the grouped other-album set, the recycle album or
                // partner album sets, so they cannot be reordered.
                if (!(set instanceof GalleryEntityOtherAlbumSet)
                        && !(set instanceof GalleryRecycleAlbum)
                        && !(set instanceof LocalHwPartnerAlbumSet)
                        && motionEvent != null) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Long-press drag is turned on at the start of a touch only in
                            // selection mode and turned off again when the touch ends or is
                            // cancelled.
                            if (mSelectionManager.inSelectionMode()) {
                                changDragEnabled(true);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            changDragEnabled(false);
                            break;
                        default:
                            break;
                    }
                }
            }
            // Returns false so the touch is not consumed and normal click and long-press handling
            // still runs.
            return false;
        }
    }

    private class OnDragListenerImpl implements
            BaseRecyclerAdapter.OnDragListener {

        @Override
        public boolean onDrag(View view, DragEvent dragEvent, int pos) {
            // Drag and drop is ignored unless a DragViewManager exists and the device is in cast
            // mode or supports drag and drop.
            if (mDragViewManager == null || !(DragViewManager.isInCastMode()
                    || SystemPropertiesManager.getInstance().isSupportDragDrop())) {
                return false;
            }
            if (dragEvent == null) {
                GalleryLog.error(TAG, " OnDragListenerImpl failed for null dragEvent");
                return false;
            }
            switch (dragEvent.getAction()) {
                case DragEvent.ACTION_DROP:
                    // A drop at position -1 is saved with no target album; a drop on a header
                    // position is rejected, and any other drop goes into the album at that data
                    // index.
                    if (pos == -1) {
                        return mDragViewManager.isSaveFile(dragEvent, null);
                    }
                    if (pos - getHeadersCount() < 0) {
                        return false;
                    }
                    MediaSet targetMediaSet = mAlbumSetDataLoader
                            .getMediaSet(pos - getHeadersCount());
                    return mDragViewManager.isSaveFile(dragEvent, targetMediaSet);
                case DragEvent.ACTION_DRAG_ENTERED:
                case DragEvent.ACTION_DRAG_EXITED:
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    // Reports during the drag whether the dragged content has a supported MIME
                    // type.
                    return mDragViewManager.isSupportDragMimeType(dragEvent);
                default:
                    break;
            }
            // Events not handled above return true so the drag keeps receiving events.
            return true;
        }
    }

    public boolean getDragging() {
        return mIsDragging;
    }

    public void setDragging(boolean dragging) {
        mIsDragging = dragging;
    }

    @Override
    public void startDragging(int position) {
        // A second call while a drag is active, or one with a negative position, is ignored so the
        // recorded source is not overwritten.
        if (getDragging() || position < 0) {
            return;
        }
        setDragging(true);
        mDragFrom = position - getHeadersCount();
        mDragFromMediaSet = mAlbumSetDataLoader.getMediaSet(mDragFrom);
        // The loader is told the source index so it can track the moving album when
        // exchangeMediaSet is called later.
        mAlbumSetDataLoader.setSourceMediaSetInfo(mDragFrom);

    }

    @Override
    public void startSortAlbumsAfterDragEnd() {
        GalleryLog.debug(TAG, "startSortAlbumAfterDragEnd.");
        long start = System.currentTimeMillis();

        // Sorting needs an active drag with both ends recorded, two different album sets, and both
        // of them entity albums.
        boolean isDraggingValid = getDragging()
                && mDragFrom != DEF_POSITION_VALUE && mDragEnd != DEF_POSITION_VALUE;
        boolean notInSameAlbumSet = mDragFromMediaSet != null
                && mDragToMediaSet != null
                && mDragFromMediaSet != mDragToMediaSet;
        // exchangeMediaSet runs here, while the flags are being computed, whenever both ends are
        // entity albums, so it runs before isDraggingValid is checked.
        boolean isSuccess = mDragFromMediaSet instanceof GalleryEntityAlbum
                && mDragToMediaSet instanceof GalleryEntityAlbum
                && mAlbumSetDataLoader.exchangeMediaSet(mDragFrom, mDragEnd);
        try {
            if (isDraggingValid && notInSameAlbumSet && isSuccess) {
                // A source index greater than the target means the album moved up. Example: from
                // index 8 to index 6 passes true.
                manageAlbumIndex(mDragFrom > mDragEnd ? true : false);
            }
        } catch (Exception e) {
            GalleryLog.warning(TAG, "sort album error: ");
        } finally {
            // The drag state is cleared in every case, even when sorting throws, so the next
            // startDragging is not blocked.
            resetDraggingParams();
            setDragging(false);
        }
        long stop = System.currentTimeMillis();
        String log = String.format(Locale.ROOT, "[%s]%s cost time: %d", this,
                "execute SortMethod cost", stop - start);
        GalleryLog.debug(TAG, log);
    }

    /**
     * Clears the drag source and target.
     */
    public void resetDraggingParams() {
        mDragFromMediaSet = null;
        mDragToMediaSet = null;
        mDragFrom = DEF_POSITION_VALUE;
        mDragEnd = DEF_POSITION_VALUE;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        if (!getDragging()) {
            GalleryLog.debug(TAG, "now not in dragging status.");
            return false;
        }

        // Valid range: from the row after the first title to two rows before the footers. Example:
        // with 1 header, 5 system albums, 20 items and no footers, moves are accepted only for
        // positions 7 to 18.
        int systemAlbumEnd = getHeadersCount() + mSystemAlbumSize + 1;
        int userAlbumEnd = getItemCount() - getFootersCount() - 2;
        if (fromPosition < systemAlbumEnd || fromPosition > userAlbumEnd
                || toPosition < systemAlbumEnd || toPosition > userAlbumEnd) {
            return false;
        }
        // Only the target is updated on each move; mDragFrom keeps the index recorded when the
        // drag started.
        mDragEnd = toPosition - getHeadersCount();
        mDragToMediaSet = mAlbumSetDataLoader.getMediaSet(mDragEnd);
        // If the target is the grouped other-album set, the target moves back one row so a dragged
        // album lands before that set and not on it.
        if (mDragToMediaSet instanceof GalleryEntityOtherAlbumSet) {
            toPosition--;
            mDragEnd--;
            mDragToMediaSet = mAlbumSetDataLoader.getMediaSet(mDragEnd);
        }
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    /**
     * Set album index after dragging.
     *
     * @param isUpMoveDirection Whether move to up or down.
     */
    private void manageAlbumIndex(boolean isUpMoveDirection) {
        // Stores the new order through GalleryAlbumSort using the parent path of the source and
        // the relative bucket ids of both albums; the cast checks come first so a mismatch only
        // logs a warning.
        GalleryLog.debug(TAG, "now begin manage entity album sort index.");
        try {
            if (!(mContext instanceof AbstractGalleryActivity)
                    || !(mDragFromMediaSet instanceof GalleryEntityAlbum)
                    || !(mDragToMediaSet instanceof GalleryEntityAlbum)) {
                GalleryLog.warning(TAG, "manageAlbumIndex: class cast error");
                return;
            }
            GalleryAlbumSort.manageAlbumIndex(((AbstractGalleryActivity) mContext).getDataManager(),
                    mDragFromMediaSet.getPath().getParent(),
                    ((GalleryEntityAlbum) mDragFromMediaSet).getRelativeBucketId(),
                    ((GalleryEntityAlbum) mDragToMediaSet).getRelativeBucketId(),
                    isUpMoveDirection);
        } catch (ClassCastException | SQLiteException e) {
            GalleryLog.warning(TAG, "update album index failed: " + e.getMessage());
        } finally {
            // This also resets the drag state, so state is cleared whether or not the update
            // succeeded, and a report event is sent each time.
            resetDraggingParams();
            setDragging(false);
            ReportToBigDataUtils.report(211);
        }
    }



    public void resume() {

    }

    @Override
    public void onItemDismiss(int position) {
        // Only notifies RecyclerView of the removal; the loader data is not changed here.
        notifyItemRemoved(position);
    }

    /**
     * Returns the callback set through setCallback; changDragEnabled reads it to toggle long-press
     * dragging.
     */
    public ItemTouchHelper.Callback getmCallback() {
        return mCallback;
    }

    public void setCallback(ItemTouchHelper.Callback callback) {
        mCallback = callback;
    }

    private void drawHwPartnerImage(ViewHolder holder, int position) {
        // A missing partner album set leaves the holder as it is and only logs.
        if (mAlbumSetDataLoader.getMediaSet(position) == null) {
            GalleryLog.debug(TAG, "mediaSet is null because hw partner album is null");
            return;
        }
        ImageView hwPartnerFrame = (ImageView) holder
                .getView(R.id.album_cover_image);
        // Partner sets always show a fixed partner icon and never a loaded photo, and they have no
        // checkbox or mask.
        setImageResource(hwPartnerFrame, R.drawable.ic_hw_partner);

        holder.setVisible(R.id.item_big_picture, false);
        holder.setVisible(R.id.album_cover_image, true);
        View albumsetInfo = holder.getView(R.id.albumset_info);
        albumsetInfo.setAlpha(IMAGE_VIEW_CHECK_ALPHA);
        holder.setVisible(R.id.album_cover_image_stroke, false);
        holder.setVisible(R.id.text_album_name, true);

        holder.setVisible(R.id.checkBox, false);
        holder.setVisible(R.id.frame_overlay_mask, false);

        // Partner rows cannot be selected, so they are dimmed to 0.38 in selection mode like other
        // non-selectable rows.
        if (mSelectionManager.inSelectionMode()) {
            hwPartnerFrame.setAlpha(0.38f);
            holder.getView(R.id.albumset_info).setAlpha(0.38f);
        } else {
            hwPartnerFrame.setAlpha(1);
            holder.getView(R.id.albumset_info).setAlpha(1);
        }

        holder.setText(
                R.id.text_album_count,
                ListAlbumUtil.getMediaCountString(mContext,
                        mAlbumSetDataLoader.getTotalCount(position),
                        mAlbumSetDataLoader.getTotalVideoCount(position)));
        // The name comes from the partner storage manager's description, not from the media set.
        holder.setText(R.id.text_album_name, HwPartnerStorageManager.getInstance()
                .getDescription());
    }
}
