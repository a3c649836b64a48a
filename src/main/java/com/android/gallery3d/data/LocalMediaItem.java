/*
 * Models a media item backed by a local file and its media-store row. It holds that row's fields,
 * such as path, size, dates, dimensions, location and favorite flag, and bumps data and display
 * versions as cursor updates arrive. Rename moves the file on disk first and then updates the
 * provider row, moving the file back when no row changed. Copy, cut and recycle look up the
 * matching gallery_media row by local_media_id, taken from the path suffix, and hand the work to
 * that record or to the recycle helpers. Decoding uses a key-value screen-nail store,
 * camera-bucket cache files, and nested jobs that build bitmaps or region decoders.
 */
package com.android.gallery3d.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.core.content.FileProvider;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.ApiHelper;
import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.image.GalleryImage;
import com.android.gallery3d.data.utils.DecodeUtils;
import com.android.gallery3d.data.utils.LocalMediaItemParam;
import com.android.gallery3d.data.video.GalleryVideo;
import com.android.gallery3d.dft.DftErrorCode;
import com.android.gallery3d.dft.DftUtil;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.BusinessRadar;
import com.android.gallery3d.util.DrmUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MediaSetUtils;
import com.android.gallery3d.util.RegionDecoderReporter;
import com.android.gallery3d.util.ThreadPool;
import com.android.gallery3d.util.TraceControllerUtils;
import com.android.gallery3d.util.UpdateHelper;
import com.huawei.gallery.data.Cacheable;
import com.huawei.gallery.displayengine.DisplayEngine;
import com.huawei.gallery.feature.autobeauty.AutoBeautyPolicy;
import com.huawei.gallery.feature.autobeauty.IAutoBeautyFeature;
import com.huawei.gallery.feature.fovmode.FovModePolicy;
import com.huawei.gallery.hwpartnerapp.HwPartnerStorageManager;
import com.huawei.gallery.media.FavoriteOperation;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.LocalRecycledFile;
import com.huawei.gallery.photomore.GalleryMediaIdInfo;
import com.huawei.gallery.photoshare.kvdb.KvParameter;
import com.huawei.gallery.photoshare.kvdb.KvWrapper;
import com.huawei.gallery.photoshare.kvdb.PathKeyGenerator;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;
import com.huawei.gallery.recycle.app.PasteBatchOperation;
import com.huawei.gallery.recycle.utils.RecycleUtils;
import com.huawei.gallery.storage.GalleryStorageManager;
import com.huawei.gallery.util.BurstUtils;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.MnoteDetail;
import com.huawei.gallery.util.commonutils.BundleUtils;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.util.DataUtils;

import java.util.Locale;
import java.util.Optional;

/**
 * Subclasses supply getValues and updateFromCursor. Most queries here are keyed on the
 * gallery_media column local_media_id, so every item is tied to at most one gallery record, and
 * only the first matching row is read.
 */
public abstract class LocalMediaItem extends MediaItem implements Cacheable, GalleryMediaIdInfo {
    private static final String TAG = LogTags.getAppTag("LocalMediaItem");

    /**
     * Sentinel shared by several fields: mIsHwFavorite uses it for "not loaded yet", recycle uses
     * it as galleryId when no gallery row exists and as the default recycleFlag, and
     * getScreenNailBitmap passes it as the start time of the key.
     */
    private static final int DEFAULT = -1;

    /**
     * Used by parseResolution as the exact number of parts a resolution string must split into,
     * one width and one height.
     */
    private static final int GPS_INFO_SIZE = 2;

    private static final int ONE_THOUSAND = 1000;

    private static final int CURSOR_TO_GET_UNIQUE_ID = 2;

    /**
     * setValues reads this cursor by position through the DATABASE_COLUMN_* indexes below, so
     * inserting, removing or reordering a name here shifts every later index and those constants
     * must change with it.
     */
    private static final String[] GALLERY_MEDIA_RECYCLE_PROJ = new String[]{
            "_id",
            "title",
            "mime_type",
            "longitude",
            "latitude",
            "datetaken",
            "date_added",
            "date_modified",
            "_data",
            "orientation",
            "bucket_id",
            "duration",
            "resolution",
            "_size",
            "width",
            "height",
            "is_hdr",
            "hw_voice_offset",
            "hw_image_refocus",
            "hw_rectify_offset",
            "special_file_type",
            "special_file_offset",
            "_display_name",
            "picture_score",
            "media_type",
            "uniqueId",
            "fileType",
            "relative_bucket_id",
            "_display_name",
            "localBigThumbPath",
            "localThumbPath",
            "albumId",
            "is_hw_favorite"};

    /**
     * Zero-based positions into GALLERY_MEDIA_RECYCLE_PROJ; each constant must equal the index of
     * its column name in that array.
     */
    private static final int DATABASE_COLUMN_ID = 0;
    private static final int DATABASE_COLUMN_TITLE = 1;
    private static final int DATABASE_COLUMN_MIME_TYPE = 2;
    private static final int DATABASE_COLUMN_LONGITUDE = 3;
    private static final int DATABASE_COLUMN_LATITUDE = 4;
    private static final int DATABASE_COLUMN_DATETAKEN = 5;
    private static final int DATABASE_COLUMN_DATE_ADDED = 6;
    private static final int DATABASE_COLUMN_DATE_MODIFIED = 7;
    private static final int DATABASE_COLUMN_DATA = 8;
    private static final int DATABASE_COLUMN_ORIENTATION = 9;
    private static final int DATABASE_COLUMN_BUCKET_ID = 10;
    private static final int DATABASE_COLUMN_DURATION = 11;
    private static final int DATABASE_COLUMN_RESOLUTION = 12;
    private static final int DATABASE_COLUMN_SIZE = 13;
    private static final int DATABASE_COLUMN_WIDTH = 14;
    private static final int DATABASE_COLUMN_HEIGHT = 15;
    private static final int DATABASE_COLUMN_IS_HDR = 16;
    private static final int DATABASE_COLUMN_HW_VOICE_OFFSET = 17;
    private static final int DATABASE_COLUMN_HW_IMAGE_REFOCUS = 18;
    private static final int DATABASE_COLUMN_HW_RECTIFY_OFFSET = 19;
    private static final int DATABASE_COLUMN_SPECIAL_FILE_TYPE = 20;
    private static final int DATABASE_COLUMN_SPECIAL_FILE_OFFSET = 21;
    private static final int DATABASE_COLUMN_DISPLAY_NAME = 22;
    private static final int DATABASE_COLUMN_PICTURE_SCORE = 23;
    private static final int DATABASE_COLUMN_MEDIA_TYPE = 24;
    private static final int DATABASE_COLUMN_UNIQUE_ID = 25;
    private static final int DATABASE_COLUMN_FILE_TYPE = 26;
    private static final int DATABASE_COLUMN_RELATIVE_BUCKET_ID = 27;
    private static final int DATABASE_COLUMN_DISPLAY_NAME_TWO = 28;
    private static final int DATABASE_COLUMN_LOCAL_BIG_THUMB_PATH = 29;
    private static final int DATABASE_COLUMN_LOCAL_THUMB_PATH = 30;
    private static final int DATABASE_COLUMN_ALBUM_ID = 31;
    private static final int DATABASE_COLUMN_IS_HW_FAVORITE = 32;

    public static final String IS_HW_FAVORITE = "is_hw_favorite";
    /**
     * Chosen once at class load: "is_favorite" when the platform reports system favorite and
     * recycle support, otherwise the same column name as IS_HW_FAVORITE.
     */
    public static final String COLUMN_IS_FAVORITE = ApiHelper.isSupportSystemFavoriteAndRecycle()
            ? "is_favorite" : "is_hw_favorite";
    /**
     * Template for String.format: the single %s takes a column name, and each %% becomes a literal
     * % in SQL. Formatting with "datetaken" gives "strftime('%Y%m', datetaken / 1000, 'unixepoch')
     * AS normalized_date", which turns a millisecond timestamp into a year-then-month number;
     * getLocalRecycleValues removes that exact string as a ContentValues key.
     */
    protected static final String FORMAT_NORMALIZED_DATE =
            "strftime('%%Y%%m', %s / 1000, 'unixepoch') AS normalized_date";

