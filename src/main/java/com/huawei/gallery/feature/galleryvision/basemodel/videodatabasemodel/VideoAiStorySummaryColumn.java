/*
 * Defines the video_ai_story_summary table under the merged media URI and writes summary rows into
 * it. getCreateClause turns the ordered column map into the column list for a CREATE TABLE
 * statement. insertFileDataToDatabase takes the hash and group id out of a file info string,
 * checks them, then hands off to insertSummaryToDatabase, which builds ContentValues and inserts
 * through GalleryDatabaseUtils.
 */
package com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.galleryvision.basemodel.videofiledatabase.VideoFileBase;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.database.MergedMedia;

import java.util.LinkedHashMap;
import java.util.Map;

public class VideoAiStorySummaryColumn {
    private static final int DEFAULT_STRING_BUILDER_SIZE = 16;

    public static final String TABLE_NAME = "video_ai_story_summary";

    public static final Uri URI = MergedMedia.URI.buildUpon().appendPath(TABLE_NAME).build();

    public static final String VIDEO_SUMMARY = "video_summary";

    private static final String TAG = LogTags.getAppTag(VideoAiStorySummaryColumn.class.getSimpleName());

    /**
     * LinkedHashMap keeps insertion order, so columns come out in this order and only the last
     * constraint lacks a trailing comma.
     */
    private static final LinkedHashMap<String, String> VIDEO_SUMMARY_COLUMN_AND_CONSTRAINT =
            new LinkedHashMap<String, String>() {
                {
                    put("hash", " TEXT,");
                    put("groupId", " TEXT,");
                    put(VideoAiStorySummaryColumn.VIDEO_SUMMARY, " TEXT");
                }
            };

    private VideoAiStorySummaryColumn() {
    }

    public static String getCreateClause() {
        StringBuilder sb = new StringBuilder(DEFAULT_STRING_BUILDER_SIZE);
        sb.append("(");
        // With the three entries above the result is "(hash TEXT,groupId TEXT,video_summary
        // TEXT);".
        for (Map.Entry<String, String> entry : VIDEO_SUMMARY_COLUMN_AND_CONSTRAINT.entrySet()) {
            sb.append(entry.getKey()).append(entry.getValue());
        }
        sb.append(");");
        GalleryLog.debug(TAG, sb.toString());
        return sb.toString();
    }

    /**
     * Parses hash and group id from the file info and inserts the summary.
     *
     * @param ctx context
     * @param fileInfo from which query the data.
     * @param videoSummary video summary info.
     */
    public static void insertFileDataToDatabase(Context ctx, String fileInfo, String videoSummary) {
        if (ctx == null || videoSummary == null) {
            GalleryLog.debug(TAG, "insertFileDataToDatabase failed, context or tracks null.");
            return;
        }
        // Index 0 of the file info selects the hash and index 1 the group id; fileInfo itself is
        // not null-checked here and goes straight to that helper.
        String hash = VideoFileBase.getHashOrGroupid(fileInfo, 0);
        String groupId = VideoFileBase.getHashOrGroupid(fileInfo, 1);
        if (TextUtils.isEmpty(hash) || TextUtils.isEmpty(groupId)) {
            GalleryLog.debug(TAG, "hash or groupId is empty");
            return;
        }
        // -1 is both the fallback passed to parseIntSafely and the rejected value, so a group id
        // such as "abc" and a literal "-1" are both dropped.
        int iGroupId = Utils.parseIntSafely(groupId, -1);
        if (iGroupId == -1) {
            GalleryLog.debug(TAG, "insertFileDataToDatabase failed, groupId invalid");
            return;
        }
        insertSummaryToDatabase(ctx, hash, iGroupId, videoSummary);
    }

    /**
     * Inserts the video summary into the database.
     *
     * @param ctx context
     * @param hash video hash
     * @param groupId video group id
     * @param videoSummary video summary info
     */
    public static void insertSummaryToDatabase(Context ctx, String hash, int groupId,
            String videoSummary) {
        if (ctx == null) {
            GalleryLog.warning(TAG, "insertSummaryToDatabase context is null");
            return;
        }
        ContentValues value = new ContentValues();
        value.put("hash", hash);
        // The int group id goes into a column declared TEXT, so SQLite stores it in text form.
        value.put("groupId", groupId);
        value.put(VIDEO_SUMMARY, videoSummary);
        // No duplicate check is made, so calling twice with the same hash and group id adds two
        // rows.
        GalleryDatabaseUtils.insert(ctx.getContentResolver(), URI, value);
    }
}
