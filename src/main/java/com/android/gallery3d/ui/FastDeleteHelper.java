/*
 * Tracks media items the gallery has asked the camera app to recycle, using a local table, and
 * coordinates each recycle across the gallery database, the media files table and the camera's
 * content provider. requestRecycle writes one row per item, removes the items from the gallery
 * table at once and calls the camera provider. processWriteDone and processOverTime take id lists
 * from a provider call's extras: the first recycles the items now, the second marks their rows as
 * timed out. checkAndClearDeleteTable finishes rows older than 30 seconds and asks the camera to
 * drop its records for them. A counter guarded by LOCK mirrors the number of live recycle rows so
 * hasRecycledItems can skip queries, and whether any of this runs is decided by
 * isSupportFastDelete, which probes the camera provider and caches the answer per camera version
 * in shared preferences.
 */
package com.android.gallery3d.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.LocalMediaItem;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.album.LocalMediaAlbum;
import com.android.gallery3d.data.image.LocalImage;
import com.android.gallery3d.data.video.LocalVideo;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.LocalSyncToken;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.gallery.recycle.utils.RecycleUtils;
import com.huawei.gallery.util.commonutils.BundleUtils;
import com.huawei.gallery.util.logutils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;

public class FastDeleteHelper {
    // constants of database
    private static final String TABLE_NAME = "t_fast_delete";
    private static final String COLUMN_ID = "id";

    // Id of the media item
    private static final String COLUMN_LOCAL_MEDIA_ID = "local_media_id";

    // operation type
    private static final String COLUMN_OPERATION_TYPE = "operation_type";

    // timestamp of operation
    private static final String COLUMN_OPERATION_TIME = "operation_time";

    // type of media item
    private static final String COLUMN_MEDIA_TYPE = "media_type";

    // path of media item
    private static final String COLUMN_PATH = "file_path";

    // base uri of fast_delete table
    static final Uri URI = MergedMedia.URI.buildUpon().appendPath(TABLE_NAME).build();

    /**
     * OperationItem reads each column by name, so every column it reads must appear in this
     * projection.
     */
    static final String[] PROJECTION = {
            COLUMN_ID,
            COLUMN_LOCAL_MEDIA_ID,
            COLUMN_OPERATION_TYPE,
            COLUMN_OPERATION_TIME,
            COLUMN_MEDIA_TYPE,
            COLUMN_PATH
    };

    // operation type is recycle
    private static final int OPERATION_RECYCLE = 0;

    // used to request that camera recycles the media items
    private static final String GALLERY_REQUEST_RECYCLE = "galleryRequestRecycle";

    // used to request that camera clears the record of file which has been deleted
    private static final String GALLERY_REQUEST_CLEAR_RECORD = "galleryRequestClearRecord";

    // The keys of the data in bundle
    private static final String BUNDLE_DATA_MEDIA_LIST = "mediaList";
    /**
     * Key under which processWriteDone and processOverTime return the ids they handled.
     */
    private static final String BUNDLE_DATA_RESULT = "result";
    /**
     * True asks the camera to clear all its records (cleanDeleteTable); false limits the clear to
     * the ids under the media-list key (checkAndClearDeleteTable).
     */
    private static final String BUNDLE_DATA_CLEAR_ALL = "clearALL";

    /**
     * Content provider of the camera app; every camera request and the support probe go through
     * ContentResolver.call on this URI.
     */
    private static final Uri CAMERA_DELETE_PROVIDER_URI =
            Uri.parse("content://com.huawei.camera.deleteimageprovider");

    /**
     * Written into the local media id column to mark a record as timed out;
     * getExcludeOvertimeClause filters such rows out, and getRecycledItem finds them again only by
     * file path.
     */
    private static final int OVERTIME_ID = -10;
    /**
     * Guards sRecycledCount and sIsInitRecycledCount.
     */
    private static final Object LOCK = new Object();
    private static final String TAG = LogTags.getAppTag(FastDeleteHelper.class.getSimpleName());
    /**
     * Shared-preference keys for the camera version last probed and the support answer stored with
     * it.
     */
    private static final String SP_CACHE_CAMERA_VERSION = "sp_cache_camera_version";
    private static final String SP_CACHE_IS_CAMERA_SUPPORT_FAST_DELETE = "sp_cache_is_camera_support";

    /**
     * Returned by getLocalMediaId for item types it can't map; getRecycledContentValue also
     * compares the stored local media id against it.
     */
    private static final int INVALID_VALUE = -1;

    // local cache for saving camera's fast delete state
    private static volatile boolean sIsCameraSupportFastDelete = false;
    /**
     * Set once the support state is known for this process; after that initCameraSupportState
     * skips the version check and the probe.
     */
    private static boolean sIsInitialized = false;
    /**
     * Cached number of live recycle records: raised per successful insert, lowered per successful
     * delete, and reset from the table in checkAndClearDeleteTable.
     */
    private static int sRecycledCount = 0;
    /**
     * False until hasRecycledItems first loads sRecycledCount from the table.
     */
    private static boolean sIsInitRecycledCount = false;

