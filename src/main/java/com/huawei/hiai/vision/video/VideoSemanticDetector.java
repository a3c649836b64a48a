/*
 * Runs semantic video detection through a VideoAnalyzer it owns, on top of the VisionBase plugin
 * plumbing. A VideoSemanticConfiguration must first be stored with setVideoSemanticConfig. detect,
 * detectContinue and stopDetect each turn its process mode into a VideoAnalysisConfiguration whose
 * only detect type is 1, and push it into the analyzer before acting. detect and detectContinue
 * call prepare() and, on success, hand off to runVideoAnylyzer, which either passes the
 * VideoSemantic result to the callback or copies it into the caller's object. stopDetect asks the
 * analyzer to stop and reports through the callback.
 */
package com.huawei.hiai.vision.video;

import android.content.Context;

import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.visionkit.common.EngineInfo;
import com.huawei.hiai.vision.visionkit.common.Video;
import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;
import com.huawei.hiai.vision.visionkit.video.VideoAnalysisConfiguration;
import com.huawei.hiai.vision.visionkit.video.VideoAnalyzeResult;
import com.huawei.hiai.vision.visionkit.video.VideoSemantic;
import com.huawei.hiai.vision.visionkit.video.VideoSemanticConfiguration;

import java.util.ArrayList;
import java.util.List;

public class VideoSemanticDetector extends VisionBase {
    private static final String TAG = "VideoSemanticDetector";

    private static final int MAX_DETECT_TIME = 10 * 60 * 1000; //10min

    /**
     * Stays null until setVideoSemanticConfig is called; each detection entry point fails with 101
     * while it is null, once its own argument checks pass.
     */
    private VideoSemanticConfiguration visionConfiguration;

    private VideoAnalyzer videoAnalyzer;

    public VideoSemanticDetector(Context context) {
        super(context);
        videoAnalyzer = new VideoAnalyzer(context);
    }

    /**
     * A null argument does not clear the setting: it is replaced by a default-built configuration,
     * so after any call here the null checks in the detect methods pass.
     */
    public void setVideoSemanticConfig(VideoSemanticConfiguration configuration) {

        if (configuration == null) {
            HiAILog.d(TAG, "setVideoConfiguration configuration is null ");
            visionConfiguration = new VideoSemanticConfiguration.Builder().build();
        } else {
            visionConfiguration = configuration;
        }
    }

    @Override
    protected int getEngineType() {
        return -2;
    }

    public int getVersion() {
        EngineInfo engineInfo = getEngineInfo();
        if (engineInfo != null) {
            HiAILog.d(TAG, "VideoSemantic getVersion");
            return engineInfo.getVersion();
        } else {
            return 101;
        }
    }

    @Override
    protected int getAPIID() {
        return 662529;
    }

    @Override
    protected VisionConfiguration getConfiguration() {
        return visionConfiguration;
    }

    /**
     * Requests exactly one plugin, using the same id that getAPIID returns.
     */
    @Override
    protected List<PluginRequest> getPluginRequest() {
        List<PluginRequest> pluginRequests = new ArrayList<PluginRequest>(1);
        pluginRequests.add(
                new PluginRequest(662529));
        return pluginRequests;
    }

    /**
     * With a callback the call counts as asynchronous and the result goes to the callback. Without
     * one, semantic must be non-null because the result is copied into it, otherwise 200 is
     * returned. Errors found before the analyzer runs are returned and, when a callback exists,
     * also sent to onError.
     */
    public int detect(Video video, VideoSemantic semantic, final VisionCallback<VideoSemantic> callback) {
        if (visionConfiguration == null) {
            if (callback != null) {
                callback.onError(101);
            }
            return 101;
        }
        // Type 1 is also the key the analyzer callbacks read back with getSingleResult(1), so the
        // two must stay in step.
        ArrayList<Integer> detectTypeList = new ArrayList<Integer>();
        detectTypeList.add(1);
        VideoAnalysisConfiguration videoConfiguration =
                new VideoAnalysisConfiguration.Builder().setProcessMode(visionConfiguration
                        .getProcessMode()).setDetectTypeList(detectTypeList).build();
        // The analyzer is reconfigured before the synchronous null check below, so even a call
        // rejected with 200 changes the analyzer's configuration.
        videoAnalyzer.setVideoConfiguration(videoConfiguration);

        final boolean isAsync = callback != null;
        if (!isAsync && null == semantic) {
            return 200;
        }
        final int[] ret = {101};
        final VisionCallback tracker = callback;

        int result = prepare();
        if (result != 0) {
            if (isAsync) {
                HiAILog.e(TAG, "prepare error");
                tracker.onError(result);
            }
            return result;
        } else {
            HiAILog.d(TAG, "run analyzer");
            ret[0] = runVideoAnylyzer(video, semantic, callback, false, isAsync);
        }

        return ret[0];
    }

