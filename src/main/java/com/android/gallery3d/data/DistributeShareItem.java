/*
 * Wraps one media record, held as ContentValues for a given device id, as a gallery MediaItem. The
 * constructor copies the record's columns into snapshot fields. updateContent later swaps in a new
 * record, refreshes those fields and advances the data version when anything changed or a
 * thumbnail download is flagged. Getters return either the snapshot fields or values read from the
 * live record, while getOriginFilePath derives a path that backs the content Uri, the unique id
 * and the download path. requestImage returns a job that decodes the thumbnail from a copy of the
 * record through the shared DistributeSharePhotoKitHelper.
 */
package com.android.gallery3d.data;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;
import com.android.gallery3d.util.TraceControllerUtils;
import com.android.gallery3d.util.UpdateHelper;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.distributed.data.client.SharedData;
import com.huawei.gallery.app.clipboard.utils.ClipboardHelper;
import com.huawei.gallery.data.CommentHelper;
import com.huawei.gallery.data.CommentInfo;
import com.huawei.gallery.data.Downloadable;
import com.huawei.gallery.data.RemoteMedia;
import com.huawei.gallery.distributeshare.DistributeSharePhotoKitHelper;
import com.huawei.gallery.distributeshare.DistributedConstant;
import com.huawei.gallery.distributeshare.DistributedDataSyncHelper;
import com.huawei.gallery.feature.distributeshare.DistributeUri;
import com.huawei.gallery.feature.photorectify.PhotoRectifyPolicy;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.util.datautils.MediaItemUtils;
import com.huawei.gallery.util.logutils.LogUtils;

import java.io.File;
import java.util.Optional;

public class DistributeShareItem extends MediaItem implements Downloadable, RemoteMedia, DistributeUri {
    private static final String TAG = LogTags.getDistributeSharedTag("DistributeShareItem");

    private GalleryApp mApp;
    private String mDeviceId;
    /**
     * Paired with mContentUri: getContentUri reuses the cached Uri only while the freshly computed
     * origin path equals this value.
     */
    private String mCacheFilePath; // in order to generate the same Uri, should cache the mCacheFilePath

    /**
     * Latest raw record; some getters (date modified, database media type, ids, keys, mini key)
     * read it directly rather than the snapshot fields below, so they pick up every record passed
     * to updateContent.
     */
    private ContentValues mData;
    private DistributeSharePhotoKitHelper mThumbHelper;

    /**
     * Snapshot fields are copied out of mData in the constructor and refreshed by update; most
     * getters return these instead of re-reading mData.
     */
    private long mVoiceOffset;
    private int mRefocusPhoto;
    private int mRectifyOffset;
    private int mSpecialFileType;
    private int mSpecialFileOffset;
    private int mIsHwFavorite;
    private int mBurstCover;

    private String mName;
    private String mMimeType;
    private double latitude;
    private double longitude;
    private int mOrientation;
    private long mSize;
    private String mFilePath;
    private String mDisplayName;
    private int mWidth;
    private int mHeight;
    private int mMediaType;
    private long mDateTaken;
    private long mDateModifiedInSec;
    private int mDuration;
    private boolean mIsHdr;

    private Uri mContentUri;

    public DistributeShareItem(Path path, GalleryApp application, String deviceId, GalleryMedia media) {
        super(path, nextVersionNumber());
        mApp = application;
        mDeviceId = deviceId;
        mThumbHelper = DistributeSharePhotoKitHelper.getInstance(mApp.getAndroidContext());
        mData = media.getDistributedValues();
        // The owning device id is written into the record, so the copies handed out by
        // getDistributeValues and used for thumbnail decoding carry it.
        mData.put("device_id", deviceId);

        mMimeType = mData.getAsString("mime_type");
        // These reads unbox the values directly, so the record must hold every numeric key used
        // here; update instead maps a missing value to zero through unBox.
        mVoiceOffset = mData.getAsLong("hw_voice_offset");
        mRefocusPhoto = updateRefocusPhoto(mData.getAsInteger("hw_image_refocus"));
        mRectifyOffset = mData.getAsInteger("hw_rectify_offset");
        mSpecialFileType = mData.getAsInteger("special_file_type");
        mSpecialFileOffset = mData.getAsInteger("special_file_offset");
        mIsHwFavorite = mData.getAsInteger("is_hw_favorite");
        mBurstCover = mData.getAsInteger("is_hw_burst");

        mName = mData.getAsString("title");
        latitude = mData.getAsDouble("latitude");
        longitude = mData.getAsDouble("longitude");
        mOrientation = mData.getAsInteger("orientation");
        mSize = mData.getAsLong("_size");
        mFilePath = mData.getAsString("_data");
        mDisplayName = mData.getAsString("_display_name");
        mWidth = mData.getAsInteger("width");
        mHeight = mData.getAsInteger("height");
        mMediaType = mData.getAsInteger("media_type");
        mDateTaken = mData.getAsLong("datetaken");
        mDateModifiedInSec = mData.getAsLong("date_modified");
        // Duration arrives as text; an absent or unparsable value becomes 0.
        mDuration = Utils.parseIntSafely(mData.getAsString("duration"), 0);
        // Any positive is_hdr value counts as HDR.
        mIsHdr = mData.getAsInteger("is_hdr") > 0;
    }

