/*
 * Collects static helpers for the gallery recycle bin: moving media files into a per-storage
 * recycle directory under an encoded name, writing the matching gallery_media rows, recovering or
 * deleting them, and deciding whether an operation touches the local, cloud or hdc copy. A
 * recycled file's name is built by getRecycleName from eight fields: media type, orientation,
 * local id, recycle time, title, suffix, MIME type and unique id. The fields are joined with '|'
 * and Base32-encoded, and getOriginFileInfoFromRecycleName reverses this, also accepting an older
 * seven-field form. Callers pass state between steps in a Bundle keyed by the public constants;
 * for example, recycleFileOnly records FILE_SOURCE and FILE_RENAMETO so that rollback can rename
 * the file back when delete hits a SQLiteException. The recycleFlag column constants feed the SQL
 * where clauses and isRecycleItem, while RECYCLE_FLAG_KEY in the Bundle selects the action that
 * executeDbOperation dispatches.
 */
package com.huawei.gallery.recycle.utils;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseIntArray;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.LocalMediaItem;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.album.GalleryRecycleAlbum;
import com.android.gallery3d.data.album.LocalRecycleAlbum;
import com.android.gallery3d.data.datainterface.IRecycle;
import com.android.gallery3d.data.image.GalleryImage;
import com.android.gallery3d.data.image.GalleryRecycleImage;
import com.android.gallery3d.data.image.LocalImage;
import com.android.gallery3d.data.video.GalleryRecycleVideo;
import com.android.gallery3d.data.video.GalleryVideo;
import com.android.gallery3d.data.video.LocalVideo;
import com.android.gallery3d.ui.MenuExecutor;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.gallery.actionbar.AlbumFilterType;
import com.huawei.gallery.data.SyncedAlbum;
import com.huawei.gallery.distributeshare.DistributedDataSyncService;
import com.huawei.gallery.feature.search.SearchFeatureWrapper;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.HdcMenuOperationManager;
import com.huawei.gallery.media.LocalRecycledFile;
import com.huawei.gallery.photoshare.classify.GalleryFaceUtils;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumIdUtils;
import com.huawei.gallery.photoshare.kvdb.KvWrapper;
import com.huawei.gallery.photoshare.utils.HdcUtils;
import com.huawei.gallery.provider.GalleryDatabaseHelper;
import com.huawei.gallery.recycle.app.BatchRecycleOperation;
import com.huawei.gallery.storage.GalleryStorage;
import com.huawei.gallery.storage.GalleryStorageManager;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.LabelUtils;
import com.huawei.gallery.util.commonutils.Base32;
import com.huawei.gallery.util.commonutils.BundleUtils;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.util.DataUtils;
import com.huawei.util.GalleryFileUtils;
import com.huawei.util.SystemPropertiesManager;

import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

/**
 * Util class for recycle bin
 */
public class RecycleUtils {
    private static final String TAG = LogTags.getRecycle("RecycleUtils");
    private static final MyPrinter LOG = new MyPrinter(TAG);

    /**
     * Single-row selection used by getRecycleItemProviderOperation, with the row id as its only
     * argument.
     */
    public static final String BATCH_WHERE_SELECITON = "_id = ? ";
    /**
     * Bundle key under which recyclePhotoNotInGallery passes the chosen bin directory to
     * LocalRecycledFile.insert.
     */
    public static final String EXTRA_RECYCLE_BIN_DIR = "recycleBinDir";

    public static final int RECYCLE_FILE_WITH_LOCAL_ID = 0;
    public static final String RECYCLE_FILE_NAME = "recycleFileName";
    public static final String TITLE = "title";
    public static final String DELETE_FILE_INDEX = "delete_file_index";
    public static final String FILE_SOURCE = "file_source";
    public static final String FILE_RENAMETO = "file_renameto";
    public static final String FILE_TEMP = "file_temp";
    public static final String BULK_INSERT_NOTIFY = "bulk_insert_notify";
    public static final String SINGLE_BURST_COVER_DELAY_DEL = "single_burst_set";
    /**
     * Values of the BATCH_NOTIFY Bundle entry and URI query parameter. delete skips its change
     * notification for BEGIN and BEGIN_FIRST, and isBatchEnd returns true only for STEP and END.
     */
    public static final String NOTIFY_BATCH_BEGIN = "0";
    public static final String NOTIFY_BATCH_END = "2";
    public static final String NOTIFY_BATCH_STEP = "1";
    public static final String NOTIFY_BATCH_BEGIN_FIRST = "-1";
    public static final String BATCH_NOTIFY = "batch_notify";
    public static final String RECYCLE_BURST_COVER_COUNT = "recycle_burst_cover_count";
    public static final String RECYCLE_LOCAL_ONLY = "recycle_local_only";
    public static final String COPY_FILE_SUCCESS = "copy_file_success";
    public static final String ACTION_PASTE = "action_paste";
    public static final String ACTION_CLOUD_RECOVER = "action_cloud_recover";
    public static final String ACTION_ONLY_LOCAL_RECOVER = "action_only_local_recover";
    public static final String FOCUS_SET_BURST_COVER = "focus_set_burst_cover";
    public static final String RECOVERY_FILE_NAME = "recovery_file_name";
    public static final String RECOVER_UPDATE_DONE = "recover_update_done";
    public static final String DELETE_LOCAL = "delete_local";
    /**
     * Used both as the Bundle key holding an action code (DELETE_FLAG, RECOVERY_FLAG, RECYCLE_FLAG
     * or DELETE_THOROUGH_FLAG) and as the gallery_media column that holds the RECYCLE_FLAG_* state
     * values.
     */
    public static final String RECYCLE_FLAG_KEY = "recycleFlag";
    public static final String RECYCLE_TIME = "recycledTime";

    /**
     * Unique id texts that isInvalidUniqueId rejects; "null" is also what getRecycleNameFromMap
     * writes when the unique id field is null.
     */
    public static final String INVALID_UNIQUE_ID = "0";
    public static final String NULL_UNIQUE_ID = "null";

    /**
     * Bin directory appended to a storage root. getGalleryRecycleBinDir resolves it to a sub-bin
     * through SubBinManager, except in its fallback branch.
     */
    public static final String GALLERY_RECYCLE_BIN_DIR = "/Pictures/.Gallery2/recycle/";
    public static final String GALLERY_RECYCLE_BSELF_RECOVER_DIR = "/Pictures/Recover";
    /**
     * Suffix used when a source path has no '.' at all.
     */
    public static final String DEFAULT_SURFIX = ".gallery";

    /**
     * Upper bound on the Base32-encoded length of a title, enforced by getLimitedName; it is a
     * double so the ratio computed there is not integer division.
     */
    public static final double RECYCLE_FILE_NAME_LIMIT_LENGTH = 65;
    public static final int BATCH_NOTIFY_COUNT = 200;
    public static final String RECYCLE_FILE_NAME_SEPARATOR = "|";
    /**
     * Positions of the fields in a recycle name. getRecycleNameFromMap emits them in key order 0
     * to 7, so every key in that range must be present in the map.
     */
    public static final int MEDIA_TYPE_KEY = 0;
    public static final int ORIENTATION_KEY = 1;
    public static final int LOCAL_MEDIA_ID_KEY = 2;
    public static final int RECYCLE_TIME_KEY = 3;
    public static final int NAME_KEY = 4;
    public static final int SURFIX_KEY = 5;
    public static final int MIME_TYPE_KEY = 6;
    public static final int UNIQUE_ID_KEY = 7;
    private static final int INITIAL_CAPACITY = 16;
    /**
     * getMediaType value that recycle names record as type 1.
     */
    private static final int MEDIA_ITEM_GET_TYPE_TWO = 2;
    /**
     * In executeRecoverCloud, an id missing from the values stays -1 and is passed into the WHERE
     * clause as is.
     */
    private static final int INVALID_VALUE = -1;

    /**
     * Action codes read from RECYCLE_FLAG_KEY by executeDbOperation. DELETE_FLAG and DEFAULT_FLAG
     * are both 0, so a Bundle without the key means delete. These codes share numbers with the
     * column states below: RECYCLE_FLAG equals RECYCLE_FLAG_LOCAL and RECOVERY_FLAG equals
     * RECYCLE_FLAG_SYNCED. isRecycleItem compares a column value against RECYCLE_FLAG.
     */
    public static final int DEFAULT_FLAG = 0;
    public static final int DELETE_FLAG = 0;
    public static final int DELETE_THOROUGH_FLAG = 3;
    public static final int RECOVERY_FLAG = 1;
    public static final int RECYCLE_FLAG = 2;

    /**
     * States stored in the recycleFlag column. The negative ones are exactly those that
     * RECYCLE_UNSYNCED_WHERE_CLAUSE selects; 0 counts as neither recycled nor unsynced.
     */
    public static final int RECYCLE_FLAG_RECOVER_UNSYNCED = -3;
    public static final int RECYCLE_FLAG_SYNCED = 1;
    public static final int RECYCLE_FLAG_UNSYNCED = -1;
    public static final int RECYCLE_FLAG_LOCAL = 2;
    // initial value
    public static final int RECYCLE_FLAG_NULL = 0;
    public static final int RECYCLE_FLAG_DELETE_UNSYNCED = -2;
    public static final int RECYCLE_FLAG_HARD_DELETE_UNSYNCED = -4;

