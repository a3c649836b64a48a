/*
 * Binds one media item to a grid cell of the time-bucket page. It shows the thumbnail through a
 * Fresco drawee view, the selection check images and background, cloud and upload badges in day
 * mode, and an optional video duration label. bindItemData is the entry point: it decorates the
 * cell, wires the click listeners, then builds an ImageLoader request whose placeholder and
 * failure drawables depend on the mode and the item type. Selection state is pushed separately
 * through setSelectionMode. Clicks are forwarded to a SelectionImageClickListener together with
 * the position stored by the last bind.
 */
package com.huawei.gallery.app.timebucket.normal;

import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewStub;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.TimeBucketPageViewMode;
import com.android.gallery3d.data.UploadSyncStatus;
import com.android.gallery3d.data.video.IVideo;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.ImageUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.huawei.gallery.accessibility.AccessibilityUtils;
import com.huawei.gallery.app.timebucket.TimeBucketPositionType;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.feature.distributeshare.DistributeUri;
import com.huawei.gallery.fresco.ImageLoader;
import com.huawei.gallery.ui.ItemCoordinate;
import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.gallery.util.GalleryPool;
import com.huawei.gallery.util.commonutils.ResourceUtils;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.gallery.view.Selectable;
import com.huawei.gallery.view.ui.CommonViewHolderBase;
import com.huawei.gallery.view.ui.DrawBottomBgColorImageView;
import com.huawei.gallery.view.ui.FocusGridItemView;
import com.huawei.gallery.view.ui.SlotGridViewItemView;
import com.huawei.huava.util.GalleryTypeUtil;
import com.huawei.photos.R;
import com.huawei.util.ProductShape;

import java.util.HashMap;
import java.util.Map;

/**
 * The class is designed to get and provide normal data for grid view item.
 */
public class TimeBucketViewHolder extends CommonViewHolderBase implements Selectable {

    static final String TAG = LogTags.getAppTag("TimeBucketViewHolder");

    /**
     * Shared by all instances and loaded by the constructor, from the first holder's context,
     * whenever any of the three is still null. The day variant is used in DAY mode and the month
     * variant in every other mode.
     */
    private static Drawable sFrescoEmptyMonthDrawable = null;
    private static Drawable sFrescoEmptyDayDrawable = null;

    private static Drawable sDamageVideoDrawable = null;

    /**
     * Preview button, shown only while the selection manager is in selection mode; clicking it
     * calls onEnterPhotoBrowseClick.
     */
    protected ImageView mItemPreview;
    protected TimeBucketPageViewMode mCurrentMode;
    MediaItem mItem;
    private SimpleDraweeView mSimpleDraweeView;
    private Context mContext;
    private ImageView mItemSelectionImgOn;
    private ImageView mItemSelectionImgOff;
    private ImageView mItemSelectionBg;
    /**
     * Half-transparent white (ARGB 0x80FFFFFF) overlay drawn over the thumbnail to mark selection
     * on HomeVision devices, where the separate selection background view is not used.
     */
    private Drawable mOverlayImage;
    /**
     * Combined with the mode-switch flag when loading: the controller read cache is skipped only
     * when both are true, and it starts false.
     */
    protected boolean mIsDisableController = false;
    /**
     * Item whose pooled bitmap was last installed as the placeholder. It is compared by reference
     * to decide whether a later bind skips the lookup or drops that placeholder.
     */
    private MediaItem mLastHintItem = null;
    /**
     * Starts as NONE, meaning not in selection mode; setSelectionMode only acts when this value
     * changes.
     */
    private Selectable.SelectState mSelectState = Selectable.SelectState.NONE;
    private SelectionManager mSelectionManager;
    private SelectionImageClickListener mSelectListener;
    protected TimeBucketPositionType mPositionType;

    protected DrawBottomBgColorImageView drawBottomBgColorImageView;

    /**
     * Set in day mode from the upload status and passed on to the spoken description of the
     * thumbnail.
     */
    private boolean mIsCloudIconDisplay = false;
    /**
     * Stays null until the first video with a known duration inflates the label's ViewStub. After
     * that the same view is reused, and it is only hidden for non-video items.
     */
    private TextView mVideoDuration;

