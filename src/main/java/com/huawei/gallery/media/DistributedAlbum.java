/*
 * Keeps the t_distributed_album table: one row per album offered for sharing, each with a
 * distributed key, a time stamp and a dirty state that tracks what still has to be sent. Writers
 * set the state: inserts store 1, updateRecord and batchUpdateRecord store 2, the deleteRecord
 * overloads store 4, and reset turns 0 and 2 back into 1. getDistributedAlbumList reads rows by
 * state into DistributedAlbum objects. handleUpdateResult takes the answer for a sent batch and
 * either sets matched rows to 0 or removes rows still at 4. The private insert and update helpers
 * log SQLite failures and return 0 or -1 instead of throwing, while delete passes straight
 * through.
 */
package com.huawei.gallery.media;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.LogTags;
import com.huawei.distributed.data.client.DistributedDataStatus;
import com.huawei.distributed.data.client.OperationType;
import com.huawei.distributed.data.client.SharedData;
import com.huawei.gallery.distributeshare.DistributedConstant;
import com.huawei.gallery.distributeshare.DistributedSyncStateUpdater;
import com.huawei.gallery.distributeshare.utils.DistributedDataUtils;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DistributedAlbum implements DataBaseConstant {
    /**
     * Content URI for the table, made by appending the table name as a path segment to
     * MergedMedia.URI; URI-based helpers use it, while the SQLiteDatabase overloads use TABLE
     * directly.
     */
    public static final Uri URI = MergedMedia.URI.buildUpon().appendPath("t_distributed_album").build();
    public static final String TABLE = "t_distributed_album";
    /**
     * Columns the constructor reads, so any cursor handed to new DistributedAlbum(cursor) must
     * include all four.
     */
    private static final String[] PROJECTIONS = {"relative_bucket_id", "distributed_key", "time_stamp", "dirty"};
    private static final MyPrinter LOG = new MyPrinter(LogTags.getDistributeSharedTag("Data_Album"));
    private static final String EQUAL_VALUE = " = ?";

    /**
     * Sync state of the row as stored; the writes in this class use 0, 1, 2 and 4.
     */
    int mDirty;
    long mTimeStamp;
    String mKey;
    String mRelativeBucketId;

    /**
     * Copies the cursor's current row; the caller positions the cursor and remains responsible for
     * closing it.
     */
    public DistributedAlbum(Cursor cursor) {
        this.mRelativeBucketId = cursor.getString(cursor.getColumnIndex("relative_bucket_id"));
        this.mKey = cursor.getString(cursor.getColumnIndex("distributed_key"));
        this.mTimeStamp = cursor.getLong(cursor.getColumnIndex("time_stamp"));
        this.mDirty = cursor.getInt(cursor.getColumnIndex("dirty"));
    }

    /**
     * Passes a null selection to delete every row, and returns the count reported by
     * GalleryDatabaseUtils.delete.
     */
    public static int clear() {
        return delete(null, null);
    }

    /**
     * Moves rows at state 0 or 2 back to 1, the state new inserts get; rows at 4 keep their
     * pending deletion and rows already at 1 are untouched.
     */
    public static int reset() {
        ContentValues values = new ContentValues();
        values.put("dirty", Integer.valueOf(1));
        return update(values, "dirty = ? OR dirty = ?", new String[]{String.valueOf(0), String.valueOf(2)});
    }

    // Clears the dirty flag of acknowledged inserts/updates, or removes acknowledged deletions.
    public static int handleUpdateResult(List<SharedData> sharedDataList, Map<SharedData, DistributedDataStatus> sharedDataMap,
                                         OperationType operationType, long updateTime) {
        int updateNum = 0;
        // Nothing was sent, so nothing changes and 0 is returned.
        if (sharedDataList == null || sharedDataList.isEmpty()) {
            return updateNum;
        }
        // Collects the key of each sent item; duplicates collapse in the set.
        Set<String> requestKeys = new HashSet(sharedDataList.size());
        for (SharedData data : sharedDataList) {
            requestKeys.add(data.getAsString("key"));
        }
        Set<String> resultKeys = new HashSet(sharedDataList.size());
        if (sharedDataMap != null && !sharedDataMap.isEmpty()) {
            for (Map.Entry<SharedData, DistributedDataStatus> entry : sharedDataMap.entrySet()) {
                String key = entry.getKey().getAsString("key");
                DistributedDataStatus status = entry.getValue();
                // Keys reported with any status other than NOT_FOUND or DB_ERROR go into
                // resultKeys, and removeAll then drops them from requestKeys. Example: sending a,
                // b, c with the map {a: NOT_FOUND, b: another status} gives resultKeys {b} and
                // leaves {a, c} to act on. With an empty map this block is skipped and all sent
                // keys stay.
                if (!(status == DistributedDataStatus.NOT_FOUND || status == DistributedDataStatus.DB_ERROR)) {
                    resultKeys.add(key);
                }
            }
            requestKeys.removeAll(resultKeys);
        }
        // A null map empties the set, so no row is changed and 0 is returned.
        if (sharedDataMap == null) {
            requestKeys.clear();
        }
        StringBuffer clearRequestKeys = new StringBuffer(0);
        for (String key : requestKeys) {
            // Builds ",'k1','k2'" with each single quote doubled so that keys stay inside SQL
            // string literals; StringBuffer appends a null key as the text null. The values are
            // inlined because the IN list uses no bind arguments.
            clearRequestKeys.append(",").append("'").append(key == null ? null : key.replace("'", "''")).append("'");
        }
        if (operationType == OperationType.INSERT || operationType == OperationType.UPDATE) {
            // Each key adds at least three characters, so a length above 1 means the set is
            // non-empty; substring(1) drops the leading comma.
            if (clearRequestKeys.length() > 1) {
                ContentValues values = new ContentValues();
                values.put("dirty", Integer.valueOf(0));
                // Rows whose time_stamp is greater than updateTime keep their dirty state; only
                // rows stamped at or before it are set to 0.
                updateNum = update(values, "distributed_key IN (" + clearRequestKeys.substring(1) + ") AND time_stamp <= "
                        + updateTime, null);
            }
        } else if (operationType == OperationType.DELETE) {
            if (clearRequestKeys.length() > 1) {
                // Only rows still at state 4 are removed, so a row with that key that now holds
                // another state survives.
                updateNum = delete("distributed_key IN (" + clearRequestKeys.substring(1) + ") AND dirty = ?",
                        new String[]{String.valueOf(4)});
            }
        } else {
            // Other operation types change nothing, and the log line below reports 0.
            LOG.e("error operation type " + operationType);
        }
        LOG.i("handle album update result success:" + updateNum);
        return updateNum;
    }

    public String getRelativeBucketId() {
        return this.mRelativeBucketId;
    }

    public String getKey() {
        return this.mKey;
    }

    public long getTime() {
        return this.mTimeStamp;
    }

    public int getDirty() {
        return this.mDirty;
    }

    /**
     * Builds album_ plus the bucket id, so "abc" gives "album_abc"; a null or empty id logs an
     * error and yields album_0.
     */
    public static String generateKvKey(String relativeBucketId) {
        String kvKey = "album_0";
        if (TextUtils.isEmpty(relativeBucketId)) {
            LOG.e("error relativeBucketId when generate kv key");
            return kvKey;
        }
        return "album_" + relativeBucketId;
    }

    /**
     * The dirty argument becomes the left side of "<dirty> = ?" and limit is bound to the ?. For
     * example, ("dirty", "1", true) selects rows with dirty = 1 whose relative_bucket_id is not
     * default. An empty first argument returns an empty list without querying, and a query error
     * is logged and keeps the rows read so far.
     */
    public static List<DistributedAlbum> getDistributedAlbumList(String dirty, String limit, boolean escapeDefault) {
        List<DistributedAlbum> distributedAlbumList = new ArrayList(0);
        if (TextUtils.isEmpty(dirty)) {
            return distributedAlbumList;
        }
        Cursor cursor = null;
        try {
            String whereClause = "";
            if (escapeDefault) {
                whereClause = " AND relative_bucket_id != 'default'";
            }
            cursor = GalleryDatabaseUtils.query(URI, PROJECTIONS, dirty + EQUAL_VALUE + whereClause,
                    new String[]{limit}, null);
            while (cursor != null && cursor.moveToNext()) {
                distributedAlbumList.add(new DistributedAlbum(cursor));
            }
        } catch (SQLiteException e) {
            StringBuilder append = new StringBuilder().append("query distributed album fail ");
            String msg = DistributedConstant.IS_DEBUG ? e.getMessage() : "";
            LOG.e(append.append(msg).toString());
        } catch (IllegalStateException e) {
            StringBuilder append = new StringBuilder().append("query distributed album fail by IllegalStateException ");
            String msg = e.getMessage();
            LOG.e(append.append(msg).toString());
        } finally {
            // Runs on success and failure alike, so the cursor is closed on every path.
            Utils.closeSilently(cursor);
        }
        return distributedAlbumList;
    }

    /**
     * Reads one column of the matching rows straight from the given database and returns its
     * distinct values. A null db or empty column gives an empty set, and a SQLiteException is
     * logged and returns what was read so far.
     */
    public static Set<String> query(SQLiteDatabase db, String selectColumn, String where, String[] selectArg) {
        Set<String> albumIdList = new HashSet(0);
        if (db == null || TextUtils.isEmpty(selectColumn)) {
            return albumIdList;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE, new String[]{selectColumn}, where, selectArg, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                albumIdList.add(cursor.getString(0));
                if (DistributeSharePolicy.IS_SUPPORT_DISTRIBUTED_LOG_OUTPUT) {
                    LOG.i("relativeBucketId :" + cursor.getString(0));
                }
            }
            LOG.i(albumIdList.size() + " albums in distributed album");
        } catch (SQLiteException e) {
            StringBuilder append = new StringBuilder().append("query distributed album fail");
            String msg = DistributedConstant.IS_DEBUG ? e.getMessage() : "";
            LOG.e(append.append(msg).toString());
        } finally {
            Utils.closeSilently(cursor);
        }
        return albumIdList;
    }

    /**
     * Delegates with the selection dirty != 0, which matches rows at state 1, 2 or 4 as written by
     * this class.
     */
    public static boolean isDistributedAlbumSyncDone(Context context) {
        return DistributedDataUtils.isDistributedDataExisted(context, URI, "dirty != 0");
    }

    /**
     * Inserts one row per album at state 1 with the current time, through the database-level
     * insert. Returns how many inserts gave a row id of 0 or more; a failed row is logged and the
     * loop carries on.
     */
    public static int bulkInsertRecords(SQLiteDatabase db, List<GalleryAlbum> albumList) {
        int result = 0;
        if (db == null || albumList == null || albumList.isEmpty()) {
            return 0;
        }
        ContentValues values = new ContentValues();
        LOG.i("bulkInsertRecords: " + albumList.size());
        for (GalleryAlbum album : albumList) {
            // One ContentValues is reused, so it is cleared each time to avoid carrying columns
            // over from the previous album.
            values.clear();
            values.put("relative_bucket_id", album.getRelativeBucketId());
            values.put("distributed_key", generateKvKey(album.getRelativeBucketId()));
            values.put("dirty", Integer.valueOf(1));
            values.put("time_stamp", Long.valueOf(System.currentTimeMillis()));
            if (insert(db, values) >= 0) {
                LOG.i(values.getAsString("distributed_key") + " success");
                result++;
            } else {
                LOG.i(values.getAsString("distributed_key") + " fail");
            }
        }
        return result;
    }

    /**
     * Adds one row at state 1, keyed by generateKvKey and stamped with the current time; returns
     * the bulk insert count, or 0 for an empty id or on a SQLiteException.
     */
    public static int insertRecord(String relativeBucketId) {
        if (TextUtils.isEmpty(relativeBucketId)) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("relative_bucket_id", relativeBucketId);
        values.put("distributed_key", generateKvKey(relativeBucketId));
        values.put("dirty", Integer.valueOf(1));
        values.put("time_stamp", Long.valueOf(System.currentTimeMillis()));
        return insert(new ContentValues[]{values});
    }

    /**
     * Writes a row with the key, state and time given by the caller; an empty bucket id or key
     * returns 0 without writing.
     */
    public static int insertRecord(String relativeBucketId, String distributedKey, int dirty, long timeStamp) {
        if (TextUtils.isEmpty(relativeBucketId) || TextUtils.isEmpty(distributedKey)) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("relative_bucket_id", relativeBucketId);
        values.put("distributed_key", distributedKey);
        values.put("dirty", Integer.valueOf(dirty));
        values.put("time_stamp", Long.valueOf(timeStamp));
        return insert(new ContentValues[]{values});
    }

    /**
     * Sets state 2 on the row for one bucket id; time_stamp keeps its value.
     */
    public static int updateRecord(String relativeBucketId) {
        if (TextUtils.isEmpty(relativeBucketId)) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("dirty", Integer.valueOf(2));
        return update(values, "relative_bucket_id = ?", new String[]{relativeBucketId});
    }

    /**
     * relativeBucketId is inlined unquoted into "column IN (...)", so the caller must pass an
     * already quoted, comma-separated list such as 'a','b'.
     */
    public static int updateRecord(String column, String relativeBucketId, int dirty) {
        if (TextUtils.isEmpty(column) || TextUtils.isEmpty(relativeBucketId)) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("dirty", Integer.valueOf(dirty));
        return update(values, column + " IN (" + relativeBucketId + ")", null);
    }

    /**
     * Same precondition as above: the argument is inlined as a preformatted IN list, and the
     * matched rows get state 2.
     */
    public static int batchUpdateRecord(String relativeBucketId) {
        if (TextUtils.isEmpty(relativeBucketId)) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("dirty", Integer.valueOf(2));
        return update(values, "relative_bucket_id IN (" + relativeBucketId + ")", null);
    }

    /**
     * Soft delete through the given database: each id is quoted with single quotes doubled, and
     * the rows move to state 4, which is what handleUpdateResult removes for a DELETE result.
     */
    public static int deleteRecord(SQLiteDatabase db, List<String> relativeBucketId) {
        if (db == null || relativeBucketId == null || relativeBucketId.isEmpty()) {
            return 0;
        }
        StringBuffer clearRequestKeys = new StringBuffer(0);
        for (String id : relativeBucketId) {
            clearRequestKeys.append(",").append("'").append(id == null ? null : id.replace("'", "''")).append("'");
        }
        // A non-empty list always gives more than one character, so this only guards the substring
        // below.
        if (clearRequestKeys.length() <= 1) {
            return 0;
        }
        // Marks the records as deleted (dirty = 4) instead of removing them
        int result = update(db, 4, "relative_bucket_id IN (" + clearRequestKeys.substring(1) + ")", null);
        LOG.i("deleteRecord " + result + ": " + clearRequestKeys.substring(1));
        return result;
    }

    /**
     * Single-id soft delete that goes through the content URI instead of a database handle.
     */
    public static int deleteRecord(String relativeBucketId) {
        if (TextUtils.isEmpty(relativeBucketId)) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("dirty", Integer.valueOf(4));
        return update(values, "relative_bucket_id = ?", new String[]{relativeBucketId});
    }

    /**
     * Removes the row at once instead of marking it 4.
     */
    public static int hardDeleteRecord(String relativeBucketId) {
        if (TextUtils.isEmpty(relativeBucketId)) {
            return 0;
        }
        return delete("relative_bucket_id = ?", new String[]{relativeBucketId});
    }

    /**
     * Returns -1 when the insert throws. The error message is logged only when IS_DEBUG is set.
     */
    private static long insert(SQLiteDatabase db, ContentValues values) {
        try {
            return DistributedSyncStateUpdater.insert(db, TABLE, values);
        } catch (SQLiteException e) {
            StringBuilder append = new StringBuilder().append("insert distributed album fail ");
            String msg = DistributedConstant.IS_DEBUG ? e.getMessage() : "";
            LOG.e(append.append(msg).toString());
            return -1;
        }
    }

    /**
     * Falls back to 0 on SQLiteException.
     */
    private static int insert(ContentValues[] values) {
        try {
            return GalleryDatabaseUtils.bulkInsert(URI, values);
        } catch (SQLiteException e) {
            StringBuilder append = new StringBuilder().append("insert distributed album fail ");
            String msg = DistributedConstant.IS_DEBUG ? e.getMessage() : "";
            LOG.e(append.append(msg).toString());
            return 0;
        }
    }

    /**
     * Hands the state value to DistributedSyncStateUpdater instead of ContentValues; a
     * SQLiteException is logged and counted as 0 rows.
     */
    private static int update(SQLiteDatabase db, int dirty, String where, String[] whereArgs) {
        try {
            return DistributedSyncStateUpdater.update(db, TABLE, dirty, where, whereArgs);
        } catch (SQLiteException e) {
            StringBuilder append = new StringBuilder().append("update distributed album fail ");
            String msg = DistributedConstant.IS_DEBUG ? e.getMessage() : "";
            LOG.e(append.append(msg).toString());
            return 0;
        }
    }

    /**
     * Both SQLiteException and IllegalArgumentException are logged and reported as 0 rows, so
     * callers cannot tell a failure from no match.
     */
    private static int update(ContentValues values, String where, String[] whereArgs) {
        String msg;
        try {
            return DistributedSyncStateUpdater.update(URI, values, where, whereArgs);
        } catch (SQLiteException e) {
            StringBuilder append = new StringBuilder().append("update distributed album fail");
            msg = DistributedConstant.IS_DEBUG ? e.getMessage() : "";
            LOG.e(append.append(msg).toString());
        } catch (IllegalArgumentException e) {
            StringBuilder append = new StringBuilder().append("update distributed album arg fail");
            msg = DistributedConstant.IS_DEBUG ? e.getMessage() : "";
            LOG.e(append.append(msg).toString());
        }
        return 0;
    }

    /**
     * This helper catches nothing, so exceptions reach clear, handleUpdateResult and
     * hardDeleteRecord.
     */
    private static int delete(String where, String[] whereArgs) {
        return GalleryDatabaseUtils.delete(URI, where, whereArgs);
    }
}
