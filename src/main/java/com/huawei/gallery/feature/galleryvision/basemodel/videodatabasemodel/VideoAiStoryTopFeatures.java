/*
 * Keeps a table of each person's best face frames in a video and turns them into face features.
 * sinkTopFeaturesToDatabase writes one row per top face node, holding its landmarks, head pose and
 * frame time, and leaves feature empty. getSingleTimeFeature takes a cursor on such a row, grabs
 * the frame at its times_stamp, rebuilds the face from the stored landmarks and pose, and returns
 * the extracted feature as bytes. getUnclusterFaceFiles returns only rows whose feature is not
 * null, wrapped as FaceFile objects. Landmarks go through toLandmarkBytes on the way in and
 * FaceFile.getPoints on the way out, so both must keep the same 8-bytes-a-point layout.
 */
package com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.galleryvision.basemodel.FaceFile;
import com.huawei.gallery.feature.galleryvision.utils.DataConvert;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.face.FaceFeatureExtractor;
import com.huawei.hiai.vision.visionkit.face.Face;
import com.huawei.hiai.vision.visionkit.face.FaceFeature;
import com.huawei.hiai.vision.visionkit.face.FaceFeatureConfiguration;
import com.huawei.hiai.vision.visionkit.face.FaceLandmark;
import com.huawei.hiai.vision.visionkit.video.VideoFrame;
import com.huawei.hiai.vision.visionkit.video.VideoTrack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Table video_ai_story_top_features: the best face frames (the top nodes of the face tracks) of
 * each person in a video, with the face's landmarks, head pose and frame time, and the face feature
 * taken from that frame. The rows link the people of a video to the portrait groups of the photos.
 */
public class VideoAiStoryTopFeatures {
    public static final String TABLE_NAME = "video_ai_story_top_features";

    /**
     * Every insert and query here goes through this URI, which is MergedMedia.URI with the table
     * name appended.
     */
    public static final Uri URI = MergedMedia.URI.buildUpon().appendPath(TABLE_NAME).build();

    private static final String TAG = LogTags.getAppTag("VideoAiStoryTopFeatures");

    private static final int DEFAULT_STRING_BUILDER_SIZE = 16;

    /**
     * Each point takes two 4-byte ints, x then y, so 5 landmarks take 40 bytes.
     */
    private static final int BYTES_PER_POINT = 8;

    private static final int INT_BYTES = 4;

    /**
     * Every new row gets this as feat_poss.
     */
    private static final float DEFAULT_FEAT_POSS = -1f;

    /**
     * The LinkedHashMap keeps insertion order, so getCreateClause lists the columns in this order.
     * Each type carries its own trailing comma except the last one.
     */
    private static final LinkedHashMap<String, String> COLUMN_AND_CONSTRAINT = new LinkedHashMap<String, String>(16) {
        {
            put("hash", " TEXT,");
            put("group_id", " TEXT,");
            put("face_id", " TEXT,");
            put("landmarks", " BLOB,");
            put("yaw", " REAL,");
            put("pitch", " REAL,");
            put("roll", " REAL,");
            put("feat_poss", " REAL,");
            put("times_stamp", " INTEGER,");
            put("feature", " BLOB,");
            put("algo_version", " INTEGER");
        }
    };

    /**
     * getUnclusterFaceFiles reads column 0 as the group id, so group_id must stay first.
     */
    private static final String[] FACE_FILE_PROJECTION = {
        "group_id", "face_id", "feature", "yaw", "pitch", "roll", "feat_poss"
    };

    private VideoAiStoryTopFeatures() {
    }

    public static String getCreateClause() {
        // Joins each name with its type, giving "(hash TEXT,group_id TEXT,...,algo_version
        // INTEGER);". The 16 is only a starting capacity, and the builder grows as needed.
        StringBuilder createClause = new StringBuilder(DEFAULT_STRING_BUILDER_SIZE);
        createClause.append("(");
        for (Map.Entry<String, String> item : COLUMN_AND_CONSTRAINT.entrySet()) {
            createClause.append(item.getKey()).append(item.getValue());
        }
        createClause.append(");");
        return createClause.toString();
    }

    /**
     * Stores the face of each top node of a person's tracks: one row per node, with face_id the
     * node's index. The feature is left empty; it is taken later from the frame at times_stamp.
     */
    public static void sinkTopFeaturesToDatabase(Context context, String hash, int groupId,
            List<VideoTrack> tracks, List<VideoAiStoryTracksColumn.FaceNode> faceNodes) {
        if (context == null || tracks == null || faceNodes == null) {
            GalleryLog.warning(TAG, "sinkTopFeaturesToDatabase: nothing to store");
            return;
        }
        // face_id is the node's index in faceNodes, and skipped nodes still use up their index.
        // With nodes 0, 1 and 2, where node 1 has no face, the stored ids are 0 and 2.
        for (int i = 0, size = faceNodes.size(); i < size; i++) {
            VideoAiStoryTracksColumn.FaceNode node = faceNodes.get(i);
            // The node's row picks the track and its col picks the frame. An index outside the
            // lists makes List.get throw.
            VideoFrame frame = tracks.get(node.getRow()).getFrames().get(node.getCol());
            Face face = frame.getFace();
            if (face == null) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("hash", hash);
            values.put("group_id", String.valueOf(groupId));
            values.put("face_id", String.valueOf(i));
            values.put("landmarks", toLandmarkBytes(face.getLandmarks()));
            values.put("yaw", face.getYaw());
            values.put("pitch", face.getPitch());
            values.put("roll", face.getRoll());
            values.put("feat_poss", DEFAULT_FEAT_POSS);
            // getSingleTimeFeature later passes this value to getFrameAtTime, which reads it as
            // microseconds.
            values.put("times_stamp", frame.getTimestamp());
            context.getContentResolver().insert(URI, values);
        }
    }