    /**
     * Cell size in grid units. A 1 by 1 cell is a regular square; anything larger marks the item
     * as irregular. Each unit is multiplied by the mode's thumbnail size when the image is
     * requested.
     */
    public static class ItemSize {
        protected int mWidth;
        protected int mHeight;

        ItemSize(int width, int height) {
            mWidth = width;
            mHeight = height;
        }
    }

    public static class ItemStatus {
        protected boolean mIsFastScroll;
        protected boolean mIsModeSwitch;

        ItemStatus(boolean isFastScroll, boolean isModeSwitch) {
            mIsFastScroll = isFastScroll;
            mIsModeSwitch = isModeSwitch;
        }
    }

    private static boolean isFailureDrawableNeedInit() {
        return sFrescoEmptyMonthDrawable == null || sFrescoEmptyDayDrawable == null
                || sDamageVideoDrawable == null;
    }

    /**
     * Picks the television drawables when ProductShape reports a HomeVision device and the phone
     * drawables otherwise; the empty-month drawable is the same on both.
     */
    private static void setFailureDrawable(Context context) {
        Resources resources = context.getResources();
        sFrescoEmptyMonthDrawable = ResourceUtils.getDrawable(resources,
                R.drawable.pic_gallery_album_fresco_empty_month);
        if (ProductShape.isHomeVision()) {
            sFrescoEmptyDayDrawable = ResourceUtils.getDrawable(resources,
                    R.drawable.tv_pic_gallery_album_fresco_empty_day);
            sDamageVideoDrawable = ResourceUtils.getDrawable(resources, R.drawable.tv_ic_gallery_list_damage_video);
        } else {
            sFrescoEmptyDayDrawable = ResourceUtils.getDrawable(resources,
                    R.drawable.pic_gallery_album_fresco_empty_day);
            sDamageVideoDrawable = ResourceUtils.getDrawable(resources, R.drawable.ic_gallery_list_damage_video);
        }
    }

    /**
     * Looks up every child view once. Any of them may be absent from a given layout, which is why
     * later code null-checks most of them. Focusable grid items get a focus animation listener and
     * a state-list animator.
     */
    public TimeBucketViewHolder(Context context, TimeBucketPageViewMode currentMode, View itemView) {
        super(itemView);
        mContext = context;
        mCurrentMode = currentMode;
        mOverlayImage = new ColorDrawable(0x80FFFFFF);
        mItemPreview = itemView.findViewById(R.id.time_bucket_item_preview_btn);
        mItemSelectionBg = itemView.findViewById(R.id.time_bucket_item_selection_bg);
        mSimpleDraweeView = itemView.findViewById(R.id.time_bucket_item_simple_drawee_view);
        mItemSelectionImgOn = itemView.findViewById(R.id.item_selection_on);
        mItemSelectionImgOff = itemView.findViewById(R.id.item_selection_off);
        drawBottomBgColorImageView = itemView.findViewById(R.id.id_drawbottom_cover);
        if (mItemSelectionBg != null) {
            mItemSelectionBg.setImageDrawable(new ColorDrawable(0x80FFFFFF));
        }
        if (itemView instanceof FocusGridItemView) {
            FocusGridItemView focusableView = (FocusGridItemView) itemView;
            focusableView.setOnFocusChangeListener(
                    (view, hasFocus) -> focusableView.focusAnimation(hasFocus));
            itemView.setStateListAnimator(AnimatorInflater.loadStateListAnimator(mContext, R.animator.item_focus_animator));
        }

        if (isFailureDrawableNeedInit()) {
            setFailureDrawable(mContext);
        }
    }

