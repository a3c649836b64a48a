/*
 * Detects the scene type of an image. There are two entry points that delegate to each other
 * depending on sPluginServiceFlag. The deprecated Frame-based detect returns a JSONObject; when
 * the plugin service flag is set, it routes through detectNew into the VisionImage detect. The
 * VisionImage detect fills a Scene or calls a VisionCallback; when the flag is clear, it routes
 * through detectOld back into the Frame detect, which calls service.visionDetectImage with a
 * Feature. On the plugin path, getVisionCallback's binder stub writes the parsed type into a
 * private Scene, which detect copies to the caller once getResult returns 0. convertResult parses
 * a "scene" JSON string into a Scene.
 */
package com.huawei.hiai.vision.image.detector;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.vision.common.IHiAIVisionCallback;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.visionkit.IVisionCallback;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;
import com.huawei.hiai.vision.visionkit.common.VisionParam;
import com.huawei.hiai.vision.visionkit.image.detector.Scene;
import com.huawei.hiai.vision.visionkit.image.detector.SceneConfiguration;
import com.huawei.hiai.vision.visionkit.image.entity.BasicConfiguration;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * plugin SceneDetector
 *
 */
public class SceneDetector extends VisionBase {
    private static final String TAG = "SceneDetector";
    private SceneConfiguration mVisionConfiguration;
    /**
     * Serialized as the Feature parameters on the old service path. It starts as a default
     * BasicConfiguration and nothing in this class changes it.
     */
    private BasicConfiguration mConfiguration = new BasicConfiguration();
    private int onErrorCode;

    public SceneDetector(Context context) {
        super(context);
        mVisionConfiguration = new SceneConfiguration.Builder().build();
    }

    public SceneDetector(Context context, SceneConfiguration config) {
        super(context);
        mVisionConfiguration = config;
    }

    /**
     * Detects the scene of a frame.
     *
     * @param frame frame
     * @param callback callback
     * @return JSONObject
     * @deprecated
     */
    @Deprecated
    public JSONObject detect(Frame frame, IVisionCallback callback) {
        HiAILog.d(TAG, "detect");

        // A frame status of 211 selects the target bitmap and 210 the plain bitmap. Any other
        // status is returned at once as a result-code JSON.
        int status = checkFrame(frame);
        Bitmap bitmap;
        if (status == 211) {
            bitmap = frame.getTargetBitmap();
        } else if (status == 210) {
            bitmap = frame.getBitmap();
        } else {
            return assemblerResultCode(status);
        }

        status = prepare();
        if (status != 0) {
            HiAILog.e(TAG, "Can't start engine, try restart app, status " + status);
            // detect fail and need recycle bitmap
            recyclerBitmap(frame, bitmap);
            return assemblerResultCode(status);
        }
        // No endless loop between the two detect methods: detectNew calls the VisionImage detect,
        // which goes back to detectOld only when this flag is false.
        if (sPluginServiceFlag) {
            return detectNew(frame);
        }

        Feature feature = new Feature();
        // Same detect type that getEngineType returns.
        feature.addDetectType(131081);
        feature.setParameters(getGson().toJson(mConfiguration));
        try {
            AnnotateResult result = service.visionDetectImage(bitmap, feature, callback);
            // On success the bitmap is recycled before the result string is parsed into a
            // JSONObject.
            if (result != null && result.getResult() != null) {
                recyclerBitmap(frame, bitmap);
                return new JSONObject(result.getResult());
            } else {
                HiAILog.e(TAG, "detect error: result is null");
            }
        } catch (RemoteException e) {
            HiAILog.e(TAG, "detect error: " + e.getMessage());
        } catch (JSONException e) {
            HiAILog.e(TAG, "convert json error: " + e.getMessage());
        }

        // detect fail and need recycle bitmap
        recyclerBitmap(frame, bitmap);
        // Every failure after prepare, whether a null result, a RemoteException or a
        // JSONException, ends here with code 101.
        return assemblerResultCode(101);
    }

