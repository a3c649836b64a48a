/*
 * Syncs media store rows (images and videos) into gallery_media and creates an album row for each
 * new folder. syncAll walks the media store in ascending _id batches, privileged buckets first,
 * and each pass resumes from the highest local id already copied. syncBatch collapses a list of
 * recorded operations into deletes and changes per id, then deletes, updates in place, or
 * reinserts rows. Every path reads through queryCurrentMedia and writes through insertMediaList,
 * which resolves or creates albums under the album lock before inserting media.
 */
package com.huawei.gallery.media;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryDataUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MediaSetUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.datautils.MediaSyncerHelper;
import com.huawei.util.DataUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Copies the device's media store rows (images and videos) into gallery_media, with an album per
 * folder: as a full scan in id batches (syncAll), for given rows (syncBatchInner,
 * insertGalleryDB), or by applying the media store's recorded operations (syncBatch). The
 * media-store side of a row is read by fixed column position from PROJECTIONS.
 */
public class LocalSyncToken implements DataBaseConstant {
    static final String CONDITION_IN = "IN";
    static final String CONDITION_NOT_IN = "NOT IN";
    /**
     * This selects media store rows of type 1 (image) or 3 (video). The first %s takes IN or NOT
     * IN and the second takes the bucket id list.
     */
    static final String CURNT_FORMAT = "media_type IN (1,3) AND bucket_id %s ( %s ) ";
    /**
     * The first %s takes IN or NOT IN, and the second a comma-separated list of bucket ids.
     */
    static final String LOCAL_FORMAT_BUCKET_ID = "local_media_id > 0 AND bucket_id %s ( %s ) AND "
            + GalleryDataUtils.getExcludeLocalUnMountStorageString();
    /**
     * Gallery rows of local files that are neither recycled nor hidden.
     */
    static final String LOCAL_NORMAL_FILES = "local_media_id > 0 AND (recycleFlag NOT IN (2, -1, 1, -2, -4) OR "
            + "recycleFlag IS NULL) AND " + GalleryDataUtils.getExcludeLocalUnMountStorageString();
    /**
     * Media store ids at or above this are not real files.
     */
    static final String REAL_ID_CLAUSE = " AND _id < 1000000000";
    private static final String TAG = LogTags.getSyncTag("LocalSyncToken");
    private static final String SQL_STRING_AND = " AND ";
    private static final String CAMERA_PACKAGE = "com.huawei.camera";
    /**
     * This is the size of the first slow-start batch, and every later batch doubles from it.
     */
    private static final int SLOW_START_BATCH_SIZE = 50;
    /**
     * Longer paths are only logged, and the row is still synced.
     */
    private static final int MAX_VALID_PATH_LEN = 1000;
    /**
     * Media store date_added and date_modified are in seconds, while datetaken is in milliseconds.
     */
    private static final long MILLIS_PER_SECOND = 1000L;

    /**
     * Each index is a position in PROJECTIONS, so reordering or inserting a column there shifts
     * every index after it.
     */
    private static final int INDEX_ID = 0;
    private static final int INDEX_DATA = 1;
    private static final int INDEX_SIZE = 2;
    private static final int INDEX_DATE_ADDED = 3;
    private static final int INDEX_DATE_MODIFIED = 4;
    private static final int INDEX_MIME_TYPE = 5;
    private static final int INDEX_TITLE = 6;
    private static final int INDEX_DESCRIPTION = 7;
    private static final int INDEX_DISPLAY_NAME = 8;
    private static final int INDEX_ORIENTATION = 9;
    private static final int INDEX_LATITUDE = 10;
    private static final int INDEX_LONGITUDE = 11;
    private static final int INDEX_DATE_TAKEN = 12;
    private static final int INDEX_BUCKET_ID = 13;
    private static final int INDEX_BUCKET_DISPLAY_NAME = 14;
    private static final int INDEX_DURATION = 15;
    private static final int INDEX_RESOLUTION = 16;
    private static final int INDEX_MEDIA_TYPE = 17;
    private static final int INDEX_STORAGE_ID = 18;
    private static final int INDEX_WIDTH = 19;
    private static final int INDEX_HEIGHT = 20;
    private static final int INDEX_HDR = 21;
    private static final int INDEX_PRIVACY = 22;
    private static final int INDEX_VOICE_OFFSET = 23;
    private static final int INDEX_IMAGE_REFOCUS = 24;
    private static final int INDEX_BURST = 25;
    private static final int INDEX_RECTIFY_OFFSET = 26;
    private static final int INDEX_SPECIAL_FILE_TYPE = 27;
    private static final int INDEX_SPECIAL_FILE_OFFSET = 28;
    private static final int INDEX_IS_FAVORITE = 29;

