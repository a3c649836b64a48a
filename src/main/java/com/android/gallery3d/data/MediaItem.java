package com.android.gallery3d.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.net.Uri;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.gallery.barcode.BarcodeScanResultItem;
import com.huawei.gallery.data.CommentInfo;
import com.huawei.gallery.displayengine.DisplayEngine;
import com.huawei.gallery.view.ui.ScreenNail;
import com.huawei.nemo.sdk.vo.HdcFileData;

import java.io.FileDescriptor;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A single photo or video. Besides what MediaObject carries, an item knows its file, size,
 * dates and location, where its copies are (local, cloud, HDC), and hands out the jobs that decode
 * it: requestImage for a thumbnail of a thumbnail type, requestLargeImage for a region decoder.
 * The defaults here describe a plain local item without special features; subclasses override
 * what their source knows.
 */
public abstract class MediaItem extends MediaObject {
    /**
     * Thumbnail types: 1 is the screen nail shown full screen, 2 the micro thumbnail of the grids.
     */
    public static final int TYPE_THUMBNAIL = 1;
    public static final int TYPE_MICROTHUMBNAIL = 2;

    public static final int IMAGE_ERROR = -1;

    private static final String TAG = LogTags.getAppTag("MediaItem");
    private static final int THUMBNAIL_TARGET_SIZE = 1024;
    private static final int MICROTHUMBNAIL_TARGET_SIZE = 360;
    private static final int VIDEO_MICROTHUMBNAIL_TARGET_SIZE = 360;
    private static final int LARGE_TARGET_SIZE = 2048;
    private static final int PORTRAIT_TARGET_SIZE = 512;
    private static final int MICRO_THUMB_POOL_LIMIT = 64;
    private static final int[] TYPE_THUMBNAIL_ARRAYS = {TYPE_THUMBNAIL, TYPE_MICROTHUMBNAIL};

    private static BitmapPool sMicroThumbPool;
    private static final BytesBufferPool BYTES_BUFFER_POOL = new BytesBufferPool();
    private static final AtomicLong DISPLAY_VERSION_SERIAL = new AtomicLong(0);

    private long mDisplayDataVersion;
    private int mLocalState = -1;
    /**
     * Set for items laid out in an irregular (non-square) grid cell.
     */
    protected boolean mIsIrregular = false;
    private int mStartMsec = 0;
    private int mPlayMsec = 0;
    /**
     * The display engine's reading of this item's details, cached so they are read once.
     */
    private DisplayEngine.PhotoInfo mPhotoInfo;

    public MediaItem(Path path, long version) {
        super(path, version);
        mDisplayDataVersion = version;
    }

    /**
     * Returns the longer side, in pixels, that a thumbnail of the type is decoded to.
     */
    public static int getTargetSize(int type) {
        switch (type) {
            case TYPE_MICROTHUMBNAIL:
                return MICROTHUMBNAIL_TARGET_SIZE;
            case 16:
                return LARGE_TARGET_SIZE;
            case 24:
                return PORTRAIT_TARGET_SIZE;
            default:
                return THUMBNAIL_TARGET_SIZE;
        }
    }

    public static int getTargetSize(int type, boolean isVideo) {
        if (isVideo && type == TYPE_MICROTHUMBNAIL) {
            return VIDEO_MICROTHUMBNAIL_TARGET_SIZE;
        }
        return getTargetSize(type);
    }

    /**
     * The thumbnail types that are kept in the thumbnail store for every item.
     */
    public static int[] getTypeThumbnailArrays() {
        return TYPE_THUMBNAIL_ARRAYS.clone();
    }

    /**
     * Returns the shared pool of square bitmaps of the given side, reused for micro thumbnails.
     * A request for another side replaces the pool.
     */
    public static synchronized BitmapPool getMicroThumbPool(int size) {
        if (sMicroThumbPool == null || sMicroThumbPool.getWidth() != size) {
            sMicroThumbPool = new BitmapPool(size, size, MICRO_THUMB_POOL_LIMIT);
        }
        return sMicroThumbPool;
    }

    public static synchronized void clearThumbPool() {
        if (sMicroThumbPool != null) {
            sMicroThumbPool.clear();
        }
    }

    public static BytesBufferPool getBytesBufferPool() {
        return BYTES_BUFFER_POOL;
    }

    public static long nextDisplayVersionNumber() {
        return DISPLAY_VERSION_SERIAL.incrementAndGet();
    }

    /**
     * The display version advances when only what is shown of the item changed.
     */
    public long getDisplayDataVersion() {
        return mDisplayDataVersion;
    }

