package com.huawei.hiai.vision.video;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.visionkit.common.EngineInfo;
import com.huawei.hiai.vision.visionkit.common.Video;
import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;
import com.huawei.hiai.vision.visionkit.video.VideoAnalysisConfiguration;
import com.huawei.hiai.vision.visionkit.video.VideoAnalyzeResult;
import com.huawei.hiai.vision.visionkit.video.VideoParsing;
import com.huawei.hiai.vision.visionkit.video.VideoParsingConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Video parsing detector running on the video analyzer.
 */
public class VideoParsingDetector extends VisionBase {
    private static final String TAG = "VideoParsingDetector";
    private static final int MAX_DETECT_TIME = 600 * 1000;
    private VideoParsingConfiguration visionConfiguration = new VideoParsingConfiguration.Builder().build();
    /**
     * Selects the API ID in getAPIID. Every detect call overwrites it with its own type, so the
     * value from setVideoParsingConfig does not last past the next detect.
     */
    private int videoType = 0;
    private VideoAnalyzer videoAnalyzer;

    /**
     * VideoParsingDetector
     *
     * @param context context
     */
    public VideoParsingDetector(Context context) {
        super(context);
        videoAnalyzer = new VideoAnalyzer(context);
    }

    /**
     * Configures the processing mode and video type.
     *
     * @param configuration video parsing configuration, a default one is used if null
     */
    public void setVideoParsingConfig(VideoParsingConfiguration configuration) {
        // A null configuration is replaced by a builder default, so visionConfiguration is never
        // null after this call.
        if (configuration == null) {
            HiAILog.d(TAG, "setVideoConfiguration configuration is null ");
            this.visionConfiguration = new VideoParsingConfiguration.Builder().build();
        } else {
            this.visionConfiguration = configuration;
        }
        this.videoType = this.visionConfiguration.getVideoType();
    }

    /**
     * get engine version
     *
     * @return engine version
     */
    public int getVersion() {
        EngineInfo engineInfo = this.getEngineInfo();
        if (engineInfo != null) {
            HiAILog.d(TAG, "VideoParsing getVersion");
            return engineInfo.getVersion();
        } else {
            // Returned when no engine info is available.
            return 101;
        }
    }

    /**
     * Performs video detection.
     *
     * @param video         Video
     * @param result        Video detection result. The result is returned to the caller and replaced
     *                      with the newly detected result.
     * @param videoCallback Returns the detection result. If it is null, the result is written into result.
     * @return result code
     */
    public int detect(Video video, VideoParsing result, VisionCallback<VideoParsing> videoCallback) {
        HiAILog.d(TAG, "run detect");
        // Type 0 selects the default API ID in getAPIID.
        return videoDetect(video, result, videoCallback,0);
    }

    /**
     * videoSemanticDetect
     * @param video video
     * @param result video detection result, used when videoCallback is null
     * @param videoCallback detection result callback
     * @return result code
     */
    public int videoSemanticDetect(Video video, VideoParsing result, VisionCallback<VideoParsing> videoCallback) {
        HiAILog.d(TAG, "run videoSemanticDetect");
        // Type 1 selects its own API ID in getAPIID.
        return videoDetect(video, result, videoCallback,1);
    }

    /**
     * videoMultiDetect
     * @param video video
     * @param result video detection result, used when videoCallback is null
     * @param videoCallback detection result callback
     * @return result code
     */
    public int videoMultiDetect(Video video, VideoParsing result, VisionCallback<VideoParsing> videoCallback) {
        HiAILog.d(TAG, "run videoMultiDetect");
        // Type 2 selects its own API ID in getAPIID.
        return videoDetect(video, result, videoCallback,2);
    }


    private int videoDetect(Video video, VideoParsing result, final VisionCallback<VideoParsing> videoCallback,int type) {
        // Set first, so from here on getAPIID answers for this call's type.
        this.videoType = type;
        setVideoConfig();
        // With a callback, the result goes to the callback. Without one, it is copied into result,
        // so a null result is rejected with 200.
        boolean isSync = videoCallback != null;
        if (!isSync && result == null) {
            return 200;
        }

        // A failing code is always returned, and it is also reported through the callback when one
        // is given.
        int status = prepare();
        if (status != 0) {
            if (isSync){
                HiAILog.e(TAG, "VideoParsingDetector prepare error");
                videoCallback.onError(status);
            }
            return status;
        }

        HiAILog.d(TAG, "VideoParsingDetector run analyzer");
        // isContinue is false, so the analyzer callback starts from an empty Bundle and result is
        // never serialised.
        return runVideoAnylyzer(video,result,videoCallback,false,type);
    }

