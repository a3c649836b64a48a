/*
 * Holds one gallery table row as fields and turns it into the records other parts need: media
 * store values, cloud and local column sets, cloud and HDC file records. A row enters either
 * through loadFromRow, which queries by id, or straight from a caller's cursor; in both cases
 * updateFromCursor copies every projected column and reports changes through an UpdateHelper.
 * Whether the item has a local, cloud or HDC copy is derived from its ids, and the thumb type,
 * content uri, placeholder state and recycle values depend on those tests. The recycle, delete,
 * copy, move, rename and restore methods write rows and files through content resolver helpers;
 * those writing through updateRow change only the stored row, not these fields.
 */
package com.android.gallery3d.data;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.UpdateHelper;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;
import com.huawei.gallery.recycle.app.PasteBatchOperation;
import com.huawei.gallery.recycle.utils.RecycleUtils;
import com.huawei.nemo.sdk.vo.HdcFileData;
import com.huawei.util.DataUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Optional;

/**
 * An item backed by a row of the gallery media table, which lists local files together with their
 * cloud and HDC (smart storage) copies. The row is read with the projection of
 * GalleryMediaItemConstants and kept in fields; updateContent refreshes them from a newer row.
 * The path suffix is the row id.
 */
public abstract class GalleryMediaItem extends LocalMediaItem {
    private static final String TAG = LogTags.getAppTag("GalleryMediaItem");
    /**
     * Thumb types stored in the row: none, LCD size and original. A local file always counts as
     * original (see getThumbType).
     */
    private static final int THUMB_TYPE_NONE = 0;
    private static final int THUMB_TYPE_LCD = 2;
    private static final int THUMB_TYPE_ORIGINAL = 3;
    /**
     * Dirty values written for the sync: none and update here, deleted further down.
     */
    private static final int DIRTY_NONE = 0;
    private static final int DIRTY_UPDATE = 2;
    /**
     * Recycle flags written here. Recycled is for an unsynced row and default for a synced one
     * moved to the bin. Hard-deleted is for a synced row removed for good.
     */
    private static final int RECYCLE_FLAG_RECYCLE = 2;
    private static final int RECYCLE_FLAG_DEFAULT = -1;
    private static final int RECYCLE_FLAG_HARD_DELETED = -4;
    private static final int DIRTY_DELETED = 4;
    /**
     * Divisor between milliseconds and seconds, used for durations and for file times, which the
     * row keeps in seconds.
     */
    private static final int ONE_THOUSAND = 1000;
    /**
     * Copy buffer of 65,536 bytes.
     */
    private static final int BUFFER_SIZE = 64 * 1024;

    /**
     * Stays CLOUD_ONLY_ID until a row says otherwise, and isContainLocal reads that value as
     * having no local file. An item built without a row keeps it.
     */
    public int mLocalMediaId = GalleryMediaItemConstants.CLOUD_ONLY_ID;
    public String mUniqueId;
    public String mAlbumId;
    public String mDisplayName;
    public String mLocalThumbPath;
    public String mLocalBigThumbPath;
    public int mDirty;
    public int mRecycleFlag = RECYCLE_FLAG_DEFAULT;
    public String mRelativeBucketId;
    /**
     * HDC_ONLY_ID until a row sets it; isContainHdc does not read this field but mHdcUniqueId.
     */
    public int mHdcLocalMediaId = GalleryMediaItemConstants.HDC_ONLY_ID;
    /**
     * Positive only when the item has an HDC copy, as isContainHdc tests.
     */
    public long mHdcUniqueId;
    public String mHdcFileId;
    public String mHdcThumbId;
    public String mHdcLcdThumbId;

    protected String mHash;
    protected int mMediaType;
    protected long mDurationInMs;
    protected int mFileType;
    protected String mFileId;
    protected String mVideoThumbId;
    protected int mThumbType;
    protected String mExpand;
    protected long mShowDateToken;
    protected String mSource;
    protected String mResolution;
    protected long mRecycleTime;
    protected String mSourcePath;
    protected String mSourceFileName;
    protected int mGarbage;
    protected boolean mIsHwBurst;
    protected int mPictureScore;
    protected String mDescription;
    protected String mAlbumName;
    protected String mThumbId;
    protected String mLcdThumbId;
    protected long mFirstUpdateTime;
    protected long mDetailTime;
    protected String mSourceAlbumId;
    protected long mKvKey;
    protected int mCategoryId;
    protected String mStorageId;
    protected int mRotation;
    protected long mVoiceOffset;
    protected int mRefocusType;
    protected int mRectifyOffset;
    protected String mContentUri;
    /**
     * Set only through setDownloadState; updateFromCursor does not read it from the row.
     */
    protected int mDownloadState;

    /**
     * The cursor must already stand on the row and carry the copyProjection columns, since every
     * column is read by a fixed index.
     */
    public GalleryMediaItem(Path path, GalleryApp application, Cursor cursor) {
        super(path, nextVersionNumber(), application);
        loadFromCursor(cursor);
    }

    /**
     * An item with no row of the gallery table: subclasses that read their own record fill the
     * fields.
     */
    public GalleryMediaItem(Path path, GalleryApp application) {
        super(path, nextVersionNumber(), application);
    }

