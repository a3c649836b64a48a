/*
 * Persists one video analysis result into gallery content-provider tables, in one of three passes
 * picked by a flush type: per-group detection records, aesthetic scores, or per-group summaries. A
 * caller hands over the result with setResult, sets flush type, stage and process status through
 * the chained setters, then calls flush, which dispatches to the matching private routine. A
 * successful pass caches the video hash with a stage value of 0, 1 or 2, and writes that same
 * value into the rows' process_state column. The aesthetic and summary passes only update rows
 * that the detect pass inserts under VideoAiStoryColumn.URI. Some writes are batched
 * ContentProviderOperations, while others go straight through the column helper classes.
 */
package com.huawei.vision.server.classify.sink;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.google.gson.Gson;
import com.huawei.gallery.classify.GalleryFace;
import com.huawei.gallery.feature.galleryvision.basemodel.VideoCoverData;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoAiStoryAestheticColumn;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoAiStoryColumn;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoAiStoryHumanTracksColumn;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoAiStoryJoinedTracksColumn;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoAiStorySummaryColumn;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoAiStoryTopFeatures;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoAiStoryTracksColumn;
import com.huawei.gallery.feature.galleryvision.basemodel.videoenums.VisionProcessStatus;
import com.huawei.gallery.feature.galleryvision.basemodel.videofiledatabase.VideoProcessJoinData;
import com.huawei.gallery.feature.galleryvision.utils.Utils;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.hiai.vision.visionkit.image.detector.AestheticsScore;
import com.huawei.hiai.vision.visionkit.video.VideoFaceGroup;
import com.huawei.hiai.vision.visionkit.video.VideoTrack;
import com.huawei.vision.server.classify.sink.dataoutput.VideoDetectOutput;
import com.huawei.vision.server.classify.source.VideoHashDbCache;
import com.huawei.vision.server.common.sink.IResultSink;
import com.huawei.vision.server.common.sink.ResultSink;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoDetectResultSink extends ResultSink<VideoDetectOutput> {
    /**
     * Flush types that choose which pass flush runs; any other value only logs.
     */
    public static final int FLUSH_VIDEO_DETECT = 0;
    public static final int FLUSH_VIDEO_AESTHETIC = 1;
    public static final int FLUSH_VIDEO_SUMMARY = 2;
    /**
     * Only DETECT_STAGE_FOREGROUND changes output, giving row version 1; every other stage,
     * including this background default, gives version 2.
     */
    public static final int DETECT_STAGE_BACKGROUND = -1;
    public static final int DETECT_STAGE_FOREGROUND = 0;
    private static final String TAG = LogTags.getAppTag("VideoDetectResultSink");
    /**
     * Holds the last non-null result; it is never cleared, so a second flush writes the same
     * result again.
     */
    private VideoDetectOutput mVideoDetectOutput;
    private int mFlushType = FLUSH_VIDEO_DETECT;
    private int mDetectStage = DETECT_STAGE_BACKGROUND;
    /**
     * With the SYNC default, top features are written to the database in sinkTopnFrameToDatabase
     * unless a caller sets another status.
     */
    private VisionProcessStatus mProcessStatus = VisionProcessStatus.SYNC;

    public VideoDetectResultSink(Context context) {
        super(context);
    }

    @Override
    public void setResult(VideoDetectOutput result) {
        // A null result is ignored and the previous result stays in place.
        if (result != null) {
            GalleryLog.debug(TAG, "videoDetectResult hash:" + result.getHash());
            mVideoDetectOutput = result;
        }
    }

    @Override
    public VideoDetectResultSink setProcessStatus(VisionProcessStatus status) {
        mProcessStatus = status;
        return this;
    }

    @Override
    public VideoDetectResultSink setStage(int stage) {
        mDetectStage = stage;
        return this;
    }

    @Override
    public VideoDetectResultSink setType(int type) {
        mFlushType = type;
        return this;
    }

    /**
     * Writes nothing unless a result is held and the inherited mSinkType is DATABASE_SINK; in both
     * failure cases it logs and returns.
     */
    @Override
    public void flush() {
        GalleryLog.debug(TAG, "VideoDetectResult flush type:" + mFlushType);
        if (mVideoDetectOutput == null) {
            GalleryLog.debug(TAG, "nothing to be flush");
            return;
        }
        if (mSinkType != IResultSink.SinkType.DATABASE_SINK) {
            GalleryLog.debug(TAG, "mSinkType error : " + mSinkType);
            return;
        }

        switch (mFlushType) {
            case FLUSH_VIDEO_DETECT:
                GalleryLog.debug(TAG, "flush video detect");
                flushVideoDetect();
                GalleryLog.debug(TAG, "finish flush video detect");
                break;
            case FLUSH_VIDEO_AESTHETIC:
                GalleryLog.debug(TAG, "flush video aesthetic");
                flushVideoAesthetic();
                GalleryLog.debug(TAG, "finish flush video aesthetic");
                break;
            case FLUSH_VIDEO_SUMMARY:
                GalleryLog.debug(TAG, "flush video summary");
                flushVideoSummary();
                GalleryLog.debug(TAG, "finish flush video summary");
                break;
            default:
                GalleryLog.debug(TAG, "non type found, flushType:" + mFlushType);
                break;
        }
    }

    /**
     * The hash is cached with stage 0 only when the batch of story and merge-face inserts applies.
     * The track, top-feature and joined-track helpers run while the batch is being built, before
     * it is applied.
     */
    private void flushVideoDetect() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        buildOperations(operations);
        if (Utils.executeApplyBatch(operations, mContext)) {
            VideoHashDbCache.getInstance().addHash(mContext, mVideoDetectOutput.getHash(), 0);
        }
    }

    /**
     * The aesthetic JSON is stored first, then every row with this hash gets process_state 1. The
     * hash is cached with stage 1 whatever the update count, even 0. Only a null score list gives
     * the empty string that stops this pass; an empty list gives "[]", which is stored.
     */
    private void flushVideoAesthetic() {
        String aesthetic = convertAestheticToJson(mVideoDetectOutput.getAestheticScroes());
        if (TextUtils.isEmpty(aesthetic)) {
            GalleryLog.debug(TAG, "flushVideoAesthetic error, aesthetic result is empty");
            return;
        }
        String hash = mVideoDetectOutput.getHash();
        VideoAiStoryAestheticColumn.insertAestheticToDatabase(mContext, hash, aesthetic);
        ContentValues contentValues = new ContentValues();
        contentValues.put("process_state", 1);
        String selectionClause = "hash = ?";
        String[] selectionArgs = { mVideoDetectOutput.getHash() };
        int count = GalleryDatabaseUtils.update(
                mContext.getContentResolver(), VideoAiStoryColumn.URI,
                contentValues, selectionClause, selectionArgs);
        VideoHashDbCache.getInstance().addHash(mContext, mVideoDetectOutput.getHash(), 1);
        GalleryLog.debug(TAG, "update " + mVideoDetectOutput.getHash() + " change row:" + count);
    }

    private void flushVideoSummary() {
        if (!mVideoDetectOutput.isValidVideoSummary()) {
            GalleryLog.debug(TAG, "VideoDetectOutput's videosummary is invalid");
            return;
        }

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        String hash = mVideoDetectOutput.getHash();
        // Group ids come from the joined data read back for this hash, not from the output's group
        // list, so only groups stored by an earlier detect pass are updated.
        VideoProcessJoinData joinData = Utils.getJoinedData(mContext, hash);
        if (joinData == null) {
            GalleryLog.debug(TAG, "flushVideoSummary failed, joinData is null");
            return;
        }

        ArrayList<Integer> ids = joinData.getGroupIds();
        Map<Integer, Integer> durations = mVideoDetectOutput.getVideoSummaryDuration();
        int size = ids.size();
        for (int i = 0; i < size; i++) {
            int groupId = ids.get(i);
            // The summary for each group is looked up in the output's summary map by group id.
            VideoAiStorySummaryColumn.insertSummaryToDatabase(mContext, hash,
                    ids.get(i), mVideoDetectOutput.getVideoSummary().get(groupId));
            ContentValues contentValues = new ContentValues();
            // With no duration map, the duration is 0. A map that lacks the group puts a null
            // value.
            contentValues.put("summary_duration", durations != null ? durations.get(groupId) : Integer.valueOf(0));
            contentValues.put("process_state", 2);
            ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(VideoAiStoryColumn.URI);
            builder.withValues(contentValues);
            // Each update targets the single row for this hash and group and sets process_state 2.
            builder.withSelection("hash = ? AND groupId = ? ",
                    new String[] { mVideoDetectOutput.getHash(), String.valueOf(ids.get(i)) });
            operations.add(builder.build());
        }

        // The hash is cached with stage 2 only when the whole batch applies.
        if (Utils.executeApplyBatch(operations, mContext)) {
            VideoHashDbCache.getInstance().addHash(mContext, mVideoDetectOutput.getHash(), 2);
        }
    }

    /**
     * For each face group with joined tracks, this queues a story-row insert, writes top features
     * and tracks for the result's tracks type, then queues a merge-face insert. The story insert
     * is queued before the tracks-type and empty-tracks checks, so such a group still gets its
     * story row but no merge-face or joined-track rows.
     */
    private void buildOperations(ArrayList<ContentProviderOperation> operations) {
        String hash = mVideoDetectOutput.getHash();
        List<VideoFaceGroup> groupList = mVideoDetectOutput.getGroupList();
        if (GalleryUtils.listIsEmpty(groupList)) {
            GalleryLog.debug(TAG, "videoOutput list is null or empty! hash:" + hash);
            return;
        }

        List<VideoTrack> videoTracks;
        int size = groupList.size();
        GalleryLog.debug(TAG, "Ready data to each video story table, size:" + size + " status:" + mProcessStatus);
        for (int index = 0; index < size; index++) {
            int groupId = groupList.get(index).getGroupId();
            GalleryLog.debug(TAG, "current index:" + index + " groupId:" + groupId);
            // Joined tracks are keyed by group id; a group with none is skipped entirely, with no
            // story row.
            ArrayList<VideoTrack> joinTracks = mVideoDetectOutput.getJoinedTracks().get(groupId);
            if (GalleryUtils.listIsEmpty(joinTracks)) {
                GalleryLog.debug(TAG, "current joined tracks list is null or empty!");
                continue;
            }
            // Cover bitmaps are extracted and flushed to files before the row is built, so the
            // cover_data JSON refers to files that already exist.
            ArrayList<VideoCoverData> coverData = getCurrentCoverData(hash, groupId, joinTracks);
            ContentProviderOperation operationInsertVideoAiStory = buildOperationInsertVideoAiStory(hash, groupId,
                    getDuration(mVideoDetectOutput.getTracks().get(groupId)), getJoinedDuration(joinTracks), coverData);
            operations.add(operationInsertVideoAiStory);

            // tracks type 1 is human tracks, 0 is face tracks
            if (mVideoDetectOutput.getTracksType() == 1) {
                GalleryLog.debug(TAG, "tracksType human");
                videoTracks = mVideoDetectOutput.getTracks().get(groupId);
                if (GalleryUtils.listIsEmpty(videoTracks)) {
                    GalleryLog.debug(TAG, "human tracks list is null or empty!");
                    continue;
                }
                List<VideoAiStoryTracksColumn.FaceNode> faceNodes = sinkTopnFrameToDatabase(hash, groupId, videoTracks);
                sinkHumanTracksToDatabase(hash, groupId, videoTracks, faceNodes);
            } else if (mVideoDetectOutput.getTracksType() == 0) {
                GalleryLog.debug(TAG, "tracksType face");
                videoTracks = mVideoDetectOutput.getTracks().get(groupId);
                if (GalleryUtils.listIsEmpty(videoTracks)) {
                    GalleryLog.debug(TAG, "face tracks list is null or empty!");
                    continue;
                }
                List<VideoAiStoryTracksColumn.FaceNode> faceNodes = sinkTopnFrameToDatabase(hash, groupId, videoTracks);
                sinkFaceTracksToDatabase(hash, groupId, videoTracks, faceNodes);
            } else {
                GalleryLog.debug(TAG, "tracksType invalid!");
                continue;
            }

            // Reached only when the tracks type is 0 or 1 and the group's tracks list is
            // non-empty.
            insertMergeFace(hash, groupId, operations, joinTracks, index);
        }
    }

    /**
     * Queues a placeholder face row in the batch, with tag "-1", a 0.01 scaled box and photo_type
     * 3. The joined tracks are inserted directly instead of through the batch.
     */
    private void insertMergeFace(String hash, int groupId, ArrayList<ContentProviderOperation> operations,
            ArrayList<VideoTrack> joinTracks, int index) {
        GalleryLog.debug(TAG, "insert merge_face");
        ContentValues contentValues = new ContentValues();
        contentValues.put("hash", hash);
        contentValues.put("face_id", groupId);
        contentValues.put("tag_id", "-1");
        contentValues.put("scale_x", 0.01f);
        contentValues.put("scale_y", 0.01f);
        contentValues.put("scale_width", 0.01f);
        contentValues.put("scale_height", 0.01f);
        contentValues.put("photo_type", 3);

        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(GalleryFace.URI);
        builder.withValues(contentValues);
        operations.add(builder.build());

        GalleryLog.debug(TAG, "insert video_ai_story_joined_tracks");
        VideoAiStoryJoinedTracksColumn.insertJoinedTracksToDatabase(mContext, hash, groupId, joinTracks);
    }

    /**
     * The covers are chosen from the joined tracks passed in, using the video at the output's file
     * path.
     */
    private ArrayList<VideoCoverData> getCurrentCoverData(String hash, int groupId, ArrayList<VideoTrack> tracks) {
        GalleryLog.debug(TAG, "Get current cover data.");
        ArrayList<VideoCoverData> coverData = Utils.getCoverBitmap(mContext, mVideoDetectOutput.getFilePath(),
                tracks, hash, groupId);
        Utils.flushBitmapToFile(mContext, coverData, hash, groupId);
        return coverData;
    }

    /**
     * New story rows start at process_state 0, and their version comes from the detect stage.
     */
    private ContentProviderOperation buildOperationInsertVideoAiStory(String hash, int groupId, long duration,
            long joinedDuration, ArrayList<VideoCoverData> coverData) {
        GalleryLog.debug(TAG, "Build operation insert data to video_ai_story table.");
        Gson gson = new Gson();
        ContentValues contentValues = new ContentValues();
        contentValues.put("hash", hash);
        contentValues.put("groupId", groupId);
        contentValues.put("duration", duration);
        contentValues.put("joined_duration", joinedDuration);
        contentValues.put("cover_data", gson.toJson(coverData));
        contentValues.put("process_state", 0);
        contentValues.put("version", getDetectVersion());

        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(VideoAiStoryColumn.URI);
        builder.withValues(contentValues);
        return builder.build();
    }

    /**
     * The top three features are always computed and returned for the track inserts; they are
     * written to their table only in SYNC status.
     */
    private List<VideoAiStoryTracksColumn.FaceNode> sinkTopnFrameToDatabase(String hash, int groupId,
            List<VideoTrack> tracks) {
        GalleryLog.debug(TAG, "Sink top N frame data to related tables.");
        List<VideoAiStoryTracksColumn.FaceNode> faceNodes = VideoAiStoryTracksColumn.getTopFeatures(tracks, 3);
        if (mProcessStatus == VisionProcessStatus.SYNC) {
            VideoAiStoryTopFeatures.sinkTopFeaturesToDatabase(mContext, hash, groupId, tracks, faceNodes);
        }
        return faceNodes;
    }

    private void sinkHumanTracksToDatabase(String hash, int groupId,
            List<VideoTrack> tracks, List<VideoAiStoryTracksColumn.FaceNode> faceNodes) {
        GalleryLog.debug(TAG, "Sink human tracks data to related tables.");
        VideoAiStoryHumanTracksColumn.insertHumanTracksToDatabase(mContext, hash, groupId, tracks, faceNodes);
    }

    private void sinkFaceTracksToDatabase(String hash, int groupId, List<VideoTrack> tracks,
            List<VideoAiStoryTracksColumn.FaceNode> faceNodes) {
        GalleryLog.debug(TAG, "Sink face tracks data to related tables.");
        VideoAiStoryTracksColumn.insertFaceNodeToDatabase(mContext, hash, groupId, tracks, faceNodes);
    }

    /**
     * Adds end minus start timestamp for every track; a null or empty list gives 0. For example,
     * spans 1000–3000 and 5000–6000 give 2000 + 1000 = 3000.
     */
    private long getDuration(List<VideoTrack> videoTracks) {
        long duration = 0L;
        if (videoTracks == null) {
            GalleryLog.error(TAG, "getDuration videoTracks is NULL");
            return duration;
        }
        int size = videoTracks.size();
        for (int i = 0; i < size; i++) {
            duration += videoTracks.get(i).getEndFrameTimestamp() - videoTracks.get(i).getStartFrameTimestamp();
        }
        return duration;
    }

    /**
     * Same span sum as getDuration, applied to joined tracks.
     */
    private long getJoinedDuration(ArrayList<VideoTrack> videoTracks) {
        long duration = 0L;
        if (videoTracks == null) {
            GalleryLog.error(TAG, "getJoinedDuration videoTracks is NULL");
            return duration;
        }
        int size = videoTracks.size();
        for (int i = 0; i < size; i++) {
            duration += videoTracks.get(i).getEndFrameTimestamp() - videoTracks.get(i).getStartFrameTimestamp();
        }
        return duration;
    }

    /**
     * Builds a JSON array by serialising each score separately and joining them with commas. For
     * example, two scores give "[{...},{...}]" and an empty list gives "[]". A null list returns
     * "", which flushVideoAesthetic treats as failure.
     */
    private String convertAestheticToJson(List<AestheticsScore> aesthetics) {
        if (aesthetics == null) {
            GalleryLog.error(TAG, "convertAestheticT");
            return "";
        }

        Gson gson = new Gson();
        int size = aesthetics.size();
        StringBuilder json = new StringBuilder();
        json.append("[");
        for (int index = 0; index < size; index++) {
            if (index == (size - 1)) {
                json.append(gson.toJson(aesthetics.get(index)));
            } else {
                json.append(gson.toJson(aesthetics.get(index))).append(",");
            }

        }
        json.append("]");
        return json.toString();
    }

    /**
     * Foreground stage maps to 1; any other stage value maps to 2.
     */
    private int getDetectVersion() {
        return mDetectStage == DETECT_STAGE_FOREGROUND ? 1 : 2;
    }
}
