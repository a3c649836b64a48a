/*
 * Binds one square grid thumbnail of a time-bucket list. bind sizes the cell and runs bindPrepare,
 * and starts an ImageLoader for the drawee view only when bindPrepare returns true. bindPrepare
 * decorates the cell through initViewItem and sets the selection background. It leaves checkbox
 * and preview-button state to updateCheckBox, which passes the detailed selection-mode refresh to
 * updateCheckBoxInSelectionMode. The selection manager decides which of the on, off and background
 * views are visible. The last loaded item, its path and its rotation are kept so that binding an
 * unchanged photo-share thumbnail again skips the reload.
 */
package com.huawei.gallery.view.ui.recyclerview;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.UploadSyncStatus;
import com.android.gallery3d.data.album.PhotoShareTimeBucketAlbum;
import com.android.gallery3d.ui.TimeAxisSelectionManager;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.huawei.gallery.fresco.ImageLoader;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.ui.ItemCoordinate;
import com.huawei.gallery.util.commonutils.ResourceUtils;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.gallery.view.ui.CommonTimeBucketDataAdapter;
import com.huawei.gallery.view.ui.CommonViewHolderBase;
import com.huawei.gallery.view.ui.DrawBottomBgColorImageView;
import com.huawei.gallery.view.ui.SlotGridViewItemView;
import com.huawei.photos.R;
import com.huawei.util.ProductShape;

import java.lang.ref.WeakReference;

/**
 * item view holder class ,use for CommonTimeBucketDataAdapter.
 */
public class CommonTimeBucketItemViewHolder extends CommonViewHolderBase {
    private static final String TAG = LogTags.getAppTag("CommonTimeBucketItemViewHolder");

    /**
     * simpleDraweeView.
     */
    public SimpleDraweeView simpleDraweeView;

    /**
     * Source of selection-mode state and per-item selection; binding dereferences it without a
     * null check, so the constructor argument must not be null.
     */
    protected TimeAxisSelectionManager mSelectionManager;

    /**
     * The root item view itself; its layout params are resized to keep the cell square, and it is
     * cast to SlotGridViewItemView when it is one.
     */
    public View outsideLayout;

    /**
     * Bottom cover whose visibility follows GalleryUtils.needdrawBottomBackgroundColor; null when
     * the layout has no such id.
     */
    public DrawBottomBgColorImageView drawBottomBgColorImageView;

    /**
     * Hierarchy of simpleDraweeView, read again before each change to its overlay, placeholder or
     * failure image.
     */
    public GenericDraweeHierarchy draweeHierarchy;

    /**
     * Set by setNeedDrawUpLoadIcon; upload status is drawn only when this is true and selection
     * mode is off.
     */
    private boolean mIsNeedDrawUpLoadIcon = false;

    /**
     * Rotation of the last item whose image was loaded; bindPrepare compares it to decide whether
     * a photo-share thumbnail must reload.
     */
    public int rotation;

    /**
     * MediaItem.
     */
    public MediaItem mediaItem;

    /**
     * File path of the last loaded item; null until a bind first gets past the skip check in
     * bindPrepare.
     */
    public String nediaLoadedFilePath;

    // preview button view, shows the selection status.
    public View previewBtn;

    /**
     * Half-transparent white overlay put on the image of a selected item on home vision devices.
     */
    private Drawable mOverlayImage;

    /**
     * Held weakly so the holder does not keep the adapter alive; every use must handle get()
     * returning null.
     */
    private WeakReference<CommonTimeBucketDataAdapter> mAdapter;

    /**
     * Checked icon, shown for selected items in selection mode.
     */
    private ImageView mItemSelectionImgOn;

    /**
     * Unchecked icon, shown for unselected items in selection mode.
     */
    private ImageView mItemSelectionImgOff;

    /**
     * Half-transparent white background shown over selected items on devices other than home
     * vision.
     */
    private ImageView mItemSelectionBg;

    /**
     * Width last applied to the square layout; 0 until a positive width arrives, and updateSize
     * skips work while it is unchanged.
     */
    private int mItemDimensionSize;

