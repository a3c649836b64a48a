/*
 * Runs a background loop that pulls videos from a data source, checks each one, and passes valid
 * ones through face tracking and clustering, aesthetic scoring and video summary. Each stage runs
 * only if the stage number stored for the video's hash has not reached it, so an interrupted video
 * picks up where it stopped. Each stage flushes its output to the result sink, and the video's
 * category id is written to the database once its path is settled. stop() may come from another
 * thread: it cancels the face detector and, when an aesthetic detection is running (tracked under
 * mLock), that detection too. The run ends through the callback as stopped, idle or done.
 */
package com.huawei.vision.server.classify.processor;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.feature.galleryvision.basemodel.PortraiAssociationData;
import com.huawei.gallery.feature.galleryvision.basemodel.VideoFileParseResult;
import com.huawei.gallery.feature.galleryvision.basemodel.VideoTimeTracks;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoAestheticStory;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoAiStoryColumn;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoDbUtil;
import com.huawei.gallery.feature.galleryvision.basemodel.videoenums.VisionProcessStatus;
import com.huawei.gallery.feature.galleryvision.basemodel.videofiledatabase.VideoProcessJoinData;
import com.huawei.gallery.feature.galleryvision.utils.Utils;
import com.huawei.gallery.feature.galleryvision.utils.VisionVideoHelper;
import com.huawei.gallery.photomore.video.VideoStoryReporter;
import com.huawei.hiai.vision.image.detector.AestheticsScoreDetector;
import com.huawei.hiai.vision.video.VideoMultiDetector;
import com.huawei.hiai.vision.visionkit.common.Video;
import com.huawei.hiai.vision.visionkit.image.detector.AestheticsScore;
import com.huawei.hiai.vision.visionkit.video.VideoMultiConfiguration;
import com.huawei.vision.server.classify.processor.singlevideodetect.PortraitFeatures;
import com.huawei.vision.server.classify.sink.dataoutput.VideoDetectOutput;
import com.huawei.vision.server.classify.source.VideoHashDbCache;
import com.huawei.vision.server.common.DbUtils;
import com.huawei.vision.server.common.VideoFileInfo;
import com.huawei.vision.server.common.processor.Processor;
import com.huawei.vision.server.common.sink.IResultSink;
import com.huawei.vision.server.common.source.IDataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

/**
 * video detect processor
 *
 */
public class VideoDetectProcessor extends Processor {
    /**
     * Returned by executeWholeAnalyze and detectStep1 when analysis ends early; because it is not
     * 0, portraitAssociation skips clustering for that video.
     */
    private static final int EXECUTE_WHOLE_ANALYZE_ERROR = 405;
    /**
     * Human track types set on the multi-detector configuration in videoDetect.
     */
    private static final ArrayList<Integer> BACKGROUND_VIDEO_DETECT_TYPES = new ArrayList<Integer>() {
        private static final long serialVersionUID = -3433198334507170686L;

        {
            add(0);
            add(1);
        }
    };
    /**
     * Name of the preference file holding the last report time; checkNeedCommitVideoCount also
     * passes it to SharePreferenceUtils as the file name.
     */
    private static final String LAST_COMMIT_VIDEO_COUNT_TIME = "LastCommitVideoCountTime";
    private static final String IS_NEW_FILE = "IS_NEW_FILE";
    private static final String LAST_COMMIT_TIME = "LAST_COMMIT_TIME";
    /**
     * Marks that no aesthetic video detection is running; stop() skips stopDetectVideo while the
     * type equals this value.
     */
    private static final int TYPE_AESTHETIC_DETECT_INVALID = -1;
    /**
     * Length of mAestheticDetectVideos; generateAestheticScore writes the current video into the
     * last slot, which is also slot 0.
     */
    private static final int MAX_AESTHETIC_DETECT_NUM = 1;
    /**
     * Task names passed to the multi-detector; videoDetect reads the "faceCluster" result back
     * out.
     */
    private static final ArrayList<String> BACKGROUND_VIDEO_DETECT_TASKS = new ArrayList<String>() {
        private static final long serialVersionUID = -254553368965424866L;

        {
            add("facefeatures");
            add("faceCluster");
        }
    };
    private static final String TAG = LogTags.getAppTag("VideoDetectProcessor");
    private static final String TAG_RESULT_CODE = "resultCode";
    private VideoMultiDetector mVideoFaceDetector;
    private AestheticsScoreDetector mAestheticsScoreDetector;
    /**
     * Shared with stop(), which hands this array to stopDetectVideo to cancel the running
     * aesthetic detection.
     */
    private Video[] mAestheticDetectVideos = new Video[MAX_AESTHETIC_DETECT_NUM];
    /**
     * Guarded by mLock because stop() reads it from another thread; it is 131092 only while
     * detectVideo is blocking.
     */
    private int mAestheticDetectType = TYPE_AESTHETIC_DETECT_INVALID;
    /**
     * Set by stop() and checked before each stage in executeWholeAnalyze and detectSummaryStep, so
     * stages not yet begun are skipped; generateAestheticScore sets it back to false after a
     * successful score conversion.
     */
    private boolean isStop = false;

