/*
 * Runs image segmentation on a bitmap or an NV21 byte array through a vision engine, with
 * segmentation types 0, 1 and 2 each mapped to an engine type and an API id. Two configurations
 * coexist: a SegConfiguration for the VisionImage entry points and a SegmentationConfiguration for
 * the Frame entry point, and each path rebuilds the other's configuration when the plugin flag
 * sends it there. Each entry point validates input, calls prepare(), then either calls the service
 * directly or hands a parameter Bundle to getResult. Binder callbacks report back through the
 * shared rslt field and, in synchronous mode, a lock and condition.
 */
package com.huawei.hiai.vision.image.segmentation;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;

import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.vision.common.IHiAIVisionCallback;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.common.VisionImageMetadata;
import com.huawei.hiai.vision.visionkit.IVisionCallback;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.common.VisionParam;
import com.huawei.hiai.vision.visionkit.image.ImageResult;
import com.huawei.hiai.vision.visionkit.image.segmentation.SegmentationConfiguration;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * ImageSegmentation sdk interface for end user.
 */
public class ImageSegmentation extends VisionBase {
    /**
     * Log tag shared by every message this class writes through HiAILog.
     */
    private static final String TAG = "ImageSegmentation";

    /**
     * 无效的分割类型
     */
    private static final int INVALID_SEGMENTATION_TYPE = -1;

    /**
     * Wait bound for a synchronous request, paired with TimeUnit.MILLISECONDS when each
     * VisionParam is built, so it means five seconds.
     */
    private static final int MAX_DETECT_TIME = 5000;

    /**
     * Byte-input width and height must both divide by this, so checkByteInput rejects odd sizes.
     */
    private static final int EVEN_DIVISOR = 2;

    /**
     * Bytes per pixel expected for NV21 input; for 640x480 the array must hold Math.round(640 *
     * 480 * 1.5) = 460800 bytes.
     */
    private static final double YUV_SIZE = 1.5;

    /**
     * Configuration for the VisionImage entry points; its type also drives getEngineType and
     * getAPIID unless it equals INVALID_SEGMENTATION_TYPE, in which case those fall back to
     * mSegmentationConfiguration. doSegmentationNew replaces it.
     */
    private SegConfiguration mVisionConfiguration;

    /**
     * Configuration for the Frame entry point; null until setSegmentationConfiguration or
     * doSegmentationOld sets it, and checkConfig rejects a Frame request while it is null.
     */
    private SegmentationConfiguration mSegmentationConfiguration;

    /**
     * Status written by the binder callbacks (0 on a result with output, 101 otherwise) and
     * returned by the synchronous paths after getResult returns 0; it starts at
     * INVALID_SEGMENTATION_TYPE and is shared by every request on this instance.
     */
    int rslt = INVALID_SEGMENTATION_TYPE;

    /**
     * Pixel limit handed to the base class through getPicelLimit.
     */
    private static final int MAX_SIZE = 12600000;

    /**
     * Uses a default-built SegConfiguration, so the VisionImage entry points work without calling
     * setConfiguration.
     */
    public ImageSegmentation(Context context) {
        super(context);
        mVisionConfiguration = new SegConfiguration.Builder().build();
    }

    /**
     * 带参数构造函数
     *
     * @param context             context 上下文
     * @param visionConfiguration 视觉服务配置项
     */
    public ImageSegmentation(Context context, SegConfiguration visionConfiguration) {
        super(context);
        this.mVisionConfiguration = visionConfiguration;
    }

    /**
     * The SegConfiguration type wins whenever it is not INVALID_SEGMENTATION_TYPE; only then does
     * the lookup fall back to getEngineTypeOld, which dereferences mSegmentationConfiguration.
     */
    @Override
    public int getEngineType() {
        if (mVisionConfiguration.getSegmentationType() != INVALID_SEGMENTATION_TYPE) {
            return getEngineTypeNew();
        }
        return getEngineTypeOld();
    }

    /**
     * 根据分割类型获取不同的分割的ENGINE_TYPE码
     *
     * @return 封装的引擎码
     */
    private int getEngineTypeNew() {
        // Type 1 maps to 131086, type 2 to 131099, and any other value, 0 included, to 131088;
        // getEngineTypeOld and the feature choice in doSegmentation(Frame, ...) use the same
        // mapping.
        if (mVisionConfiguration.getSegmentationType() == 1) {
            return 131086;
        } else if (mVisionConfiguration.getSegmentationType() == 2) {
            return 131099;
        } else {
            return 131088;
        }
    }

