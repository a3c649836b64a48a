/*
 * Opens the gallery.db SQLite database with write-ahead logging, builds and upgrades its schema
 * through one version-gated routine, and wraps insert, update, delete and query for the rest of
 * the app. Before a row of gallery_media is inserted or updated, the wrappers can stamp a search
 * status time into the values. After certain updates to gallery_media, gallery_album and
 * t_search_index, they mirror the change into the distributed share store through
 * DistributeSharePolicy, in batches of at most 500 ids. The only instance state is the Context,
 * which the schema routine and the distributed deletes use. For gallery_media rows whose
 * local_media_id is cleared, the affected ids are read before the update runs; for the other
 * mirrored changes they are read after it.
 */
package com.huawei.gallery.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Pair;

import com.android.gallery3d.gadget.FaCardInfoNotify;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.feature.search.SearchFeatureUtils;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.gallery.photoshare.classify.GalleryFaceUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareNoHwAccount;
import com.huawei.gallery.util.commonutils.MathUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryDatabaseHelper extends SQLiteOpenHelper {
    public static final String ALBUM_INDEX = "album_sort_index";
    public static final int BASE_DATABASE_VERSION = 100000001;

    public static final int BASE_DATABASE_VERSION_50001001 = 50001001;
    public static final int BASE_DATABASE_VERSION_50002001 = 50002001;
    public static final int BASE_DATABASE_VERSION_50003001 = 50003001;
    public static final int BASE_DATABASE_VERSION_50004001 = 50004001;
    public static final int BASE_DATABASE_VERSION_50005001 = 50005001;
    public static final int BASE_DATABASE_VERSION_50006001 = 50006001;
    public static final int BASE_DATABASE_VERSION_50007001 = 50007001;
    public static final int BASE_DATABASE_VERSION_50008001 = 50008001;
    public static final int BASE_DATABASE_VERSION_50009001 = 50009001;
    public static final int BASE_DATABASE_VERSION_50010001 = 50010001;
    public static final int BASE_DATABASE_VERSION_50011001 = 50011001;
    public static final int BASE_DATABASE_VERSION_50012001 = 50012001;
    public static final int BASE_DATABASE_VERSION_50013001 = 50013001;
    public static final int BASE_DATABASE_VERSION_50014001 = 50014001;
    public static final int BASE_DATABASE_VERSION_50015001 = 50015001;
    public static final int BASE_DATABASE_VERSION_50016001 = 50016001;
    public static final int BASE_DATABASE_VERSION_50017001 = 50017001;
    public static final int BASE_DATABASE_VERSION_50018001 = 50018001;
    public static final int BASE_DATABASE_VERSION_50019001 = 50019001;
    public static final int BASE_DATABASE_VERSION_50020001 = 50020001;
    public static final int BASE_DATABASE_VERSION_50021001 = 50021001;

    public static final String BUCKET_ID = "bucket_id";
    private static final String BUCKET_ID_TEXT_NOT_NULL = "bucket_id TEXT NOT NULL,";
    public static final String BUCKET_TABLE = "bucket";

    public static final String DATA = "_data";
    private static final String DATABASE_NAME = "gallery.db";
    /**
     * Schema version passed to SQLiteOpenHelper by the shorter constructors. updateDatabase also
     * refuses any target other than this value, so a newer schema needs both this constant and a
     * matching step in updateDatabase. It equals DATABASE_VERSION_ADD_LOCATION_CATEGORY.
     */
    private static final int DATABASE_VERSION = 100000202;
    public static final int DATABASE_VERSION_ADD_AESTHETIC_STORY_TABLE = 100000126;
    public static final int DATABASE_VERSION_ADD_AI_SEARCH_FEATURES = 100000135;
    public static final int DATABASE_VERSION_ADD_AI_VIDEO_STORY = 100000117;
    public static final int DATABASE_VERSION_ADD_ALBUM_SORT_TYPE = 100000119;
    public static final int DATABASE_VERSION_ADD_CAMERA_PERCEPTION_EXTEND_EXIF = 100000013;
    public static final int DATABASE_VERSION_ADD_CATEGORY_CLOUD_PORTRAIT = 100000137;
    public static final int DATABASE_VERSION_ADD_CLOUDFACE_LOCAL_TAG = 100000127;
    public static final int DATABASE_VERSION_ADD_CLOUD_FILE_COPY = 100000110;
    public static final int DATABASE_VERSION_ADD_CREATE_PHOTODOWNLOAD_TABLE = 100000130;
    public static final int DATABASE_VERSION_ADD_DATA_TIME_ORIGINAL = 100000141;
    public static final int DATABASE_VERSION_ADD_DISCOVER_INDEX = 100000115;
    public static final int DATABASE_VERSION_ADD_DISTRIBUTED_INDEX = 100000171;
    public static final int DATABASE_VERSION_ADD_DISTRIBUTED_KEY_UPDATE_VIEW = 100000176;
    public static final int DATABASE_VERSION_ADD_DOWNLOAD_PROGRESS = 100000136;
    public static final int DATABASE_VERSION_ADD_FACE_PROJECTID = 100000101;
    public static final int DATABASE_VERSION_ADD_FACE_TIMESTAMP = 100000022;
    public static final int DATABASE_VERSION_ADD_FACE_TO_MERGE_TAG = 100000191;
    public static final int DATABASE_VERSION_ADD_FAST_DELETE_TABLE = 100000195;
    public static final int DATABASE_VERSION_ADD_FAVORITE_DATA_CLONE_BACKUP = 100000116;
    public static final int DATABASE_VERSION_ADD_FIRST_UPDATE_TIME = 100000113;
    public static final int DATABASE_VERSION_ADD_FIRST_UPDATE_TIME_2ND = 100000114;
    public static final int DATABASE_VERSION_ADD_GALLERY_FACE = 100000118;
    public static final int DATABASE_VERSION_ADD_GALLERY_FACECOVER_FROM_SP = 100000121;
    public static final int DATABASE_VERSION_ADD_GALLERY_MEDIA_HASH_INDEX = 100000103;
    public static final int DATABASE_VERSION_ADD_GROUPSET_INFO = 100000133;
    public static final int DATABASE_VERSION_ADD_GROUP_PHOTO_TABLE = 100000009;
    public static final int DATABASE_VERSION_ADD_HOT_VALUE = 100000129;
    public static final int DATABASE_VERSION_ADD_HUMAN_DETECT_FEATURE = 100000144;
    public static final int DATABASE_VERSION_ADD_IMAGECOLLECTION_CATE_INDEX = 100000146;
    public static final int DATABASE_VERSION_ADD_INDEX_GALLERY_MEDIA = 100000025;
    public static final int DATABASE_VERSION_ADD_KV_KEY = 100000152;
    public static final int DATABASE_VERSION_ADD_LOCATION_ANALYZE_VERSION = 100000197;
    public static final int DATABASE_VERSION_ADD_LOCATION_CATEGORY = 100000202;
    public static final int DATABASE_VERSION_ADD_MAP_INDEX = 100000023;
    public static final int DATABASE_VERSION_ADD_MERGER_FACE_INDEX = 100000123;
    public static final int DATABASE_VERSION_ADD_MERGETAG_GROUPTAG_INDEX = 100000145;
    public static final int DATABASE_VERSION_ADD_ONLY_CLOUD_VIDEO_REANALYZE = 100000140;
    public static final int DATABASE_VERSION_ADD_RECOVER_ALBUM_NAME = 100000020;
    public static final int DATABASE_VERSION_ADD_RECYCLE_GUID_AND_INDEX = 100000002;
    public static final int DATABASE_VERSION_ADD_SCENT_VIEW_MORE_DATA = 100000109;
    public static final int DATABASE_VERSION_ADD_SDS_MODIFY_TIME = 100000150;
    public static final int DATABASE_VERSION_ADD_SIDE_DIVIDE = 100000032;
    public static final int DATABASE_VERSION_ADD_SRC_ALBUM_ID = 100000104;
    public static final int DATABASE_VERSION_ADD_STORY_ALBUM_GENERATED_TIME_RECORD = 100000179;
    public static final int DATABASE_VERSION_ADD_STORY_ALBUM_SEEN_RECORD = 100000177;
    public static final int DATABASE_VERSION_ADD_TIMESTAMP = 100000131;
    public static final int DATABASE_VERSION_ADD_TIME_MODE_COLUMN = 100000112;
    public static final int DATABASE_VERSION_ADD_UNIQUEID_INDEX = 100000026;
    public static final int DATABASE_VERSION_ADD_UPLOAD_STATUS = 100000027;
    public static final int DATABASE_VERSION_ADD_VIDEOTYPE_DETECT_FEATURES = 100000139;
    public static final int DATABASE_VERSION_ADD_VIDEO_AI_STORY_TOP_FEATURES = 100000134;
    public static final int DATABASE_VERSION_ADD_VIDEO_SEMANTIC = 100000180;
    public static final int DATABASE_VERSION_ADD_VOICE_SEARCH_PHOTO = 100000015;
    public static final int DATABASE_VERSION_ALBUM_SORT_TABLE = 100000175;
    public static final int DATABASE_VERSION_ALERT_CLUSTER_VIEW_MULTI_STORY_ID = 100000004;
    public static final int DATABASE_VERSION_ALERT_INSERT_AUTO_UPLOAD_ALBUM_TRIGGER = 100000003;
    public static final int DATABASE_VERSION_ALERT_INSERT_PICTURE_SCORE = 100000010;
    public static final int DATABASE_VERSION_ALERT_INSERT_RELATIONSHIP_ALBUM_TAG = 100000007;
    public static final int DATABASE_VERSION_ALERT_INSERT_STORY_ALBUM_SCENE = 100000005;
    public static final int DATABASE_VERSION_ALERT_UPDATE_OPERATION = 100000006;
    public static final int DATABASE_VERSION_ALTER_SORT_INDEX = 100000148;
    public static final int DATABASE_VERSION_ALTER_VIDEO_TOP_FEATURES = 100000143;
    public static final int DATABASE_VERSION_CHANGE_TRIGGER_FOR_FULL_CLONE = 100000158;
    public static final int DATABASE_VERSION_CHANGE_TRIGGER_FOR_MEDIALIBRARY = 100000187;
    public static final int DATABASE_VERSION_CHANGE_TRIGGER_FOR_UPDATE_KV_STATE = 100000181;
    public static final int DATABASE_VERSION_CHANGE_TRIGGER_KV_UPDATE = 100000200;
    public static final int DATABASE_VERSION_CHANGE_TV_STORY_ALBUM = 100000183;
    public static final int DATABASE_VERSION_CHECK_SIMILAR_MERGE_TAG = 100000190;
    public static final int DATABASE_VERSION_CLEAR_VIDEO_FACE_POS = 100000147;
    public static final int DATABASE_VERSION_CLOUD_SYNC_V2 = 100000012;
    public static final int DATABASE_VERSION_COVER_CACHE_UPDATE = 100000185;
    public static final int DATABASE_VERSION_CREATE_HASH_UPDATE_TRIGGER = 100000017;
    public static final int DATABASE_VERSION_CREATE_SCENE_VIEW = 100000011;
    public static final int DATABASE_VERSION_CV_VERSION = 100000201;
    public static final int DATABASE_VERSION_DETAIL_VIDEO_AISTORY_INFO = 100000124;
    public static final int DATABASE_VERSION_DISTRIBUTED_ADD_PRIMARY_KEY = 100000164;
    public static final int DATABASE_VERSION_DISTRIBUTED_ADD_VISIT_TIME = 100000166;
    public static final int DATABASE_VERSION_DISTRIBUTED_ALBUM = 100000159;
    public static final int DATABASE_VERSION_DISTRIBUTED_DATA_UPDATE_UNIQUE = 100000162;
    public static final int DATABASE_VERSION_DISTRIBUTED_DATA_VERIFY = 100000161;
    public static final int DATABASE_VERSION_DISTRIBUTED_DROP_SEARCH_TABLE = 100000167;
    public static final int DATABASE_VERSION_DISTRIBUTED_SUPPORT_EMPTY_KEY = 100000160;
    public static final int DATABASE_VERSION_DISTRIBUTED_SWITCH_ON = 100000163;
    public static final int DATABASE_VERSION_DROP_DISTINCT_MEDIA_VIEW = 100000105;
    public static final int DATABASE_VERSION_DROP_DISTRIBUTED_SEARCH_TABLE = 100000173;
    public static final int DATABASE_VERSION_FEATURED_HIGH_LIGHT = 100000192;
    public static final int DATABASE_VERSION_FIX_EMPTY_ALBUM_ID = 100000021;
    public static final int DATABASE_VERSION_FOR_PORTRAIT_INCREMENTAL_CLUSTERING = 100000165;
    public static final int DATABASE_VERSION_FREQUENCY_LOCATION = 100000194;
    public static final int DATABASE_VERSION_GALLERY_MEDIA_EXPAND_HDC = 100000198;
    public static final int DATABASE_VERSION_GALLERY_MEDIA_FILTER = 100000188;
    public static final int DATABASE_VERSION_GARBAGE_ALBUM = 100000120;
    public static final int DATABASE_VERSION_GARBAGE_ALBUM_ADD_TYPE = 100000172;
    public static final int DATABASE_VERSION_GARBAGE_ALBUM_DROP = 100000111;
    public static final int DATABASE_VERSION_GET_UNDONE_CLUSTER_DATA = 100000125;
    public static final int DATABASE_VERSION_HIDDEN_ALBUM_SOURCE_RELATIVE_BUCKET_ID = 100000182;
    public static final int DATABASE_VERSION_HIGH_LIGHT_OPERATION_RECORD = 100000199;
    public static final int DATABASE_VERSION_LOCATION = 100000189;
    public static final int DATABASE_VERSION_MARK_DELETED_WHEN_SYNC = 100000019;
    public static final int DATABASE_VERSION_MAX_FOR_FULL_CLONE = 199999999;
    public static final int DATABASE_VERSION_MERGE_CLASSIFY_DATA_FOR_LOCAL_AND_CLOUD = 100000016;
    public static final int DATABASE_VERSION_MOVE_LOCATION_TABLE = 100000196;
    public static final int DATABASE_VERSION_MULT_STATUS_CLASSIFY = 100000014;
    public static final int DATABASE_VERSION_NICKNAME_ALBUM = 100000122;
    public static final int DATABASE_VERSION_OPTIMIZE_FACESET_AND_STORYSET_QUERY_SQL = 100000028;
    public static final int DATABASE_VERSION_OPTIMIZE_STORYSET_QUERY_SQL = 100000029;
    public static final int DATABASE_VERSION_PORTRAIT_COVER_SELECTION = 100000168;
    public static final int DATABASE_VERSION_PORTRAIT_COVER_SELECTION_CLEAN = 100000174;
    public static final int DATABASE_VERSION_PRIVACY_CARD = 100000193;
    public static final int DATABASE_VERSION_RECREATE_SHARE_FILE_INFO_TABLE = 100000018;
    public static final int DATABASE_VERSION_REDO_MERGE_CLASSFY = 100000107;
    public static final int DATABASE_VERSION_SCENT_VIEW_UPDATE = 100000178;
    public static final int DATABASE_VERSION_SCENT_VIEW_UPDATE_STORAGE_ID = 100000186;
    public static final int DATABASE_VERSION_SELECT_DISTINCT_HASH_GALLERY_MEDIA = 100000008;
    public static final int DATABASE_VERSION_SHARE_ALBUM_ADD_EXPAND = 100000170;
    public static final int DATABASE_VERSION_SHARE_FILE_ADD_THUMB_ID = 100000169;
    public static final int DATABASE_VERSION_SQL_RECTIFICATION = 100000149;
    public static final int DATABASE_VERSION_UPDATE_ANIMAL_CLASSFY = 100000108;
    public static final int DATABASE_VERSION_UPDATE_HASH_TRIGGER = 100000153;
    public static final int DATABASE_VERSION_UPDATE_IS_HW_BURST = 100000106;
    public static final int DATABASE_VERSION_UPDATE_RECYCLE_ALBUM_ID = 100000151;
    public static final int DATABASE_VERSION_UPDATE_SCENE_VIEW = 100000030;
    public static final int DATABASE_VERSION_UPDATE_SCENE_VIEW_AND_ADD_PICTURE = 100000033;
    public static final int DATABASE_VERSION_UPDATE_SELECT_DISTINCT_HASH_GALLERY_MEDIA = 100000024;
    public static final int DATABASE_VERSION_UPDATE_SHOW_DATETOKEN_BY_CLOUD = 100000132;
    public static final int DATABASE_VERSION_UPDATE_SIDE_DIVIDE = 100000102;
    public static final int DATABASE_VERSION_UPDATE_STORY_CHOSEN = 100000157;
    public static final int DATABASE_VERSION_UPDATE_TRIGGER_FOR_FULL_CLONE = 100000156;
    public static final int DATABASE_VERSION_UPDATE_TYPEFACE_NAME = 100000155;
    public static final int DATABASE_VERSION_UPDATE_VIDEO_CATEGORY_ID = 100000154;
    public static final int DATABASE_VERSION_UPGRADE_AI_STORY_RESULT = 100000128;
    /**
     * Thresholds that updateDatabase tests with a strict less-than. A database whose stored
     * version equals one of them skips that step. In numeric order they run FIRST, SECOND, THIRD,
     * FOURTH, so an older database runs every later step as well.
     */
    private static final int FROM_VERSION_FIRST = 40001;
    private static final int FROM_VERSION_FOURTH = 50010001;
    private static final int FROM_VERSION_SECOND = 4000001;
    private static final int FROM_VERSION_THIRD = 5000001;
    public static final String ID = "_id";
    private static final String ID_INTEGER_PRIMARY_KEY_AUTOINCREMENT = "_id INTEGER PRIMARY KEY AUTOINCREMENT,";
    private static final int INVALID_ID = -1;
    public static final String IS_CURRENT_VOLUME = "is_current_volume";
    public static final String IS_FAVORITE = "is_favorite";
    private static final String LOGSEGMENT = ");";
    public static final String MEDIA_TABLE = "media_file";
    static final String TAG = LogTags.getAppTag("GalleryDBHelper");
    public static final String VOLUME_ID = "volume_id";
    private static final String VOLUME_ID_INTEGER = "volume_id INTEGER";
    /**
     * Kept so the static schema and distributed-delete routines, which hold no instance of their
     * own, can be handed a Context.
     */
    private final Context mContext;

    public GalleryDatabaseHelper(Context context) {
        this(context, DATABASE_NAME);
    }

    public GalleryDatabaseHelper(Context context, String name) {
        this(context, name, DATABASE_VERSION);
    }

    /**
     * All constructors end here. The cursor factory is null, so SQLite's default cursors are used.
     * Write-ahead logging is turned on before any database is opened, because SQLiteOpenHelper
     * applies that setting when it first opens the file.
     */
    public GalleryDatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
        this.mContext = context;
        setWriteAheadLoggingEnabled(true);
        GalleryLog.info(TAG, "database version : " + version);
    }

    /**
     * A new database goes through the same path as an upgrade, starting from version 0. Every
     * gated step in updateDatabase therefore runs, including the bucket rebuild, which drops the
     * list_control table that the same pass has just created.
     */
    public void onCreate(SQLiteDatabase db) {
        TraceControllerUtils.traceBegin("GalleryDBHelper.onCreate.updateDatabase");
        updateDatabase(this.mContext, db, 0, DATABASE_VERSION);
        TraceControllerUtils.traceEnd();
    }

    /**
     * SQLiteOpenHelper calls this only when the stored version is below the one requested. With
     * the default constructors, newVersion is DATABASE_VERSION, which updateDatabase requires.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        TraceControllerUtils.traceBegin("GalleryDBHelper.onUpgrade.updateDatabase");
        updateDatabase(this.mContext, db, oldVersion, newVersion);
        TraceControllerUtils.traceEnd();
    }

    /**
     * The search stamp is added to contentValues before the row is written, so it lands in the
     * same insert. Like SQLiteDatabase.insert, this returns the new row id, or -1 if the insert
     * fails.
     */
    public long insert(String table, ContentValues contentValues) {
        updateGalleryMediaLastModifiedTime(table, contentValues);
        return getWritableDatabase().insert(table, null, contentValues);
    }

    /**
     * The db argument is used only for the distributed mirror; the row itself goes through the
     * helper's own writable database. Null values return -1, the same failure value
     * SQLiteDatabase.insert uses.
     */
    public long insert(SQLiteDatabase db, String table, ContentValues contentValues) {
        if (contentValues == null) {
            GalleryLog.error(TAG, "insert values is null!");
            return -1;
        }
        long ret = insert(table, contentValues);
        // Only a successful insert into t_search_index (compared case-insensitively) that carries
        // last_update_time is mirrored. The values are copied, so the caller's ContentValues never
        // gets the added dirty flag.
        if (ret > 0 && "t_search_index".equalsIgnoreCase(table) && contentValues.containsKey("last_update_time")) {
            ContentValues values = new ContentValues(contentValues);
            values.put("dirty", Integer.valueOf(2));
            // The distributed row is matched by gallery_id against the _id carried in the inserted
            // values, not against the row id returned by the insert.
            int shareId = contentValues.getAsInteger("_id").intValue();
            DistributeSharePolicy.getDistributeShareFeatureInstance().updateDistributedData(db, values, "gallery_id = ?", new String[]{String.valueOf(shareId)});
        }
        return ret;
    }

    /**
     * Same stamping as insert, but the caller chooses the conflict algorithm and the null-column
     * hack for SQLiteDatabase.insertWithOnConflict.
     */
    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues contentValues, int conflictAlgorithm) {
        updateGalleryMediaLastModifiedTime(table, contentValues);
        return getWritableDatabase().insertWithOnConflict(table, nullColumnHack, contentValues, conflictAlgorithm);
    }

    /**
     * Returns the number of rows that GalleryDatabaseUtils.update changed. A null db skips all
     * distributed work. When db is given, the rows are still written through the helper's own
     * writable database, and db is used only to read and write the distributed side.
     */
    public int update(SQLiteDatabase db, String table, ContentValues contentValues, String whereClause, String[] whereArgs) {
        updateGalleryMediaLastModifiedTime(table, contentValues);
        Map<String, Pair<Integer, String>> shareIdMap = new HashMap(0);
        // This branch runs only for gallery_media updates that set local_media_id to zero or
        // below; for example, 0 qualifies and 5 does not. The share-id map is read before the
        // update, while whereClause still selects the rows as they were, and it later decides
        // whether those rows are deleted from the distributed store.
        if (!(db == null || !"gallery_media".equals(table) || contentValues == null || !contentValues.containsKey("local_media_id") || contentValues.getAsInteger("local_media_id").intValue() > 0)) {
            shareIdMap = DistributeSharePolicy.getDistributeShareFeatureInstance().getIdMap(db, "gallery_media", whereClause, whereArgs);
        }
        // Both early exits come after this write: no mirroring happens when db is null or when no
        // row changed.
        int result = GalleryDatabaseUtils.update(getWritableDatabase(), table, contentValues, whereClause, whereArgs);
        if (db == null || result <= 0) {
            return result;
        }
        // A non-empty map means local_media_id was cleared. The map keys are removed from the
        // distributed store, and the Pair values are passed to FaCardInfoNotify.deletePhotos. In
        // that case the timeStamp, sortIndex and last_update_time branches below are skipped, even
        // if those columns are also in the values.
        if (shareIdMap != null && !shareIdMap.isEmpty()) {
            deleteDistributedData(db, this.mContext, new ArrayList(shareIdMap.keySet()));
            FaCardInfoNotify.deletePhotos(new ArrayList(shareIdMap.values()));
        } else if (contentValues == null) {
            return result;
        } else {
            // Each branch here reads ids after the update has been applied. gallery_media with
            // timeStamp and t_search_index with last_update_time push the new values to the
            // distributed rows. gallery_album with sortIndex hands the where clause to
            // updateDistributedAlbum instead of collecting ids. Any other table or column leaves
            // the distributed store untouched.
            if ("gallery_media".equals(table) && contentValues.containsKey("timeStamp")) {
                Map<String, Pair<Integer, String>> shareIdMaps = DistributeSharePolicy.getDistributeShareFeatureInstance().getIdMap(db, "gallery_media", whereClause, whereArgs);
                if (isMapNotEmpty(shareIdMaps)) {
                    updateDistributedData(db, contentValues, new ArrayList(shareIdMaps.keySet()));
                }
            } else {
                if ("gallery_album".equals(table) && contentValues.containsKey("sortIndex")) {
                    DistributeSharePolicy.getDistributeShareFeatureInstance().updateDistributedAlbum(db, this.mContext, whereClause, whereArgs);
                } else if ("t_search_index".equals(table) && contentValues.containsKey("last_update_time")) {
                    Map<String, Pair<Integer, String>> shareIdMaps2 = DistributeSharePolicy.getDistributeShareFeatureInstance().getIdMap(db, "t_search_index", whereClause, whereArgs);
                    if (isMapNotEmpty(shareIdMaps2)) {
                        updateDistributedData(db, contentValues, new ArrayList(shareIdMaps2.keySet()));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Passing a null db means this overload never mirrors anything. It only stamps and writes.
     */
    public int update(String table, ContentValues contentValues, String whereClause, String[] whereArgs) {
        return update(null, table, contentValues, whereClause, whereArgs);
    }

    /**
     * Pushes the same column values to each distributed row whose gallery_id is in shareIds. Every
     * copy of the values is marked dirty with 2, and the caller's ContentValues is left unchanged.
     * Nothing happens when any argument is null or the list is empty.
     */
    public void updateDistributedData(SQLiteDatabase db, ContentValues values, List<String> shareIds) {
        if (db != null && values != null && shareIds != null && !shareIds.isEmpty()) {
            // The batch count is always size/500 + 1. For 1200 ids that is 3 batches: [0,500),
            // [500,1000) and [1000,1200). For exactly 1000 ids it is also 3, and the start<end
            // check below skips the empty third batch.
            int n = (shareIds.size() / 500) + 1;
            int i = 0;
            while (i < n) {
                int start = i * 500;
                int end = MathUtils.min((i + 1) * 500, shareIds.size());
                // subList is a view of shareIds, so the list must not change while the loop runs.
                if (start < end) {
                    List<String> subList = shareIds.subList(start, end);
                    ContentValues newValues = new ContentValues(values);
                    newValues.put("dirty", Integer.valueOf(2));
                    // Builds one placeholder per id, for example "gallery_id IN (?,?,?)" for three
                    // ids, so one statement never binds more than 500 arguments.
                    DistributeSharePolicy.getDistributeShareFeatureInstance().updateDistributedData(db, newValues, "gallery_id IN (" + TextUtils.join(",", Collections.nCopies(subList.size(), "?")) + ")", subList.toArray(new String[0]));
                }
                i++;
            }
        }
    }

    /**
     * Static so callers without a helper instance can use it. It uses the same 500-id batching as
     * updateDistributedData, but matches the distributed rows on _id rather than gallery_id. Only
     * context and the list are checked here; db is passed through unchecked.
     */
    public static void deleteDistributedData(SQLiteDatabase db, Context context, List<String> shareIds) {
        if (context != null && shareIds != null && !shareIds.isEmpty()) {
            int n = (shareIds.size() / 500) + 1;
            int i = 0;
            while (i < n) {
                int start = i * 500;
                int end = MathUtils.min((i + 1) * 500, shareIds.size());
                if (start < end) {
                    List<String> subList = shareIds.subList(start, end);
                    DistributeSharePolicy.getDistributeShareFeatureInstance().deleteDistributedData(db, context, "_id IN (" + TextUtils.join(",", Collections.nCopies(subList.size(), "?")) + ")", subList.toArray(new String[0]));
                }
                i++;
            }
        }
    }

    /**
     * Reads through the readable database with only a projection and a selection supplied by the
     * caller.
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs) {
        return getReadableDatabase().query(table, columns, selection, selectionArgs, "", "", "", "");
    }

    /**
     * Unlike insert and update, deletes are neither stamped nor mirrored to the distributed store
     * here; GalleryDatabaseUtils.delete performs the whole operation.
     */
    public int delete(String table, String whereClause, String[] whereArgs) {
        return GalleryDatabaseUtils.delete(getWritableDatabase(), table, whereClause, whereArgs);
    }

    /**
     * Applies every schema step whose threshold is above fromVersion, in a fixed order, so a
     * database at any older version ends at the same schema. For example, from 50010001 it skips
     * the bucket, PhotoShareNoHwAccount, first MergedMedia and t_sort_params steps, because the
     * comparisons are strict. It still runs the versioned MergedMedia call and adds the OCR table
     * and column, since 50010001 is below 100000015.
     */
    private static void updateDatabase(Context context, SQLiteDatabase db, int fromVersion, int toVersion) {
        if ((fromVersion < 0 || toVersion < 0) ? true : false) {
            return;
        }
        // A target other than DATABASE_VERSION, or any downgrade, is only logged, and no schema
        // step runs.
        if (DATABASE_VERSION != toVersion) {
            GalleryLog.error(TAG, "Illegal update request. Got " + toVersion + ", expected 100000202");
        } else if (fromVersion > toVersion) {
            GalleryLog.error(TAG, "Illegal update request: can't downgrade from " + fromVersion + " to " + toVersion + ". Did you forget to wipe data?");
        } else {
            GalleryLog.debug(TAG, "updateDatabase from " + fromVersion + " to 100000202");
            try {
                // Only a brand-new database, version 0, gets the three base tables. Each uses IF
                // NOT EXISTS, so an existing table is left as it is.
                if (fromVersion < 1) {
                    db.execSQL("CREATE TABLE IF NOT EXISTS media_file (_id INTEGER PRIMARY KEY AUTOINCREMENT,_data TEXT UNIQUE NOT NULL,is_favorite INTEGER,volume_id INTEGER);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS bucket (_id INTEGER PRIMARY KEY AUTOINCREMENT,bucket_id TEXT NOT NULL,album_sort_index INTEGER,volume_id INTEGER);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS list_control (_id INTEGER PRIMARY KEY AUTOINCREMENT,bucket_id TEXT NOT NULL,is_external_sdcard INTEGER,volume_id INTEGER);");
                    // Fires the reset notifications on a background thread. This call does not
                    // wait for them, so they can run while the steps below are still changing the
                    // schema.
                    runOnDatabaseReset(context);
                }
                // Replaces list_control and bucket with a bucket table that allows one row per
                // bucket_id and volume_id pair. Because of the strict comparison, a database
                // stored at exactly 40001 skips this.
                if (fromVersion < FROM_VERSION_FIRST) {
                    updateBucket(db);
                }
                if (fromVersion < FROM_VERSION_SECOND) {
                    PhotoShareNoHwAccount.createOrUpdateTable(db);
                }
                if (fromVersion < FROM_VERSION_THIRD) {
                    MergedMedia.createOrUpdateTable(db);
                }
                // Called for every version. The fromVersion argument lets MergedMedia choose its
                // own steps, which can go beyond the thresholds tested in this routine.
                MergedMedia.createOrUpdateTable(db, fromVersion);
                if (fromVersion < FROM_VERSION_FOURTH) {
                    db.execSQL("DROP TABLE IF EXISTS t_sort_params");
                }
                // The ALTER TABLE needs gallery_media to exist when this step runs. SQLite fails
                // the ALTER if the table is absent or the column is already there, and the catch
                // below then ends the routine.
                if (fromVersion < DATABASE_VERSION_ADD_VOICE_SEARCH_PHOTO) {
                    db.execSQL("CREATE TABLE IF NOT EXISTS t_ocr_result (_id INTEGER PRIMARY KEY AUTOINCREMENT,ocr_text TEXT,hash TEXT,media_id INTEGER,prob DOUBLE);");
                    db.execSQL("ALTER TABLE gallery_media ADD COLUMN ocr_status TINYINT DEFAULT 0;");
                }
            } catch (SQLException e) {
                // A failed statement leaves the steps after it unapplied. Because the exception is
                // only logged, onCreate or onUpgrade still returns normally to SQLiteOpenHelper.
                GalleryLog.error(TAG, "updateDatabase SQLException");
            }
        }
    }

    /**
     * SQLite cannot add a table constraint to an existing table, so bucket is rebuilt. A copy with
     * the UNIQUE constraint is created and filled, the old table is dropped, and the copy is
     * renamed.
     */
    private static void updateBucket(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS list_control");
        db.execSQL("CREATE TABLE IF NOT EXISTS bucket2 (_id INTEGER PRIMARY KEY AUTOINCREMENT,bucket_id TEXT NOT NULL,album_sort_index INTEGER,volume_id INTEGER,CONSTRAINT sortIndexUniques UNIQUE (bucket_id, volume_id));");
        // SELECT * depends on bucket having the same four columns in the same order as bucket2.
        // With OR REPLACE, rows that share a bucket_id and volume_id collapse: if two rows hold
        // bucket "A" on volume 1, only one of them survives the copy.
        db.execSQL("INSERT OR REPLACE INTO bucket2 SELECT * FROM bucket;");
        // The old table must be dropped before the rename, or the name bucket would still be taken
        // and the rename would fail.
        db.execSQL("DROP TABLE bucket;");
        db.execSQL("ALTER TABLE bucket2 RENAME TO bucket;");
    }

    /**
     * Applies only to gallery_media, and only when SearchFeatureUtils.isInfluenceSearch accepts
     * the values. It then writes the current time in milliseconds into the same ContentValues
     * through putSearchDataStatus, so the caller's object is changed in place.
     */
    private void updateGalleryMediaLastModifiedTime(String table, ContentValues contentValues) {
        if ("gallery_media".equals(table) && SearchFeatureUtils.isInfluenceSearch(contentValues)) {
            SearchFeatureUtils.putSearchDataStatus(contentValues, System.currentTimeMillis());
        }
    }

    /**
     * Runs on its own named thread so that onCreate does not block on GalleryFaceUtils or
     * FaCardInfoNotify. The thread is started and never joined.
     */
    private static void runOnDatabaseReset(final Context context) {
        new Thread(new Runnable() {
            public void run() {
                GalleryLog.info(TAG, "runOnDatabaseReset ");
                GalleryFaceUtils.clearSyncTagByDbReset(context);
                FaCardInfoNotify.resetDataBase();
            }
        }, "gallery db reset notify thread").start();
    }

    /**
     * Treats a null map the same as an empty one, because the getIdMap results used in update are
     * checked for both before their keys are copied.
     */
    private boolean isMapNotEmpty(Map map) {
        if (map == null || map.isEmpty()) {
            return false;
        }
        return true;
    }
}