    /**
     * Needs both a callback and a video. A null callback returns silently because there is nowhere
     * to report, and a null video with a callback gets onError(200). A process mode of 0 is
     * rejected with 101, the same as a missing configuration.
     */
    public void stopDetect(Video video, final VisionCallback<VideoSemantic> callback) {

        HiAILog.i(TAG, "stopDetect begin!!!");

        if (callback == null || video == null) {
            if (callback != null) {
                callback.onError(200);
            }
            return;
        }

        if (visionConfiguration == null || visionConfiguration.getProcessMode() == 0) {
            callback.onError(101);
            return;
        }

        ArrayList<Integer> detectTypeList = new ArrayList<Integer>();
        detectTypeList.add(1);
        VideoAnalysisConfiguration videoConfiguration
                = new VideoAnalysisConfiguration.Builder()
                .setProcessMode(visionConfiguration.getProcessMode()).setDetectTypeList(detectTypeList).build();
        videoAnalyzer.setVideoConfiguration(videoConfiguration);
        final int[] ret = {0};
        videoAnalyzer.stopDetect(video, new AnalyzerCallback<VideoSemantic>(false, null, ret, callback) {
            @Override
            public void onResult(VideoAnalyzeResult resut) {
                HiAILog.i(TAG, "onResult");
                if (resut == null) {
                    onError(101);
                    return;
                } else {
                    // A result whose type-1 entry is not a VideoSemantic is reported as -1 here,
                    // while runVideoAnylyzer reports 101 for the same case.
                    if (resut.getSingleResult(1).get() instanceof VideoSemantic) {
                        VideoSemantic sRet = (VideoSemantic) resut.getSingleResult(1).get();
                        callback.onResult(sRet);
                    } else {
                        onError(-1);
                    }

                }

            }
        });
    }

    /**
     * Unlike detect, this path always needs a callback and a semantic, whose bundle is sent to the
     * analyzer; if either is missing the result is 200.
     */
    public int detectContinue(Video video, VideoSemantic semantic, final VisionCallback<VideoSemantic> callback) {
        HiAILog.i(TAG, "continueDetect begin!!!");

        if ((callback == null) || (semantic == null)) {
            if (callback != null) {
                callback.onError(200);
            }
            return 200;
        }

        ArrayList<Integer> detectTypeList = new ArrayList<Integer>();
        detectTypeList.add(1);
        if (visionConfiguration == null) {
            callback.onError(101);
            return 101;
        }
        VideoAnalysisConfiguration videoConfiguration =
                new VideoAnalysisConfiguration.Builder().setProcessMode(visionConfiguration
                        .getProcessMode()).setDetectTypeList(detectTypeList).build();
        videoAnalyzer.setVideoConfiguration(videoConfiguration);
        int result = prepare();
        final int[] ret = {101};
        final VisionCallback tracker = callback;

        if (result != 0) {
            HiAILog.e(TAG, "prepare error");
            tracker.onError(result);
            return result;
        } else {
            ret[0] = runVideoAnylyzer(video, semantic, callback, true, true);
        }
        return ret[0];
    }

    /**
     * Returns ret[0] as it stands when videoAnalyzer.detect returns. ret starts at 0 and is also
     * passed to the AnalyzerCallback, so the code depends on what has written it by then. In the
     * synchronous case six fields of the caller's semantic are overwritten; semantic is non-null
     * there because detect returns 200 earlier otherwise.
     */
    private int runVideoAnylyzer(Video video, final VideoSemantic semantic,
                                 final VisionCallback<VideoSemantic> callback, final boolean reInitModel, final boolean isAsync) {

        final int[] ret = {0};
        // The bundle is built only when reInitModel is true, so a null semantic on the
        // asynchronous detect path does not fail here.
        videoAnalyzer.detect(video, new AnalyzerCallback<VideoSemantic>
                (reInitModel, reInitModel ? semantic.toBundle() : null, ret, callback) {
            @Override
            public void onResult(VideoAnalyzeResult result) {
                if (result == null) {
                    onError(101);
                    return;
                }
                if (result.getSingleResult(1).get() instanceof VideoSemantic) {
                    VideoSemantic sRet = (VideoSemantic) result.getSingleResult(1).get();
                    if (isAsync) {
                        callback.onResult(sRet);
                    } else {
                        semantic.setVideoLabels(sRet.getVideoLabels());
                        semantic.setInterval(sRet.getInterval());
                        semantic.setTimeStamp(sRet.getTimeStamp());
                        semantic.setMidResult(sRet.getMidResult());
                        semantic.setMidScore(sRet.getMidScore());
                        semantic.setFeatureMap(sRet.getFeatureMap());
                    }
                    ret[0] = 0;
                    HiAILog.e(TAG, "detect: runVideoOnResult-" + ret[0]);
                } else {
                    onError(101);
                }
            }
        });
        return ret[0];
    }

}
