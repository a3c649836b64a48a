/*
 * Brings an older gallery database up to version 100000150 through three public group methods,
 * each taking the stored version and running, top to bottom, every guarded step whose version
 * constant is above it. A step adds columns through addColumns, creates tables, views, indexes or
 * triggers, or hands data work to MediaUpdateSync. Tables and indexes use IF NOT EXISTS and
 * survive a rerun, but added columns and the group 2 rebuild do not, so the stored version must be
 * raised once the steps succeed. Later steps rely on earlier ones, such as gallery_album columns
 * on the v2 rebuild and the download progress column on its table, so steps must not be reordered.
 */
package com.huawei.gallery.media.database;

import android.database.sqlite.SQLiteDatabase;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoAestheticStory;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoAiStoryAestheticColumn;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoAiStoryColumn;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoAiStoryHumanTracksColumn;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoAiStoryJoinedTracksColumn;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoAiStorySummaryColumn;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoAiStoryTopFeatures;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoAiStoryTracksColumn;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoLabelColumn;
import com.huawei.gallery.provider.GalleryDatabaseHelper;

/**
 * The gallery database's schema steps up to version 100000150; MergedMedia holds the base tables
 * and the later steps. As in MergedMedia, each step runs when the stored version is below its
 * number, in ascending order, so a new database runs them all:
 * <ul>
 * <li>group 1 (versions 5000xxxx): the first cloud, search, classify and share columns and tables,
 * and the recycle bin table that the cloud sync v2 migration folds into gallery_media;</li>
 * <li>group 2 (100000001 to 100000100): the cloud sync v2 migration (MediaUpdateSync), which
 * rebuilds gallery_media and creates gallery_album, then the columns and indexes that followed;</li>
 * <li>group 3 (100000101 to 100000150): faces, video stories, downloads, cover caches and the last
 * gallery_media columns before 100000151.</li>
 * </ul>
 * Every ALTER ... ADD COLUMN fails when the column exists, so each step must run only once.
 */
public class GalleryDatabaseUpdater {
    /**
     * Used only to log the start of the cloud sync v2 migration.
     */
    private static final String TAG = LogTags.getAppTag("GalleryDatabaseUpdater");
    /**
     * Each prefix ends with a space so addColumns can append a bare "name TYPE"; for example,
     * ALTER_GALLERY_MEDIA with "album_name TEXT" gives "ALTER TABLE gallery_media ADD COLUMN
     * album_name TEXT;".
     */
    private static final String ALTER_GALLERY_MEDIA = "ALTER TABLE gallery_media ADD COLUMN ";
    private static final String ALTER_GALLERY_ALBUM = "ALTER TABLE gallery_album ADD COLUMN ";

    /**
     * Holds only static steps, so it is never instantiated.
     */
    private GalleryDatabaseUpdater() {
    }

    /**
     * Indexes of gallery_media on the columns every layout of the table has. Also run after the
     * cloud sync v2 rebuild, which drops the table's indexes.
     */
    public static void createIndex(SQLiteDatabase db) {
        // IF NOT EXISTS lets this run on a database that already has some or all of these indexes,
        // as it does when the v2 migration calls it again.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_local_media_id ON gallery_media (local_media_id);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_bucket_id ON gallery_media (bucket_id);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_datetaken ON gallery_media (datetaken);");
        db.execSQL("CREATE INDEX IF NOT EXISTS media_type_index ON gallery_media (media_type);");
    }

    /**
     * Deletes the rows of a video story table whose hash is in the result of the given query.
     */
    public static void deleteVideoAiDirtyData(SQLiteDatabase db, String table, String hashQuery) {
        // hashQuery is pasted into the statement as text, so it must be a complete SELECT that
        // yields one column of hashes; for example, "SELECT hash FROM x" gives "DELETE FROM t
        // WHERE hash IN (SELECT hash FROM x)". A query that returns no rows deletes nothing.
        db.execSQL("DELETE FROM " + table + " WHERE hash IN (" + hashQuery + ")");
    }

