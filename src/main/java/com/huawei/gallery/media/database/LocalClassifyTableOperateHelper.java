/*
 * Builds raw SQLite statements over gallery_media, merge_face, merge_tag, face and tag and runs
 * them, mostly through GalleryDatabaseUtils.rawQuery, so provider code can read people albums,
 * face groups, cover faces and story pictures. Fragment constants and filter builders are glued
 * together by string concatenation, and the query methods wrap them with the caller's projection,
 * selection, sort order and arguments. Positional '?' placeholders are bound in the order they
 * appear in the final text, so each method's argument array must follow that order. Group tags
 * split by '|' become inline, quote-escaped literals through getMultiTagClause instead of bound
 * arguments.
 */
package com.huawei.gallery.media.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryDataUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.classify.ClassifyTypeDefine;
import com.huawei.gallery.feature.galleryvision.utils.PortraitCoverUtils;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.classifymerge.QueryUtils;
import com.huawei.gallery.provider.GalleryProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class LocalClassifyTableOperateHelper {
    private static final String AS = " AS ";
    public static final String ASC = " ASC";
    /**
     * Counts each photo once per group even when several faces of the same group appear on it,
     * because faces are counted by distinct hash.
     */
    public static final String BOTH_COUNT = "count(DISTINCT t.hash) as both_count";
    public static final String BOTH_SORT = "sort_key DESC, both_count DESC, tag_name ASC";
    public static final String CLOUD_COUNT_DESC = "cloud_count DESC";
    /**
     * The NORMAL pair counts a photo for one side only, while the PRIORITY pair also counts
     * file_type 3 rows, so such a photo adds to both cloud_count and local_count.
     */
    public static final String CLOUD_NORMAL_COUNT = " count(DISTINCT (case when t.file_type = 2 then t.hash end)) as cloud_count";
    public static final String CLOUD_PRIORITY_COUNT = " count(DISTINCT (case when t.file_type = 2 or t.file_type = 3 then t.hash end)) as cloud_count";
    public static final String COMMA = ", ";
    /**
     * A selection for gallery_media rows with a uniqueId and media_type 1 whose recycleFlag is
     * NULL or outside the listed values; the NULL test is needed because NOT IN is not true for a
     * NULL flag.
     */
    public static final String CLOUD_PHOTO_SELECTION = "uniqueId IS NOT NULL AND media_type = 1 AND (recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)";
    public static final String DESC = " DESC";
    public static final String DISTINCT_HASH = "distinct_media";
    /**
     * Computed once when the class loads, so the portrait category condition is fixed from then
     * on.
     */
    public static final String FACE_CATEGORY_WHERE = " ( category_cloud_portrait = 0 OR " + ClassifyTypeDefine.getPortraitCategoryStr() + ")";
    /**
     * Ends with two closing parentheses: one closes the tag_id IN list and the other closes a
     * parenthesis the caller opens before it, so it must be appended after an open '('. It holds
     * one group_tag placeholder.
     */
    public static final String FACE_INNER_JOIN = " SELECT hash AS inner_hash, tag_id, face_id, scale_width, scale_height, is_cover, beauty_score, beauty_bounder FROM merge_face WHERE tag_id IN ( SELECT tag_id FROM merge_tag WHERE group_tag=?))";
    public static final String FACE_JOIN = " SELECT hash FROM merge_face WHERE tag_id IN ( SELECT tag_id FROM merge_tag WHERE group_tag=?))";
    /**
     * Cover score: the face area, plus beauty_score times 1000, plus is_cover times 10000. For
     * example, width 0.2 and height 0.3 with beauty_score 0.5 and is_cover 1 give 0.06 + 500 +
     * 10000 = 10500.06, which beats is_cover 0 with beauty_score 9 (9000 plus the area).
     */
    public static final String FACE_MAX_SCORE_COVER = "MAX(t.scale_width * t.scale_height + t.beauty_score * 1000 + t.is_cover * 10000) max_score ";
    /**
     * Keeps groups that have photos, and also groups with a photo_count of 0 whose faces have
     * file_type 1 or 3, limited to album_type 0. It starts with "where" so it can be passed as the
     * selection of getFaceSetCache.
     */
    public static final String FACE_SET_CACHE_SELECTION =  " where (merge_tag.photo_count > 0 or (merge_tag.photo_count = 0 and (merge_face.file_type = 1 or merge_face.file_type = 3))) and merge_tag.album_type = 0";
    public static final String FACE_STANDARD_SORT = "sort_key DESC, tag_name ASC";
    public static final String FILTER_PORTRAIT_MERGE_FACE_CLAUSE = "hash IN (SELECT hash FROM merge_face WHERE tag_id IN ( SELECT tag_id FROM merge_tag WHERE group_tag=?))";
    public static final String FILTER_TAGID_MERGE_FACE_CLAUSE = "hash IN (SELECT hash FROM merge_face WHERE tag_id = ? )";
    private static final String FROM_GALLERY_MEDIA = " FROM gallery_media";
    private static final String FROM_MERGE_TAG = " FROM merge_tag ";
    private static final String GROUP_BY_CLAUSE = " GROUP BY ";
    private static final String HASH_NOT_NULL = " AND hash NOT NULL ";
    /**
     * Begins with IN rather than a column, so a caller must put a column such as hash in front of
     * the text built from it.
     */
    private static final String IN_SELECT_SQL_PREFIX = " IN (SELECT DISTINCT hash FROM gallery_media WHERE ";
    /**
     * The JOINT constants are ANDed together in getCloudLocalTag to pair a merge_face row with a
     * face row of the same single-face photo.
     */
    private static final String JOINT = "face.total_face = 1";
    private static final String JOINT_ME = "merge_face.hash = face.hash";
    private static final String JOINT_ME_ID = "merge_face.face_id = face.face_id";
    private static final String JOINT_ME_TI_DIF = "merge_face.tag_id != face.tag_id";
    private static final String JOINT_TI_TIF = "face.tag_id in (select tag_id from merge_tag where is_cloud = 0)";
    private static final String JOINT_TI_TIM = "merge_face.tag_id in (select tag_id from merge_tag where is_cloud = 1 and (local_tag = ''        or local_tag is null))";
    public static final String LOCAL_COUNT_DESC = "local_count DESC";
    public static final String LOCAL_NORMAL_COUNT = " count(DISTINCT (case when t.file_type = 1 then t.hash end)) as local_count";
    public static final String LOCAL_PRIORITY_COUNT = " count(DISTINCT (case when t.file_type = 1 or t.file_type = 3 then t.hash end)) as local_count";
    public static final String MAX_MAX_SCORE_FACE = "MAX(scale_width * scale_height + beauty_score * 1000 + is_cover * 10000 ) AS max_score ";
    private static final String MAX_SCORE_FACE = "(scale_width * scale_height + beauty_score * 1000 + is_cover * 10000 ) AS max_score ";
    /**
     * Both NEW orders sort on photo_count and local_count, and the ORIGINAL orders sort on
     * cloud_count and local_count, so the projection used with them must produce those aliases.
     */
    public static final String NEW_SORT_CLOUD = "photo_count DESC, local_count DESC, sort_key DESC, tag_name ASC";
    public static final String NEW_SORT_LOCAL = "local_count DESC, photo_count DESC, sort_key DESC, tag_name ASC";
    public static final String ORDER_CLAUSE = "showDateToken DESC, _id DESC";
    private static final String ORDER_GROUP_BY = " ORDER BY ";
    public static final String ORIGINAL_SORT_CLOUD = "cloud_count DESC, local_count DESC, sort_key DESC, tag_name ASC";
    public static final String ORIGINAL_SORT_LOCAL = "local_count DESC, cloud_count DESC, sort_key DESC, tag_name ASC";
    public static final String PORTRAIT_DISTINCT_HASH = "portrait_distinct_media";
    public static final String PORTRAIT_SUMMARY_STORY_ALBUM_PICTURES = "story_summary_pictures_choose";
    public static final String QUERY_MAX_COVER_CACHE_WITH_TAG = "query_max_cover_cache_with_tag";
    public static final String QUERY_PEOPLE_ALBUM_MEDIA_ITEM = "query_people_album_media_item";
    public static final String QUERY_PEOPLE_ALBUM_MEDIA_ITEM_WITH_TAG = "query_people_album_media_item_with_tag";
    public static final String QUERY_PEOPLE_GROUP_ALBUM_MEDIA_ITEM = "query_people_group_album_media_item";
    public static final String QUERY_PEOPLE_TIME_BUCKET_MEDIA_ITEM = "query_people_time_bucket_media_item";
    private static final String RPAREN = ")";
    public static final String SAME_GROUP_MERGE_TAG_COUNT = " count(DISTINCT merge_tag.tag_id) AS same_group_tag_count";
    public static final String SAME_GROUP_TAG_COUNT = " count(DISTINCT t.tag_id) AS same_group_tag_count";
    public static final String SDK_CLOUD_COUNT = " count(DISTINCT (case when t.file_type = 2 or t.file_type = 3 then t.hash end)) as sdk_cloud_count";
    private static final String SELECT = "SELECT ";
    /**
     * Despite its name this is only the AND connector between two WHERE conditions.
     */
    private static final String SELECT_DISTINCT_HASH_SQL_SUFFIX = " AND ";
    public static final String TAGID_GROUPTAG_CLAUSE = "tag_id IN ( SELECT tag_id FROM merge_tag WHERE group_tag=?)";
    private static final String TAG = LogTags.getLocalClassifyTag("LocalClassifyTableOperateHelper");
    /**
     * Holds three placeholders, bound in order as a lower bound followed by an inclusive start and
     * an inclusive end.
     */
    public static final String TIME_START_END_CLAUSE = "showDateToken > ? AND showDateToken >= ? AND showDateToken <= ?";

    /**
     * Returns a parenthesised derived table with one row per hash for photos showing a face of the
     * bound group_tag, after the screenshot and global exclusions. The single '?' comes first in
     * the text, so it takes the first bound argument. In SQLite the bare columns of each group
     * come from the row holding the MAX(showDateToken), so _id and the other fields describe the
     * newest copy of that hash.
     */
    private static String getDistinctHashViewPortrait() {
        StringBuilder line = new StringBuilder();
        line.append("(SELECT ");
        line.append(" MAX(showDateToken) AS showDateToken");
        line.append(COMMA);
        line.append("hash");
        line.append(COMMA);
        line.append("media_type");
        line.append(COMMA);
        line.append("_display_name");
        line.append(COMMA);
        line.append("category_id");
        line.append(COMMA);
        line.append("category_cloud_portrait");
        line.append(COMMA);
        line.append("recycleFlag");
        line.append(COMMA);
        line.append("relative_bucket_id");
        line.append(COMMA);
        line.append("_id");
        line.append(COMMA);
        line.append("is_hw_burst");
        line.append(COMMA);
        line.append("bucket_id");
        line.append(COMMA);
        line.append("day_mode");
        line.append(COMMA);
        line.append("storage_id");
        line.append(COMMA);
        line.append("uniqueId");
        line.append(COMMA);
        line.append("albumId");
        line.append(COMMA);
        line.append("hdc_unique_id");
        line.append(COMMA);
        line.append("dirty");
        line.append(" FROM ");
        line.append("gallery_media");
        // INDEXED BY forces the hash index, and SQLite rejects the statement if that index does
        // not exist.
        line.append(" INDEXED BY gallery_media_hash_index");
        line.append(" WHERE ");
        line.append(FILTER_PORTRAIT_MERGE_FACE_CLAUSE);
        line.append(SELECT_DISTINCT_HASH_SQL_SUFFIX);
        line.append(getGalleryFilterClause());
        line.append(" GROUP BY ");
        line.append("hash");
        line.append(RPAREN);
        return line.toString();
    }

    /**
     * Works like getDistinctHashViewPortrait but filters with the literal multi-tag clause, so it
     * holds no placeholders and every photo must show all tags of the group.
     */
    private static String getDistinctHashViewGroup(String tag) {
        StringBuilder line = new StringBuilder();
        line.append("(SELECT ");
        line.append(" MAX(showDateToken) AS showDateToken");
        line.append(COMMA);
        line.append("hash");
        line.append(COMMA);
        line.append("media_type");
        line.append(COMMA);
        line.append("_display_name");
        line.append(COMMA);
        line.append("category_id");
        line.append(COMMA);
        line.append("category_cloud_portrait");
        line.append(COMMA);
        line.append("recycleFlag");
        line.append(COMMA);
        line.append("relative_bucket_id");
        line.append(COMMA);
        line.append("_id");
        line.append(COMMA);
        line.append("is_hw_burst");
        line.append(COMMA);
        line.append("bucket_id");
        line.append(COMMA);
        line.append("day_mode");
        line.append(COMMA);
        line.append("storage_id");
        line.append(COMMA);
        line.append("uniqueId");
        line.append(COMMA);
        line.append("albumId");
        line.append(COMMA);
        line.append("dirty");
        line.append(COMMA);
        line.append("hdc_unique_id");
        line.append(" FROM ");
        line.append("gallery_media");
        line.append(" INDEXED BY gallery_media_hash_index ");
        line.append(" WHERE ");
        line.append(getMultiTagClause(tag));
        line.append(SELECT_DISTINCT_HASH_SQL_SUFFIX);
        line.append(getGalleryFilterClause());
        line.append(" GROUP BY ");
        line.append("hash");
        line.append(RPAREN);
        return line.toString();
    }

    /**
     * Same as getGalleryFilterClause, plus the portrait category condition, which keeps rows whose
     * cloud portrait flag is 0 or that match the portrait categories.
     */
    public static String getFaceGalleryFilterClause() {
        StringBuilder builder = new StringBuilder();
        builder.append(FACE_CATEGORY_WHERE);
        builder.append(" AND relative_bucket_id NOT IN (");
        // The bucket id of the screenshots folder is inserted as text, so rows from that folder
        // never pass the filter.
        builder.append(GalleryUtils.getBucketIdByString("/Pictures/Screenshots"));
        builder.append(") AND ");
        builder.append(GalleryDataUtils.getGlobalExcludeWhereClause());
        return builder.toString();
    }

    /**
     * Condition a gallery_media row must meet to count as visible: not in the screenshots bucket
     * and not caught by the global exclude clause. It has no placeholders.
     */
    public static String getGalleryFilterClause() {
        StringBuilder builder = new StringBuilder();
        builder.append("relative_bucket_id NOT IN (");
        builder.append(GalleryUtils.getBucketIdByString("/Pictures/Screenshots"));
        builder.append(") AND ");
        builder.append(GalleryDataUtils.getGlobalExcludeWhereClause());
        return builder.toString();
    }

    /**
     * Builds the opposite test of the face filter: a row is invalid if it lies in the screenshots
     * bucket, has one of the listed recycle flags, or matches the hidden-album clause.
     */
    public static String getInvalidGalleryFilterClause() {
        String hiddenClause = GalleryAlbum.getIncludeHiddenWhereClause();
        StringBuilder builder;
        // An empty clause or the constant "1 = 1" is left out, because ORing "1 = 1" would mark
        // every row as invalid.
        if (TextUtils.isEmpty(hiddenClause) || TextUtils.equals("1 = 1", hiddenClause)) {
            builder = new StringBuilder();
            builder.append(" ( relative_bucket_id IN (");
            builder.append(GalleryUtils.getBucketIdByString("/Pictures/Screenshots"));
            builder.append(") OR (recycleFlag IN (2, -1, 1, -2, -4)) ) ");
            return builder.toString();
        }
        builder = new StringBuilder();
        builder.append(" ( relative_bucket_id IN (");
        builder.append(GalleryUtils.getBucketIdByString("/Pictures/Screenshots"));
        builder.append(") OR (recycleFlag IN (2, -1, 1, -2, -4)) OR ");
        builder.append(hiddenClause);
        builder.append(" ) ");
        return builder.toString();
    }

    /**
     * Selects hashes that have at least one invalid copy and no copy passing
     * getFaceGalleryFilterClause. For example, a photo stored only in screenshots is selected, but
     * if another copy with the same hash sits in a normal bucket it is dropped by the NOT IN part.
     */
    public static String getGalleryMediaFilterInvalidSelection() {
        StringBuilder builder = new StringBuilder();
        builder.append(IN_SELECT_SQL_PREFIX);
        builder.append(getInvalidGalleryFilterClause());
        builder.append(HASH_NOT_NULL);
        builder.append(") AND hash NOT IN ( ");
        builder.append(SELECT);
        builder.append("DISTINCT hash");
        builder.append(FROM_GALLERY_MEDIA);
        builder.append(" WHERE ");
        builder.append(getFaceGalleryFilterClause());
        builder.append(HASH_NOT_NULL);
        builder.append(RPAREN);
        return builder.toString();
    }

    /**
     * Returns the distinct merge_face hashes that satisfy the multi-tag clause, or an empty string
     * for a null or empty group.
     */
    private static String getGroupMergeFaceFilterInnerJoin(String tagGroup) {
        if (TextUtils.isEmpty(tagGroup)) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        builder.append(" SELECT DISTINCT hash AS inner_hash ");
        builder.append(" FROM merge_face WHERE ");
        builder.append(getMultiTagClause(tagGroup));
        return builder.toString();
    }

    /**
     * Wraps the inner selection as "hash in (...)" so it can be ANDed into a gallery_media
     * selection.
     */
    public static String getGroupMergeFaceFilter(String tagGroup) {
        StringBuilder builder = new StringBuilder();
        builder.append("hash in ( ");
        builder.append(getGroupMergeFaceFilterInnerJoin(tagGroup));
        builder.append(" )");
        return builder.toString();
    }

    // Every tag of the '|'-joined group must be on the photo, whose face count equals the number of tags (or is 0).
    public static String getMultiTagClause(String tagGroup) {
        // Each tag becomes its own IN subquery, and the subqueries are ANDed, so a photo must
        // match all of them. For "a|b", the two subqueries test group_tag 'a' and 'b', each with
        // total_face 0 or 2; a null or empty group gives an empty string.
        StringBuilder sb = new StringBuilder();
        List<String> tagList = getAllTagListFromJointTag(tagGroup);
        int size = tagList.size();
        for (int i = 0; i < size; i++) {
            StringBuilder sub = new StringBuilder();
            sub.append("hash IN ( SELECT hash FROM merge_face face, merge_tag tag ");
            sub.append(" WHERE (tag.group_tag = '");
            // Doubling single quotes keeps a tag such as O'Neil inside the SQL string literal.
            sub.append(tagList.get(i).replace("'", "''"));
            sub.append("') AND ");
            sub.append(" face.photo_type != 3 AND ");
            sub.append(" (face.tag_id = tag.tag_id) ");
            sub.append(" AND ");
            sub.append(" (face.total_face = 0 OR face.total_face = ");
            // The expected face total counts only '|' separators, while splitting also breaks on
            // commas, so "a,b" produces two subqueries that each require total_face 1.
            sub.append(getAppearTimesOfChar(tagGroup, '|') + 1);
            sub.append(" )) ");
            if (i < size - 1) {
                sb.append(sub);
                sb.append(" AND ");
            } else {
                sb.append(sub);
            }
        }
        return sb.toString();
    }

    // The first selection argument is the joint group tag, the remaining ones bind the limit.
    public static Cursor rawQueryPeopleGroupAlbumMediaItemInfo(SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // An empty selectionArgs array fails here, because the copy size becomes -1 and the array
        // cannot be created.
        String columns = QueryUtils.translateStringArrayToString(projection);
        String groupTag = selectionArgs[0];
        String[] _selectionArgs = new String[(selectionArgs.length - 1)];
        System.arraycopy(selectionArgs, 1, _selectionArgs, 0, selectionArgs.length - 1);
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append(columns);
        sb.append(FROM_GALLERY_MEDIA);
        sb.append(" where ");
        // The group tag is embedded as a literal, so only the copied arguments are bound: first
        // the placeholders of selection, then the limit offset and count.
        sb.append(getMultiTagClause(groupTag));
        sb.append(" and (");
        sb.append(selection);
        sb.append(")  ");
        sb.append(ORDER_GROUP_BY);
        sb.append(sortOrder);
        sb.append(" limit ?, ? ");
        return GalleryDatabaseUtils.rawQuery(db, sb.toString(), _selectionArgs);
    }

    /**
     * Only selectionArgs[0] is read, as the '|'-joined group for the derived table; the statement
     * is run with no bound arguments, so selection must not contain placeholders.
     */
    public static Cursor rawGroupQueryDistinctHashGroupData(SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String columns = QueryUtils.translateStringArrayToString(projection);
        StringBuilder sb = new StringBuilder();
        sb.append(SELECT);
        sb.append(columns);
        sb.append(" FROM ");
        sb.append(getDistinctHashViewGroup(selectionArgs[0]));
        sb.append(" WHERE (");
        sb.append(selection);
        sb.append(")  ");
        sb.append(ORDER_GROUP_BY);
        sb.append(sortOrder);
        return GalleryDatabaseUtils.rawQuery(db, sb.toString(), null);
    }

    /**
     * The derived table's group_tag placeholder comes before those of selection, so selectionArgs
     * must start with the group tag and then give selection's values.
     */
    public static Cursor rawQueryPortraitDistinctHashGroupData(SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String columns = QueryUtils.translateStringArrayToString(projection);
        StringBuilder sb = new StringBuilder();
        sb.append(SELECT);
        sb.append(columns);
        sb.append(" FROM ");
        sb.append(getDistinctHashViewPortrait());
        sb.append(" WHERE (");
        sb.append(selection);
        sb.append(")  ");
        sb.append(ORDER_GROUP_BY);
        sb.append(sortOrder);
        return GalleryDatabaseUtils.rawQuery(db, sb.toString(), selectionArgs);
    }

    /**
     * Adds the merge_face columns from alias t to the projection. Placeholders appear in this
     * order: the group tag of FACE_INNER_JOIN, the group tag of FACE_JOIN, selection's values,
     * then the limit offset and count.
     */
    public static Cursor rawQueryPeopleAlbumMediaItemInfo(SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String mergeFaceColumns = ", t.tag_id, t.face_id, t.scale_width, t.scale_height, t.is_cover, t.beauty_bounder";
        String columns = QueryUtils.translateStringArrayToString(projection) + mergeFaceColumns;
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append(columns);
        sb.append(" FROM (");
        sb.append(FACE_INNER_JOIN);
        sb.append(" t INNER JOIN ");
        sb.append("( SELECT * FROM gallery_media WHERE ");
        sb.append("hash IN (");
        sb.append(FACE_JOIN);
        sb.append(SELECT_DISTINCT_HASH_SQL_SUFFIX);
        sb.append("(");
        sb.append(selection);
        sb.append(")  ");
        sb.append(ORDER_GROUP_BY);
        sb.append(sortOrder);
        sb.append(" limit ?, ? ");
        return GalleryDatabaseUtils.rawQuery(db, sb.toString(), selectionArgs);
    }

    /**
     * The caller's selection is placed in the join's ON condition together with the hash match,
     * and its placeholders follow the group tag bound by FACE_INNER_JOIN. GROUP BY hash returns
     * one row per photo even when several faces of the group are on it, ordered newest first with
     * gallery_media._id breaking ties.
     */
    public static Cursor rawQueryPeopleTimeBucketMediaItemInfo(SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String mergeFaceColumns = ", t.tag_id, t.face_id, t.scale_width, t.scale_height, t.is_cover, t.beauty_bounder";
        String columns = QueryUtils.translateStringArrayToString(projection) + mergeFaceColumns;
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append(columns);
        sb.append(" FROM ");
        sb.append("gallery_media inner join (");
        sb.append(FACE_INNER_JOIN);
        sb.append(" t on ");
        sb.append(selection);
        sb.append(" and ");
        sb.append("gallery_media.hash = t.inner_hash ");
        sb.append(" GROUP BY ");
        sb.append("hash");
        sb.append(" ORDER BY ");
        sb.append("showDateToken DESC, gallery_media._id DESC");
        return GalleryDatabaseUtils.rawQuery(db, sb.toString(), selectionArgs);
    }

    /**
     * Groups merge_face rows of the bound group_tag that have a non-empty unique_id; because the
     * join already limits the rows to one group_tag, at most one row comes back. A null queryInfo
     * leaves both the projection and the arguments null.
     */
    public static Cursor rawQueryMaxBeautyScoreCoverCacheOfSameGroupTagId(SQLiteDatabase db, GalleryProvider.QueryInfo queryInfo) {
        String[] columns = null;
        String[] selectionArgs = null;
        if (queryInfo != null) {
            selectionArgs = queryInfo.getSelectArgs();
        }
        if (queryInfo != null) {
            columns = queryInfo.getProjectionIn();
        }
        StringBuilder sb = new StringBuilder();
        sb.append(SELECT);
        sb.append(QueryUtils.translateStringArrayToString(columns));
        sb.append(" FROM merge_face ");
        sb.append(" join merge_tag on (merge_face.tag_id = merge_tag.tag_id ");
        sb.append(" AND  merge_tag.album_type = 0 and merge_tag.group_tag = ? ) ");
        sb.append(" where merge_face.unique_id IS NOT NULL and merge_face.unique_id != ''  GROUP BY merge_tag.group_tag ");
        return GalleryDatabaseUtils.rawQuery(db, sb.toString(), selectionArgs);
    }

    /**
     * Gives one row for each album_type 0 merge_tag row of the bound group_tag that has photos and
     * whose album_cover hash matches a gallery_media row outside the listed recycle flags;
     * cover_face_id is exposed as face_id.
     */
    public static Cursor rawQueryPeopleAlbumMediaItemInfoFromTag(SQLiteDatabase db, String[] projection, String[] selectionArgs) {
        String mergeFaceColumns = ", t.tag_id" + ", t.face_id";
        String columns = QueryUtils.translateStringArrayToString(projection) + mergeFaceColumns;
        StringBuilder sb = new StringBuilder();
        sb.append(SELECT);
        sb.append(columns);
        sb.append(" FROM ");
        sb.append("(SELECT album_cover, tag_id, cover_face_id as face_id FROM merge_tag");
        sb.append(" WHERE group_tag = ? and photo_count > 0 and album_type = 0) t ");
        sb.append(" inner join (SELECT * FROM gallery_media " + "WHERE (recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL) )" + " t2 on t.album_cover = t2.hash");
        return GalleryDatabaseUtils.rawQuery(db, sb.toString(), selectionArgs);
    }

    /**
     * Counts occurrences of c and returns 0 for null or empty input; for "a|b|c" and '|' it
     * returns 2.
     */
    public static int getAppearTimesOfChar(String str, char c) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        int count = 0;
        for (char tmp : str.toCharArray()) {
            if (tmp == c) {
                count++;
            }
        }
        return count;
    }

    /**
     * Treats '|' and ',' alike as separators. Java's split drops trailing empty pieces but keeps
     * leading ones, so "a|b|" gives [a, b] and "|a" gives ["", a]; null or empty input gives an
     * empty list.
     */
    private static List<String> getAllTagListFromJointTag(String tags) {
        List<String> tagList = new ArrayList<>(1);
        if (TextUtils.isEmpty(tags)) {
            return tagList;
        }
        try {
            String[] tagArray = tags.replace('|', ',').split(",");
            for (int i = 0; i < tagArray.length; i++) {
                tagList.add(tagArray[i]);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            GalleryLog.error(TAG, "getAllTagListFromJointTag fail");
        }
        return tagList;
    }

    /**
     * Joins face with gallery_media on hash, using the caller's selection with no bound arguments;
     * returns null, not an empty cursor, when db is null.
     */
    public Cursor getNoExtractedFace(SQLiteDatabase db, String[] projection, String selection, String sortOrder) {
        if (db != null) {
            return db.query("face INNER JOIN gallery_media ON face.hash = gallery_media.hash", projection, selection, null, null, null, sortOrder);
        }
        GalleryLog.warning(TAG, "getNoExtractedFace db is null");
        return null;
    }

    /**
     * Returns only non-empty feature blobs of face rows joined to media, oldest first. limit is
     * appended as raw text, and selectionArgs bind only the placeholders in selection.
     */
    public static Cursor getClusteredFaceFeature(SQLiteDatabase db, String selection, String[] selectionArgs, String limit) {
        StringBuilder sb = new StringBuilder();
        sb.append(SELECT);
        sb.append("features");
        sb.append(" FROM ");
        sb.append("face, gallery_media");
        sb.append(" WHERE ");
        sb.append("face.hash=gallery_media.hash");
        sb.append(" AND ");
        sb.append("features is not NULL AND LENGTH(features)!=0");
        sb.append(" AND ");
        sb.append(selection);
        sb.append(" ORDER BY ");
        sb.append("showDateToken");
        sb.append(" limit ").append(limit);
        return GalleryDatabaseUtils.rawQuery(db, sb.toString(), selectionArgs);
    }

    /**
     * The caller supplies everything after the SELECT keyword, including the FROM clause, and
     * nothing is bound.
     */
    public Cursor getCategoryThing(SQLiteDatabase db, String sql) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT").append("  ").append(sql);
        return GalleryDatabaseUtils.rawQuery(db, sb.toString(), null);
    }

    /**
     * Builds one row per group_tag from merge_face joined to album_type 0 merge_tag rows, so tags
     * without faces are dropped by the inner join. show_count is the number of distinct photos,
     * and the MAX cover score picks, through SQLite's bare-column rule, the face and scale fields
     * of the best face.
     */
    public Cursor getFaceSet(SQLiteDatabase db, GalleryProvider.QueryInfo queryInfo, String sortOrder) {
        GalleryLog.debug(TAG, "whether support Portrait Cover Selection:" + PortraitCoverUtils.isSupportPortraitCoverSelection());
        String selection = "";
        if (queryInfo != null) {
            selection = queryInfo.getSelection();
        }
        if (sortOrder == null) {
            // A caller's sortOrder is given without the ORDER BY keyword, which is added here;
            // only the null case falls back to naming, then photo count, then name.
            sortOrder = "ORDER BY sort_key DESC, show_count DESC, tag_name ASC";
        } else {
            sortOrder = ORDER_GROUP_BY + sortOrder;
        }
        if (TextUtils.isEmpty(selection)) {
            selection = "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT t.group_tag, t.tag_name, t.relationship, count(DISTINCT t.hash) as show_count, ");
        // Extra projection columns are inserted before the fixed ones, so they can add aliases
        // such as cloud_count or local_count from the count constants.
        if (!(queryInfo == null || queryInfo.getProjectionIn() == null)) {
            sb.append(String.join(COMMA, queryInfo.getProjectionIn()));
            sb.append(COMMA);
        }
        sb.append("t.photo_count, t.album_cover, t.tag_id, t.hash, t.cover_face_id, t.cover_tag_id, t.dirty, ");
        sb.append(FACE_MAX_SCORE_COVER);
        sb.append(COMMA);
        sb.append("t.face_id, t.scale_width, t.scale_height, t.photo_type, t.scale_x, t.scale_y, ");
        sb.append("t.cover_scale_x, t.cover_scale_y, t.cover_scale_width, t.cover_scale_height, t.cover_beauty_bounder, ");
        sb.append("t.is_cover, t.beauty_bounder, ");
        sb.append("t.file_type");
        // sort_key is 1 when the group has a relationship or a non-empty name and 0 otherwise, so
        // labelled people sort ahead of unnamed clusters.
        sb.append(", (CASE WHEN (t.relationship IS NOT NULL AND length(t.relationship) > 0) THEN 1 ELSE CASE WHEN length(tag_name)>0 THEN 1 ELSE 0 END END) as sort_key ");
        sb.append("FROM( SELECT merge_face.hash,  merge_face.face_id, merge_face.scale_width, merge_face.beauty_bounder, merge_face.beauty_score, merge_face.scale_height, merge_face.photo_type, merge_face.is_cover, merge_face.unique_id, ");
        sb.append(" merge_face.file_type,  merge_face.scale_x, merge_face.scale_y, ");
        sb.append(" merge_tag.cover_scale_x, merge_tag.cover_scale_y, merge_tag.cover_scale_width, merge_tag.cover_scale_height, ");
        sb.append(" merge_tag.cover_beauty_bounder, merge_tag.tag_name,merge_tag.tag_id, merge_tag.user_operation, merge_tag.group_tag,merge_tag.relationship, merge_tag.is_hidden, merge_tag.album_cover," + " merge_tag.cover_face_id , merge_tag.cover_tag_id, merge_tag.photo_count, merge_tag.dirty FROM merge_face JOIN merge_tag ON (merge_face.tag_id = merge_tag.tag_id and merge_tag.album_type = 0) ");
        // The selection is placed right after the join's ON condition, so a non-empty selection
        // must begin with its own WHERE keyword.
        sb.append(selection);
        sb.append(RPAREN);
        sb.append(" t");
        sb.append(" GROUP BY ");
        sb.append("t.group_tag");
        sb.append(" HAVING (");
        // Keeps a group if it is named, has user_operation 1 or 2, or has user_operation 0 with at
        // least 5 distinct photos, and in every case needs show_count above 0 and is_hidden other
        // than -3. An unnamed automatic group with 4 photos is dropped.
        sb.append("((t.tag_name is NOT NULL AND t.tag_name != '') OR t.user_operation = 1 OR t.user_operation = 2 OR (t.user_operation = 0 AND show_count >= 5)) AND show_count > 0) AND (t.is_hidden != -3) ");
        sb.append(sortOrder);
        return GalleryDatabaseUtils.rawQuery(db, sb.toString(), null);
    }

    /**
     * A variant of getFaceSet built over merge_tag LEFT JOIN merge_face, so tags without faces
     * stay, with NULL face columns and a show_count of 0. A null sortOrder means no ORDER BY at
     * all.
     */
    public Cursor getFaceSetCache(SQLiteDatabase db, GalleryProvider.QueryInfo queryInfo, String sortOrder) {
        String selection;
        GalleryLog.debug(TAG, "whether support Portrait Cover Selection:" + PortraitCoverUtils.isSupportPortraitCoverSelection());
        selection = "";
        if (queryInfo != null) {
            selection = queryInfo.getSelection();
        }
        sortOrder = (sortOrder == null ? "" : ORDER_GROUP_BY + sortOrder);
        if (TextUtils.isEmpty(selection)) {
            selection = "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT t.group_tag, t.tag_name, t.relationship, count(DISTINCT t.hash) as show_count, ");
        if (!(queryInfo == null || queryInfo.getProjectionIn() == null)) {
            sb.append(String.join(COMMA, queryInfo.getProjectionIn()));
            sb.append(COMMA);
        }
        sb.append("t.photo_count, t.tag_id,t.hash, t.dirty, t.file_type, ");
        sb.append(FACE_MAX_SCORE_COVER);
        sb.append(COMMA);
        sb.append("t.face_id, t.scale_width, t.scale_height, t.photo_type, ");
        sb.append("t.is_cover, t.cover_face_id, t.beauty_bounder, t.album_cover, t.cover_tag_id, ");
        sb.append("t.scale_x, t.scale_y, t.cover_scale_x, t.cover_scale_y, t.cover_scale_width, ");
        sb.append("t.cover_scale_height, t.cover_beauty_bounder");
        sb.append(", (CASE WHEN (t.relationship IS NOT NULL AND length(t.relationship) > 0) THEN 1 ELSE CASE WHEN length(tag_name)>0 THEN 1 ELSE 0 END END) as sort_key ");
        sb.append("FROM( SELECT merge_face.hash,  merge_face.face_id, merge_face.scale_width, merge_face.beauty_bounder, merge_face.beauty_score, merge_face.scale_height, merge_face.photo_type, merge_face.is_cover, merge_face.unique_id, merge_face.file_type,  merge_face.scale_x, merge_face.scale_y, ");
        sb.append(" merge_tag.cover_scale_x, merge_tag.cover_scale_y, merge_tag.cover_scale_width, merge_tag.cover_scale_height, ");
        sb.append(" merge_tag.cover_beauty_bounder, merge_tag.tag_id, merge_tag.photo_count, merge_tag.dirty, merge_tag.tag_name, merge_tag.user_operation, merge_tag.group_tag,merge_tag.relationship, merge_tag.is_hidden, merge_tag.album_cover, merge_tag.cover_face_id ");
        // album_type sits in the ON condition of a LEFT JOIN, so it does not remove merge_tag
        // rows; a selection such as FACE_SET_CACHE_SELECTION is needed to keep only album_type 0.
        sb.append(" , merge_tag.cover_tag_id FROM merge_tag LEFT JOIN merge_face ON (merge_face.tag_id = merge_tag.tag_id and merge_tag.album_type = 0) ");
        sb.append(selection);
        sb.append(RPAREN);
        sb.append(" t");
        sb.append(" GROUP BY ");
        sb.append("t.group_tag");
        sb.append(" HAVING (");
        sb.append("(t.tag_name is NOT NULL AND t.tag_name != '') OR t.user_operation = 1 OR t.user_operation = 2 OR (t.user_operation = 0 AND show_count >= 5)) AND (t.is_hidden != -3) ");
        // cloud_count and local_count are not among the fixed columns, so the projection must
        // supply them, for example with CLOUD_NORMAL_COUNT and LOCAL_NORMAL_COUNT, for this HAVING
        // clause to resolve.
        sb.append(" AND ((cloud_count > 0 or local_count > 0 or (cloud_count = 0 and show_count > 0)) or photo_count > 0 ) ");
        sb.append(sortOrder);
        return GalleryDatabaseUtils.rawQuery(db, sb.toString(), null);
    }

    /**
     * With no GROUP BY, the aggregates collapse every face row of the bound group_tag into one row
     * holding the cloud-side photo count, photo_count and the distinct photo total.
     */
    public Cursor getCloudPeopleCountForDetailActivity(SQLiteDatabase db, GalleryProvider.QueryInfo queryInfo) {
        StringBuilder sb = new StringBuilder();
        sb.append(SELECT).append(SDK_CLOUD_COUNT).append(COMMA).append("t.photo_count, count(DISTINCT t.hash) as show_count");
        sb.append(" FROM ").append("(");
        sb.append(SELECT).append("merge_face.file_type, merge_face.hash, merge_tag.photo_count").append(FROM_MERGE_TAG);
        sb.append(" left join ");
        sb.append("merge_face on merge_face.tag_id = merge_tag.tag_id").append(" where ");
        sb.append("merge_tag.group_tag = ?");
        sb.append(" and photo_count > 0 ");
        sb.append(")").append(" t");
        return GalleryDatabaseUtils.rawQuery(db, sb.toString(), queryInfo == null ? null : queryInfo.getSelectArgs());
    }

    /**
     * Returns merge_face ids whose photo has a positive local_media_id and lies in a non-hidden
     * album; the selection is inlined after " and " with nothing bound, and a null queryInfo adds
     * no condition.
     */
    public Cursor getLocalAndCloudFaces(SQLiteDatabase db, GalleryProvider.QueryInfo queryInfo) {
        StringBuilder sb = new StringBuilder();
        sb.append(SELECT).append("merge_face._id").append(" FROM ").append("merge_face join gallery_media");
        sb.append(" where ").append("merge_face.hash = gallery_media.hash");
        sb.append(' ').append("and");
        sb.append(" gallery_media.local_media_id > 0");
        sb.append(' ').append("and");
        sb.append(" gallery_media.relative_bucket_id in (select relativeBucketId from gallery_album where hide = 0) ");
        sb.append(queryInfo == null ? "" : " and " + queryInfo.getSelection());
        return GalleryDatabaseUtils.rawQuery(db, sb.toString(), null);
    }

    /**
     * count(*) counts joined face rows rather than distinct photos, so a tag with 100 faces on
     * fewer photos still passes the 100 threshold; groups are listed from the largest count down.
     */
    public Cursor getPortraitSummaryStoryAlbumGroupTag(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append(SELECT).append("group_tag, count(*) show_count, relationship from merge_tag LEFT JOIN merge_face");
        sb.append(" ON ").append("(merge_face.tag_id = merge_tag.tag_id AND merge_tag.album_type = 0 )");
        sb.append(" GROUP BY ").append("group_tag").append(" HAVING ");
        sb.append("(show_count >= 100) AND (is_hidden != -3) ORDER BY show_count DESC, tag_name ASC");
        return GalleryDatabaseUtils.rawQuery(db, sb.toString(), null);
    }

    public static Cursor getStorySummaryPicturesByMonth(SQLiteDatabase db, String[] selectionArgs) {
        StringBuilder sb = new StringBuilder();
        sb.append(SELECT);
        sb.append("_id, showDateToken,  mime_type,  latitude, longitude,  story_id,");
        sb.append(" story_cluster_state, portrait_id, portrait_cluster_state,");
        sb.append(" special_file_type, hash, category_id, picture_score, story_chosen, month_mode,");
        sb.append(" recycleFlag, relative_bucket_id, _data");
        sb.append(" FROM ").append("gallery_media");
        sb.append(" WHERE ").append(FILTER_PORTRAIT_MERGE_FACE_CLAUSE).append(SELECT_DISTINCT_HASH_SQL_SUFFIX).append(getGalleryFilterClause());
        sb.append(" AND ").append("showDateToken >= ? AND showDateToken <= ?");
        sb.append(" AND ").append("(portrait_id = '' or portrait_id IS null)").append(' ');
        sb.append("AND ").append("portrait_cluster_state").append(" = '").append("todo").append("' ");
        sb.append(GROUP_BY_CLAUSE).append("hash");
        sb.append(ORDER_GROUP_BY).append("month_mode ASC, picture_score DESC");
        return GalleryDatabaseUtils.rawQuery(db, sb.toString(), selectionArgs);
    }

    public Optional<Cursor> getLocalCloudFaces(SQLiteDatabase db, String[] columns, String selection) {
        if (db == null) {
            return Optional.empty();
        }
        // The limit is appended to the order-by string because db.query puts that text after ORDER
        // BY, so at most 500 of the newest rows return.
        return Optional.ofNullable(db.query("merge_face INNER JOIN gallery_media ON merge_face.hash = gallery_media.hash", columns, selection, null, null, null, "gallery_media.showDateToken DESC limit 0,500"));
    }

    public Optional<Cursor> getNamedFaceAlbum(SQLiteDatabase db, String[] columns, String selection, String[] selectionArgs) {
        if (db == null) {
            return Optional.empty();
        }
        // The LEFT JOIN keeps faces whose tag has no merge_tag row, with NULL tag columns.
        return Optional.ofNullable(db.query("merge_face LEFT JOIN merge_tag ON merge_face.tag_id = merge_tag.tag_id", columns, selection, selectionArgs, null, null, null));
    }

    /**
     * Counts joined rows of the face and tag tables rather than merge_face and merge_tag, so a
     * photo with three tagged faces adds 3.
     */
    public Cursor getFaceCountCursor(SQLiteDatabase db) {
        String basicSelect = "select count(*) from gallery_media a, face b,tag c where a.hash = b.hash and b.tag_id = c.tag_id";
        return GalleryDatabaseUtils.rawQuery(db, basicSelect + " and " + getGalleryFilterClause(), null);
    }

    /**
     * Lists faces of visible photos with their group and name, excluding photo_type 3, ordered by
     * hash so all faces of one photo come back next to each other; limitNum is appended as raw
     * text.
     */
    public Cursor getFaceTagCursor(SQLiteDatabase db, String limitNum) {
        String basicSql = "select a.hash , a.total_face, b.group_tag, b.tag_name from merge_face a, merge_tag b where  (a.hash in (select distinct hash from gallery_media where " + getFaceGalleryFilterClause() + " group by hash)) and " + "a.tag_id = b.tag_id and a.photo_type != 3 order by a.hash limit " + limitNum;
        return GalleryDatabaseUtils.rawQuery(db, basicSql, null);
    }

    /**
     * Lists group albums (album_type 1) that are not hidden with -3; selection follows a fixed "
     * and ", so it must hold a condition, and its placeholders are bound by selectionArgs.
     */
    public Cursor getGroupPhotoCursor(SQLiteDatabase db, String selection, String[] selectionArgs) {
        StringBuilder sb = new StringBuilder();
        sb.append("select tag_id, ");
        sb.append("group_tag");
        sb.append(", ");
        sb.append("tag_name");
        sb.append(", ");
        sb.append("photo_count");
        sb.append(", ");
        sb.append("album_cover");
        // In this sort_key only a non-empty tag_name counts, so named group albums come first and
        // then larger ones.
        sb.append(",(CASE WHEN length(tag_name)>0 THEN 1 ELSE 0 END) as sort_key");
        sb.append(" from merge_tag ");
        sb.append("where album_type = 1 and is_hidden != -3");
        sb.append(" and ");
        sb.append(selection);
        sb.append(" ").append(GROUP_BY_CLAUSE);
        sb.append("tag_id");
        sb.append(" ORDER BY sort_key DESC, photo_count DESC, tag_name ASC");
        return GalleryDatabaseUtils.rawQuery(db, sb.toString(), selectionArgs);
    }

    /**
     * Returns, for each tag outside the group albums, its total_face value and how many distinct
     * photos carry it; total_face is a bare column, so it comes from one row of the group.
     */
    public Cursor getTagStringCursor(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append(SELECT);
        sb.append("tag_id, total_face, count(distinct hash) from merge_face where tag_id not in (select tag_id");
        sb.append(" FROM ").append("merge_tag where album_type = 1) ");
        sb.append(GROUP_BY_CLAUSE).append("tag_id");
        return GalleryDatabaseUtils.rawQuery(db, sb.toString(), null);
    }

    /**
     * Finds tag names shared by more than one merge_tag row of the album_type bound by the single
     * placeholder; group_tag is a bare column, so it shows only one of the clashing groups.
     */
    public Cursor getSameTagNameCursor(SQLiteDatabase db, String[] selectionArgs) {
        StringBuilder sb = new StringBuilder();
        sb.append(SELECT);
        sb.append("tag_name").append(COMMA).append("group_tag").append(COMMA);
        sb.append("count(*)");
        sb.append(" FROM ").append("merge_tag");
        sb.append(" WHERE ").append("((tag_name IS NOT NULL AND tag_name != '') and album_type =? )");
        sb.append(" group by ").append("tag_name").append(" ");
        sb.append("having count(*) > 1");
        return GalleryDatabaseUtils.rawQuery(db, sb.toString(), selectionArgs);
    }

    /**
     * Pairs a merge_face tag with a face tag for the same face on a single-face photo, where the
     * merge tag is a cloud tag with an empty or null local_tag, the face tag is not a cloud tag,
     * and the two ids differ; for example, cloud tag 7 and local tag 3 on the same face yield the
     * row (7, 3).
     */
    public Cursor getCloudLocalTag(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append(" SELECT ").append("       merge_face.tag_id").append(AS).append("cloudTag").append(COMMA).append("       face.tag_id").append(AS).append("localTag");
        sb.append("   FROM ").append("merge_face");
        sb.append(COMMA).append("       ").append("face");
        sb.append(" WHERE ").append("( ").append(JOINT).append(SELECT_DISTINCT_HASH_SQL_SUFFIX).append(JOINT_ME).append(SELECT_DISTINCT_HASH_SQL_SUFFIX);
        sb.append(JOINT_ME_ID).append(SELECT_DISTINCT_HASH_SQL_SUFFIX).append(JOINT_ME_TI_DIF).append(SELECT_DISTINCT_HASH_SQL_SUFFIX);
        sb.append(JOINT_TI_TIM).append(SELECT_DISTINCT_HASH_SQL_SUFFIX).append(JOINT_TI_TIF);
        sb.append(" )");
        sb.append(" ORDER BY cloudTag DESC ").append(COMMA).append("localTag DESC;");
        return GalleryDatabaseUtils.rawQuery(db, sb.toString(), null);
    }

    /**
     * Scores every face of the bound group_tag row by row, not as an aggregate, and keeps only the
     * highest one. A tag without faces yields NULL scores, which SQLite puts last under DESC, so a
     * scored face wins whenever there is one.
     */
    public Optional<Cursor> getCoverFaceBounder(SQLiteDatabase db, String[] selectionArgs) {
        if (db == null) {
            return Optional.empty();
        }
        StringBuilder sb = new StringBuilder();
        sb.append(SELECT);
        sb.append("scale_x, scale_y, scale_width, scale_height, beauty_bounder, ");
        sb.append(MAX_SCORE_FACE);
        sb.append(" from ");
        sb.append("merge_tag ").append("LEFT JOIN ");
        sb.append("merge_face ").append("ON ");
        sb.append("merge_tag.tag_id = merge_face.tag_id");
        sb.append(" WHERE ").append("group_tag = ? ");
        sb.append(ORDER_GROUP_BY).append("max_score DESC");
        sb.append(" LIMIT 1");
        return Optional.ofNullable(GalleryDatabaseUtils.rawQuery(db, sb.toString(), selectionArgs));
    }
}
