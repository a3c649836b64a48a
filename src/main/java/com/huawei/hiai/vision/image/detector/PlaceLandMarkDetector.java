/*
 * Runs place-landmark recognition on a bitmap through a vision service, with a legacy entry that
 * returns JSON (detect with a Frame) and a newer entry that fills a list or calls a VisionCallback
 * (detect with a VisionImage). Each entry validates its input, calls prepare(), then branches on
 * the inherited sPluginServiceFlag, and the two entries bridge each other: the frame entry in
 * plugin mode goes through detectNew into the image entry, and the image entry outside plugin mode
 * goes through detectOld into the frame entry. The plugin path puts the bitmap into the cloud
 * configuration's Bundle and hands getResult a lock, condition and 5000 ms timeout, while the
 * binder callback from getCallBack parses "cloud_result" and either reports to the caller's
 * callback or signals that condition. The old path needs setPlaceLandMarkConfiguration to have
 * been called first.
 */
package com.huawei.hiai.vision.image.detector;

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
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.common.VisionParam;
import com.huawei.hiai.vision.visionkit.image.detector.CloudPlaceLandMarkConfiguration;
import com.huawei.hiai.vision.visionkit.image.entity.PlaceLandMark;
import com.huawei.hiai.vision.visionkit.image.entity.PlaceLandMarkConfiguration;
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

/**
 * Place landmark recognition recognizes a landmark element in an image.
 */
public class PlaceLandMarkDetector extends VisionBase {
    private static final String TAG = "PlaceLandMarkDetector";

    /**
     * Minimum bitmap size, checked only by checkImage on the VisionImage path; for example a 299 x
     * 400 bitmap fails because its width is below 300.
     */
    private static final int MIN_WIDTH = 300;

    private static final int MIN_HEIGHT = 300;

    /**
     * Used only by the old-interface branch of detect(Frame), where Gson serializes it into the
     * Feature parameters; if it is still null there, that call returns code 200.
     */
    private PlaceLandMarkConfiguration mConfiguration;

    /**
     * Drives the VisionImage path: its process mode picks the branch and its getParam Bundle
     * carries the bitmap to the plugin.
     */
    private CloudPlaceLandMarkConfiguration mVisionConfiguration;

    public PlaceLandMarkDetector(Context context) {
        super(context);
        // A default built configuration lets getProcessMode be read before any setConfiguration
        // call.
        mVisionConfiguration = new CloudPlaceLandMarkConfiguration.Builder().build();
    }

    /**
     * Call this method to obtain the place landMark
     *
     * @param frame    vision frame
     * @param callback Vision callback
     * @return JSONObject obtain landMark place return JSONObject
     * @deprecated legacy frame interface
     */
    @Deprecated
    public JSONObject detect(Frame frame, IVisionCallback callback) {
        HiAILog.d(TAG, "PlaceLandMarkDetector detect");
        // The check code chooses the bitmap: 211 takes the frame's target bitmap, 210 takes the
        // plain bitmap, and any other code is wrapped straight into the returned JSON.
        int frameCheckResult = checkFrame(frame);
        Bitmap rgba;
        if (frameCheckResult == 211) {
            rgba = frame.getTargetBitmap();
        } else if (frameCheckResult == 210) {
            rgba = frame.getBitmap();
        } else {
            return assemblerResultCode(frameCheckResult);
        }
        // Once a bitmap is chosen, every early return hands it to recyclerBitmap together with the
        // frame.
        int status = prepare();
        if (status != 0) {
            HiAILog.e(TAG, "PlaceLandMarkDetector Can't start engine, try restart app, status " + status);
            recyclerBitmap(frame, rgba);
            return assemblerResultCode(status);
        }
        // use plugin interface
        if (sPluginServiceFlag) {
            // The plugin branch ignores the callback argument, because detectNew re-enters the
            // VisionImage detect with a null callback and rebuilds the legacy JSON shape from the
            // list.
            JSONObject pluginResult = detectNew(rgba);
            recyclerBitmap(frame, rgba);
            return pluginResult;
        }

        // use old interface
        Gson gson = getGson();
        try {
            Feature feature = new Feature();
            // The same type value is returned by getEngineType.
            feature.addDetectType(131097);
            // set places landMark configuration
            if (this.mConfiguration == null) {
                HiAILog.e(TAG, "mConfiguration IS NULL,please setPlaceLandMarkConfiguration");
                recyclerBitmap(frame, rgba);
                return assemblerResultCode(200);
            }
            feature.setParameters(gson.toJson(this.mConfiguration));
            // The service call returns synchronously; the bitmap is recycled immediately after,
            // before the result is inspected.
            AnnotateResult annotateResult = service.visionDetectImage(rgba, feature, callback);
            recyclerBitmap(frame, rgba);
            if (annotateResult == null || annotateResult.getResult() == null) {
                HiAILog.e(TAG, "detect error: result is null");
                return assemblerResultCode(101);
            }

            // The service result is a JSON string; if it cannot be parsed, control falls to the
            // JSONException handler and the method returns code 101.
            return new JSONObject(annotateResult.getResult());
        } catch (RemoteException e) {
            HiAILog.e(TAG, "RemoteException error: " + e.getLocalizedMessage());
        } catch (JSONException e) {
            HiAILog.e(TAG, "JSONException error: " + e.getLocalizedMessage());
        }
        // Reached only after a RemoteException or JSONException; both end with code 101.
        recyclerBitmap(frame, rgba);
        return assemblerResultCode(101);
    }