    /**
     * NORMAL_EXCLUDE and RECYCLE_INCLUDE_ALL match the same five states that isRecycleItem
     * accepts: LOCAL, UNSYNCED, SYNCED, DELETE_UNSYNCED and HARD_DELETE_UNSYNCED. RECYCLE_EXCLUDE
     * is their complement and needs its IS NULL term, because NOT IN yields NULL rather than true
     * for a NULL column.
     */
    public static final String NORMAL_EXCLUDE_WHERE_CLAUSE = "recycleFlag IN (2, -1, 1, -2, -4)";
    /**
     * Drops only the two delete-unsynced states and keeps rows in any other non-NULL state; a NULL
     * recycleFlag does not pass NOT IN.
     */
    public static final String RECYCLE_EXCLUDE_INVISIABLE_WHERE_CLAUSE = "recycleFlag NOT IN (-2, -4)";
    public static final String RECYCLE_EXCLUDE_WHERE_CLAUSE =
            "(recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)";
    public static final String RECYCLE_INCLUDE_ALL_WHERE_CLAUSE = "(recycleFlag IN (2, -1, 1, -2, -4))";
    /**
     * Unlike the other clauses, this one includes -3, RECYCLE_FLAG_RECOVER_UNSYNCED.
     */
    public static final String RECYCLE_UNSYNCED_WHERE_CLAUSE = "recycleFlag IN (-1, -2, -3, -4)";
    /**
     * Only the three states LOCAL, UNSYNCED and SYNCED, leaving out both delete-unsynced states.
     */
    public static final String RECYCLE_WHERE_CLAUSE = "recycleFlag IN (2, -1, 1)";

    private static final String MPG_FORMAT = ".mpg";
    /**
     * Both URIs are the media-file delete URI with a param_delete_file query parameter added;
     * checkDeleteCount deletes through the skip_hw_ctrl variant.
     */
    public static final Uri EXTERNAL_FILE_URI_SKIP_HW_CTRL = DataUtils.EXTERNAL_MEDIA_FILE_DELETE_URI.buildUpon()
            .appendQueryParameter("param_delete_file", "skip_hw_ctrl").build();
    public static final Uri EXTERNAL_FILE_URI_SKIP_DELETE_FILE = DataUtils.EXTERNAL_MEDIA_FILE_DELETE_URI.buildUpon()
            .appendQueryParameter("param_delete_file", "skip_all").build();

    public static final int CLEAN_WAIT_THIRTY_DAYS = 30;
    public static final int CLEAN_WAIT_TEN_DAYS = 10;

    /**
     * Retention period chosen once, at class load, from the system property check.
     * RESTORE_DURATION_MAX is that many days in milliseconds: 30 * 86,400,000 = 2,592,000,000 ms,
     * or 864,000,000 ms for 10 days. The int is widened to long by DAY_IN_MILLIS, so the product
     * does not overflow.
     */
    public static final int RECYCLE_CLEAN_WAIT_DAYS = SystemPropertiesManager.getInstance()//
            .isSupportRecycleTenDays() ? CLEAN_WAIT_TEN_DAYS : CLEAN_WAIT_THIRTY_DAYS;
    public static final long RESTORE_DURATION_MAX = RECYCLE_CLEAN_WAIT_DAYS * DateUtils.DAY_IN_MILLIS;
    public static final int WAIT_DELETE_DAYS = RECYCLE_CLEAN_WAIT_DAYS;

    private RecycleUtils() {}

    private static String dealWithPrefix(String orignName) {
        String fileName = orignName;
        if (!TextUtils.isEmpty(fileName)) {
            String name = fileName.toUpperCase(Locale.ENGLISH);
            if ((name.matches("(([^/]*)_BURST)(\\d{3}).JPG$") || name.matches("([^/]*)_BURST(\\d{3})_COVER.JPG$"))) {
                if (fileName.contains("IMG")) {
                    fileName = fileName.substring(fileName.indexOf("IMG"));
                }
            }
        }
        return fileName;
    }

    /**
     * Renames rollbackFile back to file and returns false, without touching the label, when the
     * rename fails. On success, the restored file gets its label set through LabelUtils, as
     * recyclePhotoNotInGallery also does for a newly recycled file.
     */
    public static boolean rollback(String rollbackFile, String file) {
        if (!GalleryFileUtils.renameTo(rollbackFile, file)) {
            LOG.e("rollback failed! " + "renameToFile fail! " + "renameToPath = " + rollbackFile
                    + ", sourcePath = " + file);
            return false;
        }
        LabelUtils.setLabelWithHighLevel(GalleryUtils.getContext(), file);
        return true;
    }

    /**
     * Undoes a move recorded by recycleFileOnly: FILE_RENAMETO holds the recycled location and
     * FILE_SOURCE the original path. A null Bundle does nothing; missing keys are passed through
     * to GalleryFileUtils.renameTo as null.
     */
    public static void rollback(Bundle data) {
        if (data != null) {
            String file = data.getString(FILE_SOURCE);
            String rollbackFile = data.getString(FILE_RENAMETO);
            rollback(rollbackFile, file);
        }
    }

    /**
     * Deletes the path stored under FILE_TEMP, if any; delete calls this after a successful
     * operation that is not a thorough delete of a gallery recycle item.
     */
    public static void deleteTempFile(Bundle data) {
        if (data == null) {
            return;
        }
        String tempFile = data.getString(FILE_TEMP);
        deleteFile(tempFile, false);
    }

    /**
     * Works in two modes. With delFromKvdbIfNotExist set and the file absent, the path is removed
     * as a key from the KV store instead. Otherwise an existing file is deleted and an absent one
     * is only logged. A null or empty path returns at once.
     */
    public static void deleteFile(String localThumbFile, boolean delFromKvdbIfNotExist) {
        if (TextUtils.isEmpty(localThumbFile)) {
            return;
        }
        File file = new File(localThumbFile);
        if (delFromKvdbIfNotExist && !file.exists()) {
            boolean deleteKV = KvWrapper.getInstance().deleteCustomKey(localThumbFile);
            if (!deleteKV) {
                LOG.e("delete thumb in kvdb fail.");
            }
        } else {
            if (file.exists()) {
                if (!file.delete()) {
                    LOG.w("delete file fail " + file.getName());
                }
            } else {
                LOG.e("localThumbFile not exist.");
            }
        }
    }

    /**
     * Applies one recycle-bin action to a single item described by data. Items that
     * isRecycleLocalOnly accepts are not changed here: their recycle time, paths and item path are
     * written to the batch recycle operation URI, and the face merge record gets file type 2. All
     * other items go through executeDbOperation and file cleanup, followed by a change
     * notification.
     */
    public static void delete(ContentResolver resolver, MediaObject itemObject, Bundle data) {
        if (resolver == null || itemObject == null || data == null) {
            GalleryLog.info(TAG, "resolver or itemObject or data is null");
            return;
        }
        ContentValues recoveryValues = new ContentValues();
        // IS_CHECKED defaults to true, which makes isRecycleLocalOnly return false.
        boolean isChecked = data.getBoolean("IS_CHECKED", true);
        if (isRecycleLocalOnly(isChecked, itemObject)) {
            recoveryValues.put(RECYCLE_TIME, data.getLong(RECYCLE_TIME));
            recoveryValues.put(FILE_RENAMETO, data.getString(FILE_RENAMETO));
            recoveryValues.put(FILE_SOURCE, data.getString(FILE_SOURCE));
            recoveryValues.put("batch_recycle_opera_path", itemObject.getPath().toString());
            GalleryDatabaseUtils.update(resolver, BatchRecycleOperation.BATCH_RECYCLE_OPERATION_URI, recoveryValues,
                    null, null);
            GalleryFaceUtils.updateFileTypeOnMergeFaceWhenRecycle(itemObject, 2);
            return;
        }

        try {
            executeDbOperation(itemObject, data);
            // The thorough-delete branch removes the media file itself only for the two gallery
            // recycle types. Every other case, including recycle and recover, deletes only the
            // temp file recorded under FILE_TEMP.
            int flag = data.getInt(RECYCLE_FLAG_KEY, DEFAULT_FLAG);
            boolean isDeleteThrough = flag == DELETE_THOROUGH_FLAG;
            boolean isGalleryMedia = (itemObject instanceof GalleryRecycleImage)
                    || (itemObject instanceof GalleryRecycleVideo);
            if (isDeleteThrough && isGalleryMedia) {
                // A dirty value of 8 leaves the file in place and also returns before the change
                // notification below.
                if (((GalleryMediaItem) itemObject).getDirty() == 8) {
                    return;
                }
                GalleryMediaItem mediaObject = (GalleryMediaItem) itemObject;
                deleteFile(mediaObject.getFilePath(), false);
            } else {
                deleteTempFile(data);
            }
            // Batch callers set BATCH_NOTIFY so that the opening steps of a batch do not notify; a
            // missing key gives null, which does notify.
            String notifyStr = data.getString(BATCH_NOTIFY, null);
            if (!NOTIFY_BATCH_BEGIN.equals(notifyStr) && !NOTIFY_BATCH_BEGIN_FIRST.equals(notifyStr)) {
                resolver.notifyChange(GalleryMedia.URI, null);
            }
        } catch (SQLiteException e) {
            rollback(data);
            LOG.d("delete SQLiteException.");
        }
    }

