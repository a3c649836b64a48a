/*
 * Keeps a sliding window of media items around the current photo and loads their screen nails and
 * region decoders on a thread pool for the photo browser. The model fills a 32-slot ring buffer,
 * mData, indexed by position modulo its length over a content range. A seven-position active range
 * decides which paths get an ImageEntry in mImageCache. updateImageRequests walks a fixed priority
 * order and stops at the first request that has, or now gets, a running task. Each job listener
 * posts its result to the main handler, which stores it, refreshes the tile provider for the
 * current photo, notifies the presenter and calls updateImageRequests again, so loading advances
 * one step per finished job. No requests run until resume sets the adapter active, and pause keeps
 * only the entries of the current photo and its two neighbours.
 */
package com.huawei.gallery.view.app.singlephoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.os.Handler;
import android.util.Pair;

import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.BitmapPool;
import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.LocalMediaItem;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.video.IVideo;
import com.android.gallery3d.dft.DftErrorCode;
import com.android.gallery3d.dft.DftUtil;
import com.android.gallery3d.ui.TileImageViewAdapter;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.DisplayEngineProcessUtils;
import com.android.gallery3d.util.EmuiHelper;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.FutureListener;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MediaSetUtils;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.android.gallery3d.util.PerformanceRadarUtils;
import com.android.gallery3d.util.ThreadPool;
import com.android.gallery3d.util.TraceControllerUtils;
import com.android.gallery3d.util.exception.DisplayEngineProcessThumbnailException;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.app.plugin.PhotoFragmentPlugin;
import com.huawei.gallery.contracts.PhotoBrowserContract;
import com.huawei.gallery.displayengine.DisplayEngine;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.gallery.view.ui.ScreenNail;
import com.huawei.gallery.view.ui.TileProperty;
import com.huawei.gallery.view.ui.TiledScreenNail;
import com.huawei.photos.R;
import com.huawei.util.PlayVideoUtils;
import com.huawei.util.ProductShape;
import com.huawei.util.SystemPropertiesManager;
import com.huawei.util.VideoProcessStartInstance;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * this is Adapter for loading photo data. it will load data around the currrent
 * photo.
 *
 */
public class PhotoDataAdapter implements PhotoBrowserContract.DataModel {
    private static final String TAG = LogTags.getAppTag(PhotoDataAdapter.class.getSimpleName());
    private static final boolean DISPLAY_OPTIMIZATION_ENABLE = DisplayEngine.isDisplayEngineEnable();

    /**
     * Neighbours loaded on each side of the current photo, so IMAGE_CACHE_SIZE is 3 + 1 + 3 = 7
     * positions in the active range.
     */
    private static final int SCREEN_NAIL_MAX = 3;
    private static final int IMAGE_CACHE_SIZE = 2 * SCREEN_NAIL_MAX + 1;
    /**
     * Length of the mData ring: position i lives in slot i % 32, so positions 5 and 37 share slot
     * 5.
     */
    private static final int DATA_CACHE_SIZE = 32;
    /**
     * The content range is rebuilt when its recomputed start moves more than this many positions
     * from the old start.
     */
    private static final int MIN_LOAD_COUNT = 8;
    /**
     * Tags passed to FullImageListener so updateFullImage knows which of the two decoder fields a
     * result fills.
     */
    private static final int FIRST_REGION_DECODER = 1;
    private static final int SECOND_REGION_DECODER = 2;

    /**
     * Request kinds used by IMAGE_FETCH_SEQ: BIT_SCREEN_NAIL and BIT_FULLSCREEN_NAIL both submit a
     * ScreenNailJob into screenNailTask, BIT_FULL_IMAGE submits region decoder jobs, and
     * BIT_BACK_FULLSCREEN_NAIL submits the auto beauty original image job.
     */
    private static final int BIT_SCREEN_NAIL = 1;
    private static final int BIT_FULL_IMAGE = 2;
    private static final int BIT_FULLSCREEN_NAIL = 3;
    private static final int BIT_BACK_FULLSCREEN_NAIL = 4;

    /**
     * Tile source for whatever updateTileProvider last set for the current photo; its constructor
     * flag comes from a system property whose default follows a platform version check.
     */
    private final TileImageViewAdapter mTileProvider = new TileImageViewAdapter(
            SystemPropertiesEx.getBoolean("hw_mc.gallery3d.decode_hme", !EmuiHelper.isEmuiVersionHigher1001()));

    private PhotoBrowserContract.Presenter mPresenter;
    private PhotoBrowserContract.Model mModel;
    private Context mContext;
    private final ThreadPool mThreadPool;
    private Handler mMainHandler;

    /**
     * Ring buffer of items for positions in [mContentStart, mContentEnd); slots outside that range
     * are nulled by updateSlidingWindow.
     */
    private final MediaItem[] mData = new MediaItem[DATA_CACHE_SIZE];
    /**
     * Half-open range of positions that may hold an item in mData; getMediaItem, getItemInternal
     * and addPhoto reject offsets outside it.
     */
    private int mContentStart = 0;
    private int mContentEnd = 0;
    private final Map<Path, ImageEntry> mImageCache = new HashMap<Path, ImageEntry>(
            IMAGE_CACHE_SIZE);

    /**
     * Half-open range of at most IMAGE_CACHE_SIZE positions around mCurrentIndex; only these get
     * ImageEntry objects and tasks.
     */
    private int mActiveStart = 0;
    private int mActiveEnd = 0;
    private int mCurrentIndex;
    private int mSize = 0;
    private Path mItemPath;
    private boolean mIsActive;
    private boolean mNeedFullImage;
    private int mCameraIndex = -1; // the index for the camera
                                   // preview if exists
    private volatile boolean mNeedTryStartLocalVideoProcessOnce = false; // start the local video process once after resume

    /**
     * Resetting every requested version to -1 makes each entry look never requested, so the next
     * updateImageRequests resubmits jobs, which reload images after the multi-window mode changes.
     */
    private final MultiWindowStatusHolder.IMultiWindowModeChangeListener mMultiWindowModeChangeListener =
            inMultiWindowMode -> {
                GalleryLog.debug(TAG, "multiWindowModeChangeCallback "
                        + inMultiWindowMode);

                for (ImageEntry entry : mImageCache.values()) {
                    entry.requestedScreenNail = -1;
                    entry.requestedFullImage = -1;
                    entry.requestedBackScreenNail = -1;
                }

                updateImageRequests();
            };
    /**
     * Data version of the current item at the last accepted setCurrentPhoto, compared to refresh a
     * "distribute" item whose path and offset did not change.
     */
    private long mPreVersion;

    /**
     * Leaves the adapter inactive; no image work starts until resume sets mIsActive.
     */
    public PhotoDataAdapter(AbstractGalleryActivity activity, PhotoBrowserContract.Presenter presenter,
            PhotoBrowserContract.Model model) {
        TiledScreenNail.setLoadingTip(activity.getString(R.string.loading));
        mContext = activity.getAndroidContext();
        mPresenter =  Utils.checkNotNull(presenter);
        mModel = Utils.checkNotNull(model);
        mThreadPool = activity.getThreadPool();
        mNeedFullImage = true;
        mMainHandler = new Handler();
        updateSlidingWindow();
    }

    /**
     * Like getItem but without the active flag or active range check; it needs the position inside
     * both [0, mSize) and the content range, else null.
     */
    private MediaItem getItemInternal(int index) {
        if (index < 0 || index >= mSize || index < mContentStart || index >= mContentEnd) {
            return null;
        }
        return mData[index % DATA_CACHE_SIZE];
    }

