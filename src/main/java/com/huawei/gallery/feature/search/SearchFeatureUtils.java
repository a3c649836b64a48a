/*
 * Gallery-side SQL helpers for the search index. They build the projections and raw queries that
 * find gallery_media rows whose search data is stale or missing, and they mark rows for
 * re-indexing. A row is marked by writing the current time into search_data_status. The un-indexed
 * query treats a row as pending when that value differs from last_update_time in t_search_index,
 * or when the row has no index entry at all. Also included are a query that picks one row per day
 * for search time albums, a center-crop bitmap scaler, and a check for whether a set of
 * ContentValues touches any field that matters to search.
 */
package com.huawei.gallery.feature.search;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.GalleryMediaUtils;
import com.huawei.gallery.media.classifymerge.QueryUtils;
import com.huawei.gallery.provider.GalleryProvider;
import com.huawei.gallery.storage.GalleryStorageManager;
import com.huawei.gallery.util.commonutils.ListUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class SearchFeatureUtils {
    /**
     * True when the property is 0 or absent, because getInt falls back to 0; any other value turns
     * this off.
     */
    public static final boolean IS_HIVOICE_SUPPORT = SystemPropertiesEx.getInt(
            "ro.config.hw_vassistant_mode", 0) == 0;
    public static final String VALUE_GALLERY = "huawei.gallery";
    public static final String QUERY_UN_INDEX_ITEMS = "local_query_un_index";
    public static final String QUERY_UN_INDEX_COUNT = "local_query_un_index_count";
    /**
     * The count and items URIs share the provider base and differ only in the appended query name.
     */
    public static final Uri QUERY_UN_INDEX_COUNT_URI = Uri.withAppendedPath(GalleryProvider.BASE_URI,
            QUERY_UN_INDEX_COUNT);
    public static final Uri QUERY_UN_INDEX_ITEMS_URI = Uri.withAppendedPath(GalleryProvider.BASE_URI,
            QUERY_UN_INDEX_ITEMS);
    public static final Uri QUERY_INITIAL_SHORTCUT_URI = Uri.withAppendedPath(GalleryProvider.BASE_URI,
            "query_initial_shortcut");

    public static final String QUERY_CODE = "query_code";
    public static final String QUERY_INITIAL_SHORTCUT = "query_initial_shortcut";
    public static final String QUERY_SEARCH_TIME_ALBUM_MEDIA_ITEM = "query_search_time_album_media_item";
    public static final String QUERY_FACE_NAME_DATA = "query_face_name_data";

    public static final String LOCAL_BASED = "local_based";
    public static final String DISTRIBUTE_BASED = "distribute_based";

    private static final int ORIGINAL_CONVERSE_RATE = 2;

    private static final String TAG = LogTags.getSearchTag("SearchFeatureUtils");

    /**
     * Local projection used by getSelectStr for LOCAL_BASED. The strftime entry turns the
     * millisecond showDateToken into a local yyyy-MM-dd string, so 0 becomes 1970-01-01 in UTC+0.
     * It is returned under the name showDateToken.
     */
    static final String[] META_DATA_PROJ = new String[]{
            "_id",
            "_data",
            "bucket_display_name",
            "title",
            "mime_type",
            "media_type",
            "showDateToken",
            "strftime('%Y-%m-%d', showDateToken / 1000, 'unixepoch', 'localtime') AS showDateToken",
            "search_data_status",
            "last_update_time",
            "latitude",
            "longitude",
            "bucket_id",
            "local_media_id",
            "special_file_list",
            "location_key",
            "category_id",
            "hash",
            "uniqueId",
            "relative_bucket_id",
            "geo_code",
            "category_cloud_portrait",
            "hw_rectify_offset",
            "special_file_type",
            "cam_exif_flag",
            "cam_perception",
            "description",
            "hdc_unique_id"
    };

    /**
     * Distribute projection used for DISTRIBUTE_BASED. Its second entry is a 1/0 flag telling
     * whether the row has no t_search_index entry yet. The date string is exposed as
     * CALCULATE_DATE.
     */
    static final String[] DISTRIBUTE_META_DATA_PROJ = new String[]{
            "strftime('%Y-%m-%d', showDateToken / 1000, 'unixepoch', 'localtime')AS CALCULATE_DATE",
            "(gallery_media._id NOT IN ( SELECT _id FROM t_search_index ))",
            "_id",
            "_data",
            "bucket_display_name",
            "title",
            "mime_type",
            "media_type",
            "showDateToken",
            "search_data_status",
            "last_update_time",
            "latitude",
            "longitude",
            "bucket_id",
            "local_media_id",
            "special_file_list",
            "location_key",
            "category_id",
            "hash",
            "uniqueId",
            "relative_bucket_id",
            "geo_code",
            "category_cloud_portrait",
            "hw_rectify_offset",
            "special_file_type",
            "cam_exif_flag",
            "cam_perception",
            "date_modified",
            "datetaken",
            "_size",
            "orientation",
            "hw_voice_offset",
            "hw_image_refocus",
            "hw_rectify_offset",
            "special_file_offset",
            "is_hw_favorite",
            "latitude",
            "longitude",
            "width",
            "height",
            "_display_name",
            "duration",
            "is_hw_burst",
            "description",
            "hdc_unique_id"
    };

    /**
     * Maps a query code to the projection that getSelectStr joins into a SELECT list; any other
     * code has no entry.
     */
    private static final Map<String, String[]> PROJECTION_WAY_MAP = new HashMap<String, String[]>() {
        {
            put(LOCAL_BASED, META_DATA_PROJ);
            put(DISTRIBUTE_BASED, DISTRIBUTE_META_DATA_PROJ);
        }
    };

    /**
     * Column names whose presence in an update makes a row's search data stale; isInfluenceSearch
     * checks ContentValues keys against this set.
     */
    private static final Set<String> SEARCH_STATE_INFLUENCING_FACTORS = new HashSet<String>() {
        {
            add("local_media_id");
            add("_data");
            add("_size");
            add("title");
            add("description");
            add("_display_name");
            add("orientation");
            add("latitude");
            add("longitude");
            add("bucket_id");
            add("bucket_display_name");
            add("duration");
            add("resolution");
            add("storage_id");
            add("width");
            add("height");
            add("hash");
            add("relative_bucket_id");
            add("albumId");
            add("fileType");
            add("fileId");
            add("videoThumbId");
            add("thumbId");
            add("lcdThumbId");
            add("thumbType");
            add("localThumbPath");
            add("localBigThumbPath");
            add("geo_code");
            add("localKey");
            add("category_id");
            add("cam_perception");
            add("cam_exif_flag");
            add("album_name");
            add("category_cloud_portrait");
        }
    };

    private SearchFeatureUtils() {
    }

    /**
     * Returns the hash of every merged face whose tag belongs to the group tag passed as the
     * single where argument.
     */
    public static Cursor getUpdateFaceNameCursor(SQLiteDatabase db, String[] whereArgs) {
        return GalleryDatabaseUtils.rawQuery(db, "select a.hash from merge_face a, merge_tag "
                + "b where a.tag_id = b.tag_id and b.group_tag = ? ", whereArgs);
    }

    /**
     * Stamps every row of the album with the current time, so each row's search_data_status no
     * longer equals the indexed last_update_time and getUnIndexItemsCursor picks it up again. The
     * display name is rewritten in the same update. An empty album id only logs and returns.
     */
    public static void updateSearchStatusForAlbum(ContentResolver resolver, String albumId,
            int recycleFlag, String relativeBucketName) {
        if (TextUtils.isEmpty(albumId)) {
            GalleryLog.warning(TAG, "updateSearchStatus, resolver : " + resolver
                    + ", albumId : " + albumId);
            return;
        }
        ContentValues values = new ContentValues();
        putSearchDataStatus(values, System.currentTimeMillis());
        values.put("bucket_display_name", relativeBucketName);
        GalleryDatabaseUtils.update(resolver, GalleryMedia.URI, values,
                "relative_bucket_id = ?", new String[]{albumId});
    }

    public static Cursor rawQuerySearchTimeAlbumMediaInfo(SQLiteDatabase db,
            String[] queryColumns, String selection, String[] selectionArgs,
            String sortOrder) {
        StringBuilder sql = new StringBuilder();
        // queryColumns, selection and sortOrder are pasted into the SQL text; only selectionArgs
        // are bound as parameters.
        sql.append("SELECT " + QueryUtils.translateStringArrayToString(queryColumns));
        // The inner query keeps only the 5000 rows with the latest showDateToken, so older media
        // never reach the filter or the grouping.
        sql.append(" FROM (SELECT day_mode, local_media_id, _id, media_type, relative_bucket_id, recycleFlag,"
                + " showDateToken, storage_id, uniqueId, dirty, hdc_unique_id FROM gallery_media"
                + " ORDER BY showDateToken DESC LIMIT 0, 5000) WHERE (" + selection + ") ");
        // One result row per day_mode value, so each day appears once.
        sql.append(" GROUP BY day_mode");
        sql.append(" ORDER BY " + sortOrder);
        return GalleryDatabaseUtils.rawQuery(db, sql.toString(), selectionArgs);
    }

    /**
     * Scales the shorter side to its destination size and crops the longer side evenly around the
     * center. For a 400x200 source and a 100x100 target: sx = 100/200 = 0.5 and cutWidth = (400 -
     * 100*200/100)/2 = 100. The 200x200 center is then scaled to 100x100. Returns empty on null
     * input or when createBitmap throws.
     */
    public static Optional<Bitmap> zoomBitmap(Bitmap source, int destWidth, int destHeight) {
        if (source == null) {
            GalleryLog.info(TAG, "null input source bitmap");
            return Optional.empty();
        }
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        GalleryLog.debug(TAG, "zoomBitmap---width:" + sourceWidth + "---height:" + sourceHeight);
        Matrix m = new Matrix();
        float sx;
        float cutWidth = 0;
        float cutHeight = 0;
        // Only one of cutWidth or cutHeight becomes nonzero; a square source is scaled by width
        // with no crop.
        if (sourceWidth > sourceHeight) {
            sx = (float) destHeight / sourceHeight;
            cutWidth = (sourceWidth - destWidth * sourceHeight / (float) destHeight)
                    / ORIGINAL_CONVERSE_RATE;
        } else if (sourceWidth < sourceHeight) {
            sx = (float) destWidth / sourceWidth;
            cutHeight = (sourceHeight - destHeight * sourceWidth / (float) destWidth)
                    / ORIGINAL_CONVERSE_RATE;
        } else {
            sx = (float) destWidth / sourceWidth;
        }
        m.postScale(sx, sx);
        Bitmap source1 = null;
        try {
            // The crop origin is the cut on one side, and the size subtracts the cut twice, once
            // for each side.
            source1 = Bitmap.createBitmap(source, (int) cutWidth, (int) cutHeight,
                    (int) (sourceWidth - cutWidth * ORIGINAL_CONVERSE_RATE),
                    (int) (sourceHeight - cutHeight * ORIGINAL_CONVERSE_RATE), m, true);
        } catch (Exception e) {
            return Optional.empty();
        }
        return Optional.ofNullable(source1);
    }

    /**
     * Returns true on the first key found in the factor set; null or unrelated values mean the
     * search index stays valid.
     */
    public static boolean isInfluenceSearch(ContentValues values) {
        if (values == null) {
            return false;
        }

        for (String factor : SEARCH_STATE_INFLUENCING_FACTORS) {
            if (values.containsKey(factor)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The caller's timestamp goes into search_data_status. A null map is logged and ignored.
     */
    public static void putSearchDataStatus(ContentValues values, long lastUpdateTime) {
        if (values == null) {
            GalleryLog.debug(TAG, "putSearchDataStatus null content values.");
            return;
        }
        values.put("search_data_status", lastUpdateTime);
    }

    /**
     * Finds gallery_media rows not yet indexed or changed since indexing. isCount swaps the
     * projection for count(*); otherwise queryCode chooses the local or distribute projection, and
     * an unknown code yields an empty column list. Rows with recycleFlag -4, -2, -1, 1 or 2 are
     * left out, NULL flags are kept, and limitNum is appended as text when present.
     */
    public static Cursor getUnIndexItemsCursor(SQLiteDatabase db, String queryCode,
            boolean isCount, String limitNum) {
        String columns = isCount ? "count(*)" : getSelectStr(queryCode);
        // Limits the rows to inner and outer storage ids; an empty clause means no storage filter
        // is added.
        String userSelect = GalleryMediaUtils.getRangeWhereClause(
                GalleryStorageManager.getInstance().getInnerAndOuterStorageIds(), " IN ", "gallery_media.storage_id");

        // Pending means the stamp differs from the index row's last_update_time, or the id is
        // absent from t_search_index.
        String timeSelect = new StringBuilder()
                .append("search_data_status")
                .append(" != (")
                .append("SELECT ")
                .append("last_update_time")
                .append(" from ")
                .append("t_search_index")
                .append(" where ")
                .append("_id")
                .append(" = ")
                .append("gallery_media")
                .append(".")
                .append("_id")
                .append(")")
                .append("OR ")
                .append("gallery_media")
                .append(".")
                .append("_id")
                .append(" not in ")
                .append("(select ")
                .append("_id")
                .append(" from ")
                .append("t_search_index")
                .append(")")
                .toString();

        String sqlRaw = new StringBuilder()
                .append("SELECT ")
                .append(columns)
                .append(" FROM ")
                .append("gallery_media")
                .append(" WHERE (")
                .append(timeSelect)
                .append(")")
                .append("AND ( ")
                .append("gallery_media")
                .append(".")
                .append("recycleFlag")
                .append(" NOT IN ")
                .append("( -4, -2, -1, 1, 2 ) OR ")
                .append("gallery_media")
                .append(".")
                .append("recycleFlag")
                .append(" IS NULL )")
                .toString();
        // Rows with a NULL storage_id pass the storage filter too.
        if (!TextUtils.isEmpty(userSelect)) {
            sqlRaw = new StringBuilder()
                    .append(sqlRaw)
                    .append("AND (")
                    .append(userSelect)
                    .append(" OR ")
                    .append("gallery_media")
                    .append(".")
                    .append("storage_id")
                    .append(" IS NULL)")
                    .toString();
        }
        if (!TextUtils.isEmpty(limitNum)) {
            sqlRaw = new StringBuilder()
                    .append(sqlRaw)
                    .append(" limit ")
                    .append(limitNum)
                    .toString();
        }
        return GalleryDatabaseUtils.rawQuery(db, sqlRaw, null);
    }

    /**
     * Marks the media at the given location keys for re-indexing. The ids are first read by
     * location_key, then the current time is written into search_data_status for those ids. More
     * than 100 keys are refused, so callers must split the list. Keys are joined into the IN list
     * exactly as given.
     */
    public static void updateGalleryMedia(ContentResolver resolver, List<String> locations) {
        if (resolver == null || ListUtil.isEmpty(locations)) {
            GalleryLog.debug(TAG, "updateGalleryMedia invalid input parameter.");
            return;
        }
        if (locations.size() > 100) {
            GalleryLog.debug(TAG, "getIdList too large locationList. Please do it in batch.");
            return;
        }
        long startTime = System.currentTimeMillis();
        GalleryLog.debug(TAG, "Get location's idlist" + startTime);
        List<Integer> idList = new ArrayList<Integer>(locations.size());
        String[] projection = new String[]{ "_id" };
        String whereClause = new StringBuilder("location_key").append(" in ")
                .append(getInClause(locations)).toString();
        // A null cursor ends the method with no update; an SQLiteException only logs, and the
        // update still runs with the ids collected so far.
        try (Cursor cursor = resolver.query(GalleryMedia.URI, projection, whereClause, null, null)) {
            if (cursor == null) {
                GalleryLog.debug(TAG, "updateGalleryMedia invalid cursor.");
                return;
            }
            while (cursor.moveToNext()) {
                idList.add(cursor.getInt(0));
            }
        } catch (SQLiteException e) {
            GalleryLog.debug(TAG, "getIdList exception.");
        }
        GalleryLog.debug(TAG, "Update gallery media");
        ContentValues values = new ContentValues();
        values.put("search_data_status", System.currentTimeMillis());
        String updateWhereClause = new StringBuilder("_id").append(" in ")
                .append(getInClause(idList)).toString();
        int count = GalleryDatabaseUtils.update(resolver, GalleryMedia.URI, values,
                updateWhereClause, null);
        // Logs the requested key count against the number of rows actually updated, since one key
        // can match many rows or none.
        GalleryLog.debug(TAG, "updateGalleryMedia pretent count:" + locations.size()
                + " real count:" + count + " cost time:"
                + (System.currentTimeMillis() - startTime) + "ms");
    }

    public static String[] getLocalMetaDataProj() {
        // Returns a copy, so callers cannot change the shared array.
        return META_DATA_PROJ.clone();
    }

    public static String[] getDistributeMetaDataProj() {
        return DISTRIBUTE_META_DATA_PROJ.clone();
    }

    /**
     * Joins the chosen projection with commas and no spaces, e.g. {"_id","title"} becomes
     * "_id,title"; an unknown code returns "" after logging.
     */
    private static String getSelectStr(String queryCode) {
        if (!PROJECTION_WAY_MAP.containsKey(queryCode)) {
            GalleryLog.debug(TAG, "getSelectStr invalid code:" + queryCode);
            return "";
        }
        String[] temp = PROJECTION_WAY_MAP.get(queryCode);
        StringBuilder tempStr = new StringBuilder();
        int tempSize = temp.length;
        for (int i = 0; i < tempSize; i++) {
            tempStr.append(temp[i]);
            if (i < tempSize - 1) {
                tempStr.append(",");
            }
        }
        return tempStr.toString();
    }

    /**
     * Builds "(a,b,c)" from each element's string form, e.g. [3, 7] gives "(3,7)"; an empty list
     * gives "()".
     */
    private static String getInClause(List<?> ids) {
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("(");
        for (int i = 0, n = ids.size(); i < n; i++) {
            whereClause.append(ids.get(i));
            if (i < n - 1) {
                whereClause.append(",");
            }
        }
        whereClause.append(")");
        return whereClause.toString();
    }
}