    /**
     * Reads the row with the given id; throws when there is none.
     */
    public GalleryMediaItem(Path path, GalleryApp application, int id) {
        super(path, nextVersionNumber(), application);
        loadFromRow(application.getContentResolver(), "_id = ?", String.valueOf(id));
    }

    /**
     * Reads the row whose id is the given text, the last segment of the path; throws when there
     * is none.
     */
    public GalleryMediaItem(Path path, GalleryApp application, String id) {
        super(path, nextVersionNumber(), application);
        loadFromRow(application.getContentResolver(), "_id = ?", id);
    }

    /**
     * loadFromRow queries with this projection and updateFromCursor reads the result by the fixed
     * INDEX_ positions of GalleryMediaItemConstants, so the two have to keep the same order.
     */
    public static String[] copyProjection() {
        return GalleryMediaItemUtils.copyProjection();
    }

    /**
     * Only the first matching row is read. With none, or with a null cursor from the resolver, the
     * constructor fails with IllegalArgumentException. The finally block closes the cursor in
     * every case.
     */
    private void loadFromRow(ContentResolver resolver, String where, String arg) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(GalleryMedia.URI, copyProjection(), where,
                    new String[] {arg}, null);
            if (cursor == null || !cursor.moveToNext()) {
                throw new IllegalArgumentException("cannot find gallery row for " + mPath);
            }
            loadFromCursor(cursor);
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Constructors drop the returned UpdateHelper, as a new item has no earlier state to compare
     * with.
     */
    private void loadFromCursor(Cursor cursor) {
        updateFromCursor(cursor);
    }