    public void setDisplayDataVersion(long version) {
        mDisplayDataVersion = version;
    }

    /**
     * Marks the content changed, so views holding this item load it again.
     */
    public void updateVersion() {
        mDataVersion = nextVersionNumber();
    }

    public void updateDataVersion() {
        updateVersion();
    }

    public abstract ThreadPool.Job<Bitmap> requestImage(int type);

    public abstract ThreadPool.Job<BitmapRegionDecoder> requestLargeImage();

    public Optional<ThreadPool.Job<Bitmap>> requestCacheImage() {
        return Optional.empty();
    }

    public Optional<ThreadPool.Job<Bitmap>> requestOriginalImage(int type) {
        return Optional.ofNullable(requestImage(type));
    }

    public Optional<ThreadPool.Job<BitmapRegionDecoder>> requestOriginalLargeImage() {
        return Optional.ofNullable(requestLargeImage());
    }

    public Optional<Bitmap> getScreenNailBitmap(int type) {
        return Optional.empty();
    }

    public Optional<Bitmap> getLatestCacheImage() {
        return Optional.empty();
    }

    public Optional<ScreenNail> getScreenNail() {
        return Optional.empty();
    }

    @Override
    public MediaDetails getDetails() {
        MediaDetails details = super.getDetails();
        details.addDetail(1, getName());
        return details;
    }

    @Override
    public int getMediaType() {
        return MEDIA_TYPE_IMAGE;
    }

    public int getId() {
        return -1;
    }

    public String getName() {
        return getDisplayName();
    }

    public String getDisplayName() {
        return null;
    }

    public String getMimeType() {
        return "";
    }

    public String getFilePath() {
        return "";
    }

    public String getOriginFilePath() {
        return getFilePath();
    }

    public String getCacheFilePath() {
        return getFilePath();
    }

    public String getRelativePath() {
        return "";
    }

    public String getRelativeBucketId() {
        return "";
    }

    public String getRemotePath() {
        return "";
    }

    public String getFileKey() {
        return "";
    }

    public String getDeviceId() {
        return "";
    }

    public String getDeviceName() {
        return "";
    }

    public long getSize() {
        return 0;
    }

    /**
     * The size of the original file; for an item shown from a smaller copy this can differ from
     * getSize.
     */
    public long getRealSize() {
        return getSize();
    }

    public int getWidth() {
        return 0;
    }

    public int getHeight() {
        return 0;
    }

    public int getRotation() {
        return 0;
    }

    /**
     * The rotation the full image is decoded with, which equals getRotation unless the decoder
     * already applies part of it.
     */
    public int getFullImageRotation() {
        return getRotation();
    }

    public long getDateInMs() {
        return 0;
    }

    public long getDetailShowTime() {
        return getDateInMs();
    }

    public long getDateTaken() {
        return getDateInMs();
    }

    public long getShowDateToken() {
        return getDateInMs();
    }

    public long getDateModifiedInSec() {
        return 0;
    }

    public long getDateModified() {
        return getDateModifiedInSec();
    }

    public long getFirstUpdateTime() {
        return getDateInMs();
    }

    public int getNormalizedDate() {
        return 0;
    }

    public int getDurationInSec() {
        return 0;
    }

    /**
     * Fills latLong[0] with the latitude and latLong[1] with the longitude; 0 means unknown.
     */
    public void getLatLong(double[] latLong) {
        latLong[0] = 0;
        latLong[1] = 0;
    }

    public int getDbMediaType() {
        return getMediaType() == MEDIA_TYPE_VIDEO ? 3 : 1;
    }

    public long getMiniThumbnailKey() {
        return 0;
    }

    /**
     * The thumbnail kind the item has: below 1 means no thumbnail is available yet.
     */
    public int getThumbType() {
        return 1;
    }

    public Optional<Uri> getContentUri() {
        return Optional.empty();
    }

    public Optional<Uri> getPlayUri() {
        return getContentUri();
    }

    public Optional<Uri> getRemoteUri() {
        return Optional.empty();
    }

    public Optional<Uri> getFileUriForShare() {
        return getContentUri();
    }

    public FileDescriptor getFileDescriptor() {
        return null;
    }

    public void closeParcelFileDescriptor() {
        GalleryLog.doNothing();
    }

    public boolean saveToOutput() {
        GalleryLog.warning(TAG, "saveToOutput is not supported by " + mPath);
        return false;
    }

    public int getSpecialFileType() {
        return 0;
    }

    public long getSpecialFileOffset() {
        return 0;
    }

    public long getVoiceOffset() {
        return 0;
    }