    /**
     * The order fixes the positions read in setCurrentMediaValue.
     */
    private static final String[] PROJECTIONS = {"_id", "_data", "_size", "date_added", "date_modified",
        "mime_type", "title", "description", "_display_name", "orientation", "latitude", "longitude",
        "datetaken", "bucket_id", "bucket_display_name", "duration", "resolution", "media_type", "storage_id",
        "width", "height", "is_hdr", "is_hw_privacy", "hw_voice_offset", "hw_image_refocus", "is_hw_burst",
        "hw_rectify_offset", "special_file_type", "special_file_offset", "is_favorite"};

    private LocalSyncToken() {
    }

    public static String getCameraBucketId() {
        return String.valueOf(MediaSetUtils.getCameraBucketId());
    }

    public static String getScreenshotsBucketId() {
        return String.valueOf(MediaSetUtils.getScreenshotsBucketId());
    }

    /**
     * The buckets synced first: camera and screenshots, as an SQL list.
     */
    public static String getPrivilegeBucketId() {
        // The result is two ids joined by a comma and a space, ready to fill the list %s of
        // CURNT_FORMAT or LOCAL_FORMAT_BUCKET_ID.
        return getCameraBucketId() + ", " + getScreenshotsBucketId();
    }

    /**
     * Fills format's two %s with the condition (IN or NOT IN) and the id list.
     */
    public static String getWhereClauseFormat(String format, String condition, String ids) {
        // For example, CURNT_FORMAT with NOT IN and a list L gives "media_type IN (1,3) AND
        // bucket_id NOT IN ( L ) ".
        return String.format(Locale.ENGLISH, format, condition, ids);
    }

    /**
     * Adds the rule for which media store rows are real gallery files: no pending row, except the
     * camera's photos, which the gallery shows while the camera finishes them.
     */
    public static String getRealWhereClause(String where) {
        StringBuilder sql = new StringBuilder(where);
        // From API 30 on, pending rows are excluded except camera images. On older versions only
        // the image and video type filter is added.
        if (Build.VERSION.SDK_INT > 29) {
            sql.append(" AND (is_pending = 0 OR (media_type = 1 AND owner_package_name = '")
                    .append(CAMERA_PACKAGE).append("'))");
        } else {
            sql.append(" AND media_type IN (1,3)");
        }
        return sql.toString();
    }

    /**
     * Batch sizes grow from a small first batch by doubling, up to batchCount, so the first rows
     * show up quickly.
     */
    public static int getSlowStartBatchSize(int curSize, int batchCount) {
        // For example, with batchCount 500 the sizes run 50, 100, 200, 400, 500, 500. With
        // batchCount 30 the first batch is already 30 and doubling stays capped at 30.
        if (curSize <= 0) {
            return Math.min(SLOW_START_BATCH_SIZE, batchCount);
        }
        return Math.min(curSize * 2, batchCount);
    }

