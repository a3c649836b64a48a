/*
 * Extracts face features for faces that are already set in the configuration, choosing between two
 * service paths with the base-class flag sPluginServiceFlag. The Frame entry point returns JSON.
 * With the flag set, it wraps the bitmap and delegates through extractNew to the list-based entry
 * point. Otherwise it calls service.visionDetectFaces directly. The VisionImage entry point
 * mirrors this: without the flag it goes through extractOld into the Frame path and parses the
 * JSON back into FaceFeature objects. The two setters keep both configuration fields in step, and
 * getAvailability may switch the plugin id used by later requests.
 */
package com.huawei.hiai.vision.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.pdk.utils.GsonUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.vision.common.IHiAIVisionCallback;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.visionkit.IVisionCallback;
import com.huawei.hiai.vision.visionkit.common.EngineInfo;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;
import com.huawei.hiai.vision.visionkit.common.VisionParam;
import com.huawei.hiai.vision.visionkit.face.Face;
import com.huawei.hiai.vision.visionkit.face.FaceFeature;
import com.huawei.hiai.vision.visionkit.face.FaceFeatureConfiguration;
import com.huawei.hiai.vision.visionkit.face.VisionFaceFeatureConfiguration;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is a tool to extract face feature in a face image.
 */
public class FaceFeatureExtractor extends VisionBase {
    private static final String TAG = "FaceFeatureExtractor";

    // Detect image minimum length
    private static final int DETECT_MIN_LENGTH = 100;
    // Detect image maximum length
    private static final int DETECT_MAX_LENGTH = 10000;
    // FRAME scale
    private static final float FRAME_MAX_SCALE = 1.0f;

    /**
     * Plugin id returned by getAPIID. getAvailability replaces it with a second id when the first
     * check fails, and nothing here sets it back.
     */
    private int requestPluginId = 658493;

    /**
     * Replaced by either setter; the plugin path reads its process mode and parameter bundle.
     */
    private VisionFaceFeatureConfiguration mVisionConfiguration = new VisionFaceFeatureConfiguration.Builder().build();

    /**
     * Must hold at least one face: the Frame path returns 200 when this is null or its face list
     * is null or empty.
     */
    private FaceFeatureConfiguration mFeatureConfiguration = new FaceFeatureConfiguration();

    /**
     * Constructor
     *
     * @param context Context instance
     */
    public FaceFeatureExtractor(Context context) {
        super(context);
    }

    /**
     * Perform face feature extraction operation on frame given, synchronously.
     *
     * @param frame    Input frame
     * @param callback Listen the event when the service is available. Accept null
     * @return JSONObject Face feature extraction result structure
     */
    public JSONObject extract(Frame frame, IVisionCallback callback) {
        HiAILog.d(TAG, "extract");

        // Codes 200 and 201 both reject the frame with 200; code 211 later selects the frame's
        // target bitmap instead of its plain bitmap.
        int frameCode = checkFrame(frame);
        if (frameCode == 200 || frameCode == 201) {
            return assemblerResultCode(200);
        }

        // The plugin path ignores the callback argument and always runs synchronously.
        if (sPluginServiceFlag) {
            return extractNew(frame);
        }

        Bitmap bitmap = frameCode == 211 ? frame.getTargetBitmap() : frame.getBitmap();
        if (mFeatureConfiguration == null || mFeatureConfiguration.getFaces() == null
                || mFeatureConfiguration.getFaces().size() == 0) {
            return assemblerResultCode(200);
        }

        int status = prepare();
        if (status != 0) {
            HiAILog.e(TAG, "Can't start engine, try restart app, status " + status);
            return assemblerResultCode(status);
        }

        try {
            Feature feature = new Feature();
            // Same detect type value that getEngineType reports.
            feature.addDetectType(65541);
            List<Face> faces = mFeatureConfiguration.getFaces();
            // A fresh configuration is sent, so mFeatureConfiguration keeps its faces as
            // configured.
            FaceFeatureConfiguration faceFeatureConfiguration = new FaceFeatureConfiguration();
            // The frame's own scale only decides whether to rescale; resizeResultNew uses the base
            // class's getScaleX and getScaleY for the factor.
            if (frame.getScale() != FRAME_MAX_SCALE) {
                faceFeatureConfiguration.setFaces(resizeResultNew(faces));
            } else {
                faceFeatureConfiguration.setFaces(faces);
            }

            feature.setParameters(getGson().toJson(faceFeatureConfiguration));
            AnnotateResult annotateResult = service.visionDetectFaces(bitmap, feature, callback);

            // A missing result, a RemoteException and unparsable JSON all map to code 101.
            if (annotateResult == null || annotateResult.getResult() == null) {
                HiAILog.e(TAG, "get null result from service");
                return assemblerResultCode(101);
            }

            // The service's JSON is returned unchanged; convertResult turns its "facefeatures"
            // entry into FaceFeature objects.
            JSONObject resultJSON = new JSONObject(annotateResult.getResult());
            return resultJSON;
        } catch (RemoteException | JSONException e) {
            HiAILog.e(TAG, "extract error: " + e.getMessage());
            return assemblerResultCode(101);
        }
    }