    /**
     * Replaces the record and assigns a new mDataVersion when any snapshot field changed or the
     * thumbnail for this device and path is flagged as dirty.
     */
    public void updateContent(ContentValues data) {
        final boolean dirty = ThumbDownloadNotifier.isDirty(mDeviceId, mFilePath);
        // update is evaluated first and unconditionally, so the new record is stored even when
        // only the dirty flag triggers the version bump.
        if (update(data) || dirty) {
            if (dirty) {
                // update never touches mDateModifiedInSec, so this one-second bump is the only way
                // it changes; for example 100 becomes 101, which then appears in
                // getDateModifiedInSec and in the date_modified parameter of getRemoteUri.
                mDateModifiedInSec += 1;
                GalleryLog.debug(TAG, "thumb download: " + LogUtils.garbleFileName(getDisplayName()));
            }
            mDataVersion = nextVersionNumber();
        }
    }

    /**
     * Passes every field through one UpdateHelper and returns its isUpdated result, which
     * updateContent uses to decide whether a new version is needed.
     */
    private boolean update(ContentValues data) {
        mData = data;
        UpdateHelper helper = new UpdateHelper();
        mData.put("device_id", mDeviceId);
        mMimeType = helper.update(mMimeType, mData.getAsString("mime_type"));
        mVoiceOffset = helper.update(mVoiceOffset, unBox(mData.getAsLong("hw_voice_offset")));
        mRefocusPhoto = helper.update(mRefocusPhoto,
                updateRefocusPhoto(unBox(mData.getAsInteger("hw_image_refocus"))));
        mRectifyOffset = helper.update(mRectifyOffset, unBox(mData.getAsInteger("hw_rectify_offset")));
        mSpecialFileType = helper.update(mSpecialFileType,
                unBox(mData.getAsInteger("special_file_type")));
        mSpecialFileOffset = helper.update(mSpecialFileOffset,
                unBox(mData.getAsInteger("special_file_offset")));
        mIsHwFavorite = helper.update(mIsHwFavorite, unBox(mData.getAsInteger("is_hw_favorite")));
        mBurstCover = helper.update(mBurstCover, unBox(mData.getAsInteger("is_hw_burst")));
        mName = helper.update(mName, mData.getAsString("title"));
        latitude = helper.update(latitude, unBox(mData.getAsDouble("latitude")));
        longitude = helper.update(longitude, unBox(mData.getAsDouble("longitude")));
        mOrientation = helper.update(mOrientation, unBox(mData.getAsInteger("orientation")));
        mSize = helper.update(mSize, unBox(mData.getAsLong("_size")));
        mFilePath = helper.update(mFilePath, mData.getAsString("_data"));
        mDisplayName = helper.update(mDisplayName, mData.getAsString("_display_name"));
        mWidth = helper.update(mWidth, unBox(mData.getAsInteger("width")));
        mHeight = helper.update(mHeight, unBox(mData.getAsInteger("height")));
        mMediaType = helper.update(mMediaType, unBox(mData.getAsInteger("media_type")));
        mDateTaken = helper.update(mDateTaken, unBox(mData.getAsLong("datetaken")));
        mDuration = helper.update(mDuration,
                Utils.parseIntSafely(mData.getAsString("duration"), 0));
        mIsHdr = helper.update(mIsHdr, unBox(mData.getAsInteger("is_hdr")) > 0);
        return helper.isUpdated();
    }

    /**
     * ContentValues getters return null for an absent key; these helpers turn that into 0, so
     * update never unboxes null.
     */
    private int unBox(Integer original) {
        return original == null ? 0 : original;
    }

