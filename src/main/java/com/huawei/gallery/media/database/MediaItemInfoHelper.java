/*
 * Answers per-file metadata queries on the gallery's SQLite database: date taken, classification
 * labels, address, and video highlight time ranges. Each query finds the gallery_media row by its
 * _data path, then looks in a feature table by that row's hash or location key. Results come back
 * as Optional cursors, which the caller must close. Where a lookup finds nothing, queryLabel,
 * queryAddress and queryVideoTracks return an empty MatrixCursor with the expected columns. The
 * video story queries choose one tag or story among several candidates before fetching its joined
 * tracks.
 */
package com.huawei.gallery.media.database;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.huawei.gallery.classify.GalleryFace;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.photomore.video.AIVideoStory;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaItemInfoHelper {
    private static final String END_TIME = "end_time";
    private static final int NEGATIVE = -1;
    private static final String PORTRAIT_ID = "portrait_id";
    private static final int SELECTION_FOR_STORY_ALBUM_LENGTH = 2;
    private static final String START_TIME = "start_time";
    private static final String TAG = "MediaItemInfoHelper";
    private static final String TYPE_NAME_AESTHETIC_STORY = "aesthetic_story";
    private static final String TYPE_NAME_AI_STORY = "AI_story";
    /**
     * Binds three arguments in the order hash, hash, tagId. It selects joined-track rows whose
     * groupId belongs to a video_ai_story row with the same hash and tag.
     */
    private static String queryVideoTracksWhereCluase = "hash =? " + " AND groupId IN ( SELECT groupId FROM "
            + " video_ai_story" + " WHERE hash = ? " + " AND tag_id =? " + ")";
    /**
     * Both LIKE patterns wrap the argument in commas, so they only match ids stored in a
     * comma-delimited list that has leading and trailing commas. For example, ",12,34," matches
     * "12", but "12,34" does not.
     */
    private static final String WHERE_PORTRAIT_ID_LIKE = "( portrait_id LIKE '%,' || ? || ',%' ) ";
    private static final String WHERE_STORY_ID_LIKE = "( story_id LIKE '%,' || ? || ',%' ) ";

    private MediaItemInfoHelper() {
    }

    /**
     * Leaves two placeholders, both for the cluster code, so the arguments must come from
     * clusterCodeArgs(clusterCode).
     */
    private static String queryVideoInStoryAlbumAndAiStoryHashWhereCluase(String clusterCode) {
        return "hash IN ( SELECT hash FROM " + "video_ai_story" + ") AND "
                + queryClusterWithClusterCodeWhereCluase(clusterCode);
    }

    /**
     * Leaves three placeholders: the tag id first, then the cluster code for story_id and again
     * for portrait_id. This matches clusterCodeArgs(code, tagId).
     */
    private static String queryImageCountWhereCluase(String tagId) {
        StringBuilder imageCountWhereCluase = new StringBuilder("tag_id =? ");
        imageCountWhereCluase.append(" AND hash IN ( SELECT hash FROM " + "gallery_media" + " WHERE ");
        imageCountWhereCluase.append(queryClusterWithClusterCodeWhereCluase(tagId));
        imageCountWhereCluase.append(")");
        return imageCountWhereCluase.toString();
    }

    /**
     * Binds the cluster code through two placeholders, story_id first and portrait_id second,
     * never by concatenating the value.
     */
    private static String queryClusterWithClusterCodeWhereCluase(String clusterCode) {
        return "(" + WHERE_STORY_ID_LIKE + " OR " + WHERE_PORTRAIT_ID_LIKE + ")";
    }

    /**
     * Appends the cluster code twice after any leading arguments. For example, ("7", "t1") gives
     * {"t1", "7", "7"}.
     */
    private static String[] clusterCodeArgs(String clusterCode, String... leadingArgs) {
        String[] args = new String[leadingArgs.length + SELECTION_FOR_STORY_ALBUM_LENGTH];
        System.arraycopy(leadingArgs, 0, args, 0, leadingArgs.length);
        args[leadingArgs.length] = clusterCode;
        args[leadingArgs.length + 1] = clusterCode;
        return args;
    }

    public static Optional<Cursor> queryDateTaken(SQLiteDatabase db, String path) {
        if (db == null) {
            return Optional.empty();
        }
        String[] columns = new String[] { "datetaken" };
        // If the query throws, the caller still gets this empty cursor with the datetaken column.
        Cursor c = new MatrixCursor(columns);
        try {
            GalleryLog.debug(TAG, "query the file : " + path);
            c = db.query("gallery_media", columns, "(" + "_data" + "=?)",
                    new String[] { String.valueOf(path) }, null, null, null);
        } catch (SQLiteException e) {
            GalleryLog.error(TAG, "queryDateTaken SQLiteException.");
        }
        // A null result from db.query becomes an empty Optional.
        return Optional.ofNullable(c);
    }

    public static Optional<Cursor> queryLabel(SQLiteDatabase db, String path) {
        if (db == null) {
            return Optional.empty();
        }
        String[] columns = new String[] { "category_id", "sub_label" };
        Cursor resultCursor = new MatrixCursor(columns);
        Cursor cursor = null;
        try {
            GalleryLog.debug(TAG, "query the file : " + path);
            cursor = db.query("gallery_media", new String[]{"hash"},
                    "(" + "_data" + "=?)", new String[] { String.valueOf(path) }, null, null, null);
            // If no gallery_media row has this path, the result is the empty cursor with
            // category_id and sub_label columns.
            if (cursor == null) {
                return Optional.of(resultCursor);
            }
            if (!cursor.moveToFirst()) {
                return Optional.of(resultCursor);
            }
            // Closes the placeholder before replacing it, so only the returned cursor stays open.
            Utils.closeSilently(resultCursor);
            resultCursor = db.query("image_collection", columns,
                    "(" + "hash" + "='" + cursor.getString(0) + "')", null, null, null,
                    null);
        } catch (SQLiteException e) {
            GalleryLog.error(TAG, "queryLabel SQLiteException.");
        } finally {
            // Runs on every path, including the early returns; the result cursor is left open for
            // the caller.
            Utils.closeSilently(cursor);
        }
        return Optional.of(resultCursor);
    }

    public static Optional<Cursor> queryAddress(SQLiteDatabase db, String path) {
        if (db == null) {
            return Optional.empty();
        }
        String[] columns = new String[] { "admin_area", "locality",
                "sub_locality" };
        Cursor resultCursor = new MatrixCursor(columns);
        Cursor cursor = null;
        try {
            GalleryLog.debug(TAG, "query the file : " + path);
            cursor = db.query("gallery_media", new String[]{"location_key"},
                    "(" + "_data" + "=?)", new String[] { String.valueOf(path) }, null, null, null);
            if (cursor == null) {
                return Optional.of(resultCursor);
            }
            if (!cursor.moveToFirst()) {
                return Optional.of(resultCursor);
            }
            Utils.closeSilently(resultCursor);
            // Matches on the device's current default language as well, so a location stored only
            // in another language yields no rows.
            resultCursor = db.query("t_geo_knowledge", columns,
                    "(" + "location_key" + "='" + cursor.getString(0) + "' AND "
                            + "language" + "='" + Locale.getDefault().getLanguage()
                            + "')", null, null, null, null);
        } catch (SQLiteException e) {
            GalleryLog.error(TAG, "queryAddress SQLiteException.");
        } finally {
            Utils.closeSilently(cursor);
        }
        return Optional.of(resultCursor);
    }

    public static Optional<Cursor> queryVideoInStoryAlbumAndAiStory(SQLiteDatabase db, String clusterCode) {
        if (db == null) {
            GalleryLog.warning(TAG, "queryVideoInStoryAlbumAndAiStory db is null");
            return Optional.empty();
        }
        Cursor cursor = null;
        try {
            GalleryLog.debug(TAG, "get video hash cursor is " +
                    queryVideoInStoryAlbumAndAiStoryHashWhereCluase(clusterCode));
            // Returns the hashes of videos that have an AI story row and belong to the cluster.
            cursor = db.query("gallery_media", new String[]{"hash"},
                    queryVideoInStoryAlbumAndAiStoryHashWhereCluase(clusterCode), clusterCodeArgs(clusterCode),
                    null, null, null);
        } catch (SQLException e) {
            GalleryLog.error(TAG, "queryVideoInStoryAlbumAndAiStory SQLException, storyId = "  + clusterCode);
        }
        // After an SQLException the cursor is still null, so the caller gets an empty Optional.
        return Optional.ofNullable(cursor);
    }

    /**
     * addStoryVideo must be {clusterCode, videoHash}. Among the video's story tags, this picks the
     * tag with the highest image count in the cluster, then returns that tag's joined tracks
     * through getVideoTrack.
     */
    public static Optional<Cursor> queryVideoInStoryAlbumAndAiStoryProcess(SQLiteDatabase db,
            String[] addStoryVideo, ContentResolver resolver) {
        if (addStoryVideo.length != SELECTION_FOR_STORY_ALBUM_LENGTH) {
            GalleryLog.warning(TAG, "invalid selection args length");
            return Optional.empty();
        }

        if (db == null) {
            GalleryLog.warning(TAG, "queryVideoInStoryAlbumAndAiStoryProcess db is null");
            return Optional.empty();
        }

        Cursor tagIdCursor = null;
        int maxItemCount = 0;
        String tagId = null;
        try {
            GalleryLog.debug(TAG, "query tagId cursor is " + " " + "hash = ? ".replace(
                    "?", addStoryVideo[1]));
            tagIdCursor = db.query("video_ai_story",
                    new String[]{"tag_id"}, "hash = ? ", new String[]{addStoryVideo[1]}, null,
                    null, null);
            if (tagIdCursor == null) {
                // tagId is still null here, so getVideoTrack returns an empty Optional.
                return getVideoTrack(db, addStoryVideo[1], tagId);
            }
            while (tagIdCursor.moveToNext()) {
                String tmpTagId = tagIdCursor.getString(0);
                if (tmpTagId == null) {
                    continue;
                }
                int itemcount = 0;
                GalleryLog.error(TAG, "query itemcount cursor is " + " " + queryImageCountWhereCluase(
                        addStoryVideo[0]));
                // The count is taken through the content resolver on GalleryFace.URI with
                // arguments {tmpTagId, clusterCode, clusterCode}.
                itemcount = GalleryDatabaseUtils.queryCount(resolver,
                        GalleryFace.URI, queryImageCountWhereCluase(addStoryVideo[0]),
                        clusterCodeArgs(addStoryVideo[0], tmpTagId));
                // The comparison is strict and maxItemCount starts at 0, so a tag counting 0 is
                // never chosen and ties keep the earlier tag. For counts t1=3, t2=5, t3=5, the
                // choice is t2.
                if (itemcount > maxItemCount) {
                    maxItemCount = itemcount;
                    tagId = tmpTagId;
                }
                GalleryLog.debug(TAG, "tagId is " + " " + tmpTagId + "and itemcount is "
                        + itemcount);
            }
        } catch (SQLException e) {
            GalleryLog.error(TAG, "queryVideoInStoryAlbumAndAiStoryProcess SQLException.");
        } finally {
            Utils.closeSilently(tagIdCursor);
        }
        // Also reached after an SQLException, using the best tag found before the failure, or
        // null.
        return getVideoTrack(db, addStoryVideo[1], tagId);
    }

    public static Optional<Cursor> getVideoTrack(SQLiteDatabase db, String hash, String tagId) {
        Cursor cursor = null;
        if (db == null) {
            GalleryLog.warning(TAG, "getVideoTrack db is null.");
            return Optional.empty();
        }

        // A null tagId skips the query entirely and yields an empty Optional.
        if (tagId != null) {
            try {
                GalleryLog.debug(TAG, "get video joined tracks cursor is " +
                        queryVideoTracksWhereCluase);
                cursor = db.query("video_ai_story_joined_tracks",
                        new String[]{"joined_tracks"}, queryVideoTracksWhereCluase,
                        new String[]{hash, hash, tagId}, null, null, null);
            } catch (SQLException e) {
                GalleryLog.error(TAG, "getVideoTrack SQLException.");
            }
        }

        return Optional.ofNullable(cursor);
    }

    /**
     * Picks the highest-ranked story for the hash and copies its joined tracks into a
     * MatrixCursor. This lets the database cursor be closed here.
     */
    private static Cursor queryAiVideoTracks(SQLiteDatabase db, String hash) {
        String[] columns = new String[] { "joined_tracks" };
        MatrixCursor resultCursor = new MatrixCursor(columns);
        List<AIVideoStory> storys = queryStory(db, hash);
        AIVideoStory maxStory = null;
        for (AIVideoStory story : storys) {
            // A negative result means the story outranks the current best. Because compare puts
            // non-null before null, the first story always replaces a null maxStory.
            if (compare(db, story, maxStory) < 0) {
                maxStory = story;
            }
        }
        // A best story with an id of 0 or less counts as no story, and an empty cursor is
        // returned.
        if (maxStory == null || maxStory.id <= 0) {
            return resultCursor;
        }
        Cursor cursor = null;
        try {
            cursor = db.query("video_ai_story_joined_tracks", columns,
                    "(" + "hash" + "=" + "'" + maxStory.hash + "'" + " and "
                            + "groupId" + "=" + "'" + maxStory.groupId
                            + "')", null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    resultCursor.addRow(new String[] { cursor.getString(0) });
                }
            }
        } catch (SQLiteException e) {
            GalleryLog.error(TAG, "queryAiVideoTracks SQLiteException, query video tracks time fail.");
        } finally {
            Utils.closeSilently(cursor);
        }
        return resultCursor;
    }

    private static List<AIVideoStory> queryStory(SQLiteDatabase db, String hash) {
        String selection = "(" + "hash" + "=" + "'" + hash + "'" + ")";
        return GalleryDatabaseUtils.query(db, AIVideoStory.DB_QUERY_CONTENT, selection, null,
                null);
    }

    /**
     * type chooses the source. "AI_story" reads joined tracks through queryAiVideoTracks,
     * "aesthetic_story" reads the summary column of video_aesthetic_story, and any other value
     * gives no rows. Each result string is parsed into start_time/end_time rows.
     */
    public static Optional<Cursor> queryVideoTracks(SQLiteDatabase db, String path, String type) {
        if (db == null) {
            return Optional.empty();
        }
        String[] queryColumns = new String[] { START_TIME, END_TIME };
        MatrixCursor resultSet = new MatrixCursor(queryColumns);
        Cursor cursor = null;
        try {
            GalleryLog.debug(TAG, "query the file path : " + path);
            cursor = db.query("gallery_media", new String[] { "hash" },
                    "(" + "_data" + "=?)", new String[] { String.valueOf(path) }, null, null, null);
            if (cursor == null) {
                GalleryLog.debug(TAG, "can't find the file's hash.");
                return Optional.of(resultSet);
            }
            String fileHash = null;
            // If several rows share the path, the last row's hash is used.
            while (cursor.moveToNext()) {
                fileHash = cursor.getString(0);
            }
            if (fileHash == null || TextUtils.isEmpty(fileHash)) {
                GalleryLog.debug(TAG, "query the file fail,can't find the file's hash. ");
                return Optional.of(resultSet);
            }
            // Nulling the cursor after closing it stops the finally block from closing it again.
            // It also leaves the cursor null when the type is unknown.
            Utils.closeSilently(cursor);
            cursor = null;
            if (TYPE_NAME_AI_STORY.equals(type)) {
                cursor = queryAiVideoTracks(db, fileHash);
            } else if (TYPE_NAME_AESTHETIC_STORY.equals(type)) {
                cursor = db.query("video_aesthetic_story",
                        new String[] { "summary" },
                        "(" + "hash" + "=?)", new String[] { fileHash },
                        null, null, null);
            } else {
                GalleryLog.debug(TAG, "the file type is invalid.");
            }
            // In the AI case the cursor is the MatrixCursor from queryAiVideoTracks; it is closed
            // in the finally block like a database cursor.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String result = cursor.getString(0);
                    GalleryLog.debug(TAG, "the query result is " + result);
                    parseQueryTimeResult(resultSet, result, type);
                }
            }
        } catch (SQLiteException e) {
            GalleryLog.error(TAG, "queryVideoTracks SQLiteException.");
        } finally {
            Utils.closeSilently(cursor);
        }
        return Optional.of(resultSet);
    }

    /**
     * An AI story result is a bare JSON array whose elements hold mStartFrameTimestamp and
     * mEndFrameTimestamp. Any other type expects an object whose mVideoSummerization array holds
     * startFrameTimestamp and endFrameTimestamp. For example,
     * {"mVideoSummerization":[{"startFrameTimestamp":"100","endFrameTimestamp":"900"}]} adds the
     * row ("100", "900").
     */
    private static void parseQueryTimeResult(MatrixCursor resultSet, String result, String type) {
        if (result.isEmpty()) {
            return;
        }
        String startTimeFrame;
        String endTimeFrame;
        JSONArray videoSummerization = null;
        if (TYPE_NAME_AI_STORY.equals(type)) {
            startTimeFrame = "mStartFrameTimestamp";
            endTimeFrame = "mEndFrameTimestamp";
        } else {
            startTimeFrame = "startFrameTimestamp";
            endTimeFrame = "endFrameTimestamp";
        }
        try {
            if (!TYPE_NAME_AI_STORY.equals(type)) {
                JSONObject jsonObject = new JSONObject(result);
                Object jsonObj1 = jsonObject.get("mVideoSummerization");
                // If mVideoSummerization is not an array, no rows are added.
                if (jsonObj1 instanceof JSONArray) {
                    videoSummerization = (JSONArray) jsonObj1;
                }
            } else {
                videoSummerization = new JSONArray(result);
            }
            if (videoSummerization != null && videoSummerization.length() > 0) {
                int lens = videoSummerization.length();
                for (int i = 0; i < lens; i++) {
                    Object jsonObj2 = videoSummerization.get(i);
                    // Elements that are not objects are skipped.
                    if (jsonObj2 instanceof JSONObject) {
                        JSONObject jsonObject1 = (JSONObject) jsonObj2;
                        String startTime = jsonObject1.getString(startTimeFrame);
                        String endTime = jsonObject1.getString(endTimeFrame);
                        GalleryLog.debug(TAG, startTimeFrame + " " + startTime);
                        GalleryLog.debug(TAG, endTimeFrame + " " + endTime);
                        resultSet.addRow(new String[] { startTime, endTime });
                    }
                }
            }
        } catch (JSONException e) {
            GalleryLog.error(TAG, "parseQueryTimeResult JSONException");
        }
    }

    private static boolean isRenamed(SQLiteDatabase db, AIVideoStory story) {
        String tagId = story.tag;
        if (TextUtils.isEmpty(tagId)) {
            GalleryLog.debug(TAG, "isRenamed invalid tag.");
            return false;
        }
        boolean renamed = false;
        Cursor cursor = null;
        try {
            cursor = db.query("merge_tag",
                    new String[] { "rename_operation" },
                    "(" + "tag_id" + "=?)", new String[] { tagId }, null, null, null);
            // Only a stored value of exactly 1 counts as renamed; an empty tag or no rows gives
            // false.
            if (cursor != null) {
                // the last row decides the result
                while (cursor.moveToNext()) {
                    renamed = cursor.getInt(0) == 1;
                }
            }
        } catch (SQLiteException e) {
            GalleryLog.error(TAG, "isRenamed SQLiteException.");
        } finally {
            Utils.closeSilently(cursor);
        }
        GalleryLog.debug(TAG, "tag:" + tagId + " is rename:" + renamed);
        return renamed;
    }

    private static int getFaceCount(SQLiteDatabase db, AIVideoStory story) {
        String tagId = story.tag;
        if (TextUtils.isEmpty(tagId)) {
            GalleryLog.debug(TAG, "getFaceCount empty tag.");
            return 0;
        }
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = db.query("merge_face", new String[] { "_id" },
                    "(" + "tag_id" + "=?)", new String[] { tagId }, null, null, null);
            if (cursor != null) {
                // Uses the number of merge_face rows carrying the story's tag as its face count.
                count = cursor.getCount();
            }
        } catch (SQLiteException e) {
            GalleryLog.error(TAG, "getFaceCount SQLiteException.");
        } finally {
            Utils.closeSilently(cursor);
        }
        GalleryLog.debug(TAG, "tag:" + tagId + " count:" + count);
        return count;
    }

    /**
     * A negative result means storyA ranks first. A renamed tag beats one that is not renamed,
     * then more faces beat fewer, then a longer joined duration wins. Two non-null stories never
     * compare as 0: equal durations return 1, so in queryAiVideoTracks a tied later story does not
     * replace the current best. Each call on two stories can run up to four queries.
     */
    private static int compare(SQLiteDatabase db, AIVideoStory storyA, AIVideoStory storyB) {
        if (storyA == null && storyB == null) {
            return 0;
        } else if (storyA != null && storyB != null) {
            boolean isRenamedA = isRenamed(db, storyA);
            boolean isRenamedB = isRenamed(db, storyB);
            if (isRenamedA != isRenamedB) {
                return isRenamedA ? NEGATIVE : 1;
            }
            int faceCountA = getFaceCount(db, storyA);
            int faceCountB = getFaceCount(db, storyB);
            if (faceCountA != faceCountB) {
                return faceCountA > faceCountB ? NEGATIVE : 1;
            }
            return storyA.joinedDuration > storyB.joinedDuration ? NEGATIVE : 1;
        } else {
            // A non-null story ranks ahead of a null one.
            return storyA != null ? NEGATIVE : 1;
        }
    }
}
