/*
 * Defines the gallery's content URIs and builds and upgrades its SQLite schema.
 * createOrUpdateTable(db) creates the base tables, indexes and triggers for a new database, and
 * createCloudTable adds the cloud tables last. createOrUpdateTable(db, version) takes the old
 * schema version and runs the three GalleryDatabaseUpdater stages, then createOrUpdateDatabase4.
 * Each step in createOrUpdateDatabase4 runs only when the old version is below its own number, so
 * one call applies every newer step in ascending order. Several steps drop and recreate the
 * distributed tables, so later steps depend on the layout that earlier ones in the same pass left
 * behind.
 */
package com.huawei.gallery.media.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoSemanticAnalysisColumn;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoSemanticColumn;
import com.huawei.gallery.photoshare.kvdb.KvFactory;
import com.huawei.gallery.provider.GalleryProvider;
import com.huawei.util.DataUtils;

/**
 * Has only static members; the private constructor below keeps it from being instantiated.
 */
public class MergedMedia {
    public static final String SEGMENT = "merge";
    /**
     * GalleryProvider's base URI with the "merge" segment appended; makeMergeUri adds one more
     * segment below it.
     */
    public static final Uri URI = GalleryProvider.BASE_URI.buildUpon().appendPath(SEGMENT).build();
    public static final Uri IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    public static final Uri VIDEO_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    public static final Uri FILES_URI = DataUtils.EXTERNAL_FILE_URI;
    public static final Uri OPERATION_URI = Uri.parse("content://media/external/media/operation")
            .buildUpon().appendQueryParameter("nonotify", "1").build();
    /**
     * Built the same way as OPERATION_URI: the delete_files path with nonotify=1 appended as a
     * query parameter.
     */
    public static final Uri DELETE_FILES_URI = Uri.parse("content://media/external/delete_files")
            .buildUpon().appendQueryParameter("nonotify", "1").build();
    public static final Uri REMOTE_MANAGER = Uri.parse("content://media/external/remote_manager");

    public static final String CONTENT = "content://";
    public static final String SYNC_SEGMENT = "none/sycnner";
    /**
     * Built by plain string concatenation rather than Uri.Builder, so the slash inside
     * SYNC_SEGMENT stays a path separator and is not encoded.
     */
    public static final Uri SYNC_URI = Uri.parse(CONTENT + "com.huawei.gallery.provider/" + SYNC_SEGMENT);

    public static final Uri BASE_URI = Uri.parse("content://media/");
    public static final String HDC_VOLUME_NAME = "hdc";
    public static final String HDC_FILE_TABLE = "files";
    public static final String HDC_OPERATION_TABLE = "operation";
    public static final String HDC_ALBUM_TABLE = "albums";
    public static final Uri HDC_FILE_URI = BASE_URI.buildUpon()
            .appendPath(HDC_VOLUME_NAME).appendPath(HDC_FILE_TABLE).build();
    public static final Uri HDC_OPERATION_URI = BASE_URI.buildUpon()
            .appendPath(HDC_VOLUME_NAME).appendPath(HDC_OPERATION_TABLE).build();
    public static final Uri HDC_ALBUM_URI = BASE_URI.buildUpon()
            .appendPath(HDC_VOLUME_NAME).appendPath(HDC_ALBUM_TABLE).build();

    /**
     * Log tag used by the upgrade steps below for debug timing and for caught insert failures.
     */
    private static final String TAG = LogTags.getAppTag(MergedMedia.class.getSimpleName());

    private MergedMedia() {
    }

    /**
     * Appends flag as one more path segment under URI, so flag "x" gives the merge URI followed by
     * /x; Uri.Builder encodes characters such as '/' inside flag, so one call always adds exactly
     * one segment.
     */
    public static Uri makeMergeUri(String flag) {
        return URI.buildUpon().appendPath(flag).build();
    }

