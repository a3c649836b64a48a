/*
 * Helpers that build query projections and ContentValues for gallery_media rows, and that delete,
 * recover and log media items. Deletion enters through delete, which picks one of three paths from
 * the item's cloud ids, the cloud album state and its dirty value: remove the row and thumbnails
 * locally, remove an unsynced cloud copy, or keep the row and mark it deleted for the cloud with
 * dirty 4. Recovery goes through getRecoverAlbumId, which finds an album or revives one whose
 * dirty state is 4 by setting it to 2. Writes go to a raw SQLiteDatabase when one is given and
 * otherwise through the ContentResolver.
 */
package com.android.gallery3d.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.GalleryMediaUtils;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumIdUtils;
import com.huawei.gallery.photoshare.cloudsdk.CloudStateUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.recycle.utils.RecycleUtils;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.FileOutputStream;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.util.DataUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;

public class GalleryMediaItemUtils {
    private static final String TAG = LogTags.getAppTag("GalleryMediaItemUtils");
    /**
     * Fragments used to build selections whose values are passed as bound arguments.
     */
    private static final String EQUAL_VALUE = " = ?";
    private static final String EQUAL_AND = "=? AND ";

    private GalleryMediaItemUtils() {
    }

    public static String[] copyProjection() {
        return GalleryMediaItemConstants.getProjections();
    }

    /**
     * Swaps position 5 for the largest showDateToken, aliased back to the same name so index-based
     * reads keep working; the plain column is still at position 34.
     */
    public static String[] copyMaxShowDateTokenProjection() {
        String[] result = GalleryMediaItemConstants.getProjections();
        // index 5 holds the showDateToken column
        result[GalleryMediaItemConstants.INDEX_DATE_TAKEN] = "MAX(showDateToken) AS showDateToken";
        return result;
    }

    /**
     * Qualifies _id, hash and dirty with the gallery_media table so that, in a join, these names
     * resolve to that table's columns; SQLite rejects a bare column name found in more than one
     * joined table.
     */
    public static String[] copyGalleryMediaJoinProjection() {
        String[] result = GalleryMediaItemConstants.getProjections();
        result[GalleryMediaItemConstants.INDEX_ID] = "gallery_media._id";
        result[GalleryMediaItemConstants.INDEX_HASH] = "gallery_media.hash";
        result[GalleryMediaItemConstants.INDEX_DIRTY] = "gallery_media.dirty";
        return result;
    }

