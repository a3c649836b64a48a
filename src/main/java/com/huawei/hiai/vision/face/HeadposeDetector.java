/*
 * Detects head pose in a bitmap through the HiAI vision service, offering a deprecated
 * JSON-returning detect(Frame) and a newer detect(VisionImage) that fills a HeadPoseResult or
 * reports through a VisionCallback. The two entry points route into each other depending on the
 * inherited sPluginServiceFlag. The JSON path hands off to detectNew when the plugin service is
 * available, and the structured path falls back to detectOld, which wraps the JSON path, when it
 * is not. Both paths first require a 4:3 width-to-height bitmap and a successful prepare(). In
 * plugin mode, a Binder callback writes into a shared HeadPoseResult and result-code slot, while a
 * lock and condition are passed to getResult for synchronous calls. convertResult and
 * convertHeadPoseResult translate between HeadPoseResult and the JSON form, whose headposevl entry
 * holds a nested JSON string.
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
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.common.VisionParam;
import com.huawei.hiai.vision.visionkit.face.FaceConfiguration;
import com.huawei.hiai.vision.visionkit.face.HeadPoseConfiguration;
import com.huawei.hiai.vision.visionkit.face.HeadPoseResult;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class HeadposeDetector extends VisionBase {
    private static final String TAG = "HeadposeDetector";

    /**
     * Upper bound, in milliseconds, placed in the VisionParam that detect(VisionImage) hands to
     * getResult together with the lock and condition.
     */
    private static final int MAX_DETECT_TIME = 2000;

    /**
     * Factors for the 4:3 width-to-height check shared by checkFrame and checkImage.
     */
    private static final int SIZE_THREE = 3;

    private static final int SIZE_FOUR = 4;

    /**
     * Supplies the parameter Bundle and the process mode for plugin detection and engineStart;
     * setConfiguration may replace it, and the two-argument constructor stores whatever config it
     * is given.
     */
    private HeadPoseConfiguration mVisionConfiguration;

    /**
     * FaceConfiguration
     */
    private FaceConfiguration mFaceConfiguration;

    /**
     * 头姿检测器构造器
     *
     * @param context 上下文
     */
    public HeadposeDetector(Context context) {
        super(context);
        // A default built configuration keeps getParam and getProcessMode callable without a
        // caller-supplied config.
        mVisionConfiguration = new HeadPoseConfiguration.Builder().build();
    }

    /**
     * 头姿检测器构造器
     *
     * @param context 上下文
     * @param config 启动配置
     */
    public HeadposeDetector(Context context, HeadPoseConfiguration config) {
        super(context);
        mVisionConfiguration = config;
    }

    /**
     * 图片检测
     *
     * @param frame Frame类
     * @param visionCallback 结果回调
     * @return JSONObject
     */
    @Deprecated
    public JSONObject detect(Frame frame, IVisionCallback visionCallback) {
        HiAILog.i(TAG, "headpose detector using non-plugin interface");
        Bitmap bitmap;
        // A check result of 211 selects the target bitmap and 210 the plain bitmap; any other code
        // is returned at once through assemblerResultCode, before any bitmap is recycled.
        int checkResult = checkFrame(frame);
        if (checkResult == 211) {
            bitmap = frame.getTargetBitmap();
        } else if (checkResult == 210) {
            bitmap = frame.getBitmap();
        } else {
            return assemblerResultCode(checkResult);
        }
        // The engine must be prepared before either route; on failure the selected bitmap goes to
        // recyclerBitmap before the status is returned.
        int res = prepare();
        if (res != 0) {
            HiAILog.e(TAG, "headpose can't start engine, try restart app, status " + res);
            recyclerBitmap(frame, bitmap);
            return assemblerResultCode(res);
        }
        // With the plugin service available, the request is rerouted to detectNew, which calls
        // detect(VisionImage) with the frame's plain bitmap rather than the bitmap chosen above.
        if (sPluginServiceFlag) {
            return detectNew(frame, visionCallback);
        } else {
            Feature feature = new Feature();
            // In the legacy request, the feature carries the same engine type that getEngineType
            // reports, and its parameters are the face configuration serialized by Gson.
            feature.addDetectType(65539);
            feature.setParameters(getGson().toJson(mFaceConfiguration));
            AnnotateResult annotateResult;
            try {
                // Only a non-null AnnotateResult with a non-null result string is parsed and
                // returned; otherwise control falls through past the try block.
                annotateResult = service.visionDetectFaces(bitmap, feature, visionCallback);
                if ((annotateResult != null) && (annotateResult.getResult() != null)) {
                    recyclerBitmap(frame, bitmap);
                    return new JSONObject(annotateResult.getResult());
                }
            } catch (RemoteException | JSONException error) {
                // Remote failures and unparsable result strings both end in code 101 after the
                // bitmap is recycled.
                HiAILog.e(TAG, "headpose detect error: " + error.getMessage());
                recyclerBitmap(frame, bitmap);
                return assemblerResultCode(101);
            }
            // Return a common system error instead of a crash
            HiAILog.e(TAG, "headpose get null result from service");
            recyclerBitmap(frame, bitmap);
            return assemblerResultCode(101);
        }
    }

    /**
     * 支持的图片大小
     * 3:4
     *
     * @return int
     */
    @Override
    protected int checkFrame(Frame mFrame) {
        // The base check runs first and its 200 is returned as is; otherwise whatever the base
        // check returned is passed on only for a non-null 4:3 bitmap.
        int checkResult = super.checkFrame(mFrame);
        if (checkResult == 200) {
            HiAILog.e(TAG, "headpose Input frame or bitmap is null");
            return checkResult;
        }
        Bitmap bitmap = mFrame.getBitmap();
        if (bitmap == null) {
            HiAILog.e(TAG, "headpose bitmap is null");
            return 200;
        }
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        // Cross-multiplying avoids integer division: a 640x480 bitmap passes because 480 * 4 ==
        // 640 * 3, while a 600x400 bitmap gives 1600 != 1800 and is rejected with 200.
        if (height * SIZE_FOUR != width * SIZE_THREE) {
            String formatReason = "Input illegal. width = %d, height = %d, height / width != 3/4";
            HiAILog.e(TAG, String.format(Locale.ROOT, formatReason, width, height));
            return 200;
        }
        return checkResult;
    }

    /**
     * 结构化数据
     *
     * @param result JSONObject
     * @return HeadPoseResult
     */
    public HeadPoseResult convertResult(JSONObject result) {
        // Returns null instead of throwing when the object is null, has no headposevl key, or
        // reading that entry raises JSONException.
        if (result == null) {
            HiAILog.e(TAG, "headpose JSONObject is null");
            return null;
        }
        if (!result.has("headposevl")) {
            HiAILog.e(TAG, "headpose convertResult no head pose result ");
            return null;
        }
        Gson gson = getGson();
        try {
            // headposevl holds a JSON string, as written by convertHeadPoseResult, so it is read
            // as text first and then deserialized by Gson into HeadPoseResult.
            String headPoseResult = result.getString("headposevl");
            if (headPoseResult != null) {
                Type headPoseResultType = new TypeToken<HeadPoseResult>() {
                }.getType();
                return gson.fromJson(headPoseResult, headPoseResultType);
            } else {
                HiAILog.d(TAG, "There is no headpose in the object(result)");
                return null;
            }
        } catch (JSONException e) {
            HiAILog.e(TAG, "headpose get json string error: " + e.getMessage());
            return null;
        }
    }

    /**
     * 将结构化数据转换为AnnotateResult
     *
     * @param result HeadPoseResult
     * @return AnnotateResult
     */
    public AnnotateResult convertHeadPoseResult(HeadPoseResult result) {
        // Builds the JSON that detectNew parses: resultCode 0, plus the Gson serialization of the
        // result stored as a string under headposevl, which convertResult can read back.
        AnnotateResult annotateResult = new AnnotateResult();
        Gson gson = GsonUtil.getGson();
        try {
            JSONObject json = new JSONObject();
            json.put("resultCode", 0);
            json.put("headposevl", gson.toJson(result));
            annotateResult.setResult(json.toString());
        } catch (JSONException e) {
            // On a JSON error the AnnotateResult is still returned, but its result string is null.
            HiAILog.e(TAG, "convertHeadPoseResult convert json error: " + e.getMessage());
            annotateResult.setResult(null);
        }
        return annotateResult;
    }

    /**
     * @param config the configure for FE
     */
    public void setFaceConfiguration(FaceConfiguration config) {
        // Read only by the legacy service call in detect(Frame); the field stays null until this
        // setter is called.
        mFaceConfiguration = config;
    }

    /**
     * 创建HiAIVsionCallback
     * @param mutex ReentrantLock
     * @param condition Condition
     * @param outputData 检测到的头姿结果保存为outputData
     * @param callback VisionCallback
     * @param resultCodeArray 将resultCode存为resultCodeArray[0]
     * @return IHiAIVisionCallback
     */
    private IHiAIVisionCallback createVisionCallback(final Lock mutex,
        final Condition condition,
        final HeadPoseResult outputData,
        final VisionCallback<HeadPoseResult> callback,
        final int[] resultCodeArray)
    {
        // The stub is invoked by the remote side, so it reports back only through captured
        // objects: outputData, the one-element resultCodeArray (a plain local int could not be
        // assigned from inside this anonymous class), and either the caller's callback or the lock
        // and condition.
        return new IHiAIVisionCallback.Stub() {
            @Override
            public void onResult(Bundle data) throws RemoteException {
                HiAILog.d(TAG, "headpose onResult");
                // The Bundle keys headpose_pose and headpose_confidence carry the pose value and
                // its confidence.
                outputData.setHeadpose(data.getInt("headpose_pose"));
                outputData.setConfidence(data.getFloat("headpose_confidence"));
                // Writing 0 here lets detect(VisionImage) tell success apart from an error code
                // stored by onError.
                resultCodeArray[0] = 0;
                if (callback != null) {
                    callback.onResult(outputData);
                } else {
                    // With no caller callback the call is synchronous, so signal receives the same
                    // lock and condition that detect(VisionImage) packed into VisionParam for
                    // getResult.
                    signal(mutex, condition);
                }
            }

            @Override
            public void onError(int errorCode) throws RemoteException {
                HiAILog.d(TAG, "headpose onError");
                // The error code is kept so that a synchronous detect returns it even when
                // getResult itself reports 0.
                resultCodeArray[0] = errorCode;
                if (callback != null) {
                    callback.onError(errorCode);
                } else {
                    signal(mutex, condition);
                }
            }

            @Override
            public void onInfo(Bundle infoMap) throws RemoteException {
                // Info messages are only logged; they neither change the result nor signal.
                HiAILog.d(TAG, "headpose onInfo");
            }
        };
    }

    /**
     * execute head pose detector
     *
     * @param input VisionImage
     * @param output HeadPoseResult
     * @param callback VisionCallback
     * @return int
     */
    public int detect(VisionImage input, HeadPoseResult output,
        VisionCallback<HeadPoseResult> callback)
    {
        HiAILog.i(TAG, "headpose detector unsing plugin interface");

        // detectCheckData validates the input and prepares the engine; in non-plugin mode it also
        // runs the whole legacy detection, so its code is the final result.
        int errCode = detectCheckData(input, output, callback);
        if (errCode != 0 || !sPluginServiceFlag) {
            return errCode;
        }

        // A non-null callback selects asynchronous delivery; otherwise getResult is handed the
        // lock and condition below for the synchronous case.
        boolean async = callback != null;

        final Lock mutex = new ReentrantLock();
        final Condition condition = mutex.newCondition();

        // These are new for each call, so separate detections never share result state; the stub
        // writes into them.
        final int[] resultCodeArray = {0};
        final HeadPoseResult outputData = new HeadPoseResult();
        IHiAIVisionCallback cb = createVisionCallback(mutex, condition, outputData, callback, resultCodeArray);
        Bundle params = mVisionConfiguration.getParam();
        // getTargetBitmap(input) supplies the bitmap that is placed under bitmap_input in the
        // configuration's Bundle.
        Bitmap targetBitmap = getTargetBitmap(input);
        HiAILog.d(TAG, "target bitmap is" + targetBitmap.getWidth() + " * " + targetBitmap.getHeight());
        params.putParcelable("bitmap_input", targetBitmap);

        VisionParam mParam = new VisionParam(mutex, condition, MAX_DETECT_TIME, TimeUnit.MILLISECONDS);

        // getResult receives the process mode from the configuration; a nonzero return is passed
        // straight back without touching output.
        int errorCode = getResult(async, params, mVisionConfiguration.getProcessMode(), cb, mParam);
        if (errorCode == 0) {
            // Even when getResult returns 0, an error code stored by onError takes precedence.
            if (resultCodeArray[0] != 0) {
                return resultCodeArray[0];
            }

            // sync call success, return success
            output.setHeadpose(outputData.getHeadpose());
            output.setConfidence(outputData.getConfidence());
        }
        return errorCode;
    }

    private int detectCheckData(VisionImage input, HeadPoseResult output,
        VisionCallback<HeadPoseResult> callback)
    {
        int errCode;
        // checkVisionImage must return exactly 210; any other value, like a failed aspect check
        // below, is reported as 200, and also sent to the callback when one is given.
        errCode = checkVisionImage(input, false);
        if (errCode != 210) {
            if (callback != null) {
                callback.onError(200);
            }
            return 200;
        }

        // At least one way of delivering the result is required; this case returns 200 without
        // calling any callback.
        if (output == null && callback == null) {
            return 200;
        }

        if (!checkImage(input)) {
            HiAILog.e(TAG, "checkImage fail");
            if (callback != null) {
                callback.onError(200);
            }
            return 200;
        }

        // A nonzero status from prepare is returned unchanged and also passed to the callback.
        errCode = prepare();
        if (errCode != 0) {
            if (callback != null) {
                callback.onError(errCode);
            }
            return errCode;
        }

        // Returning 0 lets detect(VisionImage) go on to the plugin call; otherwise the legacy path
        // runs now and its code becomes the return value of detect.
        if (sPluginServiceFlag) {
            return 0;
        } else {
            return detectOld(input, output, callback);
        }
    }

    /**
     * 底层MixBuilt接口调用
     * @param input VisionImage
     * @param visionCallback 回调callback
     * @deprecated 此API采用反射方式调用，请使用detect代替。
     */
    @Deprecated
    public void engineStart(VisionImage input, IHiAIVisionCallback visionCallback) {
        // Process mode 1 sends the target bitmap through mEngine, and any other mode sends the
        // input's plain bitmap through the reflective run method; failures in either branch are
        // only logged here.
        Bundle params = mVisionConfiguration.getParam();
        if (mVisionConfiguration.getProcessMode() == 1) {
            HiAILog.d(TAG, "headpose out mode detect");
            Bitmap targetBitmap = getTargetBitmap(input);
            HiAILog.d(TAG, "headpose target bitmap is" + targetBitmap.getWidth() + " * " + targetBitmap.getHeight());
            params.putParcelable("bitmap_input", targetBitmap);
            try {
                mEngine.run(params, visionCallback);
            } catch (RemoteException e) {
                HiAILog.e(TAG, "headpose out-built run error" + e.getMessage());
            }
        } else {
            HiAILog.d(TAG, "headpose in mode detect");
            params.putParcelable("bitmap_input", input.getBitmap());
            try {
                mReflect.call("run", Bundle.class, Object.class).invoke(params, visionCallback);
            } catch (ReflectiveOperationException e) {
                HiAILog.e(TAG, "headpose mix-built run error" + e.getMessage());
            }
        }
    }

    protected boolean checkImage(VisionImage input) {
        // Applies the same 4:3 rule as checkFrame to the VisionImage bitmap, returning true only
        // when height * 4 equals width * 3.
        if (input.getBitmap().getHeight() * SIZE_FOUR != input.getBitmap().getWidth() * SIZE_THREE) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected List<PluginRequest> getPluginRequest() {
        // A single request that uses the same ID getAPIID returns.
        PluginRequest request = new PluginRequest(658473);

        List<PluginRequest> ret = new ArrayList<PluginRequest>(1);
        ret.add(request);

        return ret;
    }

    public void setConfiguration(HeadPoseConfiguration config) {
        mVisionConfiguration = config;
    }

    @Override
    public HeadPoseConfiguration getConfiguration() {
        HiAILog.d(TAG, "headpose getConfiguration");
        return mVisionConfiguration;
    }

    @Override
    protected int getAPIID() {
        HiAILog.d(TAG, "headpose getAPIID is 658473");
        return 658473;
    }

    /**
     * 兼容老版本access
     */
    @Override
    public int getEngineType() {
        // Same value that the legacy path sets as the Feature detect type.
        return 65539;
    }

    /**
     * call the old non-plugin head pose interface
     * @param input input image
     * @param output output result
     * @param callback callback methed
     * @return resut code
     */
    private int detectOld(VisionImage input, HeadPoseResult output, VisionCallback<HeadPoseResult> callback) {
        int errCode;
        // Wraps the bitmap in a Frame, reuses detect(Frame) with no service callback, and then
        // reads the result code from the returned JSON.
        Frame frame = new Frame();
        frame.setBitmap(input.getBitmap());
        JSONObject result = detect(frame, null);
        errCode = getResultCode(result);
        if (errCode != 0) {
            HiAILog.e(TAG, "headpose detect from non-plugin interface failed. result: " + errCode);
            // When a callback is given, the error goes to it and 700 is returned in place of the
            // original code; without a callback the original code is returned.
            if (callback != null) {
                callback.onError(errCode);
                errCode = 700;
            }

            return errCode;
        }

        HiAILog.i(TAG, "headpose detect from non-plugin interface successfully");
        errCode = 0;
        // On success the converted result goes either to the callback, with 700 returned, or into
        // the caller's output, with 0 returned.
        if (callback != null) {
            callback.onResult(convertResult(result));
            errCode = 700;
        } else {
            HeadPoseResult resultMsg = convertResult(result);
            output.setConfidence(resultMsg.getConfidence());
            output.setHeadpose(resultMsg.getHeadpose());
        }

        return errCode;
    }

    /**
     * call the plugin head pose interface
     * @param frame input image
     * @param visionCallback callback methed
     * @return resut JSONObject
     */
    private JSONObject detectNew(Frame frame, IVisionCallback visionCallback) {
        // Runs plugin detection synchronously (null callback) into a fresh HeadPoseResult, then
        // converts it into JSON that carries resultCode and headposevl.
        HeadPoseResult output = new HeadPoseResult();
        VisionImage image = VisionImage.fromBitmap(frame.getBitmap());
        final int errCode = detect(image, output, null);
        JSONObject jsonResult = null;
        if (errCode == 0) {
            // convert to json result
            AnnotateResult annotateResult = convertHeadPoseResult(output);
            try {
                jsonResult = new JSONObject(annotateResult.getResult());
                HiAILog.i(TAG, "headpose detect from plugin interface successfully");
            } catch (JSONException e) {
                HiAILog.e(TAG, "headpose detect from plugin interface failed. json error: " + e.getMessage());
                // A parse failure of the self-built JSON is reported as code 101, as in the legacy
                // path.
                jsonResult = assemblerResultCode(101);
            }
        } else {
            HiAILog.e(TAG, "headpose detect from plugin interface failed. result: " + errCode);
            // Plugin error codes are wrapped unchanged by assemblerResultCode.
            jsonResult = assemblerResultCode(errCode);
        }

        return jsonResult;
    }
}
