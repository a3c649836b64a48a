/*
 * Migrates the gallery media database to a new layout and repairs or enriches it afterwards. The
 * update entry point builds gallery_media_temp from gallery_media, adds columns in stages, and
 * fills them from cloud_file, cloud_album and gallery_recycled_file. It then builds gallery_album
 * from the distinct relative paths and rebuilds gallery_media from the temp table, which it drops.
 * Each step catches its own exceptions, so a failed step is logged and the later steps still run.
 * Separate public entry points wipe or repair bad data for one source version, set album side
 * status in batches, and add a downloads album.
 */
package com.huawei.gallery.media.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.utils.ExifHelper;
import com.android.gallery3d.util.AlbumListUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MediaSetUtils;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.storage.GalleryStorage;
import com.huawei.gallery.storage.GalleryStorageManager;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * database upgrade, update media info for gallery
 */
public class MediaUpdateSync {
    /**
     * Length bound used to spot invalid synced rows: a synced gallery_media row whose uniqueId is
     * shorter than 32 characters counts as invalid.
     */
    private static final int UNIQUE_ID_LENGTH = 32;
    public static final String TAG = LogTags.getRecycle("MediaUpdateSync");
    // Update no more than 15 albums at a time
    private static final int BATCH_NUM = 15;

    /**
     * Static methods only; the class is never instantiated.
     */
    private MediaUpdateSync() {
    }

    // ------------------------------------------------------------------
    // Migrates gallery_media, gallery_recycled_file and the cloud tables
    // into the new gallery_media and gallery_album tables.
    // ------------------------------------------------------------------
    public static void update(SQLiteDatabase db) {
        // A null database returns at once, with no log entry and no work.
        if (db == null) {
            return;
        }
        GalleryLog.debug(TAG, "update start");
        // The order is required: the temp table must exist before columns are added to it and
        // filled, the album rebuild reads the temp table, and the last step replaces gallery_media
        // from the temp table and drops it.
        createNewGalleryMedia(db);
        // cloud
        addNewGalleryMediaCloudColumns(db);
        // Depends on the albumId column added just before; rows inserted later from the recycled
        // table are not touched by this fill.
        updateGalleryMediaCloudInfo(db);
        // recycled
        addNewGalleryMediaRecycleColumns(db);
        // The recycled-row INSERT lists no albumId column, so the rows it adds leave albumId NULL.
        updateGalleryMediaRecycleInfo(db);
        // add Cloud_Sync2 info
        addNewGalleryMediaSyncColumns(db);
        // Runs after both sources have filled bucket_relative_path, so recycled rows also get a
        // relative_bucket_id.
        updateGalleryMediaSyncInfo(db);
        // album
        createGalleryAlbum(db);
        // Reads distinct paths from the temp table, so it must run before the final step drops
        // that table.
        updateGalleryAlbum(db);
        // delete unUse column
        deleteGalleryMediaUnUseColumn(db);
    }

    /**
     * Either clears many tables for one source version or, failing that, repairs recycled rows
     * with no albumId; the two never both run.
     */
    public static void resolveGalleryMediaErrorData(SQLiteDatabase db, int fromVersion) {
        if (db == null) {
            return;
        }
        GalleryLog.debug(TAG, "resolveGalleryMediaErrorData start");
        // A false result covers three cases: a different source version, no invalid rows, or an
        // exception while deleting; each one leads to the repair pass.
        if (!clearDataBaseWithInvalidData(db, fromVersion)) {
            fixRecycleDataWithEmptyAlbumId(db);
        }
    }

