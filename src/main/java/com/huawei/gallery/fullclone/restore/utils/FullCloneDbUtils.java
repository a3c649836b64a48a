package com.huawei.gallery.fullclone.restore.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.fullclone.FullCloneRestoreManager;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.provider.GalleryDatabaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

public class FullCloneDbUtils {
    public static final String NULL_VALUE = " IS NOT NULL AND ";
    /**
     * Counts rows that have a non-empty thumbnail path; used by `printCount`.
     */
    public static final String QUERY_THUMB_NUM = "localThumbPath IS NOT NULL AND localThumbPath !='' ";
    public static final String QUERY_LCD_NUM = "localBigThumbPath IS NOT NULL AND localBigThumbPath !='' ";
    /**
     * Counts rows whose `local_media_id` is 0; logged as the recycle count.
     */
    public static final String QUERY_RECYCLE_NUM = "local_media_id = 0";
    private static final String FULL_CLONE_DB_NAME = "gallery_clone.db";
    private static final String GALLERY_DB_NAME = "gallery.db";
    private static final String TAG = LogTags.getGalleryFullCloneTag(FullCloneDbUtils.class.getSimpleName());
    private static final String COMMA = ",";
    /**
     * Holds a single quote that closes the SQL string literals opened by `EQUAL`.
     */
    private static final String COLON = "'";
    private static final String EQUAL = "='";
    private static final int COLUMN_ERR_NUM = -1;
    /**
     * Cached clone database shared by every caller until `clearDbHelper` resets it.
     */
    private static SQLiteDatabase sFullCloneDb;
    /**
     * Cached helper, not an open database; callers open it with `getReadableDatabase`.
     */
    private static GalleryDatabaseHelper sGalleryDb;

    private FullCloneDbUtils() {
    }

    /**
     * Describes one table column: its name, its declared SQLite type, and the cursor index to read
     * it from. The index is the position in a projection, or the table's `cid` when no projection
     * is given.
     */
    public static class ColumnObject {
        private String columnName;
        private String columnType;
        private int columnIndex;

        ColumnObject(String columnName, String columnType, int columnIndex) {
            this.columnName = columnName;
            this.columnType = columnType;
            this.columnIndex = columnIndex;
        }

        public String getColumnName() {
            return columnName;
        }

        public String getColumnType() {
            return columnType;
        }

        public int getColumnIndex() {
            return columnIndex;
        }
    }

    public static class DbQueryPara {
        SQLiteDatabase db;
        String[] projections;
        String where;
        List<ColumnObject> columnObjectList;
        String orderBy;
        /**
         * Row offset for the LIMIT clause; it stays 0 unless `setStart` is called.
         */
        int start;

        public DbQueryPara(SQLiteDatabase db, String[] projections, String where,
                           String orderBy, List<ColumnObject> columnObjectList) {
            this.db = db;
            // The projection array is cloned, so later changes to the caller's array do not affect
            // the query.
            this.projections = projections.clone();
            this.where = where;
            this.orderBy = orderBy;
            this.columnObjectList = columnObjectList;
        }

        public void setStart(int start) {
            this.start = start;
        }
    }

    /**
     * Implemented per table so `batchQueryForFullClone` can page through any clone table and build
     * caller-defined objects from each row.
     */
    public interface FullCloneQueryContent<T> {
        String[] getProjections();

        T createObjectByCursor(Cursor cursor);

        ContentValues createContentValuesByCursor(Cursor cursor);

        String getTableName();

        Uri getUri();
    }

    /**
     * Opens the clone db once and caches it. If opening throws `SQLiteException`, it retries with
     * a helper built with an explicit version argument; an exception from that retry reaches the
     * caller.
     */
    public static synchronized Optional<SQLiteDatabase> getCloneReadableDatabase(Context context) {
        if (context == null) {
            return Optional.empty();
        }
        if (sFullCloneDb == null) {
            try {
                sFullCloneDb = new GalleryDatabaseHelper(context, FULL_CLONE_DB_NAME).getReadableDatabase();
            } catch (SQLiteException exception) {
                GalleryLog.debug(TAG, "clone db open failed!" + exception.getMessage());
                sFullCloneDb = new GalleryDatabaseHelper(context, FULL_CLONE_DB_NAME,
                        199999999).getReadableDatabase();
            }
        }
        return Optional.ofNullable(sFullCloneDb);
    }

    /**
     * Creates the helper only on first use; a null context returns empty without touching the
     * cache.
     */
    public static synchronized Optional<GalleryDatabaseHelper> getGalleryDataBase(Context context) {
        if (context == null) {
            return Optional.empty();
        }
        if (sGalleryDb == null) {
            sGalleryDb = new GalleryDatabaseHelper(context, GALLERY_DB_NAME);
        }
        return Optional.ofNullable(sGalleryDb);
    }