    /**
     * Reads every column of the projection; the helper tells whether anything changed, and
     * whether only what is shown changed.
     */
    @Override
    protected UpdateHelper updateFromCursor(Cursor cursor) {
        // Each update call returns the new value and records whether it differed from the old one.
        // The favorite flag, thumb type and thumbnail paths go through displayUpdate instead.
        UpdateHelper uh = new UpdateHelper();
        id = uh.update(id, cursor.getInt(GalleryMediaItemConstants.INDEX_ID));
        caption = uh.update(caption, cursor.getString(GalleryMediaItemConstants.INDEX_CAPTION));
        mimeType = uh.update(mimeType,
                cursor.getString(GalleryMediaItemConstants.INDEX_MIME_TYPE));
        latitude = uh.update(latitude,
                cursor.getDouble(GalleryMediaItemConstants.INDEX_LATITUDE));
        longitude = uh.update(longitude,
                cursor.getDouble(GalleryMediaItemConstants.INDEX_LONGITUDE));
        dateTakenInMs = uh.update(dateTakenInMs,
                cursor.getLong(GalleryMediaItemConstants.INDEX_DATE_TAKEN));
        dateAddedInSec = uh.update(dateAddedInSec,
                cursor.getLong(GalleryMediaItemConstants.INDEX_DATE_ADDED));
        dateModifiedInSec = uh.update(dateModifiedInSec,
                cursor.getLong(GalleryMediaItemConstants.INDEX_DATE_MODIFIED));
        filePath = uh.update(filePath,
                checkFilePathNull(cursor.getString(GalleryMediaItemConstants.INDEX_DATA)));
        mRotation = uh.update(mRotation,
                cursor.getInt(GalleryMediaItemConstants.INDEX_ORIENTATION));
        bucketId = uh.update(bucketId, cursor.getInt(GalleryMediaItemConstants.INDEX_BUCKET_ID));
        fileSize = uh.update(fileSize, cursor.getLong(GalleryMediaItemConstants.INDEX_SIZE));
        width = uh.update(width, cursor.getInt(GalleryMediaItemConstants.INDEX_WIDTH));
        height = uh.update(height, cursor.getInt(GalleryMediaItemConstants.INDEX_HEIGHT));
        isHdr = uh.update(isHdr, cursor.getInt(GalleryMediaItemConstants.INDEX_HDR) != 0);
        // The normalized date is stored as text, and parseIntSafely turns unreadable text into 0.
        // It is set without the helper, so a change of it alone is not reported.
        setNormalizedDate(Utils.parseIntSafely(
                cursor.getString(GalleryMediaItemConstants.INDEX_NORMALIZED_DATE), 0));
        mVoiceOffset = uh.update(mVoiceOffset,
                cursor.getLong(GalleryMediaItemConstants.INDEX_VOICE_OFFSET));
        mIsHwFavorite = uh.displayUpdate(mIsHwFavorite,
                cursor.getInt(GalleryMediaItemConstants.INDEX_HW_FAVORITE));
        mRefocusType = uh.update(mRefocusType,
                cursor.getInt(GalleryMediaItemConstants.INDEX_REFOCUS_IMAGE));
        mRectifyOffset = uh.update(mRectifyOffset,
                cursor.getInt(GalleryMediaItemConstants.INDEX_RECTIFY_OFFSET));
        mLocalMediaId = uh.update(mLocalMediaId,
                cursor.getInt(GalleryMediaItemConstants.INDEX_LOCAL_MEDIA_ID));
        mContentUri = uh.update(mContentUri,
                cursor.getString(GalleryMediaItemConstants.INDEX_CONTENTURI));
        mHash = uh.update(mHash, cursor.getString(GalleryMediaItemConstants.INDEX_HASH));
        mMediaType = uh.update(mMediaType,
                cursor.getInt(GalleryMediaItemConstants.INDEX_MEDIA_TYPE));
        mAlbumId = uh.update(mAlbumId, cursor.getString(GalleryMediaItemConstants.INDEX_ALBUM_ID));
        mDurationInMs = uh.update(mDurationInMs,
                cursor.getLong(GalleryMediaItemConstants.INDEX_DURATION));
        mFileType = uh.update(mFileType, cursor.getInt(GalleryMediaItemConstants.INDEX_FILE_TYPE));
        mFileId = uh.update(mFileId, cursor.getString(GalleryMediaItemConstants.INDEX_FILE_ID));
        mVideoThumbId = uh.update(mVideoThumbId,
                cursor.getString(GalleryMediaItemConstants.INDEX_VIDEO_THUMB_ID));
        mThumbType = uh.displayUpdate(mThumbType,
                cursor.getInt(GalleryMediaItemConstants.INDEX_THUMB_TYPE));
        mLocalThumbPath = uh.displayUpdate(mLocalThumbPath,
                cursor.getString(GalleryMediaItemConstants.INDEX_LOCAL_THUMB_PATH));
        mLocalBigThumbPath = uh.displayUpdate(mLocalBigThumbPath,
                cursor.getString(GalleryMediaItemConstants.INDEX_LOCAL_BIG_THUMB_PATH));
        mExpand = uh.update(mExpand, cursor.getString(GalleryMediaItemConstants.INDEX_EXPAND));
        mDisplayName = uh.update(mDisplayName,
                cursor.getString(GalleryMediaItemConstants.INDEX_DISPLAY_NAME));
        // Keeps the base class's display name in step with the column read just above.
        setDisplayName(mDisplayName);
        mShowDateToken = uh.update(mShowDateToken,
                cursor.getLong(GalleryMediaItemConstants.INDEX_SHOW_DATETOKEN));
        mSource = uh.update(mSource, cursor.getString(GalleryMediaItemConstants.INDEX_SOURCE));
        mResolution = uh.update(mResolution,
                cursor.getString(GalleryMediaItemConstants.INDEX_RESOLUTION));
        specialFileType = uh.update(specialFileType,
                cursor.getInt(GalleryMediaItemConstants.INDEX_SPECIAL_FILE_TYPE));
        specialFileOffset = uh.update(specialFileOffset,
                cursor.getLong(GalleryMediaItemConstants.INDEX_SPECIAL_FILE_OFFSET));
        mUniqueId = uh.update(mUniqueId,
                cursor.getString(GalleryMediaItemConstants.INDEX_UNIQUE_ID));
        mRecycleFlag = uh.update(mRecycleFlag,
                cursor.getInt(GalleryMediaItemConstants.INDEX_RECYCLE_FLAG));
        mRecycleTime = uh.update(mRecycleTime,
                cursor.getLong(GalleryMediaItemConstants.INDEX_RECYCLE_TIME));
        mSourcePath = uh.update(mSourcePath,
                cursor.getString(GalleryMediaItemConstants.INDEX_SOURCE_PATH));
        mSourceFileName = uh.update(mSourceFileName,
                cursor.getString(GalleryMediaItemConstants.INDEX_SOURCE_FILE_NAME));
        mGarbage = uh.update(mGarbage, cursor.getInt(GalleryMediaItemConstants.INDEX_GARBAGE));
        mDirty = uh.update(mDirty, cursor.getInt(GalleryMediaItemConstants.INDEX_DIRTY));
        mIsHwBurst = uh.update(mIsHwBurst,
                cursor.getInt(GalleryMediaItemConstants.INDEX_HW_BURST) != 0);
        mPictureScore = uh.update(mPictureScore,
                cursor.getInt(GalleryMediaItemConstants.INDEX_PICTURE_SCORE));
        mRelativeBucketId = uh.update(mRelativeBucketId,
                cursor.getString(GalleryMediaItemConstants.INDEX_RELATIVE_BUCKET_ID));
        mDescription = uh.update(mDescription,
                cursor.getString(GalleryMediaItemConstants.INDEX_DESCRIPTION_ID));
        mAlbumName = uh.update(mAlbumName,
                cursor.getString(GalleryMediaItemConstants.INDEX_ALBUM_NAME));
        mThumbId = uh.update(mThumbId, cursor.getString(GalleryMediaItemConstants.INDEX_THUMB_ID));
        mLcdThumbId = uh.update(mLcdThumbId,
                cursor.getString(GalleryMediaItemConstants.INDEX_LCD_THUMB_ID));
        mFirstUpdateTime = uh.update(mFirstUpdateTime,
                cursor.getLong(GalleryMediaItemConstants.INDEX_FIRST_UPDATE_TIME));
        mDetailTime = uh.update(mDetailTime,
                cursor.getLong(GalleryMediaItemConstants.INDEX_DETAIL_TIME));
        mSourceAlbumId = uh.update(mSourceAlbumId,
                cursor.getString(GalleryMediaItemConstants.INDEX_SOURCE_ALBUM_ID));
        mKvKey = uh.update(mKvKey, cursor.getLong(GalleryMediaItemConstants.INDEX_KV_KEY));
        mCategoryId = uh.update(mCategoryId,
                cursor.getInt(GalleryMediaItemConstants.GATEGORY_ID));
        mStorageId = uh.update(mStorageId,
                cursor.getString(GalleryMediaItemConstants.INDEX_STORAGE_ID));
        // The helper sets the HDC fields straight into this object, so their old values are saved
        // first and compared afterwards. The returned values are dropped; only the recorded change
        // matters.
        int hdcLocalMediaId = mHdcLocalMediaId;
        long hdcUniqueId = mHdcUniqueId;
        GalleryMediaItemUtils.setHdcFieldsFromCursor(cursor, this);
        uh.update(hdcLocalMediaId, mHdcLocalMediaId);
        uh.update(hdcUniqueId, mHdcUniqueId);
        return uh;
    }

