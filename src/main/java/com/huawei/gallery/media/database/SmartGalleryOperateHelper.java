/*
 * Builds raw SQLite queries for the smart albums and returns each cursor wrapped in an Optional,
 * which is empty when the query yields null. Album-level methods return cover candidates or
 * per-group summaries for people, favorites, shoot mode, locations, things and sub things.
 * Item-level methods return the media of one such album with a shared _id, _data, mime_type, date
 * and location projection. Every query except the search cover one keeps only gallery_media rows
 * with local_media_id above 0. Shared exclusion clauses from GalleryDataUtils, BurstUtils and
 * LocalClassifyTableOperateHelper are layered on top. No mutable state is kept; callers pass bound
 * arguments in the order the placeholders appear in the SQL text.
 */
package com.huawei.gallery.media.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.gallery3d.data.albumset.GalleryCommonPhotoModeAlbumSet;
import com.android.gallery3d.util.GalleryDataUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.util.BurstUtils;

import java.util.Locale;
import java.util.Optional;

public class SmartGalleryOperateHelper {
    /**
     * Names for the query kinds; each matches one of the fourteen raw query methods below.
     */
    public static final String QUERY_FAVORITE_ALBUM = "query_favorite_album";
    public static final String QUERY_LOCATION_ALBUM = "query_location_album";
    public static final String QUERY_THINGS_ALBUM = "query_things_album";
    public static final String QUERY_SUBTHINGS_ALBUM = "query_subthings_album";
    public static final String QUERY_SHOOT_MODE_ALBUM = "query_shoot_mode_album";
    public static final String QUERY_PEOPLE_ALBUM = "query_people_album";
    public static final String QUERY_PEOPLE_COVER = "query_people_cover";
    public static final String QUERY_PEOPLE_ITEM = "query_people_item";
    public static final String QUERY_FAVORITE_ITEM = "query_favorite_item";
    public static final String QUERY_LOCATION_ITEM = "query_location_item";
    public static final String QUERY_SHOOT_MODE_ITEM = "query_shoot_mode_item";
    public static final String QUERY_THINGS_ITEM = "query_things_item";
    public static final String QUERY_SUB_THINGS_ITEM = "query_sub_things_item";
    public static final String QUERY_SEARCH_COVER = "query_search_cover";

    private static final String TAG = LogTags.getAppTag(SmartGalleryOperateHelper.class.getSimpleName());

    /**
     * Aliases such as coverID, coverData, albumName and albumCapacity are written into the album
     * queries' SQL, so callers read those cursors by these names.
     */
    public static final String COLUMN_ALBUM_ID = "albumID";
    public static final String COLUMN_ALBUM_NAME = "albumName";
    public static final String COLUMN_ALBUM_TAG = "albumTag";
    public static final String COLUMN_ALBUM_CAPACITY = "albumCapacity";
    public static final String COLUMN_COVER_ID = "coverID";
    public static final String COLUMN_COVER_DATA = "coverData";
    public static final String COLUMN_CATEGORY_ID = "categoryID";
    public static final String COLUMN_CATEGORY_NAME = "categoryName";
    /**
     * Passing this exact string as flagStr to rawQueryPeopleItem adds face geometry columns and
     * limits the result to one row.
     */
    public static final String FIRST_COVER_FLAG = "firstCover";

    private static final String ALBUM_INFO_PROJECTION = "local_media_id AS "
            + "_id, _data, mime_type, "
            + "date_modified, datetaken, "
            + "latitude, longitude";

    /**
     * All members are static, so the class is never instantiated.
     */
    private SmartGalleryOperateHelper() {

    }