    /**
     * Runs local-only recycling for a batch of the ContentValues that delete wrote, all inside one
     * transaction on database. Each entry's batch_recycle_opera_path is resolved to a media
     * object. The first entry that is not a LocalMediaItem aborts the batch with false, and
     * because setTransactionSuccessful was not reached, endTransaction rolls back the work done so
     * far. Entries whose doRecycleLocalOnly returns false are skipped and not queued for deletion.
     */
    public static boolean executeBatchRecycleLocalOnly(Context context, DataManager dataManager,
            SQLiteDatabase database, List<ContentValues> list) {
        if (list == null || dataManager == null || database == null) {
            LOG.e("executeBatchRecycleLocalOnly input parameters are illegal.");
            return false;
        }
        try {
            database.beginTransaction();
            LOG.d("begin recycleLocalOnly");
            try {
                List<String> pathList = new ArrayList<>(list.size());
                List<String> uuidList = new ArrayList<>(list.size());
                for (ContentValues values : list) {
                    Object path = values.get("batch_recycle_opera_path");
                    MediaObject itemObject = dataManager.getMediaObject(path instanceof String ? (String) path : null)
                            .orElse(null);
                    if (!(itemObject instanceof LocalMediaItem)) {
                        LOG.e("executeBatchRecycleLocalOnly item not instance of LocalMediaItem");
                        return false;
                    }
                    boolean result = itemObject.doRecycleLocalOnly(database, values);
                    if (!result) {
                        continue;
                    }
                    // Gallery items with a positive local media id are removed from the media
                    // store by that id; every other item is removed by its file path.
                    if (((itemObject instanceof GalleryMediaItem))
                            && (((GalleryMediaItem) itemObject).getLocalMediaId() > 0)) {
                        uuidList.add(Integer.toString(((GalleryMediaItem) itemObject).getLocalMediaId()));
                    } else {
                        pathList.add(((LocalMediaItem) itemObject).getFilePath());
                    }
                }
                // The media store deletes run before the transaction is marked successful, so an
                // exception from them lands in the catch blocks and the transaction rolls back.
                checkDeleteCount(context, pathList, uuidList);
                database.setTransactionSuccessful();
                return true;
            } catch (SQLiteException e) {
                LOG.d("executeBatchRecycleLocalOnly SQLiteException");
            } catch (Exception e) {
                LOG.d("executeBatchRecycleLocalOnly exception");
            } finally {
                // The distributed sync check runs after endTransaction whatever the outcome,
                // including the early false return inside the loop.
                database.endTransaction();
                DistributedDataSyncService.getInstance();
                if (DistributedDataSyncService.isNeedToSyncAfterDeleted()) {
                    GalleryLog.debug(TAG, "executeBatchRecycleLocalOnly:startDistributedSyncService");
                    DistributedDataSyncService.startDistributedSyncService(GalleryUtils.getContext());
                }
            }
        } catch (SQLiteException e) {
            LOG.d("executeBatchRecycleLocalOnly SQLiteException.");
        }
        return false;
    }

    /**
     * Deletes the media store rows for the recycled items through EXTERNAL_FILE_URI_SKIP_HW_CTRL,
     * using one IN clause per list with one placeholder per entry; for three ids the selection is
     * _id IN (?,?,?). Empty lists issue no query. A total below the number requested is only
     * logged and is not reported to the caller.
     */
    private static void checkDeleteCount(Context context, List<String> pathList, List<String> uuidList) {
        int pathCount = pathList.size();
        int uuidCount = uuidList.size();
        int deleteCount = 0;
        if (uuidCount > 0) {
            String selectionUuid =
                    "_id IN (" + TextUtils.join(",", Collections.nCopies(uuidCount, "?")) + ")";
            deleteCount += GalleryDatabaseUtils.delete(context.getContentResolver(),
                    EXTERNAL_FILE_URI_SKIP_HW_CTRL, selectionUuid, uuidList.toArray(new String[] {}));
        }
        if (pathCount > 0) {
            String selectionPath =
                    "_data IN (" + TextUtils.join(",", Collections.nCopies(pathCount, "?")) + ")";
            deleteCount += GalleryDatabaseUtils.delete(context.getContentResolver(),
                    EXTERNAL_FILE_URI_SKIP_HW_CTRL, selectionPath, pathList.toArray(new String[] {}));
        }
        if (deleteCount < pathCount + uuidCount) {
            LOG.w("executeBatchRecycleLocalOnly deleteCount does not match.");
        }
    }

    /**
     * Thin wrapper over the item's own local-only recycle. It returns 0 for a null item or a
     * SQLiteException, and otherwise whatever the item returns.
     */
    public static int executeRecycleLocalOnly(SQLiteDatabase db, MediaObject item, ContentValues values) {
        if (item == null) {
            LOG.d("item is null");
            return 0;
        }
        try {
            return item.recycleLocalOnly(db, values);
        } catch (SQLiteException e) {
            LOG.d("executeRecycleLocalCloud exception.");
        }
        return 0;
    }

    /**
     * Same wrapper shape for the item's cloud-only recycle: 0 for a null item or a
     * SQLiteException.
     */
    public static int executeRecycleCloudOnly(GalleryDatabaseHelper baseDbHelper, SQLiteDatabase db, MediaObject item,
            ContentValues values) {
        if (item == null) {
            return 0;
        }
        try {
            return item.recycleCloudOnly(baseDbHelper, db, values);
        } catch (SQLiteException e) {
            LOG.d("executeRecycleCloudOnly SQLiteException.");
        }
        return 0;
    }

    /**
     * Same wrapper shape for the item's hdc-only recycle: 0 for a null item or a SQLiteException.
     */
    public static int executeRecycleHdcOnly(GalleryDatabaseHelper baseDbHelper, SQLiteDatabase db, MediaObject item,
            ContentValues values) {
        if (item == null) {
            return 0;
        }
        try {
            return item.recycleHdcOnly(baseDbHelper, db, values);
        } catch (SQLiteException e) {
            LOG.d("executeRecycleCloudOnly SQLiteException.");
        }
        return 0;
    }

    /**
     * Splits a row into a cloud-only recycled copy within one transaction. The original row, found
     * by _id, loses its uniqueId and is marked dirty with a fresh timeStamp, and a filtered copy
     * of contentValues is inserted as a new row. Returns the new row id cast to int, or 0 on an
     * exception; db.insert reports failure as -1, which is returned as is. contentValues must hold
     * _id, since it is unboxed before the try.
     */
    public static int executeRecycleCloudOnly(GalleryDatabaseHelper baseDbHelper, SQLiteDatabase db,
            ContentValues contentValues) {
        if (baseDbHelper == null || db == null || contentValues == null) {
            LOG.e("dbHelper or database or values is null");
            return 0;
        }
        ContentValues mediaValues = new ContentValues();

        mediaValues.putNull("uniqueId");
        mediaValues.put("dirty", 1);
        mediaValues.put("timeStamp", System.currentTimeMillis());
        // The filter runs on a copy, so contentValues keeps the _id needed for the update below.
        ContentValues cv = new ContentValues(contentValues);
        filterRecycleCloudOnly(cv);
        db.beginTransaction();
        int mediaId = contentValues.getAsInteger("_id");
        try {
            baseDbHelper.update("gallery_media", mediaValues, "_id=?",
                    new String[]{String.valueOf(mediaId)});
            mediaId = (int) db.insert("gallery_media", null, cv);
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            LOG.d("executeRecycleCloudOnly error SQLiteException");
            return 0;
        } catch (Exception e) {
            LOG.d("executeRecycleCloudOnly error exception");
            return 0;
        } finally {
            db.endTransaction();
        }
        return mediaId;
    }

    /**
     * Same split as the cloud form, but for the hdc side. The original row gets hdc_unique_id 0
     * and hdc_local_media_id -1, its three hdc thumbnail and file id columns are nulled, and a
     * copy filtered by filterRecycleHdcOnly is inserted.
     */
    public static int executeRecycleHdcOnly(GalleryDatabaseHelper baseDbHelper, SQLiteDatabase db,
            ContentValues contentValues) {
        if (baseDbHelper == null || db == null || contentValues == null) {
            LOG.e("dbHelper or database or values is null");
            return 0;
        }
        ContentValues mediaValues = new ContentValues();

        mediaValues.put("hdc_unique_id", 0L);
        mediaValues.put("hdc_local_media_id", -1);

        mediaValues.putNull("hdcLcdThumbId");
        mediaValues.putNull("hdcThumbId");
        mediaValues.putNull("hdcFileId");

        mediaValues.put("dirty", 1);
        mediaValues.put("timeStamp", System.currentTimeMillis());
        ContentValues cv = new ContentValues(contentValues);
        filterRecycleHdcOnly(cv);
        db.beginTransaction();
        int mediaId = contentValues.getAsInteger("_id");
        try {
            baseDbHelper.update("gallery_media", mediaValues, "_id=?",
                    new String[]{String.valueOf(mediaId)});
            mediaId = (int) db.insert("gallery_media", null, cv);
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            LOG.d("executeRecycleHdcOnly error SQLiteException");
            return 0;
        } catch (Exception e) {
            LOG.d("executeRecycleHdcOnly error exception");
            return 0;
        } finally {
            db.endTransaction();
        }
        return mediaId;
    }

    /**
     * Rewrites a copied row into a recycle-bin row that has no local file. _id is dropped so
     * insert assigns a new one, local_media_id becomes -1, and LocalRecycledFile adjusts the media
     * type. _data points at the large thumbnail (thumbType 2), else the small one (thumbType 1),
     * else a synthetic "cloud-<albumId>-<uniqueId>" text (thumbType 0) with width and height 0.
     */
    public static void filterRecycleCloudOnly(ContentValues values) {
        if (values == null) {
            GalleryLog.debug(TAG, "filterRecycleCloudOnly cv is null");
            return;
        }
        values.remove("_id");
        values.put("local_media_id", -1);
        LocalRecycledFile.replaceMediaType(values);

        String thumbPath = null;
        String localBigThumbPath = values.getAsString("localBigThumbPath");
        String localThumbPath = values.getAsString("localThumbPath");
        // albumId is read before it is overwritten at the end, so the synthetic _data carries the
        // source album id.
        String cloudAlbumId = values.getAsString("albumId");
        String cloudUniqueId = values.getAsString("uniqueId");
        if (!TextUtils.isEmpty(localBigThumbPath)) {
            thumbPath = localBigThumbPath;
            values.put("_data", localBigThumbPath);
            values.put("thumbType", 2);
        } else if (!TextUtils.isEmpty(localThumbPath)) {
            thumbPath = localThumbPath;
            values.put("_data", localThumbPath);
            values.put("thumbType", 1);
        } else {
            values.put("_data", "cloud-" + cloudAlbumId + "-" + cloudUniqueId);
            values.put("thumbType", 0);
        }
        if (TextUtils.isEmpty(thumbPath)) {
            values.put("width", 0);
            values.put("height", 0);
        } else {
            // Width and height come from the chosen thumbnail file, not from the original media.
            GalleryUtils.resolveWidthAndHeight(values, thumbPath);
        }
        // The row is stamped as recycled now, with RECYCLE_FLAG_SYNCED and dirty 0, and moved to
        // album id default-album-3, the same id that isCloudRecycleFile checks for.
        values.put(RECYCLE_TIME, System.currentTimeMillis());
        values.put(RECYCLE_FLAG_KEY, RECYCLE_FLAG_SYNCED);
        values.put("dirty", 0);
        values.put("uniqueId", cloudUniqueId);
        values.put("albumId", "default-album-3");

    }