    /**
     * The media store columns of the item, as an insert into the media store takes them.
     */
    @Override
    public ContentValues getValues() {
        // Only media store columns go in, with the duration added for videos alone, in
        // milliseconds as the row keeps it.
        ContentValues values = new ContentValues();
        values.put("title", caption);
        values.put("_display_name", mDisplayName);
        values.put("mime_type", mimeType);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("datetaken", dateTakenInMs);
        values.put("date_added", dateAddedInSec);
        values.put("date_modified", dateModifiedInSec);
        values.put("_data", filePath);
        values.put("orientation", mRotation);
        values.put("_size", fileSize);
        values.put("width", width);
        values.put("height", height);
        values.put("media_type", mMediaType);
        if (isVideo()) {
            values.put("duration", mDurationInMs);
        }
        return values;
    }

    /**
     * The gallery table row of the item without its id, for adding a copy of it.
     */
    private ContentValues getGalleryRowValues() {
        // Built on getValues, so the copy carries the same media store columns plus the
        // gallery-only ones. copyFile then overwrites path, name, media store id and dirty.
        ContentValues values = getValues();
        values.put("showDateToken", mShowDateToken);
        values.put("bucket_id", bucketId);
        values.put("is_hdr", isHdr ? 1 : 0);
        values.put("hw_voice_offset", mVoiceOffset);
        values.put("hw_image_refocus", mRefocusType);
        values.put("hw_rectify_offset", mRectifyOffset);
        values.put("hash", mHash);
        values.put("albumId", mAlbumId);
        values.put("fileType", mFileType);
        values.put("resolution", mResolution);
        values.put("special_file_type", specialFileType);
        values.put("special_file_offset", specialFileOffset);
        values.put("relative_bucket_id", mRelativeBucketId);
        values.put("description", mDescription);
        values.put("storage_id", mStorageId);
        return values;
    }

    /**
     * Adds the file of the item to the media store.
     */
    public void insertMediaFile() {
        // Writes only the media store columns of getValues; the gallery row itself is left as it
        // is.
        GalleryDatabaseUtils.insert(mApplication.getContentResolver(), DataUtils.EXTERNAL_FILE_URI,
                getValues());
    }

    /**
     * The cloud side of the row: its cloud ids and thumbnail paths.
     */
    public ContentValues getCloudValues() {
        // Together with getLocalValues this splits the row: hash, name and size sit on the cloud
        // side, and path and media store id on the local side.
        ContentValues values = new ContentValues();
        values.put("uniqueId", mUniqueId);
        values.put("albumId", mAlbumId);
        values.put("fileId", mFileId);
        values.put("videoThumbId", mVideoThumbId);
        values.put("thumbId", mThumbId);
        values.put("lcdThumbId", mLcdThumbId);
        values.put("thumbType", mThumbType);
        values.put("localThumbPath", mLocalThumbPath);
        values.put("localBigThumbPath", mLocalBigThumbPath);
        values.put("hash", mHash);
        values.put("_display_name", mDisplayName);
        values.put("_size", fileSize);
        return values;
    }

    /**
     * The local side of the row: the file and its media store id.
     */
    public ContentValues getLocalValues() {
        ContentValues values = new ContentValues();
        values.put("local_media_id", mLocalMediaId);
        values.put("_data", filePath);
        values.put("bucket_id", bucketId);
        values.put("relative_bucket_id", mRelativeBucketId);
        values.put("date_modified", dateModifiedInSec);
        return values;
    }

    /**
     * The cloud file of the item, built from its row.
     */
    @Override
    public FileData getFileInfo() {
        FileData fileData = new FileData();
        fileData.setUniqueId(mUniqueId);
        fileData.setAlbumId(mAlbumId);
        fileData.setAlbumName(mAlbumName);
        fileData.setSrcAlbumId(mSourceAlbumId);
        fileData.setFileId(mFileId);
        fileData.setThumbFileId(mThumbId);
        fileData.setLcdFileId(mLcdThumbId);
        fileData.setVideoThumbId(mVideoThumbId);
        fileData.setFileName(mDisplayName);
        fileData.setHash(mHash);
        fileData.setSize(fileSize);
        fileData.setFileType(mFileType);
        // Favorite comes from the favorite column through isMyFavorite; the create time is the
        // date taken in milliseconds.
        fileData.setFavorite(isMyFavorite());
        fileData.setCreateTime(dateTakenInMs);
        fileData.setLocalRealPath(filePath);
        fileData.setLocalThumbPath(mLocalThumbPath);
        fileData.setLocalBigThumbPath(mLocalBigThumbPath);
        fileData.setLpath(getRelativePath());
        return fileData;
    }