    private long unBox(Long original) {
        return original == null ? 0 : original;
    }

    private double unBox(Double original) {
        return original == null ? 0 : original;
    }

    /**
     * For example, type 6 becomes 0, making isRefocusPhoto false, while type 3 passes through
     * unchanged.
     */
    private int updateRefocusPhoto(int refocusType) {
        // Unsupported
        if (refocusType == 6
                || refocusType == 7
                || refocusType == 12
                || refocusType == 1) {
            return 0;
        } else {
            return refocusType;
        }
    }

    @Override
    public long getDateModified() {
        // Parsed as text from the current record rather than taken from mDateModifiedInSec, so it
        // ignores the thumbnail bump; a missing or non-numeric value gives 0.
        return Utils.parseLongSafely(mData.getAsString("date_modified"), 0);
    }

    @Override
    public int getDbMediaType() {
        // Returns the raw database media type, whereas getMediaType maps it to gallery codes.
        return mData.getAsInteger("media_type");
    }

    @Override
    public MediaDetails getDetails() {
        MediaDetails details = super.getDetails();
        details.addDetail(1, mName);
        details.addDetail(3, getDetailShowTime());
        details.addDetail(6, mWidth);
        details.addDetail(7, mHeight);
        // Location is added only when GalleryUtils accepts the pair, and size only when it is
        // positive, so records holding 0 leave those rows out.
        if (GalleryUtils.isValidLocation(latitude, longitude)) {
            details.addDetail(4, new double[] {
                    latitude, longitude
            });
        }
        if (mSize > 0) {
            details.addDetail(5, mSize);
        }
        details.addDetail(0x3e6, mOrientation);
        // The duration row is added only for videos, according to the mapping in getMediaType.
        if (getMediaType() == 4) {
            details.addDetail(8,
                    GalleryUtils.formatDuration(mApp.getAndroidContext(),
                            MediaItemUtils.getDurationInSecond(mDuration)));
        }
        return details;
    }

    @Override
    public ThreadPool.Job<Bitmap> requestImage(int type) {
        return new DistributeShareItem.SharedImageRequest(this, mPath, type);
    }

