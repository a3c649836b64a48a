/*
 * Compares two face images and reports a similarity score and whether they show the same person.
 * After prepare() succeeds, the inherited sPluginServiceFlag picks one of two back ends. The
 * VisionImage entry point either hands the bitmaps in a Bundle to the plugin service through a
 * listener, or, without the plugin service, falls back to the deprecated Frame entry point, which
 * calls service.visionCompareFace and returns JSON. When the flag is set, the deprecated entry
 * point routes back through the VisionImage path and wraps that result as JSON, so the flag keeps
 * the two entry points from calling each other endlessly. Two configuration objects are held: one
 * is serialized for the legacy call, and the other supplies the plugin Bundle and process mode.
 */
package com.huawei.hiai.vision.face;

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
import com.huawei.hiai.vision.visionkit.common.VisionParam;
import com.huawei.hiai.vision.visionkit.face.FaceCompareConfiguration;
import com.huawei.hiai.vision.visionkit.face.FaceCompareResult;
import com.huawei.hiai.vision.visionkit.face.FaceConfiguration;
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
 * <pre>
 * -------------人脸比对接口向开发者公开类---------------
 * 该类提供了对比两张人脸相似度和是否为同一人的函数
 * </pre>
 */
public class FaceComparator extends VisionBase {
    /**
     * 日志标签
     **/
    private static final String TAG = "FaceComparator";

    private static final int INPUT_SIZE = 2;

    /**
     * Serialized with Gson into the Feature parameters only on the legacy visionCompareFace path;
     * it stays null until setFaceCompareConfiguration is called.
     */
    private FaceConfiguration mFaceCompareConfiguration;

    /**
     * Starts as a default-built configuration; its Bundle carries the plugin request parameters,
     * and its process mode is passed to getResult on the plugin path.
     */
    private FaceCompareConfiguration mCompareConfiguration =
            new FaceCompareConfiguration.Builder().build();
    /**
     * 创建人脸比对类
     *
     * @param c 上下文句柄
     */
    public FaceComparator(Context c) {
        super(c);
    }

    /**
     * 人脸相似度比对
     *
     * @param inputFrame1 输入原始图片1
     * @param inputFrame2 输入原始图片2
     * @param callback    用户回调方法
     * @return 返回值 JSON对象，解析得到相似度和比对状态
     */
    @Deprecated
    public JSONObject faceCompare(Frame inputFrame1, Frame inputFrame2, IVisionCallback callback) {
        HiAILog.d(TAG, "faceCompare");
        // checkFrame code 211 selects the frame's target bitmap and 210 its plain bitmap; any
        // other code is returned at once as a JSON result code.
        int checkFrameResult = this.checkFrame(inputFrame1);
        Bitmap inputBitmap1;
        if (checkFrameResult == 211) {
            inputBitmap1 = inputFrame1.getTargetBitmap();
        } else {
            if (checkFrameResult != 210) {
                return this.assemblerResultCode(checkFrameResult);
            }
            inputBitmap1 = inputFrame1.getBitmap();
        }
        checkFrameResult = this.checkFrame(inputFrame2);
        Bitmap inputBitmap2;
        if (checkFrameResult == 211) {
            inputBitmap2 = inputFrame2.getTargetBitmap();
        } else {
            if (checkFrameResult != 210) {
                return this.assemblerResultCode(checkFrameResult);
            }
            inputBitmap2 = inputFrame2.getBitmap();
        }

        // Once both bitmaps have been chosen, they are recycled on this failure exit and on every
        // later exit.
        int status = this.prepare();
        if (status != 0) {
            HiAILog.e(TAG, "Can't start engine, try restart app, status " + status);
            recycleBitmap(inputFrame1, inputBitmap1, inputFrame2, inputBitmap2);
            return this.assemblerResultCode(status);
        }
        // With the plugin service present, the bitmaps are wrapped in fresh frames and compared
        // through the VisionImage path, so the caller's IVisionCallback is not used in this
        // branch.
        if (sPluginServiceFlag) {
            HiAILog.e(TAG, "faceCompareNew sPluginServiceFlag " + sPluginServiceFlag);
            Frame selectedFrame1 = new Frame();
            selectedFrame1.setBitmap(inputBitmap1);
            Frame selectedFrame2 = new Frame();
            selectedFrame2.setBitmap(inputBitmap2);
            JSONObject newResult = faceCompareNew(selectedFrame1, selectedFrame2);
            recycleBitmap(inputFrame1, inputBitmap1, inputFrame2, inputBitmap2);
            return newResult;
        }
        Feature feature = new Feature();
        // The detect type is the same value that getEngineType returns.
        feature.addDetectType(65538);
        feature.setParameters(this.getGson().toJson(mFaceCompareConfiguration));

        AnnotateResult annotateResult;
        try {
            annotateResult = this.service.visionCompareFace(inputBitmap1, inputBitmap2, feature, callback);
            // A null AnnotateResult falls through to result code 101, as do remote errors and JSON
            // parsing errors.
            if (annotateResult != null) {
                recycleBitmap(inputFrame1, inputBitmap1, inputFrame2, inputBitmap2);
                return new JSONObject(annotateResult.getResult());
            }
        } catch (RemoteException e) {
            HiAILog.e(TAG, "faceCompare error: " + e.getMessage());
        } catch (JSONException e) {
            HiAILog.e(TAG, "faceCompare json error: " + e.getMessage());
        }
        recycleBitmap(inputFrame1, inputBitmap1, inputFrame2, inputBitmap2);
        HiAILog.d(TAG, "faceCompare result is null ");
        return this.assemblerResultCode(101);
    }

