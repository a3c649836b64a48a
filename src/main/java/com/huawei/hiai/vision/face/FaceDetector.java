/*
 * Wraps a face-detection engine and a face-rating step behind synchronous and callback-driven
 * calls, built on VisionBase's prepare, release and result waiting. When sPluginServiceFlag is
 * set, detect(VisionImage, ...) puts the bitmap and the JSON configuration into a Bundle, passes
 * it with a callback stub to getResult, and waits on a lock and condition for up to 5000 ms.
 * Otherwise the deprecated Frame overload calls service.visionDetectFaces and returns JSON. The
 * two detect overloads call each other (detectOld builds a Frame, detectNew builds a VisionImage),
 * so the flag decides which route does the work. pluginId and typeFaceDetect are mutable state
 * that switches between detection and rating values and is read by getEngineType, getAPIID and
 * getPluginRequest, so the order of calls matters.
 */
package com.huawei.hiai.vision.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.vision.common.IHiAIVisionCallback;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.visionkit.IVisionCallback;
import com.huawei.hiai.vision.visionkit.common.EngineInfo;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.common.VisionParam;
import com.huawei.hiai.vision.visionkit.face.Face;
import com.huawei.hiai.vision.visionkit.face.FaceConfiguration;
import com.huawei.hiai.vision.visionkit.face.FaceDetectConfiguration;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 脸部检测工具类，用于设置参数，获取结果。
 *
 */
public class FaceDetector extends VisionBase {
    /**
     * Only seeds faceRatingVersion; getFaceRatingVersion asks the engine instead of reading this
     * value.
     */
    private static final int VERSION_CODE = 2;

    private static final String TAG = "FaceDetector";

    /**
     * Mutable plugin id read by getPluginRequest and getAPIID. detect resets it to 658463,
     * detectFaceRating sets it to 658474, getPluginRequest sets it to 658474 for face type 1, and
     * getAvailability falls back to 658464.
     */
    private int pluginId = 658463;

    /**
     * Engine type returned by getEngineType when face type is not 1. detectFaceRating switches it
     * to 65543, and runFaceRating restores 65537 only when rating is configured.
     */
    private int typeFaceDetect = 65537;

    /**
     * The three index constants fix the slot order of the "face_params" float array: face ratio,
     * then face top ratio, then aspect ratio.
     */
    private static final int PARAMS_INDEX_ZERO = 0;

    private static final int PARAMS_INDEX_FIRST = 1;

    private static final int PARAMS_INDEX_SECOND = 2;

    /**
     * Length of the "face_params" array built in getRunFaceRatingBundle.
     */
    private static final int PARAMS_NUM = 3;

    /**
     * checkLandmark rejects any face whose landmark count is not exactly this value.
     */
    private static final int LANDMARK_POINTS_NUM = 5;

    private int faceRatingVersion = VERSION_CODE;

    /**
     * 识图引擎配置对象
     */
    FaceDetectConfiguration mVisionConfiguration = new FaceDetectConfiguration.Builder().build();

    /**
     * Serialized with Gson into the Feature parameters on the service route and into
     * "face_configuration" on the plugin route; setFaceConfiguration replaces it.
     */
    private FaceConfiguration mFaceConfiguration = new FaceConfiguration();

    /**
     * public construct method
     *
     * @param context the context of callers
     */
    public FaceDetector(Context context) {
        super(context);
    }

    /**
     * 接口说明： 调用成功后，通过此接口可返回脸部图片识别评分算法的版本。
     * <p>
     * 异常说明: 该接口为同步接口，获取引擎信息失败返回101
     *
     * @return 引擎版本信息
     */
    public int getFaceRatingVersion() {
        // Returns the engine's version, or 101 when the base class supplies no engine info.
        EngineInfo engineInfo = getEngineInfo();
        if (engineInfo != null) {
            return engineInfo.getVersion();
        }
        return 101;
    }

    /**
     * 获取引擎类型
     *
     * @return 引擎类型
     */
    @Override
    protected int getEngineType() {
        // Face type 1 always selects engine type 65543; otherwise the current typeFaceDetect is
        // used, which may still hold the rating value left by detectFaceRating.
        if (mVisionConfiguration.getFaceType() == 1) {
            return 65543;
        } else {
            return typeFaceDetect;
        }
    }