    /**
     * Query people album.
     *
     * @param db database
     * @return peopleAlbum cursor
     */
    public static Optional<Cursor> rawQueryPeopleAlbum(SQLiteDatabase db) {
        // No placeholders are used, so the query runs with null arguments.
        StringBuilder queryStringBuilder = new StringBuilder();
        // max_score weights is_cover above beauty_score above face area. E.g. width 10, height 20,
        // beauty 0.5, is_cover 1 gives 200 + 500 + 10000 = 10700. Because MAX is the only
        // aggregate here, SQLite fills the bare face columns from the best-scoring row of each
        // group. The inner join with gallery_media counts only faces whose hash has a row with
        // positive local_media_id. The HAVING and sort rules mirror the photo face query: named or
        // user-touched groups, or user_operation 0 groups with at least 5 photos, and is_hidden -3
        // excluded.
        queryStringBuilder.append("SELECT t.group_tag, t.tag_name, t.relationship, count(DISTINCT")
                .append(" t.hash) as show_count,t.tag_id,t.hash,MAX(t.scale_width * t.scale_height + t.beauty_score * 1000 + t.is_cover * 10000) max_score ")
                .append(",t.face_id,t.scale_width,t.scale_height,t.photo_type, t.is_cover, (CASE WHEN")
                .append(" (t.relationship IS NOT NULL AND length(t.relationship) > 0) THEN 1 ELSE CASE WHEN")
                .append(" length(tag_name)>0 THEN 1 ELSE 0 END END) as sort_key FROM( SELECT")
                .append(" merge_face.hash, merge_face.face_id, merge_face.tag_id, merge_face.scale_width,")
                .append(" merge_face.scale_height, merge_face.photo_type, merge_face.is_cover,")
                .append(" merge_face.beauty_score, merge_tag.tag_name,")
                .append(" merge_tag.user_operation, merge_tag.group_tag,")
                .append(" merge_tag.relationship, merge_tag.is_hidden FROM merge_face JOIN merge_tag ON (merge_face.tag_id =")
                .append(" merge_tag.tag_id and merge_tag.album_type = 0))")
                .append(" t ")
                .append(" INNER JOIN gallery_media ON (local_media_id > 0  AND gallery_media.hash = t.hash)")
                .append(" GROUP BY t.group_tag HAVING ((t.tag_name is NOT NULL AND t.tag_name != '') OR")
                .append(" t.user_operation = 1 OR t.user_operation = 2 OR")
                .append(" (t.user_operation = 0 AND show_count >= 5)) AND (t.is_hidden != ")
                .append(-3)
                .append(")")
                .append("ORDER BY sort_key DESC, show_count DESC, t.tag_name ASC");

        return Optional.ofNullable(GalleryDatabaseUtils.rawQuery(db, queryStringBuilder.toString(), null));
    }

    /**
     * Query peopel cover info.
     *
     * @param db database
     * @return people cover cursor
     */
    public static Optional<Cursor> rawQueryPeopleCover(SQLiteDatabase db, String[] whereArgs) {
        // Only this method checks for a null database; the others pass db straight to rawQuery.
        if (db == null) {
            return Optional.empty();
        }

        StringBuilder queryStringBuilder = new StringBuilder();
        // whereArgs must hold the hash first and the tag_id second, matching placeholder order.
        // Rows come back newest showDateToken first, with ties broken by the higher gallery_media
        // row id.
        queryStringBuilder.append("SELECT local_media_id AS _id, _data, media_type, scale_x")
                .append(", scale_y, scale_width, scale_height, width, height, beauty_bounder")
                .append(" FROM gallery_media INNER JOIN merge_face ON gallery_media.hash =")
                .append(" merge_face.hash WHERE gallery_media.hash = ? AND tag_id = ? ")
                .append(" AND local_media_id > 0")
                .append(" ORDER BY showDateToken")
                .append(" DESC, gallery_media").append(".").append("_id").append(" DESC");

        return Optional.ofNullable(GalleryDatabaseUtils.rawQuery(db, queryStringBuilder.toString(), whereArgs));
    }

    /**
     * Query search cover info.
     *
     * @param db database
     * @return search cover cursor
     */
    public static Optional<Cursor> rawQuerySearchCover(SQLiteDatabase db, String[] whereArgs) {
        StringBuilder queryStringBuilder = new StringBuilder();
        // whereArgs are the hash and then a tag_name. The inner merge_tag lookup turns the name
        // into tag ids. LIMIT 1 with no ORDER BY returns at most one face row, and which row is
        // not fixed.
        queryStringBuilder.append("SELECT scale_x, scale_y, scale_width, scale_height")
                .append(", width, height, media_type")
                .append(" FROM merge_face INNER JOIN gallery_media ON gallery_media.hash =")
                .append(" merge_face.hash")
                .append(" WHERE merge_face.hash = ? ").append("AND tag_id IN (")
                .append("SELECT tag_id FROM merge_tag ").append("WHERE tag_name = ?").append(") LIMIT 1");

        return Optional.ofNullable(GalleryDatabaseUtils.rawQuery(db, queryStringBuilder.toString(), whereArgs));
    }