    /**
     * Constructs a new view holder wrapping the view.
     *
     * @param adapter existing adapter.
     * @param view to be wrapped.
     * @param itemWidth item width.
     * @param mSelectionManager in selection mode.
     */
    public CommonTimeBucketItemViewHolder(CommonTimeBucketDataAdapter adapter, View view, int itemWidth,
        TimeAxisSelectionManager mSelectionManager) {
        super(view);
        simpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.iv_thumbnail);
        previewBtn = view.findViewById(R.id.id_item_preview_btn);
        mAdapter = new WeakReference<CommonTimeBucketDataAdapter>(adapter);
        mOverlayImage = new ColorDrawable(0x80FFFFFF);
        mItemSelectionBg = (ImageView) view.findViewById(R.id.id_item_selection_bg);
        mItemSelectionImgOn = (ImageView) view.findViewById(R.id.item_selection_on);
        mItemSelectionImgOff = (ImageView) view.findViewById(R.id.item_selection_off);
        drawBottomBgColorImageView = (DrawBottomBgColorImageView) view.findViewById(R.id.id_drawbottom_cover);
        outsideLayout = view;
        if (mItemSelectionBg != null) {
            mItemSelectionBg.setImageDrawable(new ColorDrawable(0x80FFFFFF));
        }
        // A non-positive width keeps the inflated layout size and leaves mItemDimensionSize at 0,
        // so a later positive width in updateSize still applies.
        if (itemWidth > 0) {
            ViewGroup.LayoutParams layoutParams = outsideLayout.getLayoutParams();
            layoutParams.width = itemWidth;
            layoutParams.height = itemWidth;
            mItemDimensionSize = itemWidth;
        }
        // Needs the simpleDraweeView found above; a fade duration of 0 makes thumbnails appear at
        // once instead of fading in.
        createDraweeHierarchy();
        this.mSelectionManager = mSelectionManager;
    }

    private void createDraweeHierarchy() {
        draweeHierarchy = simpleDraweeView.getHierarchy();
        draweeHierarchy.setFadeDuration(0);
    }

    /**
     * Keeps the cell square at itemWidth. Example: with mItemDimensionSize 200, an itemWidth of
     * 200 returns at once, 150 resizes to 150 by 150, and 0 or less keeps the old size.
     */
    protected void updateSize(int itemWidth) {
        if (mItemDimensionSize == itemWidth) {
            return;
        }
        if (itemWidth > 0) {
            ViewGroup.LayoutParams layoutParams = outsideLayout.getLayoutParams();
            layoutParams.width = itemWidth;
            layoutParams.height = itemWidth;
            mItemDimensionSize = itemWidth;
        }
    }

    /**
     * Sets corner icons, upload status and the new-magazine and cloud-placeholder flags; only a
     * SlotGridViewItemView root is decorated, any other root is left as it is.
     */
    protected void initViewItem(MediaItem mediaItem) {
        if (mediaItem == null) {
            GalleryLog.debug(TAG, "initViewItem item is null");
            return;
        }
        // Stays NONE in selection mode or when upload icons are off, so no upload status is drawn
        // then.
        UploadSyncStatus upLoadStatus = UploadSyncStatus.NONE;
        if (outsideLayout instanceof SlotGridViewItemView) {
            if (!mSelectionManager.inSelectionMode() && mIsNeedDrawUpLoadIcon) {
                upLoadStatus = mediaItem.getUploadSyncStatus();
            }
            boolean mIsNew = GalleryUtils.isNewMagazine(mediaItem);
            boolean mIsCloudPlaceHolder = mediaItem.isCloudPlaceholder();
            boolean isBottemCover = GalleryUtils.needdrawBottomBackgroundColor(mediaItem, mSelectionManager);
            if (drawBottomBgColorImageView != null) {
                drawBottomBgColorImageView.setVisibility(isBottemCover ? View.VISIBLE : View.INVISIBLE);
            }
            // Items of a photo-share time-bucket album pass a forbid-delete flag to the bottom
            // icon lookup.
            boolean isForbidDelete = mSelectionManager.getSourceMediaSet() instanceof PhotoShareTimeBucketAlbum;
            ((SlotGridViewItemView) outsideLayout).setDrawData(ResourceUtils.getStartModeBottomIcons(outsideLayout
                .getContext(), mediaItem, isForbidDelete), ResourceUtils.getStartModeTopIcons(outsideLayout
                .getContext(), mediaItem, false), upLoadStatus, mIsNew, mIsCloudPlaceHolder);
        }
    }

    /**
     * Forwards a click to the adapter's listener with the ItemCoordinate from the view tag, or
     * null when the tag holds something else; does nothing once the adapter is collected or has no
     * listener.
     */
    private void onItemClick(View v) {
        CommonTimeBucketDataAdapter adapter = mAdapter.get();
        if (adapter != null && adapter.getOnItemClickListener() != null) {
            ItemCoordinate coordinate = null;
            if (v.getTag() instanceof ItemCoordinate) {
                coordinate = (ItemCoordinate) v.getTag();
            }
            adapter.getOnItemClickListener().onItemClick(v, coordinate);
        }
    }

    /**
     * On home vision, selection shows as the drawee overlay; elsewhere it shows as
     * mItemSelectionBg. Passing false removes the overlay or hides the background.
     */
    private void setItemSelectionBgView(boolean isSelect) {
        if (ProductShape.isHomeVision()) {
            if (simpleDraweeView == null) {
                return;
            }
            // home vision shows the selection as an overlay on the image
            if (mOverlayImage != null) {
                draweeHierarchy = simpleDraweeView.getHierarchy();
                draweeHierarchy.setOverlayImage(isSelect ? mOverlayImage : null);
            }
        } else {
            if (mItemSelectionBg == null) {
                return;
            }
            mItemSelectionBg.setVisibility(isSelect ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Full checkbox refresh, used by updateCheckBox when selection mode is on and details need
     * updating; it returns early unless all three selection views exist.
     */
    private void updateCheckBoxInSelectionMode(final View previewBtn, ItemCoordinate coordinate, MediaItem mediaItem) {
        if (mItemSelectionImgOn == null || mItemSelectionImgOff == null || mItemSelectionBg == null) {
            return;
        }
        mItemSelectionImgOn.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        mItemSelectionImgOff.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // Forces the base holder's topFrame to full opacity whenever selection details are shown.
        topFrame.setAlpha(1.0f);
        if (!ProductShape.isHomeVision()) {
            previewBtn.setVisibility(View.VISIBLE);
        }
        // Tags are written only for a non-null coordinate; the click listener below reads the tag
        // at click time, so rebinding to another cell retargets it.
        if (coordinate != null) {
            mItemSelectionImgOn.setTag(coordinate);
            mItemSelectionImgOff.setTag(coordinate);
            previewBtn.setTag(coordinate);
        }
        // The tag was just written from coordinate, so the comparison matches and the icons follow
        // isItemSelected: a selected item shows the on icon, any other shows the off icon.
        if (coordinate != null && mediaItem != null) {
            Object tag = mItemSelectionImgOn.getTag();
            if (tag instanceof ItemCoordinate) {
                ItemCoordinate savedCoordinate = (ItemCoordinate) tag;
                if (savedCoordinate.group == coordinate.group && savedCoordinate.subIndex == coordinate.subIndex) {
                    boolean isItemSelected = mSelectionManager.isItemSelected(coordinate, mediaItem.getPath());
                    setItemSelectionBgView(isItemSelected);
                    if (isItemSelected) {
                        mItemSelectionImgOn.setVisibility(View.VISIBLE);
                        mItemSelectionImgOff.setVisibility(View.INVISIBLE);
                    } else {
                        mItemSelectionImgOn.setVisibility(View.INVISIBLE);
                        mItemSelectionImgOff.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // The listener is added only once per view; because it reads the coordinate from the tag,
        // later binds need no new listener.
        if (!previewBtn.hasOnClickListeners()) {
            previewBtn.setOnClickListener(v -> {
                CommonTimeBucketDataAdapter adapter = mAdapter.get();
                if (adapter != null && adapter.getOnItemClickListener() != null) {
                    ItemCoordinate coor = null;
                    if (v != null && v.getTag() instanceof ItemCoordinate) {
                        coor = (ItemCoordinate) v.getTag();
                    }
                    adapter.getOnItemClickListener().onItemClick(v, coor);
                }
            });
        }
    }

    /**
     * enter SelectionMode to update UI.
     *
     * @param coordinate Coordinate.
     * @param mediaItem to be bind.
     * @param isFastLoad whether is fast load.
     * @param needUpdateDetail whether need update detail.
     */
    public void enterSelectionMode(ItemCoordinate coordinate, MediaItem mediaItem, boolean isFastLoad,
        boolean needUpdateDetail) {
        // Any missing view or argument makes this call do nothing.
        if (mItemSelectionBg == null || mItemSelectionImgOn == null || mItemSelectionImgOff == null
            || previewBtn == null || mediaItem == null || coordinate == null) {
            return;
        }

        // Outside selection mode the checkbox and preview button are hidden but keep their layout
        // space.
        if (!mSelectionManager.inSelectionMode()) {
            mItemSelectionImgOn.setVisibility(View.INVISIBLE);
            mItemSelectionImgOff.setVisibility(View.INVISIBLE);
            previewBtn.setVisibility(View.INVISIBLE);
        } else {
            // Selection mode is on here, so this reduces to needUpdateDetail being false. Fast
            // load or home vision then hides everything and collapses the button with GONE;
            // otherwise, for example isFastLoad false on another device, the views stay as they
            // were.
            if (!needUpdateDetail || !mSelectionManager.inSelectionMode()) {
                if (isFastLoad || needUpdateDetail || ProductShape.isHomeVision()) {
                    setItemSelectionBgView(false);
                    mItemSelectionImgOn.setVisibility(View.INVISIBLE);
                    mItemSelectionImgOff.setVisibility(View.INVISIBLE);
                    previewBtn.setVisibility(View.GONE);
                }
                return;
            }
            topFrame.setAlpha(1.0f);
            simpleDraweeView.setAspectRatio(1f);
            draweeHierarchy = simpleDraweeView.getHierarchy();
            if (!ProductShape.isHomeVision()) {
                // the preview button is not shown on home vision
                previewBtn.setVisibility(View.VISIBLE);
            }
            // Only mItemSelectionImgOn and previewBtn are retagged here, so the tag comparison
            // below always matches the given coordinate.
            mItemSelectionImgOn.setTag(coordinate);
            previewBtn.setTag(coordinate);
            Object tag = mItemSelectionImgOn.getTag();
            if (tag instanceof ItemCoordinate) {
                ItemCoordinate savedCoordinate = (ItemCoordinate) tag;
                if (savedCoordinate.group == coordinate.group && savedCoordinate.subIndex == coordinate.subIndex) {
                    boolean isItemSelected = mSelectionManager.isItemSelected(coordinate, mediaItem.getPath());
                    setItemSelectionBgView(isItemSelected);
                    if (isItemSelected) {
                        mItemSelectionImgOn.setVisibility(View.VISIBLE);
                        mItemSelectionImgOff.setVisibility(View.INVISIBLE);
                    } else {
                        mItemSelectionImgOn.setVisibility(View.INVISIBLE);
                        mItemSelectionImgOff.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * update PreViewBtn Region.
     *
     * @param previewBtn view contain preview btn and checkbox.
     * @param coordinate Coordinate.
     * @param mediaItem to be bind.
     * @param isFastLoad whether is fast load.
     * @param needUpdateDetail whether need update detail.
     */
    public void updateCheckBox(View previewBtn, ItemCoordinate coordinate, MediaItem mediaItem, boolean isFastLoad,
        boolean needUpdateDetail) {
        // Only previewBtn is checked; the selection icons go through setViewVisible, which skips
        // null views.
        if (previewBtn == null) {
            GalleryLog.debug(TAG, "checkBoxParam or previewBtn is null");
            return;
        }
        if (!mSelectionManager.inSelectionMode()) {
            setViewVisible(mItemSelectionImgOn, View.INVISIBLE);
            setViewVisible(mItemSelectionImgOff, View.INVISIBLE);
            previewBtn.setVisibility(View.INVISIBLE);
        } else {
            // Same decision as enterSelectionMode: the detailed refresh needs needUpdateDetail;
            // otherwise fast load or home vision hides everything and collapses the button, and
            // any other case leaves the views untouched.
            if (needUpdateDetail && mSelectionManager.inSelectionMode()) {
                updateCheckBoxInSelectionMode(previewBtn, coordinate, mediaItem);
            } else if (isFastLoad || needUpdateDetail || ProductShape.isHomeVision()) {
                setItemSelectionBgView(false);
                setViewVisible(mItemSelectionImgOn, View.INVISIBLE);
                setViewVisible(mItemSelectionImgOff, View.INVISIBLE);
                previewBtn.setVisibility(View.GONE);
            }
        }
    }

    public SimpleDraweeView getItemView() {
        return simpleDraweeView;
    }

    /**
     * set whether need draw up load icon.
     *
     * @param isNeedDrawUpLoadIcon boolean.
     */
    public void setNeedDrawUpLoadIcon(boolean isNeedDrawUpLoadIcon) {
        this.mIsNeedDrawUpLoadIcon = isNeedDrawUpLoadIcon;
    }

    /**
     * Passes layoutPadding to the loader's setSize; the image loads only when bindPrepare returns
     * true, and needUpdateThumb goes to loadImage.
     */
    public void bind(MediaItem mediaItem, int position, ItemCoordinate coordinate, int itemWidth, int[] layoutPadding,
        boolean isFastLoad, boolean needUpdateDetail, boolean needUpdateThumb) {
        if (bindPrepare(mediaItem, position, coordinate, itemWidth, isFastLoad, needUpdateDetail, needUpdateThumb)) {
            new ImageLoader.Builder(simpleDraweeView, mediaItem).setSize(layoutPadding).setSmall(true).build()
                .loadImage(needUpdateThumb);
        }
    }

    /**
     * bind the item view.
     *
     * @param mediaItem item.
     * @param position index.
     * @param coordinate Coordinate.
     * @param itemWidth item width.
     * @param thumbType size for loadImage.
     * @param isFastLoad whether is fast load.
     * @param needUpdateDetail whether need update detail.
     * @param needUpdateThumb whether need update thumb.
     */
    public void bind(MediaItem mediaItem, int position, ItemCoordinate coordinate, int itemWidth, int thumbType,
        boolean isFastLoad, boolean needUpdateDetail, boolean needUpdateThumb) {
        // Same as the other bind, but sizes the load by thumbType.
        if (bindPrepare(mediaItem, position, coordinate, itemWidth, isFastLoad, needUpdateDetail, needUpdateThumb)) {
            new ImageLoader.Builder(simpleDraweeView, mediaItem).setSize(thumbType).setSmall(true).build()
                .loadImage(needUpdateThumb);
        }
    }

    /**
     * set ImageView or TextView Visibility, accept null values.
     *
     * @param primary View.
     * @param visibility visibility.
     */
    private void setViewVisible(View primary, int visibility) {
        if (primary != null) {
            primary.setVisibility(visibility);
        }
    }

    /**
     * Prepares the cell and decides whether an image load is needed. It returns false for a null
     * item, a null file path or an unchanged photo-share thumbnail, and true after the placeholder
     * and failure images are set.
     */
    private boolean bindPrepare(
        MediaItem mediaItem, int position, ItemCoordinate coordinate, int itemWidth, boolean isFastLoad,
        boolean needUpdateDetail, boolean needUpdateThumb) {
        // Runs first, so even an empty cell gets the current size.
        updateSize(itemWidth);
        if (mediaItem == null) {
            simpleDraweeView.setImageURI((Uri) null);
            return false;
        } else {
            String filePath = mediaItem.getFilePath();
            // A null path clears the image and stops; an empty non-null path clears it but binding
            // goes on.
            if (TextUtils.isEmpty(filePath)) {
                simpleDraweeView.setImageURI((Uri) null);
                GalleryLog.debug(TAG, "file path is null");
                if (null == filePath) {
                    return false;
                }
            }

            // Fast loads skip icons and the duration label, but the selection state below is still
            // refreshed.
            if (!isFastLoad) {
                initViewItem(mediaItem);
                Utils.showDurationView(itemView, mediaItem, null, R.id.id_video_duration);
            }
            simpleDraweeView.setAspectRatio(1f);
            draweeHierarchy = simpleDraweeView.getHierarchy();
            setItemSelectionBgView(mSelectionManager.isItemSelected(coordinate, mediaItem.getPath()));
            updateCheckBox(previewBtn, coordinate, mediaItem, isFastLoad, needUpdateDetail);

            // photoshare picture not loading imageloader.when the same picture is continuously loaded.
            if ((mediaItem == this.mediaItem) && nediaLoadedFilePath.startsWith(
                PhotoShareUtils.getPhotoSharePath()) && ((mediaItem.getThumbType() == 3)
                || (mediaItem.getThumbType() == 2)) && (rotation == mediaItem.getRotation())) {
                // Reached for the same MediaItem object with unchanged rotation, thumb type 2 or 3
                // and a previous path under the photo-share path; the image already shown is kept.
                GalleryLog.info(TAG, "bindPrepare item " + position + " path is: " + LogUtils.garbleFilePath(
                    this.mediaItem.getFilePath()) + " is not changed, do not load image!");
                return false;
            }
            // Recorded only after the skip check, so the next bind compares against this one. On
            // the first bind this.mediaItem is null while mediaItem is not, so the check stops
            // before reading the still-null nediaLoadedFilePath.
            rotation = mediaItem.getRotation();
            nediaLoadedFilePath = mediaItem.getFilePath();
            this.mediaItem = mediaItem;

            // Cloud placeholders show the centred empty-day picture and no failure image; other
            // items show no placeholder.
            if (mediaItem.isCloudPlaceholder()) {
                GalleryLog.info(TAG, "bindPrepare item.isCloudPlaceholder()");
                draweeHierarchy.setFailureImage(null);
                draweeHierarchy.setPlaceholderImage(R.drawable.pic_gallery_album_empty_day, ScalingUtils.ScaleType.CENTER);
            } else {
                // show the damage icon when the image fails to load.
                draweeHierarchy.setFailureImage(R.drawable.ic_gallery_list_damage_image, ScalingUtils.ScaleType.CENTER);
                draweeHierarchy.setPlaceholderImage(null);
            }
            // Placeholder and failure images are already set when bind starts the load.
            return true;
        }
    }
}