    /**
     * The face feature of one row, taken from the video frame at its times_stamp with its
     * landmarks and head pose; empty when the frame cannot be read or no feature is found. The
     * cursor holds group_id, face_id, landmarks, yaw, pitch, roll, feat_poss and times_stamp.
     */
    public static byte[] getSingleTimeFeature(Context context, Cursor cursor, String videoFilePath,
            FaceFeatureExtractor extractor) {
        // Null input gives the same empty array as a failed extraction, so a caller cannot tell
        // the two cases apart.
        if (cursor == null || extractor == null || videoFilePath == null) {
            return new byte[0];
        }
        // getColumnIndex returns -1 for a missing column, so the cursor must include times_stamp,
        // landmarks, yaw, pitch and roll.
        Bitmap frame = getFrame(videoFilePath, cursor.getLong(cursor.getColumnIndex("times_stamp")));
        if (frame == null) {
            GalleryLog.info(TAG, "getSingleTimeFeature: no frame");
            return new byte[0];
        }
        // The stored landmarks and pose become the one face in the configuration, so the extractor
        // works on that face in the grabbed frame.
        Face face = new Face();
        face.setLandmarks(toLandmarks(cursor.getBlob(cursor.getColumnIndex("landmarks"))));
        face.setHeadPose(cursor.getFloat(cursor.getColumnIndex("yaw")), cursor.getFloat(cursor.getColumnIndex("pitch")),
                cursor.getFloat(cursor.getColumnIndex("roll")));
        FaceFeatureConfiguration configuration = new FaceFeatureConfiguration();
        configuration.setFaces(Collections.singletonList(face));
        extractor.setFaceFeatureConfiguration(configuration);
        List<FaceFeature> features = new ArrayList<>(1);
        int result = extractor.extract(VisionImage.fromBitmap(frame), features, null);
        // The frame is not used after extraction, so it is recycled here, before the result is
        // checked.
        frame.recycle();
        // Only a result of 0 with a non-null first feature counts as success.
        if (result != 0 || features.isEmpty() || features.get(0).getFeature() == null) {
            GalleryLog.info(TAG, "getSingleTimeFeature: extract result " + result);
            return new byte[0];
        }
        // Unboxes the List<Float> into a float[] so DataConvert.putFloat can turn it into the
        // bytes that are returned.
        List<Float> values = features.get(0).getFeature();
        float[] array = new float[values.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = values.get(i);
        }
        return DataConvert.putFloat(array);
    }

    /**
     * The faces of a video's people whose features have been taken, as face files of the video
     * (grouped by the person's group id).
     */
    public static List<FaceFile> getUnclusterFaceFiles(Context context, String hash, String videoFilePath) {
        List<FaceFile> faceFiles = new ArrayList<>();
        if (context == null || hash == null) {
            return faceFiles;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(URI, FACE_FILE_PROJECTION,
                    "hash = ? AND feature IS NOT NULL", new String[] {hash}, null);
            // The null check in the loop condition covers a query that returns no cursor, which
            // then gives an empty list.
            while (cursor != null && cursor.moveToNext()) {
                FaceFile faceFile = new FaceFile();
                faceFile.initWithVideoTopFeature(cursor, hash, cursor.getString(0));
                faceFiles.add(faceFile);
            }
        } finally {
            // Runs in finally, so the cursor is closed even when FaceFile initialisation throws.
            Utils.closeSilently(cursor);
        }
        GalleryLog.debug(TAG, "getUnclusterFaceFiles " + faceFiles.size() + " face(s) of video");
        return faceFiles;
    }

    private static Bitmap getFrame(String videoFilePath, long timeUs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoFilePath);
            // OPTION_CLOSEST returns the frame nearest timeUs, not only a sync frame, so the frame
            // matches the one the landmarks came from.
            return retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST);
        } catch (RuntimeException e) {
            GalleryLog.error(TAG, "getFrame failed");
            return null;
        } finally {
            try {
                // Runs in finally, so the retriever is released both after success and after
                // failure.
                retriever.release();
            } catch (IOException e) {
                GalleryLog.error(TAG, "release retriever failed");
            }
        }
    }

    /**
     * Landmark positions as x and y ints, 8 bytes a point (the layout FaceFile.getPoints reads).
     */
    private static byte[] toLandmarkBytes(List<FaceLandmark> landmarks) {
        if (landmarks == null) {
            return new byte[0];
        }
        byte[] bytes = new byte[landmarks.size() * BYTES_PER_POINT];
        int offset = 0;
        for (FaceLandmark landmark : landmarks) {
            // A null position is written as (0, 0), so each landmark still takes its 8 bytes and
            // later points keep their offsets.
            Point position = landmark.getPosition() == null ? new Point() : landmark.getPosition();
            DataConvert.intToByteArray(position.x, bytes, offset);
            DataConvert.intToByteArray(position.y, bytes, offset + INT_BYTES);
            offset += BYTES_PER_POINT;
        }
        return bytes;
    }

    private static List<FaceLandmark> toLandmarks(byte[] bytes) {
        List<FaceLandmark> landmarks = new ArrayList<>();
        // A null blob gives an empty list, and the rebuilt face then has no landmarks.
        if (bytes == null) {
            return landmarks;
        }
        for (Point point : FaceFile.getPoints(bytes)) {
            FaceLandmark landmark = new FaceLandmark();
            landmark.setPosition(point);
            landmarks.add(landmark);
        }
        return landmarks;
    }
}