    /**
     * 设置分割配置参数,老接口调用
     *
     * @param segmentationConfiguration 分割配置参数
     */
    public void setSegmentationConfiguration(SegmentationConfiguration segmentationConfiguration) {
        this.mSegmentationConfiguration = segmentationConfiguration;
    }

    /**
     * Guards the Frame entry point: the legacy configuration must be set and its type must be 0, 1
     * or 2.
     */
    private boolean checkConfig() {
        if (mSegmentationConfiguration == null) {
            HiAILog.e(TAG, "mSegmentationConfiguration is null");
            return false;
        }
        if (mSegmentationConfiguration.getSegmentationType() != 0
                && mSegmentationConfiguration.getSegmentationType() != 1
                && mSegmentationConfiguration.getSegmentationType() != 2) {
            HiAILog.e(TAG, "invalid config type");
            return false;
        }

        return true;
    }

    /**
     * 功能描述：图像分割服务接口
     *
     * @param frame    帧对象，包含待处理的图像
     * @param callback 回调
     * @return 包含处理结果的ImageResult对象
     */
    public ImageResult doSegmentation(Frame frame, IVisionCallback callback) {
        HiAILog.d(TAG, "doSegmentation");
        Bitmap bitmap;
        int errorCode;

        // Code 211 selects the frame's target bitmap and 210 its plain bitmap; any other code is
        // returned as is in an ImageResult with no bitmap, before anything is recycled.
        int frameCheckResult = checkFrame(frame);
        if (frameCheckResult == 211) {
            bitmap = frame.getTargetBitmap();
        } else if (frameCheckResult == 210) {
            bitmap = frame.getBitmap();
        } else {
            return new ImageResult(null, frameCheckResult);
        }

        // From here each early return recycles the bitmap through recyclerBitmap, so a config or
        // engine failure releases it as a completed legacy call does.
        if (!checkConfig()) {
            recyclerBitmap(frame, bitmap);
            return new ImageResult(null, 200);
        }

        // prepare() has to succeed before sPluginServiceFlag is read, since the branch below picks
        // the engine path from that flag.
        errorCode = prepare();
        if (errorCode != 0) {
            HiAILog.e(TAG, "image segmentation Can't start engine, try restart app, status: " + errorCode);
            recyclerBitmap(frame, bitmap);
            return new ImageResult(null, errorCode);
        }
        ImageResult imageResult;
        // With the plugin flag set, doSegmentationNew reroutes the request through
        // doSegmentation(VisionImage, ...), rebuilding mVisionConfiguration from the legacy type.
        if (sPluginServiceFlag) {
            HiAILog.i(TAG, "New engine is available");
            imageResult = doSegmentationNew(frame);
        } else {
            try {
                Feature feature = new Feature();
                int featureType;
                // Legacy path: the segmentation type picks the detect type with the same mapping
                // as getEngineTypeOld, and the whole legacy configuration is sent as JSON
                // parameters.
                if (mSegmentationConfiguration.getSegmentationType() == 1) {
                    featureType = 131086;
                } else if (mSegmentationConfiguration.getSegmentationType() == 2) {
                    featureType = 131099;
                } else {
                    featureType = 131088;
                }
                HiAILog.d(TAG, "featureType = " + featureType);
                feature.addDetectType(featureType);
                feature.setParameters(getGson().toJson(mSegmentationConfiguration));
                AnnotateResult annotateResult = service.visionDetectImage(bitmap, feature, callback);
                // The bitmap is recycled once visionDetectImage returns, on success and on
                // RemoteException alike, before the result is built.
                recyclerBitmap(frame, bitmap);
                imageResult = buildImageResult(annotateResult, frame);
            } catch (RemoteException e) {
                HiAILog.e(TAG, "image segmentation detect error: " + e.getLocalizedMessage());
                recyclerBitmap(frame, bitmap);
                // A RemoteException becomes result code 521 with no bitmap.
                return new ImageResult(null, 521);
            }
        }

        return imageResult;
    }