    /**
     * Face detection type.
     *
     * @param frame the input frame
     * @param callback the instance of detection result callback.
     * @return face detection result.
     * @deprecated plugin service instead,recommended use {@link #detect(VisionImage, List, VisionCallback)}
     */
    @Deprecated
    public JSONObject detect(final Frame frame, IVisionCallback callback) {
        HiAILog.d(TAG, "face detector");
        Bitmap inputBitmap;

        // checkFrame picks the input: 211 uses the frame's target bitmap, 210 uses its plain
        // bitmap, and any other code is returned wrapped as a JSON result.
        int checkResult = checkFrame(frame);
        if (checkResult == 211) {
            inputBitmap = frame.getTargetBitmap();
        } else if (checkResult == 210) {
            inputBitmap = frame.getBitmap();
        } else {
            HiAILog.w(TAG, "face detect INPUT VALID");
            return assemblerResultCode(checkResult);
        }
        // start engine
        checkResult = prepare();
        if (checkResult != 0) {
            HiAILog.e(TAG, "Can't start engine, try restart app, status " + checkResult);
            recyclerBitmap(frame, inputBitmap);
            return assemblerResultCode(checkResult);
        }
        // The plugin route re-enters detect(VisionImage, ...) with frame.getBitmap() and no
        // callback, so the callback argument is not used there.
        if (sPluginServiceFlag) {
            return detectNew(frame);
        }
        try {
            // The Feature carries detect type 65537 plus the Gson JSON of mFaceConfiguration. The
            // service receives the caller's callback directly.
            Feature feature = new Feature();
            feature.addDetectType(65537);
            feature.setParameters(getGson().toJson(mFaceConfiguration));
            AnnotateResult annotateResult = service.visionDetectFaces(inputBitmap, feature, callback);
            // The input bitmap is recycled as soon as the service returns, before the result is
            // parsed.
            recyclerBitmap(frame, inputBitmap);
            if (annotateResult != null && annotateResult.getResult() != null) {
                float scale = frame.getScale();
                // The frame's scale is undone on the coordinates. Example: a frame scaled by 0.5
                // has its face coordinates multiplied by 1 / 0.5 = 2. A scale of 1 or a
                // non-positive scale leaves the JSON unchanged.
                if (scale != 1.0f && scale > 0.0f) {
                    return scaleResult(new JSONObject(annotateResult.getResult()), 1.0f / scale);
                }
                return new JSONObject(annotateResult.getResult());
            }
            HiAILog.e(TAG, "get null result from service");
            return assemblerResultCode(101);
        } catch (RemoteException e) {
            HiAILog.e(TAG, "face detector error: " + e.getMessage());
        } catch (JSONException e) {
            HiAILog.e(TAG, "face detector result convert json error: " + e.getMessage());
        }
        // Reached after a RemoteException or JSONException is caught; both end as result code 101.
        recyclerBitmap(frame, inputBitmap);
        return assemblerResultCode(101);
    }

    /**
     * 接口说明： 调用成功后，通过此接口可检测图片中的人脸信息。
     *
     * @param image the image will be detect.
     * @param faces the list of faces that used to store the detection result.
     * @param callback the instance of detection result callback, null for synchronous detection.
     * @return 脸部检测结果
     */
    public int detect(VisionImage image, List<Face> faces, VisionCallback<List<Face>> callback) {
        HiAILog.d(TAG, "face detector in plugin apk");
        // Restores the detection plugin id and engine type, which detectFaceRating or
        // getAvailability may have changed on this instance.
        pluginId = 658463;
        typeFaceDetect = 65537;
        boolean isAsyn = false;
        int checkResult = 200;

        // check callback
        if (callback != null) {
            // A non-null callback makes the call asynchronous, so results and errors go to the
            // callback instead of the faces list.
            isAsyn = true;
        }

        // check image
        if (image == null) {
            HiAILog.e(TAG, "image is null");
            if (callback != null) {
                callback.onError(checkResult);
            }
            // A null image yields 200, both returned and, when a callback exists, reported to it.
            return checkResult;
        }

        // checkPrepareResult has already reported a failure to the callback.
        checkResult = checkPrepareResult(image, faces, callback, isAsyn);
        HiAILog.d(TAG, "prepare result code = " + checkResult);
        if (checkResult != 0) {
            return checkResult;
        }
        if (!sPluginServiceFlag) {
            return detectOld(image, faces, callback);
        } else {
            return runEngine(image, faces, callback, isAsyn);
        }
    }

