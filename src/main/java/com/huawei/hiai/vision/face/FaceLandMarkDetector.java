/*
 * Detects face landmarks in bitmaps through a vision service, by one of two routes that
 * sPluginServiceFlag selects in both public entry points. The legacy route sends the bitmap with a
 * Feature to the service and gets JSON back. The plugin route puts the bitmap into the
 * configuration Bundle and receives results through a LandMarkResultCallback. Each entry point can
 * delegate to the other: the Frame API calls the VisionImage API when the flag is set, and the
 * VisionImage API calls the Frame API when it is clear. Synchronous plugin calls wait on a
 * per-call lock and condition, which the callback signals after writing a shared one-element code
 * array and landmark list. Coordinates are scaled back to the input image size, and JSON is turned
 * into FaceLandmark lists with Gson.
 */
package com.huawei.hiai.vision.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.vision.common.IHiAIVisionCallback;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.visionkit.IVisionCallback;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.common.VisionParam;
import com.huawei.hiai.vision.visionkit.face.FaceConfiguration;
import com.huawei.hiai.vision.visionkit.face.FaceLandMarkConfiguration;
import com.huawei.hiai.vision.visionkit.face.FaceLandmark;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceLandMarkDetector extends VisionBase {
    /**
     * Pixel-count ceiling reported by getPicelLimit; for example, 4200 by 3000 pixels is exactly
     * 12,600,000.
     */
    private static final int MAX_SIZE = 12600000;

    /**
     * Minimum bitmap size enforced by checkVisionImage; a bitmap 63 pixels high fails with 200
     * whatever its width.
     */
    private static final int MIN_HEIGHT = 64;

    private static final int MIN_WIDTH = 64;

    private static final String TAG = "FaceLandMarkDetector";

    /**
     * Serialized with Gson into the Feature parameters on the legacy route.
     */
    private FaceConfiguration mFaceConfiguration;

    /**
     * Supplies the plugin input Bundle and process mode for each detection, and is replaced as a
     * whole by setConfiguration.
     */
    private FaceLandMarkConfiguration mVisionConfiguration = new FaceLandMarkConfiguration.Builder().build();

    public FaceLandMarkDetector(Context context) {
        super(context);
    }

    /**
     * Detects face landmarks in a frame.
     *
     * @param frame input frame
     * @param callback vision service callback
     * @return annotate result in JSON format, or an error code, {@code JSONObject}
     */
    @Deprecated
    public JSONObject detectLandMark(Frame frame, IVisionCallback callback) {
        Bitmap bitmap;

        HiAILog.d(TAG, "FaceLandMark detect");
        // checkFrame status 211 picks the frame's target bitmap and 210 its plain bitmap; any
        // other status comes back as an error JSON before the engine is started.
        int status = checkFrame(frame);
        if (status == 211) {
            bitmap = frame.getTargetBitmap();
        } else if (status == 210) {
            bitmap = frame.getBitmap();
        } else {
            return assemblerResultCode(status);
        }
        // Once a bitmap is chosen, each exit below calls recyclerBitmap, so it is released whether
        // the engine fails to start, the plugin route runs or the service call fails.
        status = prepare();
        if (status != 0) {
            HiAILog.e(TAG, "Can't start LandMarkEngine, try restart app, status " + status);
            recyclerBitmap(frame, bitmap);
            return assemblerResultCode(status);
        }
        // The plugin route goes through detectLandMarkNew to the VisionImage overload, which comes
        // back to this method only when the flag is clear, so the two routes do not call each
        // other in a loop while the flag stays the same.
        if (sPluginServiceFlag) {
            JSONObject newResult = detectLandMarkNew(frame);
            recyclerBitmap(frame, bitmap);
            return newResult;
        }
        try {
            Feature feature = new Feature();
            // Requests the same engine type number that getEngineType returns.
            feature.addDetectType(131087);
            feature.setParameters(getGson().toJson(this.mFaceConfiguration));
            AnnotateResult result = this.service.visionDetectImage(bitmap, feature, callback);
            // A null result or an empty result string falls through to the shared 101 return
            // below, just as a RemoteException or a JSON parse error does.
            if (result == null || TextUtils.isEmpty(result.getResult())) {
                HiAILog.e(TAG, "detect error: result is null");
            } else {
                // The landmark coordinates are divided back by the frame's scale before returning
                // if the frame was resized.
                JSONObject jsonObject = resizeResult(new JSONObject(result.getResult()), frame);
                recyclerBitmap(frame, bitmap);
                return jsonObject;
            }
        } catch (RemoteException e) {
            HiAILog.e(TAG, "FaceLandMark detect error: " + e.getMessage());
        } catch (JSONException e) {
            HiAILog.e(TAG, "FaceLandMark convert json error: " + e.getMessage());
        }
        recyclerBitmap(frame, bitmap);
        return assemblerResultCode(101);
    }

    /**
     * Gives Frame callers JSON from the VisionImage API: on success, resultCode 0 plus the
     * landmark list serialized by a Gson without HTML escaping. A nonzero code becomes an error
     * JSON, and a failure to build the JSON gives 101.
     */
    private JSONObject detectLandMarkNew(Frame frame) {
        List<FaceLandmark> landmarkResult = new ArrayList(0);
        // Passing no callback makes the call synchronous, so landmarkResult is filled before it
        // returns.
        int result = detectLandMark(VisionImage.fromBitmap(frame.getBitmap()), landmarkResult, null);
        if (result == 0) {
            JSONObject jsonObject = new JSONObject();
            getGson();
            try {
                jsonObject.put("resultCode", result);
                jsonObject.put("landmark", new GsonBuilder().disableHtmlEscaping().create().toJson(landmarkResult));
                return jsonObject;
            } catch (JSONException e) {
                HiAILog.e(TAG, "convert json error");
            }
        } else {
            return assemblerResultCode(result);
        }
        return assemblerResultCode(101);
    }

    /**
     * Fallback for the VisionImage API: wraps the bitmap in a new Frame, runs the JSON Frame API,
     * reads resultCode and converts the landmark string into objects. Results go to the list and
     * the callback when each is non-null; errors go to the callback if there is one, and the code
     * is returned in both cases.
     */
    private int detectLandMarkOld(VisionImage image, List<FaceLandmark> result,
                                  VisionCallback<List<FaceLandmark>> visionCallbackList) {

        Frame frame = new Frame();
        frame.setBitmap(image.getBitmap());

        JSONObject landMarkJSON = detectLandMark(frame, null);
        int errorCode = getResultCode(landMarkJSON);
        if (errorCode != 0) {
            HiAILog.e(TAG, "detect from non-plugin interface failed. result: " + errorCode);
            if (visionCallbackList != null) {
                visionCallbackList.onError(errorCode);
            }
            return errorCode;
        }
        HiAILog.i(TAG, "detect from non-plugin interface successfully");
        // The JSON given to convertResult here already has coordinates rescaled by resizeResult,
        // so no further scaling is applied.
        List<FaceLandmark> convertResult = convertResult(landMarkJSON);
        if (result != null) {
            result.addAll(convertResult);
        }
        if (visionCallbackList != null) {
            visionCallbackList.onResult(convertResult);
        }
        return 0;
    }

    /**
     * Detects face landmarks in an image, either synchronously into {@code result}
     * or asynchronously through the given callback.
     */
    public int detectLandMark(VisionImage image, List<FaceLandmark> result,
                              VisionCallback<List<FaceLandmark>> visionCallbackList) {
        int errorCode;

        HiAILog.i(TAG, "face land mark detector in plugin apk");

        // 1. check input Image status
        errorCode = getCheckVisionImage(image, MIN_WIDTH, MIN_HEIGHT, true);
        // Any check result other than 210 is reported as 200, so the specific code from
        // getCheckVisionImage is not passed on.
        if (errorCode != 210) {
            if (visionCallbackList != null) {
                visionCallbackList.onError(200);
            }
            return 200;
        }

        // 2. check input value status
        if (result == null && visionCallbackList == null) {
            // With neither a list nor a callback there is nowhere to deliver landmarks.
            return 200;
        }

        // Checked only after validation, so the fallback route also gets the minimum-size and
        // output checks.
        if (!sPluginServiceFlag) {
            return detectLandMarkOld(image, result, visionCallbackList);
        }

        errorCode = prepare();
        if (errorCode != 0) {
            if (visionCallbackList != null) {
                visionCallbackList.onError(errorCode);
            }
            return errorCode;
        }

        // Having a callback means asynchronous delivery: landmarks go to the callback, and the
        // caller's list is not filled.
        boolean isAsync = visionCallbackList != null;

        // 3. get Lock and Condition
        Lock lock = new ReentrantLock();
        final Condition condition = lock.newCondition();

        // 4. parse result data
        final int[] resultCodeArr = new int[1];
        // -1 means no code has been set by the callback yet; if getResult succeeds but no callback
        // sets a code, the synchronous branch below returns -1.
        resultCodeArr[0] = -1;
        // Filled by the callback and copied into the caller's list only after a successful
        // synchronous call.
        final List<FaceLandmark> faceLandmarks = new ArrayList<>();
        IHiAIVisionCallback visionCallback = getVisionCallback(resultCodeArr, faceLandmarks,
            visionCallbackList, lock, condition);

        // 5. get input data
        Bitmap bitmap = getTargetBitmap(image);
        Bundle inputPlugin = mVisionConfiguration.getParam();
        inputPlugin.putParcelable("bitmap_input", bitmap);

        // 6. use Condition wait and notify the result
        VisionParam visionParam = new VisionParam(lock, condition, 5000,
            TimeUnit.MILLISECONDS);

        // 7. run the request and collect the result
        errorCode = getResult(isAsync, inputPlugin, mVisionConfiguration.getProcessMode(), visionCallback, visionParam);
        // For a synchronous call, a successful request is not enough: the callback's code must
        // also be 0, or else that code is returned, for example 101 for an empty result or -1 if
        // no code was set.
        if (errorCode == 0 && !isAsync && resultCodeArr[0] != 0) {
            return resultCodeArr[0];
        } else {
            // Only then are the landmarks copied into result, which is non-null here because the
            // check above requires a list when there is no callback.
            if (errorCode == 0 && !isAsync) {
                for (FaceLandmark faceLandmark : faceLandmarks) {
                    result.add(faceLandmark);
                }
            }
        }
        // Asynchronous calls return the request code at once, and their outcome arrives later
        // through the callback.
        return errorCode;
    }

    /**
     * Builds the binder callback, which shares the code array, landmark list, lock and condition
     * with the calling detection; a non-null user callback marks it as asynchronous.
     */
    private IHiAIVisionCallback getVisionCallback(final int[] resultCodeArr, final List<FaceLandmark> faceLandmarks,
                                                  final VisionCallback<List<FaceLandmark>> visionCallbackList, final Lock lock, final Condition condition) {
        return new LandMarkResultCallback(this, resultCodeArr, faceLandmarks, visionCallbackList != null, visionCallbackList, lock, condition);
    }

    /**
     * Error path used by the callback: it stores the code for the synchronous caller, then either
     * forwards the code to the user callback and returns, or wakes the waiting caller by
     * signalling under the lock.
     */
    public void onFail(int[] resultCodeArr, int resultCode, Condition condition, Lock lock,
                       VisionCallback<List<FaceLandmark>> visionCallbackList) {
        Lock callbackLock;
        Condition callbackCondition;
        HiAILog.d(TAG, "FaceLandMarkDetector onError");
        resultCodeArr[0] = resultCode;
        if (visionCallbackList != null) {
            visionCallbackList.onError(resultCode);
            return;
        }
        callbackLock = lock;
        callbackCondition = condition;
        // signalAll may only be called while holding the lock that owns the condition, hence the
        // lock and unlock around it.
        callbackLock.lock();
        try {
            callbackCondition.signalAll();
        } finally {
            callbackLock.unlock();
        }
    }

    /**
     * Rescales results on the legacy route: if the frame was resized, each landmark is divided by
     * the frame's single scale and truncated to int, so x 301 with scale 1.5 gives 200. The
     * rewritten list then replaces "landmark" in the same JSON object; otherwise the object is
     * returned unchanged.
     */
    private JSONObject resizeResult(JSONObject jsonObject, Frame frame) {
        JSONObject result = jsonObject;
        if (frame.isNeedResize()) {
            List<FaceLandmark> landmarkList = convertResult(jsonObject);
            if (landmarkList != null) {
                Gson gson = getGson();
                for (int i = 0; i < landmarkList.size(); i++) {
                    FaceLandmark landmark = landmarkList.get(i);
                    landmark.getPositionF()
                            .set((int) (landmark.getPositionF().x / frame.getScale()),
                                    (int) (landmark.getPositionF().y / frame.getScale()));
                }
                try {
                    result.put("landmark", gson.toJson(landmarkList));
                } catch (JSONException e) {
                    HiAILog.e(TAG, "scaleResult error: " + e.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * Rescales results on the plugin route: divides x by getScaleX and y by getScaleY separately,
     * truncates to int and changes the list in place; with both scales at 1.0 nothing changes.
     */
    final void resizeResultNew(List<FaceLandmark> landmarkList) {
        if (landmarkList == null) {
            return;
        }
        // Adjust the coordinate value back to the original image
        if (getScaleX() != 1.0f || getScaleY() != 1.0f) {
            for (int i = 0; i < landmarkList.size(); i++) {
                FaceLandmark landmark = landmarkList.get(i);
                landmark.getPositionF()
                        .set((int) (landmark.getPositionF().x / getScaleX()),
                                (int) (landmark.getPositionF().y / getScaleY()));
            }
        }
    }

    @Override
    protected int checkVisionImage(VisionImage image) {
        // The base check runs first, and any failure code it gives is returned unchanged before
        // the size test.
        int resultCode = super.checkVisionImage(image, false);
        if (resultCode != 210) {
            return resultCode;
        }
        int height = image.getBitmap().getHeight();
        int width = image.getBitmap().getWidth();
        // Check input Reference resolution
        if (height < MIN_HEIGHT || width < MIN_WIDTH) {
            HiAILog.e(TAG, "FaceLandMark height < MIN_WIDTH");
            return 200;
        }
        return 210;
    }

    /**
     * Parses the "landmark" string field with Gson into FaceLandmark objects. A null object, a
     * missing field or a JSON error each give an immutable empty list, so callers copy from the
     * result instead of adding to it.
     */
    public List<FaceLandmark> convertResult(JSONObject resultObject) {
        if (resultObject == null) {
            HiAILog.e(TAG, "convertResult object is null ");
            return Collections.emptyList();
        }
        if (!resultObject.has("landmark")) {
            HiAILog.e(TAG, "convertResult no docdetect result ");
            return Collections.emptyList();
        }
        Gson gson = getGson();
        try {
            // The TypeToken subclass keeps the generic List of FaceLandmark type that Gson needs,
            // which a plain class literal would lose to erasure.
            return (List) gson.fromJson(resultObject.getString("landmark"), new LandMarkListType(this).getType());
        } catch (JSONException e) {
            HiAILog.e(TAG, "FaceLandMark convertResult json error: " + e.getMessage());
            return Collections.emptyList();
        }
    }

    @Override
    protected int checkFrame(Frame frame) {
        return checkFrameLP(frame);
    }

    @Override
    protected List<PluginRequest> getPluginRequest() {
        // Uses the same API id that getAPIID returns, as the only request in the list.
        PluginRequest pluginRequest = new PluginRequest(658433);
        List<PluginRequest> list = new ArrayList(1);
        list.add(pluginRequest);
        return list;
    }

    /**
     * Later detections read the parameter Bundle and process mode from the configuration set here.
     */
    public void setConfiguration(FaceLandMarkConfiguration configuration) {
        this.mVisionConfiguration = configuration;
    }

    /**
     * Get FaceLandMarkConfiguration
     */
    @Override
    public FaceLandMarkConfiguration getConfiguration() {
        return this.mVisionConfiguration;
    }

    /**
     * FaceLandMark apiID
     */
    @Override
    protected int getAPIID() {
        return 658433;
    }

    /**
     * FaceLandMark engine type
     */
    @Override
    public int getEngineType() {
        return 131087;
    }

    @Override
    protected int getPicelLimit() {
        return MAX_SIZE;
    }
}