    /**
     * Hdc counterpart of filterRecycleCloudOnly, with the fallback _data taken from
     * HdcUtils.getDefaultHdcData. hdc_unique_id is unboxed to long, so values must contain it.
     */
    private static void filterRecycleHdcOnly(ContentValues values) {
        if (values == null) {
            GalleryLog.debug(TAG, "filterRecycleCloudOnly cv is null");
            return;
        }
        values.remove("_id");
        values.put("local_media_id", -1);
        LocalRecycledFile.replaceMediaType(values);

        String thumbPath = null;
        String localBigThumbPath = values.getAsString("localBigThumbPath");
        String localThumbPath = values.getAsString("localThumbPath");
        String cloudAlbumId = values.getAsString("albumId");
        long hdcUniqueId = values.getAsLong("hdc_unique_id");
        if (!TextUtils.isEmpty(localBigThumbPath)) {
            thumbPath = localBigThumbPath;
            values.put("_data", localBigThumbPath);
            values.put("thumbType", 2);
        } else if (!TextUtils.isEmpty(localThumbPath)) {
            thumbPath = localThumbPath;
            values.put("_data", localThumbPath);
            values.put("thumbType", 1);
        } else {
            values.put("_data", HdcUtils.getDefaultHdcData(cloudAlbumId, hdcUniqueId));
            values.put("thumbType", 0);
        }
        if (TextUtils.isEmpty(thumbPath)) {
            values.put("width", 0);
            values.put("height", 0);
        } else {
            GalleryUtils.resolveWidthAndHeight(values, thumbPath);
        }
        values.put(RECYCLE_TIME, System.currentTimeMillis());
        values.put(RECYCLE_FLAG_KEY, RECYCLE_FLAG_SYNCED);
        values.put("dirty", 0);
        values.put("hdc_unique_id", hdcUniqueId);
        values.put("albumId", "default-album-3");

    }

    /**
     * Finishes a cloud recovery in one transaction: deletes the recycle row given by _id and
     * updates the row given by local_target_id with the remaining values. Both keys are removed
     * from contentValues, so the caller sees it changed. Returns the smaller of the two counts: 1
     * means both statements hit a row, and 0 means at least one did not or an exception occurred.
     */
    public static int executeRecoverCloud(GalleryDatabaseHelper baseDbHelper, SQLiteDatabase database,
            ContentValues contentValues) {
        if (baseDbHelper == null || contentValues == null || database == null) {
            return 0;
        }
        int newId = INVALID_VALUE;
        int mediaId = INVALID_VALUE;
        if (contentValues.containsKey("_id")) {
            mediaId = contentValues.getAsInteger("_id");
        }
        if (contentValues.containsKey("local_target_id")) {
            newId = contentValues.getAsInteger("local_target_id");
        }

        contentValues.remove("_id");
        contentValues.remove("local_target_id");
        database.beginTransaction();
        try {
            int deleteResult = baseDbHelper.delete("gallery_media", "_id = ?",
                    new String[]{String.valueOf(mediaId)});
            int updateResult = baseDbHelper.update("gallery_media", contentValues,
                    "_id = ?", new String[]{String.valueOf(newId)});
            database.setTransactionSuccessful();
            return deleteResult > updateResult ? updateResult : deleteResult;
        } catch (SQLiteException e) {
            LOG.d("executeRecoverCloud SQLiteException");
        } catch (Exception e) {
            GalleryLog.debug(TAG, "executeRecoverCloud exception:");
        } finally {
            database.endTransaction();
        }
        return 0;
    }

    /**
     * Decides whether recycling touches only the local copy. For a GalleryMediaItem the result is
     * true only when isChecked is false and the item has a non-empty uniqueId or a non-zero hdc
     * unique id; for example, isChecked false, uniqueId empty and hdcUniqueId 5 gives true. Other
     * LocalMediaItems are local-only whenever isChecked is false, and anything else, including
     * null, gives false. The GalleryMediaItem test comes first, so such items never reach the
     * LocalMediaItem rule.
     */
    public static boolean isRecycleLocalOnly(boolean isChecked, MediaObject itemObject) {
        if (itemObject != null && (itemObject instanceof GalleryMediaItem)) {
            GalleryMediaItem item = (GalleryMediaItem) itemObject;
            String uniqueId = item.getUniqueId();
            long hdcUniqueId = item.getHdcUniqueId();
            return isChecked || (TextUtils.isEmpty(uniqueId) && hdcUniqueId == 0L) ? false
                    : true;
        } else if (itemObject != null && (itemObject instanceof LocalMediaItem)) {
            LOG.d("object instanceOf LocalMediaItem");
            // always local-only if no IS_CHECKED is true
            return !isChecked;
        } else {
            return false;
        }
    }

    /**
     * Only a GalleryMediaItem can be a recycle item; its stored recycleFlag is tested.
     */
    public static boolean isRecycleItem(MediaObject object) {
        if (object instanceof GalleryMediaItem) {
            int recycleFlag = ((GalleryMediaItem) object).getRecycleFlag();
            return isRecycleItem(recycleFlag);
        }
        return false;
    }

    /**
     * True for the five column states that the NORMAL_EXCLUDE clause matches: 2, 1, -1, -2 and -4.
     * States 0 and -3 are not recycle items. Here RECYCLE_FLAG stands for the column value 2, the
     * same as RECYCLE_FLAG_LOCAL.
     */
    public static boolean isRecycleItem(int recycleFlag) {
        return (recycleFlag == RecycleUtils.RECYCLE_FLAG || recycleFlag == RecycleUtils.RECYCLE_FLAG_SYNCED)
                || (recycleFlag == RecycleUtils.RECYCLE_FLAG_UNSYNCED
                        || recycleFlag == RecycleUtils.RECYCLE_FLAG_DELETE_UNSYNCED
                        || recycleFlag == RecycleUtils.RECYCLE_FLAG_HARD_DELETE_UNSYNCED);
    }

    /**
     * Dispatches on the action code in data; null data or a missing key mean DEFAULT_FLAG, which
     * is delete. Thorough delete and recover are applied only to items implementing IRecycle and
     * do nothing for other items. Recycle and delete are called on any MediaObject.
     */
    public static void executeDbOperation(MediaObject itemObject, Bundle data) {
        if (itemObject == null) {
            GalleryLog.debug(TAG, "executeDbOperation itemObject is null.");
            return;
        }
        int recycleFlag = DEFAULT_FLAG;
        if (data != null) {
            recycleFlag = data.getInt(RECYCLE_FLAG_KEY, DEFAULT_FLAG);
        }
        switch (recycleFlag) {
            case DELETE_THOROUGH_FLAG:
                if (itemObject instanceof IRecycle) {
                    ((IRecycle) itemObject).onDeleteThrough(data);
                }
                break;
            case RECYCLE_FLAG:
                itemObject.recycle(data);
                break;
            case RECOVERY_FLAG:
                if (itemObject instanceof IRecycle) {
                    ((IRecycle) itemObject).onRecover(data);
                }
                break;
            case DELETE_FLAG:
            default:
                itemObject.delete();
                break;
        }
    }

    /**
     * Reverses getRecycleNameFromMap. Any text after the last '.' (the plain suffix some names
     * carry) is dropped, the rest is Base32-decoded and split on '|'. Null input, or decoded text
     * matching neither REGX (eight fields) nor REGX_FOR_OLD (seven fields, no unique id), yields
     * an empty map. Numeric fields are parsed with a fallback of 0, and text fields are kept as
     * strings.
     */
    public static LinkedHashMap<Integer, Object> getOriginFileInfoFromRecycleName(String recycleName) {
        if (recycleName == null) {
            return new LinkedHashMap<Integer, Object>();
        }
        String decodedName = recycleName;
        if (recycleName.contains(".")) {
            decodedName = recycleName.substring(0, recycleName.lastIndexOf('.'));
        }
        decodedName = Base32.decode(decodedName);
        if (!decodedName.matches(REGX) && !decodedName.matches(REGX_FOR_OLD)) {
            return new LinkedHashMap<Integer, Object>();
        }

        LinkedHashMap<Integer, Object> objectLinkedHashMap =
                new LinkedHashMap<Integer, Object>(INITIAL_CAPACITY);
        String[] values = decodedName.split("\\|");
        // A seven-field old-format name gets a null unique id appended, so that index
        // UNIQUE_ID_KEY exists. For example, "1|0|12|1000|IMG|.jpg|image/jpeg" maps its unique id
        // to null.
        if (values.length < UNIQUE_ID_KEY) {
            return new LinkedHashMap<Integer, Object>();
        } else if (values.length < UNIQUE_ID_KEY + 1) {
            values = GalleryUtils.arraysCombine(values, new String[] {null});
        }
        String uniqueId = values[UNIQUE_ID_KEY];
        objectLinkedHashMap.put(MEDIA_TYPE_KEY, Utils.parseIntSafely(values[MEDIA_TYPE_KEY], 0));
        objectLinkedHashMap.put(ORIENTATION_KEY, Utils.parseIntSafely(values[ORIENTATION_KEY], 0));
        objectLinkedHashMap.put(LOCAL_MEDIA_ID_KEY, Utils.parseIntSafely(values[LOCAL_MEDIA_ID_KEY], 0));
        objectLinkedHashMap.put(RECYCLE_TIME_KEY, Utils.parseLongSafely(values[RECYCLE_TIME_KEY], 0L));
        objectLinkedHashMap.put(NAME_KEY, values[NAME_KEY]);
        objectLinkedHashMap.put(SURFIX_KEY, values[SURFIX_KEY]);
        objectLinkedHashMap.put(MIME_TYPE_KEY, values[MIME_TYPE_KEY]);
        objectLinkedHashMap.put(UNIQUE_ID_KEY, uniqueId);
        return objectLinkedHashMap;
    }