    private static boolean clearDataBaseWithInvalidData(SQLiteDatabase db, int fromVersion) {
        // Only an upgrade from exactly this one version is examined; any other version skips the
        // clearing.
        if (fromVersion != 100000020) {
            GalleryLog.debug(TAG, "no clear data, fromVersion = " + fromVersion);
            return false;
        }
        // The bound argument is a string, so the CAST makes the length test numeric: with the
        // bound of 32, a synced row whose uniqueId has 20 characters matches, while one with 32
        // does not.
        String mediaWhereClause = "(" + PhotoShareUtils.SYNCED_ITEM_CLAUSE
                + " AND length(uniqueId) < CAST(? AS INTEGER))";
        String[] mediaArgsClause = new String[] { String.valueOf(UNIQUE_ID_LENGTH) };
        int deleteCount = GalleryDatabaseUtils.queryCount(db, "gallery_media", mediaWhereClause,
                mediaArgsClause);
        // A zero or negative count clears nothing and reports false, so the repair pass runs
        // instead.
        if (deleteCount <= 0) {
            return false;
        }
        // A single invalid row is enough to empty all twenty tables below completely, not just the
        // bad rows. The DELETEs run one by one here, so if one throws, tables already emptied stay
        // empty and the method returns false.
        try {
            db.execSQL("DELETE from " + "category_info" + ";");
            db.execSQL("DELETE from " + "cloud_version" + ";");
            db.execSQL("DELETE from " + "face" + ";");
            db.execSQL("DELETE from " + "gallery_album" + ";");
            db.execSQL("DELETE from " + "gallery_media" + ";");
            db.execSQL("DELETE from " + "group_photos" + ";");
            db.execSQL("DELETE from " + "group_string" + ";");
            db.execSQL("DELETE from " + "image_collection" + ";");
            db.execSQL("DELETE from " + "share_file_info" + ";");
            db.execSQL("DELETE from " + "share_info" + ";");
            db.execSQL("DELETE from " + "share_receiver" + ";");
            db.execSQL("DELETE from " + "t_conflict_tag" + ";");
            db.execSQL("DELETE from " + "t_local_sync_token" + ";");
            db.execSQL("DELETE from " + "t_ocr_result" + ";");
            db.execSQL("DELETE from " + "t_search_index" + ";");
            db.execSQL("DELETE from " + "t_story_album" + ";");
            db.execSQL("DELETE from " + "tag" + ";");
            db.execSQL("DELETE from " + "tag_file_info" + ";");
            db.execSQL("DELETE from " + "tag_info" + ";");
            db.execSQL("DELETE from " + "tag_version" + ";");
            // True skips the recycle repair, since gallery_media has just been emptied.
            return true;
        } catch (SQLException e) {
            GalleryLog.debug(TAG, "clear invalid data sqlException");
        } catch (Exception e) {
            GalleryLog.debug(TAG, "clear invalid data error");
        }
        return false;
    }

