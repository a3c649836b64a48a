/*
 * Writes sync-state changes to distributed media rows, either directly into an SQLiteDatabase
 * table or through a content Uri, by way of GalleryDatabaseUtils. Each update builds fresh values
 * holding a new dirty value and a current time_stamp, and a switch on that value decides which
 * rows may change. For 0, 1 and 4 the plain selection is used. For 2 the code first targets rows
 * at dirty 0 or 2, and if none match it only refreshes time_stamp on rows still at dirty 1. A
 * failed insert falls back to updating the row with the same distributed_key and marking it dirty
 * 1. The QueryParams update can, as a last step, derive distributed columns from the gallery media
 * row and write them into rows that have no distributed_key yet.
 */
package com.huawei.gallery.distributeshare;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.DistributedMedia;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.GalleryMediaUtils;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.Collections;
import java.util.List;

public class DistributedSyncStateUpdater {
    private static final MyPrinter LOG = new MyPrinter(LogTags
            .getDistributeSharedTag("Data_Updater"));
    private static final String DIRTY_VALUE = "dirty = ";
    /**
     * Expands to "dirty = 1". It is used with DIRTY_SYNCED to split the matched rows by their
     * current dirty state when moving rows to dirty 2.
     */
    private static final String DIRTY_UNSYNCED = DIRTY_VALUE + 1;
    private static final String DIRTY_SYNCED = "(dirty = 0 OR dirty = 2)";
    private static final String UPDATE_SWITCHER = " in update dirty switcher";
    private static final String WRONG_DIRTY = "wrong new Dirty ";

    private DistributedSyncStateUpdater() {
        // do nothing
    }

    /**
     * Returns 0 without touching the database when any argument is missing or values is empty. On
     * a failed insert, values that carry distributed_key are written over the row with that key,
     * with dirty forced to 1. The method still returns the failed insert result (0, or -1 from
     * SQLiteDatabase.insert), so callers cannot see how the fallback went.
     */
    public static long insert(SQLiteDatabase db, String table,
            ContentValues values) {
        if (db == null || TextUtils.isEmpty(table) || values == null
                || values.size() == 0) {
            return 0;
        }
        long result = insertDb(db, table, values);
        if (result <= 0) {
            if (!values.containsKey("distributed_key")) {
                LOG.e("fail to insert " + table + ", " + values.toString());
                return 0;
            }
            String distributedKey = values
                    .getAsString("distributed_key");
            // put modifies the caller's ContentValues object, so the caller sees dirty set to 1
            // after a failed insert.
            values.put("dirty", 1);
            int updateResult = updateDb(db, table, values,
                    "distributed_key = ?",
                    new String[] {distributedKey});
            LOG.i("insert " + table + " fail to update, result:" + updateResult);
        }
        return result;
    }

    /**
     * Same flow as the database insert, but through a Uri. insertUri maps a returned Uri to 1 and
     * null to 0, so the result is only ever 0 or 1.
     */
    public static int insert(Uri uri, ContentValues values) {
        if (uri == null || values == null || values.size() == 0) {
            return 0;
        }
        int result = insertUri(uri, values);
        if (result <= 0) {
            if (!values.containsKey("distributed_key")) {
                LOG.e("fail to insert " + uri + ", " + values.toString());
                return 0;
            }
            String distributedKey = values
                    .getAsString("distributed_key");
            values.put("dirty", 1);
            int updateResult = updateUri(uri, values,
                    "distributed_key = ?",
                    new String[] {distributedKey});
            LOG.i("insert " + uri + " fail to update, result:" + updateResult);
        }
        return result;
    }

