/*
 * Defines the video_ai_story_tracks table and stores per-video face track data in it as Gson JSON
 * strings. insertFileDataToDatabase parses a JSON array of VideoTrack, takes hash and group id
 * from the file info, asks getTopFeatures for the best-scoring frames and passes both the tracks
 * and those frames to insertFaceNodeToDatabase, which writes one row per chosen frame. FaceNode
 * holds a frame's position as a track index (row) and a frame index inside that track (column),
 * which getTopFeatures encodes as a "row_col" key and the FaceNode constructor decodes.
 * insertFaceNodeFromHumanTrack instead writes one row per track holding only its time track.
 */
package com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.google.gson.Gson;
import com.huawei.gallery.feature.galleryvision.basemodel.VideoFrameTime;
import com.huawei.gallery.feature.galleryvision.basemodel.VideoTimeTracks;
import com.huawei.gallery.feature.galleryvision.basemodel.videofiledatabase.VideoFileBase;
import com.huawei.gallery.feature.galleryvision.utils.JavaMapUtils;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.hiai.vision.visionkit.face.Face;
import com.huawei.hiai.vision.visionkit.video.VideoFrame;
import com.huawei.hiai.vision.visionkit.video.VideoTrack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Used to save gson json string.
 *
 */
public class VideoAiStoryTracksColumn {
    public static final String TABLE_NAME = "video_ai_story_tracks";

    public static final Uri URI = MergedMedia.URI.buildUpon().appendPath(TABLE_NAME).build();

    /**
     * Top features count.
     */
    public static final int TOP_FEATURES_COUNT = 3;

    public static final String VIDEO_TIME_TRACKS = "video_time_tracks";

    public static final String VIDEO_FACE = "video_faces";

    public static final String VIDEO_FEATURE = "video_feature";

    public static final String VIDEO_FRAME_TIMESTAMP = "video_frame_timestamps";

    /**
     * The default initial map size.
     */
    private static final int DEFAULT_MAP_SIZE = 16;

    /**
     * The default initial list size
     */
    private static final int DEFAULT_LIST_SIZE = 10;

    /**
     * The default string builder size.
     */
    private static final int DEFAULT_STRING_BUILDER_SIZE = 16;

    /**
     * Number of parts in a "row_col" key.
     */
    private static final int INDEXT_LENGTH = 2;

    private static final String TAG = LogTags.getAppTag(VideoAiStoryTracksColumn.class.getSimpleName());

    /**
     * LinkedHashMap keeps insertion order, so getCreateClause yields "(hash TEXT,groupId
     * TEXT,video_time_tracks TEXT,video_faces TEXT,video_feature TEXT,video_frame_timestamps
     * TEXT);" with only the last entry lacking a comma.
     */
    private static final LinkedHashMap<String, String> VIDEO_FACE_TRACK_COLUMN_AND_CONSTRAINT =
            new LinkedHashMap<String, String>(DEFAULT_MAP_SIZE) {
                {
                    put("hash", " TEXT,");
                    put("groupId", " TEXT,");
                    put(VideoAiStoryTracksColumn.VIDEO_TIME_TRACKS, " TEXT,");
                    put(VideoAiStoryTracksColumn.VIDEO_FACE, " TEXT,");
                    put(VideoAiStoryTracksColumn.VIDEO_FEATURE, " TEXT,");
                    put(VideoAiStoryTracksColumn.VIDEO_FRAME_TIMESTAMP, " TEXT");
                }
            };

    private VideoAiStoryTracksColumn() {
    }

    public static String getCreateClause() {
        StringBuilder sb = new StringBuilder(DEFAULT_STRING_BUILDER_SIZE);
        sb.append("(");
        for (Map.Entry<String, String> entry : VIDEO_FACE_TRACK_COLUMN_AND_CONSTRAINT.entrySet()) {
            sb.append(entry.getKey()).append(entry.getValue());
        }
        sb.append(");");
        GalleryLog.debug(TAG, sb.toString());
        return sb.toString();
    }