    /**
     * Runs detection on the plugin engine. The callback stub and getResult share one lock,
     * condition and 5000 ms timeout, and the stub writes its outcome into the one-element
     * resultCodeArr, where -1 means it has not reported.
     */
    private int runEngine(VisionImage image, List<Face> faces, VisionCallback<List<Face>> callback, boolean isAsyn) {
        int[] resultCodeArr = new int[1];
        resultCodeArr[0] = -1;
        Lock lock = new ReentrantLock();
        Condition condition = lock.newCondition();
        List<Face> asyncFaces = new ArrayList<>(0);
        // With rating enabled, a mutable ARGB_8888 copy of the input bitmap is kept for the later
        // rating call; otherwise no copy is made.
        VisionImage oldVisionImage = mVisionConfiguration.getIsNeedRating() ? VisionImage.fromBitmap(image.getBitmap().copy(Bitmap.Config.ARGB_8888, true)) : null;
        IHiAIVisionCallback iCallback = getVisionCallback(oldVisionImage, asyncFaces, callback,
                new VisionParam(lock, condition, 5000, TimeUnit.MILLISECONDS), resultCodeArr);
        Bundle data = getFaceDetectRunBundle(image, iCallback);
        int resultCode = getResult(isAsyn, data, mVisionConfiguration.getProcessMode(), iCallback,
                new VisionParam(lock, condition, 5000, TimeUnit.MILLISECONDS));
        HiAILog.d(TAG, "runEngine, resultCode = " + resultCode + ", resultCodeArr[0] = " + resultCodeArr[0]);
        if (isAsyn) {
            // In async mode the outcome reaches the callback, so getResult's 700 is reported as 0
            // and any other code is passed through.
            return resultCode != 700 ? resultCode : 0;
        } else if (resultCode != 0) {
            return resultCode;
        } else {
            // In sync mode a zero getResult code is not enough: a non-zero stub code is returned,
            // including -1 when the stub never reported.
            if (resultCodeArr[0] != 0) {
                return resultCodeArr[0];
            }
            if (mVisionConfiguration.getIsNeedRating()) {
                // Rates the detected faces on the copied image; needRating appends the rated faces
                // to the caller's list.
                int ratingCode = needRating(oldVisionImage, faces, asyncFaces, callback, isAsyn);
                HiAILog.d(TAG, "need rating code = " + ratingCode);
                return ratingCode;
            } else {
                HiAILog.d(TAG, "runEngine, not need rating");
                // Without rating, the faces collected by the stub, already rescaled, are copied
                // into the caller's list.
                faces.addAll(asyncFaces);
                return 0;
            }
        }
    }

    /**
     * Returns 200 when the image check does not give 210 or when both faces and callback are null,
     * and otherwise returns the prepare status. Failures go to the callback only in async mode.
     */
    private int checkPrepareResult(VisionImage image, List<Face> faces, VisionCallback<List<Face>> callback, boolean isAsyn) {
        int checkResult = 200;
        if (checkVisionImage(image, false) != 210 || (faces == null
                && callback == null)) {
            if (isAsyn) {
                callback.onError(checkResult);
            }
            return checkResult;
        }

        // start engine
        checkResult = prepare();
        if (checkResult != 0) {
            if (isAsyn) {
                callback.onError(checkResult);
            }
            return checkResult;
        }
        return 0;
    }

    /**
     * Releases the detection engine first so that detectFaceRating can prepare the rating plugin.
     * Detected faces are the rating input and ratingFaces the output, which is copied into faces
     * only in sync mode. With no detected faces it adds nothing and returns the release status.
     */
    private int needRating(VisionImage image, List<Face> faces, List<Face> asyncFaces, VisionCallback<List<Face>> callback, boolean isAsyn) {
        HiAILog.d(TAG, "face detect need rating");
        List<Face> ratingFaces = new ArrayList<>(0);
        int status = release();
        if (status != 0) {
            return status;
        }
        if (asyncFaces != null && asyncFaces.size() != 0) {
            HiAILog.d(TAG, "asyncFaces is not null and empty");
            status = detectFaceRating(image, asyncFaces, ratingFaces, callback);
            if (!isAsyn) {
                faces.addAll(ratingFaces);
            }
        } else {
            HiAILog.d(TAG, "asyncFaces is empty");
            faces.addAll(asyncFaces);
        }
        return status;
    }