    /**
     * @param visionImage image
     * @param sceneResult result
     * @param visionCallback callback
     * @return result code
     */
    public int detect(VisionImage visionImage, final Scene sceneResult, final VisionCallback<Scene> visionCallback) {
        // Each early exit returns a code and, when a callback exists, also passes that code to
        // onError.
        HiAILog.i(TAG, "scene detector unsing plugin interface");
        if (visionImage == null) {
            HiAILog.e(TAG, "scene detector: image is null");
            if (visionCallback != null) {
                visionCallback.onError(200);
            }
            return 200;
        }
        // At least one destination is needed: the Scene to fill in sync mode, or the callback in
        // async mode.
        if (sceneResult == null && visionCallback == null) {
            HiAILog.e(TAG, "sceneResult and visionCallBack is null");
            return 200;
        }

        int status = checkVisionImage(visionImage, false);
        HiAILog.d(TAG, "checkVisionImage code = " + status);
        if (status != 210) {
            if (visionCallback != null) {
                visionCallback.onError(status);
            }
            return status;
        }

        status = prepare();
        HiAILog.d(TAG, "prepare result code = " + status);
        if (status != 0) {
            if (visionCallback != null) {
                visionCallback.onError(status);
            }
            return status;
        }

        // Without the plugin service, the old Frame-based detect is used and its outcome is mapped
        // back to a code and the callback.
        if (!sPluginServiceFlag) {
            return detectOld(visionImage, sceneResult, visionCallback);
        }
        // When both sceneResult and visionCallback are given, the call runs in async mode, and
        // sceneResult is filled only if getResult returns 0.
        boolean isAsyncValue = (visionCallback != null);

        final Lock lock = new ReentrantLock();
        final Condition condition = lock.newCondition();
        // Private holder that starts at type 0 and is written by the binder callback; only its
        // type is copied to sceneResult.
        final Scene scene = new Scene(0);

        IHiAIVisionCallback callback = getVisionCallback(isAsyncValue, scene, visionCallback, lock, condition);

        Bundle input = mVisionConfiguration.getParam();
        input.putParcelable("bitmap_input", getTargetBitmap(visionImage));

        // The lock, condition and 5000 ms limit go to getResult together with the callback that
        // signals them in sync mode.
        VisionParam visionParam =
            new VisionParam(lock, condition, 5000, TimeUnit.MILLISECONDS);

        status = getResult(isAsyncValue, input, mVisionConfiguration.getProcessMode(), callback, visionParam);
        if (status == 0 && sceneResult != null) {
            sceneResult.setType(scene.getType());
        }
        return status;
    }

    /**
     *
     * @param jsonObject info
     * @return result
     */
    public Scene convertResult(JSONObject jsonObject) {
        // Returns null for null input, a missing "scene" key, or a JSONException. Otherwise Gson
        // builds the Scene from the "scene" string.
        if (null == jsonObject) {
            HiAILog.e(TAG, "convertResult object is null ");
            return null;
        }

        if (!jsonObject.has("scene")) {
            HiAILog.e(TAG, "convertResult no scene result ");
            return null;
        }

        Gson gson = getGson();
        try {
            String sceneString = jsonObject.getString("scene");
            if (sceneString != null) {
                return gson.fromJson(sceneString, Scene.class);
            }
            HiAILog.e(TAG, "get scene result null");
        } catch (JSONException e) {
            HiAILog.e(TAG, "convertResult json error: " + e.getMessage());
        }
        return null;
    }

    @Override
    public int getEngineType() {
        return 131081;
    }

    /**
     * @param visionImage image
     * @param callback callback
     * @deprecated
     */
    @Deprecated
    private void runModeDetect(VisionImage visionImage, IHiAIVisionCallback callback) {
        // out built
        Bundle input = mVisionConfiguration.getParam();
        input.putParcelable("bitmap_input", getTargetBitmap(visionImage));
        if (mVisionConfiguration.getProcessMode() == 1) {
            HiAILog.d(TAG, "out mode detect");

            input.putInt("process_mode", 1);
            try {
                mEngine.run(input, callback);
            } catch (RemoteException e) {
                HiAILog.e(TAG, "out-built run error" + e.getMessage());
            }

        } else { // in built
            HiAILog.d(TAG, "in mode detect");

            input.putInt("process_mode", 0);
            try {
                mReflect.call("run", Bundle.class, Object.class).invoke(input, callback);
            } catch (ReflectiveOperationException e) {
                HiAILog.e(TAG, "mix-built run error" + e.getMessage());
            }
        }
    }

    /**
     * Runs the plugin detect in sync mode on the frame's plain bitmap, not its target bitmap. On
     * success it returns {"resultCode":0,"scene":"..."}, where scene holds the Scene as a
     * Gson-serialized string rather than a nested object.
     */
    private JSONObject detectNew(Frame frame) {
        Scene sceneResult = new Scene(0);
        int status = detect(VisionImage.fromBitmap(frame.getBitmap()), sceneResult, null);
        // A non-zero plugin status becomes a result-code JSON for the deprecated caller.
        if (status != 0) {
            return assemblerResultCode(status);
        }

        JSONObject finalResult = new JSONObject();
        Gson gson = getGson();
        try {
            finalResult.put("resultCode", status);
            finalResult.put("scene", gson.toJson(sceneResult));
            return finalResult;
        } catch (JSONException e) {
            HiAILog.e(TAG, "convert json error");
            return assemblerResultCode(101);
        }
    }