    /**
     * 功能描述：图像分割服务接口
     *
     * @param visionImage 待处理的图像
     * @param imageResult 处理后的结果图像
     * @param callback    回调
     * @return 返回的状态码
     */
    public int doSegmentation(VisionImage visionImage, ImageResult imageResult, VisionCallback<ImageResult> callback) {
        // Type 2 is refused here with -2 before any check runs, and the callback is not called.
        if (mVisionConfiguration.getSegmentationType() == 2) {
            return -2;
        }
        boolean isAsync;
        // A non-null callback selects asynchronous mode: errors and results go to the callback,
        // and the method returns a status without waiting.
        isAsync = callback != null;
        // false requests bitmap validation; anything but 210 is returned and, in asynchronous
        // mode, also sent to callback.onError.
        int checkResult = checkVisionImageAndConfig(visionImage, false);
        if (checkResult != 210) {
            if (isAsync) {
                callback.onError(checkResult);
            }
            return checkResult;
        }
        Bitmap bitmap = visionImage.getBitmap();
        // A prepare() failure is returned without notifying the callback, even in asynchronous
        // mode.
        int errorCode = prepare();
        if (errorCode != 0) {
            HiAILog.e(TAG, "image segmentation Can't start engine, try restart app, status: " + errorCode);
            return errorCode;
        }
        int processResult;
        // Without the plugin flag, doSegmentationOld reroutes the request through
        // doSegmentation(Frame, ...), building a legacy configuration from the current type.
        if (!sPluginServiceFlag) {
            HiAILog.i(TAG, "Old engine is available");
            processResult = doSegmentationOld(visionImage, imageResult, callback);
        } else {
            // create "lock" & "condition" and put them to VisionParam for use "await" by method
            // synchronous-invoke
            final Lock lock = new ReentrantLock();
            final Condition condition = lock.newCondition();
            // Holds the callback's output apart from the caller's imageResult; the synchronous
            // path copies it over only after getResult returns 0.
            final ImageResult imageResultAsync = new ImageResult();
            IHiAIVisionCallback hiAIVisionCallback = getVisionCallback(isAsync, imageResultAsync, callback, lock,
                    condition);
            // The input bitmap reaches the engine under the "bitmap_input" key of the
            // configuration's parameter Bundle, along with that configuration's processing mode.
            Bundle param = mVisionConfiguration.getParam();
            param.putParcelable("bitmap_input", bitmap);
            VisionParam visionParam = new VisionParam(lock, condition, MAX_DETECT_TIME, TimeUnit.MILLISECONDS);
            processResult = getResult(isAsync, param, mVisionConfiguration.getProcessMode(), hiAIVisionCallback,
                    visionParam);
            // In asynchronous mode the answer arrives through callback, so 700 is returned
            // whatever getResult reported.
            if (isAsync) {
                return 700;
            }
            // A nonzero getResult code is returned as is and imageResult stays untouched.
            if (processResult != 0) {
                return processResult;
            }
            imageResult.setBitmap(imageResultAsync.getBitmap());
            imageResult.setResultCode(imageResultAsync.getResultCode());
            HiAILog.d(TAG, "get result");
            // The status returned is rslt as the callback left it, so a callback that hit onError
            // yields 101 even though getResult returned 0.
            processResult = this.rslt;
        }
        return processResult;
    }

    /**
     * 功能描述：图像分割服务接口
     *
     * @param visionImage 待处理的图像
     * @param imageResult 处理后的结果图像
     * @param callback    回调
     * @return 返回的状态码
     */
    public int doSegmentationByte(VisionImage visionImage, ImageResult imageResult, VisionCallback<ImageResult> callback) {
        boolean isAsync;
        isAsync = callback != null;
        // true routes validation to checkByteInput, which demands NV21 data with even dimensions.
        // Unlike the bitmap entry point, type 2 is accepted here and sPluginServiceFlag is not
        // consulted.
        int checkResult = checkVisionImageAndConfig(visionImage, true);
        if (checkResult != 210) {
            if (isAsync) {
                callback.onError(checkResult);
            }
            return checkResult;
        }
        byte[] byteArray = visionImage.getByteArray();
        // check the engine status
        int errorCode = prepare();
        if (errorCode != 0) {
            HiAILog.e(TAG, " image segmentation can't start engine, try restart app, status: " + errorCode);
            return errorCode;
        }
        // create "lock" & "condition" and put them to VisionParam for use "await" by method
        // synchronous-invoke
        final Lock lock = new ReentrantLock();
        final Condition condition = lock.newCondition();
        final ImageResult imageResultAsync = new ImageResult();
        // Width, height and rotation come from metadata checkByteInput has already verified, and
        // travel in the Bundle with the raw array.
        Bundle param = mVisionConfiguration.getParam();
        VisionImageMetadata imageMetadata = visionImage.getMetadata();
        int width = imageMetadata.getWidth();
        int height = imageMetadata.getHeight();
        int rotation = imageMetadata.getRotation();
        param.putByteArray("bytearray_input", byteArray);
        param.putInt("video_seg_width", width);
        param.putInt("video_seg_height", height);
        param.putInt("video_seg_rotation", rotation);

        IHiAIVisionCallback hiAIVisionCallback = getByteVisionCallback(isAsync, imageResultAsync, callback, lock,
                condition);
        VisionParam visionParam = new VisionParam(lock, condition, MAX_DETECT_TIME, TimeUnit.MILLISECONDS);
        int processResult = getResult(isAsync, param, mVisionConfiguration.getProcessMode(), hiAIVisionCallback,
                visionParam);
        // Same contract as the bitmap path: asynchronous mode returns 700 at once, synchronous
        // mode copies the byte output and result code from imageResultAsync and returns rslt.
        if (isAsync) {
            return 700;
        }
        if (processResult != 0) {
            return processResult;
        }
        imageResult.setByteArray(imageResultAsync.getByteArray());
        imageResult.setResultCode(imageResultAsync.getResultCode());
        HiAILog.d(TAG, "get result");
        processResult = this.rslt;
        return processResult;
    }

