/*
 * Detects human body pose keypoints in a bitmap through one of two engine routes, chosen by the
 * inherited sPluginServiceFlag after prepare() succeeds. The legacy Frame API scales the image to
 * 256x256 and sends it to the service with a Gson-serialized PoseEstimationConfiguration. It
 * returns JSON, and when the frame needs resizing the points are divided by the frame scale. The
 * VisionImage API builds a Bundle from PeConfiguration and waits, under a lock and condition, for
 * a binder callback that fills a BodySkeletons list. Each API forwards to the other when the flag
 * selects the other engine, through detectNew and detectOld.
 */
package com.huawei.hiai.vision.image.detector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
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
import com.huawei.hiai.vision.visionkit.image.detector.BodySkeletons;
import com.huawei.hiai.vision.visionkit.image.detector.PeConfiguration;
import com.huawei.hiai.vision.visionkit.image.detector.PoseEstimationConfiguration;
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

public class PoseEstimationDetector extends VisionBase {
    /**
     * Name of TAG
     */
    private static final String TAG = "PoseEstimationDetector";

    /**
     * the width need to resize
     */
    private static final int RESIZED_WIDTH = 256;

    /**
     * the height need to resize
     */
    private static final int RESIZED_HEIGHT = 256;

    /**
     * Settings for the plugin route: getRunBundle reads its detect type, detect model and process
     * mode. It must be non-null before that route runs, because it is dereferenced without a
     * check.
     */
    private PeConfiguration mVisionConfiguration;

    /**
     * Settings for the legacy route only. They are serialized to JSON as the Feature parameters,
     * and their width and height are overwritten from each input bitmap.
     */
    private PoseEstimationConfiguration mPoseEstimationConfiguration = null;

    /**
     * constructor
     *
     * @param context context
     */
    public PoseEstimationDetector(Context context) {
        super(context);
        // Starts from the builder's defaults, so the plugin route has a configuration even if
        // setConfiguration is never called.
        mVisionConfiguration = new PeConfiguration.Builder().build();
    }

    /**
     * constructor
     *
     * @param context context
     * @param configuration configuration
     */
    public PoseEstimationDetector(Context context, PeConfiguration configuration) {
        super(context);
        mVisionConfiguration = configuration;
    }

    /**
     * set configuration
     *
     * @param configuration configuration
     */
    public void setConfiguration(PeConfiguration configuration) {
        mVisionConfiguration = configuration;
    }

    /**
     * get configuration
     *
     * @return configuration
     */
    @Override
    public PeConfiguration getConfiguration() {
        return mVisionConfiguration;
    }

    /**
     * set configuration，it is only used for Non-Plugin Interface
     *
     * @param configuration configuration
     */
    public void setPoseEstimationConfiguration(PoseEstimationConfiguration configuration) {
        mPoseEstimationConfiguration = configuration;
    }

    /**
     * set default value，it is only used for Non-Plugin Interface
     *
     * @param bitmap bitmap
     */
    private void setOldPeDefaultConfig(Bitmap bitmap) {
        if (mPoseEstimationConfiguration == null) {
            // Records the unscaled size. For example, a 640x480 frame stores 640x480 here, while
            // the service receives a 256x256 copy.
            mPoseEstimationConfiguration = new PoseEstimationConfiguration(bitmap.getWidth(), bitmap.getHeight());
        } else {
            mPoseEstimationConfiguration.setWidth(bitmap.getWidth());
            mPoseEstimationConfiguration.setHeight(bitmap.getHeight());
        }
        HiAILog.i(TAG, "setOldPeDefaultConfig!");
    }