    /**
     * Eight '|'-separated non-empty fields, where media type, local id and recycle time must be
     * digits; the old form lacks the final unique id field.
     */
    private static final String REGX = "\\d+\\|.+\\|\\d+\\|\\d+\\|.+\\|.+\\|.+\\|.+";
    private static final String REGX_FOR_OLD = "\\d+\\|.+\\|\\d+\\|\\d+\\|.+\\|.+\\|.+";

    /**
     * A null or empty value is not a batch end.
     */
    public static boolean isBatchEnd(String batchNotify) {
        if (TextUtils.isEmpty(batchNotify)) {
            return false;
        }
        return NOTIFY_BATCH_STEP.equals(batchNotify) || NOTIFY_BATCH_END.equals(batchNotify);
    }

    /**
     * Builds the encoded recycle file name for a MediaItem from its type, rotation, local id, the
     * given time and title, its suffix, MIME type and unique id. A null item gives an empty
     * string. When the suffix is .mpg, compared without case, it is also appended in plain after
     * the encoded text.
     */
    public static String getRecycleName(Bundle data, MediaItem item, long recycledTime, String title) {
        if (item == null) {
            GalleryLog.debug(TAG, "getRecycleName item is null.");
            return "";
        }
        LinkedHashMap<Integer, Object> nameMap = new LinkedHashMap<Integer, Object>(INITIAL_CAPACITY);
        boolean isCoreItem = item instanceof GalleryMediaItem;
        boolean isInvalidLocalIdItem = false;
        // A GalleryMediaItem whose local media id is -4 is recorded with local id 0, and its
        // suffix comes from the display name instead of the file path.
        if (isCoreItem) {
            isInvalidLocalIdItem = ((GalleryMediaItem) item).getLocalMediaId() == -4;
        }
        // Media type 2 is recorded as 1 and every other type is kept as is, so the name never
        // holds type 2.
        int type = item.getMediaType() == MEDIA_ITEM_GET_TYPE_TWO ? 1 : item.getMediaType();
        nameMap.put(MEDIA_TYPE_KEY, type);
        if (isCoreItem) {
            nameMap.put(ORIENTATION_KEY, item.getRotation());
            if (isInvalidLocalIdItem) {
                nameMap.put(LOCAL_MEDIA_ID_KEY, 0);
            } else {
                nameMap.put(LOCAL_MEDIA_ID_KEY, ((GalleryMediaItem) item).getLocalMediaId());
            }
        } else {
            nameMap.put(ORIENTATION_KEY, item.getRotation());
            nameMap.put(LOCAL_MEDIA_ID_KEY, item.getId());
        }
        nameMap.put(RECYCLE_TIME_KEY, recycledTime);
        nameMap.put(NAME_KEY, title);
        String surfix = getSurfix(item, isInvalidLocalIdItem);
        nameMap.put(SURFIX_KEY, surfix);
        nameMap.put(MIME_TYPE_KEY, item.getMimeType());

        // The unique id is taken only when IS_CHECKED is true; otherwise it stays null and is
        // written as the text "null". Items that are not LocalMediaItems get "0".
        // isInvalidUniqueId rejects both texts.
        if (item instanceof LocalMediaItem) {
            String uniqueId = null;
            boolean isChecked = BundleUtils.getBoolean(data, "IS_CHECKED");
            if (isChecked) {
                LocalMediaItem localAlbumItem = (LocalMediaItem) item;
                uniqueId = localAlbumItem.getUniqueId();
            }
            if (uniqueId != null && uniqueId.length() == 0) {
                LOG.w("error uniqueId is empty string. Id : " + item.getId() + ", filePath :" + item.getFilePath());
            }
            nameMap.put(UNIQUE_ID_KEY, uniqueId);
        } else {
            nameMap.put(UNIQUE_ID_KEY, "0");
            LOG.w("wrong media item in getRecycleName");
        }
        if (surfix != null && surfix.equalsIgnoreCase(MPG_FORMAT)) {
            return getRecycleNameFromMap(nameMap, surfix);
        }
        return getRecycleNameFromMap(nameMap);
    }

    /**
     * Builds the same name from a media store row. The suffix comes from the last '.' in _data,
     * else .gallery, and a missing media type defaults to 1. Orientation and local_media_id are
     * taken as stored, so an absent column is written as "null". uniqueId is used whenever the key
     * exists, even with a null value; otherwise "0" is written.
     */
    public static String getRecycleName(ContentValues values, long recycledTime, String title) {
        if (values == null) {
            LOG.d("values is null");
            return "";
        }

        String sourcePath = values.getAsString("_data");
        int posSuffix = sourcePath == null ? -1 : sourcePath.lastIndexOf('.');
        String surfix = posSuffix != -1 ? sourcePath.substring(posSuffix) : DEFAULT_SURFIX;

        Integer mediaType = values.getAsInteger("media_type");
        if (mediaType == null) {
            GalleryLog.debug(TAG, "in contentValues, media_type is null");
            mediaType = 1;
        }
        int type = mediaType == MEDIA_ITEM_GET_TYPE_TWO ? 1 : mediaType;
        LinkedHashMap<Integer, Object> nameMap = new LinkedHashMap<Integer, Object>(INITIAL_CAPACITY);
        nameMap.put(MEDIA_TYPE_KEY, type);
        nameMap.put(ORIENTATION_KEY, values.getAsInteger("orientation"));
        nameMap.put(LOCAL_MEDIA_ID_KEY, values.getAsInteger("local_media_id"));
        nameMap.put(RECYCLE_TIME_KEY, recycledTime);
        nameMap.put(NAME_KEY, title);
        nameMap.put(SURFIX_KEY, surfix);
        nameMap.put(MIME_TYPE_KEY, values.getAsString("mime_type"));
        if (values.containsKey("uniqueId")) {
            nameMap.put(UNIQUE_ID_KEY, values.getAsString("uniqueId"));
        } else {
            nameMap.put(UNIQUE_ID_KEY, "0");
        }
        if (surfix != null && surfix.equalsIgnoreCase(MPG_FORMAT)) {
            return getRecycleNameFromMap(nameMap, surfix);
        }
        return getRecycleNameFromMap(nameMap);
    }

    /**
     * Hdc variant of the ContentValues form: the local id comes from hdc_local_media_id and the
     * unique id from hdc_unique_id.
     */
    public static String getHdcRecycleName(ContentValues values, long recycledTime, String title) {
        if (values == null) {
            LOG.d("values is null");
            return "";
        }

        String sourcePath = values.getAsString("_data");
        int posSuffix = sourcePath == null ? -1 : sourcePath.lastIndexOf('.');
        String surfix = posSuffix != -1 ? sourcePath.substring(posSuffix) : DEFAULT_SURFIX;

        Integer mediaType = values.getAsInteger("media_type");
        if (mediaType == null) {
            GalleryLog.debug(TAG, "in contentValues, media_type is null");
            mediaType = 1;
        }
        int type = mediaType == MEDIA_ITEM_GET_TYPE_TWO ? 1 : mediaType;
        LinkedHashMap<Integer, Object> nameMap = new LinkedHashMap<Integer, Object>(INITIAL_CAPACITY);
        nameMap.put(MEDIA_TYPE_KEY, type);
        nameMap.put(ORIENTATION_KEY, values.getAsInteger("orientation"));
        nameMap.put(LOCAL_MEDIA_ID_KEY, values.getAsInteger("hdc_local_media_id"));
        nameMap.put(RECYCLE_TIME_KEY, recycledTime);
        nameMap.put(NAME_KEY, title);
        nameMap.put(SURFIX_KEY, surfix);
        nameMap.put(MIME_TYPE_KEY, values.getAsString("mime_type"));
        if (values.containsKey("hdc_unique_id")) {
            nameMap.put(UNIQUE_ID_KEY, values.getAsString("hdc_unique_id"));
        } else {
            nameMap.put(UNIQUE_ID_KEY, "0");
        }
        if (surfix != null && surfix.equalsIgnoreCase(MPG_FORMAT)) {
            return getRecycleNameFromMap(nameMap, surfix);
        }
        return getRecycleNameFromMap(nameMap);
    }

    /**
     * For example, "/DCIM/IMG_1.JPG" gives ".JPG"; a null path, or one with no '.', gives
     * DEFAULT_SURFIX.
     */
    private static String getSurfix(MediaItem item, boolean isInvalidLocalIdItem) {
        String surfixOfFile = isInvalidLocalIdItem ? item.getDisplayName() : item.getFilePath();
        int posSuffix = surfixOfFile == null ? -1 : surfixOfFile.lastIndexOf('.');
        return posSuffix != -1 ? surfixOfFile.substring(posSuffix) : DEFAULT_SURFIX;
    }