    public boolean isHdr() {
        return mIsHdr;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getMimeType() {
        return mMimeType;
    }

    @Override
    public Optional<Uri> getContentUri() {
        // The origin path is recomputed on every call from the file path, device id and file key.
        String file = getOriginFilePath();
        Uri contentUri = null;
        if (!TextUtils.isEmpty(file)) {
            // A new Uri is built, and read access granted to the receiving package, only when
            // nothing is cached or the path differs from the last call; otherwise the cached Uri
            // is reused.
            if (mContentUri == null || !file.equals(mCacheFilePath)) {
                contentUri = FileProvider.getUriForFile(mApp.getAndroidContext(),
                        "com.android.gallery3d.provider", new File(file));
                mApp.getAndroidContext().grantUriPermission("com.huawei.android.internal.app",
                        contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                contentUri = mContentUri;
            }
        }
        // An empty path leaves contentUri null, which clears the cache, so the next non-empty path
        // builds a fresh Uri; in that case the result is empty.
        mContentUri = contentUri;
        mCacheFilePath = file;
        return Optional.ofNullable(mContentUri);
    }

    @Override
    public void getLatLong(double[] latLong) {
        latLong[0] = latitude;
        latLong[1] = longitude;
    }

    @Override
    public int getRotation() {
        return mOrientation;
    }

    @Override
    public long getMiniThumbnailKey() {
        return mData.getAsLong("mini_key");
    }

    @Override
    public int getId() {
        return Utils.parseIntSafely(mData.getAsString("_id"), 0);
    }

    @Override
    public int getLocalMediaId() {
        return Utils.parseIntSafely(mData.getAsString("local_media_id"), -1);
    }

    @Override
    public CommentInfo getCommentInfo() {
        CommentInfo commentInfo = null;
        // Returns null when the record has no description; otherwise the parsed comment also
        // carries the raw description text.
        if (mData != null && mData.get("description") != null) {
            commentInfo = CommentHelper.parseComment(mData.getAsString("description"));
            commentInfo.setContent(mData.getAsString("description"));
        }
        return commentInfo;
    }

    @Override
    public int getDurationInSec() {
        return MediaItemUtils.getDurationInSecond(mDuration);
    }

    @Override
    public String getRemotePath() {
        return getFilePath();
    }

    @Override
    public String getFileKey() {
        return getStringValueSafely("getFileKey", "key");
    }

    /**
     * Returns an empty string only when mData or the key is missing; a key absent from mData still
     * yields null from getAsString.
     */
    private String getStringValueSafely(String function, String key) {
        if (mData == null || TextUtils.isEmpty(key)) {
            String path = mPath == null ? "nullPath" : mPath.toString();
            GalleryLog.warning(TAG, function + " get " + key + " fail cause null params, path: " + path);
            return "";
        }
        return mData.getAsString(key);
    }

    @Override
    public String getRelativeBucketId() {
        return getStringValueSafely("getRelativeBucketId",
                "relative_bucket_id");
    }

    @Override
    public long getShowDateToken() {
        return mData.getAsLong("showDateToken");
    }

    @Override
    public long getDateTaken() {
        return mDateTaken;
    }

    @Override
    public long getSize() {
        return mSize;
    }

    @Override
    public String getFilePath() {
        return mFilePath;
    }

    @Override
    public String getOriginFilePath() {
        // Built anew on every call, so getUniqueId, getDownloadPath, getFileInfo and getContentUri
        // all see the path derived from the current mFilePath and file key.
        DistributeSharePhotoKitHelper helper = DistributeSharePhotoKitHelper.getInstance(mApp.getAndroidContext());
        String path = helper.createMediaDistributedPath(mFilePath, mDeviceId, getFileKey());
        GalleryLog.debug(TAG, "path: " + LogUtils.garbleFilePath(path));
        return path;
    }

    @Override
    public String getDisplayName() {
        return mDisplayName;
    }

    @Override
    public long getVoiceOffset() {
        return mVoiceOffset;
    }

    @Override
    public boolean isVoiceImage() {
        // A positive offset marks a voice image; zero, including a missing value mapped by unBox,
        // does not.
        return mVoiceOffset > 0;
    }

    @Override
    public boolean isRefocusPhoto() {
        return mRefocusPhoto > 0;
    }

    @Override
    public int getRefocusPhotoType() {
        return mRefocusPhoto;
    }

    @Override
    public boolean isRectifyImage() {
        // All three must hold: native rectify support, a supported MIME type and a positive
        // rectify offset.
        return PhotoRectifyPolicy.getPhotoRectifyFeatureInstance().isRectifyNativeSupport()
                && BitmapUtils.isRectifySupported(mMimeType) && mRectifyOffset > 0;
    }

    @Override
    public int getSpecialFileType() {
        return mSpecialFileType;
    }

    @Override
    public long getSpecialFileOffset() {
        return mSpecialFileOffset;
    }

    @Override
    public boolean isMyFavorite() {
        return mIsHwFavorite > 0;
    }

    @Override
    public boolean isBurstCover() {
        // Only exactly 1 counts as a burst cover, unlike the positive checks used for favorite and
        // refocus.
        return mBurstCover == 1;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public long getSupportedOperations() {
        // Images (mapped type 2) get one operation mask and every other type gets the other; the
        // clipboard bit is ORed in only when the clipboard is supported.
        long result = getMediaType() == 2 ? 23622452260L : 6442451972L;
        return ClipboardHelper.isSupportClipboard() ? result | 0x200000000L : result;
    }

    @Override
    public FileData getFileInfo() {
        FileData data = new FileData();
        data.setFileName(mDisplayName);
        data.setSize(mSize);
        data.setLocalRealPath(getOriginFilePath());
        return data;
    }

    @Override
    public int getMediaType() {
        // database type 1 (image) -> 2, 3 (video) -> 4, anything else -> 1
        return mMediaType == 1 ? 2
                : mMediaType == 3 ? 4 : 1;
    }

    @Override
    public Optional<Uri> getPlayUri() {
        return getContentUri();
    }

    public ContentValues getDistributeValues() {
        // Hands out a copy, so callers cannot change mData; a null record yields empty values.
        return mData != null ? new ContentValues(mData) : new ContentValues();
    }

    public SharedData getSharedData() {
        return DistributedDataSyncHelper.getSharedData(getDistributeValues());
    }

    @Override
    public long getDetailShowTime() {
        return mDateTaken;
    }

    @Override
    public long getDateModifiedInSec() {
        return mDateModifiedInSec;
    }

    @Override
    public long getHdcUniqueId() {
        return 0;
    }

    @Override
    public String getDeviceId() {
        return mDeviceId;
    }

    @Override
    public String getCacheFilePath() {
        return mCacheFilePath;
    }

    @Override
    public String getDeviceName() {
        return DeviceModel.getInstance().getDeviceName(getDeviceId());
    }

    @Override
    public String getUniqueId() {
        return getOriginFilePath();
    }

    @Override
    public String getFileName() {
        return getDisplayName();
    }

    @Override
    public ThreadPool.Job<BitmapRegionDecoder> requestLargeImage() {
        return null;
    }

    @Override
    public String getDownloadPath() {
        return getOriginFilePath();
    }

    @Override
    public Optional<Uri> getRemoteUri() {
        // Builds a file Uri from the raw path and appends the identifiers and metadata below as
        // query parameters.
        Uri uri = Uri.fromFile(new com.huawei.gallery.util.File(getFilePath()));
        if (uri == null) {
            return Optional.empty();
        }
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("distribute_flag", "1");
        builder.appendQueryParameter("path", getFilePath());
        builder.appendQueryParameter("device_id", getDeviceId());
        builder.appendQueryParameter("media_type", String.valueOf(getMediaType()));
        builder.appendQueryParameter("mini_key",
                String.valueOf(mData.getAsLong("mini_key")));
        builder.appendQueryParameter("key", mData.getAsString("key"));
        builder.appendQueryParameter("_id", String.valueOf(getId()));
        // Uses the snapshot modified time, which includes any thumbnail bump made in
        // updateContent.
        builder.appendQueryParameter("date_modified", String.valueOf(getDateModifiedInSec()));
        builder.appendQueryParameter("relative_bucket_id",
                String.valueOf(getRelativeBucketId()));
        builder.appendQueryParameter("showDateToken", String.valueOf(getDetailShowTime()));
        builder.appendQueryParameter("datetaken", String.valueOf(getDateInMs()));
        builder.appendQueryParameter("_size", String.valueOf(getSize()));
        builder.appendQueryParameter("orientation", String.valueOf(getRotation()));
        builder.appendQueryParameter("local_media_id", String.valueOf(getLocalMediaId()));
        return Optional.ofNullable(builder.build());
    }

    /**
     * Job returned by requestImage; it decodes through the item's shared thumbnail helper and, for
     * type 2, resizes and centre-crops the result to MediaItem.getTargetSize(2).
     */
    private static class SharedImageRequest extends BaseJob<Bitmap> {

        private DistributeShareItem mItem;
        private int mType;

        /**
         * path is used only in the debug log.
         */
        SharedImageRequest(DistributeShareItem item, Path path, int type) {
            if (DistributedConstant.IS_DEBUG) {
                GalleryLog.debug(TAG, "request thumb type: " + type + " path: " + path);
            }
            this.mItem = item;
            this.mType = type;
        }

        @Override
        public Bitmap run(ThreadPool.JobContext jobContext) {
            return onDecodeOriginal(jobContext, mType);
        }

        private Bitmap onDecodeOriginal(ThreadPool.JobContext jobContext, int type) {
            TraceControllerUtils.beginSection(TAG + ".decodeFromDistribute " + mItem.getDisplayName());
            long startTime = System.currentTimeMillis();
            // Decodes from a copy of the record, so the job never touches the item's live values;
            // an empty result becomes null.
            Bitmap bitmap = mItem.mThumbHelper.decodeBitmap(mItem.getDistributeValues(), type)
                    .orElse(null);
            long costTime = System.currentTimeMillis() - startTime;
            TraceControllerUtils.endSection();
            // When decoding fails, null is returned to the caller after the elapsed time is
            // logged.
            if (bitmap == null) {
                GalleryLog.debug(TAG, "decoded thumb failed: " + LogUtils.garbleFileName(mItem.getDisplayName())
                        + " time cost: " + costTime);
                return bitmap;
            }
            GalleryLog.debug(TAG, "decoded thumb: " + LogUtils.garbleFileName(mItem.getDisplayName())
                    + " type: " + type + " size: " + bitmap.getWidth() + "*" + bitmap.getHeight()
                    + " time cost: " + costTime);
            // Only type 2 requests are resized and cropped; other types return the decoded bitmap
            // as it is, and an empty crop result also gives null.
            if (mType == 2) {
                bitmap = BitmapUtils.resizeAndCropCenter(
                        bitmap, MediaItem.getTargetSize(mType), true).orElse(null);
            }
            return bitmap;
        }

        @Override
        public String workContent() {
            return "decode thumb for distribute shared image";
        }
    }
}
