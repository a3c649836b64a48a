/*
 * Sends video-parsing requests to the vision service over the private plugin path and returns the
 * service's reply as a JSONObject. The public calls first check the video. Detect and continue
 * then prepare both the service and a local VideoAnalyzer before calling
 * visionDetectVideoParsingContinue, while stop and decrease call visionDetectVideoParsingStop
 * directly. A failure becomes a JSONObject from assemblerResultCode carrying a numeric code, and a
 * successful reply gets resultCode 0 if the service left it out. The configuration stored by
 * setVideoParsingConfig is what getConfiguration hands to the base class.
 */
package com.huawei.hiai.vision.video;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.visionkit.common.EngineInfo;
import com.huawei.hiai.vision.visionkit.common.Video;
import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.video.VideoAnalysisConfiguration;
import com.huawei.hiai.vision.visionkit.video.VideoParsing;
import com.huawei.hiai.vision.visionkit.video.VideoParsingConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Video parsing detector using the private vision service, results are returned as JSON.
 */
public class VideoParsingNewDetector extends VisionBase {
    private static final String TAG = "VideoParsingNewDetector";

    private static final int MAX_DETECT_TIME = 600 * 1000;
    /**
     * 3600 * 1000 = 3,600,000 is the upper bound and VIDEO_LENGTH_LIMIT_MIN the lower bound passed
     * to checkVideoValid; a return of 210 from that check is the only value treated as valid
     * input.
     */
    private static final int VIDEO_LENGTH_LIMIT_MAX = 3600 * 1000;
    private static final int VIDEO_LENGTH_LIMIT_MIN = 0;

    /**
     * Null until setVideoParsingConfig is called, and getConfiguration returns it as it stands.
     */
    private VideoParsingConfiguration visionConfiguration;
    /**
     * Taken from the configuration and logged by getAPIID, which returns the same ID whatever its
     * value.
     */
    private int videoType = 0;
    private VideoAnalyzer videoAnalyzer;

    /**
     * VideoParsingNewDetector
     *
     * @param context context
     */
    public VideoParsingNewDetector(Context context) {
        super(context);
        // Set in the constructor, so the flag is already in place before any prepare call reaches
        // the base class.
        mPrivatePluginServiceFlag = true;
        videoAnalyzer = new VideoAnalyzer(context);
    }

    @Override
    public int prepare() {
        HiAILog.i(TAG, "VideoParsingNewDetector prepare");
        if (!initVisionService(getContext())) {
            return 521;
        }
        return super.prepare();
    }

