/*
 * Detects human attributes by sending either a bitmap or an NV21 byte array, together with the
 * configuration's distance, age and maximum-face settings, to a remote plugin engine through
 * VisionBase.getResult. Both detect paths first validate the input and prepare the engine. They
 * then build a Bundle from the configuration and pass in a callback that parses the engine's JSON
 * result into HumanAttributesInfo objects. Whether the call runs asynchronously depends only on
 * whether a VisionCallback is given. In the synchronous case, a per-call lock and condition with a
 * 5000 ms wait are handed over in a VisionParam. The callback fills a shared list and a
 * one-element code array, which detect reads after getResult returns.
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
import com.huawei.hiai.vision.common.VisionImageMetadata;
import com.huawei.hiai.vision.common.VisionResultCallback;
import com.huawei.hiai.vision.visionkit.common.VisionParam;
import com.huawei.hiai.vision.visionkit.face.HumanAttributeConfiguration;
import com.huawei.hiai.vision.visionkit.face.HumanAttributesInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class is designed to detect the attributes of people in pictures
 */
public class HumanAttributesDetector extends VisionBase {
    private static final int EVEN_DIVISOR = 2;

    private static final String TAG = "HumanAttributesDetector";

    private static final int PLUGIN_ID = 658455;

    /**
     * Bytes per pixel for NV21: a full-resolution Y plane plus an interleaved VU plane at a
     * quarter of the pixel count. For example, 640x480 gives 460800 bytes.
     */
    private static final double YUV_SIZE = 1.5;

    /**
     * Engine type reported to VisionBase through getEngineType.
     */
    private int typeHumanAttributes = 131104;

    /**
     * configuration for detector. It will be used in detection
     */
    private HumanAttributeConfiguration mVisionConfiguration;

    /**
     * constructor
     *
     * @param context context
     */
    public HumanAttributesDetector(Context context) {
        super(context);
        mVisionConfiguration = new HumanAttributeConfiguration.Builder().build();
    }

    @Override
    protected int getEngineType() {
        return typeHumanAttributes;
    }

    /**
     * Human Attributes detection interface. If a callback is given, it will return human attributes asynchronously.
     * Otherwise, it will return result sync-ly
     *
     * @param frame target image
     * @param result result
     * @param callback callback
     * @return return value for calling detect
     */
    public int detect(VisionImage frame, List<HumanAttributesInfo> result, VisionCallback<List<HumanAttributesInfo>> callback) {
        HiAILog.i(TAG, "human attribute detector in plugin apk");
        if (frame == null) {
            HiAILog.e(TAG, "image is null");
            if (callback != null) {
                callback.onError(200);
            }
            return 200;
        }
        int prepareResult = checkPrepareResult(frame, callback);
        HiAILog.d(TAG, "prepare result code = " + prepareResult);
        if (prepareResult != 0) {
            if (callback != null) {
                callback.onError(prepareResult);
            }
            return prepareResult;
        }
        // The lock, condition and timeout are created per call, so concurrent detect calls do not
        // share wait state.
        Lock lock = new ReentrantLock();
        Condition condition = lock.newCondition();
        List<HumanAttributesInfo> outList = new ArrayList<>(0);
        // Starts at -1 and is shared with the callback. If a synchronous call returns 0 while the
        // code is still -1, detect returns -1 instead of an empty success.
        int[] resultCode = {-1};
        Bundle config = mVisionConfiguration.getParam();
        Bitmap temp = getTargetBitmap(frame);
        HiAILog.d(TAG, "target bitmap is" + temp.getWidth() + " * " + temp.getHeight());
        config.putParcelable("bitmap_input", temp);
        config.putBoolean("humanAttribute_distance", mVisionConfiguration.getDisSwitchStatus());
        config.putBoolean("humanAttribute_age", mVisionConfiguration.getAgeSwitchStatus());
        config.putInt("humanAttribute_face_num", mVisionConfiguration.getMaxFaceNum());
        VisionParam visionParam = new VisionParam(lock, condition, 5000,
                TimeUnit.MILLISECONDS);
        IHiAIVisionCallback iCallback = getVisionCallback(outList, callback, lock, condition, resultCode);
        // Synchronous mode is chosen exactly when callback is null.
        int ret = getResult(callback != null, config, mVisionConfiguration.getProcessMode(), iCallback, visionParam);
        // The caller's list is filled only on a synchronous success. A nonzero callback code
        // overrides the 0 from getResult, and in async mode results reach the caller only through
        // the callback.
        if (ret == 0 && callback == null) {
            if (resultCode[0] != 0) {
                return resultCode[0];
            }
            if (result != null) {
                result.addAll(outList);
            }
        }
        return ret;
    }