    /**
     * Only dirty and time_stamp are written; every other key in values is ignored, and dirty is
     * also removed from the caller's values. For dirty 2 the selection is joined to extra
     * conditions with " AND ", so a selection containing OR needs its own parentheses to keep its
     * meaning.
     */
    public static int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        if (values == null || values.size() == 0) {
            return 0;
        }
        ContentValues updatedValues = new ContentValues();
        int newDirty = values.getAsInteger("dirty");
        values.remove("dirty");
        updatedValues.put("dirty", newDirty);
        updatedValues.put("time_stamp", System.currentTimeMillis());
        switch (newDirty) {
            case 0:
            case 1:
            case 4:
                return updateUri(uri, updatedValues, selection, selectionArgs);
            // Example: moving rows to 2 first updates those at dirty 0 or 2. If none match, rows
            // at dirty 1 that have a distributed_key get only the new time_stamp and keep dirty 1.
            case 2: {
                int result = updateUri(uri, updatedValues,
                        selection + " AND " + DIRTY_SYNCED, selectionArgs);
                if (result <= 0) {
                    updatedValues.remove("dirty");
                    result = updateUri(
                            uri,
                            updatedValues,
                            selection + " AND " + DIRTY_UNSYNCED
                                    + " AND distributed_key IS NOT NULL",
                            selectionArgs);
                }
                return result;
            }
            // 32 is stored as dirty 2 over the whole selection, without the check on the current
            // dirty value that case 2 makes.
            case 32:
                updatedValues.put("dirty", 2);
                return updateUri(uri, updatedValues, selection, selectionArgs);
            default:
                LOG.w(WRONG_DIRTY + newDirty + UPDATE_SWITCHER);
                return 0;
        }
    }

    /**
     * Unlike the Uri-only update, the caller's values keep their dirty key. Each write goes to the
     * table when db and a non-empty table are both given, and to the Uri otherwise.
     */
    public static int update(Uri uri, SQLiteDatabase db, String table,
            ContentValues values, QueryParams params) {
        if (values == null || values.size() == 0 || params == null) {
            return 0;
        }
        ContentValues updatedValues = new ContentValues();
        int newDirty = values.getAsInteger("dirty");
        updatedValues.put("dirty", newDirty);
        updatedValues.put("time_stamp", System.currentTimeMillis());
        switch (newDirty) {
            case 0:
                // fall through
            case 1:
                // fall through
            case 4: {
                if (db == null || TextUtils.isEmpty(table)) {
                    return updateUri(uri, updatedValues, params.getWhereClause(),
                            params.getWhereArgs());
                } else {
                    return updateDb(db, table, updatedValues, params.getWhereClause(),
                            params.getWhereArgs());
                }
            }
            case 2: {
                // If the conditional dirty-2 write touched no row and values carry both
                // _display_name and _size, getUpdateValues derives a distributed_key from the
                // gallery media row. updateDistributedKey then writes it only into rows whose key
                // is still NULL.
                int result = updateDistributedTable(uri, db, table, updatedValues, params);
                if (result <= 0 && values.containsKey("_display_name")
                        && values.containsKey("_size")) {
                    if (!values.containsKey("dirty")) {
                        return 0;
                    }
                    result = updateDistributedKey(uri, db, table,
                            getUpdateValues(values, updatedValues,
                                    params.getWhereArgs()), params);
                }
                return result;
            }
            default: {
                LOG.w(WRONG_DIRTY + newDirty + UPDATE_SWITCHER);
                return 0;
            }
        }
    }

    /**
     * Database-only variant that takes the dirty value directly. Its case-2 fallback refreshes
     * time_stamp on dirty-1 rows without requiring a distributed_key. It has no case 32, so 32
     * only logs and returns 0.
     */
    public static int update(SQLiteDatabase db, String table, int newDirty,
            String selection, String[] selectionArgs) {
        ContentValues values = new ContentValues();
        values.put("dirty", newDirty);
        values.put("time_stamp", System.currentTimeMillis());
        switch (newDirty) {
            case 0:
                // fall through
            case 1:
                // fall through
            case 4:
                return updateDb(db, table, values, selection, selectionArgs);
            case 2: {
                int result = updateDb(db, table, values,
                        selection + " AND " + DIRTY_SYNCED, selectionArgs);
                if (result <= 0) {
                    values.remove("dirty");
                    result = updateDb(db, table, values,
                            selection + " AND " + DIRTY_UNSYNCED, selectionArgs);
                }
                return result;
            }
            default:
                LOG.w(WRONG_DIRTY + newDirty + UPDATE_SWITCHER);
                return 0;
        }
    }

    /**
     * Two-step write shared by the QueryParams update. First the new dirty is set on rows at dirty
     * 0 or 2. If none changed, dirty is removed from updatedValues in place and only time_stamp is
     * refreshed on dirty-1 rows that have a distributed_key.
     */
    private static int updateDistributedTable(Uri uri, SQLiteDatabase db,
            String table, ContentValues updatedValues, QueryParams params) {
        String selection = params.getWhereClause()
                + " AND " + DIRTY_SYNCED;
        int result;
        if (db == null || TextUtils.isEmpty(table)) {
            result = updateUri(uri, updatedValues, selection,
                    params.getWhereArgs());
        } else {
            result = updateDb(db, table, updatedValues, selection,
                    params.getWhereArgs());
        }

        if (result <= 0) {
            updatedValues.remove("dirty");
            selection = params.getWhereClause()
                    + " AND " + DIRTY_UNSYNCED
                    + " AND distributed_key"
                    + " IS NOT NULL";
            if (db == null || TextUtils.isEmpty(table)) {
                result = updateUri(uri, updatedValues, selection,
                        params.getWhereArgs());
            } else {
                result = updateDb(db, table, updatedValues, selection,
                        params.getWhereArgs());
            }
        }
        return result;
    }

    /**
     * SQLiteDatabase.insert signals failure with -1 by itself. A thrown SQLiteException is mapped
     * to 0, and its message is logged only when DistributedConstant.IS_DEBUG is set.
     */
    private static long insertDb(SQLiteDatabase db, String table,
            ContentValues values) {
        try {
            return db.insert(table, null, values);
        } catch (SQLiteException e) {
            LOG.e("insertDb distributed data fail "
                    + (DistributedConstant.IS_DEBUG ? e.getMessage() : ""));
            return 0;
        }
    }

    private static int insertUri(Uri uri, ContentValues values) {
        return GalleryDatabaseUtils.insert(uri, values) == null ? 0 : 1;
    }

    private static int updateDb(SQLiteDatabase db, String table,
            ContentValues values, String selection, String[] selectionArgs) {
        return GalleryDatabaseUtils.update(db, table, values, selection,
                selectionArgs);
    }

    private static int updateUri(Uri uri, ContentValues values,
            String selection, String[] selectionArgs) {
        return GalleryDatabaseUtils.update(uri, values, selection, selectionArgs);
    }

    /**
     * The selectionArgs are used as _id values, so three args give "_id IN (?,?,?)", and only the
     * first media row found is used. An empty ContentValues is returned when no media row matches,
     * when neither values nor that row has an orientation, or when DistributedMedia yields no
     * distributed_key; the caller treats empty as nothing to write.
     */
    private static ContentValues getUpdateValues(ContentValues values,
            ContentValues updatedValues, String[] selectionArgs) {
        String placeHolders = TextUtils.join(",",
                Collections.nCopies(selectionArgs.length, "?"));
        String selection = "_id IN ("
                + placeHolders
                + ")";
        List<GalleryMedia> mediaResult = GalleryMediaUtils.query(selection,
                selectionArgs, null);
        if (mediaResult.size() <= 0) {
            return new ContentValues();
        }
        // This copy keeps the caller's values unchanged while media fields are laid over them.
        ContentValues mediaValues = new ContentValues(values);
        ContentValues tempValues = mediaResult.get(0).getValues();
        if (!values.containsKey("orientation")
                && tempValues.containsKey("orientation")) {
            mediaValues.put("orientation",
                    tempValues.getAsInteger("orientation"));
            LOG.i("no orientation in media, get from gallery");
        }
        if (!mediaValues.containsKey("orientation")) {
            LOG.i("fail to get orientation");
            return new ContentValues();
        }
        mediaValues.put("_id",
                tempValues.getAsString("_id"));
        mediaValues.put("relative_bucket_id",
                tempValues.getAsString("relative_bucket_id"));
        mediaValues.put("_display_name",
                tempValues.getAsString("_display_name"));
        mediaValues.put("showDateToken", tempValues.getAsLong("showDateToken"));
        ContentValues updateValues = DistributedMedia
                .getDistributedValues(mediaValues);
        if (!updateValues.containsKey("distributed_key")) {
            return new ContentValues();
        }
        // updatedValues holds only time_stamp here, because updateDistributedTable removed dirty
        // on its failed first step. The derived columns are added on top, and dirty is forced to 1
        // whatever value was requested.
        mediaValues = new ContentValues(updatedValues);
        mediaValues.putAll(updateValues);
        mediaValues.put("dirty", 1);
        return mediaValues;
    }

    /**
     * Writes only into rows matched by the caller's clause whose distributed_key IS NULL, so a row
     * that already has a key is not overwritten by this path. An empty values map returns 0
     * without a write.
     */
    private static int updateDistributedKey(Uri uri, SQLiteDatabase db,
            String table, ContentValues values, QueryParams params) {
        if (values.size() <= 0) {
            return 0;
        }
        String selection = params.getWhereClause()
                + " AND distributed_key"
                + " IS NULL";
        int result;
        if (db == null || TextUtils.isEmpty(table)) {
            result = updateUri(uri, values, selection, params.getWhereArgs());
        } else {
            result = updateDb(db, table, values, selection, params.getWhereArgs());
        }
        if (result > 0) {
            LOG.i("fail to update, insert it, values:" + values.toString());
        }
        return result;
    }
}