    /**
     * A missing or future date taken falls back to the modification time, then the add time.
     */
    public static void checkTimeValidate(GalleryMedia media) {
        if (media == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // A date taken counts as valid if it is positive and no more than 24 hours ahead of now,
        // in milliseconds.
        if (media.datetaken > 0 && media.datetaken <= now + 24L * 3600 * MILLIS_PER_SECOND) {
            return;
        }
        if (media.dateModified > 0) {
            // Seconds are turned into milliseconds. For example, a dateModified of 1000 gives a
            // datetaken of 1,000,000.
            media.datetaken = media.dateModified * MILLIS_PER_SECOND;
        } else if (media.dateAdded > 0) {
            media.datetaken = media.dateAdded * MILLIS_PER_SECOND;
        } else {
            media.datetaken = now;
        }
    }

    /**
     * The values every new album starts with; the caller puts its own on top.
     */
    public static void writeDefaultValue(ContentValues values) {
        // These are keys every album row gets. Callers put albumId, albumName, lPath and similar
        // values afterwards, overwriting as needed.
        values.put("photoNum", 0);
        values.put("source", "");
        values.put("totalSize", 0);
        values.put("garbage", 0);
        values.put("dirty", 1);
        values.put("hide", 0);
        values.put("emptyShow", 0);
        values.put("sortIndex", 0);
        values.put("uploadStatus", 0);
        values.put("cloud", 0);
        values.put("sideStatus", 0);
        values.put("hdcUploadStatus", 0);
        values.put("hdc", 0);
        values.put("timeStamp", System.currentTimeMillis());
    }

    /**
     * The name of the folder that holds the file ("/a/DCIM/Camera/x.jpg" gives "Camera").
     */
    public static String getAlbumName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // A bare file name has no parent and gives "". A file directly under "/" also gives "",
        // because the root has an empty name.
        File parent = new File(path).getParentFile();
        return (parent == null) ? "" : parent.getName();
    }

    /**
     * Privileged buckets first, then the rest; each pass resumes after the largest local id the
     * gallery already holds for those buckets.
     */
    public static void syncAll(ContentResolver resolver, int batchCount, long startTime) {
        String buckets = getPrivilegeBucketId();
        // The resume point is the largest local_media_id gallery_media already holds in these
        // buckets, so the media store is read only above it.
        long minId = queryMaxId(resolver, getWhereClauseFormat(LOCAL_FORMAT_BUCKET_ID, CONDITION_IN, buckets));
        syncInner(resolver, minId, batchCount, getWhereClauseFormat(CURNT_FORMAT, CONDITION_IN, buckets));
        // The second pass repeats the same steps for every bucket outside the privileged ones,
        // with its own resume point.
        minId = queryMaxId(resolver, getWhereClauseFormat(LOCAL_FORMAT_BUCKET_ID, CONDITION_NOT_IN, buckets));
        syncInner(resolver, minId, batchCount, getWhereClauseFormat(CURNT_FORMAT, CONDITION_NOT_IN, buckets));
        GalleryLog.debug(TAG, "sync all cost time: " + (System.currentTimeMillis() - startTime));
    }

    private static void syncInner(ContentResolver resolver, long minId, int batchCount, String selection) {
        // A stop-for-delete is checked only here on entry. Inside the loop it shows up as a -1
        // from syncBatchInner.
        if (MediaSyncerHelper.isStopLocalSyncForDelete() || MediaSyncerHelper.isMediaSyncerTerminated()) {
            return;
        }
        long lastId = minId;
        int curSize = 0;
        // Each round raises the batch size and reads rows above lastId. The loop ends when a round
        // returns -1 (no rows, stop-for-delete or failure) or when the syncer terminates.
        while (!MediaSyncerHelper.isMediaSyncerTerminated()) {
            curSize = getSlowStartBatchSize(curSize, batchCount);
            // For example, with lastId 120 the media store is asked for "_id > 120 AND <bucket
            // filter>" plus the pending or type rule and the real-id bound, limited to curSize
            // rows.
            String where = getRealWhereClause("_id > " + lastId + SQL_STRING_AND + selection) + REAL_ID_CLAUSE;
            lastId = syncBatchInner(resolver, DataUtils.EXTERNAL_FILE_URI.buildUpon()
                    .appendQueryParameter("limit", "0," + curSize).build(), where, null);
            if (lastId < 0) {
                return;
            }
        }
    }

    private static long queryMaxId(ContentResolver resolver, String whereClause) {
        // The result is clamped to at least 0, so an empty gallery starts the scan at "_id > 0".
        return Math.max(0, GalleryDatabaseUtils.queryLong(resolver, GalleryMedia.URI,
                new String[]{"max(local_media_id)"}, whereClause, null));
    }