    /**
     * Local media id of the file row. The favorite lookup, getGalleryMediaId, image deletion by
     * _id and the gallery_media update in recycleLocalOnly all use it.
     */
    public int id;
    public String caption;
    public String mimeType;
    public long fileSize;
    /**
     * Milliseconds; dateAddedInSec and dateModifiedInSec below are seconds, as
     * updateDateModifiedInSec shows by dividing the file time by 1000.
     */
    public long dateTakenInMs;
    public long dateAddedInSec;
    public long dateModifiedInSec;
    public long dateExpires;
    public int bucketId;
    public int width;
    public int height;
    public boolean isHdr;
    public boolean isDrm;
    public double latitude = 0;
    public double longitude = 0;
    /**
     * Starts at the auto-beauty feature's not-parsed state, or null when the feature returns none;
     * switchAutoBeauty later swaps it between the front and back states.
     */
    public Enum autoBeautyState = AutoBeautyPolicy.getAutoBeautyFeatureInstance()
        .getNotParsedState().orElse(null);
    /**
     * Defaults to "" rather than null, so getFileUriForShare's empty check returns empty for an
     * unset path.
     */
    public String filePath = "";
    public int specialFileType;
    public long specialFileOffset;
    public boolean isFavorite;
    /**
     * Tri-state cache: DEFAULT (-1) means not yet queried, 0 means not a favorite and any value
     * above 0 means favorite. isMyFavorite fills it lazily, and setAsFavorite and cancelFavorite
     * overwrite it after writing the provider.
     */
    protected int mIsHwFavorite = DEFAULT;

    protected boolean mIsCuvaHdr = false;

    private MnoteDetail mMnoteDetail;
    /**
     * Set from outside through setNormalizedDate; nothing in this class derives it.
     */
    private int normalizedDate;

    private String displayName;

    /**
     * Source of the content resolver, Android context and data manager used by every provider
     * query and broadcast here.
     */
    protected final GalleryApp mApplication;

    public LocalMediaItem(Path path, long version, GalleryApp application) {
        super(path, version);
        this.mApplication = application;
        this.mMnoteDetail = new MnoteDetail();
    }

    /**
     * Returns true only when the disk rename and the provider update both succeed. An empty name
     * or path, an existing target, or a failed move return false with nothing changed. A provider
     * update that changes no row, including a null uri, moves the file back and returns false.
     */
    public static boolean renameLocalFile(String newName, String filePath, ContentResolver resolver,
            Uri uri, int specialType) {
        if (TextUtils.isEmpty(newName) || TextUtils.isEmpty(filePath)) {
            GalleryLog.debug(TAG, "newName or filePath is empty, can not rename !");
            return false;
        }
        File f = new File(filePath);
        final String name = f.getName();
        // Keeps the old name's suffix, so renaming a file to "Trip" produces "Trip" followed by
        // whatever getSuffixFromDisplayName takes from the old name.
        final String suffix = GalleryUtils.getSuffixFromDisplayName(name, true);
        File nf = new File(f.getParent(), newName + suffix);
        // Refuses to overwrite another file in the same directory.
        if (nf.exists()) {
            GalleryLog.warning(TAG,
                    "cannot rename filePath exists: " + LogUtils.garbleFilePath(filePath));
            return false;
        }
        boolean result = f.renameTo(nf);
        if (!result) {
            GalleryLog.warning(TAG,
                    "cannot rename filePath is illegal: " + LogUtils.garbleFilePath(filePath));
            return false;
        }
        // Stamps the renamed file with the current time so its modification time reflects the
        // rename.
        nf.setLastModified(System.currentTimeMillis());
        ContentValues values = new ContentValues();
        String newPath = nf.getAbsolutePath();
        values.put("_data", newPath);
        values.put("title", newName);
        values.put("_display_name", newName + suffix);
        // Stored in seconds to match dateModifiedInSec and the media-store column.
        values.put("date_modified", System.currentTimeMillis() / 1000);
        int num = uri != null
                ? GalleryDatabaseUtils.update(resolver, uri, values, null, null)
                : 0;
        // With zero rows updated, the database still points at the old path, so the file is moved
        // back to keep disk and row in agreement. The move-back result is only logged, and the
        // method returns false either way.
        if (num == 0) {
            GalleryLog.error(TAG,
                    "Unable to update name for " + LogUtils.garbleFileName(name) + " to "
                            + LogUtils.garbleFileName(newName));
            result = nf.renameTo(f);
            if (!result) {
                GalleryLog.warning(TAG, "cannot rename");
            }
            return false;
        }

        // Runs only after the row update succeeded. The check uses the old path and name with the
        // new file's length, and renameHiddenFile gets both names and the shared suffix.
        if (FovModePolicy.isFovPhotos(filePath, name, nf.length(), specialType)) {
            FovModePolicy.renameHiddenFile(filePath, name, newName, suffix);
        }
        return true;
    }

    /**
     * Decodes only for camera buckets, on internal or outer gallery storage, when type is 2; every
     * other case leaves bitmap null. Reporting then depends on three things: not the type-1
     * non-camera case, a job that is absent or not cancelled, and a nonzero param error code or a
     * null bitmap. For example, a camera bucket with type 1 decodes nothing and still reports,
     * while a non-camera bucket with type 1 never reports.
     */
    public static Optional<Bitmap> decodeFromCache(ThreadPool threadPool,
            ThreadPool.JobContext jobContext,int type,LocalMediaItemParam param) {
        // 是否需要上报 默认值
        boolean isNeedReport = true;
        Bitmap bitmap = null;
        // A null param returns empty before any reporting, since the report needs the param's
        // path, mime type and error code.
        if (param == null) {
            GalleryLog.debug(TAG, "param is null!");
            return Optional.empty();
        }
        if (param.getBucketId() == MediaSetUtils.getCameraBucketId()
                || GalleryStorageManager.getInstance().isOuterGalleryStorageCameraBucketID(
                param.getBucketId())) {
            // 如果是new cache图
            if (type == 2) {
                // DCIM/Camera/.cache 下的图片
                long start = System.currentTimeMillis();
                // Wrapped in a trace section and timed so the log shows how long decoding the
                // camera cache file took.
                TraceControllerUtils.beginSection("decodeFromCache DCIM/Camera/cache");
                bitmap = DecodeUtils.decodeFromCache(param.getPath());
                TraceControllerUtils.endSection();
                long end = System.currentTimeMillis();
                GalleryLog.debug(TAG, "decodeFromCache sourcePath:" +
                        LogUtils.garbleFilePath(param.getPath()) + " type:" + type + " time:"
                        + (end - start));
            }
        } else if (type == 1) {
            // 当type = 1时，该类型的图片没有从camera/cache中读取 此时不应该上报
            isNeedReport = false;
        } else {
            GalleryLog.debug(TAG, "decodeFromCache");
        }
        // 若获取到的bitmap为空，则需要上报
        boolean isNeedReportBitmapNull = (param.getErrorCode() != 0) || (bitmap == null);
        // A null job context counts like a live one, so calls made outside a job still report;
        // only a cancelled job suppresses the report.
        if (isNeedReport && ((jobContext != null && !jobContext.isCancelled()) || jobContext ==
                null) && isNeedReportBitmapNull) {
            // The reported code comes from the param's error code combined with its path, and the
            // path and mime type go along with it.
            DftUtil.getInstance(threadPool).report(0,
                    DftErrorCode.getErrorCode(param.getErrorCode(), param.getPath()),
                    param.getPath(), param.getMimeType());
        }
        return Optional.ofNullable(bitmap);
    }

    /**
     * Only camera-bucket items have cache files to remove, so other buckets just open and close
     * the trace. The trace is ended on both branches.
     */
    protected static void deleteCacheFile(int bucketId, String pathOriginal) {
        TraceControllerUtils.traceBegin("LocalImage.deleteCacheFile");
        if (bucketId == MediaSetUtils.getCameraBucketId()
                || GalleryStorageManager.getInstance().isOuterGalleryStorageCameraBucketID(
                bucketId)) {
            DecodeUtils.deleteCacheFile(pathOriginal);
        }
        TraceControllerUtils.traceEnd();
    }