    /**
     * Projects only the local media id column, so queries through it yield a list of ids.
     */
    private static GalleryDatabaseUtils.QueryContent<Integer> sOperationIdsQuery =
            new GalleryDatabaseUtils.QueryContent<Integer>() {
        @Override
        public Uri getUri() {
            return URI;
        }

        @Override
        public String[] getProjections() {
            return new String[] {
                    COLUMN_LOCAL_MEDIA_ID
            };
        }

        @Override
        public Optional<Integer> createObjectByCursor(Cursor cursor) {
            if (cursor == null) {
                return Optional.empty();
            }
            return Optional.ofNullable(cursor.getInt(cursor.getColumnIndex(COLUMN_LOCAL_MEDIA_ID)));
        }
    };

    /**
     * Projects the full PROJECTION so that each row becomes an OperationItem.
     */
    private static GalleryDatabaseUtils.QueryContent<OperationItem> sOperationItemsQuery =
            new GalleryDatabaseUtils.QueryContent<OperationItem>() {
        @Override
        public Uri getUri() {
            return URI;
        }

        @Override
        public String[] getProjections() {
            return PROJECTION;
        }

        @Override
        public Optional<OperationItem> createObjectByCursor(Cursor cursor) {
            if (cursor == null) {
                return Optional.empty();
            }
            return Optional.ofNullable(new OperationItem(cursor));
        }
    };