    /**
     * Returns resultObj unchanged if the faces cannot be parsed, if resultCode is missing or
     * non-zero, or if the rebuilt JSON fails. Otherwise it returns a new object with resultCode 0
     * and the scaled faces.
     */
    private JSONObject scaleResult(JSONObject resultObj, float scale) {
        List<Face> faces = convertResult(resultObj);
        if (faces == null) {
            HiAILog.e(TAG, "faces is null, return original result");
            return resultObj;
        }
        for (Face face : faces) {
            face.doScale(scale);
        }
        int resultCode;
        try {
            resultCode = resultObj.getInt("resultCode");
        } catch (JSONException e) {
            HiAILog.e(TAG, "resizeResult faces result error: " + e.getMessage());
            return resultObj;
        }
        if (resultCode != 0) {
            return resultObj;
        }
        JSONObject scaleObj = new JSONObject();
        Gson gson = getGson();
        try {
            scaleObj.put("resultCode", 0);
            scaleObj.put("faces", new JSONArray(gson.toJson(faces)));
            return scaleObj;
        } catch (JSONException e) {
            HiAILog.e(TAG, "resizeResult faces result error: " + e.getMessage());
            return resultObj;
        }
    }

    /**
     * 将result中的人脸信息转为Face列表.
     *
     * @param result 脸部检测结果.
     * @return Face列表.
     */
    public List<Face> convertResult(JSONObject result) {
        // Every failure path (null input, no "faces" key, JSONException) returns an empty
        // immutable list instead of null.
        if (result == null) {
            HiAILog.e(TAG, "convertResult object is null ");
            return Collections.emptyList();
        }
        if (!result.has("faces")) {
            HiAILog.e(TAG, "convertResult no faces result ");
            return Collections.emptyList();
        }
        Gson gson = getGson();
        try {
            String facesStr = result.getString("faces");
            if (facesStr != null) {
                // Gson parses the string value of "faces" as a JSON array of Face objects.
                return gson.fromJson(facesStr, new TypeToken<List<Face>>() {
                }.getType());
            } else {
                HiAILog.d(TAG, "There is no face in the object(result)");
                return Collections.emptyList();
            }
        } catch (JSONException exception) {
            HiAILog.e(TAG, "face detect get json string error: " + exception.getMessage());
            return Collections.emptyList();
        }
    }

    /**
     * 设置FaceConfiguration对象.
     *
     * @param faceConfiguration face configuration.
     */
    public void setFaceConfiguration(FaceConfiguration faceConfiguration) {
        mFaceConfiguration = faceConfiguration;
    }

    /**
     * 获取插件请求列表
     *
     * @return 插件请求列表
     */
    @Override
    protected List<PluginRequest> getPluginRequest() {
        // For face type 1, pluginId is set to 658474, and that value persists on this instance.
        if (mVisionConfiguration.getFaceType() == 1) {
            pluginId = 658474;
        }
        // face plugin
        PluginRequest request = new PluginRequest(pluginId);
        List<PluginRequest> requestList = new ArrayList<>(1);
        requestList.add(request);

        // rating plugin
        if (mVisionConfiguration.getIsNeedRating() && mVisionConfiguration.getFaceType() == 0) {
            PluginRequest requestRating = new PluginRequest(658474);
            requestList.add(requestRating);
        }
        return requestList;
    }

    /**
     * 设置FaceDetectConfiguration对象.
     *
     * @param visionConfiguration face configuration.
     */
    public void setConfiguration(FaceDetectConfiguration visionConfiguration) {
        // The replacement is read on the next call for engine type, plugin requests, rating and
        // process mode.
        mVisionConfiguration = visionConfiguration;
    }

    @Override
    public FaceDetectConfiguration getConfiguration() {
        return mVisionConfiguration;
    }