    /**
     * Wraps the image's bitmap in a new Frame and runs the deprecated detect without a callback,
     * so the result is always read from the returned JSONObject.
     */
    private int detectOld(VisionImage visionImage, Scene sceneResult, VisionCallback<Scene> visionCallback) {
        Frame frame = new Frame();
        frame.setBitmap(visionImage.getBitmap());
        JSONObject result = detect(frame, null);
        int code = getResultCode(result);
        // On failure the code is passed to the callback if there is one, and returned in both
        // modes.
        if (code != 0) {
            HiAILog.e(TAG, "detect from non-plugin interface failed. result: " + code);
            if (visionCallback != null) {
                visionCallback.onError(code);
                return code;
            }
            return code;
        }
        HiAILog.i(TAG, "detect from non-plugin interface successfully");
        // The parsed type is copied into sceneResult when present. In async mode the callback
        // receives the parsed scene.
        Scene scene;
        try {
            // The "scene" value is read with get(), so a missing key throws a JSONException and
            // the call ends with 101.
            scene = getGson().fromJson(result.get("scene").toString(),
                Scene.class);
        } catch (JSONException e) {
            HiAILog.e(TAG, "json parse error");
            if (visionCallback != null) {
                visionCallback.onError(101);
            }
            return 101;
        }
        if (sceneResult != null) {
            sceneResult.setType(scene.getType());
        }
        // Here code is 0, so sync mode returns 0, and async mode delivers the parsed scene to
        // onResult and also returns 0.
        if (visionCallback == null) {
            return code;
        }
        visionCallback.onResult(scene);
        return 0;
    }

    /**
     * Builds the binder stub for the plugin path. Async outcomes go to visionCallback, and sync
     * outcomes only signal lock and condition.
     */
    private IHiAIVisionCallback getVisionCallback(final boolean isAsyncValue, final Scene scene,
        final VisionCallback<Scene> visionCallback, final Lock lock, final Condition condition) {
        return new IHiAIVisionCallback.Stub() {
            @Override
            public void onResult(Bundle bundle) throws RemoteException {
                HiAILog.d(TAG, "Scenedetector onResult");
                Gson resultGson = getGson();
                // A null or empty result is reported as an error to the callback, or signals the
                // lock in sync mode.
                String sceneString = (bundle == null) ? null : bundle.getString("scene");
                // A missing bundle, a missing "scene" string or an empty one is treated as error
                // 101 in async mode. In sync mode it only signals, leaving scene at type 0.
                if (sceneString == null || sceneString.isEmpty()) {
                    HiAILog.e(TAG, "Scenedetector result is null !");
                    if (isAsyncValue) {
                        visionCallback.onError(101);
                    } else {
                        signal(lock, condition);
                    }
                    return;
                }
                Scene resultScene =
                    resultGson.fromJson(sceneString, Scene.class);
                // Only the type is copied, so the Scene object detect holds is filled in place.
                scene.setType(resultScene.getType());
                if (isAsyncValue) {
                    visionCallback.onResult(scene);
                } else {
                    signal(lock, condition);
                }
            }

            @Override
            public void onError(int errorCode) throws RemoteException {
                HiAILog.e(TAG, "Scenedetector onError");
                // In sync mode the error code is not stored; scene keeps the type it had, which is
                // 0 from its constructor.
                if (isAsyncValue) {
                    visionCallback.onError(errorCode);
                } else {
                    signal(lock, condition);
                }
            }

            @Override
            public void onInfo(Bundle bundle) throws RemoteException {
                HiAILog.d(TAG, "Scenedetector onInfo");
            }
        };
    }

    @Override
    protected List<PluginRequest> getPluginRequest() {
        // A single request built from getAPIID.
        PluginRequest mRequest = new PluginRequest(getAPIID());
        ArrayList<PluginRequest> pluginRequests = new ArrayList<>(1);
        pluginRequests.add(mRequest);

        return pluginRequests;
    }

    @Override
    protected VisionConfiguration getConfiguration() {
        return mVisionConfiguration;
    }

    @Override
    protected int getAPIID() {
        return 656405;
    }
}