    /**
     * Perform face feature extraction operation on image given, synchronously,
     * or asynchronously when a callback is given.
     *
     * @param image    Input image
     * @param features Array of FaceFeature to be filled
     * @param callback Listen the event when the result is available. Accept null.
     * @return ErrorCode
     */
    public int extract(VisionImage image, List<FaceFeature> features, VisionCallback<List<FaceFeature>> callback) {
        HiAILog.d(TAG, "extract face features in plugin");
        // Ensure that there is one param that can be used for value returning
        if (checkVisionImage(image) != 210 || (features == null && callback == null)) {
            return 200;
        }

        // Both bitmap sides must lie within 100 to 10000 inclusive; a 99x500 image is rejected
        // with 200.
        if (!checkImage(image)) {
            return 200;
        }

        if (!sPluginServiceFlag) {
            return extractOld(image, features, callback);
        }

        int status = prepare();
        if (status != 0) {
            HiAILog.e(TAG, "Can't start engine, try restart app, status " + status);
            return status;
        }

        // With a callback, results go only to the callback and the features list is left
        // untouched.
        boolean async = callback != null;

        // A new lock and condition per call are shared by the service callback and VisionParam, so
        // a sync call can wait up to 5000 ms for the callback to signal.
        Lock lock = new ReentrantLock();
        Condition condition = lock.newCondition();

        ArrayList<FaceFeature> tmp = new ArrayList<>();

        // A one-element array lets the anonymous callback report its outcome. It starts at -1, so
        // a sync call that returns before any callback has run reports -1.
        int[] resultCode = new int[1];
        resultCode[0] = -1;

        IHiAIVisionCallback iHiAIVisionCallback = getVisionCallback(tmp, callback, lock, condition, resultCode);

        Bitmap bitmap = getTargetBitmap(image);

        // The configured faces are rescaled into the vision configuration on every call,
        // overwriting its faces; resizeResultNew passes a null list through.
        mVisionConfiguration.setFaces(resizeResultNew(mFeatureConfiguration.getFaces()));
        Bundle param = mVisionConfiguration.getParam();

        // The bitmap travels to the service inside the configuration's parameter bundle.
        param.putParcelable("bitmap_input", bitmap);

        VisionParam visionParam = new VisionParam(lock, condition, 5000,
                TimeUnit.MILLISECONDS);

        int processMode = mVisionConfiguration.getProcessMode();

        int ret = getResult(async, param, processMode, iHiAIVisionCallback, visionParam);
        // A successful sync call still fails when the callback reported an error code; only then
        // are the collected features copied to the caller's list.
        if (ret == 0 && !async) {
            if (resultCode[0] != 0) {
                return resultCode[0];
            }
            features.addAll(tmp);
        }

        return ret;
    }

    /**
     * Converts the JSONObject object result to List&lt;FaceFeature&gt; object result.
     *
     * @param result Face feature extraction result, returned by extract interface
     * @return List&lt;FaceFeature&gt; Face feature extract parsing result. Return an empty list if this interface fails.
     */
    public List<FaceFeature> convertResult(JSONObject result) {
        // Every failure returns an empty immutable list, so callers cannot tell a failure from an
        // empty result without checking the logs.
        if (result == null) {
            HiAILog.e(TAG, "convertResult object is null ");
            return Collections.emptyList();
        } else if (result.has("facefeatures") == false) {
            HiAILog.e(TAG, "convertResult no face features result ");
            return Collections.emptyList();
        }

        Gson gson = getGson();
        try {
            // The features are stored as a JSON string inside the object, the same shape
            // convertFaceFeatures writes.
            String faceFeatureJsonString = result.getString("facefeatures");
            if (faceFeatureJsonString != null) {
                return gson.fromJson(faceFeatureJsonString, new TypeToken<List<FaceFeature>>() {}.getType());
            }
        } catch (JSONException e) {
            HiAILog.e(TAG, "get json string error: " + e.getMessage());
            return Collections.emptyList();
        }

        HiAILog.d(TAG, "There is no face features in the object(result)");
        return Collections.emptyList();
    }