    /**
     * Query Favorite Album.
     *
     * @param db database
     * @return favorite album cursor
     */
    public static Optional<Cursor> rawQueryFavoriteAlbum(SQLiteDatabase db) {
        StringBuilder queryStringBuilder = new StringBuilder();
        // SQLite accepts == as equality. Favorites then pass the global exclude clause, and the
        // first row of the newest-first order serves as the album cover.
        String whereClause = "is_hw_favorite == 1"
                + " AND " + GalleryDataUtils.getGlobalExcludeWhereClause()
                + " AND local_media_id > 0";
        queryStringBuilder.append("SELECT local_media_id AS ")
                .append(COLUMN_COVER_ID).append(", ").append("_data")
                .append(" AS ").append(COLUMN_COVER_DATA).append(", ")
                .append("media_type")
                .append(" FROM gallery_media").append(" WHERE ")
                .append(whereClause)
                .append(" ORDER BY ").append("showDateToken")
                .append(" DESC, ").append("_id")
                .append(" DESC");
        return Optional.ofNullable(GalleryDatabaseUtils.rawQuery(db, queryStringBuilder.toString(), null));
    }

    /**
     * Query shoot mode Album.
     *
     * @param db database
     * @return shoot mode album cursor
     */
    public static Optional<Cursor> rawQueryShootModeAlbum(SQLiteDatabase db) {
        // Uses the same projection and order as the favorite album, but selects rows with the
        // document-rectify clause from GalleryCommonPhotoModeAlbumSet.
        String whereClause = GalleryCommonPhotoModeAlbumSet.WHERE_CLAUSE_DOC_RECTIFY
                + " AND " + GalleryDataUtils.getGlobalExcludeWhereClause()
                + " AND local_media_id > 0";
        StringBuilder queryStringBuilder = new StringBuilder();

        queryStringBuilder.append("SELECT local_media_id AS ")
                .append(COLUMN_COVER_ID).append(", ").append("_data")
                .append(" AS ").append(COLUMN_COVER_DATA).append(", ")
                .append("media_type")
                .append(" FROM gallery_media WHERE ")
                .append(whereClause)
                .append(" ORDER BY ").append("showDateToken")
                .append(" DESC, ").append("_id")
                .append(" DESC");
        return Optional.ofNullable(GalleryDatabaseUtils.rawQuery(db, queryStringBuilder.toString(), null));
    }

    /**
     * Query location Album.
     *
     * @param db database
     * @return location album cursor
     */
    public static Optional<Cursor> rawQueryLocationAlbum(SQLiteDatabase db) {
        // getLocationWhereClause ends in GROUP BY geo_code, so this inner query returns one row
        // per place with its count. Since MAX is the only aggregate, SQLite takes local_media_id,
        // media_type and _data from that place's newest row, which becomes the cover.
        String rawQuerySql = "SELECT geo_code, count(*) record_count, local_media_id, media_type,"
                + " MAX(showDateToken) showDateToken, _data FROM gallery_media WHERE "
                + getLocationWhereClause();

        // The inner rows are joined to t_geo_dictionary names in the device language, e.g. 'en'
        // from Locale.getDefault(). They are grouped again by geo_code so a place yields one row,
        // then ordered by most photos first and geo_code ascending to break ties.
        StringBuilder geoDicQuerySqlBuilder = new StringBuilder()
                .append("SELECT innerTable.geo_code, geo_name AS ").append(COLUMN_ALBUM_NAME)
                .append(", record_count AS ").append(COLUMN_ALBUM_CAPACITY)
                .append(", local_media_id AS ").append(COLUMN_COVER_ID)
                .append(", _data AS ").append(COLUMN_COVER_DATA)
                .append(", media_type FROM t_geo_dictionary, (").append(rawQuerySql)
                .append(") AS innerTable WHERE t_geo_dictionary.geo_code = innerTable.geo_code")
                .append(" AND language = '").append(Locale.getDefault().getLanguage())
                .append("' GROUP BY t_geo_dictionary.geo_code")
                .append(" ORDER BY record_count DESC, t_geo_dictionary.geo_code ASC ");
        return Optional.ofNullable(GalleryDatabaseUtils.rawQuery(db, geoDicQuerySqlBuilder.toString(),
                (String[]) null));
    }