    /**
     * Hands each frame and its chosen bitmap to the inherited recyclerBitmap, first frame first.
     */
    private void recycleBitmap(Frame inputFrame1, Bitmap inputBitmap1, Frame inputFrame2,
                               Bitmap inputBitmap2) {
        {
            this.recyclerBitmap(inputFrame1, inputBitmap1);
            this.recyclerBitmap(inputFrame2, inputBitmap2);
        }
    }

    /**
     * Bridges the Frame API to the status-code API. On status 0 it builds resultCode 0 plus a
     * faceCompare entry holding the Gson JSON string of the result, which is the layout
     * convertResult reads back. Any other status becomes an assembled result code, and a JSON
     * failure becomes 101.
     */
    private JSONObject faceCompareNew(Frame frame1, Frame frame2) {
        FaceCompareResult faceCompareResult = new FaceCompareResult();
        // Passing a null callback makes this a synchronous call, so the result object is filled
        // before the status comes back.
        int faceCompareStatus = faceCompare(VisionImage.fromBitmap(frame1.getBitmap()),
                VisionImage.fromBitmap(frame2.getBitmap()), faceCompareResult, null);

        if (faceCompareStatus == 0) {
            JSONObject object = new JSONObject();
            Gson gson = getGson();
            try {
                object.put("resultCode", faceCompareStatus);
                object.put("faceCompare", gson.toJson(faceCompareResult));
                return object;
            } catch (JSONException e) {
                HiAILog.e(TAG, "convert json error");
                return this.assemblerResultCode(101);
            }
        } else {
            return this.assemblerResultCode(faceCompareStatus);
        }
    }