    /**
     * Sets the FaceFeatureConfiguration instance for this Face Feature extractor.
     *
     * @param configuration Object that holds information of face position
     */
    public void setFaceFeatureConfiguration(FaceFeatureConfiguration configuration) {
        // Both setters derive the other configuration form from their argument, so the two fields
        // always describe the same faces.
        mFeatureConfiguration = configuration;
        mVisionConfiguration = VisionFaceFeatureConfiguration.fromFaceFeatureConfiguration(configuration);
    }

    /**
     * Obtains the service version.
     *
     * @return Face feature version
     */
    public int getVersion() {
        // Returns 101 when the engine info cannot be obtained, and otherwise the engine's version.
        EngineInfo engineInfo = getEngineInfo();
        if (engineInfo == null) {
            return 101;
        }

        return engineInfo.getVersion();
    }

    /**
     * Sets the face feature configuration instance for this Face Feature extractor.
     *
     * @param visionFaceConfiguration Object that holds the face position information
     */
    public void setConfiguration(VisionFaceFeatureConfiguration visionFaceConfiguration) {
        mVisionConfiguration = visionFaceConfiguration;
        mFeatureConfiguration = VisionFaceFeatureConfiguration.toFaceFeatureConfiguration(visionFaceConfiguration);
    }

    /**
     * Get the Face feature configuration instance for this Face Feature extractor.
     *
     * @return Object that holds the face position information
     */
    @Override
    public VisionConfiguration getConfiguration() {
        return mVisionConfiguration;
    }

