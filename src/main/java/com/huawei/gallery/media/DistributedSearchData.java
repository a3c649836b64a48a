/*
 * Keeps the rows of the t_distributed_search table in step with a distributed data store by means
 * of a "dirty" column. Local writers flag rows: inserts set 1, single-id updates set 2, deletes
 * set 4 on keyed rows and remove unkeyed ones, and reset sets every row back to 1. The sync side
 * pages through rows by dirty value, pushes them, and then calls handleUpdateResult, which sets
 * dirty to 0 for accepted inserts and updates and removes rows whose deletion went through. Every
 * write goes through private wrappers that catch SQLiteException, log it and return 0, so callers
 * see a count of 0 instead of an exception.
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
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.distributed.data.client.DistributedDataStatus;
import com.huawei.distributed.data.client.OperationType;
import com.huawei.distributed.data.client.SharedData;
import com.huawei.gallery.distributeshare.DistributedConstant;
import com.huawei.gallery.distributeshare.DistributedSyncStateUpdater;
import com.huawei.gallery.distributeshare.utils.DistributedDataUtils;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.gallery.util.MyPrinter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DistributedSearchData {
    // t_distributed_search db api
    public static final Uri URI = MergedMedia.URI.buildUpon().appendPath("t_distributed_search").build();

    /**
     * Columns that the Cursor constructor reads; any query whose rows are turned into
     * DistributedSearchData must project all five.
     */
    private static final String[] PROJECTIONS = new String[] {
        "gallery_id",
        "relative_bucket_id",
        "distributed_key",
        "time_stamp",
        "dirty" };

    private static final MyPrinter LOG =
            new MyPrinter(LogTags.getDistributeSharedTag("Data_Search"));

    /**
     * Snapshot of one table row, filled only by the Cursor constructor and never written back.
     */
    int mGalleryId;
    String mRelativeBucketId;
    String mSearchKey;
    int mDirty;
    long mTimeStamp;

    /**
     * The cursor must already be positioned on a row that has all five columns; getColumnIndex
     * returns -1 for a missing column, and the getter then fails on that index.
     */
    public DistributedSearchData(Cursor cursor) {
        mGalleryId = cursor.getInt(cursor.getColumnIndex("gallery_id"));
        mRelativeBucketId = cursor.getString(cursor.getColumnIndex("relative_bucket_id"));
        mSearchKey = cursor.getString(cursor.getColumnIndex("distributed_key"));
        mDirty = cursor.getInt(cursor.getColumnIndex("dirty"));
        mTimeStamp = cursor.getLong(cursor.getColumnIndex("time_stamp"));
    }

    public int getGalleryId() {
        return mGalleryId;
    }

    public String getSearchKey() {
        return mSearchKey;
    }

    // get distributed data in db
    // ================================START================================
    public static int getDistributedSearchDataCount(int dirty) {
        // Returns 0 both when the query fails and when the cursor has no row, so callers cannot
        // tell an error apart from an empty set.
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = GalleryDatabaseUtils.query(
                    URI, new String[] { "count(*)" },
                    "dirty = ? AND distributed_key IS NOT NULL",
                    new String[] { String.valueOf(dirty) }, null);
            if (cursor != null && cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } catch (SQLiteException e) {
            LOG.e("query distributed search count by dirty fail "
                    + (DistributedConstant.IS_DEBUG ? e.getMessage() : ""));
        } catch (IllegalStateException e) {
            LOG.e("query distributed search count by dirty by IllegalStateException "
                    + e.getMessage());
        } finally {
            Utils.closeSilently(cursor);
        }
        return count;
    }

    public static List<DistributedSearchData> getDistributedSearchDataList(int dirty, int offset,
            int limit) {
        List<DistributedSearchData> dataList = new ArrayList<DistributedSearchData>(0);
        Cursor cursor = null;
        try {
            // The limit parameter is built as "offset,count"; for example, offset 100 and limit 50
            // give "100,50", so repeated calls with a growing offset page through the matching
            // rows.
            cursor = GalleryDatabaseUtils.query(
                    URI.buildUpon()
                            .appendQueryParameter("limit", String.valueOf(offset) + "," + limit)
                            .build(),
                    PROJECTIONS,
                    "dirty = ? AND distributed_key IS NOT NULL",
                    new String[] { String.valueOf(dirty) }, null);
            while (cursor != null && cursor.moveToNext()) {
                dataList.add(new DistributedSearchData(cursor));
            }
        } catch (SQLiteException e) {
            LOG.e("query distributed search by dirty fail "
                    + (DistributedConstant.IS_DEBUG ? e.getMessage() : ""));
        } catch (IllegalStateException e) {
            LOG.e("query distributed search by dirty by IllegalStateException "
                    + e.getMessage());
        } finally {
            Utils.closeSilently(cursor);
        }
        return dataList;
    }

    public static Set<String> getInvalidDistributedData() {
        // Search rows share the distributed keys of their media, so the media check applies.
        return DistributedDataUtils.getInvalidDistributedData(GalleryUtils.getContext());
    }

    public static Map<String, Integer> querySearchDataCountByAlbum(Context context) {
        Map<String, Integer> countMap = new HashMap<String, Integer>(0);
        Cursor cursor = null;
        // Falls back to the application context when none is passed; if neither is available, the
        // method returns an empty map without querying.
        final ContentResolver resolver = context != null ? context.getContentResolver()
                : GalleryUtils.getContext() != null ? GalleryUtils.getContext().getContentResolver()
                : null;
        if (resolver == null) {
            return countMap;
        }
        try {
            // The unbalanced parentheses in the selection rely on the selection being wrapped in
            // parentheses, so the GROUP BY falls after the WHERE. The result is one row per
            // relative_bucket_id, counting only rows whose dirty is not 4.
            cursor = resolver.query(URI,
                    new String[] { "relative_bucket_id", "count(*)" },
                    "dirty != 4) GROUP BY (relative_bucket_id",
                    null, null);
            while (cursor != null && cursor.moveToNext()) {
                // Column 0 is the bucket id and column 1 its count; a repeated key would
                // overwrite, but grouping yields each bucket once.
                countMap.put(cursor.getString(0), cursor.getInt(1));
            }
        } catch (SQLiteException e) {
            LOG.e("query search count by album fail "
                    + (DistributedConstant.IS_DEBUG ? e.getMessage() : ""));
        } catch (IllegalStateException e) {
            LOG.e("query search count by album fail by IllegalStateException "
                    + e.getMessage());
        } finally {
            Utils.closeSilently(cursor);
        }
        return countMap;
    }

    public static List<Integer> queryValidGalleryIdList(String keyArgs) {
        return DistributedDataUtils.queryValidGalleryIdList(URI, keyArgs);
    }

    public static Set<String> queryValidSearchKeySet(String keyArgs) {
        return DistributedDataUtils.queryValidDistributedKeySet(URI, keyArgs);
    }

    public static boolean isDistributedSearchSyncDone(Context context) {
        // Passes a condition that matches rows still waiting for sync (dirty other than 0, with a
        // key); how that becomes the returned boolean is decided by the helper.
        return DistributedDataUtils.isDistributedDataExisted(context, URI,
                "dirty != 0 AND distributed_key IS NOT NULL");
    }

    public static boolean isDistributedSearchInsertAndDeleteSyncDone(Context context) {
        return DistributedDataUtils.isDistributedDataExisted(context, URI,
                "(dirty = 1 OR dirty = 4) AND distributed_key IS NOT NULL");
    }

    public static boolean isDistributedSearchDeleteSyncDone(Context context) {
        return DistributedDataUtils.isDistributedDataExisted(context, URI,
                "dirty = 4 AND distributed_key IS NOT NULL");
    }

    // ================================END================================

    // handle the result of a distributed data operation
    // ================================START================================
    public static int handleUpdateResult(List<SharedData> originallySharedDataList,
            Map<SharedData, DistributedDataStatus> resultMap,
            OperationType operationType, long sinceTime) {
        // Rules for outcomes: a null resultMap drops every key, an empty map keeps all of them,
        // and any entry whose status is not NOT_FOUND removes that key. For example, keys {a,b,c}
        // with resultMap {b: not NOT_FOUND} update only a and c.
        int updateCount = 0;
        // check input data
        if (originallySharedDataList == null || originallySharedDataList.isEmpty()) {
            return updateCount;
        }

        // get operation result
        Set<String> keySet = new HashSet<String>(originallySharedDataList.size());
        for (SharedData sharedData : originallySharedDataList) {
            // Starts from every key that was sent; keys that failed are subtracted below.
            keySet.add(sharedData.getAsString("key"));
        }
        if (resultMap != null && !resultMap.isEmpty()) {
            Set<String> conflictSet = new HashSet<String>(resultMap.size());
            for (Map.Entry<SharedData, DistributedDataStatus> entry : resultMap.entrySet()) {
                String distributedKey = entry.getKey()
                        .getAsString("key");
                if (entry.getValue() != DistributedDataStatus.NOT_FOUND) {
                    // conflict
                    conflictSet.add(distributedKey);
                }
            }
            // remove conflict item
            keySet.removeAll(conflictSet);
        }

        // A null map is read as total failure. No row is touched and 0 is returned, so the rows
        // stay dirty and are picked up again.
        if (resultMap == null) {
            // all operation failed
            keySet.clear();
        }

        // Builds one placeholder per key; two keys give ",?,?", and substring(1) later trims this
        // to "?,?" so it can go inside IN (...).
        StringBuffer needUpdateKeySb = new StringBuffer(0);
        String[] keyArgs = new String[keySet.size()];
        int keyIndex = 0;
        for (String distributedKey : keySet) {
            needUpdateKeySb.append(",?");
            keyArgs[keyIndex++] = String.valueOf(distributedKey);
        }

        // update db
        if (operationType == OperationType.INSERT || operationType == OperationType.UPDATE) {
            // A length above 1 means at least one placeholder was added, so an empty key set never
            // produces an empty IN () clause.
            if (needUpdateKeySb.length() > 1) {
                ContentValues values = new ContentValues();
                values.put("dirty", 0);
                // The time_stamp bound leaves rows stamped after sinceTime dirty, so they are sent
                // in a later round instead of being cleared here.
                updateCount = update(values, "distributed_key IN ("
                        + needUpdateKeySb.substring(1) + ") AND time_stamp <= " + sinceTime, keyArgs);
            }
        } else if (operationType == OperationType.DELETE) {
            if (needUpdateKeySb.length() > 1) {
                // Extends the bound arguments by one slot for the trailing dirty = ? test; two
                // keys give three arguments, the last being "4". Only rows still flagged as
                // deleted are removed.
                String[] deleteArgs = Arrays.copyOf(keyArgs, keyArgs.length + 1);
                deleteArgs[keyArgs.length] = String.valueOf(4);
                updateCount = delete(
                        "distributed_key IN (" + needUpdateKeySb.substring(1) + ") AND dirty = ?",
                        deleteArgs);
            }
        } else {
            LOG.e("error operation type " + operationType);
        }
        LOG.i("handle media update result success:" + updateCount);
        return updateCount;
    }
    // ================================END================================

    // insert distributed data in t_distributed_search
    // ================================START================================
    public static int bulkInsertRecords(ContentResolver resolver, ContentValues[] valuesArray) {
        // Returns the number of rows the bulk insert reports, or 0 for a null resolver, an empty
        // array or a failed insert. The resolver is only checked, never used.
        int results = 0;
        if (resolver == null || valuesArray == null || valuesArray.length == 0) {
            return results;
        }
        List<ContentValues> distributedValues = new ArrayList<ContentValues>(valuesArray.length);
        for (ContentValues values : valuesArray) {
            // Empty entries are skipped rather than inserted as blank rows, so the result can be
            // smaller than valuesArray.length.
            if (values.size() == 0) {
                continue;
            }
            ContentValues curValues = getDistributedValues(values);
            // New rows start at dirty 1 so the sync query picks them up as pending inserts.
            curValues.put("dirty", 1);
            distributedValues.add(curValues);
        }
        ContentValues[] resultValues = new ContentValues[distributedValues.size()];
        distributedValues.toArray(resultValues);
        results = insert(resultValues);
        return results;
    }

    public static long insertRecords(SQLiteDatabase update, Uri searchUri,
            ContentValues values) {
        // Writes through the open database when one is given and falls back to the URI only when
        // it is null. With neither, or with empty values, nothing is written and 0 is returned.
        if (values == null || values.size() == 0) {
            return 0;
        }
        ContentValues curValues = getDistributedValues(values);
        curValues.put("dirty", 1);
        if (update != null) {
            return insert(update, curValues);
        } else if (searchUri != null) {
            return insert(searchUri, curValues);
        }
        return 0;
    }
    // ================================END================================

    // set distributed data to dirty in t_distributed_search
    // ================================START================================
    public static int updateRecord(String mediaIdKey, int id) {
        int results = 0;
        // mediaIdKey is a column name placed directly into the SQL, while the id is bound as an
        // argument; negative ids are ignored.
        if (!TextUtils.isEmpty(mediaIdKey) && id >= 0) {
            ContentValues distributedValue = new ContentValues();
            distributedValue.put("dirty", 2);
            results = update(distributedValue, mediaIdKey + " = ?",
                    new String[] { String.valueOf(id) });
        }
        return results;
    }

    /**
     * The value passed as rotateDegree is written unchanged into the dirty column of every
     * matching row.
     */
    public static int updateRecord(String mediaIdsKey, String idsString, int rotateDegree) {
        int results = 0;
        // idsString is placed directly inside IN (...), so it must already be a comma-separated
        // list such as "3,5,8".
        if (!TextUtils.isEmpty(mediaIdsKey) && !TextUtils.isEmpty(idsString)) {
            ContentValues distributedValue = new ContentValues();
            distributedValue.put("dirty", rotateDegree);
            results = update(distributedValue,
                    mediaIdsKey + " IN (" + idsString + ")", null);
        }
        return results;
    }

    public static int updateRecord(String mediaIdsKey, String idsString, ContentValues values) {
        int results = 0;
        if (!TextUtils.isEmpty(mediaIdsKey) && !TextUtils.isEmpty(idsString) && values != null
                && values.size() != 0) {
            // take the dirty flag from search_dirty and drop media_dirty
            int rotate = values.containsKey("search_dirty")
                    ? values.getAsInteger("search_dirty") : 0;
            // Copies values so that the put and remove below do not alter the caller's object.
            ContentValues distributedValue = new ContentValues(values);
            distributedValue.put("dirty", rotate);
            distributedValue.remove("media_dirty");
            results = updateByIdString(distributedValue, mediaIdsKey, idsString);
        }
        return results;
    }
    // ================================END================================

    // mark distributed data to deleted:
    // rows with a distributed key are marked for sync, rows without one are removed
    public static int deleteRecord(String mediaIdKey, int id) {
        // The two statements split rows by whether distributed_key is null, so no row is both
        // marked and deleted. The result is the marked count plus the removed count.
        int results = 0;
        if (!TextUtils.isEmpty(mediaIdKey) && id >= 0) {
            ContentValues curValues = new ContentValues();
            curValues.put("dirty", 4);
            // Keyed rows are only flagged 4 and stay in the table until handleUpdateResult deletes
            // them once the remote delete succeeds.
            results += update(curValues, mediaIdKey + " = ? AND distributed_key IS NOT NULL",
                    new String[] { String.valueOf(id) });
            // Rows without a key were never shared, so there is nothing remote to remove and they
            // are deleted at once.
            results += delete(
                    mediaIdKey + " = ? AND distributed_key IS NULL",
                    new String[] { String.valueOf(id) });
        }
        return results;
    }

    public static int deleteRecord(String mediaIdsKey, String idsString) {
        int results = 0;
        // Same split as the single-id version, but over the raw id list inserted into both IN
        // clauses.
        if (!TextUtils.isEmpty(mediaIdsKey) && !TextUtils.isEmpty(idsString)) {
            ContentValues curValues = new ContentValues();
            curValues.put("dirty", 4);
            results += update(curValues,
                    mediaIdsKey + " IN (" + idsString + ") AND distributed_key IS NOT NULL", null);
            results += delete(
                    mediaIdsKey + " IN (" + idsString + ") AND distributed_key IS NULL", null);
        }
        return results;
    }
    // ================================END================================

    // clear or reset data in t_distributed_search
    // ================================START================================
    public static int clear() {
        // A null where clause deletes every row, including rows flagged for a pending remote
        // delete.
        return delete(null, null);
    }

    public static int reset() {
        // Flags every row not already at 1 back to 1, so the whole table is treated as new and
        // synced again. Rows flagged 4 lose that flag too. The returned count excludes rows that
        // were already 1.
        ContentValues curValues = new ContentValues();
        curValues.put("dirty", 1);
        return update(curValues, "dirty != ?",
                new String[] { String.valueOf(1) });
    }
    // ================================END================================

    // DB Operation
    // ================================START================================
    private static long insert(SQLiteDatabase db, ContentValues values) {
        // Returns whatever the updater's insert returns, or 0 after a SQLiteException; any other
        // exception type propagates to the caller.
        try {
            return DistributedSyncStateUpdater.insert(db, "t_distributed_search", values);
        } catch (SQLiteException e) {
            LOG.e("insertDb distributed search fail "
                    + (DistributedConstant.IS_DEBUG ? e.getMessage() : ""));
        }
        return 0;
    }

    private static int insert(Uri uiUri, ContentValues values) {
        try {
            return DistributedSyncStateUpdater.insert(uiUri, values);
        } catch (SQLiteException e) {
            LOG.e("insertUri distributed search fail "
                    + (DistributedConstant.IS_DEBUG ? e.getMessage() : ""));
        }
        return 0;
    }

    /**
     * Used only by bulkInsertRecords; a failure makes the whole batch report 0.
     */
    private static int insert(ContentValues[] values) {
        int result = 0;
        try {
            result = GalleryDatabaseUtils.bulkInsert(URI, values);
        } catch (SQLiteException e) {
            LOG.e("insertBulk distributed search fail "
                    + (DistributedConstant.IS_DEBUG ? e.getMessage() : ""));
        }
        return result;
    }

    /**
     * Every flag change in this class passes through here, so a SQLiteException on any of them
     * shows up only as a log line and a count of 0.
     */
    private static int update(ContentValues values, String whereClause,
            String[] whereArgs) {
        int result = 0;
        try {
            result = DistributedSyncStateUpdater.update(URI, values, whereClause,
                    whereArgs);
        } catch (SQLiteException e) {
            LOG.e("update distributed search fail "
                    + (DistributedConstant.IS_DEBUG ? e.getMessage() : ""));
        }
        return result;
    }

    /**
     * Used only by the ContentValues form of updateRecord. It builds the same "key IN (ids)"
     * clause as the other list-based updates, with no bound arguments.
     */
    private static int updateByIdString(ContentValues values, String idType, String idString) {
        int result = 0;
        try {
            result = DistributedSyncStateUpdater.update(URI, values, idType + " IN (" + idString + ")", null);
        } catch (SQLiteException e) {
            LOG.e("update distributed search fail "
                    + (DistributedConstant.IS_DEBUG ? e.getMessage() : ""));
        }
        return result;
    }

    /**
     * Goes through GalleryDatabaseUtils rather than the sync-state updater used by update and
     * insert.
     */
    private static int delete(String whereClause, String[] whereArgs) {
        int result = 0;
        try {
            result = GalleryDatabaseUtils.delete(URI, whereClause, whereArgs);
        } catch (SQLiteException e) {
            LOG.e("delete distributed search fail "
                    + (DistributedConstant.IS_DEBUG ? e.getMessage() : ""));
        }
        return result;
    }
    // ================================END================================

    public static ContentValues getDistributedValues(ContentValues values) {
        // Each record is passed through the shared helper with the "search_" prefix; which keys
        // survive the conversion is decided by that helper.
        return DistributedDataUtils.getDistributedValues("search_", values);
    }
}