    /**
     * Group 1: versions 5000xxxx.
     */
    public static void createOrUpdateDatabase1(SQLiteDatabase db, int version) {
        // The guards compare with "<", so a step runs only while the stored version is below its
        // constant. For example, a stored 50002001 skips this block and the next one (50002001 <
        // 50002001 is false) and runs from the 50003001 block on; a new database with version 0
        // runs every block.
        if (version < GalleryDatabaseHelper.BASE_DATABASE_VERSION_50001001) {
            // first cloud album sync: the cloud side of each media row
            addColumns(db, ALTER_GALLERY_MEDIA, "bucket_relative_path TEXT", "fileType INTEGER",
                    "fileId TEXT", "videoThumbId TEXT", "thumbType INTEGER DEFAULT 0", "localThumbPath TEXT",
                    "localBigThumbPath TEXT", "expand TEXT", "showDateToken INTEGER", "source TEXT",
                    "visit_time INTEGER DEFAULT 0", "relative_cloud_media_id INTEGER DEFAULT -1");
        }
        if (version < GalleryDatabaseHelper.BASE_DATABASE_VERSION_50002001) {
            // search and location
            addColumns(db, ALTER_GALLERY_MEDIA, "geo_code TEXT", "location_key INTEGER",
                    "last_update_time INTEGER", "search_data_status INTEGER");
            // The tables here use IF NOT EXISTS and tolerate a rerun, unlike the column adds just
            // above them.
            db.execSQL("CREATE TABLE IF NOT EXISTS t_search_index (_id INTEGER PRIMARY KEY, _data TEXT, "
                    + "location_key INTEGER, last_update_time INTEGER);");
            db.execSQL("CREATE TABLE IF NOT EXISTS t_geo_knowledge (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "location_key INTEGER, language TEXT, latitude DOUBLE, longitude DOUBLE, country TEXT, "
                    + "country_code TEXT, admin_area TEXT, sub_admin_area TEXT, locality TEXT, "
                    + "sub_locality TEXT, thoroughfare TEXT, sub_thoroughfare TEXT, feature_name TEXT);");
            // Covers lookups by the pair of location key and language, which is how
            // t_geo_knowledge rows are keyed.
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_geo_knowledge_key ON t_geo_knowledge (location_key, language);");
            db.execSQL("CREATE TABLE IF NOT EXISTS t_geo_dictionary (geo_code TEXT, language TEXT, geo_name TEXT);");
        }
        if (version < GalleryDatabaseHelper.BASE_DATABASE_VERSION_50003001) {
            // local classification: labels, faces, people and stories
            addColumns(db, ALTER_GALLERY_MEDIA, "story_id TEXT", "story_cluster_state TEXT DEFAULT 'todo'",
                    "category_id INTEGER DEFAULT -1", "portrait_id TEXT",
                    "portrait_cluster_state TEXT DEFAULT 'todo'", "picture_score INTEGER DEFAULT 0");
            // Runs after the classification columns are added, inside the same guard, so the
            // columns and the tables arrive together at one version.
            createClassifyTables(db);
        }
        if (version < GalleryDatabaseHelper.BASE_DATABASE_VERSION_50004001) {
            addColumns(db, ALTER_GALLERY_MEDIA, "special_file_offset INTEGER", "uniqueId TEXT");
            createCloudTagTables(db);
        }
        if (version < GalleryDatabaseHelper.BASE_DATABASE_VERSION_50005001) {
            createShareTables(db);
        }
        // On a database that starts below DATABASE_VERSION_CLOUD_SYNC_V2, this table lasts only
        // until the group 2 v2 step drops it, which folds its rows into gallery_media first.
        if (version < GalleryDatabaseHelper.BASE_DATABASE_VERSION_50006001) {
            // the recycle bin of cloud sync v1, folded into gallery_media by MediaUpdateSync
            db.execSQL("CREATE TABLE IF NOT EXISTS gallery_recycled_file (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "local_media_id INTEGER, cloud_media_id INTEGER, _data TEXT, _size INTEGER, "
                    + "date_added INTEGER, date_modified INTEGER, mime_type TEXT, title TEXT, description TEXT, "
                    + "_display_name TEXT, orientation INTEGER, latitude DOUBLE, longitude DOUBLE, "
                    + "datetaken INTEGER, bucket_id TEXT, bucket_display_name TEXT, duration INTEGER, "
                    + "resolution TEXT, media_type INTEGER, storage_id INTEGER, width INTEGER, height INTEGER, "
                    + "is_hdr INTEGER, is_hw_privacy INTEGER, hw_voice_offset INTEGER, is_hw_favorite INTEGER, "
                    + "hw_image_refocus INTEGER, is_hw_burst INTEGER, hw_rectify_offset INTEGER, "
                    + "contenturi TEXT, hash TEXT, special_file_list INTEGER, special_file_type INTEGER, "
                    + "special_file_offset INTEGER, cloud_bucket_id TEXT, bucket_relative_path TEXT, "
                    + "fileType INTEGER, fileId TEXT, videoThumbId TEXT, thumbType INTEGER, "
                    + "localThumbPath TEXT, localBigThumbPath TEXT, expand TEXT, showDateToken INTEGER, "
                    + "visit_time INTEGER, last_update_time INTEGER, source TEXT, geo_code TEXT, "
                    + "location_key INTEGER, story_id TEXT, story_cluster_state TEXT, "
                    + "search_data_status INTEGER, category_id INTEGER, portrait_id TEXT, "
                    + "portrait_cluster_state TEXT, relative_cloud_media_id INTEGER, recycleFlag INTEGER, "
                    + "recycledTime INTEGER, sourcePath TEXT, dirty INTEGER, uniqueId TEXT, "
                    + "picture_score INTEGER, albumId TEXT);");
        }
        if (version < GalleryDatabaseHelper.BASE_DATABASE_VERSION_50007001) {
            db.execSQL("CREATE TABLE IF NOT EXISTS t_story_album (story_id TEXT, name TEXT, date TEXT, "
                    + "min_datetaken INTEGER, max_datetaken INTEGER, project_id TEXT, cover_id INTEGER, "
                    + "album_type INTEGER DEFAULT 0, album_scene INTEGER DEFAULT 0);");
        }
    }

