/*
 * Runs saliency detection on an image through the vision plugin service, either synchronously or
 * asynchronously. The mode depends on whether a VisionCallback is passed. detect checks the image
 * and calls prepare. It then fills the configuration's parameter bundle with a scaled bitmap, the
 * original size and a time limit, and hands getResult a binder callback plus a lock and condition
 * with a 5000 ms limit. The callback writes the rects and masks into a private SaliencyResult and
 * sets the shared statusCode field. In sync mode detect copies both into the caller's object and
 * returns that code. convertResult is a separate path that parses a JSON "object" string with
 * Gson.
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
import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;
import com.huawei.hiai.vision.visionkit.common.VisionParam;
import com.huawei.hiai.vision.visionkit.image.detector.SaliencyResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * plugin SaliencyDetector
 *
 */
public class SaliencyDetector extends VisionBase {
    private static final String TAG = "SaliencyDetector";

    /**
     * Fallback scaled width, used only when mAbility has no "fix_width" entry; the height below
     * plays the same role for "fix_height".
     */
    private static final int IMAGE_WIDTH_SIZE = 192;

    private static final int IMAGE_HEIGHT_SIZE = 192;
    /**
     * Used twice: as the "saliency_max_time" value in the input bundle and as the VisionParam
     * timeout in milliseconds.
     */
    private static final int MAX_DETECT_TIME = 5000;


    private SaliencyDetectConfiguration mVisionConfiguration;

    /**
     * Written only by the binder callback: 0 when both arrays arrive, 101 on any error or missing
     * array. In sync mode detect returns it, so a call whose callback never ran returns whatever
     * the previous call left here (-1 at first).
     */
    int statusCode = -1;

    /**
     * Uses the builder's defaults, so getConfiguration and detect always have a configuration to
     * read.
     */
    public SaliencyDetector(Context context) {
        super(context);
        mVisionConfiguration = new SaliencyDetectConfiguration.Builder().build();
    }

    public SaliencyDetector(Context context, SaliencyDetectConfiguration config) {
        super(context);
        mVisionConfiguration = config;
    }

    @Override
    protected VisionConfiguration getConfiguration() {
        return mVisionConfiguration;
    }

    /**
     *
     * @param configuration SaliencyDetectConfiguration
     */
    public void setConfiguration(SaliencyDetectConfiguration configuration) {
        this.mVisionConfiguration = configuration;
    }

    @Override
    public int getEngineType() {
        return -2;
    }