    /**
     * Detect body posture
     *
     * @param frame frame
     * @param callback callback
     * @return PoseEstimationResult value
     * @deprecated use {@link #detect(VisionImage, List, VisionCallback)} instead.
     */
    @Deprecated
    public JSONObject detect(Frame frame, IVisionCallback callback) {
        // The status picks the source bitmap: 211 uses the frame's target bitmap and 210 its plain
        // bitmap. Any other status is wrapped by assemblerResultCode and returned as JSON.
        int status = checkFrame(frame);
        Bitmap bitmap;
        if (status == 211) {
            bitmap = frame.getTargetBitmap();
        } else if (status == 210) {
            bitmap = frame.getBitmap();
        } else {
            return assemblerResultCode(status);
        }

        // The config must take the size before scaling, because the scaled copy always measures
        // 256x256.
        setOldPeDefaultConfig(bitmap);
        Bitmap resizeBitmap = Bitmap.createScaledBitmap(bitmap, RESIZED_WIDTH, RESIZED_HEIGHT, false);

        status = prepare();
        if (status != 0) {
            HiAILog.e(TAG, "Can't start engine, try restart app, status " + status);
            recyclerBitmap(frame, resizeBitmap);
            return assemblerResultCode(status);
        }

        // When the plugin engine is present, the whole call goes to detectNew, which re-enters
        // through the VisionImage API. The JSON result then comes from that route rather than from
        // the service call below.
        if (sPluginServiceFlag) {
            HiAILog.i(TAG, "New engine is available");
            recyclerBitmap(frame, resizeBitmap);
            return detectNew(frame);
        }

        // From here on only the scaled copy is sent to the service, so the source bitmap is
        // recycled.
        bitmap.recycle();

        try {
            Feature features = new Feature();
            features.addDetectType(131102);
            features.setParameters(getGson().toJson(mPoseEstimationConfiguration));
            AnnotateResult result = service.visionDetectImage(resizeBitmap, features, callback);
            // A missing response or empty result string maps to code 101.
            if (result == null || result.getResult() == null) {
                recyclerBitmap(frame, resizeBitmap);
                return assemblerResultCode(101);
            } else {
                JSONObject jsonResponse = null;
                try {
                    jsonResponse = new JSONObject(result.getResult());
                    // Runs only if the parse succeeds. On a JSONException, jsonResponse stays null
                    // and null is returned.
                    jsonResponse = resizeResult(jsonResponse, frame);
                } catch (JSONException e) {
                    HiAILog.e(TAG, "get json result error: " + e.getMessage());
                }
                recyclerBitmap(frame, resizeBitmap);
                return jsonResponse;
            }
        } catch (RemoteException e) {
            recyclerBitmap(frame, resizeBitmap);
            return assemblerResultCode(521);
        }
    }

    /**
     * PoseEstimation detect, contain in process mode and out process mode
     *
     * @param image VisionImage instance
     * @param result recognize result
     * @param callback callback
     * @return result code
     */
    public int detect(VisionImage image, List<BodySkeletons> result, VisionCallback<List<BodySkeletons>> callback) {
        HiAILog.d(TAG, "doPoseEstimation");
        // Any non-null callback is rejected at once: it receives -2 and the call returns -2. So
        // only synchronous calls with a null callback reach the engine from here.
        if (callback != null) {
            callback.onError(-2);
            return -2;
        }

        if (image == null) {
            HiAILog.e(TAG, "PoseEstimation detect: image is null");
            return 200;
        }

        // The false argument and the required 210 come from the inherited checkVisionImage. Any
        // other code is returned unchanged.
        int checkFrameResult = checkVisionImage(image, false);
        HiAILog.e(TAG, "checkFrameResult code = " + checkFrameResult);
        if (checkFrameResult != 210) {
            return checkFrameResult;
        }
        Bitmap bitmap = image.getBitmap();

        int resultCode = prepare();
        if (resultCode != 0) {
            HiAILog.e(TAG, "Can't start engine, try restart app, status: " + resultCode);
            recycleBitmap(bitmap);
            return resultCode;
        }

        // With no plugin service, detectOld wraps the bitmap in a Frame and runs the legacy
        // detect. That call returns JSON, which is converted back into the caller's list.
        if (!sPluginServiceFlag) {
            // plugin service is Unavailable
            HiAILog.i(TAG, "Old engine is available");
            return detectOld(image, result, callback);
        } else {
            return runPoseEstimation(result, callback, bitmap);
        }
    }

    private int runPoseEstimation(List<BodySkeletons> result, VisionCallback<List<BodySkeletons>> callback, Bitmap bitmap) {
        // The binder callback fills this private list. It is copied into the caller's list only on
        // success, so a failure leaves the caller's list untouched.
        final List<BodySkeletons> cachePoseEstimation = new ArrayList<BodySkeletons>(0);

        final Lock lock = new ReentrantLock();
        final Condition condition = lock.newCondition();
        // Reached from detect only with a null callback, so isAsync is false on that path and the
        // callback signals the condition instead.
        final boolean isAsync = callback != null;

        if (isAsync) {
            callback.onError(-2);
        }

        // a callback to get recognition result
        IHiAIVisionCallback iHiAIVisionCallback = getVisionCallback(isAsync, cachePoseEstimation, callback, lock, condition);
        HiAILog.d(TAG, "IHiAIVisionCallback");


        Bundle hiAIBundle = getRunBundle(bitmap, iHiAIVisionCallback);

        // Packs the lock, the condition and a 5000 ms limit for the inherited getResult, together
        // with the run Bundle and process mode.
        VisionParam visionParam =
                new VisionParam(lock, condition, 5000, TimeUnit.MILLISECONDS);
        // 0 is succeed  other means failed
        int resultCode = getResult(isAsync, hiAIBundle, mVisionConfiguration.getProcessMode(),
                iHiAIVisionCallback, visionParam);

        if (resultCode == 0) {
            result.addAll(cachePoseEstimation);
            HiAILog.d(TAG, "get result");
        }
        return resultCode;
    }