    /**
     * Group 2: versions 100000001 to 100000100.
     */
    public static void createOrUpdateDatabase2(SQLiteDatabase db, int version) {
        // SQLite cannot alter a view, so the view is dropped and built again; DROP VIEW IF EXISTS
        // lets this also work when no view exists yet.
        if (version < GalleryDatabaseHelper.DATABASE_VERSION_ALERT_CLUSTER_VIEW_MULTI_STORY_ID) {
            db.execSQL("DROP VIEW IF EXISTS cluster_view");
            db.execSQL("CREATE VIEW cluster_view AS SELECT story_id, cover_id, name, album_type, "
                    + "min_datetaken, max_datetaken FROM t_story_album");
        }
        // Comes before the steps below because they add columns and indexes to the gallery_media
        // that this rebuild produces, and gallery_album only exists after it.
        if (version < GalleryDatabaseHelper.DATABASE_VERSION_CLOUD_SYNC_V2) {
            updateToCloudSyncV2(db);
        }
        if (version < GalleryDatabaseHelper.DATABASE_VERSION_ADD_CAMERA_PERCEPTION_EXTEND_EXIF) {
            addColumns(db, ALTER_GALLERY_MEDIA, "cam_exif_flag INTEGER DEFAULT 0", "cam_perception TEXT");
        }
        // Dropping the table discards its rows before it is recreated with the current layout. On
        // a new database, group 1 creates it and this step then replaces it.
        if (version < GalleryDatabaseHelper.DATABASE_VERSION_RECREATE_SHARE_FILE_INFO_TABLE) {
            db.execSQL("DROP TABLE IF EXISTS share_file_info");
            createShareFileInfoTable(db);
        }
        if (version < GalleryDatabaseHelper.DATABASE_VERSION_ADD_RECOVER_ALBUM_NAME) {
            addColumns(db, ALTER_GALLERY_MEDIA, "album_name TEXT");
        }
        if (version < GalleryDatabaseHelper.DATABASE_VERSION_FIX_EMPTY_ALBUM_ID) {
            // The stored version is passed on so the repair can take account of where the upgrade
            // started.
            MediaUpdateSync.resolveGalleryMediaErrorData(db, version);
        }
        if (version < GalleryDatabaseHelper.DATABASE_VERSION_ADD_MAP_INDEX) {
            db.execSQL("CREATE INDEX IF NOT EXISTS lat_lng_idx ON gallery_media (latitude, longitude);");
        }
        if (version < GalleryDatabaseHelper.DATABASE_VERSION_ADD_INDEX_GALLERY_MEDIA) {
            db.execSQL("CREATE INDEX IF NOT EXISTS relative_bucket_id_index ON gallery_media (relative_bucket_id);");
            db.execSQL("CREATE INDEX IF NOT EXISTS is_hw_favorite_index ON gallery_media (is_hw_favorite);");
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_album_id ON gallery_media (albumId);");
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_show_date_token ON gallery_media (showDateToken);");
        }
        if (version < GalleryDatabaseHelper.DATABASE_VERSION_ADD_UNIQUEID_INDEX) {
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_unique_id ON gallery_media (uniqueId);");
        }
        if (version < GalleryDatabaseHelper.DATABASE_VERSION_ADD_UPLOAD_STATUS) {
            // These columns go on gallery_album, which the v2 step above creates, so this step
            // must stay after it.
            addColumns(db, ALTER_GALLERY_ALBUM, "uploadStatus INTEGER DEFAULT 0", "cloud INTEGER DEFAULT 0");
        }
        if (version < GalleryDatabaseHelper.DATABASE_VERSION_ADD_SIDE_DIVIDE) {
            // The column is added before MediaUpdateSync.updateGalleryAlbumSideStatus runs, so it
            // exists by the time that call uses the table.
            addColumns(db, ALTER_GALLERY_ALBUM, "sideStatus INTEGER DEFAULT 0");
            MediaUpdateSync.updateGalleryAlbumSideStatus(db);
        }
    }