    /**
     * Convert list of FaceFeature to result.facefeatures format.
     *
     * @param features face feature list
     * @return result
     */
    public AnnotateResult convertFaceFeatures(List<FaceFeature> features) {
        // Builds {"resultCode":0,"facefeatures":"<json array>"}, which convertResult can read
        // back; extractNew relies on this to return plugin results in the non-plugin JSON format.
        AnnotateResult annotateResult = new AnnotateResult();
        Gson gson = GsonUtil.getGson();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("resultCode", 0);
            jsonObject.put("facefeatures", gson.toJson(features));
            annotateResult.setResult(jsonObject.toString());
        } catch (JSONException e) {
            HiAILog.e(TAG, "convertFaceClusterResults convert json error: " + e.getMessage());
            // On a JSON failure, the result holds the code-101 object instead.
            annotateResult.setResult(assemblerResultCode(101).toString());
        }
        return annotateResult;
    }

    @Override
    protected List<PluginRequest> getPluginRequest() {
        // The request carries the current requestPluginId, so requests follow any id switch made
        // by getAvailability.
        PluginRequest redNotation = new PluginRequest(getAPIID());
        List<PluginRequest> pluginRequestList = new ArrayList<PluginRequest>(1);
        pluginRequestList.add(redNotation);
        return pluginRequestList;
    }

    @Override
    protected int getAPIID() {
        HiAILog.e(TAG, "FaceFeatureExtractor getAPIID");
        return requestPluginId;
    }

    /**
     * Accepts only a non-null bitmap whose height and width both lie in the range 100 to 10000.
     */
    private boolean checkImage(VisionImage image) {
        if (image == null || image.getBitmap() == null) {
            return false;
        }
        int height = image.getBitmap().getHeight();
        int width = image.getBitmap().getWidth();
        if (height < DETECT_MIN_LENGTH || width < DETECT_MIN_LENGTH || height > DETECT_MAX_LENGTH
                || width > DETECT_MAX_LENGTH) {
            return false;
        }
        return true;
    }

    private IHiAIVisionCallback getVisionCallback(List<FaceFeature> features,
                                                  VisionCallback<List<FaceFeature>> callback, Lock lock,
                                                  Condition condition, int[] resultCode) {
        // Callback shared by the sync and async modes. Results are appended to the given list and
        // the code is set before either the user's callback is invoked or the waiting caller is
        // signalled.
        return new IHiAIVisionCallback.Stub() {

            @Override
            public void onResult(Bundle bundle) throws RemoteException {
                HiAILog.d(TAG, "FaceFeatureExtractor onResult");
                Gson gson = GsonUtil.getGson();
                // The plugin bundle uses the key "face_features", which differs from the
                // "facefeatures" key in JSON results.
                String faceFeatureJsonString = bundle.getString("face_features");
                List<FaceFeature> tempFeatures = gson.fromJson(faceFeatureJsonString,
                        new TypeToken<List<FaceFeature>>() {}.getType());
                features.addAll(tempFeatures);
                resultCode[0] = 0;
                if (callback != null) {
                    callback.onResult(features);
                } else {
                    // With no user callback this is the sync path, and signalling wakes the thread
                    // waiting on the condition.
                    signal(lock, condition);
                }
            }

            @Override
            public void onError(int error) throws RemoteException {
                HiAILog.d(TAG, "FaceFeatureExtractor onError");
                // The error code becomes the sync return value through resultCode.
                resultCode[0] = error;
                if (callback != null) {
                    callback.onError(error);
                } else {
                    signal(lock, condition);
                }
            }

            @Override
            public void onInfo(Bundle bundle) throws RemoteException {
                HiAILog.d(TAG, "FaceFeatureExtractor onInfo");
            }
        };
    }

    /**
     * Used when the plugin flag is off. The Frame-based extract then calls the service directly,
     * so the two methods do not call each other in a loop.
     */
    private int extractOld(VisionImage image, List<FaceFeature> features, VisionCallback<List<FaceFeature>> callback) {
        Frame frame = new Frame();
        frame.setBitmap(image.getBitmap());

        // A null callback makes the Frame path run synchronously, and its JSON result is parsed
        // below.
        JSONObject result = extract(frame, null);
        int resultCode = getResultCode(result);
        if (resultCode != 0) {
            HiAILog.e(TAG, "extract from non-plugin interface failed. result: " + resultCode);
            // Failures go to the callback as well as the return value, so async callers learn of
            // them.
            if (callback != null) {
                callback.onError(resultCode);
            }
            return resultCode;
        } else {
            HiAILog.i(TAG, "extract from non-plugin interface successfully");
        }

        if (callback == null) {
            if (features != null) {
                List<FaceFeature> list = convertResult(result);
                features.addAll(list);
            } else {
                return 200;
            }
        } else {
            List<FaceFeature> list = convertResult(result);
            callback.onResult(list);
        }
        return resultCode;
    }

    /**
     * Used when the plugin flag is on. The VisionImage path then never calls extractOld, so there
     * is no loop. It uses the frame's plain bitmap, not its target bitmap.
     */
    private JSONObject extractNew(Frame frame) {
        ArrayList<FaceFeature> features = new ArrayList<FaceFeature>(0);
        VisionImage image = VisionImage.fromBitmap(frame.getBitmap());
        // Passing a list and no callback forces the synchronous branch, so features is filled
        // before the next check.
        int resultCode = extract(image, features, null);
        if (resultCode != 0) {
            return assemblerResultCode(resultCode);
        }
        AnnotateResult annotateResult = convertFaceFeatures(features);
        try {
            HiAILog.i(TAG, "extract from plugin interface successfully");
            return new JSONObject(annotateResult.getResult());
        } catch (JSONException e) {
            HiAILog.e(TAG, "extract from plugin interface failed. json error: " + e.getMessage());
            return assemblerResultCode(101);
        }
    }

    /**
     * Returns the list to send. When either base-class scale differs from 1.0, the smaller scale
     * is applied to copies of the faces: scaleX 0.5 and scaleY 0.25 give 0.25. Null entries stay
     * null.
     */
    private List<Face> resizeResultNew(List<Face> faces) {
        if (faces == null) {
            return faces;
        }
        List<Face> detectFaces = new ArrayList<>();
        if (getScaleX() != FRAME_MAX_SCALE || getScaleY() != FRAME_MAX_SCALE) {
            float scale = getScaleX() > getScaleY() ? getScaleY() : getScaleX();
            // Scale copies of the faces so the configured ones stay untouched
            detectFaces = faces.stream()
                    .map(face -> Optional.ofNullable(face).isPresent() ? face.clone().orElse(null) : null)
                    .collect(Collectors.toList());
            detectFaces.forEach(face -> Optional.ofNullable(face).ifPresent(f -> f.doScale(scale)));
        }
        // The input list itself is returned when no scaling is needed or the input is empty, since
        // detectFaces then has no elements.
        return detectFaces.size() != 0 ? detectFaces : faces;
    }

    @Override
    public int getAvailability() {
        // If the first plugin id is available, the result is returned at once. Otherwise the id is
        // switched and availability is checked again, and the switch stays for later calls.
        int res = super.getAvailability();
        if (res == 0) {
            return res;
        }
        requestPluginId = 658495;
        res = super.getAvailability();
        HiAILog.d(TAG, "getAvailability res == " + res);
        return res;
    }

    @Override
    public int getEngineType() {
        return 65541;
    }
}