    /**
     * Fallback for a service without the plugin. It runs the deprecated JSON call with no callback
     * and reads its result code, then delivers the parsed result either into compareResult or
     * through the callback. A nonzero code is returned and, when a callback exists, also reported
     * through onError.
     */
    private int faceCompareOld(VisionImage inputImage1, VisionImage inputImage2,
                               FaceCompareResult compareResult, VisionCallback<FaceCompareResult> callback) {
        HiAILog.i(TAG, "New faceCompare detector in old rom");
        int result;
        Frame frame1 = new Frame();
        frame1.setBitmap(inputImage1.getBitmap());
        Frame frame2 = new Frame();
        frame2.setBitmap(inputImage2.getBitmap());
        JSONObject object = faceCompare(frame1, frame2, null);
        result = this.getResultCode(object);
        if (result != 0) {
            HiAILog.e(TAG, "Detect from non-plugin interface failed. result: " + result);
            if (callback == null) {
                return result;
            }
            callback.onError(result);
            return result;
        }
        HiAILog.i(TAG, "Detect from non-plugin interface successfully");
        // Without a callback the fields are copied into the caller's compareResult; faceCompare
        // guarantees it is non-null here, because at least one of the two outputs must be set.
        if (callback == null) {
            FaceCompareResult tempResult = convertResult(object);
            // A missing or unparsable faceCompare entry is reported as 101.
            if (tempResult == null) {
                return 101;
            } else {
                compareResult.setSamePerson(tempResult.isSamePerson());
                compareResult.setSocre(tempResult.getSocre());
                return result;
            }
        } else {
            FaceCompareResult tempResult = convertResult(object);
            if (tempResult == null) {
                callback.onError(101);
                return 101;
            }
            callback.onResult(tempResult);
        }
        return 0;
    }

    /**
     * 人脸比对
     *
     * @param inputImage1  输入图片1
     * @param inputImage2  输入图片2
     * @param compareResult 比对结果
     * @param callback      用户回调方法
     * @return 返回值 结果状态码
     */
    public int faceCompare(VisionImage inputImage1, VisionImage inputImage2,
                           FaceCompareResult compareResult, VisionCallback<FaceCompareResult> callback) {
        HiAILog.i(TAG, "faceCompare detector in plugin apk");
        // Both images must check as 210, and at least one output, compareResult or callback, must
        // be given. Otherwise 200 is returned and, if a callback exists, also sent to it.
        int status1 = checkVisionImage(inputImage1, false);
        int status2 = checkVisionImage(inputImage2, false);
        if (status1 == 210 && status2 == 210 &&
                (compareResult != null || callback != null)) {
            // prepare must succeed before sPluginServiceFlag is read to choose the back end.
            int status = this.prepare();
            if (status != 0) {
                return status;
            }
            if (!sPluginServiceFlag) {
                return faceCompareOld(inputImage1, inputImage2, compareResult, callback);
            }
            return waitResultCode(inputImage1, inputImage2, compareResult, callback);
        } else {
            HiAILog.e(TAG, "Input image or bitmap or compareResult and compareCallback is null");
            if (callback != null) {
                callback.onError(200);
            }
            return 200;
        }
    }

    /**
     * 合并服务返回的状态码与回调结果码，成功时拷贝比对结果
     */
    private int filter(int status, final int[] filterResult, FaceCompareResult compareResult,
                       FaceCompareResult tempCompareResult) {
        // Worked cases: status 0 with filterResult {0} copies the score and same-person flag and
        // returns 0. Status 0 with filterResult still {-1}, as when no listener method has run,
        // returns -1. Status 0 with an error code stored by onError returns that code. A nonzero
        // status is returned unchanged, and compareResult is left untouched.
        if (status == 0) {
            if (filterResult[0] != 0) {
                return filterResult[0];
            }
            compareResult.setSamePerson(tempCompareResult.isSamePerson());
            compareResult.setSocre(tempCompareResult.getSocre());
        }
        return status;
    }

    private int waitResultCode(VisionImage inputImage1, VisionImage inputImage2,
                               FaceCompareResult compareResult, VisionCallback<FaceCompareResult> callback) {
        // A non-null callback selects asynchronous mode, in which the listener forwards results
        // directly and the returned value is only the request status.
        boolean isAsync = callback != null;
        Bitmap targetBitmap1 = getTargetBitmap(inputImage1);
        Bitmap targetBitmap2 = getTargetBitmap(inputImage2);
        Bitmap[] bitmaps = {targetBitmap1, targetBitmap2};
        // Both target bitmaps go into the configuration's Bundle under bitmap_input, first image
        // first.
        Bundle bundle = mCompareConfiguration.getParam();
        bundle.putParcelableArray("bitmap_input", bitmaps);
        return getFilterResult(compareResult, callback, isAsync, bundle);
    }