    /**
     * Tries its sources in order and returns the first that yields an id; only the last fallback
     * is a fixed default album id. For example, with an empty relativeBucketId and a sourcePath of
     * default-album-7 whose bucket lookup finds nothing, a deleted-state album with that id is
     * revived if one exists, and default-album-7 is returned.
     */
    public static String getRecoverAlbumId(String relativeBucketId, String albumName,
            String sourcePath) {
        if (!TextUtils.isEmpty(relativeBucketId)) {
            String cloudAlbumId = CloudAlbumIdUtils.getAlbumId(relativeBucketId);
            if (!TextUtils.isEmpty(cloudAlbumId)) {
                return cloudAlbumId;
            } else {
                ContentValues deleteStateAlbum = getAlbumInfoInDeleteState(
                        relativeBucketId, "relativeBucketId").orElse(null);
                if (deleteStateAlbum != null) {
                    GalleryLog.info(TAG, "recover album from delete state: " + relativeBucketId);
                    // Dirty 2 plus a fresh timestamp takes the album out of the deleted state; the
                    // selection also requires dirty 4, so a row whose state changed after the
                    // lookup is not touched.
                    deleteStateAlbum.put("dirty", 2);
                    deleteStateAlbum.put("timeStamp", System.currentTimeMillis());
                    GalleryAlbum.update(deleteStateAlbum, "relativeBucketId" + EQUAL_AND
                            + "dirty" + EQUAL_VALUE, new String[]{relativeBucketId,
                            String.valueOf(4)});
                    return deleteStateAlbum.getAsString("albumId");
                }
            }
        }
        // Some rows store the album id itself in sourcePath; such a value is returned as is,
        // whether or not a deleted album had to be revived.
        if (!TextUtils.isEmpty(sourcePath) && sourcePath.startsWith("default-album-")) {
            GalleryLog.info(TAG, "albumId in mSourcePath, recover albumId "
                    + sourcePath + " for old data");
            if (!TextUtils.isEmpty(CloudAlbumIdUtils.getBucketId(sourcePath))) {
                return sourcePath;
            } else {
                ContentValues deleteStateAlbum = getAlbumInfoInDeleteState(sourcePath,
                        "albumId").orElse(null);
                if (deleteStateAlbum != null) {
                    deleteStateAlbum.put("dirty", 2);
                    deleteStateAlbum.put("timeStamp", System.currentTimeMillis());
                    GalleryAlbum.update(deleteStateAlbum, "albumId" + EQUAL_AND
                            + "dirty" + EQUAL_VALUE, new String[]{sourcePath,
                            String.valueOf(4)});
                }
                return sourcePath;
            }
        }
        // Any other path is mapped to a relative path and its bucket id. When no cloud album
        // exists for that bucket, a local album is created, but the method still falls through to
        // the default id below.
        if (!TextUtils.isEmpty(sourcePath)) {
            String relativePath = PhotoShareDataUtils.getRelativePath(sourcePath);
            String bucketId = String.valueOf(GalleryUtils.getBucketId(relativePath));
            String cloudAlbumId = CloudAlbumIdUtils.getAlbumId(bucketId);
            if (!TextUtils.isEmpty(cloudAlbumId)) {
                return cloudAlbumId;
            } else {
                createAlbum(relativePath, albumName);
            }
        }
        return "default-album-9999999999";
    }

    /**
     * Without an album name the album is created from the path alone; otherwise the name is passed
     * in an AlbumInfo.
     */
    private static void createAlbum(String relativePath, String albumName) {
        if (TextUtils.isEmpty(albumName)) {
            GalleryAlbum.createNewAlbum(relativePath, false,
                    1, 1, true);
        } else {
            GalleryAlbum.createNewAlbum(new GalleryAlbum.AlbumInfo(relativePath, null, albumName),
                    false, 1, 1, true);
        }
    }

    /**
     * Queries albums whose given column equals value and whose dirty is 4, then copies only
     * relativeBucketId, lPath and albumId of the first match into a new ContentValues, so the
     * caller's later puts change only that copy. Returns empty when no row matches. The column
     * name is concatenated into the SQL, so callers pass fixed column names.
     */
    private static Optional<ContentValues> getAlbumInfoInDeleteState(String value, String column) {
        ContentValues deleteStateAlbum = new ContentValues();
        List<GalleryAlbum> galleryAlbumList = GalleryAlbum.query(column + EQUAL_AND
                + "dirty" + EQUAL_VALUE, new String[]{value,
                        String.valueOf(4)}, null);
        if (galleryAlbumList == null || galleryAlbumList.size() == 0) {
            return Optional.empty();
        }
        ContentValues deleteStateAlbumValues = galleryAlbumList.get(0).getValues();
        deleteStateAlbum.put("relativeBucketId",
                deleteStateAlbumValues.getAsString("relativeBucketId"));
        deleteStateAlbum.put("lPath",
                deleteStateAlbumValues.getAsString("lPath"));
        deleteStateAlbum.put("albumId",
                deleteStateAlbumValues.getAsString("albumId"));
        return Optional.of(deleteStateAlbum);
    }

    /**
     * Values that detach a row from the cloud: uniqueId becomes NULL and dirty is set to 1.
     */
    public static ContentValues getOnlyLocalValues() {
        GalleryLog.debug(TAG, "getOnlyCloudValues");
        ContentValues values = new ContentValues();
        values.putNull("uniqueId");
        values.put("dirty", 1);
        return values;
    }