    // check if aesthetic engine model load failed
    private boolean mIsAestheticLoaded = true;

    /**
     * Used only to guard mAestheticDetectType.
     */
    private final Object mLock = new Object();

    /**
     * constructor
     *
     * @param context    context
     * @param dataSource video data source,
     * @param resultSink ai story result sink, to save result
     */
    public VideoDetectProcessor(Context context, IDataSource dataSource, IResultSink resultSink) {
        super(context, dataSource, resultSink);
    }

    /**
     * Calls super.stop() first, then cancels the face detector and, if an aesthetic detection is
     * in flight, cancels it with the same video array and type it was started with; isStop is set
     * last so the worker skips stages it has not started.
     */
    @Override
    public void stop() {
        super.stop();
        GalleryLog.debug(TAG, "stopThread:" + Thread.currentThread().toString());
        if (mVideoFaceDetector != null) {
            GalleryLog.debugToDfs("VISION_SERVICE", TAG, "mVideoDetector stopDetect");
            mVideoFaceDetector.stopDetect();
        }
        // Read once under the lock so the check and the stopDetectVideo call use the same type.
        int aestheticDetectType = getAestheticDetectType();
        if (mAestheticsScoreDetector != null && aestheticDetectType != TYPE_AESTHETIC_DETECT_INVALID) {
            GalleryLog.debug(TAG, "getAestheticVideoFile:" + mAestheticDetectVideos[0].getVideoSource());
            GalleryLog.debugToDfs("VISION_SERVICE", TAG, "mAestheticsScoreDetector stopDetect");
            mAestheticsScoreDetector.stopDetectVideo(mAestheticDetectVideos, aestheticDetectType);
        }
        isStop = true;
    }

    @Override
    protected Runnable getRunnable() {
        return new VideoDetectRunnable();
    }

    /**
     * Clusters portraits only when detectResult is 0, so early exits (EXECUTE_WHOLE_ANALYZE_ERROR)
     * and failed summaries (-2) skip it; the map from executePortraitCluster is handed to
     * DbUtils.updateVideoClassifyType.
     */
    private void portraitAssociation(int detectResult, VideoFileInfo videoFileInfo) {
        if (detectResult == 0) {
            GalleryLog.debug(TAG, "before video portrait cluster.");

            // construct the param of portrait cluster,
            PortraiAssociationData portraiAssociationData = new PortraiAssociationData();
            portraiAssociationData.setHash(videoFileInfo.getHash());
            portraiAssociationData.setVideoFilepath(videoFileInfo.getPath());
            Map<String, Integer> singleResultMap =
                    PortraitFeatures.executePortraitCluster(mContext, portraiAssociationData, true);
            DbUtils.updateVideoClassifyType(mContext, singleResultMap);
        }
    }

    /**
     * Priority is stop request, then readFileResult -2, then the rest: a data source returning -2
     * with no stop gives onProcessIdling, and any other non-zero end gives onProcessDone.
     */
    private void onEndProcess(int readFileResult) {
        if (shouldStop()) {
            mCallback.onStopCompleted();
        } else if (readFileResult == -2) {
            mCallback.onProcessIdling();
        } else {
            mCallback.onProcessDone();
        }
    }