    public int getRefocusPhotoType() {
        return 0;
    }

    public int getRectifyOffset() {
        return 0;
    }

    /**
     * Bit 1 marks a favorite and bit 4 a rectified image.
     */
    public int getVirtualFlags() {
        return 0;
    }

    public int getExtraTag() {
        return getVirtualFlags();
    }

    public boolean isDrm() {
        return false;
    }

    public boolean canForward() {
        return true;
    }

    public boolean getRight() {
        return true;
    }

    public boolean hasCountConstraint() {
        return false;
    }

    public boolean isBurstCover() {
        return false;
    }

    public Path getBurstSetPath() {
        return null;
    }

    public boolean isVoiceImage() {
        return false;
    }

    public boolean isRefocusPhoto() {
        return false;
    }

    public boolean isRectifyImage() {
        return false;
    }

    public boolean isFovMode() {
        return false;
    }

    public boolean isAutoBeautyImage() {
        return false;
    }

    public Enum getAutoBeautyState() {
        return null;
    }

    public void setAutoBeautyState(Enum autoBeautyState) {
        GalleryLog.doNothing();
    }

    public void switchAutoBeauty() {
        GalleryLog.doNothing();
    }

    public boolean isSpecialPhotoNeedRefresh() {
        return false;
    }

    public boolean isBarcodeNeedScan() {
        return false;
    }

    public BarcodeScanResultItem getBarcodeResult() {
        return null;
    }

    public boolean supportComment() {
        return false;
    }

    public boolean isMyFavorite() {
        return false;
    }

    public void setAsFavorite(Context context) {
        GalleryLog.warning(TAG, "favorite is not supported by " + mPath);
    }

    public void cancelFavorite(Context context) {
        GalleryLog.warning(TAG, "favorite is not supported by " + mPath);
    }

    public boolean isRecycleItem() {
        return false;
    }

    public boolean isHiddenItem() {
        return false;
    }

    public boolean isContainLocal() {
        return true;
    }

    public boolean isContainCloud() {
        return false;
    }

    public boolean isOnlyCloudItem() {
        return isContainCloud() && !isContainLocal();
    }

    public boolean isContainHdc() {
        return false;
    }

    public boolean isOnlyHdcItem() {
        return isContainHdc() && !isContainLocal() && !isContainCloud();
    }

    /**
     * A cloud placeholder has a record but no local file and no downloaded thumbnail.
     */
    public boolean isCloudPlaceholder() {
        return false;
    }

    public boolean isRemotePlaceholder() {
        return false;
    }

    public boolean isLCDDownloaded() {
        return !isCloudPlaceholder();
    }

    public boolean canShare() {
        return !isCloudPlaceholder();
    }

    public boolean canShareByContentUri() {
        return getContentUri().isPresent();
    }

    /**
     * The cloud file of the item, as the cloud service knows it; null for an item without one.
     */
    public FileData getFileInfo() {
        return null;
    }

    /**
     * The file of the item on the HDC (smart storage); null for an item without one.
     */
    public HdcFileData getHdcFileInfo() {
        return null;
    }

    /**
     * The comment written on the item; null when it has none or cannot have one.
     */
    public CommentInfo getCommentInfo() {
        return null;
    }

    public UploadSyncStatus getUploadSyncStatus() {
        return UploadSyncStatus.NONE;
    }

    /**
     * The state of the local copy: -1 unknown, 0 not present, 1 present.
     */
    public int getLocalState() {
        return mLocalState;
    }

    public void setLocalState(int state) {
        mLocalState = state;
    }

    public void setIsIrregular(boolean isIrregular) {
        mIsIrregular = isIrregular;
    }

    public boolean isPlayMedia() {
        return getMediaType() == MEDIA_TYPE_VIDEO;
    }

    public boolean canBePlay() {
        return isPlayMedia() && !isCloudPlaceholder();
    }

    /**
     * Sets the position playback starts at and the length played, both in milliseconds; null
     * keeps the value as it was.
     */
    public void setPlayParameter(Integer startMsec, Integer playMsec) {
        if (startMsec != null) {
            mStartMsec = startMsec;
        }
        if (playMsec != null) {
            mPlayMsec = playMsec;
        }
    }

    public int getStartMsec() {
        return mStartMsec;
    }

    public int getPlayMsec() {
        return mPlayMsec;
    }

    public DisplayEngine.PhotoInfo getPhotoInfo() {
        return mPhotoInfo;
    }

    public void setPhotoInfo(DisplayEngine.PhotoInfo photoInfo) {
        mPhotoInfo = photoInfo;
    }
}
