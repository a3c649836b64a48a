/*
 * Builds a highlight summary for one video, first per person group from that group's joined time
 * tracks, and falls back to a single whole-video aesthetic summary when no group yields one.
 * Callers configure the helper through the chained setters, including setDetectFilePath, because
 * both paths read mVideos[0], and then call detect. The configuration object and the one-slot
 * parameter array are built once in the constructor and overwritten before every detector call.
 * Group summaries go to the VideoDetectResultSink as type 2, while the aesthetic summary is stored
 * through VideoAestheticStory together with a cover bitmap.
 */
package com.huawei.vision.server.classify.processor;

import android.content.Context;
import android.util.Pair;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.google.gson.Gson;
import com.google.gson.JsonNull;
import com.huawei.gallery.feature.galleryvision.basemodel.VideoCoverData;
import com.huawei.gallery.feature.galleryvision.basemodel.VideoTimeTracks;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoAestheticStory;
import com.huawei.gallery.feature.galleryvision.utils.Utils;
import com.huawei.gallery.feature.galleryvision.utils.VisionVideoHelper;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.hiai.vision.image.detector.AestheticsScoreDetector;
import com.huawei.hiai.vision.visionkit.common.Video;
import com.huawei.hiai.vision.visionkit.image.detector.AEModelConfiguration;
import com.huawei.hiai.vision.visionkit.image.detector.AEModelConfiguration.VideoSummerizationConf.VideoSummerizationParm;
import com.huawei.hiai.vision.visionkit.image.detector.AEVideoResult;
import com.huawei.hiai.vision.visionkit.image.detector.aestheticsmodel.AestheticVideoSummerization;
import com.huawei.vision.server.classify.sink.VideoDetectResultSink;
import com.huawei.vision.server.classify.sink.dataoutput.VideoDetectOutput;
import com.huawei.vision.server.common.VideoFileInfo;
import com.huawei.vision.server.common.sink.IResultSink;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SummaryDetectHelper {
    /**
     * Size of the video and parameter arrays; only index 0 is ever filled.
     */
    private static final int MAX_AESTHETIC_DETECT_NUM = 1;

    /**
     * SUMMARY_MAX_LEN is multiplied by this to compare against track timestamps, e.g. 10 * 1000000
     * = 10000000.
     */
    private static final int MICROSECONDS_PER_SECOND = 1000000;

    private static final int SUMMARY_MAX_LEN = 10;

    private static final int SUMMARY_MIN_LEN = 2;

    private static final String TAG = LogTags.getAppTag("SummaryDetectHelper");

    private JSONObject mAestheticResult;

    private AEModelConfiguration mConfiguration;

    private AestheticsScoreDetector mDetector;

    private VideoFileInfo mFileInfo;

    /**
     * Group ids visited in list order; each is a key into mJoinedTracks and into the per-group
     * result maps.
     */
    private List<Integer> mGroupIds;

    private Map<Integer, List<VideoTimeTracks>> mJoinedTracks;

    private Context mContext;

    private VideoSummerizationParm[] mParameters;

    private VideoDetectResultSink mVideoAiResultSink;

    private VideoDetectOutput mVideoDetectOutput;

    private Video[] mVideos;

    public SummaryDetectHelper(Context context) {
        this.mContext = context;
        initParamaeters();
    }

    /**
     * Replaces mVideos with a fresh one-element array whose path is resolved through
     * VisionVideoHelper.
     */
    public SummaryDetectHelper setDetectFilePath(String filePath) {
        mVideos = new Video[MAX_AESTHETIC_DETECT_NUM];
        mVideos[0] = new Video();
        mVideos[0].setPath(VisionVideoHelper.getVideoPath(mContext, filePath));
        return this;
    }

    public SummaryDetectHelper setAestheticResult(JSONObject aestheticResult) {
        this.mAestheticResult = aestheticResult;
        return this;
    }

    public SummaryDetectHelper setDetector(AestheticsScoreDetector mDetector) {
        this.mDetector = mDetector;
        return this;
    }

    public SummaryDetectHelper setFileInfo(VideoFileInfo fileInfo) {
        this.mFileInfo = fileInfo;
        return this;
    }

    public SummaryDetectHelper setGroupIds(List<Integer> groupIds) {
        this.mGroupIds = groupIds;
        return this;
    }

    public SummaryDetectHelper setJoinedTracks(Map<Integer, List<VideoTimeTracks>> joinedTracks) {
        this.mJoinedTracks = joinedTracks;
        return this;
    }

    public SummaryDetectHelper setVideoDetectOutput(VideoDetectOutput detectOutput) {
        this.mVideoDetectOutput = detectOutput;
        return this;
    }

    /**
     * A sink of any other type is only logged and leaves mVideoAiResultSink unchanged, so a helper
     * that never got a matching sink fails the precondition check in detectAiStory.
     */
    public SummaryDetectHelper setVideoAiStoryResultSink(IResultSink sink) {
        if (sink instanceof VideoDetectResultSink) {
            GalleryLog.debug(TAG, "setVideoAiStoryResultSink sink:" + sink.toString());
            mVideoAiResultSink = (VideoDetectResultSink) sink;
        } else {
            GalleryLog.debug(TAG, "sink not instanceof VideoDetectResultSink");
        }
        return this;
    }

    /**
     * Return codes: 0 when group summaries were written to the sink, -3 when that failed and
     * skipAesthetic is set, otherwise whatever detectAestheticStory returns. For example, an empty
     * group list with skipAesthetic true keeps -2 from the start and then yields -3.
     */
    public int detect(boolean skipAesthetic) {
        int resultCode = -2;
        if (!ListUtil.isEmpty(mGroupIds)) {
            GalleryLog.debug(TAG, "mGroupIds not empty");
            resultCode = detectAiStory();
        }
        GalleryLog.debug(TAG, "After detect VideoAiStory, the result:" + resultCode);
        // if we get no summary, it means there are no videos satisfied with detecting condition, try aesthetic
        if (resultCode != 0) {
            if (skipAesthetic) {
                resultCode = -3;
            } else {
                resultCode = detectAestheticStory();
            }
        }
        GalleryLog.debug(TAG, "After detect, the result:" + resultCode);
        return resultCode;
    }

    /**
     * Returns 0 only when at least one group's summary lasts at least SUMMARY_MAX_LEN seconds in
     * timestamp units. Otherwise it returns -2 and writes nothing to the sink.
     */
    private int detectAiStory() {
        if (!isDetectConditionOk()) {
            return -2;
        }
        List<Pair<Long, Long>> timestamps = new ArrayList<>();
        Map<Integer, String> summaryResultMap = new HashMap<>();
        Map<Integer, Integer> durationMap = new HashMap<>();
        boolean hasValidGroup = false;
        int groupNum = mGroupIds.size();
        for (int i = 0; i < groupNum; i++) {
            int groupId = mGroupIds.get(i);
            // The group's tracks must add up to at least 10000000, the same value as
            // SUMMARY_MAX_LEN seconds. A group that fails this still gets a placeholder entry in
            // both maps and is skipped.
            boolean invalidTrack = !initVideoFragment(groupId, summaryResultMap, durationMap,
                    timestamps, SUMMARY_MAX_LEN * MICROSECONDS_PER_SECOND);
            if (invalidTrack) {
                GalleryLog.debug(TAG, "detectAiStory invalid video fragment.");
                continue;
            }
            // set params for AI
            mParameters[0] = new VideoSummerizationParm(mVideos[0], timestamps, mAestheticResult);
            // The shared configuration is overwritten for each group, so it must be set again
            // before every detector call.
            mConfiguration.getSummerizationConf().setSummerizationParm(mParameters);
            mDetector.setAeModelConfiguration(mConfiguration);
            // get summary
            JSONObject resultObj = mDetector.getVideoSummerization(mVideos, null);
            AEVideoResult videoResult = mDetector.convertVideoSummaryResult(resultObj);
            int duration = getSummaryDurationFromAeResult(videoResult);
            String result = new Gson().toJson(videoResult, AEVideoResult.class);
            // A group whose tracks pass the check can still produce a shorter summary. For
            // example, 12000000 of tracks may summarize to 8000000, which is recorded but does not
            // make the run succeed.
            if (duration >= SUMMARY_MAX_LEN * MICROSECONDS_PER_SECOND) {
                hasValidGroup = true;
            }
            durationMap.put(groupId, duration);
            summaryResultMap.put(groupId, result);
            GalleryLog.debug(TAG, "summary duration" + duration + " summary result is null:" + (result == null));
            // clear timestamps for next Iteration
            timestamps.clear();
        }

        if (!hasValidGroup) {
            return -2;
        }
        // Every visited group is sent in this single output, including placeholder and short ones.
        mVideoDetectOutput.setHash(mFileInfo.getHash()).setFilePath(mFileInfo.getPath())
                .setVideoSummary(summaryResultMap).setVideoSummaryDuration(durationMap);
        mVideoAiResultSink.setResult(mVideoDetectOutput);
        // The type must be set before flush so the sink files the output as a group summary.
        mVideoAiResultSink.setType(2).flush();

        return 0;
    }

    private boolean isDetectConditionOk() {
        // can't detect aiStory without detector or configuration
        if (mDetector == null || mConfiguration == null) {
            GalleryLog.debug(TAG, "no detector or configuration valid for detect aiStory.");
            return false;
        }
        // A null mGroupIds is rejected here too, although detect only reaches this method with a
        // non-empty list.
        boolean noTrackInfo = mJoinedTracks == null || mJoinedTracks.isEmpty() || mGroupIds == null;
        if (mFileInfo == null || noTrackInfo) {
            GalleryLog.debug(TAG, "no people/file info or tracks for detecting aiStory.");
            return false;
        }
        if (mVideoAiResultSink == null || mVideoDetectOutput == null) {
            GalleryLog.debug(TAG, "sink info not valid, can't go on");
            return false;
        }
        return true;
    }

    /**
     * Appends each track's (start, end) pair to timestamps and sums the spans. It returns false
     * when the group has no tracks or the sum is below summaryMiniLen, and records placeholder
     * entries in both cases. For example, tracks [0, 4000000] and [6000000, 12000000] sum to
     * 10000000, which is not below 10000000, so the group passes.
     */
    private boolean initVideoFragment(int groupId, Map<Integer, String> summaryResult,
                                      Map<Integer, Integer> durationMap, List<Pair<Long, Long>> timestamps, long summaryMiniLen) {
        if (mJoinedTracks == null) {
            // Returns without writing placeholder entries, unlike the other false paths.
            return false;
        }
        List<VideoTimeTracks> trackList = mJoinedTracks.get(groupId);
        if (ListUtil.isEmpty(trackList)) {
            GalleryLog.debug(TAG, "trackList get from:" + groupId + " is null");
            intNullDataToSummary(groupId, summaryResult, durationMap);
            return false;
        }
        long singleSummaryLen = 0;
        int trackNum = trackList.size();
        for (int trackIndex = 0; trackIndex < trackNum; trackIndex++) {
            VideoTimeTracks track = trackList.get(trackIndex);
            timestamps.add(new Pair<>(track.getStartFrameTimestamp(), track.getEndFrameTimestamp()));
            // Spans are added as given, so overlapping tracks count in full each time.
            singleSummaryLen = singleSummaryLen + track.getEndFrameTimestamp() - track.getStartFrameTimestamp();
        }
        if (singleSummaryLen < summaryMiniLen) {
            GalleryLog.debug(TAG, "trackDuration not satisfied, loop to next track");
            intNullDataToSummary(groupId, summaryResult, durationMap);
            // Clearing the list here leaves the caller's shared list empty for the next group.
            timestamps.clear();
            return false;
        }
        return true;
    }

    /**
     * Summarizes the whole video as one span, derives a cover from the result, and stores the
     * cover, duration and JSON through VideoAestheticStory. It returns -1000 on every path that
     * reaches the end. It needs mFileInfo, mVideos and mDetector to be set, because none of them
     * is checked here.
     */
    private int detectAestheticStory() {
        GalleryLog.debug(TAG, "enter detectAestheticStory");
        List<Pair<Long, Long>> timestamps = new ArrayList<>();
        // add all video as aesthetic input
        GalleryLog.debug(TAG, "duration:" + mFileInfo.getDuration());
        // The only input span runs from 0 to the duration reported by mFileInfo.
        timestamps.add(new Pair<>(0L, mFileInfo.getDuration()));

        mParameters[0] = new VideoSummerizationParm(mVideos[0], timestamps, mAestheticResult);
        mConfiguration.getSummerizationConf().setSummerizationParm(mParameters);
        mDetector.setAeModelConfiguration(mConfiguration);
        GalleryLog.debug(TAG, "videoFilePath:" + LogUtils.garbleFilePath(mVideos[0].getPath()));
        JSONObject objOfVideoSummary = mDetector.getVideoSummerization(mVideos, null);

        AEVideoResult videoResult = mDetector.convertVideoSummaryResult(objOfVideoSummary);
        Gson gson = new Gson();
        String storyJson = gson.toJson(videoResult, AEVideoResult.class);
        // The cover data is null when the detector result or its summary list is null.
        VideoCoverData coverData = getSingleVideoCoverData(mContext, videoResult, mFileInfo.getPath(),
                mFileInfo.getHash());
        Utils.flushSingleBitmap(mContext, coverData, mFileInfo.getHash());
        VideoAestheticStory.sink(mContext, mFileInfo.getHash(), gson.toJson(coverData),
                getSummaryDurationFromAeResult(videoResult), storyJson);
        return -1000;
    }

    /**
     * Runs once per helper. The min and max lengths, the mode and the one-slot parameter array are
     * reused by every detection this helper performs.
     */
    private void initParamaeters() {
        mConfiguration = new AEModelConfiguration();
        mConfiguration.getSummerizationConf().setSummerizationMinLen(SUMMARY_MIN_LEN);
        mConfiguration.getSummerizationConf().setSummerizationMaxLen(SUMMARY_MAX_LEN);
        mConfiguration.getSummerizationConf().setSummerizationMode(2);
        mParameters = new VideoSummerizationParm[MAX_AESTHETIC_DETECT_NUM];
    }

    /**
     * Placeholder for a skipped group: Gson's JsonNull prints as the string "null", and the
     * duration is 0.
     */
    private void intNullDataToSummary(int groupId, Map<Integer, String> summaryResultMap, Map<Integer, Integer> durationMap) {
        summaryResultMap.put(groupId, JsonNull.INSTANCE.toString());
        durationMap.put(groupId, 0);
    }

    private VideoCoverData getSingleVideoCoverData(Context context, AEVideoResult result, String filePath,
                                                   String hash) {
        if (result == null) {
            GalleryLog.debug(TAG, "getSingleVideoCoverData aeVideoResult is null");
            return null;
        }
        List<AestheticVideoSummerization> summerization = result.getVideoSummerization();
        if (summerization == null) {
            GalleryLog.debug(TAG, "getSingleVideoCoverData summerization is null");
            return null;
        }
        // Picks the earliest segment start as the cover frame. For example, starts 5000000 and
        // 2000000 give 2000000. With an empty list the value stays Integer.MAX_VALUE and is still
        // passed on.
        long timestamp = Integer.MAX_VALUE;
        int count = summerization.size();
        for (int i = 0; i < count; i++) {
            long currentTime = summerization.get(i).getStartFrameTimeStamp();
            if (currentTime < timestamp) {
                timestamp = currentTime;
                GalleryLog.debug(TAG, "update cover timestamp to:" + timestamp);
            }
        }
        return Utils.getCoverBitmap(context, filePath, hash, timestamp);
    }

    /**
     * Adds up end minus start over all summary segments, and a null segment counts as 0. For
     * example, segments [1000000, 4000000] and [8000000, 10000000] give 3000000 + 2000000 =
     * 5000000. The method returns 0 when the result or its list is null.
     */
    private int getSummaryDurationFromAeResult(AEVideoResult videoResult) {
        if (videoResult == null) {
            GalleryLog.debug(TAG, "aeVideoResult is null");
            return 0;
        }
        List<AestheticVideoSummerization> summerization = videoResult.getVideoSummerization();
        if (summerization == null) {
            GalleryLog.debug(TAG, "get VideoSummerization is null");
            return 0;
        }
        int duration = 0;
        for (AestheticVideoSummerization aestheticVideoSummerization : summerization) {
            long start = (aestheticVideoSummerization == null) ? 0L
                    : aestheticVideoSummerization.getStartFrameTimeStamp();
            long end = (aestheticVideoSummerization == null) ? 0L
                    : aestheticVideoSummerization.getEndFrameTimeStamp();
            // The running total is cast back to int after each segment.
            duration = (int) (duration + (end - start));
        }
        return duration;
    }
}
