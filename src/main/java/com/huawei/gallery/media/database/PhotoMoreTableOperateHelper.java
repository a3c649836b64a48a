/*
 * Runs three read-only SQLite queries over the face tables and wraps each cursor in an Optional,
 * which is empty when the query yields null. They find the person groups with a face in one media
 * row, the groups matched to the video_ai_story rows of one media row, and summary counts for a
 * given set of group tags. Each joins merge_face to merge_tag with album_type 0 and groups by
 * group_tag, so one row comes back per group.
 */
package com.huawei.gallery.media.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.huawei.gallery.media.GalleryDatabaseUtils;

import java.util.Optional;

public class PhotoMoreTableOperateHelper {
    /**
     * The media id binds the only placeholder. The innermost subquery turns it into a hash and
     * collects every tag_id with a face there; show_count then counts distinct hashes over all
     * faces of those tags. sort_key is 1 when relationship or tag_name is non-empty, else 0, so
     * named groups sort first. HAVING keeps groups that are named, have user_operation 1 or 2, or
     * have user_operation 0 and at least 5 photos, and drops is_hidden -3. E.g. an unnamed
     * user_operation 0 group with 4 photos is left out.
     */
    public Optional<Cursor> getFaces(SQLiteDatabase db, String id) {
        return Optional.ofNullable(GalleryDatabaseUtils.rawQuery(db, "SELECT t.group_tag, t.tag_name,"
                + " t.relationship, count(DISTINCT t.hash) as show_count,t.tag_id,t.hash,t.face_id,"
                + " (CASE WHEN (t.relationship IS NOT NULL AND length(t.relationship) > 0)"
                + " THEN 1 ELSE CASE WHEN length(tag_name)>0"
                + " THEN 1 ELSE 0 END END) as sort_key FROM( SELECT merge_face.hash,"
                + " merge_face.face_id, merge_face.tag_id, merge_tag.tag_name, merge_tag.user_operation,"
                + " merge_tag.group_tag, merge_tag.relationship, merge_tag.is_hidden FROM merge_face"
                + " JOIN merge_tag ON (merge_face.tag_id=merge_tag.tag_id"
                + " AND merge_tag.album_type=0 AND merge_face.tag_id IN (SELECT DISTINCT tag_id"
                + " FROM merge_face WHERE hash=(SELECT hash FROM gallery_media WHERE _id=?)))) t"
                + " GROUP BY t.group_tag HAVING ((t.tag_name is NOT NULL AND t.tag_name != '') OR"
                + " t.user_operation = 1 OR t.user_operation = 2 OR"
                + " (t.user_operation = 0 AND show_count >= 5)) AND (t.is_hidden != -3"
                + ")ORDER BY sort_key DESC, show_count DESC, t.tag_name ASC",
                new String[]{id}));
    }

    /**
     * The id binds once, beside the face gallery filter. video_ai_story rows with that hash join
     * the faces by tag_id. tag_set is 2 for named or related groups, else 1.
     */
    public Optional<Cursor> getVideoFaces(SQLiteDatabase db, String id) {
        return Optional.ofNullable(GalleryDatabaseUtils.rawQuery(db, "SELECT t.group_tag,"
                + " y.duration, t.hash, (CASE WHEN (t.relationship IS NOT NULL"
                + " AND length(t.relationship) > 0) THEN 2 ELSE CASE WHEN length(tag_name)>0"
                + " THEN 2 ELSE 1 END END) as tag_set FROM("
                + " SELECT t.hash,t.groupid,t.duration,t.tag_id from video_ai_story t JOIN"
                + " (SELECT DISTINCT hash,showDateToken FROM gallery_media WHERE _id = ? AND "
                + LocalClassifyTableOperateHelper.getFaceGalleryFilterClause()
                + ") y ON t.hash = y.hash ) y JOIN (SELECT merge_face.hash, merge_face.face_id,"
                + " merge_face.tag_id, merge_tag.tag_name, merge_tag.user_operation,"
                + " merge_tag.group_tag, merge_tag.relationship FROM merge_face JOIN merge_tag"
                + " ON (merge_face.tag_id = merge_tag.tag_id and merge_tag.album_type = 0)"
                + " ) t ON t.tag_id = y.tag_id GROUP BY t.group_tag"
                + " ORDER BY t.group_tag DESC",
                new String[]{id}));
    }

    /**
     * groupTagList is pasted after IN, so it must already carry its parentheses, e.g. (3,7);
     * nothing is bound. favor is 2 when any joined media row has is_hw_favorite summing above 0,
     * else 1.
     */
    public Optional<Cursor> getGroupTagInfo(SQLiteDatabase db, String groupTagList) {
        return Optional.ofNullable(GalleryDatabaseUtils.rawQuery(db, "SELECT t.group_tag, t.tag_name,"
                + " count(DISTINCT t.hash) as show_count,"
                + " (CASE WHEN (sum(y.is_hw_favorite) > 0) THEN 2 ELSE 1 END) as favor"
                + " FROM( SELECT merge_face.hash, merge_face.face_id, merge_face.tag_id,"
                + " merge_face.scale_x, merge_face.scale_y, merge_face.pitch, merge_face.roll,"
                + " merge_face.yaw, merge_tag.tag_name, merge_tag.user_operation,"
                + " merge_tag.group_tag, merge_tag.relationship FROM merge_face JOIN merge_tag"
                + " ON (merge_face.tag_id = merge_tag.tag_id and merge_tag.album_type = 0"
                + " and merge_tag.group_tag IN " + groupTagList + ") ) t JOIN"
                + " (SELECT DISTINCT hash,is_hw_favorite FROM gallery_media WHERE "
                + LocalClassifyTableOperateHelper.getFaceGalleryFilterClause()
                + ") y ON t.hash = y.hash GROUP BY t.group_tag",
                (String[]) null));
    }
}