    /**
     * Resets every HDC field of a row: unique id 0, local media id HDC_ONLY_ID (-1), the three HDC
     * ids NULL, plus dirty 1 and the current time as timeStamp.
     */
    public static ContentValues getNotHdcValues() {
        GalleryLog.d(TAG, "getNotHdcValues");
        ContentValues values = new ContentValues();
        values.put("hdc_unique_id", 0L);
        values.put("hdc_local_media_id", GalleryMediaItemConstants.HDC_ONLY_ID);
        values.putNull("hdcFileId");
        values.putNull("hdcThumbId");
        values.putNull("hdcLcdThumbId");
        values.put("dirty", 1);
        values.put("timeStamp", System.currentTimeMillis());
        return values;
    }

    /**
     * Returns true when the item has a local file (localMediaId other than -1), so the caller can
     * go on recycling it. A cloud-only item returns false: its row is kept while data sync is on
     * and is deleted by _id while sync is off.
     */
    public static boolean preRecycleLocalOnly(SQLiteDatabase database, int id, int localMediaId) {
        if (localMediaId != -1) {
            return true;
        }
        if (PhotoShareUtils.isDataSyncOpen()) {
            GalleryLog.debug(TAG, "only cloud item, return directly");
        } else {
            if (GalleryDatabaseUtils.delete(database, "gallery_media",
                    "_id" + EQUAL_VALUE, new String[]{String.valueOf(id)}) <= 0) {
                GalleryLog.warning(TAG, "fail to delete cloud record when cloud off");
            }
        }
        return false;
    }

    /**
     * Deletes the gallery_media row with this _id. The raw database path runs only when both
     * database and resolver are present, and it is followed by a manual notifyChange because a
     * direct SQLite delete does not notify content observers; otherwise the delete goes through
     * the resolver.
     */
    public static void localDelete(SQLiteDatabase database, ContentResolver resolver, int id,
            int localMediaId) {
        int  result;
        if (database == null || resolver == null) {
            result = GalleryDatabaseUtils.delete(resolver, GalleryMedia.URI,
                    "_id" + EQUAL_VALUE, new String[]{String.valueOf(id)});
        } else {
            result = GalleryDatabaseUtils.delete(database, "gallery_media",
                    "_id" + EQUAL_VALUE, new String[]{String.valueOf(id)});
            resolver.notifyChange(GalleryMedia.URI, null);
        }
        // Distributed-share data is removed only when a row was actually deleted and the item had
        // a positive local media id.
        if (result > 0 && localMediaId > 0) {
            DistributeSharePolicy.getDistributeShareFeatureInstance()
                    .deleteDistributedData(GalleryUtils.getContext(), "gallery_id", id);
        }
        if (result <= 0) {
            GalleryLog.warning(TAG, "delete fail in delete, id=" + id);
        }
    }

    /**
     * Returns false whenever the bundle reports a successful copy that was not a self delete,
     * without looking at the file. Otherwise it returns true only for an existing regular file,
     * and false for a null file.
     */
    public static boolean checkRecoverFileExist(File file, Bundle data) {
        if (data != null && data.getBoolean("copy_file_success", false)
                && !data.getBoolean("key-self-delete", false)) {
            return false;
        }
        return (file != null) && file.exists() && file.isFile();
    }

    /**
     * Copies the five HDC columns at positions 59 to 63 into the item; the cursor must be on a row
     * and built from the full projection. A null cursor or item leaves everything unchanged.
     */
    public static void setHdcFieldsFromCursor(Cursor cursor, GalleryMediaItem item) {
        if (cursor == null || item == null) {
            return;
        }
        item.mHdcLocalMediaId = cursor.getInt(GalleryMediaItemConstants.INDEX_HDC_LOCAL_MEDIA_ID);
        item.mHdcUniqueId = cursor.getLong(GalleryMediaItemConstants.INDEX_HDC_UNIQUE_ID);
        item.mHdcFileId = cursor.getString(GalleryMediaItemConstants.INDEX_HDC_FILE_ID);
        item.mHdcThumbId = cursor.getString(GalleryMediaItemConstants.INDEX_HDC_THUMB_ID);
        item.mHdcLcdThumbId = cursor.getString(GalleryMediaItemConstants.INDEX_HDC_LCD_THUMB_ID);
    }

