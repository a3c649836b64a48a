/*
 * Holds the views of one grid album cell (thumbnail drawee, checkbox and bottom cover) and sets
 * the thumbnail's placeholder and failure images for its media item. The first holder built loads
 * two failure drawables into static fields that every later holder shares. initDraweeHierarchy
 * must run before updateDraweeHierarchy, which uses the hierarchy it stores, and mMediaItem must
 * be set first or the update does nothing. getValidItem checks an entry before binding, and clicks
 * reach the adapter's listener through a weak reference.
 */
package com.huawei.gallery.view.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.video.IVideo;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.huawei.gallery.app.CommonAlbumDataLoader;
import com.huawei.gallery.fresco.FrescoUtils;
import com.huawei.gallery.util.commonutils.ResourceUtils;
import com.huawei.photos.R;

import java.lang.ref.WeakReference;
import java.util.Optional;

public class GridAlbumViewHolder extends CommonViewHolderBase {
    private static final int INVALID_POSITION = -1;
    private static final String TAG = LogTags.getAppTag("GridAlbumViewHolder");
    /**
     * Static so every holder shares one instance; both fields are filled the first time a
     * constructor finds either of them null.
     */
    private static Drawable sFrescoDamageVideoDrawable = null;
    private static Drawable sFrescoEmptyDayDrawable = null;
    /**
     * A weak reference, so the holder does not keep the adapter alive; onBtnClick checks for a
     * cleared reference before using it.
     */
    protected WeakReference<GridAlbumDataAdapter> mAdapter;
    protected ImageView mCheckBox;
    protected Context mContext;
    protected GenericDraweeHierarchy mDraweeHierarchy;
    protected View mDrawBottomBgColorImageView;
    protected MediaItem mMediaItem;
    protected String mMediaLoadedFilePath;
    protected int mRotation;
    protected SelectionManager mSelectionManager;
    protected SimpleDraweeView mSimpleDraweeView;

    public GridAlbumViewHolder(Context context, View convertView, SelectionManager manager, GridAlbumDataAdapter adapter) {
        super(convertView);
        this.mAdapter = new WeakReference<>(adapter);
        this.mContext = context;
        this.mSelectionManager = manager;
        this.mSimpleDraweeView = (SimpleDraweeView) convertView.findViewById(R.id.iv_thumbnail);
        this.mCheckBox = (ImageView) convertView.findViewById(R.id.id_recycle_checkbox);
        this.mDrawBottomBgColorImageView = convertView.findViewById(R.id.id_drawbottom_cover);
        // Reloads both drawables if either is missing, so a holder never reads a null failure
        // image after construction.
        if (isFailureDrawableNeedInit()) {
            setFailureDrawable(this.mContext);
        }
    }

    private static boolean isFailureDrawableNeedInit() {
        return sFrescoEmptyDayDrawable == null || sFrescoDamageVideoDrawable == null;
    }

    private static void setFailureDrawable(Context context) {
        Resources resources = context.getResources();
        sFrescoEmptyDayDrawable = ResourceUtils.getDrawable(resources, R.drawable.pic_gallery_album_fresco_empty_day);
        sFrescoDamageVideoDrawable = ResourceUtils.getDrawable(resources, R.drawable.ic_gallery_list_damage_video);
    }

    public SimpleDraweeView getItemView() {
        return this.mSimpleDraweeView;
    }

    protected void bind(CommonAlbumDataLoader.AlbumEntry entry, int layoutPosition, int dataPosition) {
    }

    /**
     * Values 0 and 4 are View.VISIBLE and View.INVISIBLE; INVISIBLE hides the cover but keeps its
     * space in the layout. The null check covers cell layouts without the cover view.
     */
    protected void initBottomBgColorImageView(MediaItem item) {
        boolean visibility = GalleryUtils.needdrawBottomBackgroundColor(item, this.mSelectionManager);
        if (this.mDrawBottomBgColorImageView != null) {
            this.mDrawBottomBgColorImageView.setVisibility(visibility ? 0 : 4);
        }
    }

    /**
     * The item position comes from the view's tag; if the tag is not an Integer, the listener gets
     * -1. Nothing happens when the adapter has been collected or has no listener.
     */
    protected void onBtnClick(View view) {
        Integer position = null;
        if (view == null) {
            GalleryLog.warning(TAG, "onBtnClick view null.");
            return;
        }
        GridAlbumDataAdapter adapter = this.mAdapter.get();
        if (adapter != null && adapter.getOnItemClickListener() != null) {
            if (view.getTag() instanceof Integer) {
                position = (Integer) view.getTag();
            }
            adapter.getOnItemClickListener().onItemClick(view, position != null ? position.intValue() : -1);
        }
    }

    /**
     * A fade duration of 0 shows each new image at once, without a crossfade.
     */
    protected void initDraweeHierarchy() {
        this.mDraweeHierarchy = this.mSimpleDraweeView.getHierarchy();
        this.mDraweeHierarchy.setFadeDuration(0);
    }

    /**
     * Remote placeholders get a placeholder and no failure image; local items get a failure image
     * and no placeholder.
     */
    protected void updateDraweeHierarchy() {
        if (this.mMediaItem != null) {
            if (this.mMediaItem.isRemotePlaceholder()) {
                updateCloudPlaceholder();
            } else {
                updateCommonPlaceholder();
            }
        }
    }

    /**
     * Videos fail to the damaged-video icon and other items to the empty-day image, both centered
     * unscaled. The placeholder is cleared so a cloud placeholder left by a recycled cell does not
     * show.
     */
    private void updateCommonPlaceholder() {
        if (this.mMediaItem instanceof IVideo) {
            this.mDraweeHierarchy.setFailureImage(sFrescoDamageVideoDrawable, ScalingUtils.ScaleType.CENTER);
        } else {
            this.mDraweeHierarchy.setFailureImage(sFrescoEmptyDayDrawable, ScalingUtils.ScaleType.CENTER);
        }
        this.mDraweeHierarchy.setPlaceholderImage(null);
    }

    /**
     * The placeholder is set only when none is present, so repeated binds of a cloud item leave
     * the current one alone.
     */
    private void updateCloudPlaceholder() {
        this.mDraweeHierarchy.setFailureImage(null);
        if (!this.mDraweeHierarchy.hasPlaceholderImage()) {
            this.mDraweeHierarchy.setPlaceholderImage(sFrescoEmptyDayDrawable, ScalingUtils.ScaleType.CENTER);
        }
    }

    /**
     * Three cases each call clear() and return empty: a null entry, a null item, or an item with
     * no thumbnail path. An item whose thumbnail path is non-null is returned as present.
     */
    protected Optional<MediaItem> getValidItem(CommonAlbumDataLoader.AlbumEntry entry) {
        if (entry == null) {
            clear();
            GalleryLog.debug(TAG, "entry is null.");
            return Optional.empty();
        }
        MediaItem item = entry.getItem();
        if (item == null) {
            clear();
            GalleryLog.debug(TAG, "bind item is null.");
            return Optional.empty();
        } else if (FrescoUtils.getThumbnailPath(item) != null) {
            return Optional.ofNullable(item);
        } else {
            clear();
            GalleryLog.debug(TAG, "file path is null");
            return Optional.empty();
        }
    }
}