    @Override
    protected int getAPIID() {
        // Face type 1 always reports 658474, whatever pluginId currently holds.
        if (mVisionConfiguration.getFaceType() == 1) {
            return 658474;
        }
        return pluginId;
    }

    /**
     * Used when sPluginServiceFlag is false, so the Frame overload it calls takes the service
     * route; no callback is passed to that overload. Errors are returned and, when a callback
     * exists, also reported to it.
     */
    private int detectOld(VisionImage image, List<Face> faces, VisionCallback<List<Face>> callback) {
        Frame frame = new Frame();
        frame.setBitmap(image.getBitmap());
        JSONObject result = detect(frame, null);
        int resultCode = getResultCode(result);
        if (resultCode != 0) {
            HiAILog.e(TAG, "face detect from non-plugin interface failed. result: " + resultCode);
            if (callback == null) {
                return resultCode;
            } else {
                callback.onError(resultCode);
                return resultCode;
            }
        }
        HiAILog.i(TAG, "face detect from non-plugin interface successfully");
        if (callback == null) {
            try {
                // A missing "faces" key throws JSONException, which is turned into 101.
                faces.addAll(getGson().fromJson(result.get("faces").toString(), new TypeToken<List<Face>>()
                {
                }.getType()));
            } catch (JSONException exception) {
                HiAILog.e(TAG, "face detect json parse error");
                return 101;
            }
        } else {
            try {
                callback.onResult(getGson().fromJson(result.get("faces").toString(), new TypeToken<List<Face>>()
                {
                }.getType()));
            } catch (JSONException exception) {
                HiAILog.e(TAG, "face detect json parse error");
                callback.onError(101);
                return 101;
            }
            return 0;
        }
        // Only reached on success, so this returns 0.
        return resultCode;
    }

    /**
     * Gives the plugin route the same JSON shape as the service route: {"resultCode": 0, "faces":
     * [...]} on success, or a wrapped error code.
     */
    private JSONObject detectNew(Frame frame) {
        List<Face> faces = new ArrayList<>(0);
        int status = detect(VisionImage.fromBitmap(frame.getBitmap()), faces, null);
        JSONObject result;
        if (status == 0) {
            result = new JSONObject();
            Gson gson = getGson();
            try {
                result.put("resultCode", status);
                result.put("faces", new JSONArray(gson.toJson(faces)));
            } catch (JSONException exception) {
                HiAILog.e(TAG, "face detect convert json error");
                return assemblerResultCode(101);
            }
        } else {
            return assemblerResultCode(status);
        }
        return result;
    }

    /**
     * 接口说明： 调用成功后，通过此接口可检测脸部图片的评分信息。
     *
     * @param image the image will be detect.
     * @param face the list of faces that used to store the result.
     * @param ratingfaces the list of faces that used to store the detection result.
     * @param callback the instance of detection result callback.
     * @return 脸部识别结果
     */
    public int detectFaceRating(VisionImage image, List<Face> face, List<Face> ratingfaces,
        VisionCallback<List<Face>> callback) {
        HiAILog.d(TAG, "face score detector in plugin apk");
        // Points plugin id and engine type at the rating values before prepare, so the prepared
        // engine is the rating engine.
        pluginId = 658474;
        typeFaceDetect = 65543;
        boolean isAsyn = false;
        int resultCode = 200;
        // check callback
        if (callback != null) {
            isAsyn = true;
        }
        // check image
        if (image == null) {
            HiAILog.e(TAG, "image is null");
            if (callback != null) {
                callback.onError(resultCode);
            }
            return resultCode;
        }

        // check rating input
        resultCode = checkFace(face, ratingfaces, image, isAsyn);
        HiAILog.d(TAG, "checkFace resultCode = " + resultCode);
        if (resultCode != 210) {
            if (callback != null) {
                callback.onError(resultCode);
            }
            return resultCode;
        }

        // start engine
        resultCode = prepare();
        HiAILog.d(TAG, "prepare result = " + resultCode);
        if (resultCode != 0) {
            if (callback != null) {
                callback.onError(resultCode);
            }
            return resultCode;
        }

        return runFaceRating(image, face, ratingfaces, callback, isAsyn);
    }