    /**
     * Both branches mark the record with category id -2 and release the aesthetic detector; any
     * other non-OK parse result gets no database update, and the loop goes on to the next read.
     */
    private void runInvalidBranch(VideoFileParseResult result, VideoFileInfo videoFileInfo) {
        if (isVideoFileinfoInvalid(result)) {
            GalleryLog.debug(TAG, "Invalid videoFileInfo for duration.");

            // when duration of video is too long or too short, or the path is ineligible,
            // update it as INVALID
            updateRecordToClassified(videoFileInfo, -2);
            mAestheticsScoreDetector.release();
        } else if (result == VideoFileParseResult.NULL_PATH || result == VideoFileParseResult.NO_FRAME_RATE_VALID) {
            GalleryLog.debug(TAG, "filePath is null or videoFrameRate is invalid.");

            // update video detect status,
            // when path is null or videoFrameRate is invalid
            // update it as INVALID
            updateRecordToClassified(videoFileInfo, -2);
            mAestheticsScoreDetector.release();
        }
    }

    /**
     * True for a duration that is too long or too short, or an ineligible path.
     */
    private static boolean isVideoFileinfoInvalid(VideoFileParseResult result) {
        boolean isDurationInvalid =
                result == VideoFileParseResult.TOO_LONG_DURATION || result == VideoFileParseResult.TOO_SHORT_DURATION;
        return isDurationInvalid || result == VideoFileParseResult.INELIGIBLE_PATH;
    }

    /**
     * Called once per run before the loop; releaseDetectors undoes it when the run ends.
     */
    private void initDetectors() {
        mVideoFaceDetector = new VideoMultiDetector(mContext);
        mAestheticsScoreDetector = new AestheticsScoreDetector(mContext);
    }

    private void releaseDetectors() {
        // face detect
        mVideoFaceDetector.release();

        // Aesthetic detect
        if (mAestheticsScoreDetector != null) {
            mAestheticsScoreDetector.release();
        }
    }

    /**
     * processState is the stage stored for the hash; each stage runs only when the state is below
     * its threshold. Example with state 0: face detection is skipped (0 is not below 0), the
     * aesthetic stage runs and flushes as type 1, then summary (0 < 2) and record update (0 < 3)
     * run.
     */
    private int executeWholeAnalyze(VideoFileInfo videoFileInfo, VideoDetectOutput videoDetectOutput, int processState) {
        // State 4 runs no detection; detectStep1 picks the category from stories already stored,
        // and its own return value is not used here.
        if (processState == 4) {
            detectStep1(videoFileInfo);
            return EXECUTE_WHOLE_ANALYZE_ERROR;
        }
        if (processState < 0 && !isStop) {
            // video face inner and cluster detect
            GalleryLog.debug(TAG, "before video face inner cluster");
            videoDetect(videoFileInfo, videoDetectOutput);
            // Face results are flushed as type 0 with SYNC status before the aesthetic stage, so
            // they are kept even if a later stage fails.
            mResultSink.setResult(videoDetectOutput);
            mResultSink.setType(0)
                .setProcessStatus(VisionProcessStatus.SYNC)
                .setStage(-1)
                .flush();
        }
        // When the duration passes checkOnlySearchTypeDurationValid, only the face stage is kept:
        // the record gets -30 and finish version 4, and aesthetic and summary stages are skipped.
        if (VisionVideoHelper.checkOnlySearchTypeDurationValid(videoFileInfo.getDuration())) {
            updateRecordToClassified(videoFileInfo, -30);
            DbUtils.updateFinishVersion(mContext, videoFileInfo.getHash(), 4);
            return EXECUTE_WHOLE_ANALYZE_ERROR;
        }
        JSONObject aestheticObject = new JSONObject();

        // aesthetic detect
        if (processState < 1 && !isStop) {
            GalleryLog.debug(TAG, "before aesthetic analyze");
            aestheticObject = generateAestheticScore(videoFileInfo, videoDetectOutput);
            mResultSink.setResult(videoDetectOutput);
            mResultSink.setType(1)
                .setProcessStatus(VisionProcessStatus.SYNC)
                .setStage(-1)
                .flush();
        } else {
            aestheticObject = generateAestheticScore(videoFileInfo, videoDetectOutput);
        }
        // A model load failure found in generateAestheticScore ends analysis before the summary;
        // the run loop then stops the whole run.
        if (!mIsAestheticLoaded) {
            GalleryLog.debug(TAG, "Aesthetic engine model may load failed, analyze stop");
            return EXECUTE_WHOLE_ANALYZE_ERROR;
        }

        return detectSummaryStep(processState, videoDetectOutput, aestheticObject, videoFileInfo);
    }

