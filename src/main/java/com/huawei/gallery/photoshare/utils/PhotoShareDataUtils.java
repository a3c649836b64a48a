/*
 * Static helpers that keep the gallery's local media and album records in step with cloud-sync
 * data. Album IDs are derived from bucket paths and types, and relative paths are cut from
 * absolute paths by matching them against the inner and outer storage roots. The compare helpers
 * normalize two ContentValues in place before testing them for equality, so callers get back
 * changed objects. Other helpers build reset values for cloud and HDC columns, answer queries with
 * MatrixCursors, and test files on disk or in the KvWrapper key-value store. Cover and screen
 * sizes are cached in static fields, either loaded lazily or set by callers.
 */
package com.huawei.gallery.photoshare.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.albumset.GalleryCommonVirtualAlbumSet;
import com.android.gallery3d.data.utils.ExifHelper;
import com.android.gallery3d.data.video.GalleryVideo;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.gallery.feature.refocus.RefocusPolicy;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryCloudAlbumVersion;
import com.huawei.gallery.media.GalleryCloudSyncTempData;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.GalleryMediaUtils;
import com.huawei.gallery.media.GalleryShareFileInfo;
import com.huawei.gallery.media.GalleryShareInfo;
import com.huawei.gallery.media.GalleryShareReceiver;
import com.huawei.gallery.media.database.CloudTableOperateHelper;
import com.huawei.gallery.photoshare.cloudsdk.CloudDataConverter;
import com.huawei.gallery.photoshare.kvdb.KvWrapper;
import com.huawei.gallery.photoshare.powercontroll.GallerySyncLoadPolicy;
import com.huawei.gallery.storage.GalleryStorage;
import com.huawei.gallery.storage.GalleryStorageManager;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.FileInputStream;
import com.huawei.nemo.sdk.vo.HdcFileData;
import com.huawei.photos.R;
import com.huawei.util.DataUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoShareDataUtils {
    /**
     * Keeps the top five bits of a byte; checkCharValid compares the masked byte with
     * INVALID_CHECK_RESULT.
     */
    private static final int CHAR_CHECK_MASK = 248;
    /**
     * Name of the URI query parameter that makes deleteCloudVersion also empty the share tables
     * when it is non-empty.
     */
    private static final String CLEAR_SHARE_DATA = "clearShareData";
    private static final int GALLERY_DEFAULT_ALBUM_IS_EMPTY = 0;
    private static final int GALLERY_DEFAULT_ALBUM_IS_NOT_EMPTY = 1;

    /**
     * Lowercase extensions without the dot, filled by the static initializer. Lookups in isImage
     * are case-sensitive, so "JPG" does not match.
     */
    private static final Set<String> IMAGE_EXT = new HashSet();

    private static final int INITIAL_CAPACITY = 16;
    private static final int INVALID = -1;

    private static final int INVALID_CHECK_RESULT = 240;

    private static final String TAG = LogTags.getCloudTag("PhotoShareDataUtils");

    private static final Set<String> VIDEO_EXT = new HashSet();
    /**
     * Zero means not yet loaded; getCoverWidth and getCoverHeight fill these on first use.
     */
    private static int sCoverHeight;
    private static int sCoverWidth;
    /**
     * sHeightPixels holds the longer screen side and sWidthPixels the shorter, whether set by
     * setScreenSize or by getRealMetrics.
     */
    private static int sHeightPixels;
    private static int sWidthPixels;

    /**
     * Coordinate pair read by getLocation, where a missing key becomes 0.0.
     */
    private static class Location {
        private double mLatitude;
        private double mLongitude;

        Location(double latitude, double longitude) {
            this.mLatitude = latitude;
            this.mLongitude = longitude;
        }
    }

    private PhotoShareDataUtils() {
    }

    static {
        // Zero sizes mark the cached dimensions as unset.
        sCoverWidth = 0;
        sCoverHeight = 0;
        sHeightPixels = 0;
        sWidthPixels = 0;
        IMAGE_EXT.add("jpg");
        IMAGE_EXT.add("jpe");
        IMAGE_EXT.add("jpeg");
        IMAGE_EXT.add("gif");
        IMAGE_EXT.add("png");
        IMAGE_EXT.add("bmp");
        IMAGE_EXT.add("wbmp");
        IMAGE_EXT.add("webp");
        IMAGE_EXT.add("dng");
        IMAGE_EXT.add("cr2");
        IMAGE_EXT.add("nef");
        IMAGE_EXT.add("nrw");
        IMAGE_EXT.add("arw");
        IMAGE_EXT.add("rw2");
        IMAGE_EXT.add("orf");
        IMAGE_EXT.add("raf");
        IMAGE_EXT.add("pef");
        IMAGE_EXT.add("srw");
        IMAGE_EXT.add("heic");
        IMAGE_EXT.add("heif");
        VIDEO_EXT.add("mpeg");
        VIDEO_EXT.add("mpg");
        VIDEO_EXT.add("mp4");
        VIDEO_EXT.add("m4v");
        VIDEO_EXT.add("mov");
        VIDEO_EXT.add("3gp");
        VIDEO_EXT.add("3gpp");
        VIDEO_EXT.add("3g2");
        VIDEO_EXT.add("3gpp2");
        VIDEO_EXT.add("mkv");
        VIDEO_EXT.add("webm");
        VIDEO_EXT.add("ts");
        VIDEO_EXT.add("avi");
        VIDEO_EXT.add("f4v");
        VIDEO_EXT.add("flv");
        VIDEO_EXT.add("m2ts");
        VIDEO_EXT.add("divx");
        VIDEO_EXT.add("rm");
        VIDEO_EXT.add("rmvb");
        VIDEO_EXT.add("wmv");
        VIDEO_EXT.add("asf");
        VIDEO_EXT.add("rv");
        VIDEO_EXT.add("rmhd");
    }

    /**
     * Exact match against IMAGE_EXT, so callers must pass a lowercase extension without the dot;
     * null returns false.
     */
    public static boolean isImage(String format) {
        return IMAGE_EXT.contains(format);
    }

    public static boolean isVideo(String format) {
        return VIDEO_EXT.contains(format);
    }

    /**
     * The camera and screenshot paths map to fixed system IDs, compared ignoring case. A bucket ID
     * that has a name in ALBUM_BUCKET_ID_NAME_ARRAY goes through getAlbumId, which may also rename
     * the stored album. Anything else, including an empty bucketName, keeps defaultAlbumId.
     */
    public static String checkAlbumIdByBucketId(String bucketName, int bucketId, String defaultAlbumId) {
        String albumId = defaultAlbumId;
        if (TextUtils.isEmpty(bucketName)) {
            return albumId;
        }
        if (bucketName.equalsIgnoreCase("/DCIM/Camera")) {
            return "default-album-1";
        } else if (bucketName.equalsIgnoreCase("/Pictures/Screenshots")) {
            return "default-album-2";
        } else if (!TextUtils.isEmpty((CharSequence) PhotoShareConstants.ALBUM_BUCKET_ID_NAME_ARRAY.get(bucketId))) {
            return getAlbumId(bucketId, defaultAlbumId);
        } else {
            GalleryLog.doNothing();
            return albumId;
        }
    }

    /**
     * Builds "<name>-<userId>" from the bucket table. For example, name "abc" and user "42" give
     * "abc-42". When this differs from defaultAlbumId, the local album row (cloud = 0) is renamed
     * to it. With no user ID, or when the update changes no row, the caller keeps defaultAlbumId.
     */
    private static String getAlbumId(int bucketId, String defaultAlbumId) {
        String albumId = defaultAlbumId;
        String userId = LoginAccountUtils.getUserId();
        if (TextUtils.isEmpty(userId)) {
            return albumId;
        }
        String newAlbumId = PhotoShareConstants.ALBUM_BUCKET_ID_NAME_ARRAY.get(bucketId) + "-" + userId;
        if (!TextUtils.equals(newAlbumId, defaultAlbumId)) {
            GalleryLog.info(TAG, "update albumId new:" + newAlbumId + " old:" + defaultAlbumId);
            ContentValues values = new ContentValues();
            values.put("albumId", newAlbumId);
            if (GalleryAlbum.update(values, "albumId =? AND cloud =? ", new String[]{defaultAlbumId, String.valueOf(0)}) <= 0) {
                GalleryLog.error(TAG, "update albumId failed.");
                return albumId;
            }
        }
        return newAlbumId;
    }

    /**
     * Derives an album ID without touching the database, unlike checkAlbumIdByBucketId. A bucket
     * type with no name falls back to "default-album-200-<type>-<id>"; for example, type 5 and
     * bucket 123 give "default-album-200-5-123".
     */
    public static String getAlbumIdByBucketId(String bucketPath, int bucketType, long bucketId) {
        if (TextUtils.isEmpty(bucketPath)) {
            return null;
        }
        if (bucketPath.equalsIgnoreCase("/DCIM/Camera")) {
            return "default-album-1";
        } else if (bucketPath.equalsIgnoreCase("/Pictures/Screenshots")) {
            return "default-album-2";
        } else {
            if (!TextUtils.isEmpty((CharSequence) PhotoShareConstants.ALBUM_BUCKET_ID_NAME_ARRAY.get(bucketType))) {
                return PhotoShareConstants.ALBUM_BUCKET_ID_NAME_ARRAY.get(bucketType) + "-" + LoginAccountUtils.getUserId();
            }
            return "default-album-200-" + bucketType + "-" + String.valueOf(bucketId);
        }
    }

    /**
     * Returns the directory part of localPath with the storage root removed, keeping the leading
     * separator. For example, "<root>/DCIM/Camera/a.jpg" gives "/DCIM/Camera". Empty input, or
     * input without a separator, returns the separator alone.
     */
    public static String getRelativePath(String localPath) {
        String separator = File.separator;
        if (TextUtils.isEmpty(localPath)) {
            return separator;
        }
        int fileNameIndexEnd = localPath.lastIndexOf(File.separator);
        if (fileNameIndexEnd == -1) {
            return separator;
        }
        // The dot test covers the whole path, not only the last segment. With no dot anywhere, the
        // path is treated as a directory and kept whole.
        if (localPath.lastIndexOf(".") == -1) {
            fileNameIndexEnd = localPath.length();
        }
        boolean match = false;
        List<GalleryStorage> storageLists = GalleryStorageManager.getInstance().getInnerAndOuterStorage();
        int size = storageLists.size();
        int i = 0;
        while (i < size) {
            GalleryStorage storage = storageLists.get(i);
            if (localPath.startsWith(storage.getPath())) {
                match = true;
                int relativePathIndex = localPath.indexOf(storage.getPath()) + storage.getPath().length();
                // A file directly in the root, such as "<root>/a.jpg", has no directory between
                // the root and the name, so the bare separator is returned.
                if (relativePathIndex < fileNameIndexEnd) {
                    separator = localPath.substring(relativePathIndex, fileNameIndexEnd);
                    break;
                }
                GalleryLog.error(TAG, "fail to get relative path:" + relativePathIndex + "/" + fileNameIndexEnd);
                return separator;
            }
            i++;
        }
        // No storage root matched: every known root is logged, and the absolute directory is used
        // instead.
        if (!match) {
            for (GalleryStorage storage : storageLists) {
                if (!(storage == null || storage.getPath() == null)) {
                    GalleryLog.info(TAG, "storage path is " + storage.getPath());
                }
            }
            separator = localPath.substring(0, fileNameIndexEnd);
        }
        // Strips a "/storage/emulated/<user>" prefix. For example, "/storage/emulated/10/Pictures"
        // becomes "/Pictures", and "/storage/emulated/10" alone becomes "".
        if (separator.startsWith("/storage/emulated/")) {
            separator = separator.substring("/storage/emulated/".length());
            int index = separator.indexOf(File.separator);
            if (index < 0) {
                return "";
            }
            separator = separator.substring(index);
        }
        return separator;
    }

    /**
     * Reshapes the result with no leading separator and exactly one trailing separator. For
     * example, "/DCIM/Camera" becomes "DCIM/Camera/"; a root-level file gives "/".
     */
    public static String getRelativePathForMedia(String path) {
        String relativePath = getRelativePath(path);
        if (relativePath.startsWith(File.separator)) {
            relativePath = relativePath.substring(File.separator.length());
        }
        if (relativePath.endsWith(File.separator)) {
            return relativePath;
        }
        return relativePath + File.separator;
    }

    /**
     * Drops the file name only when the last segment has an extension, so "/a/b/c.jpg" gives
     * "/a/b". A path whose last dot comes before its last separator, such as "/a.b/c", is returned
     * unchanged, as is a path missing either character.
     */
    public static String getBucketPath(String localPath) {
        if (TextUtils.isEmpty(localPath)) {
            return "";
        }
        int fileNameIndexStart = localPath.lastIndexOf(File.separator);
        int fileNameIndexEnd = localPath.lastIndexOf(".");
        boolean noFileName = true;
        if (!(fileNameIndexEnd == -1 || fileNameIndexStart == -1)) {
            noFileName = false;
        }
        return (noFileName || fileNameIndexEnd < fileNameIndexStart) ? localPath : localPath.substring(0, fileNameIndexStart);
    }

    /**
     * When the values differ and updateValueList is non-null, adds the changed keys that oldValues
     * holds. The merge runs after normalization, so keys removed there, such as last_update_time,
     * are never reported.
     */
    public static boolean isSameLocalValues(ContentValues newValues, ContentValues oldValues, Set<String> updateValueList) {
        boolean retval = isSameLocalValues(newValues, oldValues);
        if (!(retval || updateValueList == null)) {
            mergeUpdatedKeySet(newValues, oldValues, updateValueList);
        }
        return retval;
    }

    /**
     * Normalizes both sets in place, then compares their toString text ignoring case, so values
     * that differ only in letter case count as equal. If either argument is null, returns false
     * and changes neither.
     */
    public static boolean isSameLocalValues(ContentValues newValues, ContentValues oldValues) {
        if (newValues == null || oldValues == null) {
            return false;
        }
        // Timestamps and burst flags are removed from both sides so they never count as a
        // difference.
        if (newValues.containsKey("last_update_time")) {
            newValues.remove("last_update_time");
        }
        if (oldValues.containsKey("last_update_time")) {
            oldValues.remove("last_update_time");
        }
        if (newValues.containsKey("is_hw_burst")) {
            newValues.remove("is_hw_burst");
        }
        if (oldValues.containsKey("is_hw_burst")) {
            oldValues.remove("is_hw_burst");
        }
        checkAndFormatContentUri(newValues, oldValues);
        checkAndFormatOrientation(newValues, oldValues);
        checkAndFormatFavorite(newValues, oldValues);
        checkAndFormatVideoWidthAndHeight(newValues, oldValues);
        filterNotUpdateValues(newValues, oldValues);
        return newValues.toString().equalsIgnoreCase(oldValues.toString());
    }

    /**
     * Candidate keys start as all keys of newValues. A key is dropped when its old and new string
     * forms are equal or both null, and the rest are kept only if oldValues has them. Example: old
     * {a=1,b=2} and new {a=1,b=3,c=4} add only b.
     */
    private static void mergeUpdatedKeySet(ContentValues newValues, ContentValues oldValues, Set<String> updateValueList) {
        String newKey;
        Set<String> newToUpdateKeys = new HashSet();
        newToUpdateKeys.addAll(newValues.keySet());
        Set<String> oldToUpdateKeys = new HashSet();
        oldToUpdateKeys.addAll(oldValues.keySet());
        Iterator<String> it = oldToUpdateKeys.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            newKey = it.next();
            String oldValue = oldValues.getAsString(newKey);
            String newValue = newValues.getAsString(newKey);
            if (oldValue != null && oldValue.equals(newValue)) {
                newToUpdateKeys.remove(newKey);
            } else if (oldValue == null && newValue == null) {
                newToUpdateKeys.remove(newKey);
            }
        }
        for (String key : newToUpdateKeys) {
            if (oldValues.containsKey(key)) {
                updateValueList.add(key);
            }
        }
    }

    /**
     * contenturi stays on both sides only when the new URI is empty and the old one is not, so
     * losing a URI counts as a change. In every other case, including two different non-empty
     * URIs, the key is removed from both.
     */
    private static void checkAndFormatContentUri(ContentValues newValues, ContentValues oldValues) {
        String newContentUri = newValues.containsKey("contenturi") ? newValues.getAsString("contenturi") : null;
        String oldContentUri = oldValues.containsKey("contenturi") ? oldValues.getAsString("contenturi") : null;
        if (TextUtils.isEmpty(newContentUri) && !TextUtils.isEmpty(oldContentUri)) {
            GalleryLog.doNothing();
            return;
        }
        newValues.remove("contenturi");
        oldValues.remove("contenturi");
    }

    /**
     * An old orientation of -1 removes orientation from both sides, so any new value compares as
     * equal. A present orientation must be non-null, or the unboxing throws.
     */
    private static void checkAndFormatOrientation(ContentValues newValues, ContentValues oldValues) {
        if (oldValues.containsKey("orientation") && oldValues.getAsInteger("orientation").intValue() == -1) {
            newValues.remove("orientation");
            oldValues.remove("orientation");
        }
    }

    /**
     * Copies the new favorite flag into oldValues when oldValues lacks it, so adding the flag is
     * not seen as a change.
     */
    private static void checkAndFormatFavorite(ContentValues newValues, ContentValues oldValues) {
        if (!oldValues.containsKey("is_hw_favorite") && newValues.containsKey("is_hw_favorite")) {
            oldValues.put("is_hw_favorite", Integer.valueOf(newValues.getAsInteger("is_hw_favorite").intValue()));
        }
    }

    /**
     * oldValues must hold a non-null media_type, or the unboxing throws. Only media_type 3 is
     * handled: a width or height missing from the old row is copied from the new one.
     */
    private static void checkAndFormatVideoWidthAndHeight(ContentValues newValues, ContentValues oldValues) {
        if (oldValues.getAsInteger("media_type").intValue() == 3) {
            if (!oldValues.containsKey("width") && newValues.containsKey("width")) {
                oldValues.put("width", Integer.valueOf(newValues.getAsInteger("width").intValue()));
            }
            if (!oldValues.containsKey("height") && newValues.containsKey("height")) {
                oldValues.put("height", Integer.valueOf(newValues.getAsInteger("height").intValue()));
            }
        }
    }

    /**
     * The privacy flag is left out of the comparison on both sides.
     */
    private static void filterNotUpdateValues(ContentValues newValues, ContentValues oldValues) {
        newValues.remove("is_hw_privacy");
        oldValues.remove("is_hw_privacy");
    }

    /**
     * Removes a zero latitude or longitude from newValues when oldValues holds a non-zero one, so
     * a known position is not overwritten with 0.0. oldValues must be non-null whenever newValues
     * carries a coordinate.
     */
    public static void skipInvalidValues(ContentValues newValues, ContentValues oldValues) {
        if (newValues != null) {
            if (newValues.containsKey("latitude") || newValues.containsKey("longitude")) {
                Location oldLocation = getLocation(oldValues);
                Location newLocation = getLocation(newValues);
                if (newLocation.mLatitude == 0.0d && oldLocation.mLatitude != 0.0d) {
                    newValues.remove("latitude");
                }
                if (newLocation.mLongitude == 0.0d && oldLocation.mLongitude != 0.0d) {
                    newValues.remove("longitude");
                }
                // location_key is removed only when both coordinates are now absent and the key is
                // present. Example: new lat and lon both 0.0 against old 31.2 and 121.5 drops all
                // three keys.
                if (!(newValues.containsKey("latitude") || newValues.containsKey("longitude") || !newValues.containsKey("location_key"))) {
                    newValues.remove("location_key");
                }
            }
        }
    }

    /**
     * Returns "" for an empty path or when there is no inner storage; otherwise the bucket ID as
     * text.
     */
    public static String getInnerStorageBucketId(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        GalleryStorage storage = GalleryStorageManager.getInstance().getInnerGalleryStorage();
        if (storage == null) {
            return "";
        }
        return String.valueOf(storage.getBucketId(path));
    }

    /**
     * Missing keys read as 0.0, which skipInvalidValues treats as no position.
     */
    private static Location getLocation(ContentValues values) {
        double latitude = 0.0d;
        if (values.containsKey("latitude")) {
            latitude = values.getAsDouble("latitude").doubleValue();
        }
        double longitude = 0.0d;
        if (values.containsKey("longitude")) {
            longitude = values.getAsDouble("longitude").doubleValue();
        }
        return new Location(latitude, longitude);
    }

    /**
     * Points the media row at the best local thumbnail. The large thumb (level 2) beats the small
     * thumb (level 1); with neither, the default cloud file path is stored with level 0. Both
     * thumb path columns are always written, as null when a file is absent, so stale paths are
     * cleared.
     */
    public static void updateGalleryDataBase(ContentResolver resolver, GalleryMediaItem mediaItem) {
        if (resolver != null && mediaItem != null) {
            FileData fileInfo = mediaItem.getFileInfo();
            if (fileInfo == null) {
                return;
            }
            String picturePath;
            int thumbnailLevel;
            String defaultNewFilePath = CloudTableOperateHelper.genDefaultFilePath(fileInfo.getAlbumId(), fileInfo.getHash());
            String localThumbPath = null;
            String localBigThumbPath = null;
            if (isFileExists(fileInfo.getLocalThumbPath())) {
                localThumbPath = fileInfo.getLocalThumbPath();
                picturePath = localThumbPath;
                thumbnailLevel = 1;
            } else {
                picturePath = defaultNewFilePath;
                thumbnailLevel = 0;
            }
            // Checked after the small thumb so a large thumb overrides both the path and the
            // level.
            if (isFileExists(fileInfo.getLocalBigThumbPath())) {
                localBigThumbPath = fileInfo.getLocalBigThumbPath();
                thumbnailLevel = 2;
                picturePath = localBigThumbPath;
            }
            ContentValues values = new ContentValues();
            values.put("localBigThumbPath", localBigThumbPath);
            values.put("localThumbPath", localThumbPath);
            values.put("_data", picturePath);
            values.put("thumbType", Integer.valueOf(thumbnailLevel));
            if (GalleryDatabaseUtils.update(resolver, GalleryMedia.URI, values, "_id = ?", new String[]{String.valueOf(mediaItem.id)}) <= 0) {
                GalleryLog.warning(TAG, "updateGalleryDataBase fail to update thumb path");
            }
        }
    }

    /**
     * Inserts a new row copied from the local media row localMediaId, overlaid with values and
     * tagged with re_upload_id; the source row is not changed. If that row is not found, nothing
     * happens.
     */
    public static void updateReUploadMediaItem(ContentResolver resolver, ContentValues values, int localMediaId) {
        List<GalleryMedia> mediaList = GalleryMediaUtils.query("_id=?", new String[]{String.valueOf(localMediaId)}, null, 1L);
        if (!mediaList.isEmpty()) {
            ContentValues reUploadValues = mediaList.get(0).getValues();
            reUploadValues.putAll(values);
            reUploadValues.put("re_upload_id", Integer.valueOf(localMediaId));
            if (resolver == null) {
                GalleryLog.error(TAG, "resolver is null");
            } else if (GalleryDatabaseUtils.insert(resolver, GalleryMedia.URI, reUploadValues) == null) {
                GalleryLog.error(TAG, "insert fail when update re upload item");
            }
        }
    }

    /**
     * A video counts as cloud-only when its thumb type is below 3, or when its file path is empty,
     * lies under the photo-share directory, or does not exist on disk. Null or non-video items
     * return false.
     */
    public static boolean isOnlyCloudVideoItem(MediaItem item) {
        if (item == null || !(item instanceof GalleryVideo)) {
            GalleryLog.error(TAG, "the input item is null or the item is not video.");
            return false;
        }
        GalleryVideo video = (GalleryVideo) item;
        GalleryLog.info(TAG, "the video thumb type" + video.getThumbType());
        if (video.getThumbType() < 3) {
            GalleryLog.info(TAG, "the video only in cloud.");
            return true;
        }
        String path = video.getFilePath();
        return TextUtils.isEmpty(path) || path.startsWith(PhotoShareUtils.getPhotoSharePath()) || !new File(path).exists();
    }

    /**
     * Hard-deletes matching rows from the external files table. Matching gallery rows that meet
     * SYNCED_ITEM_CLAUSE are updated with dirty 4, recycleFlag -4 and _data "cloud-"; rows with an
     * empty uniqueId are deleted. The return value sums only the two gallery results. The same
     * args must fit all three where clauses, since only fixed text is appended.
     */
    public static int deleteGalleryFiles(Context context, String whereClause, String[] args) {
        if (context == null || TextUtils.isEmpty(whereClause)) {
            GalleryLog.error(TAG, "fail to delete files by provider calling");
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("dirty", Integer.valueOf(4));
        values.put("timeStamp", Long.valueOf(System.currentTimeMillis()));
        values.put("recycleFlag", Integer.valueOf(-4));
        values.put("_data", "cloud-");
        int fileCount = GalleryDatabaseUtils.delete(context.getContentResolver(), DataUtils.EXTERNAL_MEDIA_FILE_DELETE_URI, whereClause, args);
        int mediaCount = GalleryMediaUtils.update(values, whereClause + " AND " + PhotoShareUtils.SYNCED_ITEM_CLAUSE, args) + GalleryDatabaseUtils.delete(context.getContentResolver(), GalleryMedia.URI, whereClause + " AND (uniqueId IS NULL OR uniqueId = '')", args);
        GalleryLog.info(TAG, "hard delete " + fileCount + " external files & " + mediaCount + " gallery files by provider calling");
        return mediaCount;
    }

    /**
     * Reverse of the fixed mapping for the two system albums. Any other ID returns "" and logs an
     * error.
     */
    public static String getSystemAlbumRelativePath(String albumId) {
        if (TextUtils.isEmpty(albumId)) {
            GalleryLog.debug(TAG, "album name is null or empty");
            return "";
        }
        if ("default-album-1".equalsIgnoreCase(albumId)) {
            return "/DCIM/Camera";
        }
        if ("default-album-2".equalsIgnoreCase(albumId)) {
            return "/Pictures/Screenshots";
        }
        GalleryLog.error(TAG, "getSystemAlbumRelativePath by wrong albumName");
        return "";
    }

    /**
     * Replaces the last occurrence of oldRelativePath in the parent directory and re-attaches the
     * file name. Example: "/root/DCIM/Camera/a.jpg" with old "/DCIM/Camera" and new "/Pictures/X"
     * gives "/root/Pictures/X/a.jpg". Anything in the parent after the match is dropped.
     */
    public static String replaceRelativePath(String originalPath, String oldRelativePath, String newRelativePath) {
        if (TextUtils.isEmpty(originalPath) || TextUtils.isEmpty(oldRelativePath) || TextUtils.isEmpty(newRelativePath)) {
            GalleryLog.warning(TAG, "wrong path in replace relative path " + originalPath + " / " + oldRelativePath + " / " + newRelativePath);
            return "";
        }
        File cursorPath = new File(originalPath);
        String parentPath = cursorPath.getParent();
        if (TextUtils.isEmpty(parentPath)) {
            return "";
        }
        int index = parentPath.lastIndexOf(oldRelativePath);
        // When the old path is absent or matches only at position 0, the new path is appended to
        // the whole parent; for example, "/root/X/a.jpg" with old "/Y" and new "/Z" gives
        // "/root/X/Z/a.jpg".
        if (index <= 0) {
            index = parentPath.length();
        }
        return parentPath.substring(0, index).concat(newRelativePath).concat(File.separator).concat(cursorPath.getName());
    }

    /**
     * Clears a row's cloud identifiers and uniqueId, sets dirty 1 and stamps the time. With sync
     * false, it also sets thumbType 3 and clears the local thumb paths and source. With sync true,
     * those columns are left out and keep their stored values.
     */
    public static ContentValues createDefaultCloudValues(boolean sync) {
        ContentValues values = new ContentValues();
        values.put("dirty", Integer.valueOf(1));
        values.put("timeStamp", Long.valueOf(System.currentTimeMillis()));
        values.putNull("fileId");
        values.putNull("videoThumbId");
        values.putNull("thumbId");
        values.putNull("lcdThumbId");
        if (!sync) {
            values.put("thumbType", Integer.valueOf(3));
            values.putNull("localThumbPath");
            values.putNull("localBigThumbPath");
            values.putNull("source");
        }
        values.putNull("uniqueId");
        return values;
    }

    /**
     * Resets the HDC columns: IDs become null, hdc_unique_id 0 and hdc_local_media_id -1. Unlike
     * createDefaultCloudValues, it does not set dirty.
     */
    public static ContentValues createDefaultHdcValues() {
        ContentValues values = new ContentValues();
        values.put("timeStamp", Long.valueOf(System.currentTimeMillis()));
        values.putNull("hdcFileId");
        values.putNull("hdcThumbId");
        values.putNull("hdcLcdThumbId");
        values.put("hdc_unique_id", Long.valueOf(0));
        values.put("hdc_local_media_id", Integer.valueOf(-1));
        return values;
    }

    /**
     * Returns a one-column cursor whose single row is 1 when gallery_media has a row with a local
     * media ID in the default upload albums, and 0 otherwise. The sync flag is refreshed first;
     * with a null db the cursor has no rows.
     */
    public static Cursor queryDefaultAlbumIsEmpty(SQLiteDatabase db) {
        int i = 1;
        GallerySyncLoadPolicy.getInstance().updateCloudSyncFlag();
        MatrixCursor cursor = new MatrixCursor(new String[]{"isEmpty"});
        if (db == null) {
            return cursor;
        }
        String whereClause = "local_media_id !=-1 AND " + PhotoShareUtils.DEFAULT_UPLOAD_ALBUM_CLAUSE;
        if (GalleryDatabaseUtils.queryCount(db, "gallery_media", whereClause, null) <= 0) {
            i = 0;
        }
        cursor.addRow(new Object[]{Integer.valueOf(i)});
        return cursor;
    }

    /**
     * Lists every album row as a seven-column cursor. Rows missing relativeBucketId, albumName,
     * albumId or lPath, or whose relativeBucketId is not an integer, are logged and skipped.
     * tempId carries the relativeBucketId text, status is always "1", and albumType is "0" for the
     * two system albums and "3" otherwise.
     */
    public static Cursor querySyncAlbumInfo() {
        MatrixCursor cursor = new MatrixCursor(new String[]{"albumName", "bucket_relative_path", "albumId", "tempId", "albumType", "status", "bucket_display_name"});
        List<GalleryAlbum> galleryAlbums = GalleryAlbum.query("1=1", null, null);
        int count = galleryAlbums.size();
        for (int i = 0; i < count; i++) {
            GalleryAlbum album = galleryAlbums.get(i);
            String relativePath = album.getValues().getAsString("relativeBucketId");
            String albumName = album.getValues().getAsString("albumName");
            String albumId = album.getValues().getAsString("albumId");
            String lPath = album.getValues().getAsString("lPath");
            if (TextUtils.isEmpty(relativePath) || TextUtils.isEmpty(albumName) || TextUtils.isEmpty(albumId) || TextUtils.isEmpty(lPath)) {
                GalleryLog.warning(TAG, "error album info " + relativePath + ", " + albumName + ", " + albumId + ", " + lPath);
            } else {
                int bucketId;
                String albumType;
                try {
                    bucketId = Integer.parseInt(relativePath);
                } catch (NumberFormatException e) {
                    GalleryLog.warning(TAG, "wrong number format " + relativePath);
                    continue;
                }
                // -1 when the bucket has no localized name resource.
                int localAlbumNameResId = PhotoShareConstants.getAlbumNameResIds().get(bucketId, -1);
                // Strips one leading dot, so ".hidden" becomes "hidden", before both name columns
                // are filled.
                if (albumName.startsWith(".")) {
                    albumName = albumName.substring(1);
                }
                if (isCloudSystemAlbum(albumId)) {
                    albumType = "0";
                } else {
                    albumType = "3";
                }
                Object[] row = new Object[7];
                row[0] = albumName;
                row[1] = lPath;
                row[2] = albumId;
                row[3] = relativePath;
                row[4] = albumType;
                row[5] = "1";
                // The display name uses the localized name when one exists for the bucket
                if (localAlbumNameResId > 0) {
                    albumName = GalleryUtils.getContext().getString(localAlbumNameResId);
                }
                row[6] = albumName;
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    /**
     * Drops the text after the last dot, so "IMG_1.jpg" gives "IMG_1". A name with no dot, or
     * whose last dot is its first character such as ".nomedia", is returned whole.
     */
    public static String getTitle(String desp) {
        if (TextUtils.isEmpty(desp)) {
            return "";
        }
        int dotIndex = desp.lastIndexOf(".");
        if (dotIndex <= 0) {
            dotIndex = desp.length();
        }
        return desp.substring(0, dotIndex);
    }

    /**
     * Single-media prompts take priority, then pendingClear, then the count-based text. Count 1
     * has its own string; other counts use the plural resource with the count as argument.
     */
    static String getTitle(int count, boolean pendingClear, boolean isSingleMedia, boolean isVideo, Resources res) {
        if (isSingleMedia) {
            return isVideo ? res.getString(R.string.recycle_video_tips) : res.getString(R.string.recycle_pic_tips);
        } else if (pendingClear) {
            return res.getString(R.string.recycle_all_files_tips);
        } else {
            if (count == 1) {
                return res.getString(R.string.recycle_single_files_tips);
            }
            return res.getQuantityString(R.plurals.recycle_files_tips, count, new Object[]{Integer.valueOf(count)});
        }
    }

    /**
     * Returns "" when the input is empty or malformed or lacks the key; non-string values are
     * returned as text by JSONObject.getString.
     */
    public static String getValueFromJson(String jsonString, String keyString) {
        if (TextUtils.isEmpty(jsonString)) {
            return "";
        }
        try {
            JSONObject mJasonObject = new JSONObject(jsonString);
            if (mJasonObject.has(keyString)) {
                return mJasonObject.getString(keyString);
            }
        } catch (JSONException e) {
            GalleryLog.info(TAG, "A JSONException has occurred." + e.getMessage());
        }
        return "";
    }

    /**
     * Same result as getFilePathsFromPathReturnList.
     */
    public static ArrayList<String> getFilePathsFromPath(GalleryContext galleryContext, ArrayList<Path> selectedPathSet) {
        return getFilePathsFromPathReturnList(galleryContext, selectedPathSet);
    }

    /**
     * Resolves each Path through the data manager and collects media items' file paths. Unresolved
     * paths, non-item objects and null file paths are skipped, so the result can be shorter than
     * the input. A null argument gives an empty list.
     */
    public static ArrayList<String> getFilePathsFromPathReturnList(GalleryContext galleryContext, ArrayList<Path> selectedPathSet) {
        ArrayList<String> selectedFilePathArray = new ArrayList(INITIAL_CAPACITY);
        if (!(selectedPathSet == null || galleryContext == null)) {
            int count = selectedPathSet.size();
            for (int i = 0; i < count; i++) {
                Path path = selectedPathSet.get(i);
                MediaObject localMediaItem = galleryContext.getDataManager().getMediaObject(path).orElse(null);
                if (localMediaItem instanceof MediaItem) {
                    String filePath = ((MediaItem) localMediaItem).getFilePath();
                    if (filePath != null) {
                        selectedFilePathArray.add(filePath);
                    }
                }
            }
        }
        return selectedFilePathArray;
    }

    /**
     * Parses each string with Path.fromString before resolving; a null list gives an empty result.
     */
    public static ArrayList<String> getFilePathFromPathString(GalleryContext galleryContext, List<String> pathsetString) {
        ArrayList<Path> selectedPathSets = new ArrayList(INITIAL_CAPACITY);
        if (pathsetString != null) {
            for (String item : pathsetString) {
                selectedPathSets.add(Path.fromString(item));
            }
        }
        return getFilePathsFromPathReturnList(galleryContext, selectedPathSets);
    }

    public static String getJasonString(Map<?, ?> map) {
        JSONObject jsonObject = new JSONObject(map);
        return jsonObject.toString();
    }

    public static String getJasonString(List<Map<String, String>> list) {
        JSONArray jsonArray = new JSONArray(list);
        return jsonArray.toString();
    }

    /**
     * An empty id or a null fileinfo passes as true; otherwise the IDs must match, ignoring case.
     */
    public static boolean checkUniqueId(String id, FileData fileinfo) {
        if (TextUtils.isEmpty(id) || fileinfo == null) {
            return true;
        }
        return id.equalsIgnoreCase(fileinfo.getUniqueId());
    }

    /**
     * Splits on commas and drops empty pieces without trimming, so "a,,b," gives [a, b] and " b"
     * keeps its space.
     */
    public static List<String> getListFromString(String s) {
        List<String> list = new ArrayList(INITIAL_CAPACITY);
        if (TextUtils.isEmpty(s)) {
            return list;
        }
        String[] strs = s.split(",");
        if (strs.length <= 0) {
            return list;
        }
        int length = strs.length;
        for (int i = 0; i < length; i++) {
            if (!TextUtils.isEmpty(strs[i])) {
                list.add(strs[i]);
            }
        }
        return list;
    }

    /**
     * Reads "size" from the first element of the attach value, which is read as text and parsed as
     * an array. For example, attach "[{\"size\":42}]" gives 42. A missing level, empty value,
     * empty array or any JSON error gives 0.
     */
    public static int parsePanorama3dSizeFromExpand(String expand) {
        int mPanorama3dDataSize = 0;
        if (TextUtils.isEmpty(expand)) {
            return 0;
        }
        try {
            JSONObject expandJson = new JSONObject(expand);
            if (!expandJson.has("attach")) {
                return 0;
            }
            String attach = expandJson.getString("attach");
            if (TextUtils.isEmpty(attach)) {
                return 0;
            }
            JSONArray panoramaAttach = new JSONArray(attach);
            if (TextUtils.isEmpty(panoramaAttach.getString(0))) {
                return 0;
            }
            expandJson = new JSONObject(panoramaAttach.getString(0));
            if (expandJson.has("size")) {
                mPanorama3dDataSize = expandJson.getInt("size");
            }
            GalleryLog.verbose(TAG, "mPanorama3dDataSize " + mPanorama3dDataSize);
            return mPanorama3dDataSize;
        } catch (JSONException e) {
            GalleryLog.error(TAG, "initPanorama3dDataSize has exception ");
            return 0;
        }
    }

    /**
     * All images map to 1, all videos to 2, favorites to 3 and any other type to 0. A null type
     * throws when the switch reads it.
     */
    public static int identityVirtualAlbumType(GalleryCommonVirtualAlbumSet.VirtualAlbumType virtualType) {
        switch (virtualType) {
            case VIRTUAL_ALL_IMAGE:
                return 1;
            case VIRTUAL_ALL_VIDEO:
                return 2;
            case VIRTUAL_MY_FAVORITE:
                return 3;
            default:
                return 0;
        }
    }

    /**
     * Uses the EXIF time when useExif is set and EXIF yields text. Otherwise dateInMs is formatted
     * as "yyyy:MM:dd HH:mm:ss" in the default time zone, with a zero value first replaced by the
     * file's modification time.
     */
    public static String getDetailTime(String localThumbPath, long dateInMs, boolean useExif) {
        String time = null;
        if (useExif) {
            time = ExifHelper.getDetailTimeByExif(localThumbPath);
        }
        if (TextUtils.isEmpty(time)) {
            if (dateInMs == 0 && !TextUtils.isEmpty(localThumbPath)) {
                dateInMs = new File(localThumbPath).lastModified();
            }
            SimpleDateFormat formatInOut = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
            formatInOut.setTimeZone(TimeZone.getDefault());
            time = formatInOut.format(Long.valueOf(dateInMs));
        }
        return time;
    }

    /**
     * A null or empty list gives 0.
     */
    public static long getTotalFileSize(List<FileData> file) {
        if (file == null || file.isEmpty()) {
            return 0;
        }
        long totalSize = 0;
        for (FileData oneFile : file) {
            totalSize += oneFile.getSize();
        }
        return totalSize;
    }

    public static long getTotalHdcFileSize(List<HdcFileData> hdcFileList) {
        if (hdcFileList == null) {
            return 0;
        }
        long size = 0;
        for (HdcFileData hdcFile : hdcFileList) {
            size += hdcFile.getSize();
        }
        return size;
    }

    /**
     * True only for the camera and screenshot system album IDs, compared ignoring case.
     */
    public static boolean isCloudSystemAlbum(String albumId) {
        if (TextUtils.isEmpty(albumId)) {
            GalleryLog.debug(TAG, "album id is null or empty");
            return false;
        }
        if ("default-album-1".equalsIgnoreCase(albumId) || "default-album-2".equalsIgnoreCase(albumId)) {
            return true;
        }
        return false;
    }

    /**
     * Type 6 gives 2 when supportHaisi is true and 8 otherwise; type 3 gives 1, type 17 gives 9,
     * and any other type gives 0.
     */
    public static int getRefocus(int refocusPhotoType) {
        if (refocusPhotoType == 6) {
            if (supportHaisi()) {
                return 2;
            }
            return 8;
        } else if (refocusPhotoType == 3) {
            return 1;
        } else {
            return refocusPhotoType == 17 ? 9 : 0;
        }
    }

    /**
     * An empty path is false. A file on disk counts as existing, as does a thumb-directory path
     * with an entry in KvWrapper.
     */
    public static boolean isFileExists(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // Thumbnails may live in the key-value store instead of on disk
        boolean isExist = new File(path).exists() || (isThumbPath(path) && KvWrapper.getInstance().hasCustomKey(path));
        return isExist;
    }

    /**
     * True when the path begins with the photo-share thumbnail directory.
     */
    public static boolean isThumbPath(String path) {
        return !TextUtils.isEmpty(path) && path.startsWith(PhotoShareUtils.getPhotoShareThumbPath());
    }

    /**
     * Returns 0 for null, blank or non-numeric text instead of throwing.
     */
    public static int getFileType(String fileType) {
        int photoType = 0;
        try {
            return Integer.parseInt(fileType);
        } catch (NumberFormatException ex) {
            GalleryLog.verbose(TAG, "NumberFormatException in getFileType");
            return photoType;
        } catch (Exception e) {
            GalleryLog.verbose(TAG, "Exception in getFileType");
            return photoType;
        }
    }

    /**
     * Encodes the input with the default charset and, on the first byte that fails the mask test
     * below, shows a toast and returns false. Null input returns false without a toast.
     */
    public static boolean checkCharValid(String input, Context context) {
        if (input == null) {
            GalleryLog.error(TAG, "input is null!");
            return false;
        }
        byte[] bytes = input.getBytes(Charset.defaultCharset());
        int size = bytes.length;
        for (int i = 0; i < size; i++) {
            // Lead byte of a four-byte UTF-8 sequence
            if ((bytes[i] & CHAR_CHECK_MASK) == INVALID_CHECK_RESULT) {
                ContextedUtils.showToastQuickly(context, R.string.photoshare_name_invalid, 0);
                return false;
            }
        }
        return true;
    }

    /**
     * Recursively sums file lengths under a directory. An exception inside one directory ends only
     * that directory's walk, and its partial sum is still added by the caller.
     */
    public static long getFileSize(File file) {
        if (file == null) {
            GalleryLog.debug(TAG, "file is null");
            return 0;
        }
        long size = 0;
        try {
            for (File child : file.listFiles()) {
                if (child.isDirectory()) {
                    size += getFileSize(child);
                } else {
                    size += child.length();
                }
            }
        } catch (SecurityException e) {
            GalleryLog.error(TAG, "getFileSize SecurityException");
        } catch (Exception e) {
            GalleryLog.error(TAG, "getFileSize Exception");
        }
        return size;
    }

    /**
     * Key-value and thumb paths are measured by the length of the array from
     * tryGetAndMigrateBytes. Other paths use the stream's available() count, which stays 0 when
     * the file cannot be opened.
     */
    public static long getFileSize(String path) {
        if (KvWrapper.getInstance().hasCustomKey(path) || isThumbPath(path)) {
            return (long) KvWrapper.getInstance().tryGetAndMigrateBytes(path).length;
        }
        long length = 0;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new File(path));
            length = (long) fis.available();
        } catch (FileNotFoundException e) {
            GalleryLog.error(TAG, "Exception In getFileSize File not find");
        } catch (IOException e) {
            GalleryLog.error(TAG, "Exception In getFileSize IO.");
        } catch (Exception e) {
            GalleryLog.error(TAG, "Exception In getFileSize");
        } finally {
            Utils.closeSilently(fis);
        }
        return length;
    }

    /**
     * An existing file is valid only when non-empty. A missing file is still valid when it is a
     * thumb path or has a key-value entry, and any exception gives false.
     */
    public static boolean isFilePathValid(String path) {
        try {
            File file = new File(path);
            if (file.exists()) {
                return file.length() > 0;
            } else if (KvWrapper.getInstance().hasCustomKey(path) || isThumbPath(path)) {
                return true;
            } else {
                return false;
            }
        } catch (SecurityException e) {
            GalleryLog.error(TAG, "isFilePathValid SecurityException");
            return false;
        } catch (Exception e) {
            GalleryLog.error(TAG, "isFilePathValid exception");
            return false;
        }
    }

    /**
     * Loads the dimension once and caches it; the cast truncates, so 120.7 becomes 120. A value
     * that truncates to 0 is reloaded on every call.
     */
    public static int getCoverWidth() {
        if (sCoverWidth == 0) {
            sCoverWidth = (int) PhotoShareUtils.getAppContext().getResources().getDimension(R.dimen.photoshare_category_coverImage_width);
        }
        return sCoverWidth;
    }

    /**
     * Same lazy caching as getCoverWidth, for the height dimension.
     */
    public static int getCoverHeight() {
        if (sCoverHeight == 0) {
            sCoverHeight = (int) PhotoShareUtils.getAppContext().getResources().getDimension(R.dimen.photoshare_category_coverImage_height);
        }
        return sCoverHeight;
    }

    /**
     * Stores the shorter side as width and the longer as height, so (1920, 1080) gives width 1080
     * and height 1920.
     */
    public static void setScreenSize(int widthPixels, int heightPixels) {
        sWidthPixels = widthPixels > heightPixels ? heightPixels : widthPixels;
        if (widthPixels <= heightPixels) {
            widthPixels = heightPixels;
        }
        sHeightPixels = widthPixels;
    }

    /**
     * 0 until setScreenSize or getRealMetrics has run.
     */
    public static int getScreenWidth() {
        return sWidthPixels;
    }

    /**
     * Fills the cached size from the display's real metrics, skipping when both values are already
     * non-zero. If the service is not a WindowManager the metrics stay 0, so the next call tries
     * again.
     */
    static void getRealMetrics(Context context) {
        if (sHeightPixels != 0 && sWidthPixels != 0) {
            return;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Object systemService = context.getSystemService("window");
        if (systemService instanceof WindowManager) {
            ((WindowManager) systemService).getDefaultDisplay().getRealMetrics(displayMetrics);
        }
        // Keeps height as the longer side, matching setScreenSize.
        if (displayMetrics.heightPixels > displayMetrics.widthPixels) {
            sHeightPixels = displayMetrics.heightPixels;
            sWidthPixels = displayMetrics.widthPixels;
            return;
        }
        sHeightPixels = displayMetrics.widthPixels;
        sWidthPixels = displayMetrics.heightPixels;
    }

    /**
     * Clears the cloud album version and sync temp tables and returns the sum of rows removed. The
     * share tables are also emptied when uri has a non-empty clearShareData parameter, but those
     * rows are not counted. A null context returns 0 before anything is cleared.
     */
    public static int deleteCloudVersion(Uri uri, Context context, int methodId) {
        if (context == null) {
            return 0;
        }
        int versionCount = GalleryCloudAlbumVersion.clear();
        int tempDataCount = GalleryCloudSyncTempData.clear();
        if (!TextUtils.isEmpty(Utils.getSafeUriParameter(uri, CLEAR_SHARE_DATA))) {
            GalleryLog.info(TAG, "clear Share Data");
            GalleryDatabaseUtils.delete(GalleryShareFileInfo.URI, null, null);
            GalleryDatabaseUtils.delete(GalleryShareInfo.URI, null, null);
            GalleryDatabaseUtils.delete(GalleryShareReceiver.URI, null, null);
        }
        GalleryLog.info(TAG, "deleteCloudVersion by " + methodId + ", result: " + versionCount + "/" + tempDataCount);
        return versionCount + tempDataCount;
    }

    /**
     * Passes a null URI to the three-argument form.
     */
    public static int deleteCloudVersion(Context context, int methodId) {
        return deleteCloudVersion(null, context, methodId);
    }

    /**
     * False unless the refocus feature is supported, in which case the feature instance decides.
     */
    public static boolean supportHaisi() {
        if (RefocusPolicy.isSupportRefocusFeature()) {
            return RefocusPolicy.getRefocusFeatureInstance().supportHaisi();
        }
        return false;
    }

    /**
     * Converts the share's file rows to FileData, keeping only rows without an original file.
     */
    public static ArrayList<FileData> getFileInfo(String shareId) {
        List<GalleryShareFileInfo> shareFileInfos = GalleryShareFileInfo.query("shareId=? ", new String[]{shareId}, null);
        ArrayList<FileData> localFile = new ArrayList(INITIAL_CAPACITY);
        int count = shareFileInfos.size();
        for (int i = 0; i < count; i++) {
            if (!shareFileInfos.get(i).haveOriginalFile()) {
                localFile.add(CloudDataConverter.getFileInfo(shareFileInfos.get(i)));
            }
        }
        return localFile;
    }

    /**
     * Type 4 maps to MP4 video and 5 to PNG; any other value, including unknown ones, maps to
     * JPEG.
     */
    public static String getMimeType(int fileType) {
        if (fileType == 4) {
            return "video/mp4";
        }
        if (fileType == 5) {
            return "image/png";
        }
        return "image/jpeg";
    }
}
