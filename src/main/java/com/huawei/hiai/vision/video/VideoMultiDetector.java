/*
 * Sends a video path and a VideoMultiConfiguration serialized with Gson to the vision service as
 * one multi-task request. It returns the service's JSON reply, or a JSON error code from
 * assemblerResultCode when a step fails. detect checks the configuration, the task list and the
 * video, binds the service through prepare and then calls visionDetectVideo. The path it sends is
 * kept in mPath so the no-argument stopDetect can cancel that video. convertResult then takes one
 * feature key out of the reply and parses it with Gson into a typed list.
 */
package com.huawei.hiai.vision.video;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.visionkit.IVisionCallback;
import com.huawei.hiai.vision.visionkit.common.Video;
import com.huawei.hiai.vision.visionkit.image.detector.AestheticsScore;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.ErrorResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;
import com.huawei.hiai.vision.visionkit.video.VideoFaceGroup;
import com.huawei.hiai.vision.visionkit.video.VideoMultiConfiguration;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * VideoMultiDetector
 */
public class VideoMultiDetector extends VisionBase {
    private static final String TAG = "VideoMultiDetector";

    private static final int FEATURE_MAP_SIZE = 4;

    private static final Map<String, Integer> FEATURE_MAP = new HashMap<>(FEATURE_MAP_SIZE);

    /**
     * The last path detect sent to the service. It stays null until detect reaches the service
     * call.
     */
    private String mPath;

    private VideoMultiConfiguration mConfiguration;

    public VideoMultiDetector(Context context) {
        super(context);
        // Set in the constructor, so the flag is already in effect when prepare runs.
        mPrivatePluginServiceFlag = true;
    }

    public void setVideoMultiConfiguration(VideoMultiConfiguration configuration) {
        mConfiguration = configuration;
    }

    @Override
    public int prepare() {
        HiAILog.i(TAG, "detect");
        // Binds the service first and returns 521 if that fails. Otherwise VisionBase.prepare
        // gives the status.
        if (!initVisionService(getContext())) {
            return 521;
        }
        return super.prepare();
    }

    /**
     * detect
     *
     * @param video the input video
     * @param callback callback
     * @return result
     */
    @Deprecated
    public JSONObject detect(Video video, IVisionCallback callback) {
        HiAILog.i(TAG, "detect");
        if (mConfiguration == null) {
            HiAILog.e(TAG, "configuration null");
            // Early failures come back as JSON error objects and are not thrown. The callback is
            // notified only when prepare fails.
            return assemblerResultCode(200);
        }

        List<String> taskList = mConfiguration.getTaskList();
        if (taskList == null || taskList.size() == 0) {
            HiAILog.e(TAG, "task list is empty");
            return assemblerResultCode(200);
        }

        int valid = checkVideo(video);
        if (valid != 210) {
            HiAILog.e(TAG, "video invalid");
            return assemblerResultCode(valid);
        }

        int status = prepare();
        if (status != 0) {
            HiAILog.e(TAG, "Can't start engine, try restart app, status " + status);
            if (callback != null) {
                try {
                    callback.onDetectedError(new ErrorResult(status));
                } catch (RemoteException e) {
                    HiAILog.e(TAG, "detector throws RemoteException");
                }
            }
            return assemblerResultCode(status);
        }
        // error stays 101 for a null reply, a RemoteException or a reply that is not valid JSON.
        int error = 101;
        try {
            Feature feature = new Feature();
            // detect and stopDetect both use the detect type 327690, which is also the value
            // getEngineType returns.
            feature.addDetectType(327690);
            feature.setParameters(getGson().toJson(mConfiguration));
            mPath = video.getPath();
            AnnotateResult result = service.visionDetectVideo(mPath, feature, callback);
            if (result == null || result.getResult() == null) {
                HiAILog.e(TAG, "get null result from service");
                error = 101;
            } else {
                return new JSONObject(result.getResult());
            }
        } catch (RemoteException e) {
            HiAILog.e(TAG, "VideoMultiDetect error: " + e.getMessage());
        } catch (JSONException e) {
            HiAILog.e(TAG, "convert json error: " + e.getMessage());
        }
        return assemblerResultCode(error);
    }

    public boolean stopDetect() {
        // Returns false without calling the service when detect never set mPath.
        if (mPath != null) {
            return stopDetect(new String[] {mPath});
        }
        return false;
    }

    public boolean stopDetect(String[] path) {
        HiAILog.i(TAG, "stopDetect");
        // Returns false without any remote call when no service connection is held.
        if (service == null) {
            HiAILog.e(TAG, "service null");
            return false;
        }
        try {
            Feature feature = new Feature();
            feature.addDetectType(327690);
            return service.visionStopDetectVideo(path, feature);
        } catch (RemoteException e) {
            HiAILog.e(TAG, "stop detect error: " + e.getMessage());
            return false;
        }
    }

    /**
     * T is not checked. The caller must expect the list type that getTokenType picks for the key,
     * or the cast fails at the point of use. For example, convertResult(reply, "faces") yields a
     * List<VideoFaceGroup>. A missing key, an unsupported key or a JSONException gives null.
     */
    public <T> T convertResult(JSONObject object, String feature) {
        if (object == null || TextUtils.isEmpty(feature)) {
            HiAILog.e(TAG, "convertResult object is null ");
            return null;
        }
        if (!object.has(feature)) {
            HiAILog.i(TAG, "no key for " + feature);
            return null;
        }
        Gson gson = getGson();
        try {
            String featureJson = object.getString(feature);
            Type type = getTokenType(feature);
            if (type == null) {
                HiAILog.i(TAG, "unsupported type " + feature);
                return null;
            }
            if (featureJson != null) {
                return gson.fromJson(featureJson, type);
            } else {
                HiAILog.d(TAG, "There is no video face in the object(result)");
                return null;
            }
        } catch (JSONException e) {
            HiAILog.e(TAG, "get json string error: " + e.getMessage());
        }
        return null;
    }

    /**
     * Four keys map to two list types: "aestheticsScoreList" maps to AestheticsScore, and the
     * three face keys map to VideoFaceGroup. Any other key gives null, which convertResult reports
     * as unsupported.
     */
    private Type getTokenType(String feature) {
        switch (feature) {
            case "aestheticsScoreList":
                return new TypeToken<List<AestheticsScore>>() {
                }.getType();
            case "faceCluster":
            case "facefeatures":
            case "faces":
                return new TypeToken<List<VideoFaceGroup>>() {
                }.getType();
            default:
                return null;
        }
    }

    @Override
    protected List<PluginRequest> getPluginRequest() {
        // Builds a single plugin request for the id returned by getAPIID.
        PluginRequest videoMultiRequest = new PluginRequest(getAPIID());
        List<PluginRequest> requests = new ArrayList<>();
        requests.add(videoMultiRequest);
        return requests;
    }

    @Override
    protected int getAPIID() {
        return 658503;
    }

    @Override
    public int getEngineType() {
        return 327690;
    }
}