    /**
     * Builds the binder callback for bitmap requests; it sets rslt and imageResultAsync, then
     * either hands them to the caller's callback or signals the waiting thread. onResult and
     * onError both signal in synchronous mode, while onInfo only logs.
     */
    private IHiAIVisionCallback getVisionCallback(boolean isAsync, ImageResult imageResultAsync, VisionCallback<ImageResult> callback, Lock lock, Condition condition) {
        return new com.huawei.hiai.vision.common.IHiAIVisionCallback.Stub() {
            @Override
            public void onResult(Bundle bundle) throws RemoteException {
                HiAILog.d(TAG, "Segmentation: onResult");
                // Success requires a bundle that actually carries an output bitmap. Otherwise rslt
                // becomes 101 and the failure is reported as onError reports it.
                if (bundle != null && bundle.getParcelable("bitmap_output") != null) {
                    // rslt is set before the callback fires or the waiter is signalled, so the
                    // woken thread reads the final status.
                    rslt = 0;
                    Bitmap bitmap = (Bitmap) bundle.getParcelable("bitmap_output");
                    imageResultAsync.setBitmap(bitmap);
                    if (isAsync) {
                        callback.onResult(imageResultAsync);
                    } else {
                        signal(lock, condition);
                    }
                } else {
                    rslt = 101;
                    if (isAsync) {
                        callback.onError(rslt);
                    } else {
                        signal(lock, condition);
                    }
                }
            }

            @Override
            public void onInfo(Bundle bundle) throws RemoteException {
                HiAILog.i(TAG, "Segmentation: onInfo");
            }

            @Override
            public void onError(int i) throws RemoteException {
                HiAILog.e(TAG, "Segmentation: onError");
                // The engine's own code i goes to the asynchronous callback, while a synchronous
                // caller always sees 101.
                rslt = 101;
                if (isAsync) {
                    callback.onError(i);
                } else {
                    signal(lock, condition);
                }
            }
        };
    }

    /**
     * Byte-array twin of getVisionCallback with identical signalling and rslt handling; output is
     * read from "bytearray_output" and stored through setByteArray.
     */
    private IHiAIVisionCallback getByteVisionCallback(boolean isAnsyc, ImageResult imageResultAsync, VisionCallback<ImageResult> callback, Lock lock, Condition condition) {
        return new com.huawei.hiai.vision.common.IHiAIVisionCallback.Stub() {

            @Override
            public void onError(int i) throws RemoteException {
                HiAILog.d(TAG, "SegmentationByte: onError");
                rslt = 101;
                if (isAnsyc) {
                    callback.onError(i);
                } else {
                    signal(lock, condition);
                }

            }

            @Override
            public void onInfo(Bundle bundle) throws RemoteException {
                HiAILog.i(TAG, "SegmentationByte: onInfo");
            }

            @Override
            public void onResult(Bundle bundle) throws RemoteException {
                HiAILog.d(TAG, "SegmentationByte: onResult");
                // Success needs a non-null "bytearray_output"; a missing bundle or array gives
                // rslt 101 and, in asynchronous mode, onError(101).
                if (bundle != null && bundle.getByteArray("bytearray_output") != null) {
                    rslt = 0;
                    byte[] byteOutput = bundle.getByteArray("bytearray_output");
                    imageResultAsync.setByteArray(byteOutput);
                    if (isAnsyc) {
                        callback.onResult(imageResultAsync);
                    } else {
                        signal(lock, condition);
                    }
                } else {
                    rslt = 101;
                    if (isAnsyc) {
                        callback.onError(rslt);
                    } else {
                        signal(lock, condition);
                    }
                }
            }
        };
    }