    /**
     * Group 3: versions 100000101 to 100000150.
     */
    public static void createOrUpdateDatabase3(SQLiteDatabase db, int version) {
        if (version < GalleryDatabaseHelper.DATABASE_VERSION_ADD_GALLERY_MEDIA_HASH_INDEX) {
            // Indexes the file hash; deleteVideoAiDirtyData and the classify and face tables also
            // match rows by hash.
            db.execSQL("CREATE INDEX IF NOT EXISTS gallery_media_hash_index ON gallery_media (hash);");
        }
        if (version < GalleryDatabaseHelper.DATABASE_VERSION_ADD_SRC_ALBUM_ID) {
            addColumns(db, ALTER_GALLERY_MEDIA, "sourceAlbumId TEXT");
        }
        if (version < GalleryDatabaseHelper.DATABASE_VERSION_ADD_CLOUD_FILE_COPY) {
            addColumns(db, ALTER_GALLERY_MEDIA, "sync_status INTEGER DEFAULT 0");
        }
        if (version < GalleryDatabaseHelper.DATABASE_VERSION_GARBAGE_ALBUM_DROP) {
            // Data work handed to MediaUpdateSync; it runs in step order like the schema changes
            // around it.
            MediaUpdateSync.dropGarbageAlbum(db);
        }
        if (version < GalleryDatabaseHelper.DATABASE_VERSION_ADD_TIME_MODE_COLUMN) {
            addColumns(db, ALTER_GALLERY_MEDIA, "day_mode TEXT", "month_mode TEXT");
        }
        if (version < GalleryDatabaseHelper.DATABASE_VERSION_ADD_FIRST_UPDATE_TIME) {
            addColumns(db, ALTER_GALLERY_MEDIA, "first_update_time INTEGER DEFAULT 0");
        }
        if (version < GalleryDatabaseHelper.DATABASE_VERSION_ADD_FAVORITE_DATA_CLONE_BACKUP) {
            db.execSQL("CREATE TABLE IF NOT EXISTS clone_backup (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "_data TEXT, is_hw_favorite INTEGER, storage_id INTEGER);");
        }
        if (version < GalleryDatabaseHelper.DATABASE_VERSION_ADD_AI_VIDEO_STORY) {
            // createTable joins the name and clause with a space, so each getCreateClause must
            // return the parenthesized column list; for example, ("t", "(a TEXT)") gives "CREATE
            // TABLE IF NOT EXISTS t (a TEXT)".
            createTable(db, VideoAiStoryColumn.TABLE, VideoAiStoryColumn.getCreateClause());
            createTable(db, VideoAiStoryAestheticColumn.TABLE_NAME, VideoAiStoryAestheticColumn.getCreateClause());
            createTable(db, VideoAiStoryHumanTracksColumn.TABLE_NAME, VideoAiStoryHumanTracksColumn.getCreateClause());
            createTable(db, VideoAiStoryJoinedTracksColumn.TABLE_NAME,
                    VideoAiStoryJoinedTracksColumn.getCreateClause());
            createTable(db, VideoAiStorySummaryColumn.TABLE_NAME, VideoAiStorySummaryColumn.getCreateClause());
            createTable(db, VideoAiStoryTracksColumn.TABLE_NAME, VideoAiStoryTracksColumn.getCreateClause());
            createTable(db, VideoAiStoryTopFeatures.TABLE_NAME, VideoAiStoryTopFeatures.getCreateClause());
        }
        if (version < GalleryDatabaseHelper.DATABASE_VERSION_ADD_GALLERY_FACE) {
            createMergedFaceTables(db);
        }
        if (version < GalleryDatabaseHelper.DATABASE_VERSION_ADD_GALLERY_FACECOVER_FROM_SP) {
            db.execSQL("CREATE TABLE IF NOT EXISTS gallery_cover_cache (column_name TEXT, column_value TEXT, "
                    + "cover_id INTEGER, media_type INTEGER);");
        }
        if (version < GalleryDatabaseHelper.DATABASE_VERSION_ADD_AESTHETIC_STORY_TABLE) {
            createTable(db, VideoAestheticStory.TABLE_NAME, VideoAestheticStory.getCreateClause());
        }
        if (version < GalleryDatabaseHelper.DATABASE_VERSION_ADD_HOT_VALUE) {
            addColumns(db, ALTER_GALLERY_MEDIA, "hot_value INTEGER DEFAULT 0");
        }
        if (version < GalleryDatabaseHelper.DATABASE_VERSION_ADD_CREATE_PHOTODOWNLOAD_TABLE) {
            // The progress column of this table is added by the later
            // DATABASE_VERSION_ADD_DOWNLOAD_PROGRESS step, so a new database creates the table
            // here and alters it there.
            db.execSQL("CREATE TABLE IF NOT EXISTS downloadfileinfo (uniqueId TEXT, fileid TEXT, filename TEXT, "
                    + "createtime INTEGER, albumid TEXT, shareid TEXT, userid TEXT, hash TEXT, size INTEGER, "
                    + "source TEXT, localthumbpath TEXT, localbigthumbpath TEXT, localrealpath TEXT, "
                    + "videothumbid TEXT, filetype INTEGER, expand TEXT, addtime INTEGER, finishtime INTEGER, "
                    + "filestatus INTEGER DEFAULT 0, lpath TEXT, priority INTEGER DEFAULT 0, "
                    + "foredownload INTEGER DEFAULT 0, errcode INTEGER DEFAULT 0);");
        }
        if (version < GalleryDatabaseHelper.DATABASE_VERSION_ADD_TIMESTAMP) {
            addColumns(db, ALTER_GALLERY_MEDIA, "timeStamp INTEGER DEFAULT 0");
        }
        if (version < GalleryDatabaseHelper.DATABASE_VERSION_ADD_AI_SEARCH_FEATURES) {
            db.execSQL("CREATE TABLE IF NOT EXISTS t_search_aiengine (_id INTEGER PRIMARY KEY, "
                    + "_display_name TEXT);");
        }
        if (version < GalleryDatabaseHelper.DATABASE_VERSION_ADD_DOWNLOAD_PROGRESS) {
            // Uses a literal prefix because no other step alters downloadfileinfo. It relies on
            // the step that creates the table having run first.
            addColumns(db, "ALTER TABLE downloadfileinfo ADD COLUMN ", "progress INTEGER DEFAULT 0");
        }
        if (version < GalleryDatabaseHelper.DATABASE_VERSION_ADD_CATEGORY_CLOUD_PORTRAIT) {
            addColumns(db, ALTER_GALLERY_MEDIA, "category_cloud_portrait INTEGER DEFAULT 0");
        }
        if (version < GalleryDatabaseHelper.DATABASE_VERSION_ADD_VIDEOTYPE_DETECT_FEATURES) {
            createTable(db, VideoLabelColumn.TABLE, VideoLabelColumn.getCreateClause());
        }
        if (version < GalleryDatabaseHelper.DATABASE_VERSION_ADD_DATA_TIME_ORIGINAL) {
            addColumns(db, ALTER_GALLERY_MEDIA, "detail_time TEXT");
        }
        if (version < GalleryDatabaseHelper.DATABASE_VERSION_ALTER_SORT_INDEX) {
            // the photo-mode albums' order: datetaken DESC, _display_name DESC, _id DESC
            db.execSQL("CREATE INDEX IF NOT EXISTS sort_index ON gallery_media (datetaken, _display_name, _id);");
        }
        if (version < GalleryDatabaseHelper.DATABASE_VERSION_ADD_SDS_MODIFY_TIME) {
            addColumns(db, ALTER_GALLERY_MEDIA, "sds_modify_time TEXT");
        }
    }

