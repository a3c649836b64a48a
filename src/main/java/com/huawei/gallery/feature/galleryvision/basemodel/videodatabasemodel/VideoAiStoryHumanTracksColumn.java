/*
 * Stores human-track analysis for a video in video_ai_story_human_tracks. getCreateClause renders
 * the ordered column map as a column list. insertHumanTracksToDatabase walks a list of face nodes,
 * each pointing at one frame of one track. For each node it writes one row holding the track's
 * time data, that frame's face and the frame's timestamps as JSON, then passes the track's inner
 * tracks to VideoAiStoryTracksColumn.insertFaceNodeFromHumanTrack. The hash and groupId columns
 * reuse the VideoAiStoryColumn names, so the same column names identify a video across these
 * tables.
 */
package com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.google.gson.Gson;
import com.huawei.gallery.feature.galleryvision.basemodel.VideoFrameTime;
import com.huawei.gallery.feature.galleryvision.basemodel.VideoTimeTracks;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.hiai.vision.visionkit.face.Face;
import com.huawei.hiai.vision.visionkit.video.VideoFrame;
import com.huawei.hiai.vision.visionkit.video.VideoTrack;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This class represents the schema of database table video_ai_story_human_tracks.
 *
 */
public class VideoAiStoryHumanTracksColumn {
    public static final String TABLE_NAME = "video_ai_story_human_tracks";
    public static final String VIDEO_HUMAN_TIME_TRACKS = "video_human_time_tracks";
    private static final int DEFAULT_STRING_BUILDER_SIZE = 16;
    // In the URI for accessing the table, the table name of the file path.
    public static final Uri URI = MergedMedia.URI.buildUpon().appendPath(VideoAiStoryHumanTracksColumn.TABLE_NAME).build();

    private static final String TAG = LogTags.getAppTag("VideoAiStoryHumanTracksColumn");
    /**
     * Order matters because only the last constraint lacks a trailing comma. The rendered clause
     * is "(hash TEXT,groupId TEXT,video_human_time_tracks TEXT,video_faces TEXT,video_feature
     * TEXT,video_frame_timestamps TEXT);".
     */
    private static final LinkedHashMap<String, String> VIDEO_HUMAN_TRACK_COLUMN_AND_CONSTRAINT
            = new LinkedHashMap<String, String>(16) {
        {
            put(VideoAiStoryColumn.HASH, " TEXT,");
            put(VideoAiStoryColumn.GROUPID, " TEXT,");
            put(VideoAiStoryHumanTracksColumn.VIDEO_HUMAN_TIME_TRACKS, " TEXT,");
            put("video_faces", " TEXT,");
            put("video_feature", " TEXT,");
            put("video_frame_timestamps", " TEXT");
        }
    };

    // private constructor for video_ai_story_human_tracks table.
    private VideoAiStoryHumanTracksColumn() {
    }

    /**
     * In order for storing video aiStory information in database.
     *
     * @return createClause
     */
    public static String getCreateClause() {
        StringBuilder createClause = new StringBuilder(DEFAULT_STRING_BUILDER_SIZE);
        createClause.append("(");
        for (Map.Entry<String, String> item : VIDEO_HUMAN_TRACK_COLUMN_AND_CONSTRAINT.entrySet()) {
            createClause.append(item.getKey()).append(item.getValue());
        }
        createClause.append(");");
        GalleryLog.debug(TAG, createClause.toString());
        return createClause.toString();
    }

    /**
     * Insert videoHumanTracks data to database.
     * @param context the application context
     * @param hash the video hash
     * @param groupId the video groupId
     * @param videoTracks the list of humantracks
     * @param nodeList the face nodes to insert
     */
    public static void insertHumanTracksToDatabase(Context context, String hash, int groupId,
                                                   List<VideoTrack> videoTracks,
                                                   List<VideoAiStoryTracksColumn.FaceNode> nodeList) {
        if (context == null || videoTracks == null) {
            GalleryLog.warning(TAG, "insertHumanTracksToDatabase context or humanTracks is null");
            return;
        }

        if (nodeList == null) {
            GalleryLog.warning(TAG, "insertHumanTracksToDatabase nodeList is null");
            return;
        }

        Gson gson = new Gson();
        // One row is written per node, and an empty nodeList inserts nothing. Two nodes on the
        // same track insert two rows with the same serialized track, and duplicate nodes insert
        // duplicate rows.
        for (int i = 0, size = nodeList.size(); i < size; i++) {
            VideoAiStoryTracksColumn.FaceNode faceNode = nodeList.get(i);
            // row indexes videoTracks and col indexes that track's frames, and neither is
            // range-checked. An out-of-range node throws IndexOutOfBoundsException, which ends the
            // loop with the earlier rows already inserted.
            int row = faceNode.getRow();
            int col = faceNode.getCol();
            VideoTimeTracks timeTrack = new VideoTimeTracks(videoTracks.get(row));
            VideoFrame frame = videoTracks.get(row).getFrames().get(col);
            Face face = frame.getFace();
            VideoFrameTime frameTimeStamp = new VideoFrameTime(frame);

            ContentValues insertValues = new ContentValues();
            insertValues.put(VideoAiStoryColumn.HASH, hash);
            insertValues.put(VideoAiStoryColumn.GROUPID, groupId);
            // video_feature is not put here, so it stays null in rows written by this method.
            insertValues.put(VideoAiStoryHumanTracksColumn.VIDEO_HUMAN_TIME_TRACKS, gson.toJson(timeTrack));
            insertValues.put("video_faces", gson.toJson(face));
            insertValues.put("video_frame_timestamps", gson.toJson(frameTimeStamp));
            GalleryDatabaseUtils.insert(context.getContentResolver(), URI, insertValues);
            // This runs once per node, right after that node's row is inserted. A track referenced
            // by several nodes therefore has its inner tracks passed on several times.
            VideoAiStoryTracksColumn.insertFaceNodeFromHumanTrack(context,
                    hash, groupId, timeTrack.getInnerTracks());
        }
    }
}