    /**
     * Parses the tracks json and inserts the top feature nodes.
     *
     * @param ctx context
     * @param fileInfo from which query the data.
     * @param tracksJson tracks json string.
     */
    public static void insertFileDataToDatabase(Context ctx, String fileInfo, String tracksJson) {
        if (ctx == null || tracksJson == null) {
            GalleryLog.warning(TAG, "insertFileDataToDatabase failed, context or tracks null.");
            return;
        }
        Gson gson = new Gson();
        // Gson returns null for input with no JSON value, such as an empty string or the literal
        // null, which the next check catches; malformed JSON is not caught here.
        VideoTrack[] tracksArray = gson.fromJson(tracksJson, VideoTrack[].class);
        if (tracksArray == null) {
            GalleryLog.warning(TAG, "insertFileDataToDatabase tracksArray is null");
            return;
        }
        // The list keeps the order of the JSON array, and the row indices later stored in FaceNode
        // refer to positions in this list.
        List<VideoTrack> trackList = Arrays.asList(tracksArray);
        String hash = VideoFileBase.getHashOrGroupid(fileInfo, 0);
        String groupId = VideoFileBase.getHashOrGroupid(fileInfo, 1);
        if (TextUtils.isEmpty(hash) || TextUtils.isEmpty(groupId)) {
            GalleryLog.debug(TAG, "hash or groupId is empty");
            return;
        }
        // As with the summary table, -1 doubles as the parse fallback and the rejected value, so
        // an unparsable or literal "-1" group id stops the insert.
        int iGroupId = Utils.parseIntSafely(groupId, -1);
        if (iGroupId == -1) {
            GalleryLog.debug(TAG, "insertFileDataToDatabase failed, groupId invalid");
            return;
        }
        // At most TOP_FEATURES_COUNT frames across all tracks become nodes, ordered by face quality score.
        List<FaceNode> faceNodeList = getTopFeatures(trackList,
                TOP_FEATURES_COUNT);
        // The whole track list goes along with the nodes because each node holds only indices into
        // it, not the frame itself.
        insertFaceNodeToDatabase(ctx, hash, iGroupId, trackList, faceNodeList);
    }

    /**
     * Insert human tracks and face info to database.
     *
     * @param ctx context
     * @param hash video hash value.
     * @param groupId video group id.
     * @param trackList track list.
     * @param nodeList top features nodes.
     */
    public static void insertFaceNodeToDatabase(Context ctx, String hash, int groupId,
            List<VideoTrack> trackList, List<FaceNode> nodeList) {
        // An empty or null selection means there is nothing to write, so it returns before the
        // context and track list are checked.
        if (ListUtil.isEmpty(nodeList)) {
            GalleryLog.warning(TAG, "insertFaceNodeToDatabase nodeList is null");
            return;
        }
        if (ctx == null) {
            GalleryLog.warning(TAG, "insertFaceNodeToDatabase context is null");
            return;
        }
        if (trackList == null) {
            GalleryLog.warning(TAG, "insertFaceNodeToDatabase trackList is null");
            return;
        }
        Gson gson = new Gson();
        int size = nodeList.size();
        for (int i = 0; i < size; i++) {
            FaceNode node = nodeList.get(i);
            int rowValue = node.getRow();
            int colValue = node.getCol();

            // The row picks the track and the column picks the frame inside it; the time track
            // describes the whole track, while face and timestamp come from the single chosen
            // frame, so a track with two chosen frames has its time track stored twice.
            VideoTimeTracks videoTimeTracks = new VideoTimeTracks(trackList.get(rowValue));
            VideoFrame frame = trackList.get(rowValue).getFrames().get(colValue);
            Face face = frame.getFace();
            VideoFrameTime videoFrameTime = new VideoFrameTime(frame);
            ContentValues value = new ContentValues();
            value.put("hash", hash);
            value.put("groupId", groupId);
            value.put(VIDEO_TIME_TRACKS, gson.toJson(videoTimeTracks));
            value.put(VIDEO_FACE, gson.toJson(face));
            value.put(VIDEO_FRAME_TIMESTAMP, gson.toJson(videoFrameTime));
            GalleryDatabaseUtils.insert(ctx.getContentResolver(), URI, value);
        }
    }

    /**
     * Insert human tracks info to database.
     *
     * @param ctx context
     * @param hash video hash value.
     * @param groupId video group id.
     * @param trackList track list.
     */
    public static void insertFaceNodeFromHumanTrack(Context ctx, String hash, int groupId,
            List<VideoTrack> trackList) {
        if (trackList == null) {
            GalleryLog.warning(TAG, "insertFaceNodeFromHumanTrack trackList is null");
            return;
        }
        if (ctx == null) {
            GalleryLog.warning(TAG, "insertFaceNodeFromHumanTrack context is null");
            return;
        }
        Gson gson = new Gson();
        int size = trackList.size();
        // Unlike insertFaceNodeToDatabase, every track is written here, not only top-scoring ones,
        // and each row carries just hash, groupId and the time track.
        for (int rowValue = 0; rowValue < size; rowValue++) {
            VideoTimeTracks videoTimeTracks = new VideoTimeTracks(trackList.get(rowValue));
            ContentValues value = new ContentValues();
            value.put("hash", hash);
            value.put("groupId", groupId);
            value.put(VIDEO_TIME_TRACKS, gson.toJson(videoTimeTracks));
            GalleryDatabaseUtils.insert(ctx.getContentResolver(), URI, value);
        }
    }