    /**
     * The HDC file of the item, built from its row.
     */
    @Override
    public HdcFileData getHdcFileInfo() {
        HdcFileData fileData = new HdcFileData();
        // The HDC record carries the gallery row id, not the local media id.
        fileData.setId(id);
        fileData.setUniqueId(mHdcUniqueId);
        fileData.setFileId(mHdcFileId);
        fileData.setThumbId(mHdcThumbId);
        fileData.setLcdThumbId(mHdcLcdThumbId);
        fileData.setDisplayName(mDisplayName);
        fileData.setMimeType(mimeType);
        fileData.setMediaType(mMediaType);
        fileData.setSize(fileSize);
        fileData.setDateAdded(dateAddedInSec);
        fileData.setDateTaken(dateTakenInMs);
        fileData.setLocalOriginalPath(filePath);
        fileData.setLocalThumbPath(mLocalThumbPath);
        fileData.setLocalBigThumbPath(mLocalBigThumbPath);
        return fileData;
    }

    @Override
    public int getMediaType() {
        // A stored media type of 3 maps to video; every other stored value, 0 included, counts as
        // an image. getDbMediaType keeps the raw value.
        return mMediaType == 3 ? MEDIA_TYPE_VIDEO : MEDIA_TYPE_IMAGE;
    }

    public boolean isVideo() {
        return getMediaType() == MEDIA_TYPE_VIDEO;
    }

    @Override
    public int getDbMediaType() {
        return mMediaType;
    }

    @Override
    public int getGalleryMediaId() {
        return id;
    }

    @Override
    public int getLocalMediaId() {
        return mLocalMediaId;
    }

    @Override
    public String getUniqueId() {
        return mUniqueId;
    }

    @Override
    public long getHdcUniqueId() {
        return mHdcUniqueId;
    }

    @Override
    public int getHdcLocalMediaId() {
        return mHdcLocalMediaId;
    }

    public String getHash() {
        return mHash;
    }

    public int getDirty() {
        return mDirty;
    }

    public int getRecycleFlag() {
        return mRecycleFlag;
    }

    public long getRecycleTime() {
        return mRecycleTime;
    }

    public String getSourcePath() {
        return mSourcePath;
    }

    public String getSourceFileName() {
        return mSourceFileName;
    }

    public String getSourceAlbumId() {
        return mSourceAlbumId;
    }