    /**
     * Convert the result of detect to list.
     *
     * @param object Result for detect method
     * @return placeLandMark List
     */
    public List<PlaceLandMark> convertResult(JSONObject object) {
        // A null object or a missing key gives an empty list, but a failed string read returns
        // null, so callers must test for both.
        if (object == null) {
            HiAILog.e(TAG, "convertResult object is null ");
            return Collections.emptyList();
        }

        if (!object.has("placeLandMarks")) {
            HiAILog.e(TAG, "convertResult no placeLandMark result ");
            return Collections.emptyList();
        }
        Gson gson = getGson();
        String jsonValue;
        try {
            // getString returns JSON text whether the value was stored as a string, as
            // convertLandmarkResult does, or as a nested array, so Gson can parse either form.
            jsonValue = object.getString("placeLandMarks");
            if (null != jsonValue) {
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // PlaceLandMark objects rather than generic maps.
                return gson.fromJson(jsonValue,
                        new TypeToken<List<PlaceLandMark>>() {
                        }.getType());
            } else {
                HiAILog.d(TAG, "There is no value in the object(result)");
                return null;
            }
        } catch (JSONException e) {
            HiAILog.e(TAG, "get json string error: " + e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Call this method to set the place landmark
     *
     * @param configuration The configuration parameters of image identification
     */
    public void setPlaceLandMarkConfiguration(PlaceLandMarkConfiguration configuration) {
        this.mConfiguration = configuration;
    }

    @Override
    protected List<PluginRequest> getPluginRequest() {
        // One request whose id matches the value getAPIID returns.
        PluginRequest pluginRequest = new PluginRequest(656445);
        List<PluginRequest> requestList = new ArrayList<>(1);
        requestList.add(pluginRequest);
        return requestList;
    }

    /**
     * set Configuration for cloudPlaceLandMark
     *
     * @param configuration configuration
     */
    public void setConfiguration(CloudPlaceLandMarkConfiguration configuration) {
        mVisionConfiguration = configuration;
    }

    /**
     * get Configuration for cloudPlaceLandMark
     *
     * @return CloudPlaceLandMarkConfiguration
     */
    @Override
    public CloudPlaceLandMarkConfiguration getConfiguration() {
        HiAILog.d(TAG, "PlaceLandMarkDetector getConfiguration");
        return mVisionConfiguration;
    }

    @Override
    protected int getAPIID() {
        HiAILog.d(TAG, "PlaceLandMarkDetector getAPIID is 656445");
        return 656445;
    }

    /**
     * @param image          image
     * @param placeLandMarks list of landMarks
     * @param landMarkCallback VisionCallback callback
     * @return int
     */
    public int detect(VisionImage image, List<PlaceLandMark> placeLandMarks,
                      VisionCallback<List<PlaceLandMark>> landMarkCallback) {
        // process mode 0 is not available for this detector
        int mode = mVisionConfiguration.getProcessMode();

        // Mode 0 is rejected before any other check; every failure below both reports its code to
        // the callback, if there is one, and returns that same code.
        if (mode == 0) {
            if (landMarkCallback != null) {
                landMarkCallback.onError(-2);
            }
            return -2;
        }

        HiAILog.i(TAG, "PlaceLandMark detector unsing plugin interface");
        if (image == null) {
            HiAILog.e(TAG, "PlaceLandMark detect: image is null");
            if (landMarkCallback != null) {
                landMarkCallback.onError(200);
            }
            return 200;
        }
        // Only code 210 lets detection go on; any other check code is passed back unchanged.
        int frameImageCheckResult = checkVisionImage(image);
        HiAILog.d(TAG, "checkVisionImage code = " + frameImageCheckResult);
        if (frameImageCheckResult != 210) {
            if (landMarkCallback != null) {
                landMarkCallback.onError(frameImageCheckResult);
            }
            return frameImageCheckResult;
        }

        // Results need a destination: with neither a list nor a callback, 200 is returned and
        // nothing is notified.
        if (placeLandMarks == null && landMarkCallback == null) {
            HiAILog.e(TAG, "placeLandMarks and landMarkCallback is null");
            return 200;
        }

        // Size check against MIN_WIDTH and MIN_HEIGHT, done before prepare so an undersized image
        // does not start the engine.
        if (!checkImage(image)) {
            HiAILog.e(TAG, "PlaceLandMark detector Input illegal");
            if (landMarkCallback != null) {
                landMarkCallback.onError(200);
            }
            return 200;
        }

        int status = prepare();
        HiAILog.d(TAG, "PlaceLandMarkDetector prepare result = " + status);
        if (status != 0) {
            if (landMarkCallback != null) {
                landMarkCallback.onError(status);
            }
            return status;
        }

        // If plugin available, use plugin interface
        if (!sPluginServiceFlag) {
            // Without the plugin service, detectOld wraps the bitmap in a Frame and runs the old
            // interface, which requires mConfiguration to be set.
            return detectOld(image, placeLandMarks, landMarkCallback);
        }
        return detectEngineStart(image, placeLandMarks, landMarkCallback);
    }

    /**
     * detect interface using the plugin engine
     * 
     * @param image
     *            image
     * @param placeLandMarks
     *            list of landMarks
     * @param landMarkCallback
     *            VisionCallback callback
     * @return int
     */
    public int detectEngineStart(VisionImage image, List<PlaceLandMark> placeLandMarks,
        VisionCallback<List<PlaceLandMark>> landMarkCallback) {
        // No null or size checks here; this method relies on detect having checked the image
        // first.
        Bitmap rgba = image.getBitmap();
        final boolean isUseCallback = (landMarkCallback != null);
        final Lock lock = new ReentrantLock();
        final Condition condition = lock.newCondition();
        // The binder callback fills this private list; its items are copied into the caller's list
        // only when the wait code is 0, so the caller's list never receives results from a failed
        // wait.
        final List<PlaceLandMark> placeLandMarkList = new ArrayList<>();
        // for landMarks detection
        final IHiAIVisionCallback mCallBack = getCallBack(placeLandMarkList, lock, landMarkCallback, condition);
        // The configuration's Bundle is reused with the bitmap added under "bitmap_input"; both
        // process-mode branches store the same key and differ only in logging.
        Bundle bundle = mVisionConfiguration.getParam();
        if (mVisionConfiguration.getProcessMode() == 1) {
            HiAILog.d(TAG, "out mode detect");
            HiAILog.d(TAG, "target bitmap is" + rgba.getWidth() + " * " + rgba.getHeight());
            bundle.putParcelable("bitmap_input", rgba);
        } else {
            HiAILog.d(TAG, "in mode detect");
            bundle.putParcelable("bitmap_input", rgba);
        }
        // The lock and condition are the same pair given to getCallBack, so a signal from the
        // binder thread can end the wait inside getResult.
        VisionParam visionParam = new VisionParam(lock, condition, 5000, TimeUnit.MILLISECONDS);
        int waitResultCode =
            getResult(isUseCallback, bundle, mVisionConfiguration.getProcessMode(), mCallBack, visionParam);
        HiAILog.d(TAG, "waitResultCode = " + waitResultCode);
        if (waitResultCode == 0) {
            for (PlaceLandMark place : placeLandMarkList) {
                placeLandMarks.add(place);
            }
        }
        return waitResultCode;
    }

    /**
     * Builds the binder callback for one detection: onResult delegates to onSuccess, onError
     * forwards the service's code to the caller's callback or otherwise signals the waiting
     * thread, and onInfo only logs.
     */
    public IHiAIVisionCallback getCallBack(
        final List<PlaceLandMark> placeLandMarks,
        final Lock lock, final VisionCallback<List<PlaceLandMark>> landMarkCallback, final Condition condition) {
        return new IHiAIVisionCallback.Stub() {
            @Override
            public void onResult(Bundle resultBundle) throws RemoteException {
                HiAILog.i(TAG, "PlaceLandMarkDetector onResult");
                onSuccess(resultBundle, placeLandMarks, lock, landMarkCallback, condition);
            }

            @Override
            public void onError(int errCode) throws RemoteException {
                HiAILog.e(TAG, "PlaceLandMarkDetector onError");
                if (landMarkCallback != null) {
                    landMarkCallback.onError(errCode);
                } else {
                    signal(lock, condition);
                }
            }

            @Override
            public void onInfo(Bundle infoBundle) throws RemoteException {
                HiAILog.d(TAG, "PlaceLandMarkDetector onInfo");
            }
        };
    }

    public void onSuccess(Bundle resultBundle, List<PlaceLandMark> placeLandMarks,
                           final Lock lock, VisionCallback<List<PlaceLandMark>> landMarkCallback,
                           final Condition condition) {
        List<PlaceLandMark> landMarkResult;
        // A null bundle, a missing "cloud_result", unparseable JSON or a null conversion result
        // all end here with the callback's onError or the signal.
        if ((resultBundle == null) || (resultBundle.getString("cloud_result") == null)) {
            HiAILog.e(TAG, "result is null!");
            notifyFailure(lock, landMarkCallback, condition);
            return;
        }
        // The string is read a second time after the null check above, which guarantees it is
        // non-null here.
        String result = resultBundle.getString("cloud_result");
        try {
            // Parsing goes through convertResult, so a JSON object without "placeLandMarks" yields
            // an empty list and still counts as success.
            landMarkResult = convertResult(new JSONObject(result));
        } catch (JSONException e) {
            HiAILog.e(TAG, "convert json result failed! " + e.getLocalizedMessage());
            notifyFailure(lock, landMarkCallback, condition);
            return;
        }

        if (landMarkResult == null) {
            HiAILog.e(TAG, "result is null!");
            notifyFailure(lock, landMarkCallback, condition);
            return;
        }
        // Appends to the list given to getCallBack, which on the plugin path is
        // detectEngineStart's private list.
        for (PlaceLandMark place : landMarkResult) {
            placeLandMarks.add(place);
            HiAILog.d(TAG, "placeLandMark data = " + place.toString());
        }
        if (landMarkCallback != null) {
            // The callback receives the whole accumulated list; without a callback, signal wakes
            // the thread waiting on the condition.
            landMarkCallback.onResult(placeLandMarks);
        } else {
            signal(lock, condition);
        }
    }

    /**
     * Failures reach a caller's callback as code 101; without a callback, the waiter is only
     * signalled and gets no code from here.
     */
    private void notifyFailure(final Lock lock, VisionCallback<List<PlaceLandMark>> landMarkCallback,
                               final Condition condition) {
        if (landMarkCallback != null) {
            landMarkCallback.onError(101);
        } else {
            signal(lock, condition);
        }
    }

    /**
     * detect interface from old version, which is using non-plugin ways.
     * 
     * @param image
     *            image
     * @param placeLandMarks
     *            list of placeLandMark
     * @param landMarkCallback
     *            callback
     * @return int
     */
    private int detectOld(VisionImage image, List<PlaceLandMark> placeLandMarks,
        VisionCallback<List<PlaceLandMark>> landMarkCallback) {
        Frame frame = new Frame();
        // Only the plain bitmap is set, so the frame entry's checkFrame decides which bitmap the
        // old path uses.
        frame.setBitmap(image.getBitmap());
        // Call the detect interface of non-plugin.
        JSONObject result = detect(frame, null);
        // The code read from the JSON decides success; any nonzero value goes to the callback and
        // is also returned.
        int resultCode = getResultCode(result);
        if (resultCode != 0) {
            HiAILog.e(TAG, "detect from non-plugin interface failed. " + "result: " + resultCode);
            if (landMarkCallback != null) {
                landMarkCallback.onError(resultCode);
            }
            return resultCode;
        }
        HiAILog.i(TAG, "detect from non-plugin interface successfully");
        if (landMarkCallback == null) {
            // Without a callback the converted list is added to the caller's list.
            List<PlaceLandMark> convertedPlaceLandMarks = convertResult(result);
            if (convertedPlaceLandMarks != null) {
                placeLandMarks.addAll(convertedPlaceLandMarks);
            }
        } else {
            // The callback gets convertResult's output as is, which may be an empty list or null.
            List<PlaceLandMark> returnPlacelandMarks = convertResult(result);

            landMarkCallback.onResult(returnPlacelandMarks);

        }
        return 0;
    }

    /**
     * Get the landmark by using the detect interface of plug-in, using plug-in ways.
     * inner use scene.
     *
     * @param rgba the bitmap chosen for detection
     * @return the result of detection.
     */
    private JSONObject detectNew(Bitmap rgba) {
        ArrayList<PlaceLandMark> landMarks = new ArrayList<>();
        // Call the detect interface of plug-in.
        int resultCode = detect(VisionImage.fromBitmap(rgba), landMarks, null);
        if (resultCode == 0) {
            // Rebuilds the legacy JSON shape, resultCode 0 plus "placeLandMarks", so frame-path
            // callers see the same form in both modes.
            AnnotateResult annotateResult = convertLandmarkResult(landMarks);
            try {
                HiAILog.i(TAG, "detect from plugin interface successfully");
                return new JSONObject(annotateResult.getResult());
            } catch (JSONException e) {
                HiAILog.e(TAG, "detect from plugin interface failed. json error: " + e.getLocalizedMessage());
                return assemblerResultCode(101);
            }
        }
        HiAILog.e(TAG, "detect from plugin interface failed. result: " + resultCode);
        return assemblerResultCode(resultCode);
    }

    /**
     * Convert the list of placeLandmark to annotateResult.
     *
     * @param landMarks
     *            list of placeLandmark
     * @return annotate result
     */
    public AnnotateResult convertLandmarkResult(List<PlaceLandMark> landMarks) {
        AnnotateResult annotateResult = new AnnotateResult();
        // Uses GsonUtil's Gson directly rather than the inherited getGson.
        Gson gson = GsonUtil.getGson();
        try {
            JSONObject objectResult = new JSONObject();
            objectResult.put("resultCode", 0);
            // The list is stored as a JSON string rather than a nested array; convertResult reads
            // it back with getString.
            objectResult.put("placeLandMarks", gson.toJson(landMarks));
            annotateResult.setResult(objectResult.toString());
        } catch (JSONException e) {
            HiAILog.e(TAG, "convertLandmarkResult convert json error: " + e.getLocalizedMessage());
            // A conversion failure leaves the result null instead of throwing, so callers must
            // check getResult.
            annotateResult.setResult(null);
        }
        return annotateResult;
    }

    /**
     * Checks that the image meets the minimum size.
     *
     * @param image Image to be measured
     * @return Returns true if it satisfies the condition, otherwise returns false.
     */
    protected boolean checkImage(VisionImage image) {
        int imageHeight = image.getBitmap().getHeight();
        int imageWidth = image.getBitmap().getWidth();
        // Both dimensions must reach 300; for example 300 x 300 passes, while 1024 x 250 fails on
        // height.
        if (imageHeight < MIN_HEIGHT || imageWidth < MIN_WIDTH) {
            return false;
        }
        return true;
    }

    @Override
    public int getEngineType() {
        // Matches the detect type added to the Feature on the old interface.
        return 131097;
    }
}