    /**
     *
     * @param result as json input
     * @return SaliencyResult
     */
    public SaliencyResult convertResult(JSONObject result) {
        // Returns null in three cases: null input, no "object" key, or a JSONException. Only a
        // present "object" string reaches Gson.
        if (null == result) {
            HiAILog.e(TAG, "JSONObject is null");
            return null;
        }
        if (!result.has("object")) {
            HiAILog.e(TAG, "convertResult no Object result ");
            return null;
        }

        Gson gson = getGson();
        try {
            String saliencyString = result.getString("object");
            if (saliencyString != null) {
                return gson.fromJson(saliencyString, SaliencyResult.class);
            }
            HiAILog.d(TAG, "SaliencyDetector：There is no Object in the object(result)");
        } catch (JSONException e) {
            HiAILog.e(TAG, "SaliencyDetector：get json string error: " + e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Builds the binder stub that detect passes to getResult. isAsyncValue decides each outcome:
     * async results and errors go to callback, while sync outcomes only signal lock and condition
     * so the waiting side can read saliencyResult and statusCode.
     */
    private IHiAIVisionCallback createVisionCallback(final boolean isAsyncValue, final Lock lock,
        final Condition condition, final SaliencyResult saliencyResult, final VisionCallback<SaliencyResult> callback) {
        return new IHiAIVisionCallback.Stub() {
            @Override
            public void onResult(Bundle bundle) throws RemoteException {
                HiAILog.d(TAG, "SaliencyDetector, onResult");
                // Both arrays must be present. If either is missing, the result counts as failed
                // (101) and this path reports it the same way onError does.
                if (bundle == null || bundle.getFloatArray("saliency_rects") == null
                    || bundle.getFloatArray("saliency_masks") == null) {
                    HiAILog.e(TAG, "SaliencyDetector result is null");
                    statusCode = 101;
                    if (isAsyncValue) {
                        callback.onError(101);
                    } else {
                        signal(lock, condition);
                    }
                    return;
                }
                // statusCode is set to 0 before the arrays are copied.
                statusCode = 0;
                saliencyResult.setObjectRects(bundle.getFloatArray("saliency_rects"));
                saliencyResult.setObjectMasks(bundle.getFloatArray("saliency_masks"));

                if (isAsyncValue) {
                    callback.onResult(saliencyResult);
                } else {
                    signal(lock, condition);
                }
            }

            @Override
            public void onError(int errorCode) throws RemoteException {
                HiAILog.d(TAG, "SaliencyDetector, onError");
                // The service's errorCode reaches only the async callback. A sync caller sees 101
                // from statusCode, whatever code the service sent.
                statusCode = 101;
                if (isAsyncValue) {
                    callback.onError(errorCode);
                } else {
                    signal(lock, condition);
                }
            }

            @Override
            public void onInfo(Bundle bundle) throws RemoteException {
                HiAILog.d(TAG, "SaliencyDetector, onInfo");
            }
        };
    }

    /**
     * Puts the original size, the time limit and a scaled copy of the bitmap into the input bundle.
     */
    private void createInputBundle(VisionImage visionImage, Bundle input) {
        // Example: a 1920 x 1080 bitmap, with no fix_width or fix_height in mAbility, gives
        // saliency_originW 1920.0 and saliency_originH 1080.0. It is scaled with filtering to 192
        // x 192, so the aspect ratio is not kept.
        Bitmap bitmap = visionImage.getBitmap();
        HiAILog.d(TAG, "target bitmap is" + bitmap.getWidth() + " * " + bitmap.getHeight());
        input.putFloat("saliency_originW", visionImage.getBitmap().getWidth());
        input.putFloat("saliency_originH", visionImage.getBitmap().getHeight());
        input.putInt("saliency_max_time", MAX_DETECT_TIME);
        input.putParcelable("bitmap_input", Bitmap.createScaledBitmap(bitmap,
            mAbility.getInt("fix_width", IMAGE_WIDTH_SIZE),
            mAbility.getInt("fix_height", IMAGE_HEIGHT_SIZE), true));
    }

    /**
     * Object detect
     * @param visionImage Image
     * @param saliencyResult result
     * @param callback callback
     * @return int
     */
    public int detect(VisionImage visionImage, final SaliencyResult saliencyResult,
        final VisionCallback<SaliencyResult> callback) {
        HiAILog.i(TAG, "saliency detector in plugin apk");

        // A null callback means sync mode. The result then lands in saliencyResult and the return
        // value carries the status.
        final boolean isAsyncValue = (callback != null);

        // Any check result other than 210 is reported as 200; the specific code from
        // checkVisionImage is not passed on.
        if (checkVisionImage(visionImage, false) != 210) {
            if (isAsyncValue) {
                callback.onError(200);
            }
            return 200;
        }
        // Sync mode has nowhere to put the result without a saliencyResult, so it is rejected
        // before the engine is prepared.
        if (!isAsyncValue && saliencyResult == null) {
            return 200;
        }

        // A non-zero prepare code is returned as is, without calling the async callback.
        int code = prepare();
        if (code != 0) {
            return code;
        }

        final Lock lock = new ReentrantLock();
        final Condition condition = lock.newCondition();
        // The callback fills this private object rather than the caller's. In sync mode its fields
        // are copied over only after getResult returns 0.
        final SaliencyResult resultData = new SaliencyResult();
        IHiAIVisionCallback visionCallback = createVisionCallback(isAsyncValue, lock, condition, resultData, callback);

        Bundle input = mVisionConfiguration.getParam();
        createInputBundle(visionImage, input);
        VisionParam visionParam = new VisionParam(lock, condition, MAX_DETECT_TIME, TimeUnit.MILLISECONDS);

        int status = getResult(isAsyncValue, input, mVisionConfiguration.getProcessMode(), visionCallback, visionParam);

        // Sync mode returns statusCode (0 or 101) from the callback. Async mode returns 700 once
        // the request is accepted, and the result arrives later through callback.
        if (status == 0) {
            if (!isAsyncValue) {
                saliencyResult.setObjectMasks(resultData.getObjectMasks());
                saliencyResult.setObjectRects(resultData.getObjectRects());
                return statusCode;
            }
            return 700;
        }
        return status;
    }

    @Override
    protected List<PluginRequest> getPluginRequest() {
        PluginRequest mRequest = new PluginRequest(656435, 1000012202);
        ArrayList<PluginRequest> pluginRequests = new ArrayList<PluginRequest>();
        pluginRequests.add(mRequest);
        return pluginRequests;
    }

    @Override
    protected int getAPIID() {
        // Same API id as the first argument of the PluginRequest built in getPluginRequest.
        return 656435;
    }
}