    /**
     * Cloud sync v2: MediaUpdateSync folds the recycle bin table into a rebuilt gallery_media and
     * builds gallery_album from the media's folders. The rebuild drops gallery_media's indexes and
     * triggers, so they are made again; the v1 cloud file trigger, whose body reads a column that
     * the rebuild removes, goes.
     */
    private static void updateToCloudSyncV2(SQLiteDatabase db) {
        GalleryLog.info(TAG, "update to cloud sync v2");
        // MediaUpdateSync.update must run before the recycle bin table is dropped, because it
        // reads that table to fold the recycled rows into gallery_media; dropping it first would
        // lose them.
        MediaUpdateSync.update(db);
        db.execSQL("DROP TABLE IF EXISTS gallery_recycled_file");
        db.execSQL("DROP TRIGGER IF EXISTS tr_cloudFileDelete_after");
        // Rebuilds the basic indexes the table rebuild dropped. The group 2 index steps that
        // follow add the later ones.
        createIndex(db);
        // The three triggers keep the search table in step with gallery_media: an insert adds a
        // dirty row for the new id, an update marks that id dirty, and a delete marks it deleted.
        // The search table itself is not created in this class.
        db.execSQL("CREATE TRIGGER IF NOT EXISTS tr_insert_after AFTER INSERT ON gallery_media "
                + "BEGIN insert into search(_id, dirty) values(new._id, 1) ; END;");
        db.execSQL("CREATE TRIGGER IF NOT EXISTS tr_update_after AFTER UPDATE ON gallery_media FOR EACH ROW "
                + "BEGIN update search set dirty = 1 where _id=new._id; END; ");
        db.execSQL("CREATE TRIGGER IF NOT EXISTS tr_delete_after AFTER DELETE ON gallery_media FOR EACH ROW "
                + "BEGIN update search set deleted = 1 where _id=old._id; END;");
    }