    public String getAlbumId() {
        return mAlbumId;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getCategoryId() {
        return mCategoryId;
    }

    public String getStorageId() {
        return mStorageId;
    }

    public long getKvKey() {
        return mKvKey;
    }

    @Override
    public String getRelativeBucketId() {
        return mRelativeBucketId;
    }

    /**
     * How much of the file the device holds, up to its original (3): an item with a local file has
     * its original, whatever its row stores (the media sync stores 0 for a local file).
     */
    @Override
    public int getThumbType() {
        return isContainLocal() ? THUMB_TYPE_ORIGINAL : mThumbType;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public int getRotation() {
        return mRotation;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getDurationInSec() {
        // Integer division truncates: 2,999 ms gives 2 s.
        return (int) (mDurationInMs / ONE_THOUSAND);
    }

    @Override
    public long getShowDateToken() {
        return mShowDateToken;
    }

    @Override
    public long getDateTaken() {
        return dateTakenInMs;
    }

    /**
     * The time the details show: the detail time of the row when it has one.
     */
    @Override
    public long getDetailShowTime() {
        // A row with detail time 0 or less falls back to the date taken.
        return mDetailTime > 0 ? mDetailTime : dateTakenInMs;
    }

    @Override
    public long getFirstUpdateTime() {
        return mFirstUpdateTime;
    }

    @Override
    public long getDateModified() {
        return dateModifiedInSec;
    }

    @Override
    public long getMiniThumbnailKey() {
        return mKvKey;
    }

    @Override
    public long getVoiceOffset() {
        return mVoiceOffset;
    }

    @Override
    public boolean isVoiceImage() {
        // Only a positive voice offset marks a voice image.
        return mVoiceOffset > 0;
    }

    @Override
    public int getRefocusPhotoType() {
        return updateRefocusPhoto(mRefocusType);
    }

    @Override
    public boolean isRefocusPhoto() {
        return getRefocusPhotoType() != 0;
    }

    @Override
    public int getRectifyOffset() {
        return mRectifyOffset;
    }

    @Override
    public boolean isRectifyImage() {
        // Only a positive rectify offset marks a rectified image.
        return mRectifyOffset > 0;
    }

    @Override
    public int getSpecialFileType() {
        return specialFileType;
    }

    @Override
    public long getSpecialFileOffset() {
        return specialFileOffset;
    }

    @Override
    public boolean isMyFavorite() {
        return mIsHwFavorite > 0;
    }

    @Override
    public boolean isContainLocal() {
        // Any id other than CLOUD_ONLY_ID counts as local, so the field's default means there is
        // no local file.
        return mLocalMediaId != GalleryMediaItemConstants.CLOUD_ONLY_ID;
    }

    /**
     * An item has a cloud copy once it was synced, which gives it a unique id other than "0".
     */
    @Override
    public boolean isContainCloud() {
        return !TextUtils.isEmpty(mUniqueId) && !"0".equals(mUniqueId);
    }

    @Override
    public boolean isContainHdc() {
        // Only a positive HDC unique id counts; the unset value 0 means no HDC copy.
        return mHdcUniqueId > 0;
    }

    public boolean isOnlyLocal() {
        // True only for an item with a local file that has neither a cloud unique id nor an HDC
        // copy.
        return isContainLocal() && !isContainCloud() && !isContainHdc();
    }

    /**
     * A placeholder has no local file and no downloaded thumbnail yet.
     */
    @Override
    public boolean isCloudPlaceholder() {
        // Example: no local file and thumb type 0 gives a placeholder. The same item with thumb
        // type 2 is no placeholder, and isLCDDownloaded returns true for it.
        return !isContainLocal() && mThumbType <= THUMB_TYPE_NONE;
    }

    @Override
    public boolean isLCDDownloaded() {
        return isContainLocal() || mThumbType >= THUMB_TYPE_LCD;
    }

    @Override
    public boolean isRecycleItem() {
        // Flags 2 and -2 both count as recycled.
        return mRecycleFlag == RECYCLE_FLAG_RECYCLE || mRecycleFlag == -2;
    }

    /**
     * Records the download state of the cloud original (0 none, 1 running, 2 done).
     */
    public void setDownloadState(int state) {
        mDownloadState = state;
        // Draws a new data version, so the item counts as changed even though no row was read.
        updateVersion();
    }

    @Override
    public Optional<Uri> getContentUri() {
        // A local file with a positive media store id gets a media store uri of the matching kind;
        // for example, a video with id 42 becomes the video media uri with "/42" appended.
        if (isContainLocal() && mLocalMediaId > 0) {
            Uri base = isVideo() ? android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            return Optional.of(base.buildUpon().appendPath(String.valueOf(mLocalMediaId)).build());
        }
        // Otherwise the uri stored in the row is parsed; an empty or null one gives no uri.
        return TextUtils.isEmpty(mContentUri) ? Optional.empty()
                : Optional.of(Uri.parse(mContentUri));
    }

    @Override
    public Optional<Uri> getPlayUri() {
        // Playing uses the same uri as viewing.
        return getContentUri();
    }

    /**
     * Refreshes the item and, when given, its face data; the base keeps no face data.
     */
    public void updateContent(Cursor cursor, String tagGroup, String tagId, int faceId) {
        // The tag group, tag id and face id are dropped here; only the row is read.
        updateContent(cursor);
    }

    /**
     * Builds the provider operation that applies an operation to this row: 0 moves it to the
     * recycle bin, any other value deletes it. Empty when the row has no id.
     */
    public Optional<ContentProviderOperation> getProviderOperation(int operation, Bundle data) {
        // A row id of 0 or less means there is no gallery row to act on.
        if (id <= 0) {
            return Optional.empty();
        }
        if (operation == 0) {
            ContentValues values = new ContentValues();
            putRecycledState(values);
            // The recycle time comes from data when it carries one, else the current time in
            // milliseconds.
            values.put("recycledTime", data != null
                    ? data.getLong("recycledTime", System.currentTimeMillis())
                    : System.currentTimeMillis());
            // sourcePath keeps the path from before the move, taken from filePath before _data may
            // be replaced just below.
            values.put("sourcePath", filePath);
            String renameTo = data != null ? data.getString(RecycleUtils.FILE_RENAMETO) : null;
            if (!TextUtils.isEmpty(renameTo)) {
                values.put("_data", renameTo);
            }
            // Source name and album record where the item came from.
            values.put("sourceFileName", mDisplayName);
            values.put("sourceAlbumId", mAlbumId);
            return Optional.of(ContentProviderOperation.newUpdate(GalleryMedia.URI)
                    .withSelection("_id = ?", new String[] {String.valueOf(id)})
                    .withValues(values).build());
        }
        // Any operation other than 0 deletes the row outright, whatever its cloud state.
        return Optional.of(ContentProviderOperation.newDelete(GalleryMedia.URI)
                .withSelection("_id = ?", new String[] {String.valueOf(id)}).build());
    }

    /**
     * Deletes the local file with its media store record, then the row (or, for a synced item,
     * marks the row for deletion in the cloud).
     */
    @Override
    public void delete() {
        // The media store record is removed only when there is a local file; the row step below
        // runs in every case.
        ContentResolver resolver = mApplication.getContentResolver();
        if (isContainLocal()) {
            GalleryMediaItemUtils.deleteMediaStoreRecord(resolver, mLocalMediaId, filePath);
        }
        GalleryMediaItemUtils.delete(null, false, null, this);
    }

    /**
     * Moves the item to the recycle bin; extra may carry the recycle time and whether the local
     * file and its index are deleted (both by default).
     */
    @Override
    public void recycle(Bundle extra) {
        ContentValues values = new ContentValues();
        // The values carry the ids, the old path and the recycle state that
        // RecycleUtils.recycleItem receives along with the two delete switches.
        values.put("timeStamp", System.currentTimeMillis());
        values.put("_id", id);
        values.put("local_media_id", mLocalMediaId);
        putRecycledState(values);
        values.put("albumId", mAlbumId);
        values.put("hdc_local_media_id", mHdcLocalMediaId);
        values.put("sourcePath", filePath);
        // Both delete switches default to true, also when extra is given but lacks the key.
        boolean deleteLocal = true;
        boolean deleteFileIndex = true;
        long recycledTime = System.currentTimeMillis();
        if (extra != null) {
            recycledTime = extra.getLong("recycledTime", recycledTime);
            deleteLocal = extra.getBoolean("delete_local", true);
            deleteFileIndex = extra.getBoolean("delete_file_index", true);
            // A new path, when given, replaces _data, while sourcePath keeps the old one.
            String renameTo = extra.getString("file_renameto");
            if (!TextUtils.isEmpty(renameTo)) {
                values.put("_data", renameTo);
            }
        }
        // Example: an extra without recycledTime keeps the time taken before extra was read.
        values.put("recycledTime", recycledTime);
        RecycleUtils.recycleItem(values, mApplication.getAndroidContext(), deleteLocal,
                deleteFileIndex);
    }

    @Override
    public void copyFile(Bundle extra) {
        // Without a batch operation the new row is inserted at once.
        copyFile(extra, null, null);
    }

    /**
     * Copies the file into the directory "key-targetpath" of extra under a free name and
     * adds a row for the copy; with a batch operation, the row is handed to it under batchNumber.
     */
    @Override
    public void copyFile(Bundle extra, PasteBatchOperation pbo, String batchNumber) {
        // A null extra, an item without a path, a missing target path or a folder that cannot be
        // made all end the copy before any file is written.
        File target = getPasteTarget(extra);
        if (target == null) {
            return;
        }
        // When the copy fails, no row is added and COPY_FILE_SUCCESS stays unset in extra.
        if (!copy(new File(filePath), target)) {
            GalleryLog.warning(TAG, "copy failed: " + mPath);
            return;
        }
        // Success is marked in extra only after the bytes are written; extra cannot be null here,
        // since getPasteTarget returns null for it.
        extra.putBoolean(RecycleUtils.COPY_FILE_SUCCESS, true);
        ContentValues values = getGalleryRowValues();
        putTargetValues(values, target, extra);
        // The copy gets CLOUD_ONLY_ID as its media store id and dirty 1, whatever the source row
        // had.
        values.put("local_media_id", GalleryMediaItemConstants.CLOUD_ONLY_ID);
        values.put("dirty", 1);
        ContentResolver resolver = mApplication.getContentResolver();
        if (pbo != null) {
            // The batch receives the new row as a one-element list under batchNumber.
            pbo.submitOperation(resolver, extra, batchNumber,
                    new ArrayList<>(Collections.singletonList(values)));
        } else {
            GalleryDatabaseUtils.insert(resolver, GalleryMedia.URI, values);
        }
    }

    @Override
    public void cutFile(Bundle extra) {
        // Without a batch operation the old media store record is deleted at once.
        cutFile(extra, null, null);
    }

    /**
     * Renames the file and its media store row, then points this row at the renamed file, as a
     * move does.
     */
    @Override
    public boolean rename(String newName) {
        // The base rename must succeed first; when it returns false, the row is left as it was.
        if (!super.rename(newName)) {
            return false;
        }
        File old = new File(filePath);
        // The new path keeps the old file's folder and puts the suffix GalleryUtils takes from the
        // old name after newName.
        File renamed = new File(old.getParent(),
                newName + GalleryUtils.getSuffixFromDisplayName(old.getName(), true));
        ContentValues values = new ContentValues();
        values.put("_data", renamed.getAbsolutePath());
        values.put("title", newName);
        values.put("_display_name", renamed.getName());
        // lastModified is in milliseconds and is 0 for a file that does not exist; the row keeps
        // seconds, so 1,234,567 ms gives 1,234 s.
        values.put("date_modified", renamed.lastModified() / ONE_THOUSAND);
        updateRow(values);
        return true;
    }

    /**
     * Moves the file into the directory "key-targetpath" of extra and points the row at
     * it. The media store record of the old place is removed, by the batch operation when one is
     * given.
     */
    @Override
    public void cutFile(Bundle extra, PasteBatchOperation pbo, String key) {
        // The same checks as in copyFile; when they fail, neither file nor row changes.
        File target = getPasteTarget(extra);
        if (target == null) {
            return;
        }
        // The old path is kept so its media store record can be removed after the row points
        // elsewhere.
        String oldPath = filePath;
        // File.renameTo returns false when it cannot move the file, for example across storage
        // volumes; the row is then left untouched.
        if (!new File(oldPath).renameTo(target)) {
            GalleryLog.warning(TAG, "move failed: " + mPath);
            return;
        }
        ContentValues values = new ContentValues();
        putTargetValues(values, target, extra);
        // A synced row is marked for update so the sync learns of the move; otherwise the current
        // dirty value is written back unchanged.
        values.put("dirty", isContainCloud() ? DIRTY_UPDATE : mDirty);
        updateRow(values);
        ContentResolver resolver = mApplication.getContentResolver();
        if (pbo != null) {
            // The batch receives the old path as a one-element list under key.
            pbo.submitOperation(resolver, extra, key,
                    new ArrayList<>(Collections.singletonList(oldPath)));
        } else {
            GalleryMediaItemUtils.deleteMediaStoreRecord(resolver, mLocalMediaId, oldPath);
        }
    }

    /**
     * Deletes the recycled item for good: its row goes, or, for an item synced to the cloud, is
     * marked deleted so that the cloud copy goes with the next sync.
     */
    protected void deleteThroughRecycled(Bundle data) {
        if (isContainCloud()) {
            ContentValues values = new ContentValues();
            values.put("dirty", DIRTY_DELETED);
            values.put("recycleFlag", RECYCLE_FLAG_HARD_DELETED);
            updateRow(values);
        } else {
            GalleryDatabaseUtils.delete(mApplication.getContentResolver(), GalleryMedia.URI,
                    "_id = ?", new String[] {String.valueOf(id)});
        }
        // The local thumbnail files are removed in both cases, after the row step.
        RecycleUtils.deleteFile(mLocalThumbPath, true);
        RecycleUtils.deleteFile(mLocalBigThumbPath, false);
    }

    /**
     * Puts the recycled item back: the row leaves the recycle bin and points at the restored
     * file, given in data under "file_renameto" when the file was moved back.
     */
    protected void recoverRecycled(Bundle data) {
        ContentValues values = new ContentValues();
        // The row leaves the bin with RECYCLE_FLAG_NULL; dirty follows the same rule as in
        // cutFile.
        values.put("recycleFlag", RecycleUtils.RECYCLE_FLAG_NULL);
        values.put("dirty", isContainCloud() ? DIRTY_UPDATE : mDirty);
        // Null data or no FILE_RENAMETO entry leaves _data as it is.
        String restoredPath = data == null ? null : data.getString(RecycleUtils.FILE_RENAMETO);
        if (!TextUtils.isEmpty(restoredPath)) {
            values.put("_data", restoredPath);
        }
        updateRow(values);
    }

    /**
     * Writes the values to the row of the item.
     */
    private void updateRow(ContentValues values) {
        // Matches by row id only, and changes only the stored row, not this object's fields.
        GalleryDatabaseUtils.update(mApplication.getContentResolver(), GalleryMedia.URI, values,
                "_id = ?", new String[] {String.valueOf(id)});
    }

    /**
     * The recycle state of a row moved to the recycle bin: a row synced to the cloud stays
     * visible to the sync, which learns of the move.
     */
    private void putRecycledState(ContentValues values) {
        // Example: a synced item gets flag -1 and dirty 2; an unsynced one gets flag 2 and dirty
        // 0.
        boolean isSynced = isContainCloud();
        values.put("recycleFlag", isSynced ? RECYCLE_FLAG_DEFAULT : RECYCLE_FLAG_RECYCLE);
        values.put("dirty", isSynced ? DIRTY_UPDATE : DIRTY_NONE);
    }

    private File getPasteTarget(Bundle extra) {
        // Null means the copy or move cannot go ahead; both callers then return without writing
        // anything.
        if (extra == null || TextUtils.isEmpty(filePath)) {
            return null;
        }
        String targetPath = extra.getString("key-targetpath");
        if (TextUtils.isEmpty(targetPath)) {
            GalleryLog.warning(TAG, "no target path for " + mPath);
            return null;
        }
        // An album's rename gives the folder's full path, the other pastes its relative one.
        String relativePath = PhotoShareDataUtils.getRelativePath(targetPath);
        // The folder is resolved under the external storage root and created, with any missing
        // parents, when it does not exist.
        File dir = new File(Environment.getExternalStorageDirectory(), relativePath);
        if (!dir.exists() && !dir.mkdirs()) {
            GalleryLog.warning(TAG, "cannot create " + relativePath);
            return null;
        }
        String name = new File(filePath).getName();
        File target = new File(dir, name);
        int dot = name.lastIndexOf('.');
        // A dot at position 0, as in a hidden name, or no dot at all leaves the suffix empty, and
        // the whole name becomes the base.
        String base = dot > 0 ? name.substring(0, dot) : name;
        String suffix = dot > 0 ? name.substring(dot) : "";
        // Tries base(1), base(2) and so on until a name is free; with a.jpg and a(1).jpg taken,
        // the target becomes a(2).jpg.
        for (int i = 1; target.exists(); i++) {
            target = new File(dir, base + "(" + i + ")" + suffix);
        }
        return target;
    }

    private static boolean copy(File source, File target) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[BUFFER_SIZE];
            int n;
            // read returns -1 at the end of the file, which ends the loop. An empty source gives
            // an empty target and still counts as success.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            GalleryLog.warning(TAG, "copy failed: " + e.getMessage());
            return false;
        } finally {
            // Both streams are closed on success and on failure alike.
            Utils.closeSilently(in);
            Utils.closeSilently(out);
        }
    }

    private void putTargetValues(ContentValues values, File target, Bundle extra) {
        values.put("_data", target.getAbsolutePath());
        values.put("_display_name", target.getName());
        // The relative bucket id comes from extra through GalleryMediaItemUtils, not from the
        // target folder.
        values.put("relative_bucket_id", GalleryMediaItemUtils.getTargetRelativeBucketId(extra));
        // The time of the paste, in seconds.
        values.put("date_modified", System.currentTimeMillis() / ONE_THOUSAND);
    }
}