    private IHiAIVisionCallback getVisionCallback(final boolean isAsync, final List<BodySkeletons> cachePoseEstimation,
        final VisionCallback<List<BodySkeletons>> callback, final Lock lock, final Condition condition) {
        return new IHiAIVisionCallback.Stub() {
            @Override
            public void onResult(Bundle bundle) throws RemoteException {
                HiAILog.d(TAG, "PoseEstimationDetector onResult");
                // The skeletons arrive as a JSON array under pe_json and are parsed with Gson. A
                // null bundle leaves the cache empty but still signals.
                if (bundle != null) {
                    cachePoseEstimation.addAll(GsonUtil.getGson().fromJson(bundle.getString("pe_json"),
                        new TypeToken<List<BodySkeletons>>() {}.getType()));
                } else {
                    HiAILog.i(TAG, "Bundle is null in pose estimation detector!");
                }
                if (isAsync) {
                    callback.onResult(cachePoseEstimation);
                } else {
                    // Wakes the synchronous caller waiting on the shared condition inside
                    // getResult.
                    signal(lock, condition);
                }
            }

            @Override
            public void onError(int errorCode) throws RemoteException {
                HiAILog.d(TAG, "PoseEstimationDetector onError");
                if (isAsync) {
                    callback.onError(errorCode);
                } else {
                    // The error code is not stored here, so the synchronous result code comes from
                    // getResult, not from errorCode.
                    signal(lock, condition);
                }
            }

            @Override
            public void onInfo(Bundle bundle) throws RemoteException {
                HiAILog.d(TAG, "PoseEstimationDetector onInfo");
            }
        };
    }

    private Bundle getRunBundle(Bitmap bitmap, IHiAIVisionCallback iHiAIVisionCallback) {
        Bundle hiAIBundle = new Bundle();
        // Records the bitmap's size before any scaling. With model 14 and a 1024x768 input,
        // fix_width is 1024 and fix_height 768, while bitmap_input is the 256x256 copy.
        hiAIBundle.putInt("fix_width", bitmap.getWidth());
        hiAIBundle.putInt("fix_height", bitmap.getHeight());

        // Detect type 1 sets pe_yoga_if_one_frame to true, and every other value sets it to false.
        if (mVisionConfiguration.getDetectType() == 1) {
            hiAIBundle.putBoolean("pe_yoga_if_one_frame", true);
        } else {
            hiAIBundle.putBoolean("pe_yoga_if_one_frame", false);
        }
        // Model 14 requests 14 points and a 256x256 copy. Any other model keeps the original
        // bitmap and requests 20 points.
        if (mVisionConfiguration.getDetectModel() == 14) {
            bitmap = Bitmap.createScaledBitmap(bitmap, RESIZED_WIDTH, RESIZED_HEIGHT, false);
            hiAIBundle.putInt("pe_point_num", 14);
        } else {
            hiAIBundle.putInt("pe_point_num", 20);
        }
        hiAIBundle.putParcelable("bitmap_input", bitmap);
        // Only process mode 1 is sent as 1. Every other value is sent as 0.
        if (mVisionConfiguration.getProcessMode() == 1) {
            HiAILog.d(TAG, "out mode detect");
            hiAIBundle.putInt("process_mode", 1);
        } else {
            HiAILog.d(TAG, "in mode detect");
            hiAIBundle.putInt("process_mode", 0);
        }
        return hiAIBundle;
    }

