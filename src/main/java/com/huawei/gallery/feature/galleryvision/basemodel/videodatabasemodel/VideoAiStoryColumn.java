/*
 * Defines the layout of the video_ai_story table and the SQL filters used to count gallery videos
 * for story analysis. getCreateClause turns the ordered column map into the column list of a
 * CREATE statement. The three count methods each pick a fixed where clause and count matching rows
 * in the merged gallery media table, not in video_ai_story. updateVideoAiStoryTagid builds paired
 * update operations for this table and the face table, then hands them to applyBatch, which runs
 * them as one batch and logs and swallows any failure. Each count method replaces a null context
 * with the app context, while updateVideoAiStoryTagid returns instead.
 */
package com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.classify.GalleryFace;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.database.MergedMedia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class represents the schema of database table video_ai_story.
 *
 */
public class VideoAiStoryColumn {
    /**
     * Duration bounds are in milliseconds. Analysis keeps durations in [MIN_VIDEO_DURATION,
     * MAX_VIDEO_DURATION), so a 10000 ms clip qualifies and a 180999 ms clip does not.
     */
    public static final int MIN_VIDEO_DURATION = 10000;
    public static final int MAX_VIDEO_DURATION = 180999;
    public static final int MAX_VIDEO_DURATION_BACKGROUND = 1200999;
    private static final String SCREEN_SHOTS_VIDEOS_PREFIX = "'/storage/emulated/0/Pictures/Screenshots/%'";
    private static final String ERROR_VIDEOS_SUFFIX = "'%.jpg'";
    /**
     * This shared filter adds the duration range and excludes files under the screenshot folder
     * and any _data ending in .jpg. The prefix and suffix constants already carry their single
     * quotes, so they are spliced into the SQL as literals rather than bound as arguments.
     */
    private static final String ANALYZE_WHERE_CLAUSE = "duration >= " + MIN_VIDEO_DURATION + " AND duration < "
            + MAX_VIDEO_DURATION + " AND _data not like " + SCREEN_SHOTS_VIDEOS_PREFIX
            + " AND _data not like " + ERROR_VIDEOS_SUFFIX;

    /**
     * The cloud and local variants differ only in the row they require: a non-null uniqueId for
     * cloud, local_media_id above zero for local. The analyze variants are the same clauses with
     * ANALYZE_WHERE_CLAUSE added. The explicit "OR recycleFlag IS NULL" is needed because NOT IN
     * yields null for a null recycleFlag, which would otherwise drop those rows.
     */
    private static final String CLOUD_VIDEO_WHERE_CLAUSE = "hash IS NOT NULL AND hash != '' AND uniqueId IS NOT NULL"
            + " AND media_type = 3 AND (recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)";

    // can't contain hash is empty
    private static final String LOCAL_VIDEO_WHERE_CLAUSE = "hash IS NOT NULL AND hash != '' AND local_media_id > 0"
            + " AND media_type = 3 AND (recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)";

    /**
     * can't contain hash is empty
     */
    private static final String CLOUD_ANALYZE_VIDEO_WHERE_CLAUSE = "hash IS NOT NULL AND hash != '' AND uniqueId IS NOT NULL AND "
            + ANALYZE_WHERE_CLAUSE
            + " AND media_type = 3 AND (recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)";

    /**
     * can't contain hash is empty
     */
    private static final String LOCAL_ANALYZE_VIDEO_WHERE_CLAUSE = "hash IS NOT NULL AND hash != '' AND local_media_id > 0 AND "
            + ANALYZE_WHERE_CLAUSE
            + " AND media_type = 3 AND (recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)";