    /**
     * Only acts when the font scale has hit its limit and a duration label exists. With the
     * preview button visible, the unchecked image is hidden whenever the checked one shows.
     * Without the preview button, the unchecked image is set to GONE, so it no longer takes layout
     * space.
     */
    private void setMaxWidthInBigFont() {
        if (!FontScaleUtils.isScaleHitLimit(mContext) || mVideoDuration == null) {
            return;
        }
        if (mItemPreview.getVisibility() == View.VISIBLE) {
            if (mItemSelectionImgOn.getVisibility() == View.VISIBLE) {
                mItemSelectionImgOff.setVisibility(View.INVISIBLE);
            }
        } else {
            mItemSelectionImgOff.setVisibility(View.GONE);
        }
    }

    public void setSelectionManager(SelectionManager selectionManager) {
        mSelectionManager = selectionManager;
    }

    public void setSelectionImageClickListener(SelectionImageClickListener selectionListener) {
        mSelectListener = selectionListener;
    }

    public SimpleDraweeView getItemView() {
        return mSimpleDraweeView;
    }

    /**
     * Resets the cell and binds a new item. A null item or null position clears the drawee and
     * hides the whole cell. An empty file path does the same, but only after mItem, the badges,
     * the listeners and the position have been updated. Otherwise the cell is made visible and
     * forced square, then gets a spoken description, a thumbnail request and finally its duration
     * label.
     */
    public void bindItemData(MediaItem mediaItem, TimeBucketPositionType positionType,
            ItemSize itemSize, boolean fastScroll, boolean modeSwitch) {
        if (topFrame != null) {
            topFrame.setAlpha(1.0f);
        }
        if (mediaItem == null) {
            GalleryLog.debug(TAG, "bindData mediaItem is null.");
            clearSimpleDraweeView(mSimpleDraweeView);
            return;
        }
        if (positionType == null) {
            GalleryLog.error(TAG, "positionType is null");
            clearSimpleDraweeView(mSimpleDraweeView);
            return;
        }
        // Kept so the failure log in the controller listener can name the path.
        mItem = mediaItem;
        TraceControllerUtils.beginSection("initGridViewItem");
        initGridViewItem(mediaItem, fastScroll);
        TraceControllerUtils.endSection();
        // HomeVision devices take clicks on the whole cell; other devices only on the drawee view.
        View clickTarget = ProductShape.isHomeVision() ? itemView : mSimpleDraweeView;
        updateView(mItemPreview, clickTarget);
        setMaxWidthInBigFont();
        // The click listeners read this field when clicked, not when registered, so assigning it
        // after updateView still gives them the current position.
        mPositionType = positionType;
        setItemSelectListener();
        if (TextUtils.isEmpty(mediaItem.getFilePath())) {
            GalleryLog.debug(TAG, "bindData the filePath is invalid.");
            clearSimpleDraweeView(mSimpleDraweeView);
            return;
        }
        itemView.setVisibility(View.VISIBLE);
        mSimpleDraweeView.setAspectRatio(1.0f);
        // Positions are zero-based while the spoken rank is one-based: position 0 is announced as
        // item 1.
        int rank = positionType.getPosition() + 1;
        TraceControllerUtils.beginSection("TimeBucketViewHolder.setDescription");
        // Content descriptions are only built in DAY mode while touch exploration is on.
        if (mCurrentMode == TimeBucketPageViewMode.DAY
                && AccessibilityUtils.isTouchExplorationEnabled(mContext)) {
            ImageUtils.setThumbContentDescription(mSimpleDraweeView, mediaItem,
                    rank, mContext, mIsCloudIconDisplay);
        }
        TraceControllerUtils.endSection();
        // itemSize is dereferenced here, so it must be non-null on this path; its units are passed
        // on unscaled.
        intImageBuilder(mediaItem, itemSize.mWidth, itemSize.mHeight, positionType, modeSwitch);
        TraceControllerUtils.beginSection("VideoDurationText");
        updateVideoDuration(mediaItem);
        TraceControllerUtils.endSection();
    }