    /**
     * Creates the cloud album, file and tag tables, seeds the auto-upload album list and adds two
     * delete triggers. It runs after gallery_media exists, because the cloud_file trigger deletes
     * from that table.
     */
    private static void createCloudTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE cloud_album "
                + "(albumId TEXT PRIMARY KEY NOT NULL, albumName TEXT,"
                + "createTime INTEGER, lpath TEXT, photoNum INTEGER, source TEXT, "
                + "flversion INTEGER," + "iversion INTEGER, totalSize INTEGER);");
        // unique(hash, albumId) lets the same content hash appear in several albums but only once
        // in each album; deleteFlag and thumbType start at 0.
        db.execSQL("CREATE TABLE cloud_file (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + " size INTEGER," + "hash TEXT, localThumbPath TEXT, localBigThumbPath TEXT, "
                + "localRealPath TEXT," + "fileName Text, orientation INTEGER, "
                + "albumId TEXT NOT NULL, fyuseAttach TEXT," + "duration INTEGER, "
                + "latitude DOUBLE, longitude DOUBLE, fileType INTEGER, fileId TEXT,"
                + "source TEXT, videoThumbId TEXT, createTime INTEGER, expand TEXT,"
                + "thumbType INTEGER default 0, deleteFlag INTEGER default 0, "
                + "unique(hash, albumId));");

        // The composite primary key allows one row per (relativePath, albumName) pair. The two
        // inserts that follow seed the camera and screenshot folders with fixed album IDs.
        db.execSQL("CREATE TABLE auto_upload_album (relativePath TEXT NOT NULL, "
                + "albumName TEXT NOT NULL,albumID TEXT, PRIMARY KEY (relativePath, albumName));");
        db.execSQL(
                "insert into auto_upload_album values(\"/DCIM/Camera\",\"Camera\",\"default-album-1\");");
        db.execSQL(
                "insert into auto_upload_album values(\"/Pictures/Screenshots\",\"Screenshots\",\"default-album-2\");");

        // tag to cloud
        db.execSQL("CREATE TABLE cloud_tag (userId TEXT NOT NULL, tagId TEXT NOT NULL, "
                + "tagName TEXT," + "createTime INTEGER, categoryId TEXT, version INTEGER, "
                + "PRIMARY KEY (userId, tagId));");
        // hash alone is the primary key, so each content hash has at most one row no matter how
        // many tags or faces it carries.
        db.execSQL("CREATE TABLE cloud_tag_file(hash TEXT NOT NULL, fileId TEXT NOT NULL," +
                 "createTime INTEGER, albumList TEXT, tagId TEXT NOT NULL, categoryId INTEGER NOT NULL," +
                  "faceId TEXT, x INTEGER, y INTEGER, width INTEGER, height INTEGER, features BLOB," +
                  "localThumbPath TEXT, localLcdPath TEXT, localRealPath TEXT, faceThumbPath TEXT," +
                  "PRIMARY KEY (hash ASC));");

        // Deletes the linked gallery_media row only when exactly one row points at the removed
        // cloud file. With zero matches, or with two or more, the count is not 1 and nothing is
        // deleted.
        db.execSQL("create trigger tr_cloudFileDelete_after after delete on cloud_file "
                + "when 1 = (select count(*) from gallery_media "
                + "where cloud_media_id = old.id) "
                + "BEGIN delete from gallery_media where cloud_media_id = old.id; END;");

        // Removing an album cascades through its files. Each cloud_file row deleted here fires the
        // trigger above, and any gallery_media row it removes then fires tr_delete_after, which
        // flags the matching search row as deleted.
        db.execSQL("create trigger tr_cloudAlbumDelete_after after delete on cloud_album "
                + "BEGIN delete from cloud_file where albumId = old.albumId; END;");

    }

    /**
     * Builds the full base schema on an empty database. Every table except search is created
     * without IF NOT EXISTS, so execSQL throws if one already exists. A null db returns at once.
     * The method is synchronized on the class, the same lock as the versioned overload.
     */
    public static synchronized void createOrUpdateTable(SQLiteDatabase db) {
        GalleryLog.debug(TAG, "upgradeDatabase is called.");
        if (db == null)
            return;

        // _id is both the primary key and NOT NULL. The index created next speeds lookups by
        // content_uri.
        db.execSQL("CREATE TABLE t_local_sync_token "
                + "(_id INTEGER NOT NULL, content_uri TEXT,"
                + "bucket_id TEXT, id_max INTEGER, id_min INTEGER, item_count INTEGER,"
                + "bucket_display_name TEXT, PRIMARY KEY (_id));");
        db.execSQL("CREATE INDEX idx_content_uri ON t_local_sync_token "
                + "(content_uri ASC);");

        // Central media table. dirty defaults to 1 so each new row starts dirty, and _data uses
        // NOCASE collation so path comparisons and LIKE matches on it ignore ASCII case.
        db.execSQL("CREATE TABLE gallery_media (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "local_media_id INTEGER, cloud_media_id INTEGER, _data TEXT COLLATE NOCASE ,_size INTEGER,"
                + " date_added INTEGER, date_modified INTEGER, mime_type TEXT,"
                + "title TEXT, description TEXT, _display_name TEXT, orientation INTEGER,"
                + "latitude DOUBLE, longitude DOUBLE, datetaken INTEGER, bucket_id TEXT,"
                + "bucket_display_name TEXT, duration INTEGER, resolution TEXT, media_type INTEGER,"
                + "storage_id INTEGER, width INTEGER, height INTEGER, is_hdr INTEGER,"
                + "is_hw_privacy INTEGER, hw_voice_offset INTEGER, is_hw_favorite INTEGER,"
                + "hw_image_refocus INTEGER, is_hw_burst INTEGER DEFAULT 0, hw_rectify_offset INTEGER,"
                + "contenturi TEXT,hash TEXT, special_file_list INTEGER,"
                + "special_file_type INTEGER,dirty INTEGER DEFAULT 1, cloud_bucket_id TEXT);");
        // Indexes are added only after gallery_media exists, because they are defined on it.
        GalleryDatabaseUpdater.createIndex(db);

        // IF NOT EXISTS means a search table that already exists is kept with its rows, unlike the
        // other tables in this method.
        db.execSQL("CREATE TABLE IF NOT EXISTS search ( _id INTEGER NOT NULL, bucket_id INTEGER,"
                + " title TEXT, datetaken TEXT, location_country_name TEXT, location_country_code TEXT,"
                + " location_postal_code TEXT, location_premises TEXT, location_thoroughfare TEXT,"
                + " location_subthoroughfare TEXT, location_locality TEXT, location_sublocality TEXT,"
                + " location_admin_area TEXT, location_subadmin_area TEXT, tagId TEXT, tagName TEXT,"
                + " info TEXT," + "deleted INTEGER, dirty INTEGER, PRIMARY KEY (_id ASC) ); ");

        // Each gallery_media insert adds a search row with the same _id and dirty = 1, so the two
        // tables stay keyed one to one.
        db.execSQL("CREATE TRIGGER tr_insert_after " + "AFTER INSERT ON gallery_media "
                + "BEGIN insert into search(_id, dirty) values(new._id, 1) ; END;");
        // Any column change on a media row marks its search row dirty again. If no search row has
        // that _id, the update matches nothing.
        db.execSQL("CREATE TRIGGER tr_update_after " + "AFTER UPDATE ON gallery_media "
                + "FOR EACH ROW " + "BEGIN update search set dirty = 1 where _id=new._id; END; ");

        // A deleted media row is not removed from search; its row is only flagged deleted = 1.
        db.execSQL("CREATE TRIGGER tr_delete_after " + "AFTER DELETE ON gallery_media "
                + "FOR EACH ROW " + "BEGIN update search set deleted = 1 where _id=old._id; END;");

        db.execSQL("CREATE TABLE classify_input (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "userId TEXT, hash TEXT, jobStatus INTEGER ); ");

        // The unique index rejects a second classify_input row with the same hash.
        db.execSQL("CREATE UNIQUE INDEX index_hash ON classify_input ( hash ASC);");
        // Cloud tables come last so that the cloud_file trigger can refer to gallery_media.
        createCloudTable(db);
    }

    /**
     * Runs every step from 100000151 upward in ascending order. version is the old schema version,
     * and each step applies only if version is below its own number. For example, version
     * 100000170 skips the steps up to 100000170 and runs 100000171 onward.
     */
    public static void createOrUpdateDatabase4(SQLiteDatabase db, int version) {
        createOrUpdate100000151(db, version);
        createOrUpdate100000152(db, version);
        createOrUpdate100000153(db, version);
        createOrUpdate100000154(db, version);
        createOrUpdate100000155(db, version);
        createOrUpdate100000156(db, version);
        createOrUpdate100000157(db, version);
        createOrUpdate100000158(db, version);
        createOrUpdate100000159(db, version);
        createOrUpdate100000160(db, version);
        createOrUpdate100000161(db, version);
        createOrUpdate100000162(db, version);
        createOrUpdate100000163(db, version);
        createOrUpdate100000164(db, version);
        createOrUpdate100000165(db, version);
        createOrUpdate100000166(db, version);
        createOrUpdate100000169(db, version);
        createOrUpdate100000170(db, version);
        createOrUpdate100000171(db, version);
        createOrUpdate100000172(db, version);
        createOrUpdate100000173(db, version);
        createOrUpdate100000174(db, version);
        createOrUpdate100000175(db, version);
        createOrUpdate100000176(db, version);
        createOrUpdate100000177(db, version);
        createOrUpdate100000178(db, version);
        createOrUpdate100000179(db, version);
        createOrUpdate100000180(db, version);
        createOrUpdate100000181(db, version);
        createOrUpdate100000182(db, version);
        createOrUpdate100000183(db, version);
        createOrUpdate100000185(db, version);
        createOrUpdate100000186(db, version);
        createOrUpdate100000187(db, version);
        createOrUpdate100000188(db, version);
        createOrUpdate100000189(db, version);
        createOrUpdate100000190(db, version);
        createOrUpdate100000191(db, version);
        createOrUpdate100000192(db, version);
        createOrUpdate100000193(db, version);
        createOrUpdate100000194(db, version);
        createOrUpdate100000195(db, version);
        createOrUpdate100000196(db, version);
        createOrUpdate100000197(db, version);
        createOrUpdate100000198(db, version);
        createOrUpdate100000199(db, version);
        createOrUpdate100000200(db, version);
        createOrUpdate100000201(db, version);
        createOrUpdate100000202(db, version);
    }

    /**
     * Upgrades from the given old version. A null db returns without doing anything. The three
     * GalleryDatabaseUpdater stages run before createOrUpdateDatabase4, whose steps alter tables
     * the earlier stages create or change.
     */
    public static synchronized void createOrUpdateTable(SQLiteDatabase db, int version) {
        if (db == null)
            return;
        GalleryDatabaseUpdater.createOrUpdateDatabase1(db, version);
        GalleryDatabaseUpdater.createOrUpdateDatabase2(db, version);
        GalleryDatabaseUpdater.createOrUpdateDatabase3(db, version);
        createOrUpdateDatabase4(db, version);
    }

    private static void createOrUpdate100000151(SQLiteDatabase db, int version) {
        // Moves items stored under the gallery recycle folder into album default-album-3, then
        // stamps them with a recycle time.
        if (version < 100000151) {
            // update 100000151
            String systemRecycle = ".Gallery2/recycle/";
            // Matches _data against '%/Pictures/.Gallery2/recycle/%', so a path such as
            // /x/Pictures/.Gallery2/recycle/a.jpg is caught. Rows already in default-album-3 are
            // skipped; the others get dirty = 2 and recycleFlag = -1.
            String updateHwRecycle = "UPDATE gallery_media SET albumId = 'default-album-3', " +
                    "dirty = 2, recycleFlag = -1 WHERE (albumId IS NULL OR albumId != " +
                    "'default-album-3') AND " + "_data LIKE " + "'%/Pictures/" + systemRecycle +
                    "%';";
            db.execSQL(updateHwRecycle);
            // The current time is read once in Java and written into the SQL text, so every
            // matching row gets the same timestamp. Only rows whose recycledTime is NULL or not
            // positive are changed, so times set earlier are kept.
            String updateRecycledTime = "UPDATE gallery_media SET recycledTime = " +
                    System.currentTimeMillis() + " WHERE albumId = 'default-album-3' AND " +
                    "(recycledTime IS NULL OR recycledTime <= 0);";
            db.execSQL(updateRecycledTime);
        }
    }

    private static void createOrUpdate100000152(SQLiteDatabase db, int version) {
        // update 100000152
        if (version < 100000152) {
            db.execSQL("ALTER TABLE gallery_media ADD COLUMN kv_key INTEGER;");
        }
    }

    private static void createOrUpdate100000153(SQLiteDatabase db, int version) {
        // update 100000153: update trigger in case of hash update.
        if (version < 100000153) {
            db.execSQL("DROP TRIGGER IF EXISTS tr_update_gallery_media_hash_after");
            // When a row's hash changes, this trigger recomputes that row's date fields and moves
            // the AI data keyed by the old hash over to the new one. If old.hash is NULL, the WHEN
            // test evaluates to NULL and the trigger does not fire.
            db.execSQL("CREATE TRIGGER tr_update_gallery_media_hash_after "
                    + "AFTER UPDATE ON gallery_media " + "WHEN  old.hash != new.hash "
                    + "BEGIN update gallery_media set showDateToken = new.datetaken, " +
                    " day_mode = strftime('%Y%m%d', new.datetaken / 1000, 'unixepoch','localtime'), " +
                    " month_mode = strftime('%Y%m', new.datetaken / 1000, 'unixepoch','localtime') " +
                    " where _id = new._id; " + " update gallery_media set category_id = -1 where hash = old.hash " +
                    "and old.category_id!=-1; " + " update image_collection set hash = new.hash where hash = old" +
                    ".hash " + "and old.category_id!=-1; " + " update face set hash = new.hash where hash = " +
                    "old.hash " + "and old.category_id !=-1; " +
                    " update merge_face set hash = new.hash where hash = old.hash " +
                    "and  (old.category_id != -1 or old.category_cloud_portrait != -1); END; ");
        }
    }

    private static void createOrUpdate100000154(SQLiteDatabase db, int version) {
        // update 100000154: delete video ai data of videos with category_id -2 and reset their category
        if (version < 100000154) {
            // Selects the hashes of videos (media_type 3) whose category_id is -2, skipping NULL
            // and empty hashes. The same string is reused as a subquery in each step below.
            String sql = "SELECT hash FROM gallery_media WHERE " +
                    "hash IS NOT NULL AND hash != '' AND category_id = -2 AND media_type = 3 ";
            // Each call is given one video AI table and the same hash query. The six calls must
            // come before the category reset, because afterwards no row has category_id -2 and the
            // query would match nothing.
            GalleryDatabaseUpdater.deleteVideoAiDirtyData(db, "video_ai_story", sql);
            GalleryDatabaseUpdater.deleteVideoAiDirtyData(db, "video_ai_story_aesthetic", sql);
            GalleryDatabaseUpdater.deleteVideoAiDirtyData(db, "video_ai_story_human_tracks", sql);
            GalleryDatabaseUpdater.deleteVideoAiDirtyData(db, "video_ai_story_joined_tracks", sql);
            GalleryDatabaseUpdater.deleteVideoAiDirtyData(db, "video_ai_story_summary", sql);
            GalleryDatabaseUpdater.deleteVideoAiDirtyData(db, "video_ai_story_tracks", sql);
            // Resets category_id to -1 for every gallery_media row whose hash is in the list,
            // including rows that share a hash with a matched video but are not videos themselves.
            db.execSQL("UPDATE gallery_media SET category_id = -1 WHERE hash IN (" + sql + ")");
        }
    }

    private static void createOrUpdate100000155(SQLiteDatabase db, int version) {
        if (version < 100000155) {
            // ALTER TABLE fills existing story albums with the default '' for the new column.
            db.execSQL("ALTER TABLE t_story_album ADD COLUMN typeface_name TEXT DEFAULT '';");
        }
    }

    private static void createOrUpdate100000156(SQLiteDatabase db, int version) {
        // update 100000156: recreate insert and hash update triggers of gallery_media
        if (version < 100000156) {
            // Dropping the trigger first lets CREATE TRIGGER run without error whether or not an
            // earlier version of it exists.
            db.execSQL("DROP TRIGGER IF EXISTS tr_insert_after_gallery_media");
            // After insert, showDateToken is set from datetaken only when it is still NULL.
            // day_mode and month_mode are always derived: datetaken is in milliseconds, so it is
            // divided by 1000 before strftime reads it as Unix seconds in local time, giving an
            // eight-digit day string and a six-digit month string.
            db.execSQL("CREATE TRIGGER tr_insert_after_gallery_media "
                    + "AFTER INSERT ON gallery_media "
                    + "BEGIN "
                    + "update gallery_media set showDateToken = new.datetaken " +
                    "where _id = new._id AND showDateToken IS NULL; " +
                    "update gallery_media set day_mode = strftime('%Y%m%d', new" +
                    ".datetaken / 1000," +
                    "'unixepoch','localtime'), month_mode = strftime('%Y%m', new.datetaken / 1000," +
                    "'unixepoch','localtime') where _id = new._id; " +
                    "END;");

            db.execSQL("DROP TRIGGER IF EXISTS tr_update_gallery_media_hash_after");
            // Same as the hash trigger from 100000153, but the WHEN clause also needs old.hash !=
            // '', so setting the first hash on a row that had an empty one does not reset
            // categories or move AI data.
            db.execSQL("CREATE TRIGGER tr_update_gallery_media_hash_" +
                    "after AFTER UPDATE ON gallery_media " +
                    "WHEN old.hash != '' AND old.hash != new.hash " +
                    "BEGIN update gallery_media set showDateToken = new.datetaken, " +
                    "day_mode = strftime('%Y%m%d', new.datetaken / 1000," +
                    "'unixepoch','localtime'), month_mode = strftime('%Y%m', new" +
                    ".datetaken / 1000," +
                    "'unixepoch','localtime') where _id = new._id; " +
                    "update gallery_media set category_id = -1 where hash = " +
                    "old.hash " +
                    "and old.category_id!=-1; " + "update image_collection set " +
                    "hash = new.hash where hash = " +
                    "old" + ".hash " + "and old.category_id!=-1; " + "update face " +
                    "set hash = new.hash where hash = " +
                    "old.hash " + "and old.category_id !=-1; " +
                    "update merge_face set hash = new.hash where hash = " +
                    "old.hash " + "and " +
                    "(old.category_id != -1 or old.category_cloud_portrait != -1); " +
                    "END;");
        }
    }

    private static void createOrUpdate100000157(SQLiteDatabase db, int version) {
        // update 100000157
        if (version < 100000157) {
            // Existing rows get story_chosen = 1 from the column default.
            db.execSQL("ALTER TABLE gallery_media ADD COLUMN story_chosen INTEGER DEFAULT 1;");
        }
    }

    private static void createOrUpdate100000158(SQLiteDatabase db, int version) {
        if (version < 100000158) {
            db.execSQL("DROP TRIGGER IF EXISTS tr_insert_after_gallery_media");
            // Replaces the insert trigger. It now overwrites showDateToken on every insert instead
            // of only when it is NULL, but skips rows whose local_media_id is -3. A NULL
            // local_media_id makes the != test NULL, so such rows are skipped as well.
            db.execSQL("CREATE TRIGGER tr_insert_after_gallery_media "
                    + "AFTER INSERT ON gallery_media " + " BEGIN "
                    + " update gallery_media set showDateToken = new.datetaken, "
                    + " day_mode = strftime('%Y%m%d', new.datetaken / 1000, 'unixepoch','localtime'), "
                    + " month_mode = strftime('%Y%m', new.datetaken / 1000, 'unixepoch','localtime') "
                    + " where _id = new._id AND new.local_media_id != -3; " + "END;");
            db.execSQL("DROP TRIGGER IF EXISTS tr_update_gallery_media_hash_after");
            // Recreates the hash trigger with an explicit old.hash IS NOT NULL check. The row
            // updates inside the body leave hash unchanged, so the WHEN clause stays false for
            // them.
            db.execSQL("CREATE TRIGGER tr_update_gallery_media_hash_" +
                    "after " +"AFTER UPDATE ON gallery_media " +
                    "WHEN  old.hash IS NOT NULL AND old.hash != '' AND old.hash != new.hash " +
                    "BEGIN update gallery_media set showDateToken = new.datetaken, " +
                    "day_mode = strftime('%Y%m%d', new.datetaken / 1000," +
                    "'unixepoch','localtime'),  " + " month_mode = strftime('%Y%m', new.datetaken / 1000, 'unixepoch','localtime') " +
                    " where _id = new._id; " + "update gallery_media set category_id = -1 where hash = " +
                    "old.hash " + "and old.category_id!=-1; " +
                    " update image_collection set hash = new.hash" +
                    " where hash = old.hash " +
                    "and old.category_id!=-1; " +
                    " update face set hash = new.hash where hash = " +
                    "old.hash " + "and old.category_id !=-1; " +
                    " update merge_face set hash = new.hash where hash = " +
                    "old.hash " + "and  (old.category_id != -1 or old.category_cloud_portrait != -1); END;");
        }
    }

    private static void createOrUpdate100000159(SQLiteDatabase db, int version) {
        if (version < 100000159) {
            // The album table's primary key is relative_bucket_id. DISTRIBUTED_ALBUM_CONTENT adds
            // distributed_key, time_stamp and dirty, giving four columns, which the four-value
            // insert below matches.
            String sql = "CREATE TABLE t_distributed_album (relative_bucket_id TEXT NOT NULL, "
                    + DISTRIBUTED_ALBUM_CONTENT + "PRIMARY KEY (relative_bucket_id));";
            db.execSQL(sql);
            sql = "INSERT INTO t_distributed_album VALUES (\"default\", \"default\", -1, -1)";
            db.execSQL(sql);
            // The file and search tables share one layout keyed by gallery_id; each row belongs to
            // a relative_bucket_id.
            sql = "CREATE TABLE t_distributed_file (gallery_id TEXT NOT NULL, "
                    + "relative_bucket_id TEXT NOT NULL, " + DISTRIBUTED_ALBUM_CONTENT + "PRIMARY KEY (gallery_id));";
            db.execSQL(sql);
            sql = "CREATE TABLE t_distributed_search (gallery_id TEXT NOT NULL, "
                    + "relative_bucket_id TEXT NOT NULL, " + DISTRIBUTED_ALBUM_CONTENT + "PRIMARY KEY (gallery_id));";
            db.execSQL(sql);
        }
    }

    /**
     * Pieces used to assemble the distributed-table DDL in steps 100000160 to 100000164. Each
     * PRIMARY_* piece ends with "));", which closes both the key list and the column list, so it
     * must come last in a statement.
     */
    private static final String CREATE_DISTRIBUTED_TABLE = "CREATE TABLE ";
    /**
     * Column list for the file and search tables. Unlike DISTRIBUTED_ALBUM_CONTENT, it includes
     * relative_bucket_id and lets distributed_key be NULL.
     */
    private static final String DISTRIBUTED_TABLE_CONTENT =
            "relative_bucket_id TEXT NOT NULL, distributed_key TEXT, time_stamp INTEGER, dirty INTEGER, ";
    private static final String PRIMARY_DISTRIBUTED = "PRIMARY KEY (relative_bucket_id));";
    private static final String CREATE_DISTRIBUTED_FILE = "CREATE TABLE t_distributed_file (gallery_id TEXT NOT NULL, ";
    private static final String PRIMARY_FILE = "PRIMARY KEY (gallery_id));";
    private static final String CREATE_DISTRIBUTED_SEARCH = "CREATE TABLE t_distributed_search (gallery_id TEXT NOT NULL, ";
    private static final String DROP_DISTRIBUTED_ALBUM = "DROP TABLE IF EXISTS t_distributed_album";
    private static final String DROP_DISTRIBUTED_FILE = "DROP TABLE IF EXISTS t_distributed_file";
    private static final String DROP_DISTRIBUTED_SEARCH = "DROP TABLE IF EXISTS t_distributed_search";
    /**
     * Album column list without relative_bucket_id, because CREATE_DISTRIBUTED_ALBUM and the
     * 100000159 statements already declare that column.
     */
    private static final String DISTRIBUTED_ALBUM_CONTENT = "distributed_key TEXT NOT NULL, time_stamp INTEGER, dirty INTEGER, ";
    private static final String PRIMARY_KEY_DISTRIBUTED = "PRIMARY KEY (distributed_key));";
    private static final String CREATE_DISTRIBUTED_ALBUM = "CREATE TABLE t_distributed_album (relative_bucket_id TEXT NOT NULL, ";
    /**
     * Names all four columns explicitly, so it works against every album layout used below,
     * including 100000162's, which has no primary key.
     */
    private static final String INSERT_DISTRIBUTED_INIT_VALUE =
            "INSERT INTO t_distributed_album (relative_bucket_id, distributed_key, time_stamp, dirty) VALUES (\"default\", \"default\", -1, -1)";

    /**
     * Dropping the tables discards all their rows, so the album table's 'default' row is inserted
     * again right after the album table is recreated. The file and search tables are rebuilt with
     * relative_bucket_id, distributed_key, time_stamp and dirty, still keyed by gallery_id.
     */
    private static void createOrUpdate100000160(SQLiteDatabase db, int version) {
        if (version < 100000160) {
            String sql = DROP_DISTRIBUTED_ALBUM;
            db.execSQL(sql);
            sql = CREATE_DISTRIBUTED_ALBUM + DISTRIBUTED_ALBUM_CONTENT + PRIMARY_DISTRIBUTED;
            db.execSQL(sql);
            sql = "INSERT INTO t_distributed_album VALUES (\"default\", \"default\", -1, -1)";
            db.execSQL(sql);
            sql = DROP_DISTRIBUTED_FILE;
            db.execSQL(sql);
            sql = CREATE_DISTRIBUTED_FILE + DISTRIBUTED_TABLE_CONTENT + PRIMARY_FILE;
            db.execSQL(sql);
            sql = DROP_DISTRIBUTED_SEARCH;
            db.execSQL(sql);
            sql = CREATE_DISTRIBUTED_SEARCH + DISTRIBUTED_TABLE_CONTENT + PRIMARY_FILE;
            db.execSQL(sql);
        }
    }

    private static void createOrUpdate100000161(SQLiteDatabase db, int version) {
        if (version < 100000161) {
            // The album table still has the 'default' row keyed by relative_bucket_id, from
            // 100000160 in the same pass or from an earlier upgrade. That makes this insert hit
            // the primary key, and the SQLiteException is caught and only logged, so the upgrade
            // continues.
            String sql = INSERT_DISTRIBUTED_INIT_VALUE;
            try {
                db.execSQL(sql);
            } catch (SQLiteException e) {
                GalleryLog.error(TAG, "insert t_distributed_album exception");
            }
        }
    }

    private static void createOrUpdate100000162(SQLiteDatabase db, int version) {
        // Recreates all three distributed tables with no primary key at all. The album table is
        // reseeded with one 'default' row.
        if (version < 100000162) {
            String sql = DROP_DISTRIBUTED_ALBUM;
            db.execSQL(sql);
            sql = CREATE_DISTRIBUTED_TABLE + "t_distributed_album (relative_bucket_id TEXT NOT NULL, "
                    + "distributed_key TEXT NOT NULL, time_stamp INTEGER, dirty INTEGER);";
            db.execSQL(sql);
            sql = INSERT_DISTRIBUTED_INIT_VALUE;
            db.execSQL(sql);
            sql = DROP_DISTRIBUTED_FILE;
            db.execSQL(sql);
            sql = CREATE_DISTRIBUTED_FILE
                    + "relative_bucket_id TEXT NOT NULL, distributed_key TEXT, time_stamp INTEGER, dirty INTEGER);";
            db.execSQL(sql);
            sql = DROP_DISTRIBUTED_SEARCH;
            db.execSQL(sql);
            sql = CREATE_DISTRIBUTED_SEARCH
                    + "relative_bucket_id TEXT NOT NULL, distributed_key TEXT, time_stamp INTEGER, dirty INTEGER);";
            db.execSQL(sql);
        }
    }

    private static void createOrUpdate100000163(SQLiteDatabase db, int version) {
        if (version < 100000163) {
            // On the 100000162 layout there is no key, so if 100000162 ran in this pass, a second
            // 'default' row is added instead of failing. For example, an old version of 100000162
            // ends with two such rows until 100000164 drops the table.
            String sql = INSERT_DISTRIBUTED_INIT_VALUE;
            try {
                db.execSQL(sql);
            } catch (SQLiteException e) {
                GalleryLog.error(TAG, "insert t_distributed_album exception");
            }
        }
    }

    /**
     * Final distributed layout: all three tables are keyed by distributed_key, and the album table
     * again gets exactly one 'default' row after being dropped and recreated.
     */
    private static void createOrUpdate100000164(SQLiteDatabase db, int version) {
        if (version < 100000164) {
            String sql = DROP_DISTRIBUTED_ALBUM;
            db.execSQL(sql);
            sql = CREATE_DISTRIBUTED_TABLE + "t_distributed_album (relative_bucket_id TEXT NOT NULL, " + DISTRIBUTED_ALBUM_CONTENT + PRIMARY_KEY_DISTRIBUTED;
            db.execSQL(sql);
            sql = INSERT_DISTRIBUTED_INIT_VALUE;
            db.execSQL(sql);
            sql = DROP_DISTRIBUTED_FILE;
            db.execSQL(sql);
            sql = CREATE_DISTRIBUTED_FILE + DISTRIBUTED_TABLE_CONTENT + PRIMARY_KEY_DISTRIBUTED;
            db.execSQL(sql);
            sql = DROP_DISTRIBUTED_SEARCH;
            db.execSQL(sql);
            sql = CREATE_DISTRIBUTED_SEARCH + DISTRIBUTED_TABLE_CONTENT + PRIMARY_KEY_DISTRIBUTED;
            db.execSQL(sql);
        }
    }

    private static void createOrUpdate100000165(SQLiteDatabase db, int version) {
        if (version < 100000165) {
            // The new feature blob starts as NULL and its version as -1 on existing tag rows.
            String sql = "ALTER TABLE tag ADD COLUMN center_features BLOB DEFAULT NULL";
            db.execSQL(sql);
            sql = "ALTER TABLE tag ADD COLUMN center_features_version INTEGER DEFAULT -1";
            db.execSQL(sql);
        }
    }

    private static void createOrUpdate100000166(SQLiteDatabase db, int version) {
        // Besides 100000166, this step also applies the changes for 100000167 and 100000168, each
        // under its own version check.
        if (version < 100000166) {
            String sql = "DROP TABLE IF EXISTS t_distributed_lcd";
            db.execSQL(sql);
            // Creates the LCD cache table keyed by 'key', with the device, the path and the last
            // visit time.
            sql = "CREATE TABLE t_distributed_lcd ("
                    + "'key' TEXT NOT NULL, "
                    + "'device_id' TEXT NOT NULL, "
                    + "'path' TEXT NOT NULL, "
                    + "'visit_time' INTEGER, "
                    + "PRIMARY KEY ('key'));";
            db.execSQL(sql);
        }

        if (version < 100000167) {
            // Drops the search table, then moves file rows from dirty 0 to 2. Because dirty has
            // INTEGER affinity, the quoted '0' and '2' are compared and stored as the numbers 0
            // and 2.
            String sql = DROP_DISTRIBUTED_SEARCH;
            db.execSQL(sql);
            String sqlEx = "UPDATE t_distributed_file SET dirty = '2' WHERE dirty = '0'";
            db.execSQL(sqlEx);
        }

        if (version < 100000168) {
            // SQLite only lets ALTER TABLE add a NOT NULL column if it has a non-null default, so
            // beauty_score uses DEFAULT 0.
            db.execSQL("ALTER TABLE face ADD COLUMN 'beauty_bounder' TEXT DEFAULT NULL;");

            db.execSQL("ALTER TABLE face ADD COLUMN 'beauty_score' REAL NOT NULL DEFAULT 0;");

            db.execSQL("ALTER TABLE merge_face ADD COLUMN 'beauty_bounder' TEXT DEFAULT NULL;");

            db.execSQL("ALTER TABLE merge_face ADD COLUMN 'beauty_score' REAL NOT NULL DEFAULT 0;");
        }

    }

    private static void createOrUpdate100000169(SQLiteDatabase db, int version) {
        if (version < 100000169) {
            // New thumbnail ID columns start as NULL on existing share rows.
            String sql = "ALTER TABLE share_file_info ADD COLUMN 'thumbId' TEXT;";
            db.execSQL(sql);
            sql = "ALTER TABLE share_file_info ADD COLUMN 'lcdThumbId' TEXT;";
            db.execSQL(sql);
        }
    }

    private static void createOrUpdate100000170(SQLiteDatabase db, int version) {
        if (version < 100000170) {
            // Existing share rows get expand = '' and defaultTvAlbum = 0.
            String sql = "ALTER TABLE share_info ADD COLUMN 'expand' TEXT DEFAULT '';";
            db.execSQL(sql);
            sql = "ALTER TABLE share_info ADD COLUMN 'defaultTvAlbum' INTEGER DEFAULT 0;";
            db.execSQL(sql);
        }
    }

    private static void createOrUpdate100000171(SQLiteDatabase db, int version) {
        // create index for gallery id
        if (version < 100000171) {
            // Since 100000164 made distributed_key the primary key, this index speeds up lookups
            // by gallery_id.
            String sql = "CREATE INDEX gallery_id_index ON t_distributed_file (gallery_id ASC);";
            db.execSQL(sql);
        }
    }

    private static void createOrUpdate100000172(SQLiteDatabase db, int version) {
        if (version < 100000172) {
            // Drops and recreates the table, so any earlier rows are discarded and the table
            // starts empty with type defaulting to 0.
            String sqlDrop = "DROP TABLE IF EXISTS garbage_album";
            db.execSQL(sqlDrop);
            String sqlCreate = "CREATE TABLE garbage_album"
                    + " (app_name TEXT, "
                    + "cache_dir TEXT, "
                    + "nick_name TEXT, nick_dir TEXT, "
                    + "type INTEGER DEFAULT 0, "
                    + "relative_bucket_id TEXT "
                    + ");";
            db.execSQL(sqlCreate);
        }
    }

    private static void createOrUpdate100000173(SQLiteDatabase db, int version) {
        if (version < 100000173) {
            // Repeats the 100000167 change. DROP TABLE IF EXISTS keeps it from failing when the
            // table is already gone, and the dirty update then matches no rows.
            String sql = DROP_DISTRIBUTED_SEARCH;
            db.execSQL(sql);
            String sqlEx = "UPDATE t_distributed_file SET dirty = '2' WHERE dirty = '0'";
            db.execSQL(sqlEx);
        }
    }

    private static void createOrUpdate100000174(SQLiteDatabase db, int version) {
        if (version < 100000174) {
            // Only the time taken by the single UPDATE is measured, and it is written to the debug
            // log.
            long startTime = System.currentTimeMillis();
            // Clear the beauty data on merge_face where score or bounder is set;
            // cloud faces are marked dirty.
            String cleanWrongBeautyData = "UPDATE merge_face SET dirty = (CASE WHEN "
                    + "unique_id IS NOT NULL AND unique_id != '' AND is_cloud = 1 THEN 2 ELSE dirty end), "
                    + "beauty_score = 0, beauty_bounder = NULL where beauty_score != 0 "
                    + "OR beauty_bounder IS NOT NULL;";
            db.execSQL(cleanWrongBeautyData);
            long endTime = System.currentTimeMillis();
            GalleryLog.debug(TAG, "clean the wrong beauty bounder&score data on merge_face, cost: "
                    + (endTime - startTime));
        }
    }

    private static void createOrUpdate100000175(SQLiteDatabase db, int version) {
        if (version < 100000175) {
            // Dropping first means the sort table is always rebuilt empty.
            db.execSQL("DROP TABLE IF EXISTS gallery_album_sort");
            db.execSQL("CREATE TABLE gallery_album_sort (albumId TEXT, sectionIndex INTEGER, "
                    + "sortIndex INTEGER)");
        }
    }

    /**
     * The new column defaults to 0 on existing file rows, so they differ from any media row whose
     * showDateToken is not 0.
     */
    private static final String ADD_FILE_COLUMN_DATE_TOKEN_PART =
            "ALTER TABLE t_distributed_file ADD COLUMN show_date_token INTEGER DEFAULT 0;";
    /**
     * Lists gallery_id for dirty = 1 file rows whose stored date token differs from the media
     * row's showDateToken. A NULL showDateToken makes the != test NULL, so that row is left out.
     */
    private static final String CREATE_DISTRIBUTED_KEY_UPDATE_VIEW_PART = "CREATE VIEW distributed_key_update_view as select gallery_id from "
            + "t_distributed_file inner join gallery_media on (t_distributed_file.gallery_id = gallery_media._id and "
            + "t_distributed_file.show_date_token != gallery_media.showDateToken) where t_distributed_file.dirty = 1";

    private static void createOrUpdate100000176(SQLiteDatabase db, int version) {
        if (version < 100000176) {
            // The column must be added before the view, because the view reads it.
            String sql = ADD_FILE_COLUMN_DATE_TOKEN_PART;
            db.execSQL(sql);
            sql = CREATE_DISTRIBUTED_KEY_UPDATE_VIEW_PART;
            db.execSQL(sql);
        }
    }

    private static void createOrUpdate100000177(SQLiteDatabase db, int version) {
        if (version < 100000177) {
            // Adding the column gives every existing row the default, which marks it as not seen.
            // The update right after it sets all current rows to seen, so only story albums
            // created later start as unseen.
            String addColumn = "ALTER TABLE t_story_album ADD COLUMN 'remarks' "
                    + "TEXT DEFAULT '{\"storyAlbumSeenStatus\":false}';";
            db.execSQL(addColumn);
            String setColumn = "update t_story_album set remarks = '{\"storyAlbumSeenStatus\":true}';";
            db.execSQL(setColumn);
        }
    }

    private static void createOrUpdate100000178(SQLiteDatabase db, int version) {
        if (version < 100000178) {
            // The view has to be dropped before it can be redefined.
            db.execSQL("DROP VIEW IF EXISTS scene_view");
            // One row per media _id that has a story_id or portrait_id and a hash found in both
            // image_collection and face. The face box is the union of all faces: for faces (x 0.1,
            // y 0.2, w 0.3, h 0.3) and (0.5, 0.1, 0.2, 0.2) it gives left 0.1, top 0.1, right 0.7,
            // bottom 0.5.
            db.execSQL("CREATE VIEW scene_view AS " + " SELECT "
                    + "a.hash, a.sub_label, b._id, b.story_id, b.portrait_id, b.width, b.height, "
                    + "b.orientation, b.category_id, b.picture_score, b.story_chosen, b.relative_bucket_id, "
                    + "c.total_face, min(c.scale_x) as face_rect_left, min(c.scale_y) as face_rect_top, "
                    + "max(c.scale_x + c.scale_width) as face_rect_right, "
                    + "max(c.scale_y + c.scale_height) as face_rect_bottom"
                    + " FROM image_collection a, gallery_media b, face c WHERE "
                    + " a.hash = b.hash AND b.hash = c.hash AND ( ("
                    + "( b.story_id IS NOT NULL AND b.story_id != '' ) OR "
                    + "( b.portrait_id IS NOT NULL AND b.portrait_id != '' )) AND  (b."
                    + "recycleFlag NOT IN (1 , -1 , 2 , -2 , -4) OR b.recycleFlag IS NULL) ) "
                    + "GROUP BY b._id "
                    + "ORDER BY b._id ASC ");
        }
    }

    private static void createOrUpdate100000179(SQLiteDatabase db, int version) {
        if (version < 100000179) {
            // Existing story albums get generatedtime = 0.
            String addColumn = "ALTER TABLE t_story_album ADD COLUMN 'generatedtime' INTEGER DEFAULT 0;";
            db.execSQL(addColumn);
        }
    }

    private static void createOrUpdate100000180(SQLiteDatabase db, int version) {
        if (version < 100000180) {
            String videoSemanticTable = "t_video_semantic";
            // Both column definitions come from the column classes' getCreateClause, appended
            // after the table name.
            db.execSQL("CREATE TABLE " + videoSemanticTable +
                    " " + VideoSemanticColumn.getCreateClause());
            String videoSemanticAnalysisTable = "t_video_semantic_analysis";
            db.execSQL("CREATE TABLE " + videoSemanticAnalysisTable + " "
                    + VideoSemanticAnalysisColumn.getCreateClause());
        }
    }

    private static void createOrUpdate100000181(SQLiteDatabase db, int version) {
        if (version < 100000181) {
            db.execSQL("DROP TRIGGER IF EXISTS tr_update_gallery_media_hash_after");
            // Same as the 100000158 hash trigger, except it also sets is_hw_privacy = 0 on the
            // changed row.
            db.execSQL("CREATE TRIGGER tr_update_gallery_media_hash_" +
                    "after " + "AFTER UPDATE ON gallery_media " +
                    "WHEN  old.hash IS NOT NULL AND old.hash != '' AND old.hash != new.hash " +
                    "BEGIN update gallery_media set showDateToken = new.datetaken, " +
                    "is_hw_privacy = 0, " + "day_mode = strftime('%Y%m%d', new.datetaken / 1000," +
                    "'unixepoch','localtime'), month_mode = strftime('%Y%m', new" +
                    ".datetaken / 1000, " + "'unixepoch','localtime')  where _id = new._id; " +
                    "update gallery_media set category_id = -1 where hash = old.hash " +
                    "and old.category_id!=-1;  " +
                    "update image_collection set hash = new.hash where hash = old.hash " +
                    "and old.category_id!=-1;  " +
                    "update face set hash = new.hash where hash = old.hash " +
                    "and old.category_id !=-1;  " +
                    "update merge_face set hash = new.hash where hash = old" +
                    ".hash " +
                    "and  (old.category_id != -1 or old.category_cloud_portrait != -1); END;");
        }
    }

    private static void createOrUpdate100000182(SQLiteDatabase db, int version) {
        if (version < 100000182) {
            // New column starts as NULL on existing media rows.
            String addColumn = "ALTER TABLE gallery_media ADD COLUMN 'source_relative_bucket_id' TEXT;";
            db.execSQL(addColumn);
        }
    }

    private static void createOrUpdate100000183(SQLiteDatabase db, int version) {
        if (version < 100000183) {
            // New column starts as NULL on existing story albums.
            String addColumn = "ALTER TABLE t_story_album ADD COLUMN 'tv_video_path' TEXT;";
            db.execSQL(addColumn);
        }
    }

    private static void createOrUpdate100000185(SQLiteDatabase db, int version) {
        // add column from_user to gallery_cover_cache table
        if (version < 100000185) {
            // Existing cover cache rows get from_user = 0.
            String addColumn = "ALTER TABLE gallery_cover_cache ADD COLUMN 'from_user' INTEGER default 0;";
            db.execSQL(addColumn);
        }
    }

    private static void createOrUpdate100000186(SQLiteDatabase db, int version) {
        // add storage_id to scene_view
        if (version < 100000186) {
            // Redefines scene_view with b.storage_id added; the joins, filters and face box are
            // unchanged.
            db.execSQL("DROP VIEW IF EXISTS scene_view");
            db.execSQL("CREATE VIEW scene_view AS " + " SELECT "
                    + "a.hash, a.sub_label, b._id, b.story_id, b.portrait_id, b.width, b.height, "
                    + "b.orientation, b.category_id, b.picture_score, b.story_chosen, b.relative_bucket_id, "
                    + "b.storage_id, c.total_face, min(c.scale_x) as face_rect_left, "
                    + "min(c.scale_y) as face_rect_top, "
                    + "max(c.scale_x + c.scale_width) as face_rect_right, "
                    + "max(c.scale_y + c.scale_height) as face_rect_bottom"
                    + " FROM image_collection a, gallery_media b, face c WHERE "
                    + " a.hash = b.hash AND b.hash = c.hash AND ( ("
                    + "( b.story_id IS NOT NULL AND b.story_id != '' ) OR "
                    + "( b.portrait_id IS NOT NULL AND b.portrait_id != '' )) AND  (b."
                    + "recycleFlag NOT IN (1 , -1 , 2 , -2 , -4) OR b.recycleFlag IS NULL) ) "
                    + "GROUP BY b._id "
                    + "ORDER BY b._id ASC ");
        }
    }

    private static void createOrUpdate100000187(SQLiteDatabase db, int version) {
        // Add tables for media library
        if (version < 100000187) {
            // Drops the operation table first, so any queued rows are discarded and it is rebuilt
            // empty.
            db.execSQL("DROP TABLE IF EXISTS mediaLibrary_operation");

            db.execSQL("CREATE TABLE mediaLibrary_operation ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "gallery_media_id INTEGER, "
                    + "type INTEGER, "
                    + "media_type INTEGER" + ");"
            );
            // Register insert operation trigger of media library
            db.execSQL("DROP TRIGGER IF EXISTS tr_insert_opertion_after_update");
            // Queues type 1 for an updated image or video (old media_type 1 or 3) when uniqueId is
            // set before or after the update. Updates made by other gallery_media triggers also
            // fire it, so a single change can queue more than one row.
            db.execSQL("CREATE TRIGGER tr_insert_opertion_after_update"
                            + " AFTER UPDATE ON gallery_media"
                            + " FOR EACH ROW"
                            + " WHEN (old.uniqueId IS NOT NULL or new.uniqueId IS NOT NULL)"
                            + " AND (old.media_type = 1 OR old.media_type = 3)"
                            + " BEGIN INSERT INTO mediaLibrary_operation"
                            + " (gallery_media_id, type, media_type) VALUES"
                            + " (new._id, 1, new.media_type); END;"
            );
            db.execSQL("DROP TRIGGER IF EXISTS tr_insert_opertion_after_delete");
            // Queues type 2 for a deleted image or video that had a uniqueId.
            db.execSQL("CREATE TRIGGER tr_insert_opertion_after_delete"
                            + " AFTER DELETE ON gallery_media"
                            + " FOR EACH ROW"
                            + " WHEN old.uniqueId IS NOT NULL AND (old.media_type = 1 OR old.media_type = 3)"
                            + " BEGIN INSERT INTO mediaLibrary_operation"
                            + " (gallery_media_id, type, media_type) VALUES"
                            + " (old._id, 2, old.media_type); END;"
            );
            db.execSQL("DROP TRIGGER IF EXISTS tr_insert_opertion_after_album_update");
            // When an album's hide flag changes, queues one row per media item in that album that
            // has a uniqueId. The CASE expression always yields 1, so each row gets type 1 and the
            // item's own media_type.
            db.execSQL("CREATE TRIGGER tr_insert_opertion_after_album_update"
                            + " AFTER UPDATE ON gallery_album"
                            + " FOR EACH ROW WHEN old.hide != new.hide  "
                            + "BEGIN INSERT INTO mediaLibrary_operation"
                            + " (gallery_media_id, type, media_type)"
                            + " select _id, case when 1 then 1 end"
                            + " as 'type', media_type from gallery_media where "
                            + " relative_bucket_id = new.relativeBucketId"
                            + " and uniqueId IS NOT NULL; END;"
            );
            db.execSQL("DROP TABLE IF EXISTS mediaLibrary_join");
            // mediaLibrary_join pairs gallery_media ids with mediaLibrary ids; it is also dropped
            // and recreated empty.
            db.execSQL("CREATE TABLE mediaLibrary_join ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "gallery_media_id INTEGER, "
                    + "mediaLibrary_id INTEGER" + ");"
            );
        }
    }

    private static void createOrUpdate100000188(SQLiteDatabase db, int version) {
        if (version < 100000188) {
            // Dropped first so the filter table is always rebuilt empty with its four columns.
            db.execSQL("DROP TABLE IF EXISTS gallery_media_filter");
            StringBuilder columnBuilder = new StringBuilder();
            columnBuilder.append("CREATE TABLE ")
                    .append("gallery_media_filter")
                    .append(" (")
                    .append("_id INTEGER PRIMARY KEY AUTOINCREMENT,")
                    .append("local_media_id INTEGER, ")
                    .append("_data TEXT COLLATE NOCASE ,")
                    .append("_size INTEGER")
                    .append(");");
            db.execSQL(columnBuilder.toString());
        }
    }

    private static void createOrUpdate100000189(SQLiteDatabase db, int version) {
        // update 100000189
        if (version < 100000189) {
            // This version needs no schema change; the step only calls GalleryLog.doNothing().
            GalleryLog.doNothing();
        }
    }

    private static void createOrUpdate100000190(SQLiteDatabase db, int version) {
        if (version < 100000190) {
            // Both merge_tag columns start as NULL on existing rows.
            db.execSQL("ALTER TABLE merge_tag ADD COLUMN 'similar' TEXT;");

            db.execSQL("ALTER TABLE merge_tag ADD COLUMN 'exclude_tag_id' TEXT;");
        }
    }

    private static void createOrUpdate100000191(SQLiteDatabase db, int version) {
        if (version < 100000191) {
            // merge_tag table
            db.execSQL("ALTER TABLE merge_tag ADD COLUMN 'cover_face_id' TEXT;");
            db.execSQL("ALTER TABLE merge_tag ADD COLUMN 'cover_tag_id' TEXT;");
            db.execSQL("ALTER TABLE merge_tag ADD COLUMN 'cover_scale_x' REAL NOT NULL DEFAULT 0;");
            db.execSQL("ALTER TABLE merge_tag ADD COLUMN 'cover_scale_y' REAL NOT NULL DEFAULT 0;");
            db.execSQL("ALTER TABLE merge_tag ADD COLUMN 'cover_scale_width' REAL NOT NULL DEFAULT 0;");
            db.execSQL("ALTER TABLE merge_tag ADD COLUMN 'cover_scale_height' REAL NOT NULL DEFAULT 0;");
            db.execSQL("ALTER TABLE merge_tag ADD COLUMN 'cover_beauty_bounder' TEXT;");

            // merge_face table
            db.execSQL("ALTER TABLE merge_face ADD COLUMN 'file_type' INTEGER DEFAULT 1;");
            db.execSQL("ALTER TABLE merge_face ADD COLUMN 'cover_user_operation' INTEGER DEFAULT 0;");

            // Set file_type field in merge_face table.
            String setFileTypeOfDiscoveredFace = "UPDATE merge_face SET file_type = 2 "
                    + "where unique_id != '' and _id in (select merge_face._id  from merge_face "
                    + "join gallery_media on gallery_media.hash = merge_face.hash "
                    + "where local_media_id = -1);";
            db.execSQL(setFileTypeOfDiscoveredFace);

            // Sets file_type 3 on faces whose media row has a positive local_media_id and lies in
            // an album with hide = 0.
            String setFileTypeOfPhotoVisibleFace = "UPDATE merge_face SET file_type = 3 "
                    + "where unique_id != '' and _id in (select merge_face._id  from merge_face "
                    + "join gallery_media on gallery_media.hash = merge_face.hash "
                    + "where local_media_id > 0 and relative_bucket_id in "
                    + "(select relativeBucketId from gallery_album where hide = 0));";
            db.execSQL(setFileTypeOfPhotoVisibleFace);

            // Deletes such faces when their album has hide = 1. This must come after the file_type
            // updates, which only touch visible or -1 media.
            String deletePhotoInvisibleFaceFromFaceTable = "DELETE FROM merge_face "
                    + "where unique_id != '' and _id in (select merge_face._id from  merge_face "
                    + "join gallery_media on gallery_media.hash = merge_face.hash "
                    + "where local_media_id > 0  and relative_bucket_id in "
                    + "(select relativeBucketId from gallery_album where hide = 1));";
            db.execSQL(deletePhotoInvisibleFaceFromFaceTable);

            // Set User operation flag for cover field in merge_face table.
            String setCoverUserOperation = "UPDATE merge_face SET cover_user_operation = 1 "
                    + "where _id in (select _id from merge_face where is_cover = 1 group by tag_id "
                    + "order by  MAX(scale_width * scale_height + beauty_score * 1000 + is_cover * 10000));";
            db.execSQL(setCoverUserOperation);

            // Set is_cover to 2 for covers whose file_type is 1.
            String changeFileTypeForCoverOfPhotoVisibleFaces =
                    "UPDATE merge_face SET is_cover = 2 where is_cover = 1 and file_type = 1";
            db.execSQL(changeFileTypeForCoverOfPhotoVisibleFaces);

            // Recalculate covers of the displayable merged tags.
            String recalculate = "update merge_face set is_cover = 1, dirty = 2 where unique_id in "
                    + "(select unique_id from "
                    + "(SELECT count(DISTINCT t.hash) AS show_count, t.is_cover, t.unique_id, "
                    + "MAX(t.scale_width * t.scale_height + t.beauty_score * 1000 + t.is_cover * 10000) max_score "
                    + "FROM (SELECT merge_face.hash, merge_face.tag_id, merge_face.scale_width, "
                    + "merge_face.beauty_score, merge_face.scale_height, merge_face.is_cover, "
                    + "merge_face.scale_x, merge_face.scale_y, merge_face.unique_id, "
                    + "merge_tag.tag_name, merge_tag.user_operation, merge_tag.group_tag, "
                    + "merge_tag.relationship, merge_tag.is_hidden "
                    + "FROM merge_face JOIN merge_tag "
                    + "ON (merge_face.tag_id = merge_tag.tag_id AND merge_tag.album_type = 0 AND "
                    + "merge_face.unique_id IS NOT NULL AND merge_face.unique_id != '')) t "
                    + "GROUP BY t.group_tag "
                    + "HAVING ((( t.tag_name IS NOT NULL AND t.tag_name != '') OR t.user_operation = 1 "
                    + "OR t.user_operation = 2 OR (t.user_operation = 0 AND show_count >= 5) ) "
                    + "AND show_count > 0) AND (t.is_hidden != -3)  ) g ) and is_cover = 0;";

            // For the kept groups, rows of the selected unique_id that still have is_cover = 0
            // become is_cover = 1 with dirty = 2. The score it computes is width times height,
            // plus beauty times 1000, plus is_cover times 10000; for example 0.2 by 0.3 with
            // beauty 0.5 and is_cover 1 gives 10500.06.
            db.execSQL(recalculate);
        }
    }

    private static void createOrUpdate100000192(SQLiteDatabase db, int version) {
        if (version < 100000192) {
            // Each new story column is NOT NULL with a default, so existing albums get '' for the
            // cluster fields, '10000' for story_version and 1 for displayable.
            db.execSQL("ALTER TABLE t_story_album" +
                    " ADD COLUMN 'cluster_type'" + " TEXT NOT NULL DEFAULT '';");
            db.execSQL("ALTER TABLE t_story_album" +
                    " ADD COLUMN 'cluster_sub_type'" + " TEXT NOT NULL DEFAULT '';");
            db.execSQL("ALTER TABLE t_story_album" +
                    " ADD COLUMN 'cluster_condition'" + " TEXT NOT NULL DEFAULT '';");
            db.execSQL("ALTER TABLE t_story_album" +
                    " ADD COLUMN 'story_version'" + " TEXT NOT NULL DEFAULT '10000';");
            db.execSQL("ALTER TABLE t_story_album" +
                    " ADD COLUMN 'displayable'" + " INTEGER NOT NULL DEFAULT 1;");
            // The suggestion table is dropped and rebuilt empty.
            db.execSQL("DROP TABLE IF EXISTS t_story_album_suggestion");
            db.execSQL("CREATE TABLE t_story_album_suggestion (story_id TEXT, suggest_name TEXT, "
                    + "suggest_start_time INTEGER, suggest_end_time INTEGER, cluster_type TEXT);");
        }
    }

    private static void createOrUpdate100000193(SQLiteDatabase db, int version) {
        if (version < 100000193) {
            // Rebuilt empty, with only an integer _id primary key.
            db.execSQL("DROP TABLE IF EXISTS gallery_privacy_card");
            db.execSQL("CREATE TABLE gallery_privacy_card" +
                    " (_id INTEGER PRIMARY KEY" + ");");
        }
    }

    private static void createOrUpdate100000194(SQLiteDatabase db, int version) {
        if (version < 100000194) {
            // Like 100000189, this version needs no schema change.
            GalleryLog.doNothing();
        }
    }

    private static void createOrUpdate100000195(SQLiteDatabase db, int version) {
        if (version < 100000195) {
            // The table is dropped first, so IF NOT EXISTS in the CREATE never skips creation
            // here.
            db.execSQL("DROP TABLE IF EXISTS t_fast_delete");
            StringBuilder columnBuilder = new StringBuilder();
            columnBuilder.append("CREATE TABLE IF NOT EXISTS ")
                    .append("t_fast_delete")
                    .append(" (").append("id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ")
                    .append("local_media_id INTEGER, ")
                    .append("operation_type INTEGER, ")
                    .append("operation_time INTEGER, ")
                    .append("media_type INTEGER, ")
                    .append("file_path TEXT")
                    .append(");");
            db.execSQL(columnBuilder.toString());
        }
    }

    private static void createOrUpdate100000196(SQLiteDatabase db, int version) {
        if (version < 100000196) {
            // Dropped and rebuilt empty, keyed by _id, with POI, AOI and business-area text and
            // their "first" variants.
            db.execSQL("DROP TABLE IF EXISTS t_location_analyze");
            StringBuilder columnBuilder = new StringBuilder();
            columnBuilder.append("CREATE TABLE ").append("t_location_analyze")
                    .append(" (")
                    .append("_id").append(" INTEGER PRIMARY KEY NOT NULL,")
                    .append("poi TEXT, ")
                    .append("aoi TEXT ,")
                    .append("business_area TEXT ,")
                    .append("location_status INTEGER,")
                    .append("first_poi TEXT, ")
                    .append("first_aoi TEXT, ")
                    .append("first_business_area TEXT")
                    .append(");");
            db.execSQL(columnBuilder.toString());
        }
    }

    private static void createOrUpdate100000197(SQLiteDatabase db, int version) {
        if (version < 100000197) {
            // Existing location rows get location_version 10000 from the NOT NULL default.
            db.execSQL("ALTER TABLE t_location_analyze ADD COLUMN " +
                    "'location_version' INTEGER NOT NULL DEFAULT 10000;");
        }
    }

    private static void createOrUpdate100000198(SQLiteDatabase db, int version) {
        if (version < 100000198) {
            // gallery_media
            db.execSQL("ALTER TABLE gallery_media ADD COLUMN 'hdc_local_media_id' INTEGER;");
            db.execSQL("ALTER TABLE gallery_media ADD COLUMN 'hdc_unique_id' INTEGER DEFAULT 0;");
            db.execSQL("ALTER TABLE gallery_media ADD COLUMN 'hdcFileId' TEXT;");
            db.execSQL("ALTER TABLE gallery_media ADD COLUMN 'hdcThumbId' TEXT;");
            db.execSQL("ALTER TABLE gallery_media ADD COLUMN 'hdcLcdThumbId' TEXT;");

            // gallery_album
            db.execSQL("ALTER TABLE gallery_album ADD COLUMN 'hdcUploadStatus' INTEGER;");
            db.execSQL("ALTER TABLE gallery_album ADD COLUMN 'hdc' INTEGER DEFAULT 1;");

            // downloadfileinfo
            db.execSQL("ALTER TABLE downloadfileinfo" + " ADD COLUMN '"
                    + "data_source" + "' INTEGER DEFAULT 0;");
        }
    }

    private static void createOrUpdate100000199(SQLiteDatabase db, int version) {
        // story album
        if (version < 100000199) {
            // Six usage counters for story albums, each starting at 0.
            db.execSQL("ALTER TABLE t_story_album ADD COLUMN 'insert_pic_count' INTEGER default 0;");
            db.execSQL("ALTER TABLE t_story_album ADD COLUMN 'remove_pic_count' INTEGER default 0;");
            db.execSQL("ALTER TABLE t_story_album ADD COLUMN 'share_screenshot_count' INTEGER default 0;");
            db.execSQL("ALTER TABLE t_story_album ADD COLUMN 'share_cover_count' INTEGER default 0;");
            db.execSQL("ALTER TABLE t_story_album ADD COLUMN 'rename_count' INTEGER default 0;");
            db.execSQL("ALTER TABLE t_story_album ADD COLUMN 'change_cover_count' INTEGER default 0;");
        }
    }

    private static void createOrUpdate100000200(SQLiteDatabase db, int version) {
        // update 100000200: clear the privacy flag of all items when the media library is enabled
        if (version < 100000200) {
            // The privacy flag is cleared on every media row only when KvFactory reports the media
            // library as enabled. Otherwise this step changes nothing, and it is not retried
            // later, because the stored version still moves past 100000200.
            if (KvFactory.isMediaLibraryEnabled()) {
                String sql = " update gallery_media set is_hw_privacy = 0; ";
                db.execSQL(sql);
            }
        }
    }

    private static void createOrUpdate100000201(SQLiteDatabase db, int version) {
        // add version and position columns to image_collection table
        if (version < 100000201) {
            // Existing image_collection rows get version 1000000000 and zero for the four position
            // columns, as required by the NOT NULL defaults.
            db.execSQL("ALTER TABLE image_collection ADD COLUMN 'version' INTEGER NOT NULL DEFAULT "
                    + "1000000000;");
            db.execSQL("ALTER TABLE image_collection ADD COLUMN 'scale_x' REAL NOT NULL DEFAULT 0;");
            db.execSQL("ALTER TABLE image_collection ADD COLUMN 'scale_y' REAL NOT NULL DEFAULT 0;");
            db.execSQL("ALTER TABLE image_collection ADD COLUMN 'scale_width' REAL NOT NULL DEFAULT 0;");
            db.execSQL("ALTER TABLE image_collection ADD COLUMN 'scale_height' REAL NOT NULL DEFAULT 0;");
        }
    }

    private static void createOrUpdate100000202(SQLiteDatabase db, int version) {
        // add category info to location table
        if (version < 100000202) {
            // Both category columns start as NULL on existing location rows.
            db.execSQL("ALTER TABLE t_location_analyze ADD COLUMN 'first_poi_category' TEXT;");
            db.execSQL("ALTER TABLE t_location_analyze ADD COLUMN 'first_aoi_category' TEXT;");
        }
    }
}