    @Override
    protected Bitmap.Config getConfig() {
        Bitmap.Config config;
        // Engine 131099, reached with type 2, decodes into RGB_565; other engines take the base
        // class config.
        if (getEngineType() == 131099) {
            config = Bitmap.Config.RGB_565;
        } else {
            config = super.getConfig();
        }
        return config;
    }

    /**
     * 设置识别信息对应的配置实例信息
     *
     * @param visionConfiguration 识别信息对应配置的实例
     */
    public void setConfiguration(SegConfiguration visionConfiguration) {
        this.mVisionConfiguration = visionConfiguration;
    }

    /**
     * A null image or a type outside 0, 1 and 2 gives 200. Bitmap input then goes through
     * checkVisionImage, while byte input returns checkByteInput's verdict directly.
     */
    private int checkVisionImageAndConfig(VisionImage visionImage, boolean isByteInput) {
        if (visionImage == null) {
            HiAILog.e(TAG, "Input frame or bitmap or bytes is null");
            return 200;
        }
        if (mVisionConfiguration.getSegmentationType() != 0
                && mVisionConfiguration.getSegmentationType() != 2
                && mVisionConfiguration.getSegmentationType() != 1) {
            HiAILog.e(TAG, "Segmentation type is illegal!");
            return 200;
        }
        if (!isByteInput) {
            int checkResult = checkVisionImage(visionImage, false);
            if (checkResult != 210) {
                HiAILog.e(TAG, "Input frame or bitmap or bytes is null");
                return checkResult;
            }
        } else {
            return checkByteInput(visionImage);
        }
        return 210;
    }