    @Override
    protected VisionConfiguration getConfiguration() {
        HiAILog.d(TAG, "VideoParsingDetector getConfiguration");
        return this.visionConfiguration;
    }

    @Override
    protected int getEngineType() {
        HiAILog.d(TAG, "VideoParsingDetector getEngineType");
        return -2;
    }

    @Override
    protected List<PluginRequest> getPluginRequest() {
        List<PluginRequest> requests = new ArrayList<>(1);
        // Always 662534, the same as the type 0 API ID, whatever videoType is.
        PluginRequest request1 = new PluginRequest(662534);

        requests.add(request1);
        return requests;
    }

    @Override
    protected int getAPIID() {
        HiAILog.d(TAG, "getAPIID-"+videoType);
        // Any type other than 1 or 2, including 0, falls back to 662534.
        if (videoType == 1) {
            return 662535;
        } else if (videoType == 2) {
            return 662536;
        } else {
            return 662534;
        }
    }

    /**
     * Stop detecting the video.
     *
     * @param video          original video
     * @param videoCallback2 Video stop detection result. If it is null, nothing is reported.
     */
    public void stopDetect(Video video, final VisionCallback<VideoParsing> videoCallback2) {
        HiAILog.i(TAG, "VideoParsingDetector stopDetect begin!!!");
        // Stopping needs both a video and a callback. If the callback is missing, nothing is
        // reported at all.
        if (videoCallback2 != null && video != null) {
            // Only a non-zero process mode can be stopped. Mode 0, the default configuration's,
            // gives error 101 through the callback.
            if (visionConfiguration != null && visionConfiguration.getProcessMode() != 0) {
                setVideoConfig();
                final int[] resultCode = new int[1];
                // No result object is passed, so a parsed result can only reach videoCallback2.
                this.videoAnalyzer.stopDetect(video, getAnalyzerCallback( null, videoCallback2, false, resultCode,0));
                return;
            }
            videoCallback2.onError(101);
            HiAILog.i(TAG, "VideoParsingDetector stopDetect Configuration error");
            return;
        }
        if (videoCallback2 != null) {
            videoCallback2.onError(200);
        }
        HiAILog.i(TAG, "VideoParsingDetector stopDetect error");
    }

    /**
     * Ends the detection and returns the analysis result.
     *
     * @param video          original video
     * @param videoCallback2 Analysis result at the end
     */
    public void decreaseDetect(Video video, final VisionCallback<VideoParsing> videoCallback2) {
        HiAILog.i(TAG, "VideoParsingDetector decreaseDetect begin!!!");
        if (videoCallback2 != null && video != null) {
            if (visionConfiguration != null && visionConfiguration.getProcessMode() != 0) {
                setVideoConfig();
                int[] resultCode = { -1 };
                this.videoAnalyzer.decreaseDetect(video, new AnalyzerCallback<VideoParsing>(false, null, resultCode,
                        videoCallback2) {
                    @Override
                    public void onResult(VideoAnalyzeResult result) {
                        HiAILog.i(TAG, "decreaseDetect onResult" );
                        videoCallback2.onResult(null);
                    }
                });
                return;
            }
            videoCallback2.onError(101);
            HiAILog.i(TAG, "VideoParsingDetector stopDetect decreaseDetect error");
            return;
        }
        if (videoCallback2 != null) {
            videoCallback2.onError(200);
        }
        HiAILog.i(TAG, "VideoParsingDetector decreaseDetect error");
    }