    @Override
    public long getDateInMs() {
        return dateTakenInMs;
    }

    /**
     * Details and sorting both use the taken time here, in milliseconds.
     */
    @Override
    public long getDetailShowTime() {
        return dateTakenInMs;
    }

    @Override
    public long getDateModifiedInSec() {
        return dateModifiedInSec;
    }

    @Override
    public String getName() {
        return caption;
    }

    @Override
    public int getNormalizedDate() {
        return normalizedDate;
    }

    public void setNormalizedDate(int value) {
        this.normalizedDate = value;
    }

    /**
     * Writes latitude to index 0 and longitude to index 1, with no length check, so the caller
     * must pass an array of at least two elements.
     */
    @Override
    public void getLatLong(double[] latLong) {
        latLong[0] = this.latitude;
        latLong[1] = this.longitude;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Re-reads the file's modification time in milliseconds and stores whole seconds, then calls
     * updateVersion so the new timestamp and version change together. A null path leaves both
     * untouched. The screen-nail key in getScreenNailBitmap includes this value.
     */
    public void updateDateModifiedInSec() {
        String path = getFilePath();
        if (path == null) {
            GalleryLog.debug(TAG, "get file path failed");
            return;
        }
        dateModifiedInSec = new File(path).lastModified() / 1000;
        updateVersion();
        GalleryLog.debug(TAG, "updateDateModifiedInSec : dateModifiedInSec = " + dateModifiedInSec);
    }

    @Override
    public void copyFile(Bundle extra) {
        copyFile(extra, null, null);
    }

    /**
     * A null extra does nothing. Otherwise the copy is delegated to the matching gallery record;
     * when none exists the call is only logged and no file is copied.
     */
    @Override
    public void copyFile(Bundle extra, PasteBatchOperation pbo, String minitorAlbum) {
        if (extra == null) {
            return;
        }
        Optional<GalleryMediaItem> op = convertToGalleryMediaItem();
        if (op.isPresent()) {
            op.get().copyFile(extra, pbo, minitorAlbum);
            GalleryLog.debug(TAG, "local media item copy : " + mPath);
        } else {
            GalleryLog.debug(TAG, "local media item copy, no record in galleryProvider " + mPath);
        }
    }

    /**
     * Runs a provider query through getHdcUniqueId on every call; a missing row yields 0 and
     * therefore false.
     */
    @Override
    public boolean isContainHdc() {
        return getHdcUniqueId() > 0;
    }

    public int getBucketId() {
        return bucketId;
    }

    /**
     * updateFromCursor reports data changes and display changes separately, and each bumps only
     * its own counter. A display-only change leaves mDataVersion as it was, and the reverse is
     * also true.
     */
    public void updateContent(Cursor cursor) {
        UpdateHelper uh = updateFromCursor(cursor);
        if (uh.isUpdated()) {
            mDataVersion = nextVersionNumber();
        }
        if (uh.isDisplayUpdated()) {
            setDisplayDataVersion(nextDisplayVersionNumber());
        }
    }

    /**
     * Parses the file's metadata on each call and adds entries under fixed numeric keys. Location
     * is added only when GalleryUtils accepts the pair, and size only when positive. The value
     * taken from the parsed map is added as returned, even when absent.
     */
    @Override
    public MediaDetails getDetails() {
        MediaDetails details = super.getDetails();
        SparseArray<Object> map = mMnoteDetail.parseHashMapDatil(filePath);
        details.addDetail(200, filePath);
        details.addDetail(1, caption);
        details.addDetail(3, getDetailShowTime());
        details.addDetail(6, width);
        details.addDetail(7, height);
        details.addDetail(100, map.get(103));
        if (GalleryUtils.isValidLocation(latitude, longitude)) {
            details.addDetail(4, new double[]{latitude, longitude});
        }
        if (fileSize > 0) {
            details.addDetail(5, fileSize);
        }
        return details;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public long getSize() {
        return fileSize;
    }

    public boolean isHdr() {
        return isHdr;
    }

    @Override
    public boolean isDrm() {
        return isDrm;
    }

    /**
     * Decided by DrmUtils from the file path alone, not from the isDrm field.
     */
    @Override
    public boolean canForward() {
        return DrmUtils.canForward(this.filePath);
    }

    /**
     * Queries the provider only while the cache holds DEFAULT; a stored 0 is kept, so a
     * non-favorite is looked up once. Later changes made outside setAsFavorite and cancelFavorite
     * are not seen until a new item is built.
     */
    @Override
    public boolean isMyFavorite() {
        if (mIsHwFavorite == DEFAULT) {
            FavoriteOperation favoriteOperation = FavoriteOperation.getInstance();
            mIsHwFavorite = favoriteOperation.getMyFavoriteFlag(
                    mApplication.getContentResolver(), id,
                    "local_media_id");
        }
        return mIsHwFavorite > 0;
    }

    /**
     * Bit flags: 1 for favorite, 4 for a rectified image. A favorite rectified photo gives 1 | 4 =
     * 5. Checking the favorite may trigger the lazy provider query.
     */
    @Override
    public int getVirtualFlags() {
        int flag = 0;
        if (isMyFavorite()) {
            flag |= 1;
        }
        if (isRectifyImage()) {
            flag |= 4;
        }
        return flag;
    }

    protected int getLocalMediaId() {
        return id;
    }

    @Override
    public void cutFile(Bundle extra) {
        cutFile(extra, null, null);
    }

    /**
     * Same pattern as copyFile: a null extra does nothing, and without a gallery record the cut is
     * only logged.
     */
    @Override
    public void cutFile(Bundle extra, PasteBatchOperation pbo, String minitorAlbum) {
        if (extra == null) {
            return;
        }
        Optional<GalleryMediaItem> op = convertToGalleryMediaItem();
        if (op.isPresent()) {
            op.get().cutFile(extra, pbo, minitorAlbum);
            GalleryLog.debug(TAG, "local media item cut : " + mPath);
        } else {
            GalleryLog.debug(TAG, "local media item cut, no record in galleryProvider " + mPath);
        }
    }

    /**
     * Writes the provider first and then sets the cache to 1, so isMyFavorite answers from memory
     * afterwards; updateVersion lets version-based holders see the change.
     */
    @Override
    public void setAsFavorite(Context context) {
        FavoriteOperation favoriteOperation = FavoriteOperation.getInstance();
        favoriteOperation.updateMyFavorite(mApplication.getContentResolver(), getLocalMediaId(),
                "local_media_id", true, true);
        mIsHwFavorite = 1;
        updateVersion();
    }

    /**
     * Mirror of setAsFavorite, storing 0 after clearing the flag in the provider.
     */
    @Override
    public void cancelFavorite(Context context) {
        FavoriteOperation favoriteOperation = FavoriteOperation.getInstance();
        favoriteOperation.updateMyFavorite(mApplication.getContentResolver(), getLocalMediaId(),
                "local_media_id", false, true);
        mIsHwFavorite = 0;
        updateVersion();
    }

    @Override
    public Optional<Bitmap> getScreenNailBitmap(int type) {
        // Other types return empty immediately and never reach the superclass path.
        if (type != 1) {
            return Optional.empty();
        }
        // The timestamp part of the key is dateModifiedInSec, so editing the file changes the key
        // and an older cached entry is not hit. Only type 1 is served from the key-value store.
        KvParameter parameter = new KvParameter.Builder()
                .withPath(mPath)
                .withTimeModified(dateModifiedInSec)
                .withType(type)
                .withFilePath(filePath)
                .withStartTime(DEFAULT)
                .build();
        // The key is built from the parameter fields set above, so a different path, modified
        // time, type or file path gives a different key.
        PathKeyGenerator keyGenerator = new PathKeyGenerator();
        String key = keyGenerator.make(parameter);
        KvWrapper wrapper = KvWrapper.getInstance();
        byte[] data = wrapper.tryGetAndMigrateBytes(key);
        Bitmap bitmap = null;
        // An empty array means nothing is stored under the key; only non-empty data is decoded,
        // and a decode failure also leaves bitmap null.
        if (data.length > 0) {
            bitmap = DecodeUtils.decodeKvBytes(data, BitmapUtils.getDefaultOptions()).orElse(null);
        }
        // On a hit, updateWidthAndHeight runs before returning; it does nothing in this class. A
        // miss falls through to the superclass.
        if (bitmap != null) {
            // Refresh width and height
            updateWidthAndHeight();
            return Optional.of(bitmap);
        } else {
            return super.getScreenNailBitmap(type);
        }
    }

    /**
     * getContentUri may be empty; renameLocalFile then gets a null uri, moves the file, finds no
     * row updated, moves it back and returns false.
     */
    @Override
    public boolean rename(String newName) {
        Uri uri = getContentUri().orElse(null);
        ContentResolver resolver = mApplication.getContentResolver();
        return renameLocalFile(newName, filePath, resolver, uri, specialFileType);
    }

    /**
     * Partner data is deleted through the general media uri and its file is removed here directly.
     * Other items use the image or video uri, and the provider removes the file. Images match on
     * _id and videos on _data, so an image uses the id and a video uses filePath. Every branch
     * ends with a local-deletion broadcast.
     */
    protected void delete(boolean isImge, String logTag, LocalMediaItem item) {
        boolean isHwPartnerData =
                HwPartnerStorageManager.getInstance().isHwPartnerData(item);
        String path = getFilePath();
        ContentResolver resolver = mApplication.getContentResolver();
        Uri baseUri = DataUtils.EXTERNAL_MEDIA_FILE_DELETE_URI;
        if (!isHwPartnerData) {
            baseUri = isImge ? DataUtils.EXTERNAL_IMAGE_FILE_DELETE_URI
                    : DataUtils.EXTERNAL_VIDEO_FILE_DELETE_URI;
        }
        GalleryDatabaseUtils.delete(resolver, baseUri, isImge ? "_id=?"
                        : "_data=?",
                new String[]{String.valueOf(isImge ? id : filePath)});
        // A SecurityException from the file delete is logged and does not stop the broadcast
        // below.
        if (isHwPartnerData) {
            File partnerFile = new File(path);
            try {
                if (partnerFile.exists()) {
                    GalleryLog.debug(logTag, "hwpartner delete reslut:" + partnerFile.delete());
                }
            } catch (SecurityException e) {
                GalleryLog.warning(logTag, e);
            }
        }
        mApplication.getDataManager().broadcastLocalDeletion();
        GalleryLog.debug(logTag,
                "have deleted " + (isImge ? "image:" : "video:") + LogUtils.garbleFilePath(
                        getFilePath()));
    }

    /**
     * Needs a gallery row, shown by an _id key; without one the result is empty. media_type 1
     * picks the image root and any other value picks the video root, and the child path is the
     * gallery _id. The result is empty if the data manager returns nothing or an object of another
     * type.
     */
    public Optional<GalleryMediaItem> convertToGalleryMediaItem() {
        ContentValues values = getGalleryMediaItem(mApplication.getAndroidContext());
        if (!values.containsKey("_id")) {
            return Optional.empty();
        } else {
            int id = values.getAsInteger("_id");
            int mediaType = values.getAsInteger("media_type");
            boolean isImage = mediaType == 1;
            Path path = isImage ? GalleryImage.IMAGE_PATH : GalleryVideo.VIDEO_PATH;
            MediaObject mo = mApplication.getDataManager()
                    .getMediaObject(path.getChild(id)).orElse(null);
            if (mo instanceof GalleryMediaItem) {
                return Optional.ofNullable((GalleryMediaItem) mo);
            } else {
                GalleryLog.error(TAG, "convertToGalleryMediaItem failed!");
                return Optional.empty();
            }
        }
    }

    /**
     * galleryId and uniqueId stay at DEFAULT and "0" when no gallery row exists. An empty or "0"
     * uniqueId sets recycleFlag to 2 and keeps dirty at 0; any other uniqueId keeps recycleFlag at
     * -1 and sets dirty to 2. With a null extra the values are built but nothing is written.
     */
    @Override
    public void recycle(Bundle extra) {
        ContentValues values = getGalleryMediaItem(mApplication.getAndroidContext());

        // if gallery provider has no record, put it directly into local recycle db
        int galleryId = DEFAULT;
        String uniqueId = "0";
        ContentValues localRecycleValues;
        if (values.containsKey("_id")) {
            galleryId = values.getAsInteger("_id");
            uniqueId = values.getAsString("uniqueId");
        }

        GalleryLog.debug(TAG, "recycle local media item galleryId " + galleryId + ", uniqueId "
                + uniqueId);
        // recycleFlag: 2 - recycle, -1 - default
        int recycleFlag = DEFAULT;

        // dirty: 0 - clean, 2 - update
        int dirty = 0;

        localRecycleValues = new ContentValues();
        if (TextUtils.isEmpty(uniqueId) || "0".equals(uniqueId)) {
            recycleFlag = 2;
        } else {
            dirty = 2;
        }
        localRecycleValues.put("timeStamp", System.currentTimeMillis());
        localRecycleValues.put("_id", galleryId);
        localRecycleValues.put("local_media_id", id);
        localRecycleValues.put("recycleFlag", recycleFlag);
        localRecycleValues.put("dirty", dirty);
        localRecycleValues.put("albumId",
                "default-album-3");
        // Each of these getters runs its own provider query, so this line queries the same row
        // again.
        localRecycleValues.put("hdc_local_media_id", getHdcLocalMediaId());
        if (extra != null) {
            final long recycled = extra.getLong("recycledTime");
            localRecycleValues.put("recycledTime", recycled);
            updatePathForRecycleValues(extra, values, localRecycleValues);
            // Both flags default to true when the bundle lacks them.
            RecycleUtils.recycleItem(localRecycleValues, mApplication.getAndroidContext(),
                    BundleUtils.getBoolean(
                            extra, "delete_local",true),
                    BundleUtils.getBoolean(
                            extra, "delete_file_index",true));
        }
    }

    /**
     * _data becomes file_renameto unless the source is flagged missing and renameTo is empty; the
     * value may be null. sourcePath falls back to the gallery row's sourcePath only when the
     * source is missing and file_source is empty. Otherwise file_source is used, even when null.
     * Example: a missing source with neither key set leaves _data unset and copies the gallery
     * sourcePath if present.
     */
    private void updatePathForRecycleValues(Bundle extra, ContentValues galleryValue,
                                            ContentValues localRecycleValue) {
        if (extra == null || localRecycleValue == null || galleryValue == null) {
            return;
        }
        final String renameTo = extra.getString("file_renameto");
        final String fileSource = extra.getString("file_source");
        if (!extra.getBoolean("key-source-not-exist", false) ||
                !TextUtils.isEmpty(renameTo)) {
            localRecycleValue.put("_data", renameTo);
        }
        if (extra.getBoolean("key-source-not-exist", false) &&
                TextUtils.isEmpty(fileSource)) {
            String sourcePath = galleryValue.getAsString("sourcePath");
            if (!TextUtils.isEmpty(sourcePath)) {
                localRecycleValue.put("sourcePath", sourcePath);
            }
        } else {
            localRecycleValue.put("sourcePath", fileSource);
        }
    }

    /**
     * Changes and returns the same ContentValues it receives, and returns null for null input. _id
     * is dropped so the insert gets a fresh row id, local_media_id is set to 0, and recycleFlag
     * and dirty are set to 2 and 0. recycledTime comes from extra when positive and is otherwise
     * the current time.
     */
    protected ContentValues getLocalRecycleValues(ContentValues localRecycleValues, int localMedia,
            ContentValues extra) {
        GalleryLog.debug(TAG, "getLocalRecycleValues");
        ContentValues localValues = localRecycleValues;
        if (localValues != null) {
            localValues.remove("_id");
            // Media info values
            localValues.put("local_media_id", 0);
            LocalRecycledFile.replaceMediaType(localValues);
            // Gallery media info values
            localValues.put("recycleFlag", 2);
            localValues.put("dirty", 0);
            long recycled = 0;
            String renameTo = null;
            String fileSource = null;
            if (extra != null) {
                // localMediaItem recycle values
                Long recycledValue = extra.getAsLong("recycledTime");
                recycled = recycledValue != null ? recycledValue : 0;
                renameTo = extra.getAsString("file_renameto");
                fileSource = extra.getAsString("file_source");
            }
            if (recycled > 0) {
                localValues.put("recycledTime", recycled);
            } else {
                localValues.put("recycledTime",
                        System.currentTimeMillis());
            }
            // _data is replaced only when a local media id other than -1 comes with a non-empty
            // renameTo; otherwise the original path stays.
            if (localMedia != -1 && !TextUtils.isEmpty(renameTo)) {
                GalleryLog.debug(TAG, "renameTo:" + LogUtils.garbleFilePath(renameTo));
                localValues.put("_data", renameTo);
            } else {
                GalleryLog.debug(TAG,
                        "localMediaId:" + localMedia + " renameTo:"
                                + LogUtils.garbleFilePath(renameTo));
            }
            if (!TextUtils.isEmpty(fileSource)) {
                localValues.put("sourcePath", fileSource);
            }
            localValues.put("albumId",
                    "default-album-3");
            // The key removed is the formatted normalized-date expression, so a copied row does
            // not carry that computed column into the insert.
            localValues.remove(String.format(Locale.ROOT, FORMAT_NORMALIZED_DATE,
                    "datetaken"));
            GalleryLog.debug(TAG, "currentFile:" + LogUtils.garbleFilePath(filePath) + " renameTo:"
                    + LogUtils.garbleFilePath(renameTo) + " fileSource:" + LogUtils.garbleFilePath(
                    fileSource));
        }
        return localValues;
    }

    /**
     * Builds new values for the existing gallery row. _data prefers the big thumbnail, then the
     * small one, with thumbType 2 or 1. With neither it uses "cloud-" + albumId + "-" + uniqueId
     * and thumbType 0, so albumId "a" and uniqueId "u" give "cloud-a-u". Width and height are read
     * from the chosen thumbnail file, or set to 0 when there is none.
     */
    protected ContentValues getOnlyCloudValues(ContentValues localRecycleValues) {
        GalleryLog.debug(TAG, "getOnlyCloudValues");
        String uniqueId = null;
        String localBigThumbPath = null;
        String localThumbPath = null;
        String albumId = null;
        if (localRecycleValues != null) {
            // Gallery media info values
            localBigThumbPath = localRecycleValues.getAsString(
                    "localBigThumbPath");
            localThumbPath =
                    localRecycleValues.getAsString("localThumbPath");
            albumId = localRecycleValues.getAsString("albumId");
            uniqueId = localRecycleValues.getAsString("uniqueId");
        }

        ContentValues onlyCloudValues = new ContentValues();
        onlyCloudValues.put("local_media_id",
                -1);
        String correctFilePath;
        if (!TextUtils.isEmpty(localBigThumbPath)) {
            onlyCloudValues.put("_data", localBigThumbPath);
            onlyCloudValues.put("thumbType", 2);
            correctFilePath = localBigThumbPath;
        } else if (!TextUtils.isEmpty(localThumbPath)) {
            onlyCloudValues.put("_data", localThumbPath);
            onlyCloudValues.put("thumbType", 1);
            correctFilePath = localThumbPath;
        } else {
            onlyCloudValues.put("_data",
                    "cloud-" + albumId + "-" + uniqueId);
            onlyCloudValues.put("thumbType",
                    0);
            correctFilePath = null;
        }
        onlyCloudValues.putNull("bucket_display_name");
        onlyCloudValues.put("storage_id",
                0);
        if (TextUtils.isEmpty(correctFilePath)) {
            onlyCloudValues.put("width", 0);
            onlyCloudValues.put("height", 0);
        } else {
            GalleryUtils.resolveWidthAndHeight(onlyCloudValues, correctFilePath);
        }
        onlyCloudValues.put("hot_value", 0);
        onlyCloudValues.remove("videoThumbId");
        onlyCloudValues.putNull("localKey");
        return onlyCloudValues;
    }

    /**
     * Works on a copy, so the input map is unchanged. uniqueId is dropped and is_hw_burst is
     * derived from the display name.
     */
    private ContentValues decodeOnlyLocalRecycleValues(ContentValues localRecycleValues) {
        ContentValues onlyLocalRecycleValues = new ContentValues(localRecycleValues);
        onlyLocalRecycleValues.remove("uniqueId");
        onlyLocalRecycleValues.put("is_hw_burst",
                BurstUtils.getBurstType(localRecycleValues.getAsString(
                        "_display_name")));
        return onlyLocalRecycleValues;
    }

    /**
     * Copies exactly four keys; any key missing from the input is stored as null.
     */
    private ContentValues decodeOnlyCloudValues(ContentValues localRecycleValues) {
        ContentValues onlyCloudValues = new ContentValues();
        onlyCloudValues.put("uniqueId",
                localRecycleValues.getAsString("uniqueId"));
        onlyCloudValues.put("localBigThumbPath",
                localRecycleValues.getAsString("localBigThumbPath"));
        onlyCloudValues.put("localThumbPath",
                localRecycleValues.getAsString("localThumbPath"));
        onlyCloudValues.put("albumId",
                localRecycleValues.getAsString("albumId"));
        return onlyCloudValues;
    }

    /**
     * Flow: read the gallery row, build a copy for insertion and a cloud-only update for the
     * existing row, insert the copy, update gallery_media where _id equals id, then delete the
     * media-store entry by _data. The delete goes through the content resolver rather than db.
     * Each failure is only logged, and the return value is the update count.
     */
    @Override
    public int recycleLocalOnly(SQLiteDatabase db, ContentValues extra) {
        if (db == null) {
            GalleryLog.error(TAG, "SQLiteDatabase is null, can not recycleLocalOnly.");
            return 0;
        }

        int deleteCount = 0;
        int updateCount = 0;

        ContentValues galleryMediaItem = getGalleryMediaItemForRecycle(mApplication.getAndroidContext());
        ContentValues localRecycleValues = decodeOnlyLocalRecycleValues(galleryMediaItem);
        // With no gallery row, the insert values come from the subclass's getValues instead of the
        // empty row. The cloud values below still come from the empty map, so they hold nulls.
        if (galleryMediaItem.size() == 0) {
            GalleryLog.info(TAG, "recycleLocalOnly with not gallery item");
            localRecycleValues = getValues();
        }
        ContentValues onlyCloudValues = decodeOnlyCloudValues(galleryMediaItem);

        ContentValues old = localRecycleValues;
        localRecycleValues = getLocalRecycleValues(old, id, extra);
        onlyCloudValues = getOnlyCloudValues(onlyCloudValues);

        db.beginTransaction();
        GalleryLog.debug(TAG, "begin recycleWithCheckBox transaction");
        long rowid = GalleryDatabaseUtils.insert(db, "gallery_media",
                localRecycleValues);
        if (rowid <= 0) {
            GalleryLog.warning(TAG, "fail to insert in recycleLocalOnly");
        }
        updateCount = GalleryDatabaseUtils.update(db, "gallery_media",
                onlyCloudValues, "_id=?",
                new String[]{String.valueOf(id)});
        if (updateCount <= 0) {
            GalleryLog.warning(TAG, "fail to update gallery media in recycleLocalOnly");
        }
        ContentResolver cr = mApplication.getAndroidContext().getContentResolver();
        deleteCount = GalleryDatabaseUtils.delete(cr, DataUtils.EXTERNAL_MEDIA_FILE_DELETE_URI,
                "_data=?", new String[]{this.filePath});
        if (deleteCount <= 0) {
            GalleryLog.warning(TAG, "fail to delete files in recycleLocalOnly");
        }
        GalleryLog.debug(TAG, "recycleWithCheckBox transactionSuccessful deleteCount: " + deleteCount);
        // An IllegalStateException while committing is caught and only logged, and the update
        // count is still returned.
        try {
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (IllegalStateException e) {
            GalleryLog.debug(TAG, "recycleLocalOnly error");
        }
        return updateCount;
    }

    /**
     * Performs the same insert and update as recycleLocalOnly on the caller's db, without a
     * getValues fallback, a media-store delete or a transaction of its own. Insert and update
     * results are ignored, and true is returned whenever db is non-null.
     */
    @Override
    public boolean doRecycleLocalOnly(SQLiteDatabase db, ContentValues extra) {
        if (null == db) {
            GalleryLog.error(TAG, "SQLiteDatabase is null, can not insert recycle values");
            return false;
        }
        ContentValues galleryMediaItem = getGalleryMediaItemForRecycle(mApplication.getAndroidContext());
        ContentValues localRecycleValues = decodeOnlyLocalRecycleValues(galleryMediaItem);

        ContentValues old = localRecycleValues;
        localRecycleValues = getLocalRecycleValues(old, id, extra);
        ContentValues onlyCloudValues = decodeOnlyCloudValues(galleryMediaItem);

        onlyCloudValues = getOnlyCloudValues(onlyCloudValues);
        GalleryDatabaseUtils.insert(db, "gallery_media", localRecycleValues);
        GalleryDatabaseUtils.update(db, "gallery_media", onlyCloudValues,
                "_id=?",
                new String[]{String.valueOf(id)});
        return true;
    }

    @Override
    public int getId() {
        return id;
    }

    /**
     * Returns "0" when there is no gallery row, the same value recycle treats as having no cloud
     * identity.
     */
    public String getUniqueId() {
        ContentValues contentValues = getGalleryMediaItem(mApplication.getAndroidContext());
        return contentValues
                .containsKey(
                        "uniqueId") ? contentValues.getAsString(
                "uniqueId") : "0";
    }

    /**
     * 0 when no row exists; isContainHdc treats only values above 0 as present.
     */
    public long getHdcUniqueId() {
        ContentValues contentValues = getGalleryMediaItem(mApplication.getAndroidContext());
        return contentValues
                .containsKey(
                        "hdc_unique_id") ? contentValues.getAsLong(
                "hdc_unique_id") : 0;
    }

    public int getHdcLocalMediaId() {
        ContentValues contentValues = getGalleryMediaItem(mApplication.getAndroidContext());
        return contentValues
                .containsKey(
                        "hdc_local_media_id")
                ? contentValues.getAsInteger(
                "hdc_local_media_id")
                : 0;
    }

    /**
     * Returns an empty map for a null context, a missing row or a null cursor. After an
     * SQLiteException it may hold nothing, and recycleLocalOnly checks size() == 0 for this. Only
     * the first matching row is copied.
     */
    protected ContentValues getGalleryMediaItemForRecycle(Context context) {
        ContentValues values = new ContentValues();
        if (context == null) {
            GalleryLog.debug(TAG, "context is null, can not get gallery MediaItem for recycle.");
            return values;
        }
        ContentResolver resolver = context.getContentResolver();

        Cursor cursor = null;
        try {
            cursor = resolver.query(GalleryMedia.URI, GALLERY_MEDIA_RECYCLE_PROJ,
                    "local_media_id=?",
                    new String[]{mPath.getSuffix()}, null);
            setValues(cursor, values);
        } catch (SQLiteException e) {
            GalleryLog.debug(TAG,
                    "getGalleryMediaItemForRecycle SQLiteException , localMediaId = "
                            + mPath.getSuffix());
        } finally {
            Utils.closeSilently(cursor);
        }

        return values;
    }

    /**
     * Reads values by position, so it depends on GALLERY_MEDIA_RECYCLE_PROJ order. Besides filling
     * values, it changes this item's width and height through parseResolution.
     */
    private void setValues(Cursor cursor, ContentValues values) {
        if (cursor != null && cursor.moveToNext()) {
            values.put("_id", cursor.getInt(DATABASE_COLUMN_ID));
            values.put("title",
                    cursor.getString(DATABASE_COLUMN_TITLE));
            values.put("mime_type",
                    cursor.getString(DATABASE_COLUMN_MIME_TYPE));
            values.put("longitude",
                    cursor.getDouble(DATABASE_COLUMN_LONGITUDE));
            values.put("latitude",
                    cursor.getDouble(DATABASE_COLUMN_LATITUDE));
            values.put("datetaken",
                    cursor.getLong(DATABASE_COLUMN_DATETAKEN));
            values.put("date_added",
                    cursor.getInt(DATABASE_COLUMN_DATE_ADDED));
            values.put("date_modified",
                    cursor.getInt(DATABASE_COLUMN_DATE_MODIFIED));
            values.put("_data",
                    cursor.getString(DATABASE_COLUMN_DATA));
            values.put("orientation",
                    cursor.getInt(DATABASE_COLUMN_ORIENTATION));
            values.put("bucket_id",
                    cursor.getString(DATABASE_COLUMN_BUCKET_ID));
            values.put("duration",
                    cursor.getInt(DATABASE_COLUMN_DURATION));

            // 数据库中分辨率字段一般是 宽*高 或者 宽x高
            values.put("resolution",
                    cursor.getString(DATABASE_COLUMN_RESOLUTION));
            // Updates the item's own width and height fields; the width and height columns below
            // go into values only and do not touch the fields.
            parseResolution(cursor.getString(DATABASE_COLUMN_RESOLUTION));

            values.put("_size",
                    cursor.getLong(DATABASE_COLUMN_SIZE));
            values.put("width",
                    cursor.getInt(DATABASE_COLUMN_WIDTH));
            values.put("height",
                    cursor.getInt(DATABASE_COLUMN_HEIGHT));
            values.put("is_hdr",
                    cursor.getInt(DATABASE_COLUMN_IS_HDR));
            values.put("hw_voice_offset",
                    cursor.getInt(DATABASE_COLUMN_HW_VOICE_OFFSET));
            values.put("hw_image_refocus",
                    cursor.getInt(DATABASE_COLUMN_HW_IMAGE_REFOCUS));
            values.put("hw_rectify_offset",
                    cursor.getInt(DATABASE_COLUMN_HW_RECTIFY_OFFSET));
            values.put("special_file_type",
                    cursor.getInt(DATABASE_COLUMN_SPECIAL_FILE_TYPE));
            values.put("special_file_offset",
                    cursor.getInt(DATABASE_COLUMN_SPECIAL_FILE_OFFSET));
            values.put("_display_name",
                    cursor.getString(DATABASE_COLUMN_DISPLAY_NAME));
            values.put("picture_score",
                    cursor.getInt(DATABASE_COLUMN_PICTURE_SCORE));
            values.put("media_type",
                    cursor.getInt(DATABASE_COLUMN_MEDIA_TYPE));
            values.put("uniqueId",
                    cursor.getString(DATABASE_COLUMN_UNIQUE_ID));
            values.put("fileType",
                    cursor.getInt(DATABASE_COLUMN_FILE_TYPE));
            values.put("relative_bucket_id",
                    cursor.getString(DATABASE_COLUMN_RELATIVE_BUCKET_ID));
            values.put("_display_name",
                    cursor.getString(DATABASE_COLUMN_DISPLAY_NAME_TWO));
            values.put("localBigThumbPath",
                    cursor.getString(DATABASE_COLUMN_LOCAL_BIG_THUMB_PATH));
            values.put("localThumbPath",
                    cursor.getString(DATABASE_COLUMN_LOCAL_THUMB_PATH));
            values.put("albumId",
                    cursor.getString(DATABASE_COLUMN_ALBUM_ID));
            values.put(LocalMediaItem.IS_HW_FAVORITE,
                    cursor.getString(DATABASE_COLUMN_IS_HW_FAVORITE));
        }
    }

    /**
     * The first three columns are read by position and the last three by getColumnIndex; both
     * forms depend on the projection listed here. Callers check for an _id key to tell whether a
     * row was found.
     */
    public ContentValues getGalleryMediaItem(Context context) {
        ContentValues values = new ContentValues();
        if (context == null) {
            GalleryLog.debug(TAG, "context is null, can not get gallery MediaItem");
            return values;
        }
        ContentResolver resolver = context.getContentResolver();

        Cursor cursor = null;
        try {
            cursor = resolver.query(GalleryMedia.URI,
                    new String[]{"_id", "media_type", "uniqueId", "sourcePath", "hdc_local_media_id",
                            "hdc_unique_id"},
                    "local_media_id=?",
                    new String[]{mPath.getSuffix()}, null);
            if (cursor == null) {
                return values;
            }
            if (cursor.moveToNext()) {
                values.put("_id",
                        cursor.getInt(0));
                values.put("media_type",
                        cursor.getInt(1));
                values.put("uniqueId",
                        cursor.getString(2));
                values.put("sourcePath",
                        cursor.getString(
                                cursor.getColumnIndex("sourcePath")));
                values.put("hdc_local_media_id",
                        cursor.getInt(cursor.getColumnIndex(
                                "hdc_local_media_id")));
                values.put("hdc_unique_id",
                        cursor.getLong(cursor.getColumnIndex(
                                "hdc_unique_id")));
            }
        } catch (SQLiteException e) {
            GalleryLog.error("photoshareLogTag",
                    "getGalleryMediaItem SQLiteException , localMediaId = "
                            + mPath.getSuffix());
        } finally {
            Utils.closeSilently(cursor);
        }
        return values;
    }

    /**
     * 解析分辨率
     *
     * @param resolution 分辨率
     */
    protected void parseResolution(String resolution) {
        // A null resolution leaves width and height unchanged.
        if (resolution == null) {
            return;
        }
        int tempWidth;
        int tempHeight;

        String resolutionStrPattern = "\\D";
        // Splits on every single non-digit character. "1920*1080" gives ["1920", "1080"] and sets
        // both. "1920 x 1080" gives four parts, two of them empty, and is ignored.
        String[] split = resolution.split(resolutionStrPattern);
        if (split.length != GPS_INFO_SIZE) {
            return;
        }

        tempWidth = Utils.parseIntSafely(split[0], -1);
        tempHeight = Utils.parseIntSafely(split[1], -1);
        // A part that fails to parse keeps the old value. A literal -1 cannot reach here because
        // '-' is itself a separator.
        if (tempWidth != -1) {
            width = tempWidth;
        }

        if (tempHeight != -1) {
            height = tempHeight;
        }
    }

    /**
     * Full row values for this item; recycleLocalOnly inserts these when no gallery row exists.
     */
    public abstract ContentValues getValues();

    /**
     * Turns a null path into "" and logs the item, so callers can store the result in fields that
     * expect non-null text.
     */
    protected String checkFilePathNull(String localFilePath) {
        if (localFilePath == null) {
            GalleryLog.error(TAG, "local media path is invaild, media item info: " + this);
            return "";
        }
        return localFilePath;
    }

    /**
     * Must report separately whether data and display fields changed, because updateContent bumps
     * each version from those flags.
     */
    protected abstract UpdateHelper updateFromCursor(Cursor cursor);

    @Override
    public Enum getAutoBeautyState() {
        return autoBeautyState;
    }

    @Override
    public void setAutoBeautyState(Enum autoBeautyState) {
        this.autoBeautyState = autoBeautyState;
    }

    public boolean isCuvaHdr() {
        return mIsCuvaHdr;
    }

    /**
     * If the current state equals the front state the item switches to the back state, otherwise
     * to the front state. An item still in the not-parsed state therefore moves to front first.
     */
    @Override
    public void switchAutoBeauty() {
        IAutoBeautyFeature autoBeautyFeature = AutoBeautyPolicy.getAutoBeautyFeatureInstance();
        autoBeautyState = autoBeautyFeature.getFrontState().orElse(null)
                == autoBeautyState
                ? autoBeautyFeature.getBackState().orElse(null)
                : autoBeautyFeature.getFrontState().orElse(null);
    }

    /**
     * Returns -1 without querying when id is negative, and also when no row exists or the query
     * fails. The lookup uses the id field rather than the path suffix. When several rows match,
     * the first is returned and the extra match is logged. The elapsed time is logged in every
     * case that queries.
     */
    @Override
    public int getGalleryMediaId() {
        if (id < 0) {
            GalleryLog.warning(TAG, "localId invalid" + String.valueOf(id));
            return -1;
        }
        long startTime = System.currentTimeMillis();
        Cursor cursor = null;
        int columnNameId = -1;
        try {
            String[] projection = new String[]{"_id"};
            cursor = mApplication.getContentResolver()
                    .query(GalleryMedia.URI, projection,
                            "local_media_id =?",
                            new String[]{String.valueOf(id)}, null);
            if (cursor != null && cursor.moveToNext()) {
                columnNameId = cursor.getInt(0);
                if (cursor.moveToNext()) {
                    GalleryLog
                            .warning(TAG, "multi columnNameId found " + String.valueOf(columnNameId)
                                    + String.valueOf(cursor.getInt(0))
                                    + String.valueOf(id));
                }
            }
        } catch (SQLiteException e) {
            GalleryLog.warning(TAG, "getGalleryMediaId SQLiteException , id = " + id);
        } finally {
            Utils.closeSilently(cursor);
        }
        long usedTime = System.currentTimeMillis() - startTime;
        String logMessage = String.format(Locale.ROOT, "[%s]%s cost time: %d", this,
                "getColumnIdFromLocalId setCurrentItem", usedTime);
        GalleryLog.debug(TAG, logMessage);
        return columnNameId;
    }

    @Override
    public Optional<Bitmap> getLatestCacheImage() {
        TraceControllerUtils.traceBegin("LocalImage.getLatestCacheImage");
        // Only camera buckets have a latest cache copy; the trace is ended before this early
        // return as well.
        if (bucketId != MediaSetUtils.getCameraBucketId()
                && !GalleryStorageManager.getInstance().isOuterGalleryStorageCameraBucketID(
                bucketId)) {
            TraceControllerUtils.traceEnd();
            return Optional.empty();
        }
        long start = System.currentTimeMillis();
        TraceControllerUtils.beginSection("getLatestCacheImage decode from DCIM/Camera/latest");
        Bitmap bitmap = DecodeUtils.decodeFromCacheLatest(filePath);
        TraceControllerUtils.endSection();
        long end = System.currentTimeMillis();
        GalleryLog.debug(TAG, "getLatestCacheImage sourcePath:" + LogUtils.garbleFilePath(filePath)
                + " time:" + (end - start)
                + " Bitmap:" + bitmap);
        TraceControllerUtils.traceEnd();
        return Optional.ofNullable(bitmap);
    }

    /**
     * Empty body, so calling delete() does nothing; the protected three-argument delete holds the
     * removal steps.
     */
    @Override
    public void delete() {
    }

    @Override
    public Optional<Uri> getFileUriForShare() {
        // FileProvider throws IllegalArgumentException when the file lies outside the paths
        // configured for this authority; an empty path returns empty without calling it.
        if (!TextUtils.isEmpty(filePath)) {
            return Optional.ofNullable(FileProvider.getUriForFile(mApplication.getAndroidContext(),
                    "com.android.gallery3d.provider", new File(filePath)));
        } else {
            return Optional.empty();
        }
    }

    /**
     * Types 6, 7, 12 and 1 become 0, and every other type passes through unchanged: 6 gives 0, 3
     * gives 3.
     */
    protected int updateRefocusPhoto(int type) {
        if (type == 6 || type == 7
                || type == 12
                || type == 1) {
            return 0;
        }
        return type;
    }

    /**
     * Hook called after a screen nail is served from the key-value store; it does nothing in this
     * class.
     */
    protected void updateWidthAndHeight() {
    }

    @Override
    public String getRelativePath() {
        return PhotoShareDataUtils.getRelativePath(getFilePath());
    }

    /**
     * The job is built with the current dateModifiedInSec, so a later edit produces a job with
     * different cache info.
     */
    @Override
    public Optional<ThreadPool.Job<Bitmap>> requestOriginalImage(int type) {
        return Optional.of(new BackImageRequest(mApplication, this, dateModifiedInSec, type));
    }

    @Override
    public Optional<ThreadPool.Job<BitmapRegionDecoder>> requestOriginalLargeImage() {
        return Optional.of(new LocalOriginalLargeImageRequest(filePath));
    }

    /**
     * Gallery local image large image job
     */
    public static class LocalLargeImageRequest extends BaseJob<BitmapRegionDecoder> {
        /**
         * Used only when mDataBytes is null.
         */
        String mLocalFilePath;

        /**
         * When non-null this copy takes priority over the path in run; it is cloned so later
         * changes by the caller do not affect decoding.
         */
        byte[] mDataBytes;

        /**
         * Offset and length are passed unchanged to the decoder and must describe a valid range
         * inside mDataBytes.
         */
        int mDataOffset;

        int mDataLength;

        /**
         * 请求大图信息集
         *
         * @param filePath 文件路径
         */
        public LocalLargeImageRequest(String filePath) {
            mLocalFilePath = filePath;
        }

        /**
         * 请求大图信息集
         *
         * @param dataBytes  图像二进制数据
         * @param offset     偏移量
         * @param dataLength 数据长度
         */
        public LocalLargeImageRequest(byte[] dataBytes, int offset, int dataLength) {
            // Null bytes leave mDataBytes null, so run falls back to mLocalFilePath, which this
            // constructor leaves unset.
            if (dataBytes != null) {
                mDataBytes = dataBytes.clone();
            }
            mDataOffset = offset;
            mDataLength = dataLength;
        }

        /**
         * The bytes path returns whatever the decoder gives. Only the file path reports a null
         * decoder to the region-decoder reporter.
         */
        @Override
        public BitmapRegionDecoder run(ThreadPool.JobContext jc) {
            BitmapRegionDecoder decoder = null;
            TraceControllerUtils.traceBegin("LocalImage.LocalLargeImageRequest" +
                    ".createBitmapRegionDecoder");
            if (mDataBytes != null) {
                decoder = DecodeUtils.createBitmapRegionDecoder(jc, mDataBytes,
                        mDataOffset, mDataLength, false);
            } else {
                decoder = DecodeUtils.createBitmapRegionDecoder(jc, mLocalFilePath, false);
                // 上报失败原因
                if (decoder == null) {
                    GalleryLog.warning(TAG, "get region decoder is null:" +
                            LogUtils.garbleFilePath(mLocalFilePath));
                    RegionDecoderReporter.reportRegionDecoderFail(
                            BusinessRadar.BugType.REGION_DECODER_IS_NULL_FAILED,
                            mLocalFilePath, null);
                }
            }
            TraceControllerUtils.traceEnd();
            return decoder;
        }

        @Override
        public String workContent() {
            StringBuilder content = new StringBuilder("create region decoder with ");
            content.append(mDataBytes != null ? "bytes" : "file: " + mLocalFilePath);
            return content.toString();
        }
    }

    /**
     * 缓存大图信息集
     */
    public static class CacheImageRequest extends BaseJob<Bitmap> {
        /**
         * Bucket and path are fixed at construction, so run uses the values from the time of the
         * request.
         */
        private final int mBucketId;
        private final String mFilePath;

        /**
         * 缓存大图信息集
         *
         * @param bucketId 桶ID
         * @param filePath 文件路径
         */
        public CacheImageRequest(int bucketId, String filePath) {
            mBucketId = bucketId;
            mFilePath = filePath;
        }

        /**
         * Returns null for any non-camera bucket, using the same bucket test as decodeFromCache
         * and deleteCacheFile.
         */
        @Override
        public Bitmap run(ThreadPool.JobContext jc) {
            Bitmap bitmap = null;
            TraceControllerUtils.traceBegin("LocalImage.CacheImageRequest.run");
            if (mBucketId == MediaSetUtils.getCameraBucketId()
                    || GalleryStorageManager.getInstance()
                    .isOuterGalleryStorageCameraBucketID(mBucketId)) {
                long start = System.currentTimeMillis();
                bitmap = DecodeUtils.decodeFromCache(mFilePath);
                long end = System.currentTimeMillis();
                GalleryLog
                        .debug(TAG, "decodeFromCache sourcePath:" + LogUtils.garbleFilePath(mFilePath)
                                + " time:"
                                + (end - start) + " Bitmap:" + bitmap);
            }
            TraceControllerUtils.traceEnd();
            return bitmap;
        }

        @Override
        public String workContent() {
            return String
                    .format(Locale.ROOT, "request cache image. bucketId: %s, filePath: %s",
                            mBucketId, mFilePath);
        }

    }

    /**
     * 本地大图信息集
     */
    public static class LocalOriginalLargeImageRequest extends BaseJob<BitmapRegionDecoder> {
        private String mFilePath;

        /**
         * 本地大图信息集
         *
         * @param filePath 文件路径
         */
        public LocalOriginalLargeImageRequest(String filePath) {
            mFilePath = filePath;
        }

        /**
         * Gets the back-image bytes from the auto-beauty feature and builds a decoder over the
         * whole array; without bytes it returns null and reports nothing.
         */
        @Override
        public BitmapRegionDecoder run(ThreadPool.JobContext jobContext) {
            byte[] bytes =
                    AutoBeautyPolicy.getAutoBeautyFeatureInstance().
                            getBackBitmapBytes(mFilePath);
            return bytes != null ?
                    DecodeUtils.createBitmapRegionDecoder(jobContext, bytes, 0, bytes.length, false)
                    : null;
        }

        @Override
        public String workContent() {
            return "create back image region decoder with " + mFilePath;
        }

    }

    /**
     * 后台图像信息集
     */
    public static class BackImageRequest extends ImageCacheRequest {
        /**
         * The type is held separately because onDecodeOriginal uses it rather than its own
         * argument.
         */
        private final int mType;
        private final MediaItem mMediaItem;

        /**
         * 后台图像信息集
         *
         * @param application      APP
         * @param mediaItem        媒体项
         * @param dateModifiedInSec 上次修改时间
         * @param type             请求图像类型
         */
        public BackImageRequest(GalleryApp application, MediaItem mediaItem,
                                long dateModifiedInSec, int type) {
            // The cache info carries the item, its path, the modified time and a target size
            // derived from the type, so these fields together identify the cached result.
            super(application, new CacheInfo(mediaItem, mediaItem.getFilePath(),
                    dateModifiedInSec, type, getTargetSize(type)));
            mType = type;
            mMediaItem = mediaItem;
        }

        /**
         * Overridden to call onDecodeOriginal directly with the constructor's type.
         */
        @Override
        public Bitmap run(ThreadPool.JobContext jc) {
            return onDecodeOriginal(jc, mType);
        }

        @Override
        public Bitmap onDecodeOriginal(ThreadPool.JobContext jc, int type) {
            // The bitmap comes from the auto-beauty feature's back image for this path and type,
            // or is null.
            Bitmap backBitmap =
                    AutoBeautyPolicy.getAutoBeautyFeatureInstance().getBackBitmap(
                            mMediaItem.getFilePath(), mType).orElse(null);
            long beforeDisplayEngine = System.currentTimeMillis();
            // The same bitmap goes in as both source and target, and it is passed even when null;
            // a null result only skips the timing log below.
            DisplayEngine.processThumbnailIfEnable(DisplayEngine.ThumbnailType.MICRO,
                    backBitmap, backBitmap, mMediaItem);
            if (backBitmap != null) {
                long afterDisplayEngine = System.currentTimeMillis();
                GalleryLog.debug(TAG,
                        "localImage process time-consuming:" + (afterDisplayEngine - beforeDisplayEngine)
                                + " width:" + backBitmap.getWidth()
                                + " height:" + backBitmap.getHeight());
            }
            return backBitmap;
        }

        @Override
        public String workContent() {
            return "BackImageRequest";
        }
    }
}