    private Path getPath(int index) {
        MediaItem item = getItemInternal(index);
        return (item == null) ? null : item.getPath();
    }

    /**
     * Runs on the main thread after a ScreenNailJob finishes. A result whose entry was removed, or
     * whose task was replaced, is recycled so a stale bitmap is not kept.
     */
    private void updateScreenNail(Path path, Future<ScreenNail> future) {
        ImageEntry entry = mImageCache.get(path);
        ScreenNail screenNail = future.get();
        if (entry == null || entry.screenNailTask != future) {
            if (screenNail != null) {
                screenNail.recycle();
            }
            return;
        }
        // A null result marks the entry as failed but leaves the previous screenNail in place.
        entry.failToLoad = (screenNail == null);
        entry.screenNailTask = null;
        // An existing TiledScreenNail, such as a placeholder, gets the new result through combine,
        // and the combined object becomes the stored screen nail.
        if (entry.screenNail instanceof TiledScreenNail) {
            TiledScreenNail original = (TiledScreenNail) entry.screenNail;
            screenNail = original.combine(screenNail);
        }
        if (screenNail != null) {
            entry.screenNail = screenNail;
            entry.currentScreenNail = screenNail;
        }
        updateScreenNail(path, future, entry,true);
    }

    /**
     * Finds the offset of path within ±SCREEN_NAIL_MAX of the current position by reference
     * comparison, asks the presenter to redraw that slot, and always ends with updateImageRequests
     * so the next queued load starts even when the path is no longer near the current photo.
     */
    private void updateScreenNail(Path path, Future<ScreenNail> future,
            ImageEntry entry, boolean giveMeScreenNail) {
        for (int i = -SCREEN_NAIL_MAX; i <= SCREEN_NAIL_MAX; ++i) {
            Path p = getPath(mCurrentIndex + i);
            if (path == p) {
                if (i == 0) {
                    // The camera-to-review timing ends only for a delivered screen nail, and at
                    // position 0 only when that nail did not come from the camera cache.
                    if (giveMeScreenNail
                            && (mCurrentIndex != 0 || shouldReportCameraPreview(future))) {
                        PerformanceRadarUtils.Reporter.CAMERA_SEE_TO_REVIEW.end(null);
                    }
                    MediaItem item;
                    MediaObject object = path.getObject();
                    if (object instanceof MediaItem) {
                        item = (MediaItem) object;
                        long operation = item.getSupportedOperations();
                        // 0x40: the item supports full image decoding
                        if ((operation & 0x40L) != 0L) {
                            entry.width = item.getWidth();
                            entry.height = item.getHeight();
                        }
                    }
                    // Only the current photo feeds the tile provider; neighbours just get a
                    // presenter update.
                    updateTileProvider(entry);
                }
                mPresenter.updatePhoto(mCurrentIndex + i);
                break;
            }
        }
        updateImageRequests();
    }

    /**
     * Returns true unless the future produced a TiledScreenNail whose bitmap came from cache; a
     * null or cancelled future also returns true.
     */
    private boolean shouldReportCameraPreview(Future<ScreenNail> future) {
        if (future == null || future.isCancelled()) {
            return true;
        }
        ScreenNail screenNail = future.get();
        if (!(screenNail instanceof TiledScreenNail)) {
            return true;
        }
        return !((TiledScreenNail) screenNail).isBitmapFromCache();
    }

    /**
     * Runs on the main thread for each region decoder result. The first decoder also records
     * decoderWidth and decoderHeight, which updateTileProvider compares with the entry size before
     * attaching decoders. Stale results go to processFutureResult, which recycles the decoder.
     */
    private void updateFullImage(Path path, Future<BitmapRegionDecoder> future, int decoderWidth, int decoderHeight,
            int decoderNum) {
        TraceControllerUtils.traceBegin("PhotoDataAdapter.updateFullImage decoderIndex=" + decoderNum);
        ImageEntry entry = mImageCache.get(path);
        if (decoderNum == FIRST_REGION_DECODER) {
            if (entry == null || entry.fullImageTask != future) {
                processFutureResult(future);
                return;
            }
            entry.fullImageTask = null;
            entry.fullImage = future.get();
            entry.decoderWidth = decoderWidth;
            entry.decoderHeight = decoderHeight;
            entry.width = decoderWidth;
            entry.height = decoderHeight;
        } else if (decoderNum == SECOND_REGION_DECODER) {
            if (entry == null || entry.fullImageTask2 != future) {
                processFutureResult(future);
                return;
            }
            entry.fullImageTask2 = null;
            entry.fullImage2 = future.get();
            entry.width = decoderWidth;
            entry.height = decoderHeight;
        }

        // With display optimization on, the photo is shown at full resolution only once both
        // decoders are present. For example, if the first decoder arrives while fullImage2 is
        // still null, only updateImageRequests runs.
        boolean goodToShow = true;
        if (DISPLAY_OPTIMIZATION_ENABLE) {
            if (entry.fullImage2 == null) {
                goodToShow = false;
            }
        }

        if (entry.fullImage != null && goodToShow && path == getPath(mCurrentIndex)) {
            updateTileProvider(entry);
            mPresenter.updatePhoto(mCurrentIndex);
        }
        // Called even when nothing was shown, so request processing continues with the next item
        // in IMAGE_FETCH_SEQ.
        updateImageRequests();
        TraceControllerUtils.traceEnd();
    }

    /**
     * Compares the entry with a snapshot from getCurrentItemReloadJobVersion. Work is finished
     * when the screen nail version requested now is greater than the snapshot and its task is
     * done, and, for items with the full-image bit, the same holds for the full image. For
     * example, snapshot (5, 5) and requestedScreenNail 6 with no task on an item without that bit
     * gives true. A missing item, path, version or entry also counts as finished.
     */
    public boolean isItemAllReloadJobFinished(MediaItem item, Pair<Long, Long> version) {
        if (item == null || item.getPath() == null || version == null ) {
            return true;
        }

        ImageEntry entry = mImageCache.get(item.getPath());
        if (entry == null) {
            return true;
        }

        if (entry.requestedScreenNail > version.first && entry.screenNailTask == null) {
            return (item.getSupportedOperations() & 0x40L) == 0L
                    || (entry.requestedFullImage > version.second
                            && entry.fullImageTask == null && entry.fullImageTask2 == null);
        }

        return false;
    }

    /**
     * Snapshots the requested screen nail and full image versions; -1 for both when there is no
     * item, path or entry.
     */
    public Pair<Long, Long> getCurrentItemReloadJobVersion(MediaItem item) {
        Long invalidVersion = -1L;
        if (item == null || item.getPath() == null) {
            return new Pair<Long, Long>(invalidVersion, invalidVersion );
        }

        ImageEntry entry = mImageCache.get(item.getPath());
        if (entry == null) {
            return new Pair<Long, Long>(invalidVersion, invalidVersion );
        }

        return new Pair<Long, Long>(entry.requestedScreenNail, entry.requestedFullImage);
    }

    /**
     * Also closes the trace opened in updateFullImage, because updateFullImage returns early on
     * this path and skips its own traceEnd.
     */
    private void processFutureResult(Future<BitmapRegionDecoder> future) {
        if (future == null) {
            TraceControllerUtils.traceEnd();
            return;
        }

        BitmapRegionDecoder decoder = future.get();
        if (decoder != null) {
            decoder.recycle();
        }
        TraceControllerUtils.traceEnd();
    }