    /**
     * Query things Album.
     *
     * @param db database
     * @return smart things album cursor
     */
    public static Optional<Cursor> rawQueryThingsAlbum(SQLiteDatabase db, String[] whereArgs) {
        // The leading space and WHERE let this fragment be appended straight after the join
        // condition. whereArgs must hold exactly one category_id.
        StringBuilder innWhereClause = new StringBuilder()
                .append(" WHERE gallery_media.category_id = ? ")
                .append("AND local_media_id > 0 ")
                .append(" AND ")
                .append(GalleryDataUtils.getGlobalExcludeWhereClause());

        // The join can repeat a hash once per image_collection row, so GROUP BY gallery_media.hash
        // returns each picture once. Results are ordered by prob, then by newest showDateToken.
        String rawQuerySql =
                "SELECT local_media_id AS _id, _data FROM gallery_media INNER JOIN image_collection"
                        + " ON gallery_media.hash = image_collection.hash" + innWhereClause
                        + " GROUP BY gallery_media.hash"
                        + " ORDER BY prob DESC, showDateToken DESC";

        return Optional.ofNullable(GalleryDatabaseUtils.rawQuery(db, rawQuerySql, whereArgs));
    }

    /**
     * Query sub things Album.
     *
     * @param db database
     * @return smart sub things album cursor
     */
    public static Optional<Cursor> rawQuerySubThingsAlbum(SQLiteDatabase db, String subCategory) {
        // the sub category is bound as the only argument
        String innerQuerySql = "SELECT hash, prob FROM image_collection WHERE ','||sub_label"
                + " LIKE '%,' || ? || ',%'";

        // The CTE t_image is computed once and serves both as the hash filter inside fromSub and
        // as the join source that supplies prob for ordering.
        StringBuilder queryBuilder = new StringBuilder()
                .append("with t_image AS (").append(innerQuerySql).append(")")
                .append(" SELECT ").append("local_media_id")
                .append(" AS ").append(COLUMN_COVER_ID).append(", ")
                .append("_data").append(" AS ").append(COLUMN_COVER_DATA);

        // The inner select exposes only these gallery_media columns, so the filter clause applied
        // later can refer only to them or to t_image.
        final String fromSub = "SELECT hash, _id, _data, local_media_id, showDateToken, category_id,"
                + " relative_bucket_id, recycleFlag, storage_id, uniqueId, dirty, hdc_unique_id"
                + " FROM gallery_media WHERE hash IN (SELECT hash FROM t_image)";
        // Prefixing a comma to sub_label makes the first label match like the others. A label
        // matches only where a comma follows it, e.g. sub_label 'cat,dog,' becomes ',cat,dog,',
        // which matches '%,dog,%'.
        queryBuilder
                .append(" FROM (").append(fromSub).append(") AS t_media, t_image");
        queryBuilder.append(" WHERE t_media.hash = t_image.hash AND local_media_id > 0");
        // Rows whose category_id is -2 are left out.
        queryBuilder.append(" AND category_id != -2");
        queryBuilder.append(" AND " + LocalClassifyTableOperateHelper.getGalleryFilterClause());
        // group by & order by
        queryBuilder.append(" GROUP BY t_media.hash ORDER BY prob DESC, showDateToken DESC");
        // String.valueOf turns a null subCategory into the text "null" rather than binding SQL
        // NULL.
        return Optional.ofNullable(GalleryDatabaseUtils.rawQuery(db, queryBuilder.toString(),
                new String[]{String.valueOf(subCategory)}));
    }