    /**
     * The rating stub fills runRatingFaces and resultCodeArr, where -1 means it has not reported;
     * the wait uses a fresh lock and condition.
     */
    private int runFaceRating(VisionImage image, List<Face> face, List<Face> ratingfaces,
            VisionCallback<List<Face>> callback, boolean isAsyn) {
        List<Face> runRatingFaces = new ArrayList<>(0);
        int resultWait;
        Lock lock = new ReentrantLock();
        Condition condition = lock.newCondition();
        int[] resultCodeArr = new int[1];
        resultCodeArr[0] = -1;
        IHiAIVisionCallback iCallback = getFaceRatingVisionCallback(runRatingFaces, callback, lock, condition,
                resultCodeArr);

        Bundle data = getRunFaceRatingBundle(image, face, iCallback);

        resultWait = getResultWait(lock, condition, isAsyn, data, iCallback);
        HiAILog.d(TAG, "runFaceRating: resultWait = " + resultWait);

        if (resultWait != 0) {
            return resultWait;
        }

        // With rating configured, the rating engine is released and the detection ids are
        // restored, so the next detection prepares the right plugin.
        if (mVisionConfiguration.getIsNeedRating()) {
            resultWait = release();
            if (resultWait != 0) {
                return resultWait;
            }
            pluginId = 658463;
            typeFaceDetect = 65537;
        }

        // A stub that never reported and left no faces gives 102, with the input faces copied
        // unrated. Otherwise the rated faces are appended and the stub's code (0 or an error) is
        // returned.
        if (resultCodeArr[0] == -1 && runRatingFaces.size() == 0) {
            ratingfaces.addAll(face);
            return 102;
        } else {
            ratingfaces.addAll(runRatingFaces);
            return resultCodeArr[0];
        }
    }

    /**
     * Thin wrapper over getResult with the configured process mode and a 5000 ms wait.
     */
    private int getResultWait(Lock lock, Condition condition, boolean isAsyn, Bundle data,
        IHiAIVisionCallback iCallback) {
        int resultWait;

        resultWait = getResult(isAsyn, data, mVisionConfiguration.getProcessMode(), iCallback,
                new VisionParam(lock, condition, 5000, TimeUnit.MILLISECONDS));
        return resultWait;
    }

    /**
     * Checks the image first, then requires ratingfaces only in sync mode and a non-empty face
     * list. It returns the first failing code from the per-face rect and landmark checks.
     */
    private int checkFace(List<Face> face, List<Face> ratingfaces, VisionImage image, boolean isAsyn) {
        int resultCode;
        resultCode = checkVisionImage(image, false);

        if (resultCode != 210) {
            HiAILog.e(TAG, "Input bitmap is null");
            return 200;
        }

        if (ratingfaces == null && !isAsyn) {
            return 200;
        }

        if (face == null || face.size() == 0) {
            return 200;
        }

        for (Face faceInfo : face) {
            resultCode = checkFaceRect(faceInfo, image.getBitmap().getWidth(),
                    image.getBitmap().getHeight());
            if (resultCode != 210) {
                return resultCode;
            }
            resultCode = checkLandmark(faceInfo.getLandmarks(), image.getBitmap().getWidth(),
                    image.getBitmap().getHeight());
            if (resultCode != 210) {
                return resultCode;
            }
        }
        return 210;
    }

    /**
     * Accepts a rect only if it exists, has positive width and height, has a non-negative origin,
     * is no larger than the bitmap, and has its top-left corner inside the bitmap or on its edge.
     */
    private int checkFaceRect(Face face, int bitmapWidth, int bitmapHeight) {
        if (face.getFaceRect() == null) {
            HiAILog.e(TAG, "no face info");
            return 200;
        }

        if (face.getFaceRect().getWidth() <= 0 || face.getFaceRect().getHeight() <= 0
                || face.getFaceRect().getLeft() < 0 || face.getFaceRect().getTop() < 0) {
            return 200;
        }

        if (face.getFaceRect().getLeft() == 0 && face.getFaceRect().getTop() == 0
                && face.getFaceRect().getWidth() == 0 && face.getFaceRect().getHeight() == 0) {
            return 200;
        }

        // Size and origin are checked separately. Example: on a 100x80 bitmap, left 90 with width
        // 50 passes both checks.
        if (face.getFaceRect().getWidth() > bitmapWidth || face.getFaceRect().getHeight() > bitmapHeight) {
            return 200;
        }
        if (face.getFaceRect().getTop() > bitmapHeight || face.getFaceRect().getLeft() > bitmapWidth) {
            return 200;
        }
        return 210;
    }