    /**
     * get the top feature nodes.
     *
     * @param vtList video tracks list.
     * @param topNumber top feature nodes count.
     * @return top feature node list.
     */
    public static List<FaceNode> getTopFeatures(List<VideoTrack> vtList, int topNumber) {
        if (vtList == null) {
            GalleryLog.debug(TAG, "Passed argument is invalid, stop!");
            return new ArrayList<FaceNode>();
        }

        // Keys are "trackIndex_frameIndex" strings mapping to the frame's face quality score, so
        // one flat map ranks frames across all tracks.
        Map<String, Float> fvMap = new HashMap<String, Float>(DEFAULT_MAP_SIZE);

        int length = vtList.size();
        for (int i = 0; i < length; ++i) {
            VideoTrack track = vtList.get(i);
            int frameSize = track.getFrames().size();
            for (int j = 0; j < frameSize; ++j) {
                // Track 1, frame 2 gives "1_2"; the underscore keeps pairs such as (1, 12) and
                // (11, 2) apart, so no score overwrites another.
                String key = i + "_" + j;
                fvMap.put(key, Float.valueOf(track.getFrames().get(j).getFace().getQualityScore()));
            }
        }

        GalleryLog.debug(TAG, "before sort!");
        logHashMap(fvMap);
        // A HashMap iterates in no useful order, so the scores are reordered by value through
        // JavaMapUtils.sortByValue before the first entries are taken.
        Map<String, Float> fvSortedMap = JavaMapUtils.sortByValue(fvMap);
        logHashMap(fvSortedMap);
        GalleryLog.debug(TAG, "before output to the list!");
        // output to the list
        List<FaceNode> resultList = new ArrayList<FaceNode>(DEFAULT_LIST_SIZE);
        for (Map.Entry<String, Float> mapping : fvSortedMap.entrySet()) {
            // Stops after topNumber nodes; with fewer frames than topNumber all of them are
            // returned, and a topNumber of zero or less returns an empty list.
            if (resultList.size() >= topNumber) {
                break;
            }
            resultList.add(new FaceNode(mapping.getKey(), mapping.getValue()));
        }
        return resultList;
    }

    /**
     * Logs every key and value of the map.
     */
    private static void logHashMap(Map<String, Float> orig) {
        for (Map.Entry<String, Float> entry : orig.entrySet()) {
            GalleryLog.debug(TAG, "-------key:" + entry.getKey() + " value:" + entry.getValue());
        }
    }

    /**
     * Store face features: row, column, score. Just a wrapper class.
     *
     */
    public static class FaceNode {
        private static final int DEFAULT_VALUE = -1;

        /**
         * The node row index.
         */
        private int mRow;

        /**
         * The Node column index.
         */
        private int mCol;

        /**
         * The Node score.
         */
        private float mScore;

        /**
         * Decodes the "row_col" keys built in getTopFeatures, for example "2_5" gives row 2 and
         * column 5; an empty key sets both indices to -1, and a part that does not parse also
         * becomes -1.
         */
        public FaceNode(String key, float score) {
            if (TextUtils.isEmpty(key)) {
                mRow = DEFAULT_VALUE;
                mCol = DEFAULT_VALUE;
                mScore = score;
                return;
            }
            String[] rowCol = key.split("_");
            // Keys built by getTopFeatures always split into exactly two parts, so this return is
            // not reached for them.
            if (rowCol.length != INDEXT_LENGTH) {
                return;
            }
            mRow = Utils.parseIntSafely(rowCol[0], DEFAULT_VALUE);
            mCol = Utils.parseIntSafely(rowCol[1], DEFAULT_VALUE);
            mScore = score;
        }

        public int getRow() {
            return mRow;
        }

        public int getCol() {
            return mCol;
        }

        public float getScore() {
            return mScore;
        }
    }
}