    /**
     * Selects rows with recycleFlag 2, -1 or 1 and a NULL or empty albumId. Each row gets a fixed
     * album id, a converted orientation and, where possible, a thumbnail path written to _data.
     */
    private static void fixRecycleDataWithEmptyAlbumId(SQLiteDatabase db) {
        String mediaSelection = "(albumId IS NULL OR albumId = '') AND recycleFlag IN (2, -1, 1)";
        String[] mediaColumns = { "_id", "orientation",
                "localThumbPath", "localBigThumbPath",
                "thumbType" };
        Cursor cursor = null;
        try {
            cursor = db.query("gallery_media", mediaColumns, mediaSelection,
                    null, null, null, null);
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                // Column indexes follow mediaColumns: 0 _id, 1 orientation, 2 localThumbPath, 3
                // localBigThumbPath, 4 thumbType.
                int orientation = cursor.getInt(1);
                String thumbPath = cursor.getString(2);
                int genericThumbType = cursor.getInt(4);
                ContentValues values = new ContentValues();
                // Every matched row is given this same fixed album id.
                values.put("albumId", "default-album-3");
                // EXIF orientation codes: 1 normal, 3 rotate 180, 6 rotate 90, 8 rotate 270
                if (orientation == 1
                        || orientation == 6
                        || orientation == 3
                        || orientation == 8) {
                    // Only these four codes are converted through ExifHelper; any other stored
                    // value, such as 0 or 90, is left as it is.
                    values.put("orientation",
                            ExifHelper.getOrientation(orientation));
                }
                // A stored thumbType below 1 with a local thumb path sets thumbType 1 and points
                // _data at that path.
                if (genericThumbType < 1
                        && !TextUtils.isEmpty(thumbPath)) {
                    values.put("thumbType", 1);
                    values.put("_data", thumbPath);
                }
                // The same variable now holds the big thumb path.
                thumbPath = cursor.getString(3);
                // This test uses the thumbType read from the cursor, not the value just put, so a
                // later put overwrites an earlier one. Example: thumbType 0 with both paths ends
                // as thumbType 2 with _data set to the big thumb path; thumbType 1 with a big path
                // also becomes 2.
                if (genericThumbType < 2
                        && !TextUtils.isEmpty(thumbPath)) {
                    values.put("thumbType", 2);
                    values.put("_data", thumbPath);
                }
                int id = cursor.getInt(0);
                // One UPDATE per row, keyed by _id; the number of changed rows is only logged.
                int ret = GalleryDatabaseUtils.update(db, "gallery_media", values, "_id = ?",
                        new String[] { String.valueOf(id) });
                GalleryLog.debug(TAG, "update recycle data without albumId, ret = " + ret);
            }
        } catch (Exception e) {
            // Any exception ends the loop; rows already updated keep their changes.
            GalleryLog.debug(TAG, "updateRecycleInfo failed");
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Builds the temp table with the current columns plus uniqueness rules, then copies every
     * gallery_media row, keeping each _id.
     */
    private static void createNewGalleryMedia(SQLiteDatabase db) {
        GalleryLog.debug(TAG, "create gallery_media_temp like gallery_media and copy content");
        try {
            // Dropping first lets a rerun after an interrupted upgrade start from an empty temp
            // table.
            db.execSQL("DROP TABLE IF EXISTS gallery_media_temp");
            // _data is unique ignoring case, and so is the tuple (_display_name, hash, bucket_id,
            // uniqueId). A copied row that breaks either rule aborts the whole INSERT statement,
            // which is then caught below.
            String createSql = "CREATE TABLE gallery_media_temp (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "local_media_id INTEGER DEFAULT -1,cloud_media_id INTEGER DEFAULT -1, "
                    + "_data TEXT UNIQUE COLLATE NOCASE ,_size INTEGER,date_added INTEGER,date_modified INTEGER,"
                    + "mime_type TEXT,title TEXT,description TEXT,_display_name TEXT,orientation INTEGER,"
                    + "latitude DOUBLE,longitude DOUBLE,datetaken INTEGER,bucket_id TEXT,bucket_display_name TEXT,"
                    + "duration INTEGER,resolution TEXT,media_type INTEGER,storage_id INTEGER,width INTEGER,"
                    + "height INTEGER,is_hdr INTEGER,is_hw_privacy INTEGER,hw_voice_offset INTEGER,"
                    + "is_hw_favorite INTEGER,hw_image_refocus INTEGER,is_hw_burst INTEGER DEFAULT 0,"
                    + "hw_rectify_offset INTEGER,contenturi TEXT,hash TEXT,special_file_list INTEGER,"
                    + "special_file_type INTEGER,dirty INTEGER DEFAULT 1,cloud_bucket_id TEXT, "
                    + "bucket_relative_path TEXT , fileType INTEGER, fileId TEXT, videoThumbId TEXT, "
                    + "thumbType INTEGER DEFAULT 0, localThumbPath TEXT, localBigThumbPath TEXT, expand TEXT, "
                    + "showDateToken INTEGER, source TEXT, visit_time INTEGER DEFAULT 0, "
                    + "relative_cloud_media_id INTEGER DEFAULT -1, geo_code TEXT, location_key INTEGER, "
                    + "story_id TEXT, story_cluster_state TEXT DEFAULT 'todo', last_update_time INTEGER, "
                    + "search_data_status INTEGER, category_id INTEGER DEFAULT -1, portrait_id TEXT, "
                    + "portrait_cluster_state TEXT DEFAULT 'todo', special_file_offset INTEGER, uniqueId TEXT,"
                    + "picture_score INTEGER DEFAULT 0,unique(_display_name, hash, bucket_id, uniqueId));";
            db.execSQL(createSql);

            // The INSERT has no column list, so the SELECT must list the columns in exactly the
            // CREATE order.
            String copySql = "INSERT INTO gallery_media_temp SELECT _id, local_media_id, cloud_media_id, _data, "
                    + "_size, date_added, date_modified, mime_type, title, description, _display_name, orientation, "
                    + "latitude, longitude, datetaken, bucket_id, bucket_display_name, duration, resolution, "
                    + "media_type, storage_id, width, height, is_hdr, is_hw_privacy, hw_voice_offset, "
                    + "is_hw_favorite, hw_image_refocus, is_hw_burst, hw_rectify_offset, contenturi, hash, "
                    + "special_file_list, special_file_type, dirty INTEGER, cloud_bucket_id, bucket_relative_path, "
                    + "fileType, fileId, videoThumbId, thumbType, localThumbPath, localBigThumbPath, expand, "
                    + "showDateToken, source, visit_time, relative_cloud_media_id, geo_code, location_key, "
                    + "story_id, story_cluster_state, last_update_time, search_data_status, category_id, "
                    + "portrait_id, portrait_cluster_state, special_file_offset, uniqueId, picture_score  "
                    + "FROM gallery_media";
            db.execSQL(copySql);
        } catch (SQLException e) {
            GalleryLog.error(TAG, "createNewGalleryMedia SQLException");
        }
    }

    /**
     * ALTER fails if albumId already exists; the error is only logged, and the fill that follows
     * still runs.
     */
    private static void addNewGalleryMediaCloudColumns(SQLiteDatabase db) {
        GalleryLog.debug(TAG, "gallery_media add cloud_file Columns");
        try {
            // add column for Cloud_Sync2 albumId
            db.execSQL("ALTER TABLE gallery_media_temp ADD COLUMN albumId TEXT;");
        } catch (SQLException e) {
            GalleryLog.error(TAG, "addNewGalleryMediaCloudColumns SQLException");
        }
    }

    private static void updateGalleryMediaCloudInfo(SQLiteDatabase db) {
        GalleryLog.debug(TAG, "update gallery_media with cloud_file");
        try {
            // Copies albumId from the cloud_file row whose id equals cloud_media_id. Rows at -1,
            // the column default, are skipped; a cloud-linked row with no matching cloud_file row
            // gets NULL.
            db.execSQL("update gallery_media_temp SET albumId = (select albumId from cloud_file "
                    + "where gallery_media_temp.cloud_media_id = cloud_file.id) "
                    + "where gallery_media_temp.cloud_media_id != -1 ;");
            // Only rows with a NULL or empty relative path are filled, taking lPath and albumName
            // from the first cloud_album row whose albumId equals cloud_bucket_id; with no match,
            // both become NULL.
            db.execSQL("update gallery_media_temp SET bucket_relative_path = (select lpath from cloud_album "
                    + "where gallery_media_temp.cloud_bucket_id = cloud_album.albumId limit 0,1), "
                    + "bucket_display_name = (select albumName from cloud_album "
                    + "where gallery_media_temp.cloud_bucket_id = cloud_album.albumId limit 0,1) "
                    + "where gallery_media_temp.bucket_relative_path is null "
                    + "or gallery_media_temp.bucket_relative_path = '';");
        } catch (Exception e) {
            GalleryLog.debug(TAG, "update gallery_media with cloud_album failed");
        }
    }

    private static void addNewGalleryMediaRecycleColumns(SQLiteDatabase db) {
        GalleryLog.debug(TAG, "gallery_media add cloud_file Columns");
        // The three ALTERs share one try, so if the first throws, the later columns are not added.
        try {
            db.execSQL("ALTER TABLE gallery_media_temp ADD COLUMN recycleFlag INTEGER;");
            db.execSQL("ALTER TABLE gallery_media_temp ADD COLUMN recycledTime INTEGER;");
            db.execSQL("ALTER TABLE gallery_media_temp ADD COLUMN sourcePath TEXT;");
        } catch (SQLException e) {
            GalleryLog.error(TAG, "addNewGalleryMediaRecycleColumns SQLException");
        }
    }

    private static void updateGalleryMediaRecycleInfo(SQLiteDatabase db) {
        GalleryLog.debug(TAG, "update gallery_media with gallery_recycle_file");

        try {
            // Appends each gallery_recycled_file row under a new autoincrement _id. A NULL or
            // empty recycleFlag gives local_media_id 0 and recycleFlag 2; any other flag, e.g. 1,
            // gives local_media_id -1 and keeps 1. A uniqueId holding the text 'null' becomes ''.
            // Rows copied earlier from gallery_media keep recycleFlag NULL.
            String insertSql = "Insert into gallery_media_temp (local_media_id ,cloud_media_id , _data,_size,"
                    + "date_added,date_modified,mime_type,title,description ,_display_name ,orientation,latitude,"
                    + "longitude,datetaken,bucket_id,bucket_display_name,duration,resolution,media_type,storage_id,"
                    + "width,height,is_hdr,is_hw_privacy,hw_voice_offset,is_hw_favorite,hw_image_refocus,"
                    + "is_hw_burst,hw_rectify_offset,contenturi,hash,special_file_list,special_file_type,"
                    + "special_file_offset, cloud_bucket_id, bucket_relative_path, fileType, fileId, videoThumbId, "
                    + "thumbType, localThumbPath, localBigThumbPath, expand, showDateToken, visit_time, "
                    + "last_update_time, source, geo_code, location_key, story_id, story_cluster_state, "
                    + "search_data_status, category_id, portrait_id, portrait_cluster_state, "
                    + "relative_cloud_media_id, recycleFlag,recycledTime,sourcePath,dirty,uniqueId,picture_score)"
                    + "select (CASE WHEN (recycleFlag IS NULL OR recycleFlag = '') THEN 0 ELSE -1 END),"
                    + "cloud_media_id , _data,_size,date_added,date_modified,mime_type,title,description ,"
                    + "_display_name ,orientation,latitude,longitude,datetaken,bucket_id,bucket_display_name,"
                    + "duration,resolution,media_type,storage_id,width,height,is_hdr,is_hw_privacy,"
                    + "hw_voice_offset,is_hw_favorite,hw_image_refocus,is_hw_burst,hw_rectify_offset,contenturi,"
                    + "hash,special_file_list,special_file_type,special_file_offset, cloud_bucket_id, "
                    + "bucket_relative_path, fileType, fileId, videoThumbId, thumbType, localThumbPath, "
                    + "localBigThumbPath, expand, showDateToken, visit_time, last_update_time, source, geo_code, "
                    + "location_key, story_id, story_cluster_state, search_data_status, category_id, portrait_id, "
                    + "portrait_cluster_state, relative_cloud_media_id, "
                    + "(CASE WHEN (recycleFlag IS NULL OR recycleFlag = '') THEN 2 ELSE recycleFlag END),"
                    + "recycledTime,sourcePath,dirty,(CASE WHEN (uniqueId = 'null') THEN '' ELSE uniqueId END),"
                    + "picture_score FROM gallery_recycled_file;";
            db.execSQL(insertSql);

            // Repeats the cloud_album path fill so that rows appended just above also get a path
            // and name.
            String bucketSql = "update gallery_media_temp SET bucket_relative_path = (select lpath "
                    + "from cloud_album where gallery_media_temp.cloud_bucket_id = cloud_album.albumId limit 0,1), "
                    + "bucket_display_name = (select albumName from cloud_album "
                    + "where gallery_media_temp.cloud_bucket_id = cloud_album.albumId limit 0,1) "
                    + "where gallery_media_temp.bucket_relative_path is null "
                    + "or gallery_media_temp.bucket_relative_path = '';";
            db.execSQL(bucketSql);

            // Applies to every temp row with an empty sourcePath, including rows from
            // gallery_media: it takes the albumId of the recycled row with the same uniqueId, or
            // NULL if there is none. If the INSERT above throws, this fill and the bucket fill are
            // skipped.
            String sourcePathSql = "update gallery_media_temp SET sourcePath = (select albumId "
                    + "from gallery_recycled_file where gallery_media_temp.uniqueId = gallery_recycled_file.uniqueId) "
                    + "where gallery_media_temp.sourcePath is null or gallery_media_temp.sourcePath = '';";
            db.execSQL(sourcePathSql);
        } catch (Exception e) {
            GalleryLog.debug(TAG, "update gallery_media with cloud_album failed");
        }
    }

    private static void addNewGalleryMediaSyncColumns(SQLiteDatabase db) {
        GalleryLog.debug(TAG, "add Cloud_Sync2 special Columns");
        // All six ALTERs share one try; the first failure skips the rest.
        try {
            db.execSQL("ALTER TABLE gallery_media_temp ADD COLUMN relative_bucket_id TEXT;");
            db.execSQL("ALTER TABLE gallery_media_temp ADD COLUMN thumbId TEXT;");
            db.execSQL("ALTER TABLE gallery_media_temp ADD COLUMN lcdThumbId TEXT;");
            db.execSQL("ALTER TABLE gallery_media_temp ADD COLUMN sourceFileName TEXT;");
            db.execSQL("ALTER TABLE gallery_media_temp ADD COLUMN garbage INTEGER;");
            db.execSQL("ALTER TABLE gallery_media_temp ADD COLUMN localKey TEXT;");
        } catch (SQLException e) {
            GalleryLog.error(TAG, "addNewGalleryMediaSyncColumns SQLException");
        }
    }

    /**
     * Grouping by bucket_relative_path reads each distinct path once, derives its bucket id, and
     * updates every row with that path. Grouping and matching are case-sensitive, so "DCIM" and
     * "dcim" are handled apart.
     */
    private static void updateGalleryMediaSyncInfo(SQLiteDatabase db) {
        GalleryLog.debug(TAG, "update gallery_media with Cursor");
        // One ContentValues is reused; each pass overwrites its single key before the update.
        ContentValues values = new ContentValues();
        String[] columns = new String[] { "bucket_relative_path" };
        Cursor cursor = null;
        try {
            cursor = db.query("gallery_media_temp", columns, null, null,
                    "bucket_relative_path", null, null);
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                String relativePath = cursor.getString(0);
                // Rows with a NULL or empty path are skipped and keep a NULL relative_bucket_id.
                if (TextUtils.isEmpty(relativePath)) {
                    continue;
                }
                int relativeBucketId = GalleryUtils.getBucketId(relativePath);
                values.put("relative_bucket_id", relativeBucketId);
                GalleryDatabaseUtils.update(db, "gallery_media_temp", values, "bucket_relative_path = ?",
                        new String[] { relativePath });
            }
        } catch (Exception e) {
            GalleryLog.debug(TAG, "updateGalleryMediaSyncInfo failed");
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    private static void createGalleryAlbum(SQLiteDatabase db) {
        try {
            // Dropping any existing album table makes the rebuild start empty; albumId is the
            // primary key.
            db.execSQL("DROP TABLE IF EXISTS gallery_album");
            String createSql = "CREATE TABLE gallery_album (albumId TEXT PRIMARY KEY NOT NULL,albumName TEXT,"
                    + "relativeBucketId TEXT,createTime INTEGER,lPath TEXT,source TEXT,photoNum INTEGER DEFAULT 0,"
                    + "totalSize INTEGER DEFAULT 0,garbage INTEGER DEFAULT 0,dirty INTEGER DEFAULT 0,"
                    + "hide INTEGER DEFAULT 0,emptyShow INTEGER DEFAULT 0,sortIndex INTEGER DEFAULT 0,"
                    + "timeStamp INTEGER DEFAULT 0);";
            db.execSQL(createSql);
        } catch (SQLException e) {
            GalleryLog.error(TAG, "createGalleryAlbum SQLException");
        }
    }

    /**
     * Inserts one gallery_album row per distinct relative path in the temp table, with counters
     * set to 0 and dirty set to 1.
     */
    private static void updateGalleryAlbum(SQLiteDatabase db) {
        GalleryLog.debug(TAG, "update GalleryAlbum with Cursor");
        String[] columns = new String[] {
                "bucket_relative_path", "bucket_display_name" };
        Cursor cursor = null;
        try {
            // Grouping by lower(path) merges paths that differ only in case into one album; the
            // path and name returned for the group come from whichever row SQLite picks.
            cursor = db.query("gallery_media_temp", columns, null, null,
                    "lower(bucket_relative_path)", null, null);
            if (cursor == null) {
                GalleryLog.warning(TAG, "null cursor.");
                return;
            }
            // sortIndex starts at 1 and rises only for paths that reach the insert. Example:
            // groups "", "DCIM/Camera" and "Pictures" get sortIndex 1 and 2, with the empty one
            // skipped.
            int i = 1;
            while (cursor.moveToNext()) {
                String relativePath = cursor.getString(0);
                String bucketName = cursor.getString(1);
                int relativeBucketId = GalleryUtils.getBucketId(relativePath);
                // The same timestamp feeds the generated album id and the createTime column.
                long createTime = System.currentTimeMillis();
                String albumId = PhotoShareDataUtils.getAlbumIdByBucketId(relativePath,
                        relativeBucketId, createTime);
                if (TextUtils.isEmpty(relativePath)) {
                    continue;
                }
                // A bucket that maps to a nonzero resource id gets a leading dot, e.g. "Camera"
                // becomes ".Camera".
                if (MediaSetUtils.relativeBucketId2ResourceId(relativeBucketId) != 0) {
                    bucketName = "." + bucketName;
                }
                ContentValues values = new ContentValues();
                values.put("albumId", albumId);
                values.put("albumName", bucketName);
                values.put("lPath", relativePath);
                values.put("createTime", createTime);
                values.put("photoNum", 0);
                values.put("source", "");
                values.put("totalSize", 0);
                values.put("dirty", 1);
                values.put("timeStamp", System.currentTimeMillis());
                values.put("relativeBucketId", relativeBucketId);
                values.put("hide", 0);
                values.put("emptyShow", 0);
                values.put("sortIndex", i);
                // SQLiteDatabase.insert returns -1 on failure, such as a duplicate albumId; the
                // loop logs it and goes on.
                long ret = db.insert("gallery_album", null, values);
                GalleryLog.debug(TAG, "updateGalleryAlbum ret = " + ret + " albumId = "
                        + albumId + " name = " + LogUtils.garbleFileName(bucketName));
                i++;
            }
        } catch (Exception e) {
            GalleryLog.debug(TAG, "updateGalleryAlbum failed");
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    private static void updateGalleryAlbum(SQLiteDatabase db,
            ArrayList<String> uploadableLPaths, ContentValues values) {
        // Writes the same values to gallery_album rows matched by the given ids, at most 15 per
        // UPDATE. A null or empty list does nothing. Example: 32 entries run as index ranges
        // [0,15), [15,30) and [30,32).
        if (uploadableLPaths != null && uploadableLPaths.size() > 0) {
            int N = uploadableLPaths.size();
            int curStartIndex = 0;
            while (curStartIndex < N) {
                int curEndIndex = curStartIndex + BATCH_NUM > N ? N : curStartIndex + BATCH_NUM;
                List<String> src = uploadableLPaths.subList(curStartIndex, curEndIndex);
                StringBuilder where = new StringBuilder();
                where.append(AlbumListUtils.getIdRangeWhereClauseByArray(src));
                // The where clause holds the values itself, so no selection args are passed.
                int ret = GalleryDatabaseUtils.update(db,
                        "gallery_album", values, where.toString(), null);
                GalleryLog.debug(TAG, "update ret = " + ret + ", where is " + where);
                curStartIndex = curEndIndex;
            }
        }
    }

    /**
     * Recreates gallery_media with the final columns and moves every temp row into it.
     * cloud_media_id, cloud_bucket_id, bucket_relative_path and relative_cloud_media_id are
     * dropped, _data is no longer unique, and localKey is now unique.
     */
    private static void deleteGalleryMediaUnUseColumn(SQLiteDatabase db) {
        GalleryLog.debug(TAG, "deleteGalleryMediaUnUseColumn galleryMedia Column");
        try {
            // The old table is dropped before the copy. If the create or the INSERT then throws,
            // the rows remain only in gallery_media_temp, because its DROP comes last.
            db.execSQL("DROP TABLE IF EXISTS gallery_media");
            String createSql = "CREATE TABLE gallery_media (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "local_media_id INTEGER, _data TEXT COLLATE NOCASE,_size INTEGER,date_added INTEGER,"
                    + "date_modified INTEGER,mime_type TEXT,title TEXT,description TEXT,_display_name TEXT,"
                    + "orientation INTEGER,latitude DOUBLE,longitude DOUBLE,datetaken INTEGER,bucket_id TEXT,"
                    + "bucket_display_name TEXT,duration INTEGER,resolution TEXT,media_type INTEGER,"
                    + "storage_id INTEGER,width INTEGER,height INTEGER,is_hdr INTEGER,is_hw_privacy INTEGER,"
                    + "hw_voice_offset INTEGER,is_hw_favorite INTEGER,hw_image_refocus INTEGER,"
                    + "is_hw_burst INTEGER DEFAULT 0,hw_rectify_offset INTEGER,contenturi TEXT,hash TEXT,"
                    + "special_file_list INTEGER,special_file_type INTEGER,special_file_offset INTEGER,"
                    + "relative_bucket_id TEXT,albumId TEXT,fileType INTEGER,fileId TEXT,videoThumbId TEXT,"
                    + "thumbId TEXT,lcdThumbId TEXT,thumbType INTEGER default 0,localThumbPath TEXT,"
                    + "localBigThumbPath TEXT,expand TEXT,showDateToken INTEGER,visit_time INTEGER DEFAULT 0,"
                    + "last_update_time INTEGER,source TEXT,geo_code TEXT,location_key INTEGER,story_id TEXT,"
                    + "story_cluster_state TEXT DEFAULT 'todo',search_data_status INTEGER,"
                    + "category_id INTEGER DEFAULT -1,portrait_id TEXT,portrait_cluster_state TEXT DEFAULT 'todo',"
                    + "dirty INTEGER DEFAULT 0,recycleFlag INTEGER,recycledTime INTEGER,sourcePath TEXT,"
                    + "sourceFileName TEXT,garbage INTEGER,uniqueId TEXT,localKey TEXT UNIQUE,"
                    + "picture_score INTEGER DEFAULT 0,unique(_display_name, hash, bucket_id, uniqueId));";
            db.execSQL(createSql);

            // This positional SELECT must follow the new column order exactly.
            String moveSql = "INSERT INTO gallery_media SELECT _id,local_media_id , _data COLLATE NOCASE,_size,"
                    + "date_added,date_modified,mime_type,title,description,_display_name,orientation,latitude,"
                    + "longitude,datetaken,bucket_id,bucket_display_name,duration,resolution,media_type,storage_id,"
                    + "width,height,is_hdr,is_hw_privacy,hw_voice_offset,is_hw_favorite,hw_image_refocus,"
                    + "is_hw_burst,hw_rectify_offset,contenturi,hash,special_file_list ,special_file_type ,"
                    + "special_file_offset ,relative_bucket_id ,albumId ,fileType ,fileId ,videoThumbId ,thumbId ,"
                    + "lcdThumbId ,thumbType,localThumbPath ,localBigThumbPath ,expand ,showDateToken ,visit_time,"
                    + "last_update_time ,source ,geo_code ,location_key ,story_id ,story_cluster_state,"
                    + "search_data_status ,category_id,portrait_id ,portrait_cluster_state,dirty,recycleFlag ,"
                    + "recycledTime ,sourcePath , sourceFileName ,garbage ,uniqueId,localKey,picture_score "
                    + "FROM gallery_media_temp";
            db.execSQL(moveSql);
            db.execSQL("DROP TABLE IF EXISTS gallery_media_temp");
        } catch (Exception e) {
            GalleryLog.debug(TAG, "deleteGalleryMediaUnUseColumn insert gallery media fail");
        }
    }

    /**
     * update album side status.
     *
     * @param db SQLiteDatabase
     */
    public static void updateGalleryAlbumSideStatus(SQLiteDatabase db) {
        try {
            // Fills two lists of absolute paths and turns each into a bucket-id string. Matching
            // albums get sideStatus 1 for the gallery list and 2 for the upload list. The upload
            // batch runs second, so an album in both lists ends with 2. Throwable is caught, so
            // any failure only logs.
            ArrayList<String> galleryList = new ArrayList<String>();
            ArrayList<String> uploadList = new ArrayList<String>();
            DataUtils.querySideStatusFile(GalleryUtils.getContext().getContentResolver(),
                    galleryList, uploadList);
            ArrayList<String> galleryLPaths = convertAbsPathToLPathBucketId(galleryList);
            ArrayList<String> uploadLPaths = convertAbsPathToLPathBucketId(uploadList);

            ContentValues uploadValues = new ContentValues();
            uploadValues.put("sideStatus", 2);

            ContentValues galleryValues = new ContentValues();
            galleryValues.put("sideStatus", 1);

            updateGalleryAlbum(db, galleryLPaths, galleryValues);
            updateGalleryAlbum(db, uploadLPaths, uploadValues);
        } catch (Throwable e) {
            GalleryLog.debug(TAG, "updateGalleryAlbumSideStatus fail");
        }
    }

    /**
     * Keeps order and size: each input path gives one bucket-id string.
     */
    private static ArrayList<String> convertAbsPathToLPathBucketId(ArrayList<String> pathList) {
        ArrayList<String> lPathList = new ArrayList<String>(pathList.size());
        for (String path : pathList) {
            String s = convertAbsPathToLPathBucketId(path);
            lPathList.add(s);
        }
        return lPathList;
    }

    /**
     * Strips the first storage root found in the path and hashes what remains. With root
     * "/storage/emulated/0", the path "/storage/emulated/0/DCIM/Camera" becomes "/DCIM/Camera".
     * replaceAll reads the root as a regular expression and removes every occurrence.
     */
    private static String convertAbsPathToLPathBucketId(String path) {
        if (TextUtils.isEmpty(path)) {
            return String.valueOf(GalleryUtils.getBucketIdByString(path));
        }
        ArrayList<GalleryStorage> storageList = GalleryStorageManager
                .getInstance().getInnerAndOuterStorage();
        int size = storageList.size();
        for (int i = 0; i < size; i++) {
            GalleryStorage storage = storageList.get(i);
            if (storage != null) {
                String sPath = storage.getPath();
                if (path.contains(sPath)) {
                    String returnPath = path.replaceAll(sPath, "");
                    GalleryLog.debug(TAG, "returnPath:" + returnPath);
                    return String.valueOf(GalleryUtils.getBucketIdByString(returnPath));
                }
            }
        }
        // A path under no known storage root is hashed whole.
        return String.valueOf(GalleryUtils.getBucketIdByString(path));
    }

    /**
     * Drops the garbage_album table and adds an album row for the downloads
     * folder if it holds local media but has no album yet.
     *
     * @param db SQLiteDatabase
     */
    public static void dropGarbageAlbum(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        try {
            db.execSQL("DROP TABLE IF EXISTS garbage_album");
            String downloadPath = "/baidu/searchbox/downloads";
            // Bucket id of the fixed downloads relative path; it is compared with
            // relative_bucket_id in media and relativeBucketId in albums.
            int bucketId = GalleryUtils.getBucketId(downloadPath);
            long createTime = System.currentTimeMillis();
            // Counts only rows with local_media_id above 0, so rows at 0 or -1, such as those set
            // by the recycled-row migration, do not count.
            int mediaCount = GalleryDatabaseUtils.queryCount(db, "gallery_media",
                    "relative_bucket_id = ? "
                    + " AND local_media_id > 0 ",
                    new String[] { String.valueOf(bucketId) });
            GalleryLog.debug(TAG, "mediaCount =  " + mediaCount);
            if (mediaCount > 0) {
                int count = GalleryDatabaseUtils.queryCount(db, "gallery_album",
                        "relativeBucketId = ? ",
                        new String[] { String.valueOf(bucketId) });
                // An album is added only when none exists for this bucket, so rerunning never adds
                // a second downloads row.
                if (count == 0) {
                    ContentValues values = new ContentValues();
                    String albumId = PhotoShareDataUtils.getAlbumIdByBucketId(downloadPath,
                            bucketId, createTime);
                    values.put("albumId", albumId);
                    values.put("albumName", "downloads");
                    values.put("lPath", downloadPath);
                    values.put("createTime", createTime);
                    values.put("photoNum", 0);
                    values.put("source", "");
                    values.put("totalSize", 0);
                    values.put("dirty", 1);
                    values.put("timeStamp", System.currentTimeMillis());
                    values.put("relativeBucketId", bucketId);
                    values.put("hide", 0);
                    values.put("emptyShow", 0);
                    values.put("sortIndex", 0);
                    // uploadStatus is 1 only when the generated album id equals either default id,
                    // ignoring case; otherwise it is 0.
                    values.put("uploadStatus",
                            ("default-album-1".equalsIgnoreCase(albumId)
                            || "default-album-2".equalsIgnoreCase(albumId))
                            ? 1
                            : 0);
                    values.put("sideStatus", 0);
                    values.put("cloud", 0);
                    long ret = db.insert("gallery_album", null, values);
                    GalleryLog.debug(TAG, "albumCount =  " + count + ", ret = " + ret + " albumId = "
                            + albumId + " name = " + LogUtils.garbleFileName("downloads"));
                }
            }
        } catch (Exception e) {
            GalleryLog.debug(TAG, "sourceAlbumId add failed");
        }
    }
}