    /**
     * Configures the processing mode and video type.
     *
     * @param configuration video parsing configuration, a default one is used if null
     */
    public void setVideoParsingConfig(VideoParsingConfiguration configuration) {
        if (configuration == null) {
            HiAILog.d(TAG, "VideoParsingNewDetector configuration is null ");
            this.visionConfiguration = new VideoParsingConfiguration.Builder().build();
        } else {
            this.visionConfiguration = configuration;
        }
        // Read from the stored configuration, so a null argument also resets videoType to the
        // default builder's type.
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
            HiAILog.d(TAG, "VideoParsingNewDetector getVersion");
            return engineInfo.getVersion();
        } else {
            return 101;
        }
    }

    /**
     * end video detection
     *
     * @param video video
     * @return result with resultCode
     */
    public JSONObject detectStop(Video video) {
        HiAILog.e(TAG, "VideoParsingNewDetector detectStop");
        return detectStopDecrease(video, false);
    }

    /**
     * ends detection and obtains the parsing result.
     *
     * @param video video
     * @return result with resultCode
     */
    public JSONObject detectDecrease(Video video) {
        HiAILog.e(TAG, "VideoParsingNewDetector detectDecrease");
        return detectStopDecrease(video, true);
    }

    /**
     * Shared by detectStop (isDecrease false) and detectDecrease (true). The flag only changes
     * "video_decrease" in the bundle; "video_decrease_type" comes from the video itself and
     * "stop_type" is always 1.
     */
    private JSONObject detectStopDecrease(Video video, boolean isDecrease) {
        ArrayList<Integer> analyzerOptions = new ArrayList<>();
        analyzerOptions.add(2); //Analyzing Video Parsing
        // A null video, or any validity code other than 210, returns resultCode 200 without
        // contacting the service.
        if (video == null || video.checkVideoValid(getContext(), VIDEO_LENGTH_LIMIT_MAX, VIDEO_LENGTH_LIMIT_MIN) != 210) {
            HiAILog.e(TAG, "VideoParsingNewDetector input error!");
            return assemblerResultCode(200);
        }
        try {
            Bundle bundle = new Bundle();
            bundle.putIntegerArrayList("video_analysis_type_list", analyzerOptions);
            bundle.putString("video_input", video.getPath());
            bundle.putInt("stop_type", 1);
            bundle.putBoolean("video_decrease", isDecrease);
            bundle.putBoolean("video_decrease_type", video.isDecrease());
            AnnotateResult msg = service.visionDetectVideoParsingStop(video.getPath(), bundle, null);
            HiAILog.e(TAG, "VideoParsingNewDetector onResult" + new Gson().toJson(msg));
            // A missing reply or a reply without a result string gives 101. A RemoteException or a
            // JSONException while parsing falls through to the 101 returned after the catch
            // blocks.
            if (msg != null && msg.getResult() != null) {
                JSONObject jsonObject = new JSONObject(msg.getResult());
                // Callers can always read resultCode: a reply whose JSON has no such key is
                // returned with "resultCode": 0 added, while a key sent by the service is kept
                // unchanged.
                if (!jsonObject.has("resultCode")) {
                    HiAILog.e(TAG, "VideoParsingNewDetector result code = 0");
                    jsonObject.put("resultCode", 0);
                }
                return jsonObject;
            } else {
                HiAILog.e(TAG, "VideoParsingNewDetector get null result from service");
                return assemblerResultCode(101);
            }
        } catch (RemoteException e) {
            HiAILog.e(TAG, "VideoParsingNewDetector error: " + e.getMessage());
        } catch (JSONException e) {
            HiAILog.e(TAG, "VideoParsingNewDetector convert json error: " + e.getMessage());
        }
        return assemblerResultCode(101);
    }

    /**
     * video detection, deprecated,
     *
     * @param video video
     * @return video parsing result
     */
    public JSONObject detect(Video video) {
        HiAILog.e(TAG, "VideoParsingNewDetector detectNew deprecated");
        return detectAndContinue(video, null, false);
    }

    /**
     * video detection continue, deprecated
     *
     * @param video video
     * @param parsing previous video parsing result
     * @return video parsing result
     */
    public JSONObject detectContinue(Video video, VideoParsing parsing) {
        HiAILog.e(TAG, "VideoParsingNewDetector continueNew deprecated");
        // Continuing needs the previous result, because getBundle serializes it under
        // "video_analyze"; a null parsing returns 200 before the video is even checked.
        if (parsing == null) {
            HiAILog.e(TAG, "VideoParsingNewDetector videoParsing == null!");
            return assemblerResultCode(200);
        }
        return detectAndContinue(video, parsing, true);
    }

    /**
     * Steps run in a fixed order: validate the video, prepare the service, set the analyzer
     * configuration, prepare the analyzer, then call the service. Any non-zero prepare status is
     * returned as the JSON resultCode, so an analyzer failure stops the call before the service is
     * reached.
     */
    private JSONObject detectAndContinue(Video video, VideoParsing parsing,boolean isContinue) {
        ArrayList<Integer> analyzerOptions = new ArrayList<>();
        analyzerOptions.add(2); //Analyzing Video Parsing
        if (video == null || video.checkVideoValid(getContext(), VIDEO_LENGTH_LIMIT_MAX, VIDEO_LENGTH_LIMIT_MIN) != 210) {
            HiAILog.e(TAG, "VideoParsingNewDetector continueOld input error!");
            return assemblerResultCode(200);
        }

        int status = prepare();
        if (status != 0) {
            HiAILog.e(TAG, "VideoParsingNewDetector continueOld service error");
            return assemblerResultCode(status);
        }
        HiAILog.e(TAG, "VideoParsingNewDetector status " + status );
        // Process mode is fixed at 0 and the detect type list holds only 2, whatever process mode
        // visionConfiguration holds.
        VideoAnalysisConfiguration config =
                new VideoAnalysisConfiguration.Builder().setProcessMode(0)
                        .setDetectTypeList(analyzerOptions)
                        .build();
        videoAnalyzer.setVideoConfiguration(config);

        // Prepared only after setVideoConfiguration, so the analyzer is set up with the
        // configuration built just above.
        status = videoAnalyzer.prepare();
        if (status != 0) {
            HiAILog.e(TAG, "VideoParsingNewDetector analyzerPrepare error");
            return assemblerResultCode(status);
        }
        try {
            Bundle bundle = getBundle(video, parsing, isContinue, analyzerOptions);
            // Both a fresh detect and a continue go through the continue service call; the
            // bundle's "video_continue_type" tells them apart.
            AnnotateResult msg = service.visionDetectVideoParsingContinue(video.getPath(), bundle, null);
            if (msg != null && msg.getResult() != null) {
                HiAILog.e(TAG, "VideoParsingNewDetector result-" + msg.getResult());
                JSONObject jsonObject = new JSONObject(msg.getResult());
                if (!jsonObject.has("resultCode")) {
                    HiAILog.e(TAG, "VideoParsingNewDetector result code = 0");
                    jsonObject.put("resultCode", 0);
                }
                return jsonObject;
            } else {
                HiAILog.e(TAG, "VideoParsingNewDetector result == null");
                return assemblerResultCode(101);
            }
        } catch (RemoteException e) {
            HiAILog.e(TAG, "VideoParsingNewDetector error: " + e.getMessage());
        } catch (JSONException e) {
            HiAILog.e(TAG, "convert json error: " + e.getMessage());
        }
        return assemblerResultCode(101);
    }

    /**
     * Builds the request bundle from the video path, the detect types and the video's decrease
     * flag. The previous result is added under "video_analyze" only when isContinue is true, and
     * "video_parsing_type" is always 0.
     */
    private Bundle getBundle(Video video, VideoParsing parsing, boolean isContinue,
                             ArrayList<Integer> analyzerOptions) {
        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList("video_analysis_type_list", analyzerOptions);
        bundle.putBoolean("video_decrease_type", video.isDecrease());
        if (isContinue) {
            bundle.putBundle("video_analyze", parsing.toBundle());
        }
        bundle.putBoolean("video_continue_type", isContinue);
        bundle.putString("video_input", video.getPath());
        bundle.putInt("video_parsing_type", 0);
        return bundle;
    }

    @Override
    protected VisionConfiguration getConfiguration() {
        HiAILog.d(TAG, "VideoParsingNewDetector getConfiguration");
        return this.visionConfiguration;
    }

    @Override
    protected int getEngineType() {
        HiAILog.d(TAG, "VideoParsingNewDetector getEngineType");
        // Engine type reported to the base class for this detector.
        return 131087;
    }

    @Override
    protected List<PluginRequest> getPluginRequest() {
        // A single request with ID 662534, the same value getAPIID returns.
        HiAILog.d(TAG, "VideoParsingNewDetector getPluginRequest");
        List<PluginRequest> requests = new ArrayList<>(1);
        PluginRequest request1 = new PluginRequest(662534);

        requests.add(request1);
        return requests;
    }

    @Override
    protected int getAPIID() {
        // Returns 662534 for every videoType; only the log line shows the type.
        HiAILog.d(TAG, "VideoParsingNewDetector getAPIID-" + videoType);
        return 662534;
    }

}