    /**
     * Chooses a category id for a video already at state 4 from the stories stored for its hash:
     * -30 when the duration check passes, 0 when AI stories exist, -1000 when only aesthetic
     * stories exist, and -2 otherwise. Each case returns EXECUTE_WHOLE_ANALYZE_ERROR.
     */
    private int detectStep1(VideoFileInfo videoFileInfo) {
        if (VisionVideoHelper.checkOnlySearchTypeDurationValid(videoFileInfo.getDuration())) {
            GalleryLog.debug(TAG, "detected for video people search.");
            updateRecordToClassified(videoFileInfo, -30);
            return EXECUTE_WHOLE_ANALYZE_ERROR;
        }
        int aiStoryCount = DbUtils.getStoryCount(mContext, VideoAiStoryColumn.URI, videoFileInfo.getHash());
        GalleryLog.debug(TAG, "aiStoryCount:" + aiStoryCount);
        if(aiStoryCount > 0) {
            updateRecordToClassified(videoFileInfo, 0);
            return EXECUTE_WHOLE_ANALYZE_ERROR;
        }
        int aestheticStoryCount = DbUtils.getStoryCount(mContext, VideoAestheticStory.URI, videoFileInfo.getHash());
        GalleryLog.debug(TAG, "aestheticStoryCount:" + aestheticStoryCount);
        if (aestheticStoryCount > 0) {
            updateRecordToClassified(videoFileInfo, -1000);
            return EXECUTE_WHOLE_ANALYZE_ERROR;
        }
        GalleryLog.warning(TAG, "current video detect failed, no aiStory and aestheticStory, hash:" + videoFileInfo.getHash());
        updateRecordToClassified(videoFileInfo, -2);
        return EXECUTE_WHOLE_ANALYZE_ERROR;
    }

    /**
     * summaryResult starts at -2, so when the summary is skipped but the update still runs (state
     * 2, for example), the record is stored with -2. The returned value decides whether
     * portraitAssociation clusters.
     */
    private int detectSummaryStep(int processState, VideoDetectOutput videoDetectOutput, JSONObject jsonObject,
                                  VideoFileInfo videoFileInfo) {
        int summaryResult = -2;
        if (processState < 2 && !isStop) {
            GalleryLog.debug(TAG, "before summary video");
            // join group with face location
            VideoProcessJoinData joinData = Utils.getJoinedData(mContext, videoFileInfo.getHash());
            // Missing join data leaves both tracks and group ids null; they are passed on to
            // SummaryDetectHelper as they are.
            Map<Integer, List<VideoTimeTracks>> joinedTracks = (joinData == null) ? null : joinData.getJoinedTracks();
            ArrayList<Integer> groupIds = (joinData == null) ? null : joinData.getGroupIds();
            
            summaryResult = summaryVideo(videoFileInfo, videoDetectOutput, groupIds, joinedTracks,
                    jsonObject);
        }
        if (processState < 3 && !isStop) {
            GalleryLog.debug(TAG, "hash:" + videoFileInfo.getHash() + " is already exist");
            // The category id written is the summary result itself.
            updateRecordToClassified(videoFileInfo, summaryResult);
            ReportToBigDataUtils.reportAiStoryGenerate(mContext);
            // People count is the number of AI story rows for this hash after the summary.
            int peopleCount = DbUtils.getStoryCount(mContext, VideoAiStoryColumn.URI, videoFileInfo.getHash());
            VideoStoryReporter.reportPeopleCount(peopleCount);
            DbUtils.updateFinishVersion(mContext, videoFileInfo.getHash(), 4);
        }
        return summaryResult;
    }