    // Videos that have been detected and are not in the recycle bin.
    private static final String DETECTED_VIDEO_WHERE_CLAUSE = "hash IS NOT NULL AND hash != ''"
            + " AND (local_media_id != -1 OR thumbType >=2) AND category_id = 0 AND media_type = 3"
            + " AND (recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)";
    /**
     * HASH and GROUPID are also used as column names by the human-tracks and joined-tracks tables.
     */
    public static final String TABLE = "video_ai_story";
    public static final String ID = "_id";
    public static final String HASH = "hash";
    public static final String GROUPID = "groupId";
    public static final String DURATION = "duration";
    public static final String JOINED_DURATION = "joined_duration";
    public static final String SUMMARY_DURATION = "summary_duration";
    public static final String COVER_DATA = "cover_data";
    public static final String PROCESS_STATE = "process_state";
    public static final String PROJECT_ID = "project_id";
    public static final String TAG_ID = "tag_id";
    public static final String UNIQUE_TAG_ID = "unique_tag_id";
    public static final String VERSION = "version";
    // In the URI for accessing the table, the table name of the file path.
    public static final Uri URI = MergedMedia.URI.buildUpon().appendPath(VideoAiStoryColumn.TABLE).build();
    private static final String TAG = LogTags.getAppTag("VideoAiStoryColumn");
    /**
     * LinkedHashMap keeps insertion order, and getCreateClause relies on it. Every constraint
     * string carries its own trailing comma except the last one (VERSION), so appending an entry
     * after VERSION without moving the comma produces invalid SQL.
     */
    private static final LinkedHashMap<String, String> VIDEO_COLUMN_AND_CONSTRAINT
            = new LinkedHashMap<String, String>(16) {
        {
            put(VideoAiStoryColumn.ID, " INTEGER PRIMARY KEY AUTOINCREMENT,");
            put(VideoAiStoryColumn.HASH, " TEXT NOT NULL,");
            put(VideoAiStoryColumn.GROUPID, " INTEGER NOT NULL,");
            put(VideoAiStoryColumn.DURATION, " INTEGER,");
            put(VideoAiStoryColumn.JOINED_DURATION, " INTEGER,");
            put(VideoAiStoryColumn.SUMMARY_DURATION, " INTEGER,");
            put(VideoAiStoryColumn.COVER_DATA, " TEXT,");
            put(VideoAiStoryColumn.PROCESS_STATE, " INTEGER,");
            put(VideoAiStoryColumn.PROJECT_ID, " TEXT,");
            put(VideoAiStoryColumn.TAG_ID, " TEXT,");
            put(VideoAiStoryColumn.UNIQUE_TAG_ID, " TEXT,");
            put(VideoAiStoryColumn.VERSION, " INTEGER");
        }
    };

    // private constructor for video_ai_story table.
    private VideoAiStoryColumn() {
    }

    /**
     * In order for storing video aiStory information in database.
     * @return createClause
     */
    public static String getCreateClause() {
        // The result looks like "(_id INTEGER PRIMARY KEY AUTOINCREMENT,hash TEXT NOT NULL,groupId
        // INTEGER NOT NULL,...,version INTEGER);". It holds only the column list, without the
        // CREATE TABLE keyword or table name.
        StringBuilder createClause = new StringBuilder();
        createClause.append("(");
        for (Map.Entry<String, String> item : VIDEO_COLUMN_AND_CONSTRAINT.entrySet()) {
            createClause.append(item.getKey()).append(item.getValue());
        }
        createClause.append(");");
        GalleryLog.debug(TAG, createClause.toString());
        return createClause.toString();
    }

    /**
     * Get the number of videos meeting specified conditions.
     */
    public static int getAiStoryCount(Context context) {
        if (context == null) {
            context = GalleryUtils.getContext();
        }
        // This counts rows of the merged gallery media URI, not of video_ai_story. A row is
        // counted when it has a non-empty hash, category_id 0, either a local_media_id other than
        // -1 or a thumbType of at least 2, and a recycleFlag outside the excluded set or null.
        return GalleryDatabaseUtils.queryCount(context.getContentResolver(), GalleryMedia.URI,
                DETECTED_VIDEO_WHERE_CLAUSE, null);
    }

    /**
     * Get video count which duration in [minDuration ms, maxDuration ms).
     * Counts local videos if isLocal is true, otherwise cloud videos.
     */
    public static int getAnalyzeVideoCount(Context context, boolean isLocal) {
        if (context == null) {
            context = GalleryUtils.getContext();
        }
        // The duration range comes from the constants inside ANALYZE_WHERE_CLAUSE, not from
        // parameters.
        String whereClause = isLocal ? LOCAL_ANALYZE_VIDEO_WHERE_CLAUSE : CLOUD_ANALYZE_VIDEO_WHERE_CLAUSE;
        return GalleryDatabaseUtils.queryCount(context.getContentResolver(), GalleryMedia.URI, whereClause, null);
    }