    /**
     * Query people item.
     *
     * @param db database
     * @return people item cursor
     */
    public static Optional<Cursor> rawQueryPeopleItem(final SQLiteDatabase db,
                                                      final String flagStr, final String[] whereArgs) {
        // The flag comparison is exact and case-sensitive; any other value, including null, builds
        // the plain item list.
        boolean isFirstCover = FIRST_COVER_FLAG.equals(flagStr);
        // innerSql and srcSql each contain one group_tag placeholder. innerSql comes first in the
        // final text, so whereArgs must supply the group tag twice.
        String innerSql = "SELECT hash AS inner_hash, tag_id, face_id, "
                + "scale_x, "
                + "scale_y, "
                + "scale_width, "
                + "scale_height, is_cover" + " "
                + "FROM merge_face WHERE tag_id IN ( SELECT "
                + "tag_id FROM merge_tag WHERE group_tag=?)";

        String srcSql = "SELECT hash FROM merge_face WHERE tag_id IN ( SELECT "
                + "tag_id FROM merge_tag WHERE group_tag=?)";

        // Media rows are restricted to hashes with a face in the group, pass the gallery filter,
        // and have positive local_media_id.
        String executeSql = "SELECT * FROM gallery_media WHERE hash"
                + " IN ( " + srcSql + ")"
                + " AND (" + LocalClassifyTableOperateHelper.getGalleryFilterClause()
                + ") AND local_media_id > 0 ";
        StringBuilder queryBuilder = new StringBuilder().append("SELECT ")
                .append("local_media_id AS _id")
                .append(", _data, MAX(showDateToken)")
                .append(", mime_type, date_modified")
                .append(", datetaken, latitude, longitude");
        // In first-cover mode, face geometry from t and the media size and type are added so the
        // cover can be cropped around the face.
        if (isFirstCover) {
            queryBuilder.append(", t.scale_x, t.scale_y")
                    .append(", t.scale_width, t.scale_height")
                    .append(", width, height, media_type");
        }
        String limitClause;
        if (isFirstCover) {
            limitClause = " LIMIT 1";
        } else {
            limitClause = "";
        }
        // GROUP BY hash collapses rows duplicated by several faces in one picture.
        // MAX(showDateToken) makes SQLite take the bare columns from the newest such row. With
        // LIMIT 1, only the newest picture of the group remains.
        queryBuilder.append(" FROM ( ")
                .append(innerSql)
                .append(") t")
                .append(" INNER JOIN ( ")
                .append(executeSql)
                .append(")")
                .append(" y")
                .append(" ON (").append("y.")
                .append("hash").append(" = t.").append("inner_hash")
                .append(" ) GROUP BY (").append("hash").append(") ORDER BY ")
                .append("showDateToken").append(" DESC, ")
                .append("_id").append(" DESC").append(limitClause);

        return Optional.ofNullable(GalleryDatabaseUtils.rawQuery(db, queryBuilder.toString(), whereArgs));
    }

    /**
     * Query location item.
     *
     * @param db database
     * @return location item cursor
     */
    public static Optional<Cursor> rawQueryLocationItem(final SQLiteDatabase db,
                                                        final String[] whereArgs) {
        // whereArgs holds one geo_code. NULL NOT IN (...) evaluates to NULL, so the explicit IS
        // NULL check is what keeps rows that have no recycleFlag. 1 = 1 is always true and does
        // not change the result.
        String selection = " WHERE geo_code = ? "
                + "AND "
                + BurstUtils.getExcludeBurstNotCoverInSet()
                + " AND (recycleFlag"
                + " NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL) AND  1 = 1 "
                + " AND local_media_id > 0 ";
        // Ties on showDateToken are broken by display name and then by id, both descending.
        String rawQuerySql = "SELECT local_media_id AS _id, _data, mime_type, date_modified, datetaken,"
                + " latitude, longitude FROM gallery_media" + selection
                + " ORDER BY showDateToken DESC, _display_name DESC, _id DESC";

        return Optional.ofNullable(GalleryDatabaseUtils.rawQuery(db, rawQuerySql , whereArgs));
    }

    /**
     * Query favorite item.
     *
     * @param db database
     * @return favorite item cursor
     */
    public static Optional<Cursor> rawQueryFavoriteItem(final SQLiteDatabase db) {
        // Builds the standard item projection with local_media_id exposed as _id.
        StringBuilder queryBuilder = new StringBuilder()
                .append("SELECT ").append("local_media_id").append(" AS ").append("_id")
                .append(", ").append("_data").append(", ").append("mime_type")
                .append(", ").append("date_modified").append(", ")
                .append("datetaken")
                .append(", ").append("latitude").append(", ").append("longitude");
        // Uses the same filter as rawQueryFavoriteAlbum, so the item list matches the album its
        // cover came from.
        String whereClause = "is_hw_favorite == 1"
                + " AND " + GalleryDataUtils.getGlobalExcludeWhereClause()
                + " AND local_media_id > 0 ";
        queryBuilder.append(" FROM ").append("gallery_media")
                .append(" WHERE ")
                .append(whereClause)
                .append(" ORDER BY ").append("showDateToken")
                .append(" DESC, ").append("_id")
                .append(" DESC");
        return Optional.ofNullable(GalleryDatabaseUtils.rawQuery(db, queryBuilder.toString(), null));
    }