    /**
     * Adds the local classification tables for labels, faces and people. image_collection and face
     * are indexed on hash because their rows are tied to a file by its hash; tag is keyed by
     * tag_id.
     */
    private static void createClassifyTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS image_collection (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "hash TEXT, category_id INTEGER, sub_label TEXT, prob REAL, aesthetic_score REAL DEFAULT 0, "
                + "confidence_prob REAL);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_image_collection_hash ON image_collection (hash);");
        db.execSQL("CREATE TABLE IF NOT EXISTS face (_id INTEGER PRIMARY KEY AUTOINCREMENT, hash TEXT, "
                + "face_id TEXT, tag_id TEXT, scale_x REAL, scale_y REAL, scale_width REAL, scale_height REAL, "
                + "landmarks BLOB, features BLOB, user_operation INTEGER DEFAULT 0, prob REAL, feat_poss REAL, "
                + "yaw REAL, pitch REAL, roll REAL, body_features BLOB, total_face INTEGER, algo_version TEXT, "
                + "face_data_status INTEGER DEFAULT 0);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_face_hash ON face (hash);");
        db.execSQL("CREATE TABLE IF NOT EXISTS tag (tag_id TEXT PRIMARY KEY NOT NULL, tag_name TEXT, "
                + "group_tag TEXT, user_operation INTEGER DEFAULT 0, relationship TEXT, "
                + "album_type INTEGER DEFAULT 0);");
    }

    /**
     * Adds the cloud tag, category, version and sync-cursor tables. Only tag_info and
     * category_info have a primary key, and none of these tables gets an index here.
     */
    private static void createCloudTagTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS tag_info (tagId TEXT PRIMARY KEY NOT NULL, tagName TEXT, "
                + "createTime INTEGER, categoryId TEXT, version TEXT, faceFileId TEXT, fileNum INTEGER, "
                + "localPath TEXT, merge_status INTEGER DEFAULT 0, relationship TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS tag_file_info (hash TEXT, fileId TEXT, createTime INTEGER, "
                + "albumList TEXT, tagId TEXT, categoryId TEXT, faceId TEXT, x INTEGER, y INTEGER, "
                + "width INTEGER, height INTEGER, faceFileId TEXT, localThumbPath TEXT, "
                + "localBigThumbPath TEXT, localRealPath TEXT, nlinks INTEGER, thumbUrl TEXT, "
                + "spConfidence TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS tag_version (tVersion TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS category_info (categoryId TEXT PRIMARY KEY NOT NULL, "
                + "categoryName TEXT, createTime INTEGER, photoNum INTEGER, tagNum INTEGER, localPath TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS cloud_version (albumListVersion TEXT, albumVersion TEXT, "
                + "clearVersion TEXT, latestVersion INTEGER, shareVersion TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS cloud_sync_temp_data (tempVersion TEXT, offset INTEGER, "
                + "recycleOffset INTEGER, cursor TEXT, recycleCursor TEXT);");
    }

    /**
     * Adds the share tables. share_file_info is made through createShareFileInfoTable, so the
     * first creation and the later drop-and-recreate step use the same definition.
     */
    private static void createShareTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS share_info (shareId TEXT PRIMARY KEY NOT NULL, ownerId TEXT, "
                + "shareName TEXT, ownerAcc TEXT, receiverList TEXT, type INTEGER, countNum INTEGER, "
                + "resource TEXT, localThumbPath TEXT, createTime INTEGER, source TEXT, privilege TEXT, "
                + "totalSize INTEGER, dirty INTEGER DEFAULT 0, flVersion INTEGER, tvSwitch INTEGER DEFAULT 0);");
        db.execSQL("CREATE TABLE IF NOT EXISTS share_receiver (shareId TEXT, receiverId TEXT, receiverAcc TEXT, "
                + "receiverName TEXT, status INTEGER, privilege INTEGER, headPictureUrl TEXT, "
                + "headPictureLocalPath TEXT, lastUpdatePicTime INTEGER);");
        createShareFileInfoTable(db);
    }

    private static void createShareFileInfoTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS share_file_info (fileId TEXT, fileName TEXT, createTime INTEGER, "
                + "shareId TEXT, hash TEXT, size INTEGER, source TEXT, localThumbPath TEXT, "
                + "localBigThumbPath TEXT, localRealPath TEXT, videoThumbId TEXT, fileType TEXT, expand TEXT, "
                + "ownerId TEXT, createrId TEXT, createrAccount TEXT, sdsTime INTEGER, batchId INTEGER, "
                + "batchTime INTEGER, dirty INTEGER DEFAULT 0, localBatchStatus INTEGER DEFAULT 0, "
                + "resource TEXT);");
    }

    /**
     * merge_face is indexed on hash and tag_id, and merge_tag on group_tag, which are the columns
     * its rows are matched by.
     */
    private static void createMergedFaceTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS merge_face (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "unique_id TEXT, is_cloud INTEGER DEFAULT 0, dirty INTEGER DEFAULT 0, is_cover INTEGER DEFAULT 0, "
                + "hash TEXT, face_id TEXT, tag_id TEXT, scale_x REAL, scale_y REAL, scale_width REAL, "
                + "scale_height REAL, landmarks BLOB, features BLOB, user_operation INTEGER DEFAULT 0, "
                + "algo_version TEXT, prob REAL, total_face INTEGER, photo_type INTEGER DEFAULT 0, yaw REAL, "
                + "pitch REAL, roll REAL, face_data_status INTEGER DEFAULT 0);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_merge_face_hash ON merge_face (hash);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_merge_face_tag_id ON merge_face (tag_id);");
        db.execSQL("CREATE TABLE IF NOT EXISTS merge_tag (_id INTEGER PRIMARY KEY AUTOINCREMENT, tag_id TEXT, "
                + "tag_name TEXT, group_tag TEXT, unique_id TEXT, is_cloud INTEGER DEFAULT 0, "
                + "is_hidden INTEGER DEFAULT 0, dirty INTEGER DEFAULT 0, album_type INTEGER DEFAULT 0, "
                + "relationship TEXT, user_operation INTEGER DEFAULT 0, rename_operation INTEGER DEFAULT 0, "
                + "project_id TEXT, local_tag TEXT, photo_count INTEGER DEFAULT 0, album_cover TEXT);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_merge_tag_group_tag ON merge_tag (group_tag);");
    }

    /**
     * Builds "CREATE TABLE IF NOT EXISTS <table> <columns>"; an existing table with a different
     * layout is left unchanged.
     */
    private static void createTable(SQLiteDatabase db, String table, String columns) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " " + columns);
    }

    /**
     * SQLite's ADD COLUMN takes one column per statement, so each column is its own ALTER. For
     * example, "day_mode TEXT" and "month_mode TEXT" run as two statements. If one fails, such as
     * on a column that already exists, execSQL throws and the columns before it stay added.
     */
    private static void addColumns(SQLiteDatabase db, String alterPrefix, String... columns) {
        for (String column : columns) {
            db.execSQL(alterPrefix + column + ";");
        }
    }
}
