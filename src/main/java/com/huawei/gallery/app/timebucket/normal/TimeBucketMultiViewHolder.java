/*
 * Binds a list of media items into one MultiDraweeView cell of a time-bucket grid and starts
 * loading their thumbnails. bindItemsData blanks the slots whose item is null or has an empty file
 * path and attaches the click listener. It then hands off to syncBind, which builds an ImageLoader
 * through initImageListBuilder and calls loadImageList. The loader's cache flags come from the
 * scroll value, the CloudManager sync prompt state and this holder's controller flag. Nothing
 * loads until setRecyclerView has supplied a RecyclerView. Failure and placeholder drawables are
 * statics shared by all holders and are loaded from resources by a constructor that finds either
 * one still null.
 */
package com.huawei.gallery.app.timebucket.normal;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.TimeBucketPageViewMode;
import com.android.gallery3d.data.video.IVideo;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.TraceControllerUtils;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.huawei.gallery.ablumlist.adapter.ViewHolder;
import com.huawei.gallery.app.timebucket.TimeBucketPositionType;
import com.huawei.gallery.fresco.ImageLoader;
import com.huawei.gallery.fresco.MultiDraweeView;
import com.huawei.gallery.servicemanager.CloudManager;
import com.huawei.gallery.util.GalleryPool;
import com.huawei.gallery.util.commonutils.ResourceUtils;
import com.huawei.photos.R;
import com.huawei.util.ProductShape;

import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;

public class TimeBucketMultiViewHolder extends ViewHolder {
    /**
     * Any absolute scroll value above this turns off the loader's memory cache.
     */
    private static final int DISABLE_CACHE_THRESHOLD = 130;
    /**
     * Any absolute scroll value above this sets the read-disable flag used for both read-cache
     * settings in initImageListBuilder.
     */
    private static final int DISABLE_READ_THRESHOLD = 10;
    private static final String TAG = "TimeBucketMultiViewHolder";
    /**
     * Shared by every holder; the constructor sets it, together with the empty-month drawable,
     * when either one is still null.
     */
    private static Drawable sDamageVideoDrawable;
    private static Drawable sFrescoEmptyMonthDrawable;
    protected TimeBucketPositionType mPositionType;
    private RecyclerView mRecyclerView;
    private SelectionImageClickListener mSelectListener;
    /**
     * Chooses which of the loader's two read caches a busy bind skips; see the builder flags in
     * initImageListBuilder.
     */
    protected boolean mIsDisableController = false;
    private MultiDraweeView mMultiDraweeView;
    /**
     * Item whose pooled bitmap was last set as a placeholder, or null if none is held;
     * setPlaceholderImage compares it by reference.
     */
    private MediaItem mLastHintItem = null;
    private Context mContext;
    private FragmentActivity mActivity;
    protected TimeBucketPageViewMode mCurrentMode;
    /**
     * Reads mPositionType when the click happens, so it reports the position from the latest bind
     * even though it is attached only once.
     */
    private View.OnClickListener mClickListener = view -> {
        if (mSelectListener != null) {
            mSelectListener.onSimpleDraweeItemClick(view, mPositionType);
        }
    };

