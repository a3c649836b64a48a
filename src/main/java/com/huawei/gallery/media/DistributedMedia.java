/*
 * Keeps the local t_distributed_file table, whose dirty column holds each file's sync state toward
 * a distributed data store. Inserts set dirty to 1; updateRecord sets 2 or a given level; deletes
 * set 4 on rows that have a distributed_key and remove keyless rows outright; reset returns states
 * 0 and 2 to 1. After a distributed operation, handleUpdateResult matches rows by distributed_key
 * and sets dirty to 32 or 0, or removes rows in state 4. Private insert, update and delete helpers
 * funnel writes through DistributedSyncStateUpdater or GalleryDatabaseUtils, turning
 * SQLiteException into a count of 0 on the insert and update paths.
 */
package com.huawei.gallery.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.SafeKVDatabase;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.distributed.data.client.DistributedDataStatus;
import com.huawei.distributed.data.client.OperationType;
import com.huawei.distributed.data.client.SharedData;
import com.huawei.gallery.distributeshare.DistributedConstant;
import com.huawei.gallery.distributeshare.DistributedSyncStateUpdater;
import com.huawei.gallery.distributeshare.QueryParams;
import com.huawei.gallery.distributeshare.utils.DistributedDataUtils;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DistributedMedia implements DataBaseConstant {
    public static final String TABLE = "t_distributed_file";
    public static final Uri URI = MergedMedia.URI.buildUpon()
            .appendPath(TABLE).build();
    public static final String DISTRIBUTED_KEY_UPDATE_VIEW = "distributed_key_update_view";
    private static final String[] PROJECTIONS = new String[] {
            "gallery_id",
            "relative_bucket_id",
            "show_date_token",
            "distributed_key",
            "time_stamp",
            "dirty"
    };
    private static final String DIRTY_VALUE_AND = " = ? AND ";
    private static final String AND_CONNECT = ") AND ";
    private static final MyPrinter LOG = new MyPrinter(LogTags.getDistributeSharedTag("Data_Media"));

    int mGalleryId;
    String mRelativeBucketId;
    long mShowDateToken;
    String mDistributedKey;
    int mDirty;
    long mTimeStamp;

    /**
     * A null cursor leaves every field at its default (0 or null) instead of throwing.
     */
    public DistributedMedia(Cursor cursor) {
        if (cursor == null) {
            return;
        }
        mGalleryId = cursor.getInt(cursor.getColumnIndex("gallery_id"));
        mRelativeBucketId = cursor.getString(cursor.getColumnIndex("relative_bucket_id"));
        mShowDateToken = cursor.getLong(cursor.getColumnIndex("show_date_token"));
        mDistributedKey = cursor.getString(cursor.getColumnIndex("distributed_key"));
        mDirty = cursor.getInt(cursor.getColumnIndex("dirty"));
        mTimeStamp = cursor.getLong(cursor.getColumnIndex("time_stamp"));
    }

    public int getGalleryId() {
        return mGalleryId;
    }

    public String getRelativeBucketId() {
        return mRelativeBucketId;
    }

    public long getShowDateToken() {
        return mShowDateToken;
    }

    public String getDistributedKey() {
        return mDistributedKey;
    }

    public long getTime() {
        return mTimeStamp;
    }

    public long getDirty() {
        return mDirty;
    }

    /**
     * Returns the rows in the given dirty state that have a key. A SQLiteException or
     * IllegalStateException is logged, and the rows read before it are still returned.
     */
    public static List<DistributedMedia> getDistributedMediaList(int dirty) {
        List<DistributedMedia> items = new ArrayList<DistributedMedia>(0);
        Cursor cursor = null;
        try {
            cursor = GalleryDatabaseUtils.query(URI, PROJECTIONS,
                    "dirty" + DIRTY_VALUE_AND + "distributed_key IS NOT NULL",
                            new String[] { String.valueOf(dirty) }, null);
            while (cursor != null && cursor.moveToNext()) {
                items.add(new DistributedMedia(cursor));
            }
        } catch (SQLiteException e) {
            LOG.e("query distributed file fail " + (DistributedConstant.IS_DEBUG
                    ? e.getMessage() : ""));
        } catch (IllegalStateException e) {
            LOG.e("query distributed file fail by IllegalStateException " + e.getMessage());
        } finally {
            Utils.closeSilently(cursor);
        }
        return items;
    }

    /**
     * Same as the dirty-state lookup, but filtered by album bucket. A null bucketId is passed
     * through as the bound argument.
     */
    public static List<DistributedMedia> getDistributedMediaList(String bucketId) {
        List<DistributedMedia> items = new ArrayList<DistributedMedia>(0);
        Cursor cursor = null;
        try {
            cursor = GalleryDatabaseUtils.query(URI, PROJECTIONS,
                    "relative_bucket_id = ? AND distributed_key IS NOT NULL",
                    new String[] { bucketId }, null);
            while (cursor != null && cursor.moveToNext()) {
                items.add(new DistributedMedia(cursor));
            }
        } catch (SQLiteException e) {
            LOG.e("query distributed file fail " + (DistributedConstant.IS_DEBUG
                    ? e.getMessage() : ""));
        } catch (IllegalStateException e) {
            LOG.e("query distributed file fail by IllegalStateException " + e.getMessage());
        } finally {
            Utils.closeSilently(cursor);
        }
        return items;
    }

    public static Set<String> getInvalidDistributedData(Context context) {
        return DistributedDataUtils.getInvalidDistributedData(context);
    }

    public static String generateDistributedKey(ContentValues values) {
        return DistributedDataUtils.generateDistributedKey("file_",
                values);
    }

    /**
     * Returns 0 unless local_media_id, date_modified and media_type are all present. Otherwise the
     * key comes from SafeKVDatabase.generateKey with a fixed last argument of 2.
     */
    public static long generateThumbnailKey(ContentValues values) {
        if (values == null || !values.containsKey("local_media_id")
                || !values.containsKey("date_modified")
                || !values.containsKey("media_type")) {
            return 0;
        }
        return SafeKVDatabase.generateKey(values.getAsInteger("local_media_id"),
                values.getAsLong("date_modified"),
                values.getAsInteger("media_type").intValue(),
                2);
    }

    /**
     * Falls back to the application context from GalleryUtils when context is null, and returns an
     * empty map when no resolver can be found.
     */
    public static Map<String, Integer> queryFileCountByAlbum(Context context) {
        Map<String, Integer> map = new HashMap<String, Integer>(0);
        ContentResolver resolver = null;
        if (context != null) {
            resolver = context.getContentResolver();
        } else if (GalleryUtils.getContext() != null) {
            resolver = GalleryUtils.getContext().getContentResolver();
        }
        if (resolver == null) {
            return map;
        }
        Cursor cursor = null;
        try {
            // The selection closes its own parenthesis and opens a new one. Once a query builder
            // wraps it in parentheses, the text becomes "(dirty != 4 AND distributed_key IS NOT
            // NULL) GROUP BY (relative_bucket_id)". Rows in state 4 are therefore left out of each
            // album's count.
            cursor = resolver.query(URI, new String[] { "relative_bucket_id", "count(*)" },
                    "dirty != 4 AND distributed_key IS NOT NULL"
                            + ") GROUP BY (" + "relative_bucket_id", null, null);
            while (cursor != null && cursor.moveToNext()) {
                map.put(cursor.getString(0), cursor.getInt(1));
            }
        } catch (SQLiteException e) {
            LOG.e("query file count by album fail " + (DistributedConstant.IS_DEBUG
                    ? e.getMessage() : ""));
        } catch (IllegalStateException e) {
            LOG.e("query file count by album fail by IllegalStateException " + e.getMessage());
        } finally {
            Utils.closeSilently(cursor);
        }
        return map;
    }

    public static List<Integer> queryValidGalleryIdList(String where) {
        return DistributedDataUtils.queryValidGalleryIdList(URI, where);
    }

    public static Set<String> queryValidDistributedKeySet(String where) {
        return DistributedDataUtils.queryValidDistributedKeySet(URI, where);
    }

    /**
     * The three sync checks differ only in the dirty filter: any nonzero state, states 1 or 4, or
     * state 4 only. Each is limited to rows that have a key.
     */
    public static boolean isDistributedMediaSyncDone(Context context) {
        return DistributedDataUtils.isDistributedDataExisted(context, URI,
                "dirty != 0 AND distributed_key IS NOT NULL");
    }

    /**
     * The key argument is matched against gallery_id and local is stored as the new
     * distributed_key. Either argument empty returns 0.
     */
    public static int updateDistributedKey(String key, String local) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(local)) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("distributed_key", local);
        return GalleryDatabaseUtils.update(URI, values,
                "gallery_id=?", new String[] { key });
    }

    public static boolean isDistributedMediaInsertAndDeleteSyncDone(Context context) {
        return DistributedDataUtils.isDistributedDataExisted(context, URI,
                "(dirty = 1 OR dirty = 4) AND distributed_key IS NOT NULL");
    }

    public static boolean isDistributedMediaDeleteSyncDone(Context context) {
        return DistributedDataUtils.isDistributedDataExisted(context, URI,
                "dirty = 4 AND distributed_key IS NOT NULL");
    }

    /**
     * Returns the number of rows changed or deleted. Keys whose status is NOT_FOUND or DB_ERROR,
     * or that are absent from the result, stay in keys. For example, with items A, B, C, A mapped
     * to NOT_FOUND and B to another status, keys ends as {A, C}. A null result clears keys, so
     * nothing is touched. A non-null empty result keeps every item key.
     */
    public static int handleUpdateResult(List<SharedData> items,
            Map<SharedData, DistributedDataStatus> result, OperationType type, long time) {
        int count = 0;
        if (items == null || items.isEmpty()) {
            return count;
        }
        Set<String> keys = new HashSet<String>(items.size());
        for (SharedData item : items) {
            keys.add(item.getAsString("key"));
        }
        if (result != null && !result.isEmpty()) {
            Set<String> successKeys = new HashSet<String>(result.size());
            for (Map.Entry<SharedData, DistributedDataStatus> item : result.entrySet()) {
                String key = item.getKey().getAsString("key");
                DistributedDataStatus status = item.getValue();
                if (status == DistributedDataStatus.NOT_FOUND
                        || status == DistributedDataStatus.DB_ERROR) {
                    continue;
                }
                successKeys.add(key);
            }
            keys.removeAll(successKeys); //except success keys
        }
        if (result == null) {
            keys.clear();
        }
        // Builds one "?" placeholder per non-null key: two keys give ",?,?", and substring(1)
        // turns that into "?,?". A length over 1 therefore means at least one key survived.
        StringBuffer buffer = new StringBuffer(0);
        List<String> keyArgs = new ArrayList<String>(keys.size() + 1);
        for (String element : keys) {
            if (element == null) {
                continue;
            }
            buffer.append(",").append("?");
            keyArgs.add(element);
        }
        if (type == OperationType.INSERT || type == OperationType.UPDATE) {
            if (buffer.length() > 1) {
                ContentValues values = new ContentValues();
                // Only rows whose time_stamp is at or before time change. time is written into the
                // SQL as a literal, while the keys stay bound arguments.
                values.put("dirty", type == OperationType.INSERT
                        ? 32 : 0);
                count = update(values, "distributed_key" + " IN ("
                        + buffer.substring(1) + ") AND " + "time_stamp" + " <= " + time,
                        keyArgs.toArray(new String[keyArgs.size()]));
            }
        } else if (type == OperationType.DELETE) {
            if (buffer.length() > 1) {
                // The dirty value is added last, to match the final "?" placeholder after the key
                // list. Only rows already marked 4 are removed.
                keyArgs.add(String.valueOf(4));
                count = delete("distributed_key" + " IN (" + buffer.substring(1)
                        + ") AND " + "dirty" + " = ?",
                        keyArgs.toArray(new String[keyArgs.size()]));
            }
        } else {
            LOG.e("error operation type " + type);
        }
        LOG.i("handle media update result success:" + count);
        return count;
    }

    /**
     * Empty ContentValues entries are skipped. Each remaining entry is passed through
     * getDistributedValues and given dirty 1 before the bulk insert on URI. Returns 0 on a null
     * resolver, null or empty input, or insert failure.
     */
    public static int bulkInsertRecords(ContentResolver resolver, ContentValues[] values) {
        if (resolver == null || values == null || values.length == 0) {
            return 0;
        }
        List<ContentValues> localArray = new ArrayList<ContentValues>(values.length);
        for (ContentValues item : values) {
            if (item.size() == 0) {
                continue;
            }
            item = getDistributedValues(item);
            item.put("dirty", 1);
            localArray.add(item);
        }
        values = new ContentValues[localArray.size()];
        localArray.toArray(values);
        return insert(values);
    }

    /**
     * Prefers the database handle over the uri and returns 0 when both are null. Otherwise it
     * returns what the chosen insert helper returns, 0 on failure.
     */
    public static long insertRecords(SQLiteDatabase db, Uri uri, ContentValues values) {
        if (values == null || values.size() == 0) {
            return 0;
        }
        values = getDistributedValues(values);
        values.put("dirty", 1);
        if (db != null) {
            return insert(db, values);
        } else if (uri != null) {
            return insert(uri, values);
        }
        return 0;
    }

    /**
     * Negative ids and an empty column return 0 without touching the table.
     */
    public static int updateRecord(String column, int galleryId) {
        if (TextUtils.isEmpty(column) || galleryId < 0) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("dirty", 2);
        return update(values, column + " = ?", new String[] { String.valueOf(galleryId) });
    }

    /**
     * galleryIdListString is placed raw inside IN (...) with no bound arguments, so it must
     * already be a valid comma-separated list. level is written as the dirty value.
     */
    public static int updateRecord(String column, String galleryIdListString, int level) {
        if (TextUtils.isEmpty(column) || TextUtils.isEmpty(galleryIdListString)) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("dirty", level);
        return update(values, column + " IN (" + galleryIdListString + ")", null);
    }

    public static int updateRecord(SQLiteDatabase db, ContentValues values, QueryParams params) {
        if (db == null || params == null || values == null || values.size() == 0) {
            return 0;
        }
        // Works on a copy, so any change made to the values further down does not reach the
        // caller's object.
        values = new ContentValues(values);
        return update(db, values, params);
    }

    /**
     * Returns the sum of marked and deleted rows. Rows with a key are only marked 4, so the
     * deletion can still be matched by distributed_key in handleUpdateResult. Rows without a key
     * cannot be matched there, so they are deleted at once.
     */
    public static int deleteRecord(String column, int galleryId) {
        if (TextUtils.isEmpty(column) || galleryId < 0) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("dirty", 4);
        int count = 0;
        count += update(values, column + " = ? AND distributed_key IS NOT NULL",
                new String[] { String.valueOf(galleryId) });
        count += delete(column + " = ? AND distributed_key IS NULL",
                new String[] { String.valueOf(galleryId) });
        return count;
    }

    /**
     * The placeholders written inside galleryIdListString are bound by galleryIdListStringArray,
     * so the two must agree in count. For example, "?,?" needs two array entries.
     */
    public static int deleteRecord(String column, String galleryIdListString,
            String[] galleryIdListStringArray) {
        if (TextUtils.isEmpty(column) || TextUtils.isEmpty(galleryIdListString)) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("dirty", 4);
        int count = 0;
        count += update(values, column + " IN (" + galleryIdListString + ")"
                + " AND distributed_key IS NOT NULL", galleryIdListStringArray);
        count += delete(column + " IN (" + galleryIdListString + ")"
                + " AND distributed_key IS NULL", galleryIdListStringArray);
        return count;
    }

    /**
     * Same two steps as the other overloads, with the id list embedded literally and no bound
     * arguments.
     */
    public static int deleteRecord(String column, String galleryIdListString) {
        if (TextUtils.isEmpty(column) || TextUtils.isEmpty(galleryIdListString)) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("dirty", 4);
        int count = 0;
        count += update(values, column + " IN (" + galleryIdListString + ")"
                + " AND distributed_key IS NOT NULL", null);
        count += delete(column + " IN (" + galleryIdListString + ")"
                + " AND distributed_key IS NULL", null);
        return count;
    }

    public static int deleteRecord(String column, String galleryIdListString,
            String refGalleryIdListString) {
        if (TextUtils.isEmpty(column) || TextUtils.isEmpty(galleryIdListString)) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("dirty", 4);
        int count = 0;
        // The outer parentheses make the key test apply to both lists. For example, column
        // gallery_id, list "1,2" and ref "3" give "(gallery_id IN (1,2) OR gallery_id IN (3)) AND
        // distributed_key IS NOT NULL". An empty ref list adds nothing.
        refGalleryIdListString = TextUtils.isEmpty(refGalleryIdListString)
                ? "" : " OR " + column + " IN (" + refGalleryIdListString + ")";
        count += update(values, "(" + column + " IN (" + galleryIdListString + ")"
                + refGalleryIdListString + ") AND distributed_key IS NOT NULL", null);
        count += delete("(" + column + " IN (" + galleryIdListString + ")"
                + refGalleryIdListString + ") AND distributed_key IS NULL", null);
        return count;
    }

    /**
     * A null where with null args removes every row in the table.
     */
    public static int clear() {
        return delete(null, null);
    }

    /**
     * Rows in states 4 and 32 are left as they are. Only states 0 and 2 go back to 1.
     */
    public static int reset() {
        ContentValues values = new ContentValues();
        values.put("dirty", 1);
        return update(values, "dirty = ? OR dirty = ?",
                new String[] { String.valueOf(0),
                        String.valueOf(2) });
    }

    /**
     * Inserts through an open database handle into TABLE. A SQLiteException is logged and turned
     * into 0.
     */
    private static long insert(SQLiteDatabase db, ContentValues values) {
        long result = 0;
        try {
            result = DistributedSyncStateUpdater.insert(db, TABLE, values);
        } catch (SQLiteException e) {
            LOG.e("insertDb distributed media fail " + (DistributedConstant.IS_DEBUG
                    ? e.getMessage() : ""));
        }
        return result;
    }

    private static int insert(Uri uri, ContentValues values) {
        int count = 0;
        try {
            count = DistributedSyncStateUpdater.insert(uri, values);
        } catch (SQLiteException e) {
            LOG.e("insertUri distributed media fail " + (DistributedConstant.IS_DEBUG
                    ? e.getMessage() : ""));
        }
        return count;
    }

    private static int insert(ContentValues[] values) {
        int count = 0;
        try {
            count = GalleryDatabaseUtils.bulkInsert(URI, values);
        } catch (SQLiteException e) {
            LOG.e("insertBulk distributed media fail " + (DistributedConstant.IS_DEBUG
                    ? e.getMessage() : ""));
        }
        return count;
    }

    /**
     * All dirty-state changes addressed by URI pass through here, so a SQLiteException yields 0
     * and callers cannot tell it from "no rows matched".
     */
    private static int update(ContentValues values, String where, String[] params) {
        int count = 0;
        try {
            count = DistributedSyncStateUpdater.update(URI, values, where, params);
        } catch (SQLiteException e) {
            LOG.e("update distributed media fail " + (DistributedConstant.IS_DEBUG
                    ? e.getMessage() : ""));
        }
        return count;
    }

    private static int update(SQLiteDatabase db, ContentValues values, QueryParams params) {
        int count = 0;
        try {
            count = DistributedSyncStateUpdater.update(
                    null, db, TABLE, values, params);
        } catch (SQLiteException e) {
            LOG.e("update distributed media fail " + (DistributedConstant.IS_DEBUG
                    ? e.getMessage() : ""));
        }
        return count;
    }

    /**
     * Unlike the insert and update helpers, this does not catch SQLiteException.
     */
    private static int delete(String where, String[] params) {
        return GalleryDatabaseUtils.delete(URI, where, params);
    }

    /**
     * Uses the same "file_" prefix as generateDistributedKey.
     */
    public static ContentValues getDistributedValues(ContentValues values) {
        return DistributedDataUtils.getDistributedValues("file_",
                values);
    }
}