    /**
     * mIsActive must be set before the updates below, because getItem and updateImageRequests do
     * nothing while inactive.
     */
    @Override
    public void resume() {
        TraceControllerUtils.traceBegin("PhotoDataAdapter.resume");
        mIsActive = true;
        synchronized (this) {
        	mNeedTryStartLocalVideoProcessOnce = true;
        }
        // Rereads the whole content range from the model and then builds entries and requests for
        // it in one pass.
        updateDataCache();
        updateImageCache();
        updateImageRequests();
        if (DisplayEngine.isSupportWideColorGamut()) {
            MultiWindowStatusHolder.registerMultiWindowModeChangeListener(mMultiWindowModeChangeListener, false);
        }
        TraceControllerUtils.traceEnd();
    }

    /**
     * Refills each content slot from the model, storing null for absent items, through the
     * addPhoto overload that skips per-item cache updates.
     */
    private void updateDataCache() {
        int start = mContentStart;
        int end = mContentEnd;

        for (int i = start; i < end; i++) {
            MediaItem mediaItem = mModel.get(i).orElse(null);
            addPhoto(mediaItem, i, false);
        }
    }
    @Override
    public void pause() {
        TraceControllerUtils.traceBegin("PhotoDataAdapter.pause");

        // Must run while mIsActive is still true: getRestoreImageEntry reads items through
        // getItem, which returns null when inactive, and then nothing would be kept.
        Map<Path, ImageEntry> toBeRestoredImageEntry = getRestoreImageEntry();

        mIsActive = false;

        // The current photo and its neighbours were already taken out of the map, so only the
        // others are cancelled and have their screen nails recycled here.
        for (ImageEntry entry : mImageCache.values()) {
            if (entry == null || toBeRestoredImageEntry.containsValue(entry)) {
                continue;
            }

            if (entry.fullImageTask != null) {
                entry.fullImageTask.cancel();
            }

            if (entry.fullImageTask2 != null) {
                entry.fullImageTask2.cancel();
            }

            if (entry.screenNailTask != null) {
                entry.screenNailTask.cancel();
            }

            if (entry.screenNail != null) {
                entry.screenNail.recycle();
            }

        }

        mImageCache.clear();

        // Kept entries go back with their tasks and images intact, so the photo can be shown at
        // once after resume.
        restoreImageEntry(toBeRestoredImageEntry);

        if (DisplayEngine.isSupportWideColorGamut()) {
            MultiWindowStatusHolder.unregisterMultiWindowModeChangeListener(mMultiWindowModeChangeListener);
        }
        TraceControllerUtils.traceEnd();
    }

    /**
     * Removes the entries for positions current-1 to current+1 from mImageCache and returns them.
     * A path without an entry is stored with a null value, which restoreImageEntry skips.
     */
    private Map<Path, ImageEntry> getRestoreImageEntry() {
        Map<Path, ImageEntry> toBeRestoredImageEntry = new HashMap<Path, ImageEntry>(3);
        for (int i = mCurrentIndex - 1; i <= mCurrentIndex + 1; i++) {
            MediaItem item = getItem(i);
            if (item == null) {
                continue;
            }

            Path path = item.getPath();
            if (path == null) {
                continue;
            }

            ImageEntry entry = mImageCache.remove(path);
            toBeRestoredImageEntry.put(path, entry);
        }
        return toBeRestoredImageEntry;
    }