    /**
     * Continues video detection, the result is returned through the callback.
     *
     * @param video video
     * @param videoParsing video parsing param
     * @param videoCallback2 video parsing result
     * @return result code
     */
    public int detectContinue(Video video, VideoParsing videoParsing, VisionCallback<VideoParsing> videoCallback2) {
        HiAILog.i(TAG, "continueDetect begin!!!");
        // Both a callback and the previous result are required, because the previous result is
        // serialised with toBundle() as the continuation input.
        if (videoCallback2 == null || videoParsing == null) {
            if (videoCallback2 != null) {
                videoCallback2.onError(200);
            }
            HiAILog.i(TAG, "detectContinue error");
            return 200;
        }
        setVideoConfig();
        int status = prepare();
        if (status != 0) {
            videoCallback2.onError(status);
            return status;
        }
        // Type 0 is passed to the analyzer callback, but videoType is left unchanged, so getAPIID
        // still reflects the last detect call.
        return runVideoAnylyzer(video, videoParsing, videoCallback2, true,0);
    }

    private int runVideoAnylyzer(Video video, VideoParsing videoParsing, VisionCallback<VideoParsing> videoCallback2,
                                 boolean isContinue, int type) {
        // Starts at 0, so 0 is returned unless something writes another code before
        // videoAnalyzer.detect returns.
        int[] resultCode = {0};
        videoAnalyzer.detect(video, getAnalyzerCallback( videoParsing, videoCallback2, isContinue, resultCode,type));
        return resultCode[0];
    }

    private AnalyzerCallback<VideoParsing> getAnalyzerCallback(final VideoParsing videoParsing,  final VisionCallback<VideoParsing> videoCallback2, final boolean isContinue, final int[] resultCode,int type) {
        // A callback takes precedence over videoParsing. Without a callback the result is copied
        // into videoParsing, which then must be non-null.
        final boolean isSync = videoCallback2 != null;
        return new AnalyzerCallback<VideoParsing>(isContinue,
                isContinue? videoParsing.toBundle():new Bundle(),resultCode, videoCallback2,type) {
            @Override
            public void onResult(VideoAnalyzeResult videoAnalyzeResult) {
                HiAILog.i(TAG, "onResult-");
                if (videoAnalyzeResult == null) {
                    onError(101);
                    HiAILog.i(TAG, "onResult == null");
                    return;
                }

                // Reads the result for analysis type 2, the only type setVideoConfig puts into the
                // detect type list.
                Object singleResult = videoAnalyzeResult.getSingleResult(2).get();
                if (singleResult instanceof VideoParsing) {
                    VideoParsing videoParsing1 = (VideoParsing)singleResult;
                    if (isSync) {
                        videoCallback2.onResult(videoParsing1);
                    } else {
                        // Only these fields are copied. Any other field of the caller's object
                        // keeps its previous value.
                        videoParsing.setVideoLabels(videoParsing1.getVideoLabels());
                        videoParsing.setInterval(videoParsing1.getInterval());
                        videoParsing.setTimeStamp(videoParsing1.getTimeStamp());

                        videoParsing.setMidResult(videoParsing1.getMidResult());
                        videoParsing.setMidScore(videoParsing1.getMidScore());
                        videoParsing.setFeatureMap(videoParsing1.getFeatureMap());
                        videoParsing.setMidFaceFeatures(videoParsing1.getMidFaceFeatures());
                        videoParsing.setMidFaceInfos(videoParsing1.getMidFaceInfos());
                        videoParsing.setFaceCluster(videoParsing1.getFaceCluster());
                        videoParsing.setFaces(videoParsing1.getFaces());
                        videoParsing.setFaceFeatures(videoParsing1.getFaceFeatures());
                    }
                    // The success code is written only after the result has been delivered or
                    // copied.
                    resultCode[0] = 0;
                } else {
                    onError(101);
                    HiAILog.i(TAG, "onError-object instanceof VideoParsing");
                }

            }
        };
    }

    private void setVideoConfig() {
        HiAILog.d(TAG, "setVideoConfig");
        ArrayList<Integer> analyzerOptions = new ArrayList<>();
        analyzerOptions.add(2); //Analyzing Video Parsing
        // Rebuilt on every call, so the analyzer always uses the current process mode. Until
        // setVideoParsingConfig is called, visionConfiguration is the builder's default.
        VideoAnalysisConfiguration config =
                new VideoAnalysisConfiguration.Builder()
                .setProcessMode(this.visionConfiguration.getProcessMode())
                .setDetectTypeList(analyzerOptions)
                .build();
        this.videoAnalyzer.setVideoConfiguration(config);
    }

}