    /**
     * Copies the media store rows that match into gallery_media, creating the albums of their
     * folders first. Returns the largest local id copied, or -1 when nothing matched or a
     * stop-for-delete is requested.
     */
    public static long syncBatchInner(ContentResolver resolver, Uri uri, String selection, String[] selectionArgs) {
        // -1 is also what ends syncInner's loop, so a failed batch stops the whole pass rather
        // than retrying.
        long ret = -1;
        try {
            List<GalleryMedia> mediaList = queryCurrentMedia(resolver, uri, selection, selectionArgs);
            if (mediaList.isEmpty()) {
                return -1;
            }
            for (GalleryMedia media : mediaList) {
                // The largest id is taken before the stop check, but it is returned only if the
                // insert step is reached.
                ret = Math.max(ret, media.localMediaId);
            }
            if (MediaSyncerHelper.isStopLocalSyncForDelete()) {
                return -1;
            }
            // Batch mode bulk-inserts the media and returns no URI, because only the id is needed
            // here.
            insertMediaList(resolver, mediaList, true);
        } catch (RuntimeException e) {
            GalleryLog.warning(TAG, "sync batch failed: " + e.getMessage());
            ret = -1;
        }
        return ret;
    }

    /**
     * Copies the matching media store rows (for example, a file just saved) into the gallery
     * database at once. Returns the gallery URI of the last row inserted.
     */
    public static Optional<Uri> insertGalleryDB(ContentResolver resolver, Uri uri, String selection,
            String[] selectionArgs) {
        List<GalleryMedia> mediaList = queryCurrentMedia(resolver, uri, selection, selectionArgs);
        if (mediaList.isEmpty()) {
            return Optional.empty();
        }
        // Non-batch mode inserts row by row, so the URI of the last successful insert can be
        // returned.
        return insertMediaList(resolver, mediaList, false);
    }

    private static Optional<Uri> insertMediaList(ContentResolver resolver, List<GalleryMedia> mediaList,
            boolean isBatch) {
        // albumIds maps relativeBucketId to an album id and is filled while the album lock is
        // held. The unlock sits in finally, so an exception does not leave albums locked.
        Map<String, String> albumIds = new HashMap<String, String>();
        GalleryAlbum.lockAlbum();
        try {
            insertGalleryAlbums(mediaList, albumIds);
        } finally {
            GalleryAlbum.unlockAlbum();
        }
        List<ContentValues> valuesList = new ArrayList<ContentValues>(mediaList.size());
        for (GalleryMedia media : mediaList) {
            // Media with no album entry, such as those with an empty relativeBucketId, keep the
            // albumId they already had.
            if (albumIds.containsKey(media.relativeBucketId)) {
                media.albumId = albumIds.get(media.relativeBucketId);
            }
            valuesList.add(media.getValues());
        }
        if (isBatch) {
            // The batch_notify query parameter goes with the bulk insert into gallery_media.
            GalleryDatabaseUtils.bulkInsert(resolver, GalleryMedia.URI.buildUpon()
                    .appendQueryParameter("batch_notify", "1").build(), valuesList.toArray(new ContentValues[0]));
            return Optional.empty();
        }
        Uri last = null;
        for (ContentValues values : valuesList) {
            Uri inserted = GalleryDatabaseUtils.insert(resolver, GalleryMedia.URI, values);
            // A null insert result does not replace an earlier success, so last is the most recent
            // row actually inserted.
            last = (inserted == null) ? last : inserted;
        }
        return Optional.ofNullable(last);
    }