    private void restoreImageEntry(Map<Path, ImageEntry> toBeRestoredImageEntry) {
        if (toBeRestoredImageEntry == null) {
            return;
        }

        for (Map.Entry<Path, ImageEntry> entry : toBeRestoredImageEntry.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }

            mImageCache.put(entry.getKey(), entry.getValue());
            GalleryLog.debug(TAG, "pause, put image info in mImageCache of path: "
                    + LogUtils.garbleFilePath(entry.getKey().toString()));
        }
    }

    /**
     * Returns null for positions outside [0, mSize) or while inactive, asserts the position lies
     * in the active range, and returns null outside the content range.
     */
    private MediaItem getItem(int index) {
        if (index < 0 || index >= mSize || !mIsActive) {
            return null;
        }
        Utils.assertTrue(index >= mActiveStart && index < mActiveEnd);
        if (index < mContentStart || index >= mContentEnd) {
            return null;
        }
        return mData[index % DATA_CACHE_SIZE];
    }

    /**
     * Returns the entry's currentScreenNail for a position in both the active range and the
     * content range while active; any other case logs and returns null.
     */
    @Override
    public ScreenNail getScreenNail(int index) {
        if (index < 0 || index >= mSize || !mIsActive) {
            GalleryLog.warning(TAG, String.format(Locale.ENGLISH, "size:%s, index:%s invalid or not active. active =%s",
                    mSize, index, mIsActive));
            return null;
        }
        if (index < mActiveStart || index >= mActiveEnd) {
            GalleryLog.warning(TAG, String.format(Locale.ENGLISH,
                    " item(%s) added Out of Range[%s,%s), screennail will be null ", index, mActiveStart, mActiveEnd));
            return null;
        }

        MediaItem item = getItem(index);
        if (item == null) {
            GalleryLog.warning(TAG, "item is null for ScreenNail " + index);
            return null;
        }
        ImageEntry entry = mImageCache.get(item.getPath());
        if (entry == null) {
            GalleryLog.warning(TAG, "image cache is null for " + index);
            return null;
        }

        boolean isScreenNailUnavaliable = entry.currentScreenNail == null && index != mCurrentIndex;
        // In this case we want to retry decoding, so do nothing.
        if (entry.failToLoad && isScreenNailUnavaliable) {
            // Do nothing.
        } else if (entry.failToLoad && index == mCurrentIndex) {
            // The current photo failed to load: its entry is pushed to the tile provider again,
            // which clears the provider when the entry has no screen nail.
            GalleryLog.debug(TAG, "the entry is fail to load, and use this method: updateTileProvider()");
            updateTileProvider(entry);
        }
        return entry.currentScreenNail;
    }

    @Override
    public ScreenNail getScreenNail() {
        // Null until setCurrentPhoto has recorded a current path.
        return mItemPath == null ? null : getScreenNail(mCurrentIndex);
    }

    @Override
    public boolean isVideo(int index) {
        MediaItem item = getItem(index);
        // media type 4 is video
        return item != null && item.getMediaType() == 4;
    }

    @Override
    public int getImageHeight() {
        // These getters report the state set into the tile provider by the last
        // updateTileProvider, that is, the current photo only.
        return mTileProvider.getImageHeight();
    }

    @Override
    public int getImageWidth() {
        return mTileProvider.getImageWidth();
    }

    @Override
    public int getLevelCount() {
        return mTileProvider.getLevelCount();
    }

    @Override
    public Bitmap getTile(TileProperty tileProperty, BitmapPool bitmapPool) {
        return mTileProvider.getTile(tileProperty, bitmapPool);
    }

    /**
     * Checks only the content range, not mSize or the active flag, so an empty slot inside the
     * range returns null.
     */
    @Override
    public MediaItem getMediaItem(int offset) {
        if (offset < mContentStart || offset >= mContentEnd) {
            return null;
        }
        return mData[offset % DATA_CACHE_SIZE];
    }

    @Override
    public MediaItem getCurrentMediaItem() {
        return getMediaItem(mCurrentIndex);
    }

    @Override
    public void addPhoto(MediaItem photo, int offset) {
        addPhoto(photo, offset, true);
    }

    /**
     * Stores the item in slot offset % DATA_CACHE_SIZE; for example, offset 40 goes to slot 8.
     * Offsets outside the content range are logged and dropped. With updateImageEntry true the
     * entries and requests are rebuilt right away.
     */
    private void addPhoto(MediaItem photo, int offset, boolean updateImageEntry) {
        if (offset < mContentStart || offset >= mContentEnd) {
            GalleryLog.warning(TAG, String.format(Locale.ENGLISH,
                    " item(%s) added Out of Range[%s,%s) ", offset, mContentStart, mContentEnd));
            return;
        }
        mData[offset % DATA_CACHE_SIZE] = photo;

        if (updateImageEntry) {
            updateImageCache();
            updateImageRequests();
        }
    }

    /**
     * Moves the current photo. A repeat call with the same path and offset returns at once, unless
     * the path prefix is "distribute" and the item's data version changed. Otherwise the windows,
     * data, image entries, requests and tile provider are updated in that order, each step using
     * the result of the one before.
     */
    @Override
    public void setCurrentPhoto(MediaItem item, int offset) {
        if (item == null) {
            return;
        }

        long startTime = System.currentTimeMillis();
        Path path = item.getPath();

        if (mItemPath == path && mCurrentIndex == offset) {
            // a distributed item is refreshed when its data version changes
            if (!"distribute".equals(path.getPrefix())
                    || mPreVersion == item.getDataVersion()) {
                return;
            }
            GalleryLog.info(TAG,"Distribute item version changed, update; item = "
                    + LogUtils.garbleFileName(item.getDisplayName()));
        }
        TraceControllerUtils.traceBegin("PhotoDataAdapter.setCurrentPhoto");
        // Recorded before the update steps so the next repeat call compares against this version.
        mPreVersion = item.getDataVersion();
        mItemPath = path;
        mCurrentIndex = offset;

        updateSlidingWindow();
        updateDataCache(); // avoid from data list being changed like prefetching
        updateImageCache();
        updateImageRequests();
        updateTileProvider();

        TraceControllerUtils.traceEnd();
        GalleryLog.debug(TAG, "set current with: " + offset + ", cost time: "
                + (System.currentTimeMillis() - startTime));
    }

    /**
     * Only the windows move here; items and image entries are rebuilt on the next setCurrentPhoto
     * or resume.
     */
    @Override
    public void setSize(int size) {
        mSize = size;
        updateSlidingWindow();
    }

    @Override
    public int getSize() {
        return mSize;
    }

    /**
     * Clears the tile provider when the current path has no entry, and always asks the presenter
     * to redraw the current position.
     */
    private void updateTileProvider() {
        long startTime = System.currentTimeMillis();
        ImageEntry entry = mImageCache.get(getPath(mCurrentIndex));
        if (entry == null) {
            mTileProvider.clear();
        } else {
            updateTileProvider(entry);
        }
        mPresenter.updatePhoto(mCurrentIndex);

        GalleryLog.debug(TAG, "update tile provider cost time: "
                + (System.currentTimeMillis() - startTime));
    }

    /**
     * Auto beauty images show currentScreenNail and others show screenNail. Region decoders are
     * attached only when present, allowed by display optimization, and made at the entry's current
     * size; otherwise the screen nail alone is shown, sized by the entry or, when that size is
     * unknown (zero or less), by the nail itself.
     */
    private void updateTileProvider(ImageEntry entry) {
        TraceControllerUtils.traceBegin("PhotoDataAdapter.updateTileProvider");
        Path path = getPath(mCurrentIndex);
        MediaItem item = path == null ? null : (MediaItem) path.getObject();
        ScreenNail screenNail;
        if (item != null && item.isAutoBeautyImage()) {
            // auto beauty images show the current screen nail
            screenNail = entry.currentScreenNail;
        } else {
            screenNail = entry.screenNail;
        }

        BitmapRegionDecoder regionDecoder = entry.fullImage;
        BitmapRegionDecoder regionDecoder2 = entry.fullImage2;
        if (screenNail != null) {
            boolean goodToShow = true;
            if (DISPLAY_OPTIMIZATION_ENABLE) {
               if (regionDecoder2 == null) {
                   goodToShow = false;
               }
            }

            if (regionDecoder != null && goodToShow) {
                mTileProvider.setScreenNail(screenNail, entry.width, entry.height);
                // The entry size can change after decoding, for example through the item size
                // written in updateScreenNail; on a mismatch the decoder is not attached.
                if (entry.decoderWidth == entry.width && entry.decoderHeight == entry.height) {
                    mTileProvider.setRegionDecoder(regionDecoder, entry.width, entry.height);
                }
                if (regionDecoder2 != null && entry.decoderWidth == entry.width && entry.decoderHeight == entry.height) {
                    mTileProvider.setRegionDecoder2(regionDecoder2, entry.width, entry.height);
                }
            } else {
                int width = entry.width, height = entry.height;
                if (width <= 0 || height <= 0) {
                    width = screenNail.getWidth();
                    height = screenNail.getHeight();
                }
                mTileProvider.setScreenNail(screenNail, width, height);
            }

            if (item != null) {
                mTileProvider.setFilePath(item.getFilePath());
                GalleryLog.debug(TAG, " set file:" + LogUtils.garbleFilePath(item.getFilePath()));
            }
        } else {
            mTileProvider.clear();
        }
        TraceControllerUtils.traceEnd();
    }

    /**
     * Recomputes both windows around mCurrentIndex. With mSize 100 and current 50, the active
     * range is [47, 54) and the candidate content range is [34, 66). With mSize 5 and current 4,
     * the start 1 is clamped to max(0, 5 - 7) = 0, giving [0, 5).
     */
    private void updateSlidingWindow() {
        int start = mCurrentIndex - SCREEN_NAIL_MAX;
        int maxStart = mSize - IMAGE_CACHE_SIZE;
        start = Utils.clamp(start,0, Math.max(0, maxStart));

        int end = Math.min(mSize, start + IMAGE_CACHE_SIZE);

        // Returns early when the active range did not move, leaving the content range unchanged as
        // well.
        if (mActiveStart == start && mActiveEnd == end) {
            return;
        }

        mActiveStart = start;
        mActiveEnd = end;

        // The content range stays as it is unless it no longer covers the active range or its
        // start would move by more than MIN_LOAD_COUNT. With content [34, 66), moving the current
        // position to 55 gives a candidate start of 39, 5 away, so it is kept; moving to 60 gives
        // 44, 10 away, so it is rebuilt.
        int contentStart = Utils.clamp(
                mCurrentIndex - DATA_CACHE_SIZE / 2, 0, Math.max(0, mSize
                        - DATA_CACHE_SIZE));
        int contentEnd = Math.min(mSize, contentStart
                + DATA_CACHE_SIZE);

        // If the new range and the old range overlaps too little, reset it.
        if (mContentStart > mActiveStart || mContentEnd < mActiveEnd
                || Math.abs(contentStart - mContentStart) > MIN_LOAD_COUNT) {
            // Clears slots of positions that leave the range so getItem and getMediaItem return
            // null for them rather than an old item.
            for (int i = mContentStart; i < mContentEnd; ++i) {
                if (i < contentStart || i >= contentEnd) {
                    mData[i % DATA_CACHE_SIZE] = null;
                }
            }
            mContentStart = contentStart;
            mContentEnd = contentEnd;
        }
    }

    /**
     * One step of the request order: an offset from the current position plus the request kind.
     */
    private static class ImageFetch {
        int indexOffset;
        int imageBit;

        ImageFetch(int indexOffset, int imageBit) {
            this.indexOffset = indexOffset;
            this.imageBit = imageBit;
        }
    }

    /**
     * Fifteen steps, 3 + 2 * 6: the current photo's screen nail, full image and auto beauty
     * original, then neighbour screen nails at +1, -1, +2, -2, up to ±6. The far offsets matter
     * near an edge: with current 0 and mSize 10 the active range is [0, 7), so +6 is loaded.
     */
    private static final ImageFetch IMAGE_FETCH_SEQ[];
    static {
        int k = 0;
        IMAGE_FETCH_SEQ = new ImageFetch[3 + 2 * (IMAGE_CACHE_SIZE - 1)];
        IMAGE_FETCH_SEQ[k++] = new ImageFetch(0, BIT_FULLSCREEN_NAIL);
        IMAGE_FETCH_SEQ[k++] = new ImageFetch(0, BIT_FULL_IMAGE);
        IMAGE_FETCH_SEQ[k++] = new ImageFetch(0, BIT_BACK_FULLSCREEN_NAIL);
        for (int i = 1; i < IMAGE_CACHE_SIZE; i++) {
            IMAGE_FETCH_SEQ[k++] = new ImageFetch(i, BIT_SCREEN_NAIL);
            IMAGE_FETCH_SEQ[k++] = new ImageFetch(-i, BIT_SCREEN_NAIL);
        }
    }

    /**
     * Starts or keeps at most one screen nail or full image task. The loop stops at the first step
     * that has a running task for the current version or just submitted one; steps already done at
     * that version return null and are passed over. Every other running screen nail or full image
     * task is then cancelled with its version reset to -1, so a later pass submits it again.
     */
    private void updateImageRequests() {
        if (!mIsActive) {
            return;
        }
        TraceControllerUtils.traceBegin("PhotoDataAdapter.updateImageRequests");
        int currentIndex = mCurrentIndex;
        // Skips work until the ring slot for the current position holds the same Path object that
        // setCurrentPhoto recorded.
        MediaItem item = mData[currentIndex % DATA_CACHE_SIZE];
        if (item == null || item.getPath() != mItemPath) {
            TraceControllerUtils.traceEnd();
            return;
        }

        GalleryLog.debug(TAG, "updateImageRequests item = "
                + LogUtils.garbleFileName(item.getDisplayName()));

        Future<?> task = null;
        for (ImageFetch req : IMAGE_FETCH_SEQ) {
            int index = currentIndex + req.indexOffset;
            int imageBits = req.imageBit;
            // The full image step is skipped entirely while mNeedFullImage is false.
            if (imageBits == BIT_FULL_IMAGE && !mNeedFullImage) {
                continue;
            }
            task = startTaskIfNeeded(index, imageBits);
            if (task != null) {
                break;
            }
        }

        for (ImageEntry entry : mImageCache.values()) {
            if (entry.screenNailTask != null && entry.screenNailTask != task) {
                entry.screenNailTask.cancel();
                entry.screenNailTask = null;
                entry.requestedScreenNail = -1;
            }

            if (entry.fullImageTask != null && entry.fullImageTask != task) {
                entry.fullImageTask.cancel();
                entry.fullImageTask = null;
                entry.requestedFullImage = -1;

                // The second decoder is cancelled together with the first; when the first is the
                // chosen task, the second of the same entry keeps running.
                if (entry.fullImageTask2 != null) {
                    entry.fullImageTask2.cancel();
                    entry.fullImageTask2 = null;
                }
            }
        }
        TraceControllerUtils.traceEnd();
    }

    private boolean isTemporaryItem(MediaItem item) {
        // 1) it must be in the camera bucket and
        // 2) it's size must be zero and
        // 3) its width and height must be known and
        // 4) its date must not be more than 10 seconds ahead of now
        if (mCameraIndex < 0) {
            // mCameraIndex starts at -1, so this returns false until it is set to zero or more.
            return false;
        }
        if (!(item instanceof LocalMediaItem)) {
            return false;
        }

        LocalMediaItem localItem = (LocalMediaItem) item;
        if (localItem.getBucketId() != MediaSetUtils.getCameraBucketId()) {
            return false;
        }
        if (localItem.getSize() != 0) {
            return false;
        }
        if (localItem.getWidth() == 0) {
            return false;
        }
        if (localItem.getHeight() == 0) {
            return false;
        }
        // Accepts dates up to 10000 ms ahead: a date 5000 ms in the future passes, one 12000 ms
        // ahead does not.
        return localItem.getDateInMs() - System.currentTimeMillis() <= 10000 ;
    }

    /**
     * Builds an empty TiledScreenNail at the item's size; its loading tip is on only with a camera
     * index set and a known width and height.
     */
    private ScreenNail newPlaceholderScreenNail(MediaItem item) {
        int width = item.getWidth();
        int height = item.getHeight();
        TiledScreenNail screenNail = new TiledScreenNail(width, height);
        boolean showLoading = mCameraIndex >= 0 && width > 0 && height > 0;
        screenNail.enableLoadingTip(showLoading);
        return screenNail;
    }

    /**
     * True when the position has no entry or the item is not a GalleryMediaItem; otherwise true
     * only when the requested screen nail version differs from the item's display version.
     * Positions outside the content range return false.
     */
    public boolean needUpdate(int index) {
        if (index < mContentStart || index >= mContentEnd) {
            return false;
        }

        ImageEntry entry = mImageCache.get(getPath(index));
        MediaItem item = mData[index % DATA_CACHE_SIZE];

        if (entry == null || !(item instanceof GalleryMediaItem)) {
            return true;
        }

        return entry.requestedScreenNail != getDisplayDataVersion(item);
    }

    /**
     * Returns null for positions outside the active range or without an entry. It reuses a running
     * task for the current version when there is one, otherwise submits a new one if that version
     * was not requested yet.
     */
    private Future<?> startTaskIfNeeded(int index, int which) {
        TraceControllerUtils.traceBegin("PhotoDataAdapter.startTaskIfNeeded");
        if (index < mActiveStart || index >= mActiveEnd) {
            TraceControllerUtils.traceEnd();
            return null;
        }

        ImageEntry entry = mImageCache.get(getPath(index));
        if (entry == null) {
            TraceControllerUtils.traceEnd();
            return null;
        }

        MediaItem item = mData[index % DATA_CACHE_SIZE];
        Utils.assertTrue(item != null);

        long version = getDisplayDataVersion(item);
        // Positions other than the current one skip DRM items with a count limit.
        if (index != mCurrentIndex && item.isDrm() && item.hasCountConstraint()) {
            // drm item can be screennail only when viewing or detail page is
            // entered to avoid exhausting the limited access count a a waste.
            TraceControllerUtils.traceEnd();
            return null;
        }

        Future<?> future = getFutureTaskCreated(which, entry, item, version);
        if (future == null) {
            future = getFutureTaskNeedSubmit(which, entry, item, version);
        }

        TraceControllerUtils.traceEnd();
        return future;
    }

    /**
     * GalleryMediaItem has a separate display version; other items use their data version.
     */
    private long getDisplayDataVersion(MediaItem item) {
        long version = -1;
        if (item instanceof GalleryMediaItem) {
            version = item.getDisplayDataVersion();
        } else {
            version = item.getDataVersion();
        }
        return version;
    }

    /**
     * Returns the running task already requested at this version, so updateImageRequests stops
     * there without submitting a duplicate. The original screen nail task counts only for auto
     * beauty items that need no original download.
     */
    private Future<?> getFutureTaskCreated(int which, ImageEntry entry, MediaItem item, long version) {
        boolean isScreenNailOk = false;
        if (which == BIT_SCREEN_NAIL || which == BIT_FULLSCREEN_NAIL) {
            isScreenNailOk = (entry.screenNailTask != null && entry.requestedScreenNail == version);
        }

        // the original screenTask need to decode and rotate
        boolean isAutoBeautyScreenNailOk = (item.isAutoBeautyImage() && which == BIT_BACK_FULLSCREEN_NAIL);
        boolean isRightBackVersion = (entry.originalScreenNailTask != null && entry.requestedBackScreenNail == version);
        if (isScreenNailOk) {
            return entry.screenNailTask;
        } else if (which == BIT_FULL_IMAGE
                && entry.fullImageTask != null && entry.requestedFullImage == version) {
            return entry.fullImageTask;
        } else if (isAutoBeautyScreenNailOk && isRightBackVersion && !PhotoFragmentPlugin.isNeedDownloadOriginImage(item)) {
            return entry.originalScreenNailTask;
        }
        return null;
    }

    /**
     * Submits when the requested version for the chosen kind differs from the current one. The
     * version is stored before submitting, so when the task finishes with its version equal, both
     * lookups return null and updateImageRequests moves on to the next step. Full images are
     * submitted only for items with the full-image bit.
     */
    private Future<?> getFutureTaskNeedSubmit(int which, ImageEntry entry, MediaItem item, long version) {
        boolean isAutoBeautyScreenNailOk = (which == BIT_BACK_FULLSCREEN_NAIL && entry.requestedBackScreenNail != version);
        boolean goodToSubmitFullImageTask = (which == BIT_FULL_IMAGE && entry.requestedFullImage != version);

        GalleryLog.debug(TAG, "getFutureTaskNeedSubmit: the screenNail get from mThreadPool, which = "
                + which + ", version = " + version + ", item.size = "
                + ((item != null) ? item.getSize() : 0) + " DISPLAY_OPTIMIZATION_ENABLE = "
                + DISPLAY_OPTIMIZATION_ENABLE);

        if (which == BIT_FULLSCREEN_NAIL && entry.requestedScreenNail != version) {
            entry.requestedScreenNail = version;
            entry.screenNailTask = mThreadPool.submit(new ScreenNailJob(item),
                    new ScreenNailListener(item));
            return entry.screenNailTask;
        } else if (which == BIT_SCREEN_NAIL && entry.requestedScreenNail != version) {
            entry.requestedScreenNail = version;
            entry.screenNailTask = mThreadPool.submit(new ScreenNailJob(item),
                    new ScreenNailListener(item));
            return entry.screenNailTask;
        } else if (item.isAutoBeautyImage() && isAutoBeautyScreenNailOk
                && !PhotoFragmentPlugin.isNeedDownloadOriginImage(item)) {
            entry.requestedBackScreenNail = version;
            entry.originalScreenNailTask = mThreadPool.submit(new AutoBeautyScreenNailJob(item), new OriginalScreenNailListener(item));
            return entry.originalScreenNailTask;
        } else if (goodToSubmitFullImageTask && (item.getSupportedOperations() & 0x40L) != 0) {
            entry.requestedFullImage = version;
            entry.fullImageTask = mThreadPool.submit(new FullImageJob(item), new FullImageListener(item));
            // With display optimization on, a second FullImageJob fills fullImage2; only the first
            // task is returned and tracked as the pass's task.
            if (DISPLAY_OPTIMIZATION_ENABLE == true) {
                entry.fullImageTask2 = mThreadPool.submit(new FullImageJob(item),
                        new FullImageListener(item, SECOND_REGION_DECODER));
            }
            return entry.fullImageTask;
        }
        return null;
    }

    /**
     * Cancels both decoder tasks and drops both decoders, and resets the version to -1 so the full
     * image is requested again if the item comes back within one position of the current one.
     */
    private void cancelFullImage(ImageEntry entry) {
		if (entry.fullImageTask != null) {
            entry.fullImageTask.cancel();
            entry.fullImageTask = null;
        }
        entry.fullImage = null;
        entry.decoderWidth = 0;
        entry.decoderHeight = 0;

        if (entry.fullImageTask2 != null) {
            entry.fullImageTask2.cancel();
            entry.fullImageTask2 = null;
        }
        entry.fullImage2 = null;

        entry.requestedFullImage = -1;
    }

    /**
     * Makes mImageCache match the items in the active range: existing entries are kept, missing
     * ones are created empty, and every other path is removed. Entries more than one position from
     * the current one lose their full image; with current 10, positions 8 and 12 do, 9 and 11 keep
     * theirs.
     */
    private void updateImageCache() {
        TraceControllerUtils.traceBegin("PhotoDataAdapter.updateImageCache");
        Set<Path> toBeRemoved = new HashSet<Path>(mImageCache.keySet());
        for (int i = mActiveStart; i < mActiveEnd; ++i) {
            MediaItem item = mData[i % DATA_CACHE_SIZE];
            if (item == null) {
                continue;
            }
            Path path = item.getPath();
            ImageEntry entry = mImageCache.get(path);
            toBeRemoved.remove(path);
            if (entry != null) {
                if (Math.abs(i - mCurrentIndex) > 1) {
                    cancelFullImage(entry);
                }
                // When the item's data version no longer matches the requested one, a placeholder
                // TiledScreenNail is resized to the item's width and height.
                if (entry.requestedScreenNail != item.getDataVersion()) {
                    if (entry.screenNail instanceof TiledScreenNail) {
                        TiledScreenNail s = (TiledScreenNail) entry.screenNail;
                        s.updatePlaceholderSize(item.getWidth(), item.getHeight());
                    }
                }
            } else {
                entry = new ImageEntry();
                mImageCache.put(path, entry);
            }
        }
        GalleryLog.debug(TAG,
                "updateImageCache: refresh the image cache, and size of Set<Path> = "
                        + toBeRemoved.size());
        removeUnusedCache(toBeRemoved);
        TraceControllerUtils.traceEnd();
    }

    /**
     * Removes each path from the map, cancels all its tasks and recycles its screen nails.
     */
    private void removeUnusedCache(Set<Path> toBeRemoved) {
        for (Path path : toBeRemoved) {
            TraceControllerUtils.traceBegin("for (Path " + path + " : toBeRemoved)");
            ImageEntry entry = mImageCache.remove(path);

            if (entry.fullImageTask != null) {
                entry.fullImageTask.cancel();
            }
            if (entry.fullImageTask2 != null) {
                entry.fullImageTask2.cancel();
            }
            if (entry.screenNailTask != null) {
                entry.screenNailTask.cancel();
            }
            if (entry.screenNail != null) {
                entry.screenNail.recycle();
            }
            if (entry.originalScreenNailTask != null) {
                entry.originalScreenNailTask.cancel();
            }
            if (entry.originalScreenNail != null) {
                entry.originalScreenNail.recycle();
            }
            TraceControllerUtils.traceEnd();
        }
    }

    @Override
    public void destroy() {
        GalleryLog.debug(TAG, "destroy");
        mTileProvider.clear();
        // The retained entries' tasks are cancelled and their region decoders recycled. Their screen
        // nails are not recycled: the close animation may still be showing the current one.
        for (ImageEntry entry : mImageCache.values()) {
            // Unlike pause, every entry is handled here and nothing is kept.
            if (entry.fullImageTask != null) {
                entry.fullImageTask.cancel();
            }
            if (entry.fullImageTask2 != null) {
                entry.fullImageTask2.cancel();
            }
            if (entry.fullImage != null) {
                entry.fullImage.recycle();
            }
            if (entry.fullImage2 != null) {
                entry.fullImage2.recycle();
            }
            if (entry.screenNailTask != null) {
                entry.screenNailTask.cancel();
            }
            if (entry.originalScreenNailTask != null) {
                entry.originalScreenNailTask.cancel();
            }
        }
        mImageCache.clear();
    }

    /**
     * Drops the model; buildConnect can attach one again.
     */
    @Override
    public void onDestroy() {
        mModel = null;
    }

    @Override
    public void buildConnect(PhotoBrowserContract.Model model) {
        mModel = model;
    }

    /**
     * Per-path load state for an item in the active range. Tasks are non-null only while running,
     * and the requested fields hold the version last submitted, or -1 when none is pending or
     * kept.
     */
    private static class ImageEntry {
        public ScreenNail originalScreenNail;
        /**
         * screenNail is the loaded thumbnail; currentScreenNail is what getScreenNail returns and
         * what auto beauty images show. Both are set together in updateScreenNail.
         */
        public ScreenNail screenNail;
        public ScreenNail currentScreenNail;
        public BitmapRegionDecoder fullImage;
        public BitmapRegionDecoder fullImage2;
        public Future<ScreenNail> screenNailTask;
        public Future<ScreenNail> originalScreenNailTask;// used for decoding original screennail of autoBeautyImage
        public Future<BitmapRegionDecoder> fullImageTask;
        public Future<BitmapRegionDecoder> fullImageTask2;
        /**
         * Display size of the photo, written from item dimensions or decoder dimensions, whichever
         * arrived last.
         */
        public int width;
        public int height;
        /**
         * Size of the first region decoder; updateTileProvider attaches decoders only when it
         * equals width and height.
         */
        private int decoderWidth;
        private int decoderHeight;
        public long requestedScreenNail = -1;
        public long requestedFullImage = -1;
        public long requestedBackScreenNail = -1; // the original screenNail for AutoBeautyImage
        /**
         * Set when the last screen nail job returned null; getScreenNail uses it to refresh the
         * tile provider for the current photo.
         */
        public boolean failToLoad = false;
    }

    /**
     * Produces a screen nail on a worker thread. It first uses a screen nail the item already has,
     * then a placeholder for a temporary camera item, then a decoded thumbnail, and finally the
     * item's cache image.
     */
    private class ScreenNailJob extends BaseJob<ScreenNail> {
        protected MediaItem mItem;

        ScreenNailJob(MediaItem item) {
            mItem = item;
        }

        /**
         * Chooses between two thumbnail type codes from the product shape and the lite-product
         * properties.
         */
        private int getThumbnailType() {
            if (ProductShape.isHomeVision()) {
                return 1;
            }

            return (!SystemPropertiesManager.getInstance().isLiteProduct()
                            || SystemPropertiesManager.getInstance().isSupportFullThumbLite())
                    ? 17
                    : 1;
        }

        @Override
        public ScreenNail run(ThreadPool.JobContext jc) {
            TraceControllerUtils.traceBegin("PhotoDataAdapter.ScreenNailJob.run");
            // The lock pairs with resume, so the one-time local video process start happens for at
            // most one job per resume.
            synchronized (PhotoDataAdapter.this) {
                if (mNeedTryStartLocalVideoProcessOnce && mItem.getMediaType() == 4
                    && !PlayVideoUtils.isItemSupportImmersivePlay(mContext, mItem)) {
                    VideoProcessStartInstance.getInstance().startLocalVideoProcess(
                            mContext, mItem == getCurrentMediaItem() ? mItem.getFilePath() : null, false);
                    mNeedTryStartLocalVideoProcessOnce = false;
                }
            }

            // A screen nail the item already holds is returned as is, without decoding or display
            // engine processing.
            ScreenNail screenNail = mItem.getScreenNail().orElse(null);

            if (screenNail != null) {
                TraceControllerUtils.traceEnd();
                GalleryLog.debug(TAG, "ScreenNailJob: Thumbnail already exists in the mItem");
                return screenNail;
            }

            if (isTemporaryItem(mItem)) {
                screenNail = newPlaceholderScreenNail(mItem);
                TraceControllerUtils.traceEnd();
                return screenNail;
            }

            Bitmap bitmap;
            TraceControllerUtils
                    .beginSection("PhotoDataAdapter.decode thumb for " + mItem.getDisplayName());
            GalleryLog.debug(TAG, "ScreenNailJob: start requestImage name: "
                    + LogUtils.garbleFileName(mItem.getDisplayName()));
            // Decoding uses the job context jc, so cancelling the task can stop it.
            bitmap = mItem.requestImage(getThumbnailType()).run(jc);
            TraceControllerUtils.endSection();

            if (bitmap != null) {
                TraceControllerUtils
                        .beginSection("PhotoDataAdapter.processDisplayEngine for " + bitmap);
                processThumbnailByDisplayEngine(bitmap);
                GalleryLog.debug(TAG,
                        "ScreenNailJob: the thumbnail get from DisplayEngine and bitmap.ByteCount = "
                                + bitmap.getByteCount()
                                + ", displayName: "
                                + LogUtils.garbleFileName(mItem.getDisplayName()));
                TraceControllerUtils.endSection();
            }

            return getScreenNailByBitmap(jc, bitmap);
        }

        /**
         * A null decode falls back to the item's cache image. fromCache marks such a bitmap, and
         * fileSaveComplete is false while the item's size is still 0. The bitmap is rotated by the
         * item rotation minus the full image rotation; for example 90 - 0 turns it by 90 degrees.
         * With no bitmap at all an error is reported and null is returned.
         */
        private ScreenNail getScreenNailByBitmap(ThreadPool.JobContext jc, Bitmap bitmap) {
            boolean fromCache = false;
            boolean fileSaveComplete = true; // for take picture
            if (bitmap == null) { // get cache
                ThreadPool.Job<Bitmap> job = mItem.requestCacheImage().orElse(null);
                if (job != null) {
                    bitmap = job.run(jc);
                    if (GalleryUtils.isSeeToViewSolution()) {
                        DisplayEngineProcessUtils.processBitmapByDisplayEngine(
                                DisplayEngine.ThumbnailType.ANIMATION, bitmap, bitmap, mItem);
                    }
                    fromCache = bitmap != null;
                    fileSaveComplete = mItem.getSize() > 0;
                    GalleryLog.debug(TAG,
                            "ScreenNailJob from camera cache: " + fromCache
                                    + ", fileSaveComplete: " + fileSaveComplete
                                    + ", bitmap.ByteCount = "
                                    + (bitmap == null? 0 : bitmap.getByteCount()));
                }
            }

            // This rotated bitmap is what the TiledScreenNail wraps.
            if (bitmap != null) {
                bitmap = BitmapUtils.rotateBitmap(bitmap,
                        mItem.getRotation() - mItem.getFullImageRotation(), true);
            } else {
                DftUtil.getInstance(mThreadPool).report(
                        0,
                        DftErrorCode.getErrorCode(1, mItem.getFilePath()),
                        mItem.getFilePath(),
                        mItem.getMimeType());
            }

            if (bitmap == null) {
                TraceControllerUtils.traceEnd();
                return null;
            } else {
                TiledScreenNail screenNail = new TiledScreenNail(bitmap, fromCache, fileSaveComplete, false);
                TraceControllerUtils.traceEnd();
                return screenNail;
            }
        }

        /**
         * Processes the bitmap in place; errors are logged and swallowed so the unprocessed
         * thumbnail is still used.
         */
        private void processThumbnailByDisplayEngine(Bitmap bitmap) {
            if (DisplayEngine.isDisplayEngineEnable()) {
                TraceControllerUtils.traceBegin(
                        "ScreenNailJob processThumbnail HALFSCREEN " + bitmap.getWidth() + "x"
                                + bitmap.getHeight());
                try {
                    DisplayEngine.processThumbnail(DisplayEngine.ThumbnailType.HALFSCREEN, bitmap, bitmap, mItem);
                } catch (DisplayEngineProcessThumbnailException e) {
                    GalleryLog.error(TAG, "ScreenNailJob processThumbnail error:" + e);
                } catch (RuntimeException e) {
                    // process any unexpected exception
                    GalleryLog.error(TAG, "ScreenNailJob processThumbnail error:" + e);
                } finally {
                    TraceControllerUtils.traceEnd();
                }
            }
        }

        @Override
        public String workContent() {
            return "decode TYPE_THUMBNAIL for " + mItem.getFilePath();
        }
        
        @Override
        public boolean needDecodeVideoFromOrigin(){
            // Only IVideo items can ask to decode from the original; the answer comes from their
            // request job.
            if (mItem instanceof IVideo) {
                return mItem.requestImage(1).needDecodeVideoFromOrigin();
            } else {
                return false;
            }
        }

        @Override
        public boolean needHighPriority() {
            return true; // all types
        }

        private static final String DNG_TYPE = "dng";
    }

    /**
     * Loads the original image of an auto beauty item for the back screen nail, at low priority.
     * Temporary camera items get a placeholder, and the result is wrapped in a TiledScreenNail
     * even when no bitmap was decoded.
     */
    private class AutoBeautyScreenNailJob extends ScreenNailJob {
        AutoBeautyScreenNailJob(MediaItem item) {
            super(item);
        }

        private ScreenNail parseBackImage(ThreadPool.JobContext jc) {
            if (isTemporaryItem(mItem)) {
                return newPlaceholderScreenNail(mItem);
            }

            Bitmap bitmap = mItem.requestOriginalImage(1)
                    .map(job -> job.run(jc))
                    .orElse(null);
            return new TiledScreenNail(bitmap);
        }

        @Override
        public ScreenNail run(ThreadPool.JobContext jc) {
            TraceControllerUtils.beginSection("AutoBeautyScreenNailJob begin");
            ScreenNail screenNail = parseBackImage(jc);
            TraceControllerUtils.traceEnd();
            return screenNail;
        }

        @Override
        public boolean needHighPriority() {
            return false;
        }
    }

    /**
     * Called on a worker thread when the auto beauty job ends; stores the future and finishes on
     * the main thread.
     */
    private class OriginalScreenNailListener implements FutureListener<ScreenNail>, Runnable {
        private final Path mPath;
        private Future<ScreenNail> mFuture;

        OriginalScreenNailListener(MediaItem item) {
            mPath = item.getPath();
        }

        @Override
        public void onFutureDone(Future<ScreenNail> future) {
            mFuture = future;
            mMainHandler.post(this);
        }

        @Override
        public void run() {
            ImageEntry entry = mImageCache.get(mPath);
            ScreenNail screenNail = mFuture.get();
            // A stale result, whose entry is gone or whose task was replaced, is recycled.
            if (entry == null || entry.originalScreenNailTask != mFuture) {
                if (screenNail != null) {
                    screenNail.recycle();
                }
                return;
            }
            entry.originalScreenNailTask = null;
            if (entry.originalScreenNail instanceof TiledScreenNail) {
                TiledScreenNail original = (TiledScreenNail) entry.originalScreenNail;
                screenNail = original.combine(screenNail);
            }
            if (screenNail != null) {
                entry.originalScreenNail = screenNail;
            }
            // Passing false and a null future keeps the camera timing report from ending for this
            // result.
            updateScreenNail(mPath, null, entry,false);
        }
    }

    /**
     * Hands a finished screen nail future to the main thread, where updateScreenNail checks and
     * stores it.
     */
    private class ScreenNailListener implements FutureListener<ScreenNail>, Runnable {
        private final Path mPath;
        private Future<ScreenNail> mFuture;

        ScreenNailListener(MediaItem item) {
            mPath = item.getPath();
        }

        @Override
        public void onFutureDone(Future<ScreenNail> future) {
            TraceControllerUtils
                    .traceBegin("ScreenNailListener.onFutureDone, send MSG_RUN_OBJECT (lock gl thread)");
            mFuture = future;
            mMainHandler.post(this);
            TraceControllerUtils.traceEnd();
        }

        @Override
        public void run() {
            TraceControllerUtils.traceBegin("ScreenNailListener.run");
            updateScreenNail(mPath, mFuture);
            TraceControllerUtils.traceEnd();
        }
    }

    /**
     * Creates a region decoder for the item; it returns null for temporary camera items or when
     * the item offers no large image job.
     */
    private class FullImageJob extends BaseJob<BitmapRegionDecoder> {
        private final MediaItem mItem;

        FullImageJob(MediaItem item) {
            mItem = item;
        }

        @Override
        public BitmapRegionDecoder run(ThreadPool.JobContext jc) {
            if (isTemporaryItem(mItem)) {
                return null;
            }

            TraceControllerUtils.traceBegin("FullImageJob.run");
            ThreadPool.Job<BitmapRegionDecoder> job = mItem.requestLargeImage();
            if (job == null) {
                TraceControllerUtils.traceEnd();
                return null;
            }
            BitmapRegionDecoder regionDecoder = job.run(jc);
            TraceControllerUtils.traceEnd();
            return regionDecoder;
        }

        @Override
        public String workContent() {
            return "obtain region decoder. item: " + mItem.getFilePath();
        }
    }

    /**
     * Delivers one decoder result; mDecoderIndex tells updateFullImage which decoder field to
     * fill.
     */
    private class FullImageListener implements FutureListener<BitmapRegionDecoder>, Runnable {
        private final Path mPath;
        private final int mDecoderIndex;
        private int mWidth;
        private int mHeight;
        private Future<BitmapRegionDecoder> mFuture;

        FullImageListener(MediaItem item) {
            mPath = item.getPath();
            mDecoderIndex = FIRST_REGION_DECODER;
        }

        FullImageListener(MediaItem item, int decoderIndex) {
            mPath = item.getPath();
            mDecoderIndex = decoderIndex;
        }

        @Override
        public void onFutureDone(Future<BitmapRegionDecoder> future) {
            if (future == null) {
                GalleryLog.debug(TAG, "Future<BitmapRegionDecoder> is null");
                return;
            }

            TraceControllerUtils.traceBegin("FullImageListener.onFutureDone");
            mFuture = future;
            // The size is read on the worker thread before posting. A null decoder leaves the size
            // at 0, and updateFullImage then records a null decoder with size 0.
            BitmapRegionDecoder decoder = future.get();
            if (decoder != null) {
                mWidth = decoder.getWidth();
                mHeight = decoder.getHeight();
            }
            mMainHandler.post(this);
            TraceControllerUtils.traceEnd();
        }

        @Override
        public void run() {
            TraceControllerUtils.traceBegin("FullImageListener.run");
            updateFullImage(mPath, mFuture, mWidth, mHeight, mDecoderIndex);
            TraceControllerUtils.traceEnd();
        }
    }
}