    /**
     * Reads the duration from GalleryPool first and falls back to Utils.getVideoDuration, which
     * yields an Optional. If both give an empty result, the label keeps whatever text and
     * visibility it had.
     */
    private void updateVideoDuration(MediaItem item) {
        // media type 4 is video
        if (item.getMediaType() != 4) {
            if (mVideoDuration != null) {
                mVideoDuration.setVisibility(View.GONE);
            }
            return;
        }
        String duration = GalleryPool.getVideoDuration(item.getPath());
        if (!TextUtils.isEmpty(duration)) {
            showVideoDuration(duration);
        } else {
            Utils.getVideoDuration(mContext, item).ifPresent(durationStr -> {
                if (!TextUtils.isEmpty(durationStr)) {
                    showVideoDuration(durationStr);
                }
            });
        }
    }

    /**
     * On the first call the ViewStub is found and inflated, which replaces it in the view tree.
     * Later calls find no stub and go straight to the cached label.
     */
    private void showVideoDuration(String duration) {
        ViewStub viewStub = itemView.findViewById(R.id.timeline_video_duration);
        if (viewStub != null) {
            View inflatedView = viewStub.inflate();
            if (!(inflatedView instanceof TextView)) {
                return;
            }
            mVideoDuration = (TextView) inflatedView;
            // At the font-scale limit the pixel size is multiplied by the configured font scale,
            // so 30 px at scale 2.0 becomes 60 px. The result is then handed to FontScaleUtils for
            // its own adjustment.
            if (FontScaleUtils.isScaleHitLimit(mContext)) {
                Configuration config = mContext.getResources().getConfiguration();
                float scale = config.fontScale;
                mVideoDuration.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX, mVideoDuration.getTextSize() * scale);
                FontScaleUtils.adjustFontSize(mContext, mVideoDuration);
            }
        }
        if (mVideoDuration != null) {
            mVideoDuration.setVisibility(View.VISIBLE);
            mVideoDuration.setText(duration);
        }
    }

    @Override
    public boolean isInSelectionMode() {
        return mSelectState != Selectable.SelectState.NONE;
    }

    @Override
    public boolean isSelected() {
        return mSelectState == Selectable.SelectState.SELECTED;
    }

    /**
     * Applies a new selection state. A repeated call with the same state returns at once, so the
     * views and the accessibility delegate are not touched again.
     */
    @Override
    public void setSelectionMode(Selectable.SelectState selectState) {
        if (mSelectState == selectState) {
            return;
        }

        mSelectState = selectState;
        // The preview button shows only in SELECTED or NOT_SELECTED, and never on HomeVision.
        mItemPreview.setVisibility(isInSelectionMode() && !ProductShape.isHomeVision() ? View.VISIBLE : View.INVISIBLE);
        switch (selectState) {
            case NONE:
                mItemSelectionImgOn.setVisibility(View.INVISIBLE);
                mItemSelectionImgOff.setVisibility(View.INVISIBLE);
                setItemSelectionBgView(false);
                break;
            case SELECTED:
            case NOT_SELECTED:
                // The upload badge of a slot grid cell is cleared whenever the cell becomes
                // selectable.
                if (itemView instanceof SlotGridViewItemView) {
                    ((SlotGridViewItemView) itemView).setUploadSyncStatus(UploadSyncStatus.NONE);
                }
                setItemSelectionBgView(selectState == Selectable.SelectState.SELECTED);

                // If either check image is missing, the method returns here and skips the big-font
                // adjustment at the end.
                if (mItemSelectionImgOn != null && mItemSelectionImgOff != null) {
                    mItemSelectionImgOn.setVisibility(selectState == Selectable.SelectState.SELECTED
                            ? View.VISIBLE : View.INVISIBLE);
                    mItemSelectionImgOff.setVisibility(selectState == Selectable.SelectState.SELECTED
                            ? View.INVISIBLE : View.VISIBLE);
                    // Only with touch exploration on do the images get spoken labels and the cell
                    // get a checkable node reporting the state.
                    if (AccessibilityUtils.isTouchExplorationEnabled(mContext)) {
                        mItemSelectionImgOn.setContentDescription(mContext.getResources().
                                getString(R.string.has_selected));
                        mItemSelectionImgOff.setContentDescription(mContext.getResources().
                                getString(R.string.no_selected));
                        addClickAnnounce(selectState == Selectable.SelectState.SELECTED);
                    }
                } else {
                    return;
                }

                break;
            default:
                break;

        }
        setMaxWidthInBigFont();
    }

    /**
     * Replaces the cell's accessibility delegate on each call. The new delegate captures
     * isSelected by value, so the node reports the state from the latest call.
     */
    private void addClickAnnounce(boolean isSelected) {
        itemView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (info == null) {
                    return;
                }
                info.setCheckable(true);
                info.setChecked(isSelected);
            }
        });
    }

    /**
     * Builds and starts the Fresco thumbnail request. Selection is looked up by group, sub-index
     * and path, so a recycled cell gets the background of its new item. The requested pixel size
     * is the cell size in units times getThumbSize for the current mode; for a 2 by 1 cell with
     * size S that is 2S by S, and the small flag is off because the width exceeds 1.
     * Distributed-share items pass their file path to the builder explicitly.
     */
    private void intImageBuilder(MediaItem mediaItem, int width, int height,
            TimeBucketPositionType positionType, boolean modeSwitch) {
        TraceControllerUtils.beginSection("GenericDraweeHierarchy");
        GenericDraweeHierarchy hierarchy = mSimpleDraweeView.getHierarchy();
        ItemCoordinate coordinate = new ItemCoordinate(
                positionType.getGroup(), positionType.getSubIndex());
        boolean isSelected = mSelectionManager != null && mSelectionManager.isItemSelected(coordinate, mediaItem.getPath());
        setItemSelectionBgView(isSelected);
        if (width <= 1 && height <= 1) {
            mediaItem.setIsIrregular(false);
        } else {
            mediaItem.setIsIrregular(true);
        }
        setFailureImage(mediaItem, hierarchy);
        TraceControllerUtils.endSection();
        ImageLoader.Builder builder;
        if (DistributeSharePolicy.isSupportDistributeShare()
                && mediaItem instanceof DistributeUri) {
            builder = new ImageLoader.Builder(mSimpleDraweeView, mediaItem, mediaItem.getFilePath())
                    .setReqWidth(width * getThumbSize(mCurrentMode))
                    .setReqHeight(height * getThumbSize(mCurrentMode))
                    .setSmall(width <= 1);
        } else {
            builder = new ImageLoader.Builder(mSimpleDraweeView, mediaItem)
                    .setReqWidth(width * getThumbSize(mCurrentMode))
                    .setReqHeight(height * getThumbSize(mCurrentMode))
                    .setSmall(width <= 1);
        }
        // The real file size travels to the loader as a parameter named FileSize. A mode switch
        // always bypasses the memory cache.
        Map<String, Object> map = new HashMap<>();
        map.put("FileSize", mediaItem.getRealSize());
        builder.disableControllerReadCache(modeSwitch && mIsDisableController)
                .disableReadMemoryCache(modeSwitch)
                .setParamMap(map)
                .setControllerListener(mControllerListener)
                .build().loadImage();

    }

    /**
     * Remote placeholders never show a failure image. They keep any placeholder already set, and
     * otherwise get the empty month or day drawable. Local items get a failure drawable and have
     * their placeholder reset before the pooled-bitmap placeholder is tried. A null hierarchy does
     * nothing.
     */
    protected void setFailureImage(MediaItem mediaItem, GenericDraweeHierarchy hierarchy) {
        if (hierarchy == null) {
            return;
        }
        if (mediaItem != null && mediaItem.isRemotePlaceholder()) {
            hierarchy.setFailureImage(null);
            if (hierarchy.hasPlaceholderImage()) {
                return;
            }
            Drawable placeHolderDrawable = mCurrentMode != TimeBucketPageViewMode.DAY
                    ? sFrescoEmptyMonthDrawable : sFrescoEmptyDayDrawable;
            hierarchy.setPlaceholderImage(placeHolderDrawable, ScalingUtils.ScaleType.CENTER);
        } else {
            Drawable failureDrawable = getFailureDrawable(mediaItem);
            hierarchy.setFailureImage(failureDrawable, ScalingUtils.ScaleType.CENTER);
            hierarchy.setPlaceholderImage(null);
            setPlaceholderImage(hierarchy, mediaItem);
        }
    }

    /**
     * Videos get the damaged-video drawable in every mode; other items get the day drawable in DAY
     * mode and the month drawable otherwise.
     */
    private Drawable getFailureDrawable(MediaItem mediaItem) {
        return mediaItem instanceof IVideo
                ? sDamageVideoDrawable : mCurrentMode != TimeBucketPageViewMode.DAY
                ? sFrescoEmptyMonthDrawable : sFrescoEmptyDayDrawable;
    }

    /**
     * HomeVision marks selection with the drawee overlay. Other devices toggle the separate
     * background view, using INVISIBLE so its layout space is kept.
     */
    private void setItemSelectionBgView(boolean isItemSelected) {
        if (ProductShape.isHomeVision()) {
            if (mSimpleDraweeView != null && mOverlayImage != null) {
                mSimpleDraweeView.getHierarchy().setOverlayImage(isItemSelected ? mOverlayImage : null);
            }
        } else {
            if (mItemSelectionBg != null) {
                mItemSelectionBg.setVisibility(isItemSelected ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * Uses a bitmap pooled in GalleryPool, keyed by path and modification time, as an early
     * preview. With no remembered item, it looks the bitmap up, rotates it when the item's
     * rotation is non-zero, installs it and remembers the item. An item other than the remembered
     * one clears the placeholder and forgets it without a lookup, so only the following bind looks
     * up again. The same item skips the lookup.
     */
    private void setPlaceholderImage(GenericDraweeHierarchy hierarchy, MediaItem item) {
        TraceControllerUtils.beginSection("setPlaceholderImage");
        if (mLastHintItem == null) {
            TraceControllerUtils.beginSection("setPlaceholderImage mLastHintItem");
            Bitmap bp = GalleryPool.get(item.getPath(), item.getDateModifiedInSec());
            if (bp != null) {
                TraceControllerUtils.beginSection("setPlaceholderImage mLastHintItem bitmap");
                Bitmap bitmap = item.getRotation() != 0
                        ? BitmapUtils.rotateBitmap(bp, item.getRotation(), false)
                        : bp;
                hierarchy.setPlaceholderImage(new BitmapDrawable(bitmap));
                mLastHintItem = item;
                TraceControllerUtils.endSection();
            }
            TraceControllerUtils.endSection();
        } else if (mLastHintItem != item) {
            hierarchy.setPlaceholderImage(null);
            mLastHintItem = null;
        }
        TraceControllerUtils.endSection();
    }

    /**
     * Only logs failures, giving the bound item's path (or null) and the holder's position.
     */
    private final ControllerListener<ImageInfo> mControllerListener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onFailure(String id, Throwable throwable) {
            super.onFailure(id, throwable);
            String errorPathInfo = mItem == null
                    ? "Failed image path: null, position: " + position + ", throwable: " + throwable
                    : "Failed image path: " + mItem.getPath() + ", position: " + position + ", throwable: " + throwable;
            GalleryLog.info(TAG, errorPathInfo);
        }
    };

    /**
     * Leaves the cell empty and GONE, with no failure image, no image URI and no bottom cover.
     */
    private void clearSimpleDraweeView(SimpleDraweeView simpleDraweeView) {
        simpleDraweeView.getHierarchy().setFailureImage(null);
        simpleDraweeView.setImageURI((Uri) null);
        if (drawBottomBgColorImageView != null) {
            drawBottomBgColorImageView.setVisibility(View.INVISIBLE);
        }
        itemView.setVisibility(View.GONE);
    }

     /**
      * Both check images share one listener, so a tap on either goes to onSelectItemClick.
      */
     protected void setItemSelectListener() {
        if (mItemSelectionImgOff != null) {
            mItemSelectionImgOff.setOnClickListener(mItemSelectListener);
        }
        if (mItemSelectionImgOn != null) {
            mItemSelectionImgOn.setOnClickListener(mItemSelectListener);
        }
    }

    /**
     * imageOff is the preview button and imageOn the click target. The preview button is shown
     * with its listener only while the selection manager is in selection mode, and never on
     * HomeVision; otherwise it is GONE.
     */
    protected void updateView(View imageOff, View imageOn) {
        if (imageOff != null && !ProductShape.isHomeVision()) {
            if (mSelectionManager != null && mSelectionManager.inSelectionMode()) {
                imageOff.setVisibility(View.VISIBLE);
                updatePreViewClickListener(imageOff);
            } else {
                imageOff.setVisibility(View.GONE);
            }
        }
        updateViewClickListener(imageOn);
    }

    /**
     * A listener is attached only if the view has none, so rebinding keeps the first one. That one
     * still sees the latest position, since it reads it at click time.
     */
    protected void updateViewClickListener(View imageView) {
        if (imageView != null && !imageView.hasOnClickListeners()) {
            imageView.setOnClickListener(mClickListener);
        }
    }

    private void updatePreViewClickListener(View imageView) {
        if (!imageView.hasOnClickListeners()) {
            imageView.setOnClickListener(mPreviewOnClickListener);
        }
    }

    /**
     * Each of the three click lambdas forwards to mSelectListener with the position from the
     * latest bind, and does nothing while no listener is set.
     */
    private final View.OnClickListener mPreviewOnClickListener = v -> {
        if (mSelectListener != null) {
            mSelectListener.onEnterPhotoBrowseClick(v, mPositionType);
        }
    };

    private final View.OnClickListener mClickListener = v -> {
        if (mSelectListener != null) {
            mSelectListener.onSimpleDraweeItemClick(v, mPositionType);
        }
    };

    private final View.OnClickListener mItemSelectListener = v -> {
        if (mSelectListener != null) {
            mSelectListener.onSelectItemClick(mPositionType);
        }
    };

    /**
     * Sets the badges of a slot grid cell, in DAY mode only. The upload status is used only while
     * not fast scrolling and not selecting. The remote-only video mark is computed only while fast
     * scrolling and not selecting. Both need a selection manager, and otherwise fall back to NONE
     * and 0.
     */
    private void initGridViewItem(MediaItem item, boolean isFastScroll) {
        if (mCurrentMode == TimeBucketPageViewMode.DAY
                && itemView instanceof SlotGridViewItemView) {
            SlotGridViewItemView itemView = (SlotGridViewItemView) this.itemView;
            UploadSyncStatus uploadSyncStatus = UploadSyncStatus.NONE;
            if (!isFastScroll && mSelectionManager != null && !mSelectionManager.inSelectionMode()) {
                uploadSyncStatus = item.getUploadSyncStatus();
            }
            mIsCloudIconDisplay = uploadSyncStatus.isWaitToUpload();
            boolean isNew = GalleryUtils.isNewMagazine(item);
            boolean isCloudPlaceDolder = item.isCloudPlaceholder();
            drawDurationBgColorCover(GalleryUtils.needdrawBottomBackgroundColor(item, mSelectionManager));
            itemView.setDrawData(ResourceUtils.getStartModeBottomIcons(mContext, item, false),
                    ResourceUtils.getStartModeTopIcons(mContext, item, false),
                    uploadSyncStatus, isNew, isCloudPlaceDolder);
            int cloudIdentify = 0;
            if (isFastScroll && mSelectionManager != null && !mSelectionManager.inSelectionMode()) {
                cloudIdentify = GalleryTypeUtil.getRemoteOnlyVideoIdentified(item);
            }
            itemView.setCloudIdentify(cloudIdentify);
            GalleryLog.debug(TAG, "item: " + LogUtils.garbleFileName(item.getDisplayName()) + ", isWaitToUpload: "
                    + uploadSyncStatus.isWaitToUpload() + ", isCloudPlaceHolder: " + isCloudPlaceDolder);
        }
    }

    /**
     * Shows or hides the bottom background cover; INVISIBLE keeps its layout space, and an absent
     * cover view is ignored.
     */
    protected void drawDurationBgColorCover(boolean isVisible) {
        if (drawBottomBgColorImageView != null) {
            drawBottomBgColorImageView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

}
