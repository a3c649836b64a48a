/*
 * Builds raw SQL over gallery_media left-joined with t_location_analyze, runs it through
 * GalleryDatabaseUtils.rawQuery on the given database, and returns the cursor. Two of the queries
 * serve frequent-location story albums: one lists AOIs that have enough camera photos and no such
 * album yet, and the other lists the files of one AOI. The other two return a count and place
 * names under a caller-supplied selection.
 */
package com.huawei.gallery.feature.story;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.GalleryUtils;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.provider.GalleryProvider;

public class LocationStoryAlbumUtils {
    public static final String QUERY_GROUP_BY_AOI_LIST_DATA = "query_group_by_aoi_list_data";
    public static final String QUERY_AOI_FILE_LIST_DATA = "query_aoi_file_list_data";
    public static final String QUERY_ALL_LOCATION_ANALYZE_STATUS = "query_all_location_analyze_status";
    public static final String QUERY_STORY_LOCATION_DATA = "query_story_location_data";

    /**
     * The camera path's bucket id is computed once at class load and quoted as text, which limits
     * results to files whose relative_bucket_id matches it.
     */
    private static final String FROM_CAMERA_SELECTION = "relative_bucket_id = '"
            + GalleryUtils.getBucketIdByString(ConstantUtils.CAMERA_PATH) + "'";

    /**
     * The LEFT JOIN keeps media rows that have no analysis row. Their t_location_analyze columns
     * read as NULL, so the AOI filters then drop them.
     */
    private static final String LOCATION_QUERY_HEAD =
            "FROM gallery_media LEFT JOIN t_location_analyze ON gallery_media._id = t_location_analyze._id";

    // Files that are not in the recycle bin
    private static final String FILE_SHOW_FILTER = "(recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)";

    /**
     * The select args bind to the two placeholders in order: first the AOI to match exactly, then
     * an exclusive lower bound on showDateToken.
     */
    public static Cursor rawQueryAoiFileList(SQLiteDatabase db, GalleryProvider.QueryInfo queryInfo) {
        String[] args = null;
        if (queryInfo != null) {
            args = queryInfo.getSelectArgs();
        }
        return GalleryDatabaseUtils.rawQuery(db,
                getAoiFileListQuerySql() + " WHERE "
                        + "t_location_analyze.first_aoi = ? AND gallery_media.showDateToken > ? AND "
                        + FILE_SHOW_FILTER + " AND " + FROM_CAMERA_SELECTION,
                args);
    }

    private static String getAoiFileListQuerySql() {
        return "select gallery_media._id, showDatetoken, mime_type, latitude, longitude, "
                        + "story_id, story_cluster_state, portrait_id, portrait_cluster_state, special_file_type, "
                        + "hash, category_id, picture_score, story_chosen, month_mode, recycleFlag, relative_bucket_id, "
                        + "_data, orientation, thumbType, location_key, t_location_analyze.poi, "
                        + "t_location_analyze.first_aoi, geo_code " + LOCATION_QUERY_HEAD;

    }

    /**
     * queryInfo is ignored here. For each row, the query builds text such as {"firstAoi":"Park"}
     * from its AOI by concatenation and drops the row if that exact text equals any
     * cluster_condition of a frequency-location album. It then keeps only AOIs with at least 8
     * matching files, so an AOI with 7 is left out.
     */
    public static Cursor rawQueryGroupByAoiList(SQLiteDatabase db, GalleryProvider.QueryInfo queryInfo) {
        String sql = "select t_location_analyze.first_aoi " + LOCATION_QUERY_HEAD + " WHERE "
                + FILE_SHOW_FILTER + " AND " + FROM_CAMERA_SELECTION
                // Filter out album records that already exist
                + " AND " + "'{\"firstAoi\":\"'||t_location_analyze.first_aoi||'\"}'"
                + " not in (select DISTINCT " + IStoryAlbumFeature.ColumnName.CLUSTER_CONDITION
                + " from " + IStoryAlbumFeature.TABLE + " where "
                + IStoryAlbumFeature.ColumnName.CLUSTER_TYPE + " = '" + ClusterType.TYPE_FREQUENCY_LOCATION + "')"
                + " AND t_location_analyze.first_aoi is not null and t_location_analyze.first_aoi != ''"
                + " group by t_location_analyze.first_aoi"
                + " having count(t_location_analyze.first_aoi) >=8";
        return GalleryDatabaseUtils.rawQuery(db,
                sql, null);
    }

    /**
     * A null queryInfo gives 1=1, which counts every joined row. Otherwise its selection is pasted
     * in with no bound args, so it must carry its own values.
     */
    public static Cursor rawQueryAllLocationAnalyzeStatus(SQLiteDatabase db, GalleryProvider.QueryInfo queryInfo) {
        String selection;
        if (queryInfo == null) {
            selection = "1=1";
        } else {
            selection = queryInfo.getSelection();
        }
        return GalleryDatabaseUtils.rawQuery(db,
                "select count(*) "
                        + LOCATION_QUERY_HEAD + " WHERE " + selection,
                null);
    }

    /**
     * Uses the same selection rule as the count query and returns poi, aoi and business_area for
     * each media id.
     */
    public static Cursor rawQueryStoryLocationAlbumName(SQLiteDatabase db, GalleryProvider.QueryInfo queryInfo) {
        String selection;
        if (queryInfo == null) {
            selection = "1=1";
        } else {
            selection = queryInfo.getSelection();
        }
        return GalleryDatabaseUtils.rawQuery(db,
                "select gallery_media._id, t_location_analyze.poi, t_location_analyze.aoi, t_location_analyze.business_area "
                        + LOCATION_QUERY_HEAD + " WHERE " + selection,
                null);
    }

    private LocationStoryAlbumUtils() {
    }
}