    /**
     * Shortens name until its Base32 form is at most RECYCLE_FILE_NAME_LIMIT_LENGTH characters. It
     * cuts by the ratio of the limit to the encoded length, then checks again by recursion. For a
     * 50-character name whose encoding has 80 characters, the ratio is 65/80 = 0.8125, so the name
     * is cut to floor(50 * 0.8125) = 40 characters before the next check. Null gives an empty
     * string.
     */
    public static String getLimitedName(String name) {
        if (name == null) {
            LOG.d("name is null");
            return "";
        }

        int nameLength = name.length();
        double encodeLength = Base32.encode(name).length();
        if (encodeLength > RECYCLE_FILE_NAME_LIMIT_LENGTH) {
            double proportion = (RECYCLE_FILE_NAME_LIMIT_LENGTH / encodeLength);
            return getLimitedName(name.substring(0, (int) Math.floor(nameLength * proportion)));
        }
        return name;
    }

    /**
     * Joins map.get(0) through map.get(size - 1) with '|', so the keys must be the consecutive
     * integers from 0, and null values become the text "null". The joined text, for example
     * "1|90|12|1000|IMG|.jpg|image/jpeg|null", is then Base32-encoded.
     */
    public static String getRecycleNameFromMap(LinkedHashMap<Integer, Object> map) {
        if (map == null) {
            LOG.d("map is null");
            return "";
        }
        StringBuilder nameString = new StringBuilder(INITIAL_CAPACITY);
        int size = map.size();
        for (int i = 0; i < size; i++) {
            nameString.append(map.get(i));
            if (i != size - 1) {
                nameString.append(RECYCLE_FILE_NAME_SEPARATOR);
            }
        }
        return Base32.encode(nameString.toString());
    }

    /**
     * The suffix is appended after encoding; getOriginFileInfoFromRecycleName strips it again at
     * the last '.'. A null map gives an empty result whatever the suffix.
     */
    public static String getRecycleNameFromMap(LinkedHashMap<Integer, Object> map, String suffix) {
        String temp = getRecycleNameFromMap(map);
        if (TextUtils.isEmpty(temp)) {
            return "";
        }
        if (TextUtils.isEmpty(suffix)) {
            LOG.d("suffix is null");
            return temp;
        }
        temp += suffix;
        return temp;
    }

    /**
     * Picks the bin for the storage that holds sourcePath. The first inner or outer storage whose
     * path is a prefix of sourcePath gets its GALLERY_RECYCLE_BIN_DIR, resolved to a sub-bin by
     * SubBinManager. When none matches, the storage and source paths are logged and the inner
     * storage's bin is returned without sub-bin resolution; if that storage is unavailable the
     * result is empty.
     */
    public static String getGalleryRecycleBinDir(String sourcePath) {
        if (sourcePath == null) {
            LOG.e("sourcePath == null");
            return "";
        }
        List<GalleryStorage> galleryStorages =  GalleryStorageManager.getInstance().getInnerAndOuterStorage();
        for (GalleryStorage item : galleryStorages) {
            boolean flag = (item != null) && (item.getPath() != null);
            if (flag) {
                if (sourcePath.startsWith(item.getPath())) {
                    String root = item.getPath() + GALLERY_RECYCLE_BIN_DIR;
                    return SubBinManager.getInstance().getRecycleSubBinPath(root);
                }
            }
        }
        for (GalleryStorage item : galleryStorages) {
            if (item != null && item.getPath() != null) {
                LOG.d("storage path is " + item.getPath());
            }
            LOG.d("source path is " + sourcePath);
        }
        GalleryStorage item = GalleryStorageManager.getInstance().getInnerGalleryStorage();
        boolean isLegal = (item != null) && (item.getPath() != null);
        if (isLegal) {
            return item.getPath() + GALLERY_RECYCLE_BIN_DIR;
        } else {
            LOG.e("galleryStorages list is illegal");
            return "";
        }
    }

    /**
     * Chooses where a recycled IRecycle item is restored. A null source path falls back to the
     * local path of the item's source album id, so the item must then be a GalleryMediaItem, as it
     * is cast. A source id starting with default-album- is mapped the same way. Both results go
     * under the inner storage root, or are just that root when no local path is known. A source
     * path under a current storage is returned unchanged, and any other is re-rooted onto the
     * inner storage by handleInnerPath.
     */
    public static String getRecoverDir(MediaItem item) {
        if (!(item instanceof IRecycle)) {
            LOG.e("getRecoverDir wrong mediaItem");
            return "";
        }

        String innerRootPath = "";
        GalleryStorage galleryStorage = GalleryStorageManager.getInstance().getInnerGalleryStorage();
        if (galleryStorage != null && galleryStorage.getPath() != null) {
            innerRootPath = galleryStorage.getPath();
        }
        String sourcePath = ((IRecycle) item).getSourcePath();
        if (sourcePath == null) {
            if (TextUtils.isEmpty(innerRootPath)) {
                LOG.e("getRecoverDir with wrong innerRootPath");
                return "";
            }
            String source = ((GalleryMediaItem) item).getSourceAlbumId();
            String pathId = CloudAlbumIdUtils.getLPath(source);
            if (!TextUtils.isEmpty(pathId)) {
                return innerRootPath + concatSeparator(pathId);
            } else {
                LOG.e("getRecoverDir with null sourcePath");
                return innerRootPath;
            }
        }
        boolean isClouds = sourcePath.startsWith("default-album-");
        if (isClouds) {
            if (TextUtils.isEmpty(innerRootPath)) {
                LOG.e("getRecoverDir with wrong innerRootPath");
                return "";
            }
            String pathId = CloudAlbumIdUtils.getLPath(sourcePath);
            if (!TextUtils.isEmpty(pathId)) {
                return innerRootPath + concatSeparator(pathId);
            } else {
                LOG.e("getRecoverDir with wrong sourcePath: " + sourcePath);
                return innerRootPath;
            }
        }
        List<GalleryStorage> galleryStorages =  GalleryStorageManager.getInstance().getInnerAndOuterStorage();
        for (GalleryStorage item1 : galleryStorages) {
            if (item1 != null && item1.getPath() != null) {
                LOG.d("storage path is " + item1.getPath());
                if (sourcePath.startsWith(item1.getPath())) {
                    return sourcePath;
                }
            }
            LOG.d("source path is " + sourcePath);
        }

        return handleInnerPath(innerRootPath, sourcePath);
    }

    /**
     * Ensures a leading separator, so the result can be appended to a root path.
     */
    private static String concatSeparator(String path) {
        if (!path.startsWith(File.separator)) {
            return File.separator + path;
        }
        return path;
    }

    /**
     * Drops a /storage/emulated/ or /storage/ prefix and then the volume segment, and appends the
     * remainder to innerRootPath. For "/storage/emulated/0/DCIM/a.jpg", the prefix leaves
     * "0/DCIM/a.jpg"; the first '/' is at index 1, so "/DCIM/a.jpg" is appended. An empty
     * innerRootPath gives an empty result.
     */
    private static String handleInnerPath(String innerRootPath, String sourcePath) {
        if (!TextUtils.isEmpty(innerRootPath)) {
            int index = 0;
            if (sourcePath.startsWith("/storage/emulated/")) {
                index = sourcePath.lastIndexOf("/storage/emulated/")
                        + "/storage/emulated/".length();
            } else if (sourcePath.startsWith("/storage/")) {
                index = sourcePath.lastIndexOf("/storage/") + "/storage/".length();
            } else {
                LOG.d("invalid sourcePath: " + sourcePath);
            }
            // When there is no prefix, or the prefix ends the path, the whole path is kept.
            if (index > 0 && index < sourcePath.length()) {
                sourcePath = sourcePath.substring(index);
            } else {
                sourcePath = sourcePath.substring(0);
            }
            // skip the storage volume section
            int twoSectionsIndex = sourcePath.indexOf(File.separator);
            // When the path already starts with '/', indexOf returns 0 and nothing is cut, so a
            // path with neither prefix keeps its first segment.
            index = twoSectionsIndex > 0 ? twoSectionsIndex : 0;
            sourcePath = sourcePath.substring(index);
            if (!TextUtils.isEmpty(sourcePath)) {
                if (!sourcePath.startsWith(File.separator)) {
                    sourcePath = File.separator + sourcePath;
                }
            }
            return innerRootPath + sourcePath;
        }
        return "";
    }