    /**
     * Checks run in order: non-empty array, metadata present, nonzero size matching 1.5 bytes per
     * pixel, then even width and height. A 3x2 image with 9 bytes passes the size test, since 3 *
     * 2 * 1.5 = 9, but fails the evenness test and returns 200.
     */
    private int checkByteInput(VisionImage visionImage) {
        if (visionImage == null || visionImage.getByteArray() == null || visionImage.getByteArray().length == 0) {
            HiAILog.e(TAG, "ImageSegmentation Input byteArray is null");
            return 200;
        }
        VisionImageMetadata imageMetadata = visionImage.getMetadata();
        if (imageMetadata == null) {
            HiAILog.e(TAG, "ImageSegmentation Input byteArray is illegal");
            return 200;
        }
        int width = imageMetadata.getWidth();
        int height = imageMetadata.getHeight();
        long bytesize = visionImage.getByteArray().length;
        // NV21 data takes 1.5 bytes per pixel
        if (width == 0 || height == 0 || bytesize != Math.round(width * height * YUV_SIZE)) {
            HiAILog.e(TAG, "ImageSegmentation Input byteArray should be NV21 format");
            return 200;
        }
        if (width % EVEN_DIVISOR != 0 || height % EVEN_DIVISOR != 0) {
            HiAILog.e(TAG, "ImageSegmentation Input width and height should be even");
            return 200;
        }
        HiAILog.i(TAG, "ImageSegmentation Input byteArray is valid");
        return 210;
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * 功能描述：获取当前可用的配置参数
     *
     * @return 已注册的配置参数
     */
    @Override
    public SegConfiguration getConfiguration() {
        return mVisionConfiguration;
    }

    /**
     * Same type-to-engine mapping as getEngineTypeNew, read from the legacy configuration; reached
     * only when the SegConfiguration type is INVALID_SEGMENTATION_TYPE.
     */
    private int getEngineTypeOld() {
        if (mSegmentationConfiguration.getSegmentationType() == 1) {
            return 131086;
        } else if (mSegmentationConfiguration.getSegmentationType() == 2) {
            return 131099;
        } else {
            return 131088;
        }
    }

    /**
     * Mirrors getEngineType: the SegConfiguration type decides unless it is
     * INVALID_SEGMENTATION_TYPE. Type 1 gives 657409, type 2 gives 657419, anything else 657418.
     */
    @Override
    protected int getAPIID() {
        int apiId;
        if (mVisionConfiguration.getSegmentationType() != INVALID_SEGMENTATION_TYPE) {
            apiId = getApiIdNew();
        } else {
            apiId = getApiIdOld();
        }
        return apiId;
    }

    private int getApiIdNew() {
        int apiId;
        if (mVisionConfiguration.getSegmentationType() == 1) {
            apiId = 657409;
        } else if (mVisionConfiguration.getSegmentationType() == 2) {
            apiId = 657419;
        } else {
            apiId = 657418;
        }
        return apiId;
    }

    /**
     * Starts from 657418 and overrides it for types 1 and 2, giving the same results as
     * getApiIdNew.
     */
    private int getApiIdOld() {
        int apiId = 657418;
        if (mSegmentationConfiguration.getSegmentationType() == 1) {
            apiId = 657409;
        } else if (mSegmentationConfiguration.getSegmentationType() == 2) {
            apiId = 657419;
        }
        return apiId;
    }

    /**
     * Bridges the VisionImage API onto the legacy Frame path: wraps the bitmap in a new Frame,
     * replaces mSegmentationConfiguration with one carrying the current type, and calls
     * doSegmentation(frame, null) synchronously.
     */
    private int doSegmentationOld(VisionImage visionImage, ImageResult imageResult, VisionCallback<ImageResult> callback) {
        Frame frame = new Frame();
        frame.setBitmap(visionImage.getBitmap());
        mSegmentationConfiguration = new SegmentationConfiguration();
        mSegmentationConfiguration.setSegmentationType(mVisionConfiguration.getSegmentationType());
        ImageResult segmentationResult = this.doSegmentation(frame, null);
        int segmentationErrorCode = segmentationResult.getResultCode();
        // A nonzero legacy code is returned and, when a callback exists, also sent to onError.
        if (segmentationErrorCode != 0) {
            HiAILog.e(TAG,
                    "segmentation from non-plugin interface failed. result: "
                            + segmentationErrorCode);
            if (callback != null) {
                callback.onError(segmentationErrorCode);
            }
            return segmentationErrorCode;
        }
        HiAILog.i(TAG, "segmentation from non-plugin interface successfully");
        int resultCode = 0;
        // Without a callback the bitmap and code are copied into the caller's imageResult; with
        // one, the legacy result object itself goes to onResult. Either way 0 is returned.
        if (callback == null) {
            imageResult.setBitmap(segmentationResult.getBitmap());
            imageResult.setResultCode(segmentationResult.getResultCode());
        } else {
            callback.onResult(segmentationResult);
        }
        return resultCode;
    }

    /**
     * Bridges the Frame API onto the plugin path: overwrites mVisionConfiguration with the legacy
     * type and runs doSegmentation(VisionImage, ...) synchronously so the result lands in
     * imageResult. The replaced configuration stays in place for later VisionImage calls on this
     * instance.
     */
    private ImageResult doSegmentationNew(Frame frame) {
        ImageResult imageResult = new ImageResult();
        VisionImage visionImage = VisionImage.fromBitmap(frame.getBitmap());
        mVisionConfiguration = new SegConfiguration.Builder()
                .setSegmentationType(mSegmentationConfiguration.getSegmentationType()).build();
        // The returned code becomes the ImageResult's result code in both branches.
        int retCode = doSegmentation(visionImage, imageResult, null);
        if (retCode == 0) {
            HiAILog.i(TAG, "segmentation from plugin interface successfully");
            imageResult.setBitmap(imageResult.getBitmap());
            imageResult.setResultCode(retCode);
            return imageResult;
        }

        HiAILog.i(TAG, "segmentation from plugin interface failed, result: " + retCode);
        imageResult.setResultCode(retCode);
        return imageResult;
    }

    /**
     * Requests a single plugin whose id comes from getAPIID, so it follows the current
     * segmentation type.
     */
    @Override
    protected List<PluginRequest> getPluginRequest() {
        PluginRequest pluginRequest = new PluginRequest(getAPIID());
        List<PluginRequest> pluginRequestList = new ArrayList<>(1);
        pluginRequestList.add(pluginRequest);
        return pluginRequestList;
    }

    @Override
    protected int getPicelLimit() {
        return MAX_SIZE;
    }
}