    /**
     * Keeps the row but marks it for cloud deletion with recycleFlag -2 and dirty 4. For a single
     * cloud item the _data path is rewritten from albumId and uniqueId, so albumId a1 and uniqueId
     * u9 give cloud-a1-u9, and thumbType is reset to 0.
     */
    public static void cloudUpdate(SQLiteDatabase database, boolean isFromSingleCloudItem,
            String batchNotify, ContentResolver resolver, GalleryMediaItem item) {
        if (item == null) {
            return;
        }
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(item.mDisplayName)) {
            values.put("sourceFileName", item.mDisplayName);
        }
        // When recycleFlag is -1, albumId is also refreshed from the item's relative bucket id,
        // provided a cloud album is mapped to it.
        if (item.mRecycleFlag == -1) {
            String sAlbumId = CloudAlbumIdUtils.getAlbumId(item.mRelativeBucketId);
            if (!TextUtils.isEmpty(sAlbumId)) {
                values.put("albumId", sAlbumId);
            }
        }
        values.put("recycleFlag", -2);
        values.put("dirty", 4);
        if (isFromSingleCloudItem) {
            values.put("_data", "cloud-" + item.mAlbumId + "-" + item.mUniqueId);
            values.put("thumbType", 0);
        }
        int result;
        // Unlike localDelete, the raw database branch sends no change notification; the resolver
        // branch may carry a batch_notify query parameter.
        if (database != null) {
            result = GalleryDatabaseUtils.update(database, "gallery_media", values,
                    "_id=?", new String[]{String.valueOf(item.id)});
        } else {
            Uri uri = GalleryMedia.URI;
            if (!TextUtils.isEmpty(batchNotify)) {
                uri = GalleryMedia.URI.buildUpon()
                        .appendQueryParameter("batch_notify", batchNotify)
                        .build();
            }
            result = GalleryDatabaseUtils.update(resolver, uri, values,
                    "_id" + " = ? ", new String[]{String.valueOf(item.id)});
        }
        if (result <= 0) {
            GalleryLog.warning(TAG, "update fail in delete, id=" + item.id);
        }
    }

    /**
     * Takes a cloud path only when the item has both uniqueId and albumId and the cloud album
     * state is not 0; every other item is deleted locally along with its two thumbnail files. Each
     * of the three branches ends with a local-deletion broadcast, which is skipped only when the
     * item or its application is null.
     */
    public static void delete(SQLiteDatabase database, boolean isFromSingleCloudItem,
             String batchNotify, GalleryMediaItem item) {
        if (item == null) {
            return;
        }
        GalleryApp galleryApp = item.mApplication;
        if (galleryApp == null) {
            return;
        }
        final ContentResolver resolver = galleryApp.getContentResolver();
        boolean isCloudAlbumClosed = CloudStateUtils.isCloudAlbumOpen() == 0;
        boolean onlyLocal = !(!TextUtils.isEmpty(item.mUniqueId) && !TextUtils.isEmpty(item.mAlbumId)
                && !isCloudAlbumClosed);
        if (onlyLocal) {
            localDelete(database, resolver, item.id, item.mLocalMediaId);
            RecycleUtils.deleteFile(item.mLocalThumbPath, true);
            RecycleUtils.deleteFile(item.mLocalBigThumbPath, false);
        } else if (item.mDirty == 8) {
            // unsynced cloud copy, local delete
            deleteCloudCopyUnSynced(database, resolver, item);
        } else {
            cloudUpdate(database, isFromSingleCloudItem, batchNotify, resolver, item);
        }
        galleryApp.getDataManager().broadcastLocalDeletion();
    }

    /**
     * Removes the row, and also the media file unless the item is cloud-only. The thumbnails are
     * removed only when no other row with the same uniqueId has a different dirty value. The dirty
     * number is written into the SQL text while uniqueId is bound, and rows with the same dirty
     * value as this item are not counted.
     */
    private static void deleteCloudCopyUnSynced(SQLiteDatabase database,
            ContentResolver resolver, GalleryMediaItem item) {
        if (item == null) {
            return;
        }
        localDelete(database, resolver, item.id, item.mLocalMediaId);
        if (item.mLocalMediaId != GalleryMediaItemConstants.CLOUD_ONLY_ID) {
            RecycleUtils.deleteFile(item.filePath, false);
        }
        final int count = GalleryMediaUtils.queryCount(
                "dirty" + " != " + item.mDirty + " AND "
                + "uniqueId" + " =?", new String[]{item.mUniqueId});
        if (count > 0) {
            return;
        }
        RecycleUtils.deleteFile(item.mLocalThumbPath, true);
        RecycleUtils.deleteFile(item.mLocalBigThumbPath, false);
    }

    /**
     * Appends info and a platform line separator to the file as UTF-8. An IOException is logged,
     * and the stream, which is still null if opening failed, is closed in finally.
     */
    public static void writeInfoToFile(File file, String info) {
        if (file == null || info == null) {
            return;
        }
        FileOutputStream outputStream = null;
        String logMsg = info + System.lineSeparator();
        try {
            byte[] bytes = logMsg.getBytes(StandardCharsets.UTF_8);
            int len = bytes.length;
            outputStream = new FileOutputStream(file, true);
            outputStream.write(bytes, 0, len);
        } catch (IOException ioException) {
            GalleryLog.error(TAG, "write info failed");
        } finally {
            Utils.closeSilently(outputStream);
        }
    }

    /**
     * Derives the bucket id from the key-targetpath entry the same way getRecoverAlbumId does for
     * a source path and returns it as a decimal string; a null bundle gives an empty string.
     */
    public static String getTargetRelativeBucketId(Bundle bundle) {
        if (bundle == null) {
            return "";
        }
        String relativePath = PhotoShareDataUtils.getRelativePath(
                bundle.getString("key-targetpath"));
        return String.valueOf(GalleryUtils.getBucketId(relativePath));
    }

    /**
     * For localMediaId -4 the file at filePath is deleted directly and the method returns without
     * touching MediaStore. Otherwise a resolver, a positive id and a non-empty path are required
     * before rows whose _data equals the path are deleted.
     */
    public static void deleteMediaStoreRecord(ContentResolver resolver, int localMediaId, String filePath) {
        if (localMediaId == -4 && !TextUtils.isEmpty(filePath)) {
            GalleryLog.debug(TAG, "target file exist when unhide, deleteMediaStoreRecord");
            if (!new File(filePath).delete()) {
                GalleryLog.debug(TAG, "delete hide file fail");
            }
            return;
        }
        if (resolver == null || localMediaId <= 0 || TextUtils.isEmpty(filePath)) {
            GalleryLog.debug(TAG, "deleteMediaStoreRecord ignore delete by localId:"
                    + localMediaId + ", filePath:" + LogUtils.garbleFilePath(filePath));
            return;
        }

        long startTime = System.currentTimeMillis();
        GalleryDatabaseUtils.delete(resolver, DataUtils.EXTERNAL_MEDIA_FILE_DELETE_URI,
                "_data" + " = ?", new String[] { filePath });
        long time = System.currentTimeMillis() - startTime;
        // Only deletes taking over 500 ms are logged; for example, one taking 620 ms is logged and
        // one taking 400 ms is not.
        if (time > 500) {
            GalleryLog.debug(TAG, "deleteMediaStoreRecord cost " + time);
        }
    }
}