    private JSONObject resizeResult(JSONObject result, Frame frame) {
        // Frames that need no resizing are returned unchanged.
        if (frame.isNeedResize()) {
            List<BodySkeletons> resultObject = convertResult(result);
            if (resultObject != null) {
                Gson gson = getGson();

                int size = resultObject.size();
                for (int i = 0; i < size; i++) {
                    BodySkeletons bodySkeletons = resultObject.get(i);
                    List<Point> posinfo = bodySkeletons.getPosition();
                    int posinfoSize = posinfo.size();
                    List<Point> result_point = new ArrayList<Point>(0);
                    for (int j = 0; j < posinfoSize; j++) {
                        // Divides each coordinate by the frame scale and truncates it to int. With
                        // a scale of 0.5, the point (100, 60) becomes (200, 120).
                        Point point =
                                new Point((int) (posinfo.get(j).x / frame.getScale()),
                                        (int) (posinfo.get(j).y / frame.getScale()));
                        result_point.add(point);
                    }
                    bodySkeletons.setPosition(result_point);
                    resultObject.set(i, bodySkeletons);
                }

                try {
                    // Overwrites PoseEstimationResult with the rescaled list as a JSON string, the
                    // same form that convertResult reads back.
                    result.put("PoseEstimationResult", gson.toJson(resultObject).toString());
                } catch (JSONException e) {
                    HiAILog.e(TAG, "resizeResult error: " + e.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * get DetectionResult list from the json result
     *
     * @param result JSONObject data
     * @return List instance
     */
    public List<BodySkeletons> convertResult(JSONObject result) {
        // A null object, a missing key, a null string and a JSON error all give an immutable empty
        // list, so callers can addAll without checks.
        if (result == null) {
            HiAILog.e(TAG, "convertResult JSONObject is null");
            return Collections.emptyList();
        }

        if (!result.has("PoseEstimationResult")) {
            HiAILog.e(TAG, "convertResult no BodySkeletons result ");
            return Collections.emptyList();
        }

        Gson gson = getGson();
        try {
            String mHumanDetectionResult = result.getString("PoseEstimationResult");
            if (mHumanDetectionResult != null) {
                return gson.fromJson(mHumanDetectionResult, new TypeToken<List<BodySkeletons>>() {}.getType());
            } else {
                HiAILog.d(TAG, "convertResult, no BodySkeletons in the object(result)");
                return Collections.emptyList();
            }
        } catch (JSONException e) {
            HiAILog.e(TAG, "convertResult, json string error: " + e.getMessage());
        }
        return Collections.emptyList();
    }

    private void recycleBitmap(Bitmap bitmap) {
        // Skips null and already-recycled bitmaps, so repeated calls cannot recycle a bitmap
        // twice.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    private int detectOld(VisionImage image, List<BodySkeletons> result, VisionCallback<List<BodySkeletons>> callback) {
        HiAILog.d(TAG, "doPoseEstimation Old");
        Frame frame = new Frame();
        frame.setBitmap(image.getBitmap());
        // A null callback is passed so the legacy service call runs synchronously. The frame's
        // bitmap is the caller's image bitmap, which that call recycles.
        JSONObject resultObject = detect(frame, null);
        // The code is read by the inherited getResultCode. Only 0 continues.
        int resultCode = getResultCode(resultObject);
        if (resultCode != 0) {
            HiAILog.e(TAG, "detect from non-plugin interface failed. result: " + resultCode);
            if (callback != null) {
                callback.onError(resultCode);
            }
            return resultCode;
        }

        HiAILog.i(TAG, "detect from non-plugin interface successfully");
        // Guard for a null object that still yields code 0. It is reported as 101.
        if (resultObject == null) {
            HiAILog.e(TAG, "JSONObject is null");
            return 101;
        }

        if (callback == null) {
            result.addAll(convertResult(resultObject));
        } else {
            callback.onResult(convertResult(resultObject));
            resultCode = 0;
        }

        return resultCode;
    }

    private JSONObject detectNew(Frame frame) {
        VisionImage visionImage = VisionImage.fromBitmap(frame.getBitmap());
        List<BodySkeletons> result = new ArrayList<BodySkeletons>(0);
        // Re-enters the VisionImage API with a null callback, which takes the plugin route while
        // sPluginServiceFlag is set.
        int resultCode = detect(visionImage, result, null);
        if (resultCode == 0) {
            JSONObject json = new JSONObject();
            try {
                json.put("resultCode", 0);
                // Uses the same resultCode and PoseEstimationResult keys that the legacy JSON
                // carries, so convertResult can read either.
                json.put("PoseEstimationResult", GsonUtil.getGson().toJson(result).toString());
                return json;
            } catch (JSONException e) {
                HiAILog.e(TAG, "detectNew interface convert result to json object error");
            }
        }

        return assemblerResultCode(resultCode);
    }

    /**
     * get plugin request
     *
     * @return plugin name and version
     */
    @Override
    protected List<PluginRequest> getPluginRequest() {
        // A single request whose first value matches getAPIID.
        PluginRequest request = new PluginRequest(657438, 1000012202);
        List<PluginRequest> list = new ArrayList<PluginRequest>(1);
        list.add(request);
        return list;
    }

    /**
     * get API id
     *
     * @return poser estimation api id
     */
    @Override
    protected int getAPIID() {
        return 657438;
    }

    /**
     * get engine type
     *
     * @return poser estimation engine type
     */
    @Override
    public int getEngineType() {
        return 131102;
    }
}