    /**
     * One album per folder not yet known; known folders keep their album id.
     */
    private static void insertGalleryAlbums(List<GalleryMedia> mediaList, Map<String, String> albumIds) {
        // The first media item seen in each folder supplies the path and name for a new album.
        // Media with an empty relativeBucketId get no album here.
        Map<String, GalleryMedia> firstOfBucket = new HashMap<String, GalleryMedia>();
        for (GalleryMedia media : mediaList) {
            if (!TextUtils.isEmpty(media.relativeBucketId) && !firstOfBucket.containsKey(media.relativeBucketId)) {
                firstOfBucket.put(media.relativeBucketId, media);
            }
        }
        if (firstOfBucket.isEmpty()) {
            return;
        }
        List<String> bucketIds = new ArrayList<String>(firstOfBucket.keySet());
        // There is one placeholder per bucket, so three buckets give "relativeBucketId IN (?,?,?)"
        // with the ids as arguments.
        List<GalleryAlbum> existAlbums = GalleryAlbum.query("relativeBucketId IN ("
                + TextUtils.join(",", Collections.nCopies(bucketIds.size(), "?")) + ")",
                bucketIds.toArray(new String[0]), null);
        for (GalleryAlbum album : existAlbums) {
            albumIds.put(album.mRelativeBucketId, album.mAlbumId);
        }
        List<GalleryAlbum> insertList = new ArrayList<GalleryAlbum>();
        long now = System.currentTimeMillis();
        for (Map.Entry<String, GalleryMedia> entry : firstOfBucket.entrySet()) {
            if (albumIds.containsKey(entry.getKey())) {
                continue;
            }
            GalleryMedia media = entry.getValue();
            // A key that does not parse as an int becomes bucket id 0.
            int bucketId = Utils.parseIntSafely(entry.getKey(), 0);
            String path = media.relativePath;
            String albumName = getAlbumName(media.data);
            // If a bucket maps to a non-zero resource id, the album name is stored with a leading
            // dot.
            if (MediaSetUtils.relativeBucketId2ResourceId(bucketId) != 0) {
                albumName = "." + albumName;
            }
            String albumId = PhotoShareDataUtils.getAlbumIdByBucketId(path, bucketId, now);
            ContentValues values = new ContentValues();
            writeDefaultValue(values);
            values.put("albumId", albumId);
            values.put("albumName", albumName);
            values.put("lPath", path);
            values.put("createTime", now);
            values.put("relativeBucketId", entry.getKey());
            GalleryAlbum.setUploadStatus(values, albumId, path, 0);
            GalleryAlbum.setHdcUploadStatus(values, albumId, path, 0);
            insertList.add(new GalleryAlbum(values));
            // The new id is recorded at once, so insertMediaList can assign it to media before the
            // bulk insert below runs.
            albumIds.put(entry.getKey(), albumId);
        }
        if (!insertList.isEmpty()) {
            GalleryAlbum.bulkInsert(insertList, false, false);
        }
    }