    /**
     * Hash, path and group list are set on the output only when the "faceCluster" result is
     * non-null; otherwise the output stays unfilled, yet the caller still flushes it.
     */
    private void videoDetect(VideoFileInfo fileInfo, VideoDetectOutput videoDetectOutput) {
        // set multiVideo config parameters and run track
        VideoMultiConfiguration configuration = new VideoMultiConfiguration();
        configuration.setTaskList(BACKGROUND_VIDEO_DETECT_TASKS);
        configuration.setHumanTrackTypes(BACKGROUND_VIDEO_DETECT_TYPES);
        mVideoFaceDetector.setVideoMultiConfiguration(configuration);

        // transform fileinfo to video
        Video video = new Video();
        String videoPath = VisionVideoHelper.getVideoPath(mContext, fileInfo.getPath());
        video.setPath(videoPath);
        GalleryLog.debugToDfs("VISION_SERVICE", TAG, "before video detect");
        JSONObject jsonObject = mVideoFaceDetector.detect(video, null);
        String isJSONNull = null != jsonObject ? "true" : "false";
        GalleryLog.debugToDfs("VISION_SERVICE", TAG, "after video detect, is jason not null:" + isJSONNull);
        // convertResult returns Object; the raw List cast relies on the "faceCluster" result being
        // a list.
        List groups = (List) mVideoFaceDetector.convertResult(jsonObject, "faceCluster");
        if (groups == null) {
            GalleryLog.debug(TAG, "groups get from VideoDetector is null");
            return;
        }
        GalleryLog.debug(TAG, "gourps size:" + groups.size());
        videoDetectOutput.setHash(fileInfo.getHash()).setFilePath(fileInfo.getPath()).setGroupList(groups);
    }

    /**
     * Returns the raw JSON only when resultCode is "0" and conversion gives a non-null score list;
     * otherwise returns null, which makes summaryVideo return -2. The loaded flag is reset on
     * entry so that only this call's result counts.
     */
    private JSONObject generateAestheticScore(VideoFileInfo fileInfo, VideoDetectOutput videoDetectOutput) {
        mIsAestheticLoaded = true;
        Video video = new Video();
        String videoPath = VisionVideoHelper.getVideoPath(mContext, fileInfo.getPath());
        video.setPath(videoPath);
        GalleryLog.debugToDfs("VISION_SERVICE", TAG, "before detect aestheticScore");
        // The video is stored before the type is set, so stop() finds it in the array whenever it
        // sees a valid type.
        mAestheticDetectVideos[MAX_AESTHETIC_DETECT_NUM - 1] = video;

        // The type brackets the blocking detectVideo call; a stop() landing between set and clear
        // cancels it through stopDetectVideo.
        setAestheticVideoDetectType();
        JSONObject jsonObject =
            mAestheticsScoreDetector.detectVideo(video, null);
        clearAestheticDetectType();
        GalleryLog.debugToDfs("VISION_SERVICE", TAG, "after detect aestheticScore");
        if (jsonObject == null) {
            GalleryLog.debug(TAG, "generateAestheticScore failed, jsonObject is null");
            return null;
        }
        // optString yields an empty string for a missing key; an empty code returns null without
        // touching mIsAestheticLoaded.
        if (!Objects.equals(jsonObject.optString(TAG_RESULT_CODE), "0")) {
            String resultCode = jsonObject.optString(TAG_RESULT_CODE);
            if (TextUtils.isEmpty(resultCode)) {
                GalleryLog.debug(TAG, "error code:" + resultCode);
                return null;
            }
            // "-1" means the aesthetic engine model failed to load
            if ("-1".equals(resultCode)) {
                mIsAestheticLoaded = false;
            }
            GalleryLog.debug(TAG, "error code:" + resultCode);
            return null;
        }
        GalleryLog.debug(TAG, "before convert aesthetic result");
        List<AestheticsScore> scores = mAestheticsScoreDetector.convertVideoScoreResult(jsonObject);
        if (scores == null) {
            GalleryLog.debug(TAG, "aesthetic score convert result is null");
            return null;
        }
        videoDetectOutput.setHash(fileInfo.getHash()).setFilePath(fileInfo.getPath()).setAestheticScores(scores);
        isStop = false;
        return jsonObject;
    }