    /**
     * Get video count which videoType == MediaType.VIDEO.
     * Counts local videos if isLocal is true, otherwise cloud videos.
     */
    public static int getAllVideoCount(Context context, boolean isLocal) {
        if (context == null) {
            context = GalleryUtils.getContext();
        }
        // This uses the same local/cloud split without the duration and path filter. Its
        // conditions are a subset of the analyze clause, so for the same flag this count is never
        // below getAnalyzeVideoCount.
        String whereClause = isLocal ? LOCAL_VIDEO_WHERE_CLAUSE : CLOUD_VIDEO_WHERE_CLAUSE;
        return GalleryDatabaseUtils.queryCount(context.getContentResolver(), GalleryMedia.URI, whereClause, null);
    }

    /**
     * Update videoaistory tagId in database.
     */
    public static void updateVideoAiStoryTagid(Context context, String hash, HashMap<String,String> videoGroup) {
        // A non-empty hash is required because every operation selects on it. Unlike the count
        // methods, a null context is rejected here rather than replaced.
        if (context == null || TextUtils.isEmpty(hash)) {
            GalleryLog.debug(TAG, "updateVideoAiStoryTagid condition failed.");
            return;
        }
        if (videoGroup == null || videoGroup.isEmpty()) {
            GalleryLog.debug(TAG, "updateVideoAiStoryTagid videoGroup invalid.");
            return;
        }
        // Each map entry produces two operations, so the capacity is only a hint; for example,
        // {"3" -> "t7", "5" -> "t9"} yields four operations.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>(videoGroup.size());
        // Each key is matched both as groupId in video_ai_story and as face_id in the face table.
        // Each value becomes tag_id in both, so for this hash the two tables receive the same
        // mapping.
        for (Map.Entry<String,String> entry : videoGroup.entrySet()) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(VideoAiStoryColumn.URI);
            builder.withValue(TAG_ID, entry.getValue());
            builder.withSelection(VideoAiStoryColumn.HASH + " = ? AND " + GROUPID + " = ?",
                    new String[] {hash, entry.getKey()});
            operations.add(builder.build());
            ContentProviderOperation.Builder faceBuilder
                    = ContentProviderOperation.newUpdate(GalleryFace.URI);
            faceBuilder.withValue(TAG_ID, entry.getValue());
            faceBuilder.withSelection("hash = ? AND face_id = ?",
                    new String[] {hash, entry.getKey()});
            operations.add(faceBuilder.build());
        }
        // Any failure is only logged inside applyBatch and is not reported to this method's
        // caller.
        applyBatch(context, operations);
    }

    /**
     * Applies the operations as one batch on the gallery provider.
     */
    private static ContentProviderResult[] applyBatch(Context context, ArrayList<ContentProviderOperation> operations) {
        // An empty array is returned for empty input and on every caught exception. A successful
        // batch returns one result per operation.
        ContentProviderResult[] result = new ContentProviderResult[0];
        if (operations == null || operations.isEmpty()) {
            GalleryLog.debug(TAG, "applyBatch fail, operations null or is empty");
            return result;
        }
        GalleryLog.debug(TAG, "operations size:" + operations.size());
        if (context == null) {
            GalleryLog.debug(TAG, "applyBatch context is null");
            context = GalleryUtils.getContext();
        }
        try {
            GalleryLog.debug(TAG, "DbUtils applyBatch");
            // Every operation is sent to this one provider authority, so each URI in the list must
            // be served by that provider.
            result = context.getContentResolver().applyBatch("com.huawei.gallery.provider", operations);
        } catch (RemoteException ex) {
            GalleryLog.debug(TAG, "applyBatch RemoteException");
        } catch (OperationApplicationException ex) {
            GalleryLog.debug(TAG, "applyBatch OperationApplicationException");
        } catch (Exception ex) {
            // Any other exception is swallowed as well, and the log line carries no exception
            // details.
            GalleryLog.debug(TAG, "applyBatch exception, msg:");
        }
        return result;
    }
}
