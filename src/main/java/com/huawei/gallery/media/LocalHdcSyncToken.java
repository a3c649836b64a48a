/*
 * Copies image and video records from the HDC file provider into the gallery's media and album
 * tables, and applies incremental HDC operations to rows already copied. syncAll makes two passes:
 * first the privileged buckets, then all other buckets. Each pass resumes after the largest
 * hdc_local_media_id the gallery already holds, and syncInner pages forward through
 * syncBatchInner. syncBatchInner builds GalleryMedia objects from cursor rows with
 * buildCurrentMedia, creates or updates their albums while GalleryAlbum's lock is held, then
 * bulk-inserts the media. syncBatch takes a list of HdcOperation, loads the matching HDC and
 * gallery rows into an OperationData keyed by HDC _id, and sends each operation to the update or
 * delete handler. syncAlbumBatch groups album operations by type and passes them to
 * HdcAlbumHandlerUtils.
 */
package com.huawei.gallery.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryDataUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MediaSetUtils;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSyncHelper;
import com.huawei.gallery.photoshare.homestorage.HdcSyncStateUtils;
import com.huawei.gallery.photoshare.utils.HdcUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.recycle.utils.HideUtils;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.gallery.util.datautils.MediaSyncerHelper;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.hwsqlite.SQLiteException;
import com.huawei.util.DataUtils;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class LocalHdcSyncToken implements DataBaseConstant {
    /**
     * Substituted into the first %s of the format strings, so the same bucket list yields both a
     * bucket set and its complement.
     */
    static final String CONDITION_IN = "IN";
    static final String CONDITION_NOT_IN = "NOT IN";
    public static final int CONDITION_PRE_LEN = 1;
    static final String CURNT_ALBUM_FORMAT = "relativeBucketId %s ( %s ) ";
    static final String CURNT_FORMAT = "media_type IN (1,3) AND bucket_id %s ( %s ) ";
    /**
     * The argument is wrapped in single quotes here, so callers join several paths with "','";
     * paths a and b become lPath IN ( 'a','b' ).
     */
    static final String CURNT_LPATH_FORMAT = "lPath %s ( '%s' ) ";
    /**
     * Each INDEX_ constant is a position in PROJECTIONS, for example 0 reads "_id" and 31 reads
     * "unique_id"; reordering PROJECTIONS means renumbering these.
     */
    private static final int INDEX_BUCKET_DISPLAY_NAME = 14;
    private static final int INDEX_BUCKET_ID = 13;
    private static final int INDEX_BURST = 25;
    private static final int INDEX_DATE_ADD = 3;
    private static final int INDEX_DATE_MODIFY = 4;
    private static final int INDEX_DATE_TAKEN = 12;
    private static final int INDEX_DESCRIPTION = 7;
    private static final int INDEX_DISPLAY_NAME = 8;
    private static final int INDEX_DURATION = 15;
    private static final int INDEX_FILE_ID = 32;
    private static final int INDEX_HDC_LOCAL_MEDIA_ID = 0;
    private static final int INDEX_HDC_UNIQUE_ID = 31;
    private static final int INDEX_HDR = 21;
    private static final int INDEX_HEIGHT = 20;
    private static final int INDEX_IMAGE_REFOCUS = 24;
    private static final int INDEX_IS_FAVORITE = 29;
    private static final int INDEX_IS_HIDDEN = 35;
    private static final int INDEX_IS_RECYCLE = 36;
    private static final int INDEX_LATITUDE = 10;
    private static final int INDEX_LCD_THUMB_ID = 34;
    private static final int INDEX_LOCAL_MEDIA_ID = 30;
    private static final int INDEX_LONGITUDE = 11;
    private static final int INDEX_MEDIA_TYPE = 17;
    private static final int INDEX_MIME_TYPE = 5;
    private static final int INDEX_ORIENTATION = 9;
    private static final int INDEX_PRIVACY = 22;
    private static final int INDEX_RECTIFY_OFFSET = 26;
    private static final int INDEX_RECYCLED_TIME = 37;
    private static final int INDEX_RELATIVE_PATH = 38;
    private static final int INDEX_RESOLUTION = 16;
    private static final int INDEX_SIZE = 2;
    private static final int INDEX_SPECIAL_FILE_OFFSET = 28;
    private static final int INDEX_SPECIAL_FILE_TYPE = 27;
    private static final int INDEX_SRC_PATH = 1;
    private static final int INDEX_STORAGE_ID = 18;
    private static final int INDEX_THUMB_ID = 33;
    private static final int INDEX_TITLE = 6;
    private static final int INDEX_VOICE_OFFSET = 23;
    private static final int INDEX_WIDTH = 19;
    private static final int INVALID_COUNT = -1;
    static final String LOCAL_ID_ASC = "_id ASC";
    /**
     * Selects gallery rows that came from HDC (hdc_unique_id > 0) whose recycleFlag is null or
     * outside the listed values, on mounted storage; used for the max unique id and for the
     * new-photo check.
     */
    static final String LOCAL_NORMAL_FILES = "hdc_unique_id > 0 AND (recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL) AND " + GalleryDataUtils.getExcludeLocalUnMountStorageString();
    /**
     * Gallery-side filter used to find the resume point for one bucket group, filled with IN or
     * NOT IN and a bucket list.
     */
    static final String LOCAL_FORMAT_BUCKET_ID = "hdc_unique_id > 0 AND bucket_id %s ( %s ) AND " + GalleryDataUtils.getExcludeLocalUnMountStorageString();
    /**
     * Source paths longer than this are only logged; the media is still kept.
     */
    private static final int MAX_VALID_PATH_LEN = 1000;
    public static final String MEDIA_TYPE_CLAUSE = "media_type IN (1,3)";
    private static final String SLASHES = "/";
    public static final String SQL_STRING_AND = " AND ";
    static final String UNIQUE_ID_ASC = "unique_id ASC";
    private static final String TAG = LogTags.getHdcTag("LocalHdcSyncToken");
    /**
     * Column order must match the INDEX_ constants; both queryCurrentMedia and
     * queryCurrentMediaByIgnoreSync read cursors built with this projection.
     */
    private static final String[] PROJECTIONS = {"_id", "src_path", "_size", "date_added", "date_modified", "mime_type", "title", "user_comment", "_display_name", "orientation", "latitude", "longitude", "datetaken", "bucket_id", "bucket_display_name", "duration", "resolution", "media_type", "storage_id", "width", "height", "is_hdr", "is_hw_privacy", "hw_voice_offset", "hw_image_refocus", "is_hw_burst", "hw_rectify_offset", "special_file_type", "special_file_offset", "is_favorite", "local_media_id", "unique_id", "file_id", "thumb_id", "lcd_thumb_id", "is_hidden", "is_recycle", "recycled_time", "relative_path"};

    /**
     * Only static routines are used, so instances are never created.
     */
    private LocalHdcSyncToken() {
    }

    /**
     * Per-batch context shared by the operation handlers; every array is keyed by the HDC _id
     * (hdcLocalMediaId), which is what op.dbId holds.
     */
    public static class OperationData {
        /**
         * Filled by setOtherOpeationData after construction: gallery relativeBucketId to that
         * album's lPath.
         */
        Map<String, String> galleryRelativeBucketIdToRelativePathMap;
        /**
         * HDC relative path to the album id of the HdcAlbum whose local path matches.
         */
        Map<String, String> hdcRelativePathToAlbumIdMap;
        Map<String, Integer> operationTypeMap = new HashMap();
        /**
         * Gallery rows targeted by delete operations, loaded before any handler runs.
         */
        SparseArray<GalleryMedia> deleteGalleryMediaArray;
        /**
         * HDC rows for every operation id in the batch.
         */
        SparseArray<GalleryMedia> currentHdcMediaArray;
        /**
         * Gallery rows for the update and insert operation ids only.
         */
        SparseArray<GalleryMedia> currentGalleryMediaArray;

        OperationData(SparseArray<GalleryMedia> deleteGalleryMediaArray, SparseArray<GalleryMedia> currentHdcMediaArray, SparseArray<GalleryMedia> currentGalleryMediaArray) {
            this.deleteGalleryMediaArray = deleteGalleryMediaArray;
            this.currentHdcMediaArray = currentHdcMediaArray;
            this.currentGalleryMediaArray = currentGalleryMediaArray;
        }
    }

    /**
     * For example, if the gallery already holds HDC ids up to 500 in privileged buckets, the first
     * pass copies only HDC rows with _id > 500 from those buckets. startTime is used only for the
     * cost log.
     */
    public static void syncAll(ContentResolver resolver, int batchCount, long startTime) {
        String buckets = LocalSyncToken.getPrivilegeBucketId();
        GalleryLog.debug(TAG, "hdc privilege buckets " + buckets);
        long minId = queryMaxId(resolver, LocalSyncToken.getWhereClauseFormat(LOCAL_FORMAT_BUCKET_ID, CONDITION_IN, buckets), null);
        GalleryLog.debug(TAG, "hdc sync privilege buckets from id " + minId);
        syncInner(resolver, minId, batchCount, LocalSyncToken.getWhereClauseFormat(CURNT_FORMAT, CONDITION_IN, buckets), null);
        // The NOT IN pass over the same bucket list covers every bucket the first pass skipped.
        minId = queryMaxId(resolver, LocalSyncToken.getWhereClauseFormat(LOCAL_FORMAT_BUCKET_ID, CONDITION_NOT_IN, buckets), null);
        GalleryLog.debug(TAG, "hdc sync common buckets from id " + minId);
        syncInner(resolver, minId, batchCount, LocalSyncToken.getWhereClauseFormat(CURNT_FORMAT, CONDITION_NOT_IN, buckets), null);
        GalleryLog.debug(TAG, "hdc sync all record cost time: " + (System.currentTimeMillis() - startTime));
    }

    /**
     * The loop rebuilds the where clause each time with the minId returned by the previous batch,
     * so the window slides forward. It ends only when syncBatchInner returns a negative value,
     * which happens on an empty batch, a stop request or a failure. The count is only logged.
     */
    private static void syncInner(ContentResolver resolver, long minId, int batchCount, String selection, String[] selectionArgs) {
        if (MediaSyncerHelper.isStopLocalSyncForDelete()) {
            return;
        }
        String whereClause = "unique_id > 0 AND _id > " + minId + SQL_STRING_AND + selection;
        int count = queryCurrentMediaCount(resolver, whereClause, selectionArgs);
        GalleryLog.debug(TAG, String.format(Locale.ENGLISH, "hdc [syncInner] whereClause:%s, count: %d", new Object[]{whereClause, Integer.valueOf(count)}));
        // When the syncer is already terminated, nothing is copied.
        if (!MediaSyncerHelper.isMediaSyncerTerminated()) {
            MediaSyncerHelper.BATCH_TIME.reset();
            int curSize = 0;
            while (true) {
                long startTime = System.currentTimeMillis();
                MediaSyncerHelper.BATCH_TIME.start();
                whereClause = "unique_id > 0 AND _id > " + minId + SQL_STRING_AND + selection;
                // The batch size comes from LocalSyncToken.getSlowStartBatchSize, given the
                // previous size (starting at 0) and the cap batchCount.
                curSize = LocalSyncToken.getSlowStartBatchSize(curSize, batchCount);
                // "limit" is "offset,rows", so a size of 50 gives "0,50". The offset stays 0
                // because the _id > minId filter already advances past the copied rows.
                minId = syncBatchInner(resolver, MergedMedia.HDC_FILE_URI.buildUpon().appendQueryParameter("limit", "0," + curSize).build(), whereClause, selectionArgs);
                if (minId < 0) {
                    return;
                }
                GalleryLog.debug(TAG, "hdc sync batch inner cost time: " + (System.currentTimeMillis() - startTime));
            }
        }
    }

    /**
     * Reads the largest hdc_local_media_id from the gallery table, not from HDC, which makes it
     * the point to resume after.
     */
    private static long queryMaxId(ContentResolver resolver, String whereClause, String[] selectionArgs) {
        return GalleryDatabaseUtils.queryLong(resolver, GalleryMedia.URI, new String[]{"max(hdc_local_media_id)"}, whereClause, selectionArgs);
    }

    /**
     * Counts rows on the HDC provider side.
     */
    private static int queryCurrentMediaCount(ContentResolver resolver, String whereClause, String[] selectionArgs) {
        return GalleryDatabaseUtils.queryCount(resolver, MergedMedia.HDC_FILE_URI, whereClause, selectionArgs);
    }

    /**
     * Returns the largest hdcLocalMediaId in the batch, or -1 when the batch is empty, a
     * stop-for-delete is requested or the copy fails, so that a failed batch is not skipped.
     */
    public static long syncBatchInner(ContentResolver resolver, Uri uri, String selection, String[] selectionArgs) {
        GalleryLog.debug(TAG, "[hdc syncBatchInner] uri:" + uri);
        long ret = -1;
        try {
            // queryCurrentMedia returns an empty list if the syncer terminates, which makes this
            // method return -1.
            List<GalleryMedia> mediaList = queryCurrentMedia(uri, selection, selectionArgs, "_id ASC");
            GalleryLog.info(TAG, "get hdc data, size: " + mediaList.size());
            int len = mediaList.size();
            if (len <= 0) {
                return -1;
            }
            List<ContentValues> cvsList = new ArrayList(len);
            ret = -1;
            // Collects the ContentValues for each item and tracks the largest HDC id, which
            // becomes the next minId in syncInner.
            for (int i = 0; i < len; i++) {
                GalleryMedia media = mediaList.get(i);
                insertLocalMediaItem(media, cvsList);
                if (media.hdcLocalMediaId > ret) {
                    ret = media.hdcLocalMediaId;
                }
            }
            // getGalleryAlbums fills this map with newly generated album ids; insertGalleryAlbums
            // then replaces them with the ids of albums that already exist.
            Map<String, String> relativeBucketIdToAlbumIdMap = new HashMap();
            // The lock is held across the query-then-insert of albums, and it is released in
            // finally so that an exception cannot leave it held.
            GalleryAlbum.lockAlbum();
            try {
                insertGalleryAlbums(getGalleryAlbums(mediaList, relativeBucketIdToAlbumIdMap), relativeBucketIdToAlbumIdMap);
            } finally {
                GalleryAlbum.unlockAlbum();
            }
            ContentValues[] values = cvsList.toArray(new ContentValues[cvsList.size()]);
            // Checked after albums are written but before any media insert; -1 ends the syncInner
            // loop.
            if (MediaSyncerHelper.isStopLocalSyncForDelete()) {
                return -1;
            }
            // albumId must be set on the values before the bulk insert; only rows whose
            // relative_bucket_id is in the map are changed.
            insertAlbumId(values, relativeBucketIdToAlbumIdMap);
            GalleryDatabaseUtils.bulkInsert(resolver, GalleryMedia.URI.buildUpon().appendQueryParameter("batch_notify", "1").build(), values);
            // The HDC ids of the inserted rows are passed to HdcOperation.updateBatchByIds.
            Set<Integer> hdcIds = mediaList.stream().map(item -> item.hdcLocalMediaId).collect(Collectors.toSet());
            handleOperationInsert(hdcIds);
            GalleryLog.info(TAG, "handle sync operation insert size:" + hdcIds.size());
            // When a batch has fewer than 100 rows and HDC sync is running, the method pauses one
            // second before returning, which delays the next batch query.
            if (len < 100 && HdcSyncStateUtils.isHdcSyncing()) {
                GalleryLog.info(TAG, "syncBatchInner wait by syncing");
                Thread.sleep(1000);
            }
        } catch (SQLiteException e) {
            GalleryLog.warning(TAG, "sqlLite operation failed");
            ret = -1;
        } catch (Exception e) {
            GalleryLog.warning(TAG, "insert bulk failed");
            ret = -1;
        }
        return ret;
    }

    private static void handleOperationInsert(Set<Integer> hdcIds) {
        // An empty set skips the call.
        if (!hdcIds.isEmpty()) {
            HdcOperation.updateBatchByIds(hdcIds);
        }
    }

    /**
     * Rows without relative_bucket_id, or with an id not in the map, keep whatever albumId
     * getValues gave them.
     */
    private static void insertAlbumId(ContentValues[] cvs, Map<String, String> albumIdMap) {
        if (!ListUtil.isEmpty(cvs)) {
            for (ContentValues values : cvs) {
                if (values.containsKey("relative_bucket_id")) {
                    String relativeBucketId = values.getAsString("relative_bucket_id");
                    if (albumIdMap.containsKey(relativeBucketId)) {
                        values.put("albumId", albumIdMap.get(relativeBucketId));
                    }
                }
            }
        }
    }

    /**
     * Looks up the existing albums for the candidates' relativeBucketIds in one query, then splits
     * the candidates into new albums to insert and changed albums to update. For an existing
     * album, the caller's map entry is overwritten with the stored album id, so media link to the
     * stored album instead of the generated one. The stored side status is also copied onto the
     * candidate, so the update keeps it.
     */
    private static void insertGalleryAlbums(List<GalleryAlbum> galleryAlbumList, Map<String, String> relativeBucketIdToAlbumIdMap) {
        if (!ListUtil.isEmpty(galleryAlbumList)) {
            StringBuilder albumIds = new StringBuilder();
            int len = galleryAlbumList.size();
            for (int i = 0; i < len; i++) {
                // This produces ", 1, 2"; substring(1) drops the leading comma to leave " 1, 2".
                albumIds.append(", ").append(galleryAlbumList.get(i).mRelativeBucketId);
            }
            List<GalleryAlbum> existAlbums = GalleryAlbum.query("relativeBucketId in (" + albumIds.toString().substring(1) + " )", null, null);
            Map<String, GalleryAlbum> existAlbumMap = new HashMap();
            for (GalleryAlbum existAlbum : existAlbums) {
                existAlbumMap.put(existAlbum.mRelativeBucketId, existAlbum);
            }
            List<GalleryAlbum> insertList = new ArrayList();
            List<GalleryAlbum> updateList = new ArrayList();
            for (GalleryAlbum album : galleryAlbumList) {
                String relativeBucketId = album.mRelativeBucketId;
                if (existAlbumMap.containsKey(relativeBucketId)) {
                    GalleryAlbum existAlbum2 = existAlbumMap.get(relativeBucketId);
                    if (!Objects.isNull(existAlbum2)) {
                        relativeBucketIdToAlbumIdMap.put(relativeBucketId, existAlbum2.mAlbumId);
                        album.mSideStatus = existAlbum2.mSideStatus;
                        // Albums that match the stored row are neither inserted nor updated.
                        if (!album.isSameAlbum(existAlbum2)) {
                            updateList.add(album);
                        }
                    }
                } else {
                    insertList.add(album);
                }
            }
            if (!insertList.isEmpty()) {
                GalleryAlbum.bulkInsert(insertList, false, true);
            }
            if (!updateList.isEmpty()) {
                GalleryAlbum.updateHdc(updateList);
            }
        }
    }

    /**
     * Builds one candidate album per distinct relative bucket id in the batch; the first media
     * seen in each bucket supplies the name and path. Media that are null or have an empty
     * sourcePath are logged and skipped. Each generated album id is recorded in the caller's map.
     */
    private static List<GalleryAlbum> getGalleryAlbums(List<GalleryMedia> mediaList, Map<String, String> relativeBucketIdToAlbumIdMap) {
        if (ListUtil.isEmpty(mediaList)) {
            return Collections.emptyList();
        }
        List<GalleryAlbum> rst = new ArrayList();
        Set<Integer> bucketIds = new HashSet();
        int len = mediaList.size();
        for (int i = 0; i < len; i++) {
            GalleryMedia media = mediaList.get(i);
            if (media == null || TextUtils.isEmpty(media.sourcePath)) {
                GalleryLog.error(TAG, "getGalleryAlbums with error gallery media is null.");
            } else {
                String path = media.relativePath;
                // Unparsable ids fall back to 0, so all such media share bucket 0.
                int bucketId = Utils.parseIntSafely(media.relativeBucketId, 0);
                if (!bucketIds.contains(Integer.valueOf(bucketId))) {
                    bucketIds.add(Integer.valueOf(bucketId));
                    ContentValues values = new ContentValues();
                    long now = System.currentTimeMillis();
                    String albumName = LocalSyncToken.getAlbumName(media.sourcePath);
                    String albumId = getAlbumId(media, path, bucketId, now);
                    relativeBucketIdToAlbumIdMap.put(String.valueOf(bucketId), albumId);
                    // The album name gets a leading "." whenever relativeBucketId2ResourceId gives
                    // a nonzero value for the bucket.
                    if (MediaSetUtils.relativeBucketId2ResourceId(bucketId) != 0) {
                        albumName = "." + albumName;
                    }
                    // Defaults are written first so that the puts below override them.
                    LocalSyncToken.writeDefaultValue(values);
                    // Hidden media go to one fixed album (hide=1, ".hiddenAlbum",
                    // "/Pictures/hiddenAlbum"). setAlbumMoveMediaValue has already given them
                    // HideUtils' shared relativeBucketId, so they form a single bucket here.
                    if (media.isHidden) {
                        values.put("hide", Integer.valueOf(1));
                        albumName = ".hiddenAlbum";
                        path = "/Pictures/hiddenAlbum";
                    }
                    values.put("albumId", albumId);
                    values.put("albumName", albumName);
                    values.put("lPath", path);
                    values.put("createTime", Long.valueOf(now));
                    values.put("relativeBucketId", Integer.valueOf(bucketId));
                    GalleryAlbum.setUploadStatus(values, albumId, path, 0);
                    GalleryAlbum.setHdcUploadStatus(values, albumId, path, 0);
                    rst.add(new GalleryAlbum(values));
                    GalleryLog.debug(TAG, "GalleryAlbum name = " + LogUtils.garbleFileName(albumName) + " id = " + bucketId + " total:" + rst.size());
                }
            }
        }
        return rst;
    }

    /**
     * The bucket-derived id is computed first but is replaced by the fixed hidden-album id when
     * the media is hidden.
     */
    private static String getAlbumId(GalleryMedia media, String relativePath, int relativeBucketId, long now) {
        String albumId = PhotoShareDataUtils.getAlbumIdByBucketId(relativePath, relativeBucketId, now);
        if (media.isHidden) {
            return "default-album-4";
        }
        return albumId;
    }

    public static long queryGalleryMaxHdcUniqueId(ContentResolver resolver) {
        // Largest hdc_unique_id among gallery rows that match LOCAL_NORMAL_FILES.
        return GalleryDatabaseUtils.queryLong(resolver, GalleryMedia.URI, new String[]{"max(hdc_unique_id)"}, LOCAL_NORMAL_FILES, null);
    }

    public static long queryMaxHdcMediaUniqueId(ContentResolver resolver) {
        // Largest unique_id among HDC image and video rows, skipping rows whose id is 0.
        return GalleryDatabaseUtils.queryLong(resolver, MergedMedia.HDC_FILE_URI, new String[]{"max(unique_id)"}, "media_type IN (1,3) AND unique_id != 0", null);
    }

    /**
     * Returns true when there is nothing to do or when every operation was handled. Returns false
     * on a stop request, on a start token in the list, or when isHandledBatchOperations stops
     * early.
     */
    public static boolean syncBatch(ContentResolver resolver, List<HdcOperation> allOpList) {
        if (ListUtil.isEmpty((List) allOpList)) {
            return true;
        }
        if (MediaSyncerHelper.isStopLocalSyncForDelete()) {
            return false;
        }
        // Each buffer collects ", id" entries, and the leading comma is cut with substring(1)
        // before use.
        StringBuffer allOpIdString = new StringBuffer();
        StringBuffer deleteOpIdString = new StringBuffer();
        StringBuffer updateOpIdString = new StringBuffer();
        if (!generateOpString(allOpList, allOpIdString, deleteOpIdString, updateOpIdString)) {
            return false;
        }
        // Every append adds at least three characters, so a length of 1 or less means no id was
        // added.
        if (allOpIdString.length() <= 1) {
            GalleryLog.warning(TAG, "there is no hdc operation for media. " + allOpIdString);
            return true;
        }
        // Operations whose HDC row no longer matches this filter are absent from the array, and
        // their update handler does nothing.
        List<GalleryMedia> medias = queryCurrentMedia(DataUtils.HDC_FILE_URI, " _id in ( " + allOpIdString.substring(1) + ") AND " + MEDIA_TYPE_CLAUSE + " AND unique_id != 0", null, "_id ASC");
        GalleryLog.debug(TAG, "hdc syncBatch query result count " + medias.size());
        SparseArray<GalleryMedia> currentHdcMediaArray = new SparseArray(medias.size());
        int len = medias.size();
        for (int i = 0; i < len; i++) {
            GalleryMedia media = medias.get(i);
            currentHdcMediaArray.put(media.hdcLocalMediaId, media);
        }
        List<GalleryMedia> galleryMediaList = new ArrayList();
        // Gallery rows are fetched only for update and insert ids; deletes are loaded separately
        // by queryDeletedMediasFromLocal.
        if (updateOpIdString.length() > 1) {
            galleryMediaList = GalleryMediaUtils.query("hdc_local_media_id in ( " + updateOpIdString.substring(1) + ")", null, null);
        }
        SparseArray<GalleryMedia> currentGalleryMediaArray = new SparseArray(galleryMediaList.size());
        len = galleryMediaList.size();
        for (int i = 0; i < len; i++) {
            GalleryMedia media = galleryMediaList.get(i);
            currentGalleryMediaArray.put(media.hdcLocalMediaId, media);
        }
        // Delete targets are read from the gallery before any handler runs, so handlers see the
        // state as it was before the batch.
        OperationData operationData = getOperationData(deleteOpIdString, currentHdcMediaArray, currentGalleryMediaArray);
        setOtherOpeationData(operationData, galleryMediaList, medias);
        return isHandledBatchOperations(resolver, allOpList, operationData);
    }

    private static void setOtherOpeationData(OperationData operationData, List<GalleryMedia> galleryMediaList, List<GalleryMedia> medias) {
        // Collects the distinct bucket ids of the gallery rows and the distinct relative paths of
        // the HDC rows, and resolves each set with a single query.
        operationData.galleryRelativeBucketIdToRelativePathMap = getRelativeBucketIdToRelativePathMap(galleryMediaList.stream().map(item -> item.relativeBucketId).collect(Collectors.toSet()));
        operationData.hdcRelativePathToAlbumIdMap = getRelativePathToAlbumIdMap(medias.stream().map(item -> item.relativePath).collect(Collectors.toSet()));
    }

    private static Map<String, String> getRelativePathToAlbumIdMap(Set<String> relativePaths) {
        // An empty set returns an empty map without querying.
        if (relativePaths.isEmpty()) {
            return new HashMap();
        }
        List<HdcAlbum> hdcAlbum = HdcAlbum.query(LocalSyncToken.getWhereClauseFormat(CURNT_LPATH_FORMAT, CONDITION_IN, TextUtils.join("','", relativePaths)), null, null);
        Map<String, String> rst = new HashMap();
        for (HdcAlbum albumInfo : hdcAlbum) {
            rst.put(albumInfo.mLocalPath, albumInfo.mAlbumId);
        }
        return rst;
    }

    private static Map<String, String> getRelativeBucketIdToRelativePathMap(Set<String> relativeBucketIdSet) {
        if (relativeBucketIdSet.isEmpty()) {
            return new HashMap();
        }
        // Bucket ids are numeric, so they are joined without quotes, as in relativeBucketId IN (
        // 12,34 ).
        List<GalleryAlbum> galleryAlbumList = GalleryAlbum.query(LocalSyncToken.getWhereClauseFormat(CURNT_ALBUM_FORMAT, CONDITION_IN, TextUtils.join(",", relativeBucketIdSet)), null, null);
        Map<String, String> rst = new HashMap();
        for (GalleryAlbum albumInfo : galleryAlbumList) {
            rst.put(albumInfo.mRelativeBucketId, albumInfo.mLocalPath);
        }
        return rst;
    }

    /**
     * Handles the operations in list order and skips nulls. Termination or a stop request returns
     * false without recording operation types. After each operation, once the check timer is over
     * time, the timer is restarted and HDC is checked for uncopied photos; if there are any, the
     * method returns false early.
     */
    private static boolean isHandledBatchOperations(ContentResolver resolver, List<HdcOperation> allOpList, OperationData operationData) {
        for (HdcOperation op : allOpList) {
            if (op != null) {
                if (MediaSyncerHelper.isMediaSyncerTerminated()) {
                    GalleryLog.debug(TAG, "terminate isHandledBatchOperations");
                    return false;
                } else if (MediaSyncerHelper.isStopLocalSyncForDelete()) {
                    return false;
                } else {
                    handleOperation(op, operationData);
                    if (MediaSyncerHelper.OPERATION_SYNC_CHECK_TIME.isOverTime()) {
                        MediaSyncerHelper.OPERATION_SYNC_CHECK_TIME.start();
                        if (checkIfNeedSyncNewPhoto(resolver)) {
                            // Collects the operations that come before op in the list, comparing
                            // by identity; op itself, which was just handled, is left out, and so
                            // are the ones after it.
                            List<HdcOperation> remainOpList = new ArrayList();
                            for (HdcOperation opTmp : allOpList) {
                                if (opTmp == null) {
                                    continue;
                                } else if (opTmp == op) {
                                    break;
                                } else {
                                    remainOpList.add(opTmp);
                                }
                            }
                            HdcOperation.updateBatch(remainOpList);
                            GalleryLog.debug(TAG, "hdc syncBatch over time and need sync new photo");
                            return false;
                        }
                    }
                }
            }
        }
        // Operation types are recorded only after a full pass over the list.
        HdcOperationHandlerUtils.recordOperationType(operationData);
        return true;
    }

    /**
     * New photos exist when HDC has an image or video row whose _id is above the largest
     * hdc_local_media_id among gallery normal files.
     */
    private static boolean checkIfNeedSyncNewPhoto(ContentResolver resolver) {
        long minId = queryMaxId(resolver, LOCAL_NORMAL_FILES, null);
        return queryCurrentMediaCount(resolver, "unique_id > 0 AND _id > " + minId + SQL_STRING_AND + "media_type IN (1,3)", null) > 0;
    }

    private static void handleOperation(HdcOperation op, OperationData operationData) {
        // An insert (1) is handled as an update only when flagHdcSync is 1, which matches how
        // generateOpString put it in the update id list.
        if (op.dbOp == 1) {
            if (op.flagHdcSync == 1) {
                GalleryLog.debug(TAG, "hdc upload and update record");
                handleOpUpdate(op, operationData);
            }
        } else if (op.dbOp == 2) {
            handleOpUpdate(op, operationData);
        } else if (op.dbOp == 3) {
            handleOpDelete(op, operationData);
        } else {
            GalleryLog.warning(TAG, "illegal operation " + op);
        }
    }

    private static OperationData getOperationData(StringBuffer deleteOpIdString, SparseArray<GalleryMedia> currentHdcMediaArray, SparseArray<GalleryMedia> currentGalleryMediaArray) {
        return new OperationData(queryDeletedMediasFromLocal(deleteOpIdString), currentHdcMediaArray, currentGalleryMediaArray);
    }

    /**
     * Appends each dbId to the all-ids list and to either the delete or the update list. A
     * non-delete operation is put in the update list when its dbOp is 2 or its flagHdcSync is 1.
     * An insert is counted in both nUpdate and nInsert, so the logged update count is their
     * difference: ops (2), (1 with flag 1) and (3) log update 1, delete 1, insert 1. A start token
     * aborts the whole batch with false.
     */
    private static boolean generateOpString(List<HdcOperation> allOpList, StringBuffer allOpIdString, StringBuffer deleteOpIdString, StringBuffer updateOpIdString) {
        int len = allOpList.size();
        int nUpdate = 0;
        int nInsert = 0;
        int nDelete = 0;
        for (int i = 0; i < len; i++) {
            HdcOperation op = allOpList.get(i);
            if (op.isStartToken()) {
                GalleryLog.error(TAG, "sync error. find start token when sync batch.");
                return false;
            }
            allOpIdString.append(", ").append(op.dbId);
            if (op.dbOp == 3) {
                deleteOpIdString.append(", ").append(op.dbId);
                nDelete++;
            } else if (op.dbOp == 2 || op.flagHdcSync == 1) {
                updateOpIdString.append(", ").append(op.dbId);
                nUpdate++;
                if (op.dbOp == 1) {
                    nInsert++;
                }
            } else {
                GalleryLog.debug(TAG, "op.dbOp != OP_DELETE|OP_UPDATE");
            }
        }
        GalleryLog.info(TAG, "get operation count, update:" + (nUpdate - nInsert) + ", delete:" + nDelete + ", insert:" + nInsert);
        return true;
    }

    /**
     * The target is looked up by dbId in the prequeried gallery rows; a missing row means nothing
     * is done.
     */
    private static void handleOpDelete(HdcOperation op, OperationData operationData) {
        if (operationData == null) {
            return;
        }
        GalleryMedia deleteMedia = operationData.deleteGalleryMediaArray.get(op.dbId);
        if (deleteMedia != null) {
            HdcOperationHandlerUtils.handleHdcDataDelete(deleteMedia, deleteMedia.data);
            HdcOperationHandlerUtils.handleHdcCopyDataBeforeDelete(deleteMedia);
            GalleryLog.info(TAG, "deleted data dbId " + op.dbId);
        }
    }

    /**
     * If the HDC row is missing, nothing is done. If there is no gallery row, the media is
     * inserted on its own with its album. Otherwise the HDC values are compared with the gallery
     * values, and the gallery row is modified only if they differ; a successful modify schedules a
     * delayed general album sync.
     */
    private static void handleOpUpdate(HdcOperation op, OperationData operationData) {
        if (operationData == null) {
            return;
        }
        SparseArray<GalleryMedia> currentGalleryMediaArray = operationData.currentGalleryMediaArray;
        GalleryMedia insertData = operationData.currentHdcMediaArray.get(op.dbId);
        GalleryMedia orgData = currentGalleryMediaArray.get(op.dbId);
        if (insertData == null) {
            return;
        }
        try {
            if (orgData == null) {
                // A null list selects the immediate single-item insert path of
                // insertLocalMediaItem.
                insertLocalMediaItem(insertData, null);
                return;
            }
            // The gallery row's path is replaced by its album's lPath, or derived from sourcePath
            // when the album is unknown.
            orgData.relativePath = getRelativePath(operationData, orgData);
            insertData.albumId = getAlbumId(operationData, insertData);
            if (TextUtils.isEmpty(orgData.relativePath)) {
                GalleryLog.error(TAG, "handleOpUpdate with empty relativePath");
            } else if (TextUtils.isEmpty(insertData.albumId)) {
                GalleryLog.error(TAG, "handleOpUpdate with empty albumId");
            } else {
                ContentValues insertMediaValues = insertData.getHdcValues();
                ContentValues orgMediaValues = orgData.getHdcValues();
                // The hidden and recycle flags are put on both sides before comparing, so a move
                // into or out of the hidden or recycle album counts as a change.
                setHiddenAndRecycleValues(orgData, insertData, orgMediaValues, insertMediaValues);
                PhotoShareDataUtils.skipInvalidValues(insertMediaValues, orgMediaValues);
                if (PhotoShareDataUtils.isSameLocalValues(orgMediaValues, insertMediaValues)) {
                    return;
                }
                if (updateGalleryMediaItem(orgData, insertData, orgMediaValues, insertMediaValues, operationData)) {
                    CloudAlbumSyncHelper.getsInstance().startGeneralAlbumSyncDelay(10);
                }
            }
        } catch (SQLiteException e) {
            GalleryLog.warning(TAG, "sqlLite operation failed");
        } catch (Exception e) {
            GalleryLog.warning(TAG, "there is something wrong when update. " + insertData);
        }
    }

    /**
     * Resolution order: the gallery album's lPath for the row's bucket, then a path derived from
     * sourcePath, then "" when sourcePath is empty.
     */
    private static String getRelativePath(OperationData operationData, GalleryMedia orgData) {
        if (operationData.galleryRelativeBucketIdToRelativePathMap != null && operationData.galleryRelativeBucketIdToRelativePathMap.containsKey(orgData.relativeBucketId)) {
            return operationData.galleryRelativeBucketIdToRelativePathMap.get(orgData.relativeBucketId);
        }
        GalleryLog.error(TAG, "getRelativePath with empty relativePath");
        String path = orgData.sourcePath;
        if (TextUtils.isEmpty(path)) {
            GalleryLog.error(TAG, "getRelativePath with empty sourcePath");
            return "";
        }
        return PhotoShareDataUtils.getRelativePath(path);
    }

    /**
     * Recycle takes precedence over hidden, so media with both flags get "default-album-3".
     * Otherwise the HDC album for the relative path is used, and failing that an id computed from
     * sourcePath. An empty sourcePath yields "", which handleOpUpdate logs and skips.
     */
    private static String getAlbumId(OperationData operationData, GalleryMedia insertData) {
        if (insertData.isRecycle) {
            return "default-album-3";
        }
        if (insertData.isHidden) {
            return "default-album-4";
        }
        if (operationData.hdcRelativePathToAlbumIdMap != null && operationData.hdcRelativePathToAlbumIdMap.containsKey(insertData.relativePath)) {
            return operationData.hdcRelativePathToAlbumIdMap.get(insertData.relativePath);
        }
        GalleryLog.error(TAG, "getAlbumId with empty albumId");
        String sourcePath = insertData.sourcePath;
        if (TextUtils.isEmpty(sourcePath)) {
            GalleryLog.error(TAG, "getAlbumId with empty sourcePath");
            return "";
        }
        String relativePath = PhotoShareDataUtils.getRelativePath(sourcePath);
        return PhotoShareDataUtils.getAlbumIdByBucketId(relativePath, GalleryUtils.getBucketId(relativePath), System.currentTimeMillis());
    }

    /**
     * HDC media carry explicit flags, while the gallery row's flags are inferred from whether its
     * albumId equals the fixed recycle or hidden album id, ignoring case.
     */
    private static void setHiddenAndRecycleValues(GalleryMedia orgData, GalleryMedia insertData, ContentValues orgValues, ContentValues insertValues) {
        insertValues.put("is_recycle", Boolean.valueOf(insertData.isRecycle));
        insertValues.put("is_hidden", Boolean.valueOf(insertData.isHidden));
        orgValues.put("is_recycle", Boolean.valueOf("default-album-3".equalsIgnoreCase(orgData.albumId)));
        orgValues.put("is_hidden", Boolean.valueOf("default-album-4".equalsIgnoreCase(orgData.albumId)));
    }

    private static boolean updateGalleryMediaItem(GalleryMedia orgData, GalleryMedia insertData, ContentValues orgValues, ContentValues insertValues, OperationData operationData) {
        refreshMediaValues(insertValues);
        return HdcOperationHandlerUtils.handleHdcDataModify(orgData, insertData, insertValues, orgValues, operationData);
    }

    /**
     * For any mime type other than image/jpeg, orientation is dropped so that it is not written.
     * When mime_type is absent, the values are left as they are.
     */
    private static void refreshMediaValues(ContentValues insertValues) {
        if (insertValues.containsKey("mime_type")) {
            if (!"image/jpeg".equalsIgnoreCase(insertValues.getAsString("mime_type"))) {
                insertValues.remove("orientation");
            }
        }
    }

    /**
     * Loads all delete targets with one gallery query, keyed by hdc_local_media_id. On an error it
     * returns whatever was filled so far, possibly nothing, and the affected deletes are then
     * skipped.
     */
    private static SparseArray<GalleryMedia> queryDeletedMediasFromLocal(StringBuffer deleteOpIdString) {
        SparseArray<GalleryMedia> deleteMediasArray = new SparseArray();
        try {
            if (deleteOpIdString.length() > 1) {
                List<GalleryMedia> deleteMediaList = GalleryMediaUtils.queryForDel(" hdc_local_media_id in ( " + deleteOpIdString.substring(1) + ")", null, null, -1, true);
                int len = deleteMediaList.size();
                for (int i = 0; i < len; i++) {
                    GalleryMedia media = deleteMediaList.get(i);
                    deleteMediasArray.put(media.hdcLocalMediaId, media);
                }
            }
        } catch (SQLiteException e) {
            GalleryLog.warning(TAG, "sqlLite operation failed");
        } catch (Exception e) {
            GalleryLog.warning(TAG, "there is something wrong when queryDeletedMediaFromLocal");
        }
        return deleteMediasArray;
    }

    /**
     * Works in two modes. With a null list it writes at once, creating the album and taking
     * albumId from the map. Otherwise it adds the values for a later bulk insert, marked from-hdc,
     * with is_hw_favorite removed unless the value is exactly 1.
     */
    private static void insertLocalMediaItem(GalleryMedia media, List<ContentValues> cvsList) {
        if (cvsList == null) {
            List<GalleryMedia> mediaList = new ArrayList();
            mediaList.add(media);
            Map<String, String> relativeBucketIdToAlbumIdMap = new HashMap();
            GalleryAlbum.lockAlbum();
            try {
                insertGalleryAlbums(getGalleryAlbums(mediaList, relativeBucketIdToAlbumIdMap), relativeBucketIdToAlbumIdMap);
            } finally {
                GalleryAlbum.unlockAlbum();
            }
            // Map keys come from String.valueOf(int), so they match only when relativeBucketId is
            // already in that plain decimal form.
            if (relativeBucketIdToAlbumIdMap.containsKey(media.relativeBucketId)) {
                media.albumId = relativeBucketIdToAlbumIdMap.get(media.relativeBucketId);
            }
            media.insertWithFileInfo();
        } else {
            ContentValues values = media.getValues();
            if (media.isHwFavorite != 1) {
                values.remove("is_hw_favorite");
            }
            values.put("from-hdc", Boolean.valueOf(true));
            cvsList.add(values);
        }
    }

    /**
     * Returns an empty list if the syncer terminates before or during reading; rows already read
     * are discarded, so a batch is taken whole or not at all. The cursor is closed on every path
     * and exceptions are rethrown.
     */
    private static List<GalleryMedia> queryCurrentMedia(Uri uri, String selection, String[] selectionArgs, String order) {
        List<GalleryMedia> rst = Collections.emptyList();
        Cursor cursor = null;
        try {
            if (MediaSyncerHelper.isMediaSyncerTerminated()) {
                Utils.closeSilently((Closeable) null);
                return rst;
            }
            cursor = GalleryDatabaseUtils.query(uri, PROJECTIONS, selection, selectionArgs, order);
            if (cursor == null) {
                Utils.closeSilently(cursor);
                return rst;
            }
            rst = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                if (MediaSyncerHelper.isMediaSyncerTerminated()) {
                    rst = Collections.emptyList();
                    break;
                }
                GalleryMedia media = new GalleryMedia();
                buildCurrentMedia(media, cursor);
                if (!(TextUtils.isEmpty(media.sourcePath) || media.sourcePath.length() <= MAX_VALID_PATH_LEN)) {
                    GalleryLog.warning(TAG, "sourcePath length is too long: " + media.sourcePath);
                }
                rst.add(media);
            }
            Utils.closeSilently(cursor);
            return rst;
        } catch (Throwable th) {
            Utils.closeSilently(cursor);
            throw th;
        }
    }

    /**
     * Works like queryCurrentMedia but without termination checks or the path-length log. Any null
     * argument, selectionArgs included, returns an empty list.
     */
    public static List<GalleryMedia> queryCurrentMediaByIgnoreSync(Uri uri, String selection, String[] selectionArgs, String order) {
        List<GalleryMedia> rst = Collections.emptyList();
        if (uri == null || selection == null || selectionArgs == null || order == null) {
            return rst;
        }
        Cursor cursor = null;
        try {
            cursor = GalleryDatabaseUtils.query(uri, PROJECTIONS, selection, selectionArgs, order);
            if (cursor == null) {
                return rst;
            }
            rst = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                GalleryMedia media = new GalleryMedia();
                buildCurrentMedia(media, cursor);
                rst.add(media);
            }
            return rst;
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Order matters: setAlbumMoveMediaValue overrides relativeBucketId and albumId for hidden
     * media, and setCurrentMediaOtherValue reads displayName and the fields set before it.
     */
    private static void buildCurrentMedia(GalleryMedia media, Cursor cursor) {
        setCurrentMediaValue(media, cursor);
        setAlbumMoveMediaValue(media, cursor);
        setCurrentMediaOtherValue(media);
    }

    private static void setCurrentMediaOtherValue(GalleryMedia media) {
        media.sourceFileName = media.displayName;
        media.thumbType = 0;
        media.dirty = 0;
        media.fileType = PhotoShareUtils.convertFileType(media);
    }

    private static void setAlbumMoveMediaValue(GalleryMedia media, Cursor cursor) {
        // Recycled media without a stored time are stamped with the current time and given
        // recycleFlag 2.
        media.isHidden = cursor.getInt(INDEX_IS_HIDDEN) > 0;
        media.isRecycle = cursor.getInt(INDEX_IS_RECYCLE) > 0;
        media.recycleTime = cursor.getLong(INDEX_RECYCLED_TIME);
        if (media.isRecycle && media.recycleTime == 0) {
            media.recycleTime = System.currentTimeMillis();
        }
        media.relativePath = getLpath(cursor.getString(INDEX_RELATIVE_PATH));
        media.relativeBucketId = String.valueOf(GalleryUtils.getBucketId(media.relativePath));
        if (media.isRecycle) {
            media.recycleFlag = 2;
        }
        // This overrides the bucket id derived from the path, so every hidden item shares
        // HideUtils' bucket.
        if (media.isHidden) {
            media.albumId = "default-album-4";
            media.relativeBucketId = HideUtils.GALLERY_HIDE_RELATIVE_BUCKET_ID;
        }
    }

    /**
     * Drops everything after the last slash and prepends one: "DCIM/Camera/" becomes
     * "/DCIM/Camera", and "a/b/c" becomes "/a/b". A value with no slash, an empty value or null is
     * returned unchanged.
     */
    private static String getLpath(String c2cPath) {
        if (TextUtils.isEmpty(c2cPath)) {
            return c2cPath;
        }
        int c2cIndex = c2cPath.lastIndexOf(SLASHES);
        if (c2cIndex == -1) {
            return c2cPath;
        }
        return SLASHES + c2cPath.substring(0, c2cIndex);
    }

    private static void setCurrentMediaValue(GalleryMedia media, Cursor cursor) {
        // The HDC row's own _id becomes hdcLocalMediaId, which is the key used throughout
        // operation handling.
        media.hdcLocalMediaId = cursor.getInt(INDEX_HDC_LOCAL_MEDIA_ID);
        media.localMediaId = cursor.getInt(INDEX_LOCAL_MEDIA_ID);
        media.size = cursor.getLong(INDEX_SIZE);
        media.dateAdded = cursor.getLong(INDEX_DATE_ADD);
        media.dateModified = cursor.getLong(INDEX_DATE_MODIFY);
        media.mimeType = cursor.getString(INDEX_MIME_TYPE);
        media.title = cursor.getString(INDEX_TITLE);
        media.description = cursor.getString(INDEX_DESCRIPTION);
        media.displayName = cursor.getString(INDEX_DISPLAY_NAME);
        media.sourcePath = cursor.getString(INDEX_SRC_PATH);
        media.mediaType = cursor.getInt(INDEX_MEDIA_TYPE);
        // Orientation is read only when media_type is not 3; an empty column gives -1 so that it
        // is not confused with 0.
        if (media.mediaType != 3) {
            if (TextUtils.isEmpty(cursor.getString(INDEX_ORIENTATION))) {
                media.orientation = -1;
            } else {
                media.orientation = cursor.getInt(INDEX_ORIENTATION);
            }
        }
        media.hdcUniqueid = cursor.getLong(INDEX_HDC_UNIQUE_ID);
        media.hdcFileId = cursor.getString(INDEX_FILE_ID);
        media.hdcThumbId = cursor.getString(INDEX_THUMB_ID);
        media.hdcLcdThumbId = cursor.getString(INDEX_LCD_THUMB_ID);
        // hash is the decimal form of the HDC unique id, and data is built from the same id by
        // HdcUtils.
        media.hash = String.valueOf(media.hdcUniqueid);
        media.latitude = cursor.getDouble(INDEX_LATITUDE);
        media.longitude = cursor.getDouble(INDEX_LONGITUDE);
        media.data = HdcUtils.getDefaultHdcData("", media.hdcUniqueid);
        media.datetaken = cursor.getLong(INDEX_DATE_TAKEN);
        setOtherCurrentMediaValue(media, cursor);
        // checkTimeValidate runs after every date field is set, and showDateTaken copies datetaken
        // as it stands afterwards.
        LocalSyncToken.checkTimeValidate(media);
        media.showDateTaken = media.datetaken;
    }

    private static void setOtherCurrentMediaValue(GalleryMedia media, Cursor cursor) {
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
        // An empty favorite column leaves isHwFavorite at its default, which insertLocalMediaItem
        // then drops unless it is 1.
        if (!TextUtils.isEmpty(cursor.getString(INDEX_IS_FAVORITE))) {
            media.isHwFavorite = cursor.getInt(INDEX_IS_FAVORITE);
        }
    }

    public static void syncHdcVersion() {
        // Stores the version string returned by HdcUtils.queryHdcVersion in shared preferences.
        SharePreferenceUtils.putString(GalleryUtils.getContext(), "SMART_STORE_SYNC_VERSION_KEY", HdcUtils.queryHdcVersion());
    }

    /**
     * Collects the distinct bucketIds for each dbOp (1 insert, 2 update, 3 delete) and handles
     * inserts, then updates, then deletes. Other dbOp values are ignored, and the method always
     * returns true once the list is non-empty.
     */
    public static boolean syncAlbumBatch(List<HdcOperation> hdcOperationList) {
        if (ListUtil.isEmpty((List) hdcOperationList)) {
            return true;
        }
        Set<String> hdcInsertAlbumIds = hdcOperationList.stream().filter(opTmp -> opTmp.dbOp == 1).map(opTmp -> opTmp.bucketId).collect(Collectors.toSet());
        Set<String> hdcUpdateAlbumIds = hdcOperationList.stream().filter(opTmp -> opTmp.dbOp == 2).map(opTmp -> opTmp.bucketId).collect(Collectors.toSet());
        Set<String> hdcDeleteAlbumIds = hdcOperationList.stream().filter(opTmp -> opTmp.dbOp == 3).map(opTmp -> opTmp.bucketId).collect(Collectors.toSet());
        if (!hdcInsertAlbumIds.isEmpty()) {
            HdcAlbumHandlerUtils.handleAlbumInsert(hdcInsertAlbumIds);
        }
        if (!hdcUpdateAlbumIds.isEmpty()) {
            HdcAlbumHandlerUtils.handleAlbumUpdate(hdcUpdateAlbumIds);
        }
        if (!hdcDeleteAlbumIds.isEmpty()) {
            HdcAlbumHandlerUtils.handleAlbumDelete(hdcDeleteAlbumIds);
        }
        return true;
    }
}