    /**
     * Null output or null aesthetic JSON returns -2 without running the helper; otherwise
     * SummaryDetectHelper gets the path, aesthetic detector, aesthetic JSON, file info, group ids,
     * tracks, output and sink, and its detect(true) result becomes the category id.
     */
    private int summaryVideo(VideoFileInfo videoFileInfo, VideoDetectOutput videoDetectOutput,
                                             ArrayList<Integer> groupIds, Map<Integer, List<VideoTimeTracks>> joinedTracks, JSONObject aestheticJSONOutput) {
        if (videoDetectOutput == null || aestheticJSONOutput == null) {
            GalleryLog.debug(TAG, "summaryVideo output or aesthetic detect result is null");
            return -2;
        }
        GalleryLog.debug(TAG, "summaryVideo filePath:" + videoFileInfo.getHash());

        int ret = new SummaryDetectHelper(mContext).setDetectFilePath(videoFileInfo.getPath())
            .setDetector(mAestheticsScoreDetector)
            .setAestheticResult(aestheticJSONOutput)
            .setFileInfo(videoFileInfo)
            .setGroupIds(groupIds)
            .setJoinedTracks(joinedTracks)
            .setVideoDetectOutput(videoDetectOutput)
            .setVideoAiStoryResultSink(mResultSink)
            .detect(true);
        GalleryLog.debug(TAG, "out of summaryVideo, result:" + ret);
        return ret;
    }

    /**
     * Builds one category-id update for the hash and path and applies it through
     * Utils.executeApplyBatch.
     */
    private void updateRecordToClassified(VideoFileInfo fileInfo, int categoryId) {
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        DbUtils.addUpdateCategoryIdOperation(batch, fileInfo.getHash(), fileInfo.getPath(), categoryId);
        Utils.executeApplyBatch(batch, mContext);
    }

    private void setAestheticVideoDetectType() {
        synchronized (mLock) {
            mAestheticDetectType = 131092;
        }
    }

    private void clearAestheticDetectType() {
        synchronized (mLock) {
            mAestheticDetectType = TYPE_AESTHETIC_DETECT_INVALID;
        }
    }

    private int getAestheticDetectType() {
        synchronized (mLock) {
            return mAestheticDetectType;
        }
    }

    /**
     * Counts are reported whenever the check returns anything but -2, including -1 on the very
     * first call.
     */
    private void reportBigData() {
        if (checkNeedCommitVideoCount(mContext, 2) != -2) {
            ReportToBigDataUtils.reportAllPhotoVideoCount(mContext);
            ReportToBigDataUtils.reportAnalyzeVideoCount(mContext);
        }
    }