    /**
     * Needs exactly LANDMARK_POINTS_NUM landmarks, each with a position whose x lies in [0, width]
     * and y lies in [0, height], bounds included.
     */
    private int checkLandmark(List<FaceLandmark> landmarkList, int bitmapWidth, int bitmapHeight) {
        if (landmarkList == null || landmarkList.size() != LANDMARK_POINTS_NUM) {
            return 200;
        }

        int landmarkSize = landmarkList.size();
        for (int k = 0; k < landmarkSize; k++) {
            if (landmarkList.get(k).getPosition() == null) {
                return 200;
            }
            if (landmarkList.get(k).getPosition().x < 0 || landmarkList.get(k).getPosition().x > bitmapWidth) {
                return 200;
            }
            if (landmarkList.get(k).getPosition().y < 0 || landmarkList.get(k).getPosition().y > bitmapHeight) {
                return 200;
            }
        }
        return 210;
    }

    /**
     * onResult appends the parsed faces to asyncFaces, rescales them and sets the code to 0.
     * onError stores the error code. In sync mode both signal the thread waiting in getResult; in
     * async mode they deliver to the callback.
     */
    private IHiAIVisionCallback getVisionCallback(VisionImage oldImage, List<Face> asyncFaces,
            VisionCallback<List<Face>> callback, VisionParam param, int[] resultCodeArr) {
        return new IHiAIVisionCallback.Stub() {
            @Override
            public void onResult(Bundle data) throws RemoteException {
                HiAILog.i(TAG, "FaceDetector new onResult");
                List<Face> faces = getGson().fromJson(data.getString("faces"), new TypeToken<List<Face>>() {}.getType());
                if (faces == null) {
                    HiAILog.e(TAG, "FaceDetector new no data return");
                    // A missing or null "faces" string parses to null and is treated as zero
                    // faces.
                    faces = new ArrayList<>(0);
                }
                asyncFaces.addAll(faces);
                // Rescales in place to the caller's image coordinates before anyone reads
                // asyncFaces.
                resizeResultNew(asyncFaces);
                resultCodeArr[0] = 0;
                if (callback != null) {
                    // With a callback and rating enabled, the detected faces are rated here on the
                    // copy of the image, and the rating step delivers the rated faces instead.
                    if (!mVisionConfiguration.getIsNeedRating() || asyncFaces.isEmpty()) {
                        callback.onResult(asyncFaces);
                    } else {
                        needRating(oldImage, asyncFaces, asyncFaces, callback, true);
                    }
                } else {
                    signal(param.getLock(), param.getCondition());
                }
            }

            @Override
            public void onError(int errorCode) throws RemoteException {
                HiAILog.e(TAG, "FaceDetector new onError");
                resultCodeArr[0] = errorCode;
                if (callback != null) {
                    callback.onError(errorCode);
                } else {
                    signal(param.getLock(), param.getCondition());
                }
            }

            @Override
            public void onInfo(Bundle data) throws RemoteException {
                // Informational events are only logged.
                HiAILog.d(TAG, "FaceDetector new onError");
            }
        };
    }