    /**
     * Used to request that camera recycles the media items.
     * Records the items in the delete table, removes them from the gallery DB
     * and asks the camera to recycle them.
     *
     * @param context of Gallery
     * @param mediaItemList list of media items, which will be recycled
     * @param mediaSet the MediaSet which contains the media items
     */
    public static void requestRecycle(Context context,
                      List<MediaItem> mediaItemList, MediaSet mediaSet) {
        // A null context or a null or empty list returns before any database write or camera call.
        if (context == null || mediaItemList == null || mediaItemList.isEmpty()) {
            GalleryLog.error(TAG, " requestRecycle, invalid parameters.");
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        // Holds only ids whose insert succeeded; items that fail, or that map to INVALID_VALUE,
        // are left out of both the gallery delete and the camera request.
        ArrayList<Integer> localMediaIdList = new ArrayList<>(mediaItemList.size());
        // insert records of media items to be recycled into the delete table
        int mediaItemCount = mediaItemList.size();
        for (int i = 0; i < mediaItemCount; i++) {
            if (insertRecordToDeleteTable(resolver, mediaItemList.get(i), OPERATION_RECYCLE)) {
                localMediaIdList.add(getLocalMediaId(mediaItemList.get(i)));
            }
        }

        // DB operations in local gallery database
        String ids = TextUtils.join(",", Collections.nCopies(localMediaIdList.size(), "?"));
        // One placeholder per id: for ids [12, 40] this gives local_media_id IN ( ?,? ) with args
        // {"12","40"}.
        String selection = COLUMN_LOCAL_MEDIA_ID + " IN ( " + ids + " )";
        String[] selectionArgs = getSelectionArgs(localMediaIdList);
        // Deleting the rows from the gallery table hides the items at once, before the camera has
        // recycled anything.
        int count = GalleryDatabaseUtils.delete(resolver, GalleryMedia.URI, selection, selectionArgs);
        GalleryLog.debug(TAG, " requestRecycle, delete records in gallery DB, size:  " + count);

        // notify content changed for the album
        if (mediaSet != null) {
            if (mediaSet instanceof LocalMediaAlbum) {
                mediaSet.oneFakeChange();
            } else {
                mediaSet.notifyContentChanged();
            }
        }
        // request that camera recycles the media items
        Bundle bundle = new Bundle();
        // The camera receives exactly the ids that were recorded in the delete table.
        bundle.putIntegerArrayList(BUNDLE_DATA_MEDIA_LIST, localMediaIdList);
        requestCameraOperation(context, GALLERY_REQUEST_RECYCLE, bundle);
        GalleryLog.debug(TAG, " end to requestCameraRecycle, localMediaIdList: " + localMediaIdList);
    }

    /**
     * Exceptions from the provider call are logged and dropped, so a camera that is missing or
     * rejects the method never fails the caller; the returned Bundle is ignored.
     */
    private static void requestCameraOperation(Context context, String methodName, Bundle bundle) {
        try {
            context.getContentResolver().call(CAMERA_DELETE_PROVIDER_URI, methodName, null, bundle);
        } catch (IllegalArgumentException e) {
            GalleryLog.error(TAG, " requestCameraRecycle, failed to call the method, cause: " + e);
        } catch (Exception e) {
            GalleryLog.error(TAG, " requestCameraRecycle failed, cause: " + e);
        }
    }

    /**
     * Writes one row per item and raises sRecycledCount only after the insert returns a URI, so
     * the counter follows the rows actually stored.
     */
    private static boolean insertRecordToDeleteTable(ContentResolver resolver, MediaItem mediaItem,
                                    int operationType) {
        if (resolver == null || mediaItem == null) {
            GalleryLog.error(TAG, " insertRecycleOperation, resolver or mediaItem is null!");
            return false;
        }

        // Items of an unmapped type are refused before any database write.
        int id = getLocalMediaId(mediaItem);
        if (id == INVALID_VALUE) {
            GalleryLog.error(TAG, " insertRecycleOperation, invalid item type!");
            return false;
        }

        ContentValues value = new ContentValues();
        value.put(COLUMN_LOCAL_MEDIA_ID, id);
        value.put(COLUMN_OPERATION_TYPE, operationType);
        // Wall-clock time in ms; checkAndClearDeleteTable treats rows whose time is 30 s or more
        // in the past as overtime.
        value.put(COLUMN_OPERATION_TIME, System.currentTimeMillis());
        value.put(COLUMN_MEDIA_TYPE, mediaItem.getMediaType());
        value.put(COLUMN_PATH, mediaItem.getFilePath());

        Uri uri = GalleryDatabaseUtils.insert(resolver, URI, value);
        if (uri == null) {
            GalleryLog.error(TAG, " insertRecordToDeleteTable, delete failed, id: " + id);
            return false;
        }
        // Counter updates share LOCK with hasRecycledItems and checkAndClearDeleteTable.
        synchronized (LOCK) {
            sRecycledCount++;
        }
        return true;
    }

    /**
     * Removes rows by local media id. Negative ids are rejected, so rows marked with OVERTIME_ID
     * can't be removed through this overload.
     */
    private static boolean deleteRecordFromDeleteTable(ContentResolver resolver, int id) {
        if (resolver == null || id < 0) {
            GalleryLog.error(TAG, " deleteRecordFromDeleteTable, invalid parameters!");
            return false;
        }
        String selection = COLUMN_LOCAL_MEDIA_ID + " = " + id;
        int count = GalleryDatabaseUtils.delete(resolver, URI, selection, null);
        // The counter is lowered once per successful call, however many rows matched.
        if (count == 0) {
            GalleryLog.error(TAG, " deleteRecordFromDeleteTable, delete failed, id: " + id);
            return false;
        }
        synchronized (LOCK) {
            sRecycledCount--;
        }
        return true;
    }

    /**
     * Removes rows by file path; dbOperationForRecycle uses this form, which also reaches rows
     * whose local media id was replaced by OVERTIME_ID.
     */
    private static boolean deleteRecordFromDeleteTable(ContentResolver resolver, String filePath) {
        if (resolver == null || filePath == null || filePath.isEmpty()) {
            GalleryLog.error(TAG, " deleteRecordFromDeleteTable, invalid parameters!");
            return false;
        }
        String selection = COLUMN_PATH + " = ? ";
        String[] selectionArgs = new String[] {filePath};
        int count = GalleryDatabaseUtils.delete(resolver, URI, selection, selectionArgs);
        if (count == 0) {
            GalleryLog.error(TAG, " deleteRecordFromDeleteTable, delete failed, path: " + filePath);
            return false;
        }
        synchronized (LOCK) {
            sRecycledCount--;
        }
        return true;
    }

    /**
     * Only processOverTime uses this, to overwrite the local media id. sRecycledCount is not
     * touched here; checkAndClearDeleteTable later realigns it with the table.
     */
    private static boolean updateRecordInDeleteTable(ContentResolver resolver, int id, ContentValues value) {
        if (resolver == null || id < 0 || value == null) {
            GalleryLog.error(TAG, " updateRecordInDeleteTable, invalid parameters!");
            return false;
        }
        String where = COLUMN_LOCAL_MEDIA_ID + " = " + id;
        int count = GalleryDatabaseUtils.update(resolver, URI, value,
                where, null);
        if (count == 0) {
            GalleryLog.error(TAG, " updateRecordInDeleteTable, delete failed, id: " + id);
            return false;
        }
        return true;
    }

    /**
     * Used to process the afterWriteDone method.
     * Including check whether the record exists, then do recycle.
     *
     * @param methodExtras of the content provider method
     * @return result bundle
     */
    public static Bundle processWriteDone(Bundle methodExtras) {
        // Always returns a Bundle; it holds the result key only when a non-empty id list was
        // supplied.
        GalleryLog.debug(TAG, " processWriteDone");
        Bundle resultBundle = new Bundle();
        if (methodExtras == null) {
            GalleryLog.error(TAG, " processWriteDone, bundle is null.");
            return resultBundle;
        }

        // get the ids of the media items written by the camera
        ArrayList<Integer> ids = methodExtras.getIntegerArrayList(BUNDLE_DATA_MEDIA_LIST);
        GalleryLog.debug(TAG, " processWriteDone, ids: " + ids);
        if (ids == null || ids.isEmpty()) {
            GalleryLog.error(TAG, " processWriteDone, media list is empty.");
            return resultBundle;
        }

        // do recycle
        ArrayList<Integer> recycledIds = doRecycle(ids);
        // The result lists only ids that passed both the file recycle and the database step, so
        // the caller can tell which ids did not.
        resultBundle.putIntegerArrayList(BUNDLE_DATA_RESULT, recycledIds);
        return resultBundle;
    }

    /**
     * Handles each id in turn: finds its delete-table record, its gallery media row and its local
     * image or video path, moves the file with RecycleUtils, then rewrites the databases. A
     * failure skips only that id, and the returned list keeps input order for the ids that
     * succeeded.
     */
    private static ArrayList<Integer> doRecycle(List<Integer> mediaIds) {
        ArrayList<Integer> recycledIds = new ArrayList<>();
        // Unlike requestRecycle, this has no caller context, so it takes the resolver from
        // GalleryDatabaseUtils and the context from GalleryUtils.
        ContentResolver resolver = GalleryDatabaseUtils.getContentResolver();
        if (resolver == null) {
            GalleryLog.error(TAG, " doRecycle, resolver is null, return.");
            return recycledIds;
        }

        // RecycleUtils needs the data manager, which comes from the application; a context that is
        // not a GalleryApp ends the whole call with an empty list.
        Context context = GalleryUtils.getContext();
        if (!(context instanceof GalleryApp)) {
            GalleryLog.error(TAG, " doRecycle, get context error, return.");
            return recycledIds;
        }

        // get GalleryApp instance
        GalleryApp application = (GalleryApp) context;
        if (application.getDataManager() == null) {
            GalleryLog.error(TAG, " doRecycle, dataManager is null, return.");
            return recycledIds;
        }

        // recycle the media item by looping
        int size = mediaIds.size();
        for (int i = 0; i < size; i++) {
            int mediaId = mediaIds.get(i);

            // getRecycledItem also finds overtime rows by path and returns them with the real
            // local media id set.
            OperationItem item = getRecycledItem(resolver, mediaId).orElse(null);
            if (item == null) {
                GalleryLog.error(TAG, " doRecycle, operationItem is null, id: " + mediaId);
                continue;
            }

            // For an item found by path, this is the id restored in getRecycledItem, not
            // OVERTIME_ID.
            int localMediaId = item.getLocalMediaId();
            GalleryMedia galleryMedia = LocalSyncToken
                    .getGalleryMediaFromLocalId(resolver, localMediaId).orElse(null);
            if (galleryMedia == null) {
                GalleryLog.error(TAG, " doRecycle, can't get galleryMedia from media DB, id: " + mediaId);
                continue;
            }

            // recycle the file in local device, media type 2 is an image
            boolean isImage = item.getMediaType() == 2;
            // For local media id 57 of an image, this is child 57 under LocalImage.ITEM_PATH; any
            // media type other than 2 is treated as video.
            Path itemPath = (isImage ? LocalImage.ITEM_PATH : LocalVideo.ITEM_PATH).getChild(localMediaId);

            // The same bundle goes to recycleFileOnly and then to dbOperationForRecycle, where
            // getRecycledContentValue reads key-source-not-exist, file_renameto, file_source and
            // recycledTime from it.
            Bundle bundle = new Bundle();
            bundle.putInt("recycleFlag", 2);
            bundle.putInt("key-pastestate", 2);
            bundle.putBoolean("recycle_local_only", true);
            bundle.putBoolean("IS_CHECKED", false);
            // A failed recycle is tolerated when the bundle reports the source file as missing, so
            // an item whose file is already gone still has its database rows converted.
            if (!RecycleUtils.recycleFileOnly(application.getDataManager(), bundle, itemPath)
                    && !BundleUtils.getBoolean(bundle, "key-source-not-exist")) {
                GalleryLog.error(TAG, " doRecycle, recycle file failed.");
                continue;
            }
            GalleryLog.debug(TAG, " doRecycle successful, file: "
                    + LogUtils.garbleFilePath(item.getFilePath()));

            // DB operations in local gallery database
            if (dbOperationForRecycle(resolver, bundle, galleryMedia)) {
                // An id is added only after the database step has also succeeded.
                recycledIds.add(mediaId);
            }
        }
        return recycledIds;
    }

    /**
     * Marks the given records in the delete table as overtime
     * by setting their local media id to OVERTIME_ID.
     *
     * @param methodExtras of the content provider method
     * @return result bundle
     */
    public static Bundle processOverTime(Bundle methodExtras) {
        // Each id is matched against the local media id column. Rows set to OVERTIME_ID stop
        // counting in getRecycledCount and getRecycledIdSet, and can then be found only by path.
        GalleryLog.debug(TAG, " processOverTime");
        Bundle resultBundle = new Bundle();

        if (methodExtras == null) {
            GalleryLog.error(TAG, " processOverTime, bundle is null.");
            return resultBundle;
        }

        // get media list
        ArrayList<Integer> ids = methodExtras.getIntegerArrayList(BUNDLE_DATA_MEDIA_LIST);
        if (ids == null || ids.isEmpty()) {
            GalleryLog.error(TAG, "processOverTime, media list is empty.");
            return resultBundle;
        }

        ArrayList<Integer> updatedIds = new ArrayList<>();
        // A null resolver is not checked here; updateRecordInDeleteTable then rejects each id, and
        // the result is an empty list.
        ContentResolver resolver = GalleryDatabaseUtils.getContentResolver();
        // update the local id to -10 for overtime items
        int size = ids.size();
        for (int i = 0; i < size; i++) {
            ContentValues value = new ContentValues();
            value.put(COLUMN_LOCAL_MEDIA_ID, OVERTIME_ID);
            // Negative ids and ids with no matching row are left out of the result.
            if (updateRecordInDeleteTable(resolver, ids.get(i), value)) {
                updatedIds.add(ids.get(i));
            }
        }
        GalleryLog.debug(TAG, "processOverTime, update record of ids: " + updatedIds);
        resultBundle.putIntegerArrayList(BUNDLE_DATA_RESULT, updatedIds);

        return resultBundle;
    }

    /**
     * Converts a gallery row into a recycled row and returns true only if the insert and the final
     * delete-table removal both succeed; a failed delete in the media files table is logged and
     * does not stop the rest.
     */
    private static boolean dbOperationForRecycle(ContentResolver resolver, Bundle bundle, GalleryMedia galleryMedia) {
        if (resolver == null
                || bundle == null
                || galleryMedia == null) {
            GalleryLog.debug(TAG, " dbOperationForRecycle, input is invalid!");
            return false;
        }

        // Read before any change, so the later selections use the original id and path.
        int localMediaId = galleryMedia.getLocalMediaId();
        String path = galleryMedia.getData();

        // delete record from external database
        String selection = BaseColumns._ID + " = ?";
        String[] selectionArgs = new String[] {String.valueOf(localMediaId)};
        // Deletes the media files record whose _id equals the local media id.
        int count = GalleryDatabaseUtils.delete(resolver, MergedMedia.FILES_URI, selection, selectionArgs);
        if (count == 0) {
            GalleryLog.error(TAG, " dbOperationForRecycle, delete record in media DB failed, id:"
                    + localMediaId);
        }

        // write recycle flag and sourcePath into Database
        ContentValues values = getRecycledContentValue(galleryMedia, bundle);
        // The new row carries local media id 0 (see getRecycledContentValue), so the following
        // delete by the old id removes the original rows but not this one, unless the old id was
        // itself 0.
        Uri uriInsert = GalleryDatabaseUtils.insert(resolver, GalleryMedia.URI, values);
        if (uriInsert == null) {
            GalleryLog.error(TAG, "dbOperationForRecycle, insert record failed.");
            return false;
        }

        int deleted = GalleryDatabaseUtils.delete(resolver, GalleryMedia.URI,
                COLUMN_LOCAL_MEDIA_ID + " = " + localMediaId, null);
        if (deleted != 0) {
            GalleryLog.debug(TAG, " dbOperationForRecycle, delete the redundant records in gallery DB, path "
                    + LogUtils.garbleFilePath(path));
        }
        // The delete-table record is removed by path because its id may have been replaced by
        // OVERTIME_ID; that result becomes the method's result.
        return deleteRecordFromDeleteTable(resolver, path);
    }

    /**
     * Builds the row inserted as the recycled copy from the gallery row's values plus the results
     * carried in the bundle.
     */
    private static ContentValues getRecycledContentValue(GalleryMedia galleryMedia, Bundle bundle) {
        ContentValues values = galleryMedia.getValues();
        // Dropping _id lets the insert create a new row instead of colliding with the existing
        // one.
        values.remove(BaseColumns._ID);
        // A stored INVALID_VALUE is kept; any other id becomes 0, so the row no longer matches the
        // old local media id.
        if (values.getAsInteger("local_media_id") != INVALID_VALUE) {
            values.put("local_media_id", 0);
        }
        boolean isSourceExist = !BundleUtils.getBoolean(bundle, "key-source-not-exist");

        String fileRename = BundleUtils.getString(bundle, "file_renameto");
        String newSourcePath = BundleUtils.getString(bundle, "file_source");
        String oldSourcePath = values.getAsString("sourcePath");
        // _data takes the rename target when the source exists or a rename target was given; with
        // the source missing and no rename target, the old _data stays.
        if (isSourceExist || !TextUtils.isEmpty(fileRename)) {
            values.put("_data", fileRename);
        }
        // sourcePath keeps its stored value only when the source is missing and no new path came
        // back; in every other case it is set to file_source.
        if (!isSourceExist && TextUtils.isEmpty(newSourcePath)) {
            if (!TextUtils.isEmpty(oldSourcePath)) {
                values.put("sourcePath", oldSourcePath);
            }
        } else {
            values.put("sourcePath", newSourcePath);
        }
        // The timestamp and the fixed values below are written to every recycled row, whatever the
        // source row held.
        values.put("timeStamp", System.currentTimeMillis());
        long recycledTime = BundleUtils.getLong(bundle, "recycledTime");
        values.put("recycledTime", recycledTime);
        values.put("recycleFlag", 2);
        values.put("dirty", 1);
        values.put("albumId", "default-album-3");
        GalleryLog.debug(TAG, " getRecycledContentValue sourcePath: " + LogUtils.garbleFilePath(newSourcePath)
                + ", sourcePath in DB: " + LogUtils.garbleFilePath(oldSourcePath));
        return values;
    }

    /**
     * Used to check whether the delete table is valid.
     * If record is invalid, gallery would deal with the file directly
     *
     */
    public static void checkAndClearDeleteTable() {
        // Does nothing unless both the gallery and the camera support fast delete.
        if (!isSupportFastDelete(GalleryUtils.getContext())) {
            return;
        }

        ContentResolver resolver = GalleryDatabaseUtils.getContentResolver();

        // query overtime records from local DB, dealing with it if the records exist
        long overtime = System.currentTimeMillis() - 30 * 1000;
        // Selects rows at least 30 s old that are not already marked with OVERTIME_ID; for
        // example, at now = 100000 ms the bound is 70000.
        String selection = COLUMN_OPERATION_TIME + " <= ?" + getExcludeOvertimeClause();
        String[] selectionArgs = new String[] {
                String.valueOf(overtime)
        };
        List<Integer> overtimeItems = GalleryDatabaseUtils.query(resolver, sOperationIdsQuery,
                selection, selectionArgs, null);

        if (overtimeItems == null || overtimeItems.isEmpty()) {
            GalleryLog.debug(TAG, " checkAndClearDeleteTableTask, no invalid records.");
            return;
        }

        // Returns the ids whose record was dropped or whose recycle succeeded; these are the ids
        // the camera is asked to forget.
        ArrayList<Integer> recycledIds = dealOverTimeRecord(resolver, overtimeItems);

        // request Camera to clear records
        Bundle bundle = new Bundle();
        bundle.putBoolean(BUNDLE_DATA_CLEAR_ALL, false);
        bundle.putIntegerArrayList(BUNDLE_DATA_MEDIA_LIST, recycledIds);
        requestCameraOperation(GalleryUtils.getContext(), GALLERY_REQUEST_CLEAR_RECORD, bundle);

        // check whether there are residual records
        List<OperationItem> records = GalleryDatabaseUtils.query(resolver, sOperationItemsQuery,
                COLUMN_LOCAL_MEDIA_ID + " = " + OVERTIME_ID, null, null);

        // Rows marked with OVERTIME_ID are only counted in the log here and are not handled in
        // this pass.
        if (records != null && !records.isEmpty()) {
            GalleryLog.debug(TAG, " checkAndClearDeleteTableTask, "
                    + "there are records still with no file in the table, size: " + records.size());
        }

        // A forced query gives the true number of live recycle rows. It replaces the cache when
        // the two differ, which covers partial failures and rows changed by processOverTime.
        int count = getRecycledCount(resolver, true);
        synchronized (LOCK) {
            if (count != sRecycledCount) {
                GalleryLog.debug(TAG, " checkAndClearDeleteTableTask, cache count is wrong, count in table: "
                        + count + ", sRecycledCount： " + sRecycledCount);
                sRecycledCount = count;
            }
        }
    }

    /**
     * A record whose gallery media row no longer exists is removed from the delete table and
     * reported. Any other record goes to doRecycle on its own, so one failure doesn't block the
     * rest.
     */
    private static ArrayList<Integer> dealOverTimeRecord(ContentResolver resolver,
            List<Integer> overtimeItems) {
        ArrayList<Integer> recycledIds = new ArrayList<>();
        int size = overtimeItems.size();
        int mediaId;
        GalleryMedia galleryMedia;
        for (int i = 0; i < size; i++) {
            mediaId = overtimeItems.get(i);
            // These ids come from rows not marked with OVERTIME_ID, so they are real local media
            // ids.
            galleryMedia = LocalSyncToken.getGalleryMediaFromLocalId(resolver, mediaId).orElse(null);
            if (galleryMedia == null) {
                if (deleteRecordFromDeleteTable(resolver, mediaId)) {
                    GalleryLog.debug(TAG, " dealOverTimeRecord, delete invalid record from gallery DB, id: "
                            + mediaId);
                    recycledIds.add(mediaId);
                }
                continue;
            }

            // _size only shapes the log line; both cases go through the same doRecycle call.
            boolean isExist = galleryMedia.getValues().getAsLong("_size") != 0;
            GalleryLog.debug(TAG, " dealOverTimeRecord, "
                    + "doRecycle " + (isExist ? "" : "use thumbnail, ")
                    + "id: " + mediaId + ", path: " + LogUtils.garbleFilePath(galleryMedia.getData()));
            List<Integer> idList = new ArrayList<>();
            idList.add(mediaId);
            recycledIds.addAll(doRecycle(idList));
        }
        return recycledIds;
    }

    /**
     * Get the count of all recycled items
     *
     * @param resolver contentResolver
     * @param forceQuery force query when cache count have been initialized
     * @return count of recycled items
     */
    public static int getRecycledCount(ContentResolver resolver, boolean forceQuery) {
        // Without forceQuery the cache decides first: a cached count of 0 returns 0 with no query.
        // hasRecycledItems calls this method with forceQuery true, so the two never recurse.
        if (!forceQuery && !hasRecycledItems()) {
            return 0;
        }

        if (resolver == null) {
            GalleryLog.error(TAG, " getRecycledCount, resolver is null!");
            return 0;
        }

        // Counts recycle rows that are not marked with OVERTIME_ID.
        String where = COLUMN_OPERATION_TYPE + " = ?" + getExcludeOvertimeClause();
        String[] selectionArgs = new String[] {String.valueOf(OPERATION_RECYCLE) };
        int count = GalleryDatabaseUtils.queryCount(resolver, URI, where,  selectionArgs);
        GalleryLog.debug(TAG, "getRecycledCount: " + count);
        return count;
    }

    /**
     * Check whether there are recycled items or not
     *
     * @return true if exist
     */
    private static boolean hasRecycledItems() {
        // The first call loads the count from the table, or sets 0 when fast delete isn't
        // supported; later calls only read the cached counter.
        synchronized (LOCK) {
            if (!sIsInitRecycledCount) {
                // isSupportFastDelete may enter the synchronized initCameraSupportState while LOCK
                // is still held.
                if (isSupportFastDelete(GalleryUtils.getContext())) {
                    sRecycledCount = getRecycledCount(
                            GalleryDatabaseUtils.getContentResolver(), true);
                } else {
                    sRecycledCount = 0;
                }
                sIsInitRecycledCount = true;
            }
            return sRecycledCount > 0;
        }
    }

    /**
     * get the id set of all recycled items
     *
     * @param resolver contentResolver
     * @return id set of recycled items
     */
    public static HashSet<Integer> getRecycledIdSet(ContentResolver resolver) {
        // Returns an empty set without querying when the cache reports nothing recycled; as a set,
        // it merges duplicate ids from several rows.
        HashSet<Integer> mediaIds = new HashSet<>(0);
        if (!hasRecycledItems()) {
            return mediaIds;
        }

        if (resolver == null) {
            GalleryLog.error(TAG, " getRecycledIdSet, resolver is null!");
            return mediaIds;
        }

        String where = COLUMN_OPERATION_TYPE + " = ?" + getExcludeOvertimeClause();

        String[] selectionArgs = new String[] {String.valueOf(OPERATION_RECYCLE) };
        List<Integer> idList = GalleryDatabaseUtils.query(resolver, sOperationIdsQuery, where, selectionArgs, null);
        mediaIds.addAll(idList);
        return mediaIds;
    }

    /**
     * Finds the delete-table record for an id in two ways: directly by local media id, or, when
     * that fails, by the gallery media row's file path among rows marked with OVERTIME_ID.
     */
    private static Optional<OperationItem> getRecycledItem(ContentResolver resolver, int localMediaId) {
        // Negative ids, OVERTIME_ID included, are rejected.
        if (resolver == null || localMediaId < 0) {
            GalleryLog.error(TAG, " getRecycledItem, input is invalid!");
            return Optional.empty();
        }

        // search by localMediaId
        String wherePath = COLUMN_LOCAL_MEDIA_ID + " = ? ";

        String[] pathArgs = new String[] {String.valueOf(localMediaId)};
        List<OperationItem> items = GalleryDatabaseUtils.query(resolver, sOperationItemsQuery,
                wherePath, pathArgs, null);
        // When several rows match, only the first is used.
        if (items != null && !items.isEmpty()) {
            return Optional.ofNullable(items.get(0));
        }

        // can't get the OperationItem using the localMediaId, get the path using the MediaId
        GalleryLog.debug(TAG, " getRecycledItem, can not get operationItem by id: " + localMediaId);
        GalleryMedia galleryMedia = LocalSyncToken
                .getGalleryMediaFromLocalId(resolver, localMediaId).orElse(null);
        if (galleryMedia == null) {
            GalleryLog.error(TAG, " getRecycledItem, can not get galleryMedia from media DB.");
            return Optional.empty();
        }

        // search in local fast delete table by the path
        String path = galleryMedia.getData();
        // The path match is limited to overtime rows, since a row still carrying this id would
        // have been found by the first query.
        String selection = COLUMN_PATH + " = ? AND " + COLUMN_LOCAL_MEDIA_ID + " = " + OVERTIME_ID;
        String[] selectionArgs = new String[] {path};
        List<OperationItem> operationItems = GalleryDatabaseUtils.query(resolver, sOperationItemsQuery,
                selection, selectionArgs, null);
        // can't get the OperationItem from local table by the file path, operationItem is null
        if (operationItems == null || operationItems.isEmpty() || operationItems.get(0) == null) {
            return Optional.empty();
        }

        // set the media id of the found item
        OperationItem operationItem = operationItems.get(0);
        // The real id is restored only in the returned object; the table row keeps OVERTIME_ID
        // until dbOperationForRecycle removes it by path.
        operationItem.setLocalMediaId(galleryMedia.getLocalMediaId());
        GalleryLog.debug(TAG, " getRecycledItem, get operationItem by path: "
                + LogUtils.garbleFilePath(path) + ", id: " + operationItem.getLocalMediaId());
        return Optional.ofNullable(operationItem);
    }

    /**
     * get the recycled ids filter clause for query
     *
     * @param resolver contentResolver
     * @return id filter clause
     */
    public static String getRecycledIdsFilterClause(ContentResolver resolver) {
        // Yields an empty string when nothing is recycled, so callers can append the result to a
        // selection in every case.
        if (!hasRecycledItems()) {
            return "";
        }

        // getRecycledIdSet checks hasRecycledItems again, which only reads the cached counter.
        HashSet<Integer> recycledIdSet = getRecycledIdSet(resolver);
        if (recycledIdSet == null || recycledIdSet.isEmpty()) {
            return "";
        }
        GalleryLog.debug(TAG, " getRecycledIdsFilterClause, recycled set: " + recycledIdSet);

        // For ids {5, 9} the result is " AND _id NOT IN (5,9)", with the order following HashSet
        // iteration.
        StringBuilder builder = new StringBuilder(" AND " + BaseColumns._ID + " NOT IN (");
        for (int id : recycledIdSet) {
            builder.append(id).append(",");
        }
        // Removes the comma left after the last id; the set is non-empty here, so there is always
        // one to remove.
        builder.deleteCharAt(builder.length() - 1);
        builder.append(")");
        return builder.toString();
    }

    /**
     * clean up the delete table and request camera to clear all its records
     */
    public static void cleanDeleteTable() {
        // clear local database record
        int count = GalleryDatabaseUtils.delete(URI, "1=1", null);
        // count is the number of rows removed by the always-true selection 1=1, which is every
        // record in the table.
        GalleryLog.debug(TAG, " cleanDeleteTable, delete size: " + count);

        // Asks the camera to drop all its records, matching the emptied local table.
        Bundle bundle = new Bundle();
        bundle.putBoolean(BUNDLE_DATA_CLEAR_ALL, true);
        requestCameraOperation(GalleryUtils.getContext(), GALLERY_REQUEST_CLEAR_RECORD, bundle);
    }

    /**
     * Turns the ids into string arguments in list order, aligned with the ? placeholders built in
     * requestRecycle.
     */
    private static String[] getSelectionArgs(List<Integer> selectionIds) {
        String[] args = new String[selectionIds.size()];
        int size = selectionIds.size();
        for (int i = 0; i < size; i++) {
            args[i] = String.valueOf(selectionIds.get(i));
        }
        return args;
    }

    /**
     * GalleryMediaItem is tested first, so an item of both types reports its gallery local media
     * id; any other type gives INVALID_VALUE.
     */
    private static int getLocalMediaId(MediaItem item) {
        int localMediaId = INVALID_VALUE;
        if (item instanceof GalleryMediaItem) {
            GalleryMediaItem galleryMediaItem = (GalleryMediaItem) item;
            localMediaId = galleryMediaItem.getLocalMediaId();
        } else if (item instanceof LocalMediaItem) {
            localMediaId = item.getId();
        }
        return localMediaId;
    }

    /**
     * initialize the camera's support for fast delete.
     * the camera is only asked when there is no cached state
     * or the camera version has changed
     *
     * @param context application context
     */
    public static synchronized void initCameraSupportState(Context context) {
        if (context == null) {
            return;
        }
        TraceControllerUtils.beginSection("FastDeleteHelper.initCameraSupportState");
        GalleryLog.debug(TAG, " initCameraSupportState");
        // The version check and the probe run at most once per process; later calls only open and
        // close the trace section.
        if (!sIsInitialized) {
            // get camera version and fast delete support state from sharePreference
            String cacheCameraVersion = SharePreferenceUtils.getString(context, SP_CACHE_CAMERA_VERSION, "");
            // The installed camera package's version name, trimmed so that it compares equal to
            // the stored value.
            String currentCameraVersion = GalleryUtils.getPackageVersionName(
                    context, "com.huawei.camera").trim();
            // The cache is reused only when a version was stored and it equals the installed one;
            // otherwise the provider is probed.
            if (!TextUtils.isEmpty(cacheCameraVersion)
                    && cacheCameraVersion.equals(currentCameraVersion)) {
                sIsCameraSupportFastDelete = SharePreferenceUtils.getBoolean(context,
                        SP_CACHE_IS_CAMERA_SUPPORT_FAST_DELETE, false);
                sIsInitialized = true;
                GalleryLog.debug(TAG, " get cache from sharePreference, isCameraSupportFastDelete: "
                        + sIsCameraSupportFastDelete);
                TraceControllerUtils.endSection();
                return;
            }
            GalleryLog.debug(TAG, " there are no cache in sharePreference or camera version is changed, "
                    + "cache camera version: " + cacheCameraVersion + ", new camera version: "
                    + currentCameraVersion);
            try {
                // A provider call with an empty method name serves as the probe: any exception,
                // such as an unknown authority, counts as unsupported, and a normal return counts
                // as supported.
                context.getContentResolver().call(CAMERA_DELETE_PROVIDER_URI, "", null, null);
                sIsCameraSupportFastDelete = true;
                GalleryLog.debug(TAG, " camera support.");
            } catch (Exception e) {
                GalleryLog.debug(TAG, " camera not support, initCameraSupportState exception: " + e);
            }
            sIsInitialized = true;
            // The version and the answer are stored together, so a later process skips the probe
            // while the camera version stays the same.
            SharePreferenceUtils.putString(context, SP_CACHE_CAMERA_VERSION, currentCameraVersion);
            SharePreferenceUtils.putBoolean(context, SP_CACHE_IS_CAMERA_SUPPORT_FAST_DELETE,
                    sIsCameraSupportFastDelete);
        }
        TraceControllerUtils.endSection();
    }

    /**
     * true only when camera and gallery both support fast delete solution
     *
     * @param context application context
     * @return true when should use this solution
     */
    public static boolean isSupportFastDelete(Context context) {
        // The first call triggers the probe; after that only the cached flag and the gallery-side
        // check are read.
        if (!sIsInitialized) {
            initCameraSupportState(context);
        }
        return GalleryUtils.isSeeToViewSolution() && sIsCameraSupportFastDelete;
    }

    /**
     * Appended to selections so that rows marked with OVERTIME_ID are left out; it starts with
     * AND, so it must follow an existing condition.
     */
    private static String getExcludeOvertimeClause() {
        return " AND " + COLUMN_LOCAL_MEDIA_ID + " != " + OVERTIME_ID;
    }

    /**
     * A record of the fast delete table
     */
    public static class OperationItem {
        /**
         * Holds the local media id column, not the table's id column.
         */
        private int mId;
        private int mOperationType;
        private int mOperationTime;
        private int mMediaType;
        private String mFilePath;

        /**
         * Each column is looked up by name, so the cursor must include every column read here, as
         * PROJECTION does.
         */
        OperationItem(Cursor cursor) {
            mId = cursor.getInt(cursor.getColumnIndex(COLUMN_LOCAL_MEDIA_ID));
            mOperationType = cursor.getInt(cursor.getColumnIndex(COLUMN_OPERATION_TYPE));
            mOperationTime = cursor.getInt(cursor.getColumnIndex(COLUMN_OPERATION_TIME));
            mMediaType = cursor.getInt(cursor.getColumnIndex(COLUMN_MEDIA_TYPE));
            mFilePath = cursor.getString(cursor.getColumnIndex(COLUMN_PATH));
        }

        /**
         * getRecycledItem uses this to replace OVERTIME_ID with the real id found through the file
         * path.
         */
        public void setLocalMediaId(int id) {
            mId = id;
        }

        public int getLocalMediaId() {
            return mId;
        }

        public int getOperationType() {
            return mOperationType;
        }

        public int getOperationTime() {
            return mOperationTime;
        }

        public int getMediaType() {
            return mMediaType;
        }

        public String getFilePath() {
            return mFilePath;
        }
    }
}