    /**
     * Returns -1 on the first call and stores the current time; later returns the getGapDays gap
     * and stores the current time when the gap is at least day, else -2. Example with day 2: a
     * 3-day gap returns 3 and resets the time; a 1-day gap returns -2 and leaves the stored time,
     * so the gap keeps growing. A null context, a stored time of 0 or an IllegalStateException
     * also give -2.
     */
    public static int checkNeedCommitVideoCount(Context context, int day) {
        if (context == null) {
            GalleryLog.error(TAG, " checkNeedCommitVideoCount failed for null context");
            return -2;
        }
        try {
            SharedPreferences sharePreferences = context.getSharedPreferences(LAST_COMMIT_VIDEO_COUNT_TIME, 0);
            // if first run
            if (SharePreferenceUtils.getBoolean(context, LAST_COMMIT_VIDEO_COUNT_TIME, IS_NEW_FILE, true)) {
                SharedPreferences.Editor editor = sharePreferences.edit();
                // record now time
                editor.putLong(LAST_COMMIT_TIME, System.currentTimeMillis());
                editor.putBoolean(IS_NEW_FILE, false);
                // commit() writes synchronously, so the flag is stored before this returns.
                editor.commit();
                return -1;
            }
            long lastTime = sharePreferences.getLong(LAST_COMMIT_TIME, 0);
            if (lastTime != 0) {
                long now = System.currentTimeMillis();
                int dayDis = com.android.gallery3d.common.Utils.getGapDays(now, lastTime);
                if (dayDis >= day) {
                    SharedPreferences.Editor editor = sharePreferences.edit();
                    editor.putLong(LAST_COMMIT_TIME, now);
                    editor.commit();
                    return dayDis;
                }
            }
        } catch (IllegalStateException e) {
            // ignored
        }
        return -2;
    }

    /**
     * Worker body; a single pass handles videos until the source runs dry, a stop is requested or
     * the aesthetic model fails.
     */
    private class VideoDetectRunnable implements Runnable {
        @Override
        public void run() {
            reportBigData();
            // Aborts with onErrors before the data source is prepared or any detector is created.
            if (!isPrepared() || DbUtils.isNeedClassifyStoryAlbumPhotoCountBigEnough(mContext)) {
                GalleryLog.error(TAG, "return for story album or VideoDetectRunnable is not prepared.");
                mCallback.onErrors();
                return;
            }
            // clean invalid video data
            VideoDbUtil.cleanInvalidVideoData(mContext);
            mDataSource.prepare();
            initDetectors();
            int readFileResult = 0;
            VideoDetectOutput videoDetectOutput;
            while (true) {
                GalleryLog.debug(TAG, "Enter while iterator.");
                if (shouldStop()) {
                    GalleryLog.debug(TAG, "Stop videoDetect.");
                    break;
                }

                // read data from datasource to VideoFileInfo
                VideoFileInfo videoFileInfo = new VideoFileInfo();
                // 0 means videoFileInfo was filled; any other value ends the loop and is handed to
                // onEndProcess.
                readFileResult = mDataSource.readData(videoFileInfo);
                GalleryLog.debug(TAG, "datasource readData result : "  + readFileResult);
                if (readFileResult != 0) {
                    GalleryLog.debug(TAG, "readData to VideoFileInfo error.");
                    mAestheticsScoreDetector.release();
                    break;
                }
                videoDetectOutput = new VideoDetectOutput();

                // face detect and aesthetic detect
                VideoFileParseResult result =
                        VisionVideoHelper.checkVideoData(videoFileInfo.getPath(), videoFileInfo.getDuration(), true);
                if (result == VideoFileParseResult.OK) {
                    // main process logic
                    int processState = VideoHashDbCache.getInstance().getProcessState(mContext, videoFileInfo.getHash());
                    GalleryLog.debug(TAG, "video's hash:" + videoFileInfo.getHash() + ", processState:" + processState);
                    int detectResult = executeWholeAnalyze(videoFileInfo, videoDetectOutput, processState);

                    // portrait association after video detect
                    portraitAssociation(detectResult, videoFileInfo);

                    // The aesthetic detector is released after each analyzed video, as in the
                    // invalid branch and at the end of reading.
                    mAestheticsScoreDetector.release();
                    // A model load failure ends the whole run, not only this video, and skips
                    // onEndProcess.
                    if (!mIsAestheticLoaded) {
                        GalleryLog.debug(TAG, "engine model may load failed, stop this time.");
                        releaseDetectors();
                        mCallback.onStopCompleted();
                        return;
                    }
                } else {
                    runInvalidBranch(result, videoFileInfo);
                }
            }

            GalleryLog.debug(TAG, "out of while");
            // Reached after a stop request or a non-zero read; both detectors are released before
            // the end callback.
            releaseDetectors();
            onEndProcess(readFileResult);
            GalleryLog.debug(TAG, "end VideoDetector");

        }
    }
}