    public TimeBucketMultiViewHolder(FragmentActivity activity, TimeBucketPageViewMode currentMode, @Nonnull MultiDraweeView multiDraweeView,
        @Nonnull View itemView) {
        super(itemView);
        mContext = activity.getApplicationContext();
        mActivity = activity;
        mCurrentMode = currentMode;
        mMultiDraweeView = multiDraweeView;
        if (isFailureDrawableNeedInit()) {
            setFailureDrawable(mContext);
        }
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    public Optional<MultiDraweeView> getMultiDraweeView() {
        return Optional.ofNullable(mMultiDraweeView);
    }

    public void bindItemsData(List<MediaItem> mediaItemList, TimeBucketPositionType positionType,
        TimeBucketViewHolder.ItemStatus status, TimeBucketViewHolder.ItemSize size, int scrollState) {
        // On a null list or position it logs and returns, and the cell keeps whatever images it
        // had before.
        if (mediaItemList == null || positionType == null) {
            GalleryLog.error(TAG, "mediaItemList or positionType is null");
            return;
        }

        // Slot i mirrors list index i, so a null item or one with an empty path gets its slot's
        // failure image and URI cleared and does not keep an image from an earlier bind.
        for (int i = 0; i < mediaItemList.size(); i++) {
            if (mediaItemList.get(i) == null) {
                GalleryLog.debug(TAG, "bindData mediaItem is null.");
                clearMultiDraweeView(mMultiDraweeView, i);
                continue;
            }
            if (TextUtils.isEmpty(mediaItemList.get(i).getFilePath())) {
                GalleryLog.debug(TAG, "bindData the filePath is invalid.");
                clearMultiDraweeView(mMultiDraweeView, i);
            }
        }
        // This only attaches the listener when the view has none yet, so a rebind never replaces
        // it.
        updateViewClickListener(mMultiDraweeView);
        mPositionType = positionType;
        mMultiDraweeView.setAspectRatio(1.0f);
        syncBind(mediaItemList, size.mWidth, size.mHeight, status, scrollState);
        GalleryLog.debug(TAG, "finished to bindItemsData: " + positionType);
    }

    private void syncBind(List<MediaItem> mediaItemList, int width, int height,
        TimeBucketViewHolder.ItemStatus status, int scrollState) {
        // This is empty when no RecyclerView has been set, and then the bind ends without loading
        // anything.
        ImageLoader imageLoader = initImageListBuilder(mediaItemList, width, height, status, scrollState).orElse(null);
        if (imageLoader == null) {
            GalleryLog.debug(TAG, "invalid loader: " + mPositionType);
            return;
        }
        imageLoader.loadImageList();
        GalleryLog.debug(TAG, "finished to loadImageList: " + mPositionType);
    }

    private Optional<ImageLoader> initImageListBuilder(List<MediaItem> mediaItemList, int width, int height,
        TimeBucketViewHolder.ItemStatus status, int scrollState) {
        if (mRecyclerView == null) {
            return Optional.empty();
        }
        GalleryLog.debug(TAG, "initImageListBuilder start: " + mPositionType);
        TraceControllerUtils.beginSection("GenericDraweeHierarchy");
        List<String> fileUriList = new LinkedList<String>();
        // A null item adds a null URI so that fileUriList stays index-aligned with mediaItemList
        // and with the view slots.
        for (int i = 0; i < mediaItemList.size(); i++) {
            MediaItem mediaItem = mediaItemList.get(i);
            if (mediaItem == null) {
                fileUriList.add(null);
                continue;
            }
            GenericDraweeHierarchy imageHierarchy = mMultiDraweeView.getHierarchy(i);
            setFailureImage(mediaItemList.get(i), imageHierarchy);
            fileUriList.add(mediaItemList.get(i).getFilePath());
        }
        // Example: a scrollState of 50 sets the read-disable flag (50 > 10) but keeps the memory
        // cache (50 <= 130), while -200 disables both because the sign is ignored.
        boolean disableCacheControllerRead = Math.abs(scrollState) > DISABLE_READ_THRESHOLD;
        boolean disableMemoryCache = Math.abs(scrollState) > DISABLE_CACHE_THRESHOLD;
        int syncStatus = CloudManager.getInstance(mActivity.getApplication()).getSyncPromptState();
        // 902 / 903 are sync prompt states reported by CloudManager
        if (syncStatus == 902) {
            // In this state the numeric scroll value is ignored, and both flags are true whenever
            // the RecyclerView is not idle.
            disableCacheControllerRead = mRecyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE;
            disableMemoryCache = mRecyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE;
        }
        if (syncStatus == 903) {
            // This changes the caller's status object, and it keeps mIsDisableController on for
            // this holder until setControllerStatus sets it again.
            status.mIsModeSwitch = false;
            mIsDisableController = true;
        }
        GalleryLog.debug(TAG, "initImageListBuilder, finished to check sync status: " + mPositionType);
        // Memory-cache reads are skipped unless the controller flag is on and none of the
        // read-disable, fast-scroll or mode-switch conditions hold. The controller read cache is
        // skipped only when the flag is on and one of them holds. The requested size is the cell
        // size times getThumbSize for the current mode, and a width of 1 or less marks the request
        // as small.
        ImageLoader.Builder builder = new ImageLoader.Builder(null)
            .setMultiDraweeView(mMultiDraweeView)
            .setMediaItemAndFileUriList(mediaItemList, fileUriList)
            .setReqWidth(width * getThumbSize(mCurrentMode))
            .setReqHeight(height * getThumbSize(mCurrentMode))
            .setSmall(width <= 1)
            .setOptimizeKvDecode(true)
            .disableReadMemoryCache(!mIsDisableController || disableCacheControllerRead || status.mIsFastScroll
                || status.mIsModeSwitch)
            .disableControllerReadCache(
                mIsDisableController && (disableCacheControllerRead || status.mIsFastScroll || status.mIsModeSwitch))
            .disableMemoryCache(disableMemoryCache)
            .disableAnimation(true);
        // Sample-size optimisation is turned on only for devices that are neither tablets nor
        // full-display.
        if (!ProductShape.isTabletProduct(mContext) && !ProductShape.isFullDisplay()) {
            builder.setOptimizeSampleSize(true);
        }
        TraceControllerUtils.endSection();
        ImageLoader imageLoader = builder.build();
        GalleryLog.debug(TAG, "initImageListBuilder, finished to build ImageLoader: " + mPositionType);
        return Optional.of(imageLoader);
    }

    /**
     * Removes both the failure drawable and the URI for one slot, which leaves it blank.
     */
    private void clearMultiDraweeView(MultiDraweeView multiDraweeView, int index) {
        GalleryLog.debug(TAG, "MonthViewHolder.clearMultiDraweeView");
        multiDraweeView.getHierarchy(index).setFailureImage(null);
        multiDraweeView.setImageUri(null, index);
    }

    private static boolean isFailureDrawableNeedInit() {
        return sFrescoEmptyMonthDrawable == null || sDamageVideoDrawable == null;
    }

    private static void setFailureDrawable(Context context) {
        Resources expandResources = context.getResources();
        sFrescoEmptyMonthDrawable =
            ResourceUtils.getDrawable(expandResources, R.drawable.pic_gallery_album_fresco_empty_month);
        if (ProductShape.isHomeVision()) {
            sDamageVideoDrawable = ResourceUtils.getDrawable(expandResources, R.drawable.tv_ic_gallery_list_damage_video);
        } else {
            sDamageVideoDrawable = ResourceUtils.getDrawable(expandResources, R.drawable.ic_gallery_list_damage_video);
        }
    }

    public void setControllerStatus(boolean isDisable) {
        mIsDisableController = isDisable;
    }

    public void setSelectionImageClickListener(SelectionImageClickListener listener) {
        mSelectListener = listener;
    }

    /**
     * A remote placeholder item gets no failure image: it keeps any existing placeholder, or else
     * gets the centered empty-month drawable. Any other item gets a type-specific failure image,
     * and its placeholder is reset before the pooled-bitmap lookup.
     */
    protected void setFailureImage(MediaItem mediaItem, GenericDraweeHierarchy imageHierarchy) {
        if (mediaItem == null || imageHierarchy == null) {
            return;
        }
        if (mediaItem.isRemotePlaceholder()) {
            imageHierarchy.setFailureImage(null);
            if (imageHierarchy.hasPlaceholderImage()) {
                return;
            }
            imageHierarchy.setPlaceholderImage(sFrescoEmptyMonthDrawable, ScalingUtils.ScaleType.CENTER);
        } else {
            imageHierarchy.setFailureImage(getFailureDrawable(mediaItem), ScalingUtils.ScaleType.CENTER);
            imageHierarchy.setPlaceholderImage(null);
            setPlaceholderImage(imageHierarchy, mediaItem);
        }
    }

    private Drawable getFailureDrawable(MediaItem mediaItem) {
        // A video shows the damaged-video drawable on failure, and any other item shows the
        // empty-month drawable.
        return mediaItem instanceof IVideo ? sDamageVideoDrawable : sFrescoEmptyMonthDrawable;
    }

    /**
     * At most one hint is held at a time. With none held, a pooled bitmap that matches the item's
     * path and modification time becomes the placeholder, rotated when the item's rotation is
     * nonzero, and the item is remembered. With a different item held, the placeholder is cleared
     * and the hint released so a later call can look it up again.
     */
    private void setPlaceholderImage(GenericDraweeHierarchy imageHierarchy, MediaItem unImportantItem) {
        TraceControllerUtils.beginSection("setPlaceholderImage");
        if (mLastHintItem == null) {
            Bitmap cache = GalleryPool.get(unImportantItem.getPath(), unImportantItem.getDateModifiedInSec());
            if (cache != null) {
                if (unImportantItem.getRotation() != 0) {
                    cache = BitmapUtils.rotateBitmap(cache, unImportantItem.getRotation(), false);
                }
                imageHierarchy.setPlaceholderImage(new BitmapDrawable(cache));
                mLastHintItem = unImportantItem;
            }
        } else if (mLastHintItem != unImportantItem) {
            imageHierarchy.setPlaceholderImage(null);
            mLastHintItem = null;
        }
        TraceControllerUtils.endSection();
    }

    /**
     * 在未设置点击监听时设置点击监听事件
     *
     * @param view view
     */
    protected void updateViewClickListener(View view) {
        if (view == null) {
            return;
        }
        if (view.hasOnClickListeners()) {
            return;
        }
        view.setOnClickListener(mClickListener);
    }
}