    /**
     * The ids of the matching media store rows, ascending, at most limit of them; null when the
     * query fails.
     */
    public static List<Integer> queryLocalMediaIdsFromMediaProvider(ContentResolver resolver, String where,
            int limit) {
        // The limit query parameter asks for the first limit rows, from offset 0.
        Uri uri = DataUtils.EXTERNAL_FILE_URI.buildUpon().appendQueryParameter("limit", "0," + limit).build();
        Cursor cursor = null;
        try {
            cursor = GalleryDatabaseUtils.query(resolver, uri, new String[]{"_id"}, where, null, "_id ASC");
            // Null (query failed) is kept distinct from an empty list (no rows matched).
            if (cursor == null) {
                return null;
            }
            List<Integer> ids = new ArrayList<Integer>(cursor.getCount());
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
            }
            return ids;
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * The gallery record of a media store row, read from the media store.
     */
    public static Optional<GalleryMedia> getGalleryMediaFromLocalId(ContentResolver resolver, int localMediaId) {
        List<GalleryMedia> mediaList = queryCurrentMedia(resolver, DataUtils.EXTERNAL_FILE_URI, "_id = ?",
                new String[]{String.valueOf(localMediaId)});
        return mediaList.isEmpty() ? Optional.empty() : Optional.of(mediaList.get(0));
    }

    /**
     * Removes the rows of files that left the media store; recycled rows stay (see
     * GalleryMedia.checkRecycle) and synced cloud rows become cloud-only.
     */
    public static void deleteGalleryLocalMedia(ContentResolver resolver, List<GalleryMedia> mediaList) {
        if (resolver == null || mediaList == null || mediaList.isEmpty()) {
            return;
        }
        GalleryLog.info(TAG, "delete local media: " + mediaList.size());
        GalleryMediaUtils.deleteBatch(resolver, mediaList);
    }

    /**
     * Applies recorded media store operations: deleted files leave the gallery, inserted and
     * updated ones are copied again (insert or update by local id). Returns false when the sync is
     * stopped part way.
     */
    public static boolean syncBatch(ContentResolver resolver, List<MediaOperation> operations) {
        // Null or empty input means nothing to apply, so it counts as success.
        if (operations == null || operations.isEmpty()) {
            return true;
        }
        Set<Integer> deleteIds = new HashSet<Integer>();
        Set<Integer> changeIds = new HashSet<Integer>();
        // The last operation on an id wins. For example, delete then insert of id 7 leaves 7 only
        // in changeIds, while insert then delete leaves it only in deleteIds.
        for (MediaOperation operation : operations) {
            // Stopping returns false before anything is applied, so all collected operations are
            // dropped.
            if (MediaSyncerHelper.isMediaSyncerTerminated() || MediaSyncerHelper.isStopLocalSyncForDelete()) {
                return false;
            }
            if (operation.dbOp == MediaOperation.OP_DELETE) {
                deleteIds.add(operation.dbId);
                changeIds.remove(operation.dbId);
            } else {
                changeIds.add(operation.dbId);
                deleteIds.remove(operation.dbId);
            }
        }
        if (!deleteIds.isEmpty()) {
            // Ids are integers, so they are joined into the IN list directly without quoting.
            deleteGalleryLocalMedia(resolver, GalleryMediaUtils.query("local_media_id IN ("
                    + TextUtils.join(",", deleteIds) + ")", null, null));
        }
        if (!changeIds.isEmpty()) {
            updateOrInsert(resolver, changeIds);
        }
        return true;
    }

    private static void updateOrInsert(ContentResolver resolver, Set<Integer> localIds) {
        String idList = TextUtils.join(",", localIds);
        // Only ids that still match as real image or video rows come back. A changed id that has
        // become pending or another type is neither inserted nor updated.
        List<GalleryMedia> current = queryCurrentMedia(resolver, DataUtils.EXTERNAL_FILE_URI,
                getRealWhereClause("_id IN (" + idList + ") AND media_type IN (1,3)"), null);
        Map<Integer, GalleryMedia> existing = new HashMap<Integer, GalleryMedia>();
        for (GalleryMedia media : GalleryMediaUtils.query("local_media_id IN (" + idList + ")", null, null)) {
            existing.put(media.localMediaId, media);
        }
        List<GalleryMedia> inserts = new ArrayList<GalleryMedia>();
        for (GalleryMedia media : current) {
            GalleryMedia old = existing.get(media.localMediaId);
            // A local id the gallery does not hold yet becomes an insert.
            if (old == null) {
                inserts.add(media);
                continue;
            }
            ContentValues newValues = media.getLocalValues();
            ContentValues oldValues = old.getLocalValues();
            // Values marked invalid by the helper are dropped before comparing.
            PhotoShareDataUtils.skipInvalidValues(newValues, oldValues);
            // Copies are compared, so newValues reaches the update unchanged whatever the
            // comparison does to its arguments.
            if (!PhotoShareDataUtils.isSameLocalValues(new ContentValues(newValues), new ContentValues(oldValues))) {
                // A folder change needs the row reinserted under the new folder's album, so the
                // old row is deleted instead of updated.
                if (!TextUtils.equals(media.relativeBucketId, old.relativeBucketId)) {
                    inserts.add(media);
                    old.delete(resolver);
                } else {
                    old.update(newValues);
                }
            }
        }
        if (!inserts.isEmpty()) {
            insertMediaList(resolver, inserts, true);
        }
    }

    /**
     * Reads the media store rows as gallery records; an empty list when the query fails or the
     * syncer is terminated.
     */
    static List<GalleryMedia> queryCurrentMedia(ContentResolver resolver, Uri uri, String selection,
            String[] selectionArgs) {
        // Rows are read in ascending _id order, so the last row read holds the largest id.
        List<GalleryMedia> result = new ArrayList<GalleryMedia>();
        Cursor cursor = null;
        try {
            cursor = GalleryDatabaseUtils.query(resolver, uri, PROJECTIONS, selection, selectionArgs, "_id ASC");
            if (cursor == null) {
                return result;
            }
            while (cursor.moveToNext()) {
                // A termination mid-read discards the rows already read, and the caller sees an
                // empty list.
                if (MediaSyncerHelper.isMediaSyncerTerminated()) {
                    return new ArrayList<GalleryMedia>();
                }
                GalleryMedia media = new GalleryMedia();
                setCurrentMediaValue(media, cursor);
                if (media.data != null && media.data.length() > MAX_VALID_PATH_LEN) {
                    GalleryLog.warning(TAG, "path length is too long: " + media.data.length());
                }
                result.add(media);
            }
        } finally {
            Utils.closeSilently(cursor);
        }
        return result;
    }

    private static void setCurrentMediaValue(GalleryMedia media, Cursor cursor) {
        media.localMediaId = cursor.getInt(INDEX_ID);
        media.data = cursor.getString(INDEX_DATA);
        media.size = cursor.getLong(INDEX_SIZE);
        media.dateAdded = cursor.getLong(INDEX_DATE_ADDED);
        media.dateModified = cursor.getLong(INDEX_DATE_MODIFIED);
        media.mimeType = cursor.getString(INDEX_MIME_TYPE);
        media.title = cursor.getString(INDEX_TITLE);
        media.description = cursor.getString(INDEX_DESCRIPTION);
        media.displayName = cursor.getString(INDEX_DISPLAY_NAME);
        media.mediaType = cursor.getInt(INDEX_MEDIA_TYPE);
        // Videos (media type 3) always get orientation 0, whatever the column holds.
        media.orientation = (media.mediaType == 3) ? 0 : cursor.getInt(INDEX_ORIENTATION);
        media.latitude = cursor.getDouble(INDEX_LATITUDE);
        media.longitude = cursor.getDouble(INDEX_LONGITUDE);
        media.datetaken = cursor.getLong(INDEX_DATE_TAKEN);
        media.bucketId = cursor.getString(INDEX_BUCKET_ID);
        media.bucketDisplayName = cursor.getString(INDEX_BUCKET_DISPLAY_NAME);
        media.duration = cursor.getInt(INDEX_DURATION);
        media.resolution = cursor.getString(INDEX_RESOLUTION);
        media.storageId = cursor.getInt(INDEX_STORAGE_ID);
        media.width = cursor.getInt(INDEX_WIDTH);
        media.height = cursor.getInt(INDEX_HEIGHT);
        media.isHdr = cursor.getInt(INDEX_HDR);
        media.isHwPrivacy = cursor.getInt(INDEX_PRIVACY);
        media.hwVoiceOffset = cursor.getInt(INDEX_VOICE_OFFSET);
        media.hwImageRefocus = cursor.getInt(INDEX_IMAGE_REFOCUS);
        media.isHwBurst = cursor.getInt(INDEX_BURST);
        media.hwRectifyOffset = cursor.getInt(INDEX_RECTIFY_OFFSET);
        media.specialFileType = cursor.getInt(INDEX_SPECIAL_FILE_TYPE);
        media.specialFileOffset = cursor.getLong(INDEX_SPECIAL_FILE_OFFSET);
        media.isHwFavorite = cursor.getInt(INDEX_IS_FAVORITE);
        // The date is fixed before it is copied into showDateTaken, so both fields hold the
        // corrected value.
        checkTimeValidate(media);
        media.showDateTaken = media.datetaken;
        media.relativePath = PhotoShareDataUtils.getRelativePath(media.data);
        // relativeBucketId comes from the relative path, not from the media store's bucket_id. It
        // is the key that insertGalleryAlbums groups albums by.
        media.relativeBucketId = String.valueOf(GalleryUtils.getBucketId(media.relativePath));
        media.sourceFileName = media.displayName;
        media.thumbType = 0;
        media.dirty = 1;
        media.fileType = PhotoShareUtils.convertFileType(media);
        // The content URI uses the video table for type 3 and the image table otherwise, with the
        // media store id appended.
        Uri base = (media.mediaType == 3) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        media.contentUri = ContentUris.withAppendedId(base, media.localMediaId).toString();
    }
}