    private int getFilterResult(FaceCompareResult compareResult, VisionCallback<FaceCompareResult> callback, boolean isAsync, Bundle bundle) {
        // The lock and condition are passed to getResult inside VisionParam with a 5000 ms bound,
        // and in synchronous mode the listener signals this same pair.
        final Lock lock = new ReentrantLock();
        final Condition condition = lock.newCondition();
        final FaceCompareResult tempCompareResult = new FaceCompareResult();
        // A one-element array lets the anonymous listener write the outcome; -1 means no listener
        // method has set it yet.
        final int[] filterResult = {-1};

        final IHiAIVisionCallback listener = new IHiAIVisionCallback.Stub() {
            @Override
            public void onResult(Bundle parameter) throws RemoteException {
                HiAILog.d(TAG, "FaceComparator onResult");
                tempCompareResult.setSamePerson(parameter.getBoolean("face_cmp_same_person"));
                tempCompareResult.setSocre(parameter.getFloat("face_cmp_score"));
                // The code is set before signalling, so by the time the waiter is signalled the
                // outcome already reads as success.
                filterResult[0] = 0;
                if (isAsync) {
                    callback.onResult(tempCompareResult);
                } else {
                    FaceComparator.this.signal(lock, condition);
                    HiAILog.d(TAG, "FaceComparator nofity All end");
                }
            }

            @Override
            public void onError(int errorCode) throws RemoteException {
                HiAILog.d(TAG, "FaceComparator onError");
                filterResult[0] = errorCode;
                if (isAsync) {
                    callback.onError(errorCode);
                } else {
                    FaceComparator.this.signal(lock, condition);
                }
            }

            @Override
            public void onInfo(Bundle parameter) throws RemoteException {
                HiAILog.d(TAG, "FaceComparator onInfo");
            }
        };

        VisionParam visionParam = new VisionParam(lock, condition, 5000,
                TimeUnit.MILLISECONDS);

        int status = getResult(isAsync, bundle, mCompareConfiguration.getProcessMode(), listener, visionParam);
        // Asynchronous calls return the raw status; synchronous calls merge it with the listener
        // outcome through filter.
        return isAsync ? status : filter(status, filterResult, compareResult, tempCompareResult);
    }

    /**
     * 获取人脸比对结果
     *
     * @param faceCompareResult 接口返回结果JSONObject
     * @return compareResult 人脸比对结果
     */
    public FaceCompareResult convertResult(JSONObject faceCompareResult) {
        if (faceCompareResult == null) {
            HiAILog.e(TAG, "FaceComparator convertResult object is null ");
            return null;
        }
        if (!faceCompareResult.has("faceCompare")) {
            HiAILog.e(TAG, "convertResult no face compare result ");
            return null;
        }

        Gson gson = this.getGson();
        String result = "";
        try {
            result = faceCompareResult.getString("faceCompare");
        } catch (JSONException e) {
            HiAILog.e(TAG, "get json string error: " + e.getMessage());
            return null;
        }
        if (result != null) {
            return gson.fromJson(result, FaceCompareResult.class);
        } else {
            HiAILog.d(TAG, "There is result for face compare!!! ");
            return null;
        }
    }

    public void setFaceCompareConfiguration(FaceConfiguration faceCompareConfiguration) {
        this.mFaceCompareConfiguration = faceCompareConfiguration;
    }

    @Override
    protected List<PluginRequest> getPluginRequest() {
        // getAPIID returns the same id, and the list holds exactly this one request.
        PluginRequest request = new PluginRequest(658483);
        List<PluginRequest> requestList = new ArrayList<>(1);
        requestList.add(request);
        return requestList;
    }

    @Override
    protected int getAPIID() {
        return 658483;
    }

    @Override
    public int getEngineType() {
        return 65538;
    }

    /**
     * Replacing this configuration changes the Bundle and process mode used by later plugin-path
     * calls; the legacy path reads mFaceCompareConfiguration instead.
     */
    public void setConfiguration(FaceCompareConfiguration configuration) {
        this.mCompareConfiguration = configuration;
    }

    @Override
    public FaceCompareConfiguration getConfiguration() {
        return mCompareConfiguration;
    }
}