    /**
     * Closes and drops the references; the next getter call creates new ones.
     */
    public static synchronized void clearDbHelper() {
        if (sFullCloneDb != null) {
            sFullCloneDb.close();
        }
        if (sGalleryDb != null) {
            sGalleryDb.close();
        }
        sFullCloneDb = null;
        sGalleryDb = null;
    }

    public static int getCountFromCloneDb(Context context, String where) {
        // The repeated getter call below returns the same cached database, so this check also
        // guarantees that `get()` succeeds.
        if (!getCloneReadableDatabase(context).isPresent()) {
            GalleryLog.debug(TAG, " preProcessSdCardPath failed! mContext is null");
            return 0;
        }
        return GalleryDatabaseUtils.queryCount(getCloneReadableDatabase(context).get(),
                "gallery_media", where, null);
    }

    public static int getCloudCountFromCloneDb(Context context) {
        return getCountFromCloneDb(context, "uniqueId IS NOT NULL AND uniqueId !=''");
    }

    /**
     * Reads one page of up to 100 rows from the table named by `fullCloneQueryContent`. Example:
     * `start` 200 skips 200 rows and returns rows 201 to 300 in `orderBy` order. A
     * `SQLiteException` is logged and the rows read so far are returned; a null content or context
     * gives an empty list.
     */
    public static <T> List<T> batchQueryForFullClone(Context context,
                                                     FullCloneQueryContent<T> fullCloneQueryContent,
                                                     int start, String orderBy) {
        List<T> allItems = new ArrayList<>(100);
        Cursor cursor = null;
        if (fullCloneQueryContent == null) {
            return allItems;
        }
        // Forms SQLite's "offset,count" LIMIT value, for example "200,100".
        String limit = start + COMMA + 100;
        if (!getCloneReadableDatabase(context).isPresent()) {
            GalleryLog.debug(TAG, " batchQueryForFullClone mContext is null");
            return allItems;
        }
        SQLiteDatabase db = getCloneReadableDatabase(context).get();
        try {
            cursor = db.query(fullCloneQueryContent.getTableName(), fullCloneQueryContent.getProjections(),
                    null, null, null, null, orderBy, limit);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    allItems.add(fullCloneQueryContent.createObjectByCursor(cursor));
                }
            }
        } catch (SQLiteException e) {
            GalleryLog.error(TAG, "batch query " + fullCloneQueryContent.getTableName()
                    + "SQLite exception start:" + start);
        } finally {
            Utils.closeSilently(cursor);
        }
        return allItems;
    }

    /**
     * Builds one row's values from the cursor. The declared type is matched case-insensitively, so
     * "integer" is read with `getLong`. Columns with an empty name or type, or a type outside the
     * five handled ones (for example VARCHAR), are left out of the result.
     */
    static ContentValues convertContentValues(List<ColumnObject> columnObjectList, Cursor cursor) {
        ContentValues values = new ContentValues();
        for (ColumnObject columnObject : columnObjectList) {
            int columnIndex = columnObject.getColumnIndex();
            String columnName = columnObject.getColumnName();
            String columnType = columnObject.getColumnType();
            if (TextUtils.isEmpty(columnName) || TextUtils.isEmpty(columnType)) {
                continue;
            }
            switch (columnType.toUpperCase(Locale.ENGLISH)) {
                case "INTEGER":
                    values.put(columnName, cursor.getLong(columnIndex));
                    break;
                case "REAL":
                    // getDouble keeps the full precision of REAL values, as for DOUBLE columns.
                    values.put(columnName, cursor.getDouble(columnIndex));
                    break;
                case "DOUBLE":
                    values.put(columnName, cursor.getDouble(columnIndex));
                    break;
                case "TEXT":
                    values.put(columnName, cursor.getString(columnIndex));
                    break;
                case "BLOB":
                    try {
                        values.put(columnName, cursor.getBlob(columnIndex));
                    } catch (SQLiteException e) {
                        GalleryLog.debug(TAG, "convert content values to blob has error");
                    }
                    break;
                default:
                    break;
            }
        }
        return values;
    }

     /**
      * Passing an empty projection makes every column's index its `cid`, which fits the `select *`
      * paging query.
      */
     static List<ColumnObject> getColumnObjectInfo(SQLiteDatabase db, String tableName) {
        String[] array = new String[0];
        return getColumnObjectInfo(db, tableName, array);
    }
    /**
     * Get column object info , include name, type, index. The index is own the projections' index.
     * if projection is empty, in columnObjectList each object the index is his own cid index.
     *
     * @param db The database to be queried.
     * @param tableName The table name to be queried.
     * @param projections the projection for the query.
     * @return ColumnObject in the table
     */
    @SuppressWarnings("resource")
    public static List<ColumnObject> getColumnObjectInfo(SQLiteDatabase db, String tableName, String[] projections) {
        // Example: table columns `_id` (cid 0), `title` (cid 1), `_data` (cid 2) with projections
        // {"_data", "_id"} give `_id`→1 and `_data`→0; `title` is skipped because it is not
        // projected.
        List<ColumnObject> columnObjectList = new ArrayList<>();
        String sql = "pragma table_info(" + tableName + ")";
        Cursor cursor = GalleryDatabaseUtils.rawQuery(db, sql, null);
        if (cursor != null) {
            int index = cursor.getColumnIndex("cid");
            int nameIndex = cursor.getColumnIndex("name");
            int typeIndex = cursor.getColumnIndex("type");
            while (cursor.moveToNext()) {
                String columnName = cursor.getString(nameIndex);
                int indexNumInProjection = getColumnNumInProjections(columnName, projections);
                if (projections.length == 0 || indexNumInProjection != COLUMN_ERR_NUM) {
                    // Projected columns take their projection position because that is their index
                    // in a cursor queried with the same projection.
                    int columnNum = projections.length == 0 ? cursor.getInt(index) : indexNumInProjection;
                    String columnType = cursor.getString(typeIndex);
                    columnObjectList.add(new ColumnObject(columnName, columnType, columnNum));
                }
            }
        }
        Utils.closeSilently(cursor);
        return columnObjectList;
    }

    /**
     * Pages through `gallery_media` on the given db only; the table name is fixed. The column list
     * must come from `getColumnObjectInfo` with the same projections, or the indexes will point at
     * the wrong cursor columns. A null db or a `SQLiteException` yields an empty or partial array.
     */
    public static ContentValues[] batchQueryContentValues(DbQueryPara dbQueryPara) {
        List<ContentValues> allItems = new ArrayList<>(100);
        if (dbQueryPara.db == null) {
            return allItems.toArray(new ContentValues[0]);
        }
        Cursor cursor = null;
        try {
            String limit = dbQueryPara.start + COMMA + 100;
            cursor = dbQueryPara.db.query("gallery_media", dbQueryPara.projections,
                    dbQueryPara.where, null, null, null, dbQueryPara.orderBy, limit);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    allItems.add(convertContentValues(dbQueryPara.columnObjectList, cursor));
                }
            }
        } catch (SQLiteException e) {
            GalleryLog.error(TAG, "query gallery media SQLite exception start:" + dbQueryPara.start);
        } finally {
            Utils.closeSilently(cursor);
        }
        return allItems.toArray(new ContentValues[0]);
    }

    public static ContentValues[] batchQueryContentValues(SQLiteDatabase db, String[] projections,
                                                          String where, int start,
                                                          List<ColumnObject> columnObjectList) {
        // `orderBy` is null here, so successive pages follow whatever row order SQLite returns.
        DbQueryPara dbQueryPara = new DbQueryPara(db, projections, where, null,
                columnObjectList);
        dbQueryPara.setStart(start);
        return batchQueryContentValues(dbQueryPara);
    }

    @SuppressWarnings("resource")
    static ContentValues[] batchQueryContentValues(SQLiteDatabase db, String tableName,
                                                   int start, List<ColumnObject> columnObjectList) {
        List<ContentValues> allItems = new ArrayList<>(100);
        String limit = "limit " + start + COMMA + 100;
        String sql = "select * from " + tableName + " " + limit;
        Cursor cursor = GalleryDatabaseUtils.rawQuery(db, sql, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                allItems.add(convertContentValues(columnObjectList, cursor));
            }
        }
        Utils.closeSilently(cursor);
        return allItems.toArray(new ContentValues[0]);
    }

    /**
     * Returns the column's position in the projections, or -1 if absent. Example: "_data" in
     * {"_id", "_data"} gives 1; "title" runs the index to 2, the array length, which becomes -1.
     */
    private static int getColumnNumInProjections(String column, String[] projections) {
        int index = 0;
        for (String projection : projections) {
            if (projection.equals(column)){
                break;
            }
            index++;
        }
        if (index >= projections.length) {
            index = COLUMN_ERR_NUM;
        }
        return index;
    }

    /**
     * Reads `local_media_id`, `_data` and `uniqueId` for one clone-db row. If the db is missing,
     * no row matches, or the query fails, the values are empty, and `getQueryConditions` then
     * yields no condition.
     */
    private static ContentValues getDataInfoFromCloneDatabase(Context context, int originId) {
        ContentValues values = new ContentValues();
        if (!getCloneReadableDatabase(context).isPresent()) {
            GalleryLog.debug(TAG, "getDataInfoFromCloneDatabase mContext is null");
            return values;
        }
        String whereClause = "_id" + EQUAL + originId + COLON;
        String[] projections = {"local_media_id", "_data", "uniqueId"};
        Cursor cursor = null;
        SQLiteDatabase db = getCloneReadableDatabase(context).get();
        try {
            cursor = db.query("gallery_media", projections,
                    whereClause, null, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                values.put("local_media_id",
                        cursor.getInt(cursor.getColumnIndex("local_media_id")));
                values.put("_data", cursor.getString(cursor.getColumnIndex("_data")));
                values.put("uniqueId", cursor.getString(cursor.getColumnIndex("uniqueId")));
            }
        } catch (SQLiteException e) {
            GalleryLog.error(TAG, "query gallery media SQLite exception when getDataInfoFromCloneDatabase");
        } finally {
            Utils.closeSilently(cursor);
        }
        return values;
    }

    /**
     * Builds the where clause that finds the row in the local gallery db. A `local_media_id` of -1
     * matches by `uniqueId`; any other value matches by `_data` after swapping each occurrence of
     * `oldPrefix` for `newPrefix`. Example: "/old/a'b.jpg" with "/old"→"/new" gives
     * "_data='/new/a''b.jpg'". The result is an empty string when the needed value is missing.
     */
    private static String getQueryConditions(ContentValues values, String oldPrefix, String newPrefix) {
        if (!values.containsKey("local_media_id")) {
            return "";
        }
        String queryConditions = "";
        if (values.getAsInteger("local_media_id") == -1) {
            String uniqueId = values.getAsString("uniqueId");
            if (!TextUtils.isEmpty(uniqueId)) {
                // quotes inside the value are doubled so they stay part of the SQL literal
                queryConditions = "uniqueId" + EQUAL + uniqueId.replace(COLON, "''") + COLON;
            }
        } else {
            String dataPath = values.getAsString("_data");
            if (TextUtils.isEmpty(dataPath)) {
                return queryConditions;
            }
            // The prefix swap is skipped when either prefix is empty or both are the same.
            if (!TextUtils.isEmpty(oldPrefix) && !TextUtils.isEmpty(newPrefix) && !oldPrefix.equals(newPrefix)) {
                dataPath = dataPath.replace(oldPrefix, newPrefix);
            }
            queryConditions = "_data" + EQUAL + dataPath.replace(COLON, "''") + COLON;
        }
        return queryConditions;
    }

    /**
     * Returns the local `_id` of the first row matching the cloned row `originId`, and adds that
     * row's path to `pathList` when the list is given. It returns -1 if there is no clone context,
     * no usable condition, no gallery db, no match, or a `SQLiteException`.
     */
    public static int queryNewIdFromDatabase(int originId, List<String> pathList,
            String oldPrefix, String newPrefix) {
        Context context = FullCloneRestoreManager.getInstance().getFullCloneContext();
        if (context == null) {
            return -1;
        }
        ContentValues values = getDataInfoFromCloneDatabase(context, originId);
        String whereClause = getQueryConditions(values, oldPrefix, newPrefix);
        if (TextUtils.isEmpty(whereClause)) {
            GalleryLog.debug(TAG, "getQueryConditions is null, old id:" + originId);
            return -1;
        }
        if (!getGalleryDataBase(context).isPresent()) {
            GalleryLog.debug(TAG, "queryNewIdFromDatabase mContext is null");
            return -1;
        }
        SQLiteDatabase db = getGalleryDataBase(context).get().getReadableDatabase();
        String[] projections = {"_id", "_data"};
        Cursor cursor = null;
        try {
            cursor = db.query("gallery_media", projections,
                    whereClause, null, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                if (pathList != null) {
                    // Index 1 and index 0 follow the projection order {"_id", "_data"} declared
                    // above.
                    pathList.add(cursor.getString(1));
                }
                return cursor.getInt(0);
            }
        } catch (SQLiteException e) {
            GalleryLog.error(TAG, "query gallery media SQLite exception when queryNewIdFromDatabase");
        } finally {
            Utils.closeSilently(cursor);
        }
        return -1;
    }

    /**
     * Counts go through the `GalleryMedia` content URI, not the cached database instances, and are
     * only logged.
     */
    public static void printCount() {
        int lcdCount = GalleryDatabaseUtils.queryCount(GalleryMedia.URI, QUERY_LCD_NUM, null);
        int thumbCount = GalleryDatabaseUtils.queryCount(GalleryMedia.URI, QUERY_THUMB_NUM, null);
        int recycleCount = GalleryDatabaseUtils.queryCount(GalleryMedia.URI, QUERY_RECYCLE_NUM, null);
        GalleryLog.debug(TAG, " lcd cnt:" + lcdCount + " thumb cnt:" + thumbCount + " recycle cnt:" + recycleCount);
    }
}