    private IHiAIVisionCallback getFaceRatingVisionCallback(List<Face> runRatingFaces, VisionCallback<List<Face>> callback, Lock lock, Condition condition, int[] resultCodeArr) {
        return new IHiAIVisionCallback.Stub() {
            @Override
            public void onResult(Bundle data) throws RemoteException {
                HiAILog.i(TAG, "Facedetector facerating onResult");
                // A missing bundle or "faceRating_info" string counts as failure 101, reported to
                // the callback or signalled to the waiting thread.
                if (data == null || data.getString("faceRating_info") == null) {
                    HiAILog.e(TAG, "Facedetector facerating result is null");
                    resultCodeArr[0] = 101;
                    if (callback != null) {
                        callback.onError(101);
                    } else {
                        signal(lock, condition);
                    }
                    return;
                }
                List<Face> getRatingFaces = getGson().fromJson(data.getString("faceRating_info"), new TypeToken<List<Face>>() {}.getType());
                // An empty rating list counts as failure (101). It is reported to the callback, or
                // wakes the waiting thread when no callback is set.
                if (getRatingFaces.size() == 0) {
                    resultCodeArr[0] = 101;
                    if (callback != null) {
                        callback.onError(101);
                    } else {
                        signal(lock, condition);
                    }
                } else {
                    // Success: the rated faces are stored where runFaceRating reads them, then
                    // delivered or signalled.
                    resultCodeArr[0] = 0;
                    runRatingFaces.addAll(getRatingFaces);
                    if (callback != null) {
                        callback.onResult(runRatingFaces);
                    } else {
                        signal(lock, condition);
                    }

                }
            }

            @Override
            public void onError(int errorCode) throws RemoteException {
                HiAILog.e(TAG, "Facedetector facerating onError");
                resultCodeArr[0] = errorCode;
                if (callback != null) {
                    callback.onError(errorCode);
                } else {
                    signal(lock, condition);
                }
            }

            @Override
            public void onInfo(Bundle data) throws RemoteException {
                HiAILog.d(TAG, "Facedetector facerating onError");
            }
        };
    }

    /**
     * Starts from the configuration's param bundle and adds the bitmap from getTargetBitmap under
     * "bitmap_input", plus mFaceConfiguration as JSON.
     */
    private Bundle getFaceDetectRunBundle(VisionImage image, IHiAIVisionCallback iCallback) {
        Bitmap input;
        Bundle data = mVisionConfiguration.getParam();
        input = getTargetBitmap(image);
        HiAILog.d(TAG, "target bitmap is" + input.getWidth() + " * " + input.getHeight());
        data.putParcelable("bitmap_input", input);

        data.putString("face_configuration", getGson().toJson(mFaceConfiguration));
        return data;
    }

    /**
     * Rating uses the original image bitmap rather than a target bitmap. The bundle also carries
     * the process mode, the input faces as JSON and the three configured ratios. If the image
     * check fails, the param bundle is returned without these inputs.
     */
    private Bundle getRunFaceRatingBundle(VisionImage image, List<Face> face, IHiAIVisionCallback iCallback) {
        Bundle data = mVisionConfiguration.getParam();
        if (checkVisionImage(image, false) != 210) {
            HiAILog.e(TAG, "input image is null");
            return data;
        }
        data.putParcelable("bitmap_input", image.getBitmap());

        float[] params = new float[PARAMS_NUM];
        float faceTopRatio = mVisionConfiguration.getFaceTopRatio();
        float faceRatio = mVisionConfiguration.getFaceRatio();
        float aspectRatio = mVisionConfiguration.getAspectRatio();
        params[PARAMS_INDEX_ZERO] = faceRatio;
        params[PARAMS_INDEX_FIRST] = faceTopRatio;
        params[PARAMS_INDEX_SECOND] = aspectRatio;

        data.putInt("process_mode", mVisionConfiguration.getProcessMode());
        data.putString("face_info", getGson().toJson(face));
        data.putFloatArray("face_params", params);
        return data;
    }

    /**
     * Undoes input scaling using the smaller of the two axis scales. Example: scaleX 0.5 and
     * scaleY 0.25 give a scale of 0.25, so every face is scaled by 4. Nothing changes when both
     * scales are 1.
     */
    final void resizeResultNew(List<Face> faces) {
        HiAILog.d(TAG, "in resizeResultNew");
        if (faces == null) {
            return;
        }
        float scale;

        if (getScaleX() != 1f || getScaleY() != 1f) {
            if (getScaleX() > getScaleY()) {
                scale = getScaleY();
            } else {
                scale = getScaleX();
            }

            for (Face face : faces) {
                face.doScale(1f / scale);
            }
        }
    }

    @Override
    public int getAvailability() {
        int res;
        // check with the current plugin id
        res = super.getAvailability();
        // Checks availability with the current pluginId first and returns at once when it is
        // available.
        if (res == 0) {
            return res;
        }
        // check again with the fallback plugin id
        pluginId = 658464;
        res = super.getAvailability();
        HiAILog.d(TAG, "getAvailability res == " + res);
        return res;
    }
}