    /**
     * Query shoot mode item.
     *
     * @param db database
     * @return shoot mode item cursor
     */
    public static Optional<Cursor> rawQueryShootModeItem(final SQLiteDatabase db) {
        StringBuilder queryBuilder = new StringBuilder()
                .append("SELECT ").append("local_media_id").append(" AS ").append("_id")
                .append(", ").append("_data").append(", ").append("mime_type")
                .append(", ").append("date_modified").append(", ")
                .append("datetaken")
                .append(", ").append("latitude").append(", ").append("longitude");
        // Uses the same filter as rawQueryShootModeAlbum.
        String whereClause = GalleryCommonPhotoModeAlbumSet.WHERE_CLAUSE_DOC_RECTIFY
                + " AND " + GalleryDataUtils.getGlobalExcludeWhereClause()
                + " AND local_media_id > 0 ";

        queryBuilder.append(" FROM ").append("gallery_media")
                .append(" WHERE ")
                .append(whereClause)
                .append(" ORDER BY ").append("showDateToken")
                .append(" DESC, ").append("_id")
                .append(" DESC");
        return Optional.ofNullable(GalleryDatabaseUtils.rawQuery(db, queryBuilder.toString(), null));
    }

    /**
     * Query things item.
     *
     * @param db database
     * @return things item cursor
     */
    public static Optional<Cursor> rawQueryThingsItem(final SQLiteDatabase db, final String[] whereArgs) {
        StringBuilder queryBuilder = new StringBuilder()
                .append("SELECT ").append("local_media_id").append(" AS ").append("_id")
                .append(", ").append("_data").append(", ").append("mime_type")
                .append(", ").append("date_modified").append(", ")
                .append("datetaken")
                .append(", ").append("latitude").append(", ").append("longitude");
        // whereArgs must give the category id twice, first for gallery_media.category_id and then
        // for image_collection. GROUP BY hash is part of this string, so it lands before the ORDER
        // BY appended below.
        String whereClause = "category_id = ? AND hash in "
                + "(SELECT hash FROM image_collection WHERE "
                + "category_id = ?)"
                + " AND " + LocalClassifyTableOperateHelper.getGalleryFilterClause() + " GROUP BY hash";

        queryBuilder.append(" FROM ").append("gallery_media")
                .append(" WHERE local_media_id > 0 ")
                .append(" AND " + whereClause)
                .append(" ORDER BY ").append("showDateToken")
                .append(" DESC, ").append("_id")
                .append(" DESC");
        return Optional.ofNullable(GalleryDatabaseUtils.rawQuery(db, queryBuilder.toString(), whereArgs));
    }

    /**
     * Query sub things item.
     *
     * @param db database
     * @return sub things item cursor
     */
    public static Optional<Cursor> rawQuerySubThingsItem(final SQLiteDatabase db, final String[] whereArgs) {
        // the sub category is bound as the only argument
        String innerQuerySql = "SELECT hash FROM image_collection"
                + " WHERE ','||sub_label LIKE '%,' || ? || ',%'";
        // Builds the standard item projection.
        StringBuilder queryBuilder = new StringBuilder()
                .append("SELECT ").append("local_media_id").append(" AS ").append("_id")
                .append(", ").append("_data").append(", ").append("mime_type")
                .append(", ").append("date_modified").append(", ")
                .append("datetaken")
                .append(", ").append("latitude").append(", ").append("longitude");
        // The sub-label match works as in rawQuerySubThingsAlbum, and category_id -2 rows are left
        // out.
        String whereClause = "hash IN (" + innerQuerySql + ")"
                + " AND local_media_id > 0"
                + " AND category_id != -2"
                + " AND " + LocalClassifyTableOperateHelper.getGalleryFilterClause();

        queryBuilder.append(" FROM ").append("gallery_media")
                .append(" WHERE ")
                .append(whereClause)
                .append(" GROUP BY ").append("hash")
                .append(" ORDER BY ").append("showDateToken")
                .append(" DESC, ").append("_id")
                .append(" DESC");

        // Only whereArgs[0] is bound. A null or empty array throws before any query runs, and a
        // null first element is bound as the text "null".
        return Optional.ofNullable(GalleryDatabaseUtils.rawQuery(db, queryBuilder.toString(),
                new String[]{String.valueOf(whereArgs[0])}));
    }

    /**
     * Builds the text placed after WHERE in the location album query. It starts with a space and
     * ends with GROUP BY geo_code, so a caller may append only clauses that can follow a GROUP BY.
     * Both the empty-string and NULL checks are needed to drop media that have no place code.
     */
    private static String getLocationWhereClause() {
        String exceptBurstCover = " AND " + BurstUtils.getExcludeBurstNotCoverInSet();
        String selection = "geo_code !='' AND geo_code"
                + " IS NOT NULL AND " + GalleryDataUtils.getGlobalExcludeWhereClause()
                + exceptBurstCover
                + " GROUP BY geo_code";
        return " " + "local_media_id > 0 " + "AND " + selection;
    }
}