    /**
     * Human Attributes detection interface. If a callback is given, it will return human attributes asynchronously.
     * Otherwise, it will return result sync-ly
     *
     * @param frame target image
     * @param result result
     * @param callback callback
     * @return return value for calling detect
     */
    public int detectYuv(VisionImage frame, List<HumanAttributesInfo> result, VisionCallback<List<HumanAttributesInfo>> callback) {
        HiAILog.i(TAG, "human attribute detectorYuv in plugin apk");
        // Decided once here and reused for every error report and for the final copy.
        boolean isAsync = callback != null ? true : false;
        int checkImageResult = checkVisionImageYuv(frame);
        // 210, not 0, is the pass code from checkVisionImageYuv. Any other value is an error code
        // that is reported and returned unchanged.
        if (checkImageResult != 210) {
            if (isAsync) {
                callback.onError(checkImageResult);
            }
            return checkImageResult;
        }
        byte[] bytes = frame.getByteArray();
        // Unlike detect, this path calls prepare directly, because the image was already checked
        // above.
        int prepResult = prepare();
        if (prepResult != 0) {
            HiAILog.e(TAG, " prepare failed: " + prepResult);
            if (isAsync) {
                callback.onError(prepResult);
            }
            return prepResult;
        }
        Lock lock = new ReentrantLock();
        Condition condition = lock.newCondition();
        List<HumanAttributesInfo> outList = new ArrayList<>(0);
        int[] resultCode = {-1};
        Bundle config = mVisionConfiguration.getParam();
        VisionImageMetadata metadata = frame.getMetadata();
        config.putByteArray("bytearray_input", bytes);
        config.putBoolean("humanAttribute_distance", mVisionConfiguration.getDisSwitchStatus());
        config.putBoolean("humanAttribute_age", mVisionConfiguration.getAgeSwitchStatus());
        config.putInt("humanAttribute_face_num", mVisionConfiguration.getMaxFaceNum());
        // Width, height and strides travel with the raw bytes so the engine can locate the planes.
        // Nothing is converted on this side.
        config.putInt("yuv420_width", metadata.getWidth());
        config.putInt("yuv420_height", metadata.getHeight());
        config.putInt("yuv420_pixel_stride", metadata.getPixelsStride());
        config.putInt("yuv420_row_stride", metadata.getRowStride());
        VisionParam visionParam = new VisionParam(lock, condition, 5000,
                TimeUnit.MILLISECONDS);
        IHiAIVisionCallback iCallback = getVisionCallback(outList, callback, lock, condition, resultCode);
        int ret = getResult(isAsync, config, mVisionConfiguration.getProcessMode(), iCallback, visionParam);
        if (ret == 0 && !isAsync) {
            if (resultCode[0] != 0) {
                return resultCode[0];
            }
            if (result != null) {
                result.addAll(outList);
            }
        }
        return ret;
    }

    /**
     * Returns 210 when the frame holds a non-empty byte array whose length matches NV21 for its
     * even, nonzero width and height. Otherwise it returns 200.
     */
    private int checkVisionImageYuv(VisionImage frame) {
        if (frame == null || frame.getByteArray() == null || frame.getByteArray().length == 0) {
            HiAILog.e(TAG, "Input frame or bytes is null");
            return 200;
        }
        VisionImageMetadata metadata = frame.getMetadata();
        if (metadata == null) {
            HiAILog.e(TAG, "Input metadata is null");
            return 200;
        }
        int width = metadata.getWidth();
        int height = metadata.getHeight();
        long byteLength = frame.getByteArray().length;
        // Math.round keeps the comparison exact. For example, 4x2 needs 12 bytes, so a 12-byte
        // array passes and an 8-byte array fails. A zero width or height is rejected before any
        // size is compared.
        if (width == 0 || height == 0 || byteLength != Math.round(width * height * YUV_SIZE)) {
            HiAILog.e(TAG, "Input byteArray should be NV21 format");
            return 200;
        }
        // NV21 stores one VU pair per 2x2 pixel block, so odd dimensions cannot be laid out. For
        // example, 3x2 would give 9 bytes and still fail here.
        if (width % EVEN_DIVISOR != 0 || height % EVEN_DIVISOR != 0) {
            HiAILog.e(TAG, "Input width and height should be even");
            return 200;
        }
        HiAILog.i(TAG, "Input byteArray is valid");
        return 210;
    }

    @Override
    protected List<PluginRequest> getPluginRequest() {
        // One request for the same id that getAPIID returns.
        PluginRequest request = new PluginRequest(PLUGIN_ID);
        List<PluginRequest> requests = new ArrayList<>(1);
        requests.add(request);
        return requests;
    }

    /**
     * set configuration for the detector, it will be used for detection
     *
     * @param configuration configuration for the detector
     */
    public void setConfiguration(HumanAttributeConfiguration configuration) {
        this.mVisionConfiguration = configuration;
    }

    /**
     * get configuration of the detector
     *
     * @return configuration of the detector
     */
    @Override
    public HumanAttributeConfiguration getConfiguration() {
        return mVisionConfiguration;
    }

    /**
     * Reads a JSON array under "humanAttribute_info" and returns an empty list if the bundle or
     * the key is missing. Malformed JSON is not caught here, so Gson's parse exception propagates
     * to the caller of process.
     */
    final List<HumanAttributesInfo> getResultFromBundle(Bundle bundle) {
        if (bundle != null && bundle.getString("humanAttribute_info") != null) {
            Gson gson = getGson();
            // The anonymous TypeToken subclass keeps the generic List element type, so Gson builds
            // HumanAttributesInfo objects rather than maps.
            Type type = new TypeToken<List<HumanAttributesInfo>>() {
            }.getType();
            return gson.fromJson(bundle.getString("humanAttribute_info"), type);
        }
        HiAILog.e(TAG, "HumanAttributes result is null");
        return new ArrayList<>(0);
    }

    private IHiAIVisionCallback getVisionCallback(List<HumanAttributesInfo> outResult,
            VisionCallback<List<HumanAttributesInfo>> callback, Lock lock, Condition condition, int[] resultCode) {
        return new VisionResultCallback<List<HumanAttributesInfo>>(TAG, callback, resultCode, lock, condition) {
            @Override
            public List<HumanAttributesInfo> process(Bundle bundle) throws RemoteException {
                // Parsed results are appended to outResult, the list detect copies in sync mode.
                // That same list is returned as this callback's result.
                List<HumanAttributesInfo> result = getResultFromBundle(bundle);
                outResult.addAll(result);
                return outResult;
            }
        };
    }

    @Override
    protected int getAPIID() {
        return PLUGIN_ID;
    }
}