    /**
     * Accepts files in a recycle directory whose Base32-decoded names match the current or the old
     * recycle-name pattern, and rejects names of one character or less. Inside a directory whose
     * path contains /Pictures/hiddenAlbum, the HIDE_ patterns are used instead; they allow any
     * text in the third field rather than only digits.
     */
    public static class RecycleFileNameFilter implements FilenameFilter {
        @Override
        public boolean accept(java.io.File dir, String name) {
            if (!TextUtils.isEmpty(name) && name.length() > 1) {
                String filePath = Base32.decode(name);
                boolean isHidden = false;
                if (dir != null && !TextUtils.isEmpty(dir.getPath())
                        && dir.getPath().contains("/Pictures/hiddenAlbum")) {
                    isHidden = true;
                }
                if ((filePath != null && filePath.matches(isHidden ? HIDE_REGX : REGX) ? false : true)
                        && !filePath.matches(isHidden ? HIDE_REGX_FOR_OLD : REGX_FOR_OLD)) {
                    LOG.w("accpet failed. fileName is " + filePath);
                    return false;
                } else {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Hidden-album forms of REGX and REGX_FOR_OLD, in which the third field may be any non-empty
     * text.
     */
    public static final String HIDE_REGX = "\\d+\\|.+\\|.+\\|\\d+\\|.+\\|.+\\|.+\\|.+";
    public static final String HIDE_REGX_FOR_OLD = "\\d+\\|.+\\|.+\\|\\d+\\|.+\\|.+\\|.+";

    /**
     * Only a 64-character id counts as valid, so "0", "", "null" and null are all rejected; null
     * is caught by isEmpty before length() is called.
     */
    public static boolean isInvalidUniqueId(String uniqueId) {
        return INVALID_UNIQUE_ID.equals(uniqueId) // "0"
                || TextUtils.isEmpty(uniqueId) // ""
                || NULL_UNIQUE_ID.equalsIgnoreCase(uniqueId) // "null"
                || uniqueId.length() != 64; // error uniqueId length
    }

    /**
     * Returns id-to-media-type pairs for the rows matching selection. Rows come from
     * GalleryMedia.URI or, when isMPathItem is set, from the external file URI, with DataUtils'
     * extra clause and an _id bound below 1000000000 appended to the selection. A null resolver
     * gives an empty array, a SQLiteException keeps whatever was read so far, and the cursor is
     * closed in the finally block. A repeated id keeps the last type read.
     */
    public static SparseIntArray queryMediaIdTypeArray(ContentResolver resolver, String selection, String[] args,
            boolean isMPathItem) {
        if (resolver == null) {
            LOG.e("resolver is null");
            return new SparseIntArray();
        }
        Uri targetUri = GalleryMedia.URI;
        String[] projection = {"_id", "media_type"};
        String whereString = selection;
        if (isMPathItem) {
            targetUri = DataUtils.EXTERNAL_FILE_URI;
            projection = new String[] {"_id", "media_type"};
            whereString += DataUtils.APPEND_WHERE_CLAUSE_FOR_MP + " AND _id < 1000000000";
        }

        // key : id, value : mediaType
        SparseIntArray list = new SparseIntArray();
        Cursor cursor = null;
        try {
            cursor = resolver.query(targetUri, projection, whereString, args, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    list.put(cursor.getInt(0), cursor.getInt(1));
                }
            }
        } catch (SQLiteException e) {
            LOG.w("queryMediaIdTypeArray SQLiteException. whereArgs = " + Arrays.asList(args).toString());
        } finally {
            Utils.closeSilently(cursor);
        }
        return list;
    }

    /**
     * Recycles every id in globalMediaType one path at a time, passing one shared Bundle that
     * carries RECYCLE_FLAG, paste state 2 and the local-only choice; local-only also forces
     * IS_CHECKED to false. Type 1 takes the image path and any other type the video path. The
     * local image and video roots are used when isMPathItem is set, and the gallery roots
     * otherwise.
     */
    public static void recyclePhotoItem(DataManager dataManager, SparseIntArray globalMediaType, MenuExecutor menu,
            boolean isLocalRecycleOnly, boolean isMPathItem) {
        if (globalMediaType == null) {
            return;
        }
        Bundle batchFileData = new Bundle();
        batchFileData.putInt(RECYCLE_FLAG_KEY, RecycleUtils.RECYCLE_FLAG);
        batchFileData.putInt("key-pastestate", 2);
        batchFileData.putBoolean(RECYCLE_LOCAL_ONLY, isLocalRecycleOnly);
        if (isLocalRecycleOnly) {
            batchFileData.putBoolean("IS_CHECKED", false);
        }
        int size = globalMediaType.size();
        for (int i = 0; i < size; i++) {
            int mediaId = globalMediaType.keyAt(i);
            int mediaType = globalMediaType.valueAt(i);
            boolean isImage = mediaType == 1;
            Path path = isMPathItem ? LocalImage.ITEM_PATH : GalleryImage.IMAGE_PATH;
            Path videoPath = isMPathItem ? LocalVideo.ITEM_PATH : GalleryVideo.VIDEO_PATH;
            if (!isImage) {
                path = videoPath;
            }
            RecycleUtils.recyclePhotoItem(dataManager, batchFileData, path.getChild(mediaId), menu);
        }
    }

    /**
     * Wraps one path in a list and calls clearObject on it, then calls initPaste and paste on the
     * data manager, in that order.
     */
    public static void recyclePhotoItem(DataManager dataManager, Bundle batchFileData, Path path, MenuExecutor menu) {
        if (dataManager == null || path == null) {
            GalleryLog.debug(TAG, "recyclePhotoItem datamanager or path is null.");
            return;
        }
        ArrayList<Path> globalList = new ArrayList<Path>(INITIAL_CAPACITY);
        globalList.add(path);
        path.clearObject();
        dataManager.initPaste(batchFileData, menu, globalList, null);
        dataManager.paste(path, batchFileData, menu);
    }

    /**
     * Removes latitude and longitude from the given values object itself before formatting, so the
     * caller's values lose those keys.
     */
    public static String getPrintableContentValues(ContentValues values) {
        if (values == null) {
            return "";
        }
        values.remove("latitude");
        values.remove("longitude");
        return values.toString();
    }

    /**
     * Moves the item's file into the recycle bin without touching the database. RECYCLE_TIME is
     * stored in data first, even when the move later fails, and a missing source file sets
     * key-source-not-exist and returns false. On success, FILE_SOURCE and FILE_RENAMETO record
     * both paths, which rollback(Bundle) needs in order to undo the move.
     */
    public static boolean recycleFileOnly(DataManager dataManager, Bundle data, Path path) {
        if (dataManager == null || path == null || data == null) {
            GalleryLog.error(TAG, "recycleFileOnly, input parameter is null.");
            return false;
        }
        MediaObject itemObject = dataManager.getMediaObject(path).orElse(null);
        if (!(itemObject instanceof MediaItem)) {
            GalleryLog.error(TAG, "recycleFileOnly, it's not a mediaItem.");
            return false;
        }

        final MediaItem item = (MediaItem) itemObject;
        final long time = System.currentTimeMillis();
        data.putLong(RECYCLE_TIME, time);
        final File sourceFile = new File(item.getFilePath());
        if (!(sourceFile.exists())) {
            data.putBoolean("key-source-not-exist", true);
            GalleryLog.debug(TAG, "recycleFileOnly, sourceFile is not exit.");
            return false;
        }

        // The same time value goes into the encoded name and into data.
        final String fileName = getLimitedName(item.getName());
        final String recycleFileName = RecycleUtils.getRecycleName(data, item, time, fileName);
        String recycleBinDir = RecycleUtils.getGalleryRecycleBinDir(sourceFile.getPath());
        final File recycleFile = new File(recycleBinDir + recycleFileName);
        // Creates the bin directory if needed; a failed mkdirs then shows up as a failed rename
        // below.
        final File dir = new File(recycleFile.getParent());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (!sourceFile.renameTo(recycleFile)) {
            GalleryLog.error(TAG, "recycleFileOnly, renameTo failed.");
            return false;
        }
        data.putString(FILE_SOURCE, sourceFile.getPath());
        data.putString(FILE_RENAMETO, recycleFile.getPath());
        return true;
    }

    /**
     * Recycles a media store row whose file has a hidden backup beside it, named ".name.hwbk". The
     * backup, not the source, is renamed into the recycle bin, and a recycle record is then
     * inserted through LocalRecycledFile with the name, time, title and bin directory. No record
     * is written when the backup is missing or the rename fails. values must hold _data.
     */
    public static void recyclePhotoNotInGallery(ContentResolver resolver, ContentValues values) {
        if (values == null || resolver == null) {
            return;
        }
        long time = System.currentTimeMillis();
        File sourceFile = new File(values.getAsString("_data"));
        File backupFile = new File(genBackupFileName(sourceFile));
        if (!backupFile.exists()) {
            return;
        }
        String fileName = GalleryUtils.getTitleFromDisplayName(sourceFile.getName());
        fileName = RecycleUtils.getLimitedName(fileName);
        String recycleFileName = RecycleUtils.getRecycleName(values, time, fileName);
        String dir = RecycleUtils.getGalleryRecycleBinDir(sourceFile.getPath());
        final File recycleFile = new File(dir + recycleFileName);
        // finally rename to recycle aim name
        File parentDir = new File(recycleFile.getParent());
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }
        // A failed rename leaves the backup where it was and returns quietly.
        boolean successed = backupFile.renameTo(recycleFile);
        if (!successed) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(RECYCLE_FILE_NAME, recycleFileName);
        bundle.putLong(RECYCLE_TIME, time);
        bundle.putString(TITLE, values.getAsString("title"));
        bundle.putString(EXTRA_RECYCLE_BIN_DIR, dir);
        // The columns listed in removeNotUseValues are stripped before the insert, which changes
        // values for the caller as well.
        removeNotUseValues(values);
        LocalRecycledFile.insert(resolver, values, bundle);
        LabelUtils.setLabelWithHighLevel(GalleryUtils.getContext(), recycleFile);
    }

    private static void removeNotUseValues(ContentValues values) {
        if (values == null) {
            return;
        }
        values.remove("description");
        values.remove("bucket_display_name");
        values.remove("storage_id");
        values.remove("is_hw_privacy");
        values.remove("is_hw_favorite");
        values.remove("contenturi");
        values.remove("special_file_list");
        values.remove("special_file_offset");
        values.remove("expand");
        values.remove("last_update_time");
        values.remove("search_data_status");
        values.remove("location_key");
    }

    /**
     * For example, "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM/.a.jpg.hwbk"; null gives an empty
     * string.
     */
    public static String genBackupFileName(File sourceFile) {
        return sourceFile == null ? "" : sourceFile.getParent() + "/" + "." + sourceFile.getName() + ".hwbk";
    }

    /**
     * Writes recycle values onto an existing gallery_media row. _id, local_media_id and
     * hdc_local_media_id must be present, since they are unboxed to int. _id is removed and used
     * as the row key, and a local_media_id other than -1 is stored as 0. Optionally removes the
     * media store record by sourcePath and the search index entry for the row, and always passes
     * hdcLocalMediaId with state 1 to HdcMenuOperationManager.
     */
    public static void recycleItem(ContentValues values, Context context, boolean deleteMediaStore,
                                   boolean deleteFaceIndex) {
        if (context == null || values == null) {
            GalleryLog.debug(TAG, "recycleItem parm is null.");
            return;
        }
        int mediaId = values.getAsInteger("_id");
        int localMediaId = values.getAsInteger("local_media_id");
        int hdcLocalMediaId = values.getAsInteger("hdc_local_media_id");
        String sourcePath = values.getAsString("sourcePath");

        values.remove("_id");
        if (localMediaId != -1) {
            values.put("local_media_id", 0);
        }
        GalleryDatabaseUtils.update(context.getContentResolver(), GalleryMedia.URI, values, "_id=?",
                new String[]{String.valueOf(mediaId)});
        if (deleteMediaStore) {
            deleteMediaStoreRecord(context, sourcePath, localMediaId);
        }
        HdcMenuOperationManager.getInstance().updateRecycleItemState(context.getContentResolver(),
                hdcLocalMediaId, 1);
        if (deleteFaceIndex) {
            SearchFeatureWrapper.getInstanceInAppProcess(context).deleteFileIndex(context, mediaId);
        }
    }

    /**
     * Deletes by exact _data match; zero rows deleted only logs a warning. localMediaId plays no
     * part in the query.
     */
    private static void deleteMediaStoreRecord(Context context, String sourcePath, int localMediaId) {
        if (TextUtils.isEmpty(sourcePath)) {
            GalleryLog.warning(TAG, "deleteMediaStoreRecord fail by empty sourcePath");
            return;
        }

        int deleteCount = GalleryDatabaseUtils.delete(context.getContentResolver(),
                DataUtils.EXTERNAL_MEDIA_FILE_DELETE_URI,
                "_data=?",
                new String[]{sourcePath});
        GalleryLog.debug(TAG, "delete file count: " + deleteCount);
        if (deleteCount <= 0) {
            GalleryLog.warning(TAG, "deleteMediaStoreRecord fail!");
        }
    }

    /**
     * True for an empty source and for any path under an inner or outer storage root.
     */
    public static boolean isUserDirectory(String source) {
        if (TextUtils.isEmpty(source)) {
            return true;
        }

        List<GalleryStorage> galleryStorages =  GalleryStorageManager.getInstance().getInnerAndOuterStorage();
        for (GalleryStorage item : galleryStorages) {
            if (item != null && !TextUtils.isEmpty(item.getPath()) && source.startsWith(item.getPath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Batch form of recycleItem's database update, built as a ContentProviderOperation. Returns
     * empty for null input, for a gallery item that has a sourcePath, or when isUserDirectory is
     * set. Otherwise it removes _id from values, zeroes local_media_id unless it is -1, and builds
     * an update on the row id. BATCH_NOTIFY is added as a URI query parameter when batchNotify is
     * non-empty.
     */
    public static Optional<ContentProviderOperation> getRecycleItemProviderOperation(Context context,
            ContentValues values, boolean isGalleryItem, boolean isUserDirectory, String batchNotify) {
        if (context == null || values == null) {
            return Optional.empty();
        }
        String sourcePath = values.getAsString("sourcePath");
        boolean cannotFindBackup = isGalleryItem && !TextUtils.isEmpty(sourcePath);
        if (cannotFindBackup || isUserDirectory) {
            return Optional.empty();
        }
        int mediaId = values.getAsInteger("_id");
        int localMediaId = values.getAsInteger("local_media_id");
        values.remove("_id");
        if (localMediaId != -1) {
            values.put("local_media_id", 0);
        }
        Uri uri = GalleryMedia.URI;
        if (!TextUtils.isEmpty(batchNotify)) {
            uri = GalleryMedia.URI.buildUpon().appendQueryParameter(RecycleUtils.BATCH_NOTIFY, batchNotify)
                    .build();
        }
        ContentProviderOperation operation =
                ContentProviderOperation.newUpdate(uri).withSelection(BATCH_WHERE_SELECITON,
                        new String[]{String.valueOf(mediaId)}).withValues(values).build();
        return Optional.ofNullable(operation);
    }

    /**
     * Delegates to the item; null arguments are only logged.
     */
    public static void cutFile(MediaObject itemObject, Bundle data) {
        if (itemObject == null || data == null) {
            LOG.d("when cut file, itemObject or data is null");
            return;
        }

        itemObject.cutFile(data);
    }


    /**
     * Delegates to the item; null arguments are only logged.
     */
    public static void copyFile(MediaObject itemObject, Bundle data) {
        if (itemObject == null || data == null) {
            LOG.e("itemObject or data is null");
            return;
        }

        itemObject.copyFile(data);
    }

    /**
     * Only the first album of the requested type decides the result; later albums of the same type
     * are not consulted. The item's relative bucket id must be in that album's id set. Non-gallery
     * items and a null set give false.
     */
    public static boolean isItemInSyncedAlbums(Set<SyncedAlbum> syncedAlbums, MediaObject item,
            SyncedAlbum.SyncAlbumType syncAlbumType) {
        if (syncedAlbums == null) {
            return false;
        }
        if (!(item instanceof GalleryMediaItem)) {
            return false;
        }

        boolean isSynced = false;
        for (SyncedAlbum album : syncedAlbums) {
            if (album != null && album.getSyncAlbumType() == syncAlbumType) {
                Set<String> albumIds = album.getSyncedAlbumIds();
                String addressId = ((GalleryMediaItem) item).getRelativeBucketId();
                isSynced = albumIds != null && albumIds.contains(addressId);
                break;
            }
        }
        return isSynced;
    }

    /**
     * True only when all of these hold: filter_type maps to CLOUD or SMART_STORAGE; the item is
     * not in a synced album of the matching type; it is a GalleryMediaItem with a cloud id or
     * positive hdc unique id and a positive local media id; and the action is RECYCLE_FLAG.
     * filter_type 1 checks CLOUD synced albums, and every other value checks SMART_STORAGE ones.
     */
    public static boolean isRecycleCloudOnly(Path path, DataManager dataManager, Set<SyncedAlbum> syncedAlbums,
                                             Bundle data) {
        if (data == null) {
            LOG.d("isRecycleCloudOnly return false. data is null");
            return false;
        }

        if (dataManager == null) {
            LOG.e("manager is null");
            return false;
        }

        MediaObject mediaObject = dataManager.getMediaObject(path).orElse(null);
        if (mediaObject == null) {
            LOG.d("isRecycleCloudOnly return false. mediaObject is null, the path is : " + path);
            return false;
        }
        int albumType = data.getInt("filter_type", 0);
        boolean isSyncedAlbum = isItemInSyncedAlbums(syncedAlbums, mediaObject,
                albumType == 1 ? SyncedAlbum.SyncAlbumType.CLOUD
                        : SyncedAlbum.SyncAlbumType.SMART_STORAGE);
        boolean hasCloudId = false;
        if (mediaObject instanceof GalleryMediaItem) {
            String uniqueId = ((GalleryMediaItem) mediaObject).getUniqueId();
            long hdcUniqueId = ((GalleryMediaItem) mediaObject).getHdcUniqueId();
            final boolean hasLocalFile = ((GalleryMediaItem) mediaObject).getLocalMediaId() > 0;
            if ((!TextUtils.isEmpty(uniqueId) || hdcUniqueId > 0L) && hasLocalFile) {
                hasCloudId = true;
            }
        }
        int recycleFlag = data.getInt(RECYCLE_FLAG_KEY, DEFAULT_FLAG);
        LOG.d("path:" + path + " isSynced:" + isSyncedAlbum + " isLocalAndCloudItem:" + hasCloudId + " flag:" +
                recycleFlag + " filterType:" + albumType);

        AlbumFilterType type = AlbumFilterType.getAlbumFilterType(albumType);
        boolean isCloudOrSmartStorage = type == AlbumFilterType.CLOUD || type == AlbumFilterType.SMART_STORAGE;
        return isCloudOrSmartStorage && !isSyncedAlbum && hasCloudId && recycleFlag == RECYCLE_FLAG;
    }

    /**
     * True only for a GalleryMediaItem viewed with the ALL filter when IS_CHECKED is false and the
     * item has a cloud id or positive hdc unique id. IS_CHECKED defaults to true, which gives
     * false.
     */
    public static boolean isLocalOrCloudLeftAfterRecycle(MediaObject mediaObject, Bundle data) {
        if (data == null) {
            LOG.d("isLocalOrCloudLeftAfterRecycle is null");
            return false;
        }

        if (mediaObject instanceof GalleryMediaItem) {
            GalleryMediaItem item = (GalleryMediaItem) mediaObject;
            int albumType = data.getInt("filter_type", 0);
            AlbumFilterType type = AlbumFilterType.getAlbumFilterType(albumType);
            if (type == AlbumFilterType.ALL) {
                boolean isLocalItem = data.getBoolean("IS_CHECKED", true);
                boolean isCloudItem = !TextUtils.isEmpty(item.getUniqueId())
                        || item.getHdcUniqueId() > 0L;
                boolean isLocalOrCloudLeft = !isLocalItem
                        && isCloudItem; // in Merge_All, if local-item and
                                        // cloud-item, recycle only local-item
                                        // when isChecked equals false.
                LOG.d("path:" + item.getPath() + " Merge_All. local or cloud left:" + isLocalOrCloudLeft);
                return isLocalOrCloudLeft;
            }
        }
        return false;
    }

    /**
     * Compares both album ids, ignoring case, against default-album-3, the album id that
     * filterRecycleCloudOnly assigns.
     */
    public static boolean isCloudRecycleFile(FileData fileData) {
        if (fileData == null) {
            return false;
        }
        return "default-album-3".equalsIgnoreCase(fileData.getAlbumId())
                || "default-album-3".equalsIgnoreCase(fileData.getRecycleAlbumId());
    }

    /**
     * False for the gallery and local recycle albums, and true for any other set, including null.
     */
    public static boolean isDetailIconVisible(MediaSet set) {
        return !(set instanceof GalleryRecycleAlbum) && !(set instanceof LocalRecycleAlbum);
    }
}
