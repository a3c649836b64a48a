/*
 * Runs face parsing on a bitmap through a vision service and returns the processed bitmap in an
 * ImageResult. The Frame overload of doFaceParsing calls service.visionDetectImage directly,
 * unless sPluginServiceFlag is set; then it forwards to the VisionImage overload. The VisionImage
 * overload sends a Bundle through getResult with a binder callback when the flag is set, and
 * otherwise falls back to the Frame path through doFaceParsingOld. Synchronous plugin calls wait
 * on a lock and condition until the callback signals or 5000 ms pass. The callback writes its
 * status into a one-element array that the waiting caller reads afterwards.
 */
package com.huawei.hiai.vision.face;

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
import com.huawei.hiai.vision.visionkit.IVisionCallback;
import com.huawei.hiai.vision.visionkit.common.BitmapUtils;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.common.VisionParam;
import com.huawei.hiai.vision.visionkit.face.FaceConfiguration;
import com.huawei.hiai.vision.visionkit.face.FaceParsingConfiguration;
import com.huawei.hiai.vision.visionkit.image.ImageResult;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Keeps two configurations: FaceParsingConfiguration supplies the plugin Bundle and process mode,
 * while FaceConfiguration is serialized to JSON for the direct service path.
 */
public class FaceParsing extends VisionBase {
    /**
     * 人脸解析功能配置参数
     */
    private FaceParsingConfiguration mVisionConfiguration;

    private static final String TAG = "FaceParsing";

    /**
     * Stays unset until setFaceConfiguration is called, and is handed to Gson as it is on each
     * direct-path request.
     */
    private FaceConfiguration mFaceConfiguration;

    public FaceParsing(Context context) {
        super(context);
        // A default configuration is built here so getParam and getProcessMode have a value before
        // setConfiguration is ever called.
        mVisionConfiguration = new FaceParsingConfiguration.Builder().build();
    }
    /**
     * set FaceConfiguration to engine
     * @param faceConfiguration
     */
    public void setFaceConfiguration(FaceConfiguration faceConfiguration){
        this.mFaceConfiguration = faceConfiguration;
    }

    /**
     * Returned by getPicelLimit as the pixel limit the base class applies.
     */
    private static final int MAX_SIZE = 12600000;

    /**
     * MIN_WIDTH and MIN_HEIGHT are the minimum sizes passed to getCheckVisionImage on the
     * VisionImage path.
     */
    private static final int MIN_HEIGHT = 64;

    private static final int MIN_WIDTH = 64;

    /**
     * 人脸解析接口，同步阻塞式API
     * @param frame 检测入参
     * @param callback 回调
     * @return ImageResult 检测结果
     */
    public ImageResult doFaceParsing(Frame frame, IVisionCallback callback) {
        HiAILog.d(TAG, "detect");
        Bitmap sourceBitmap = null;

        // 211 selects the frame's target bitmap and 210 its original bitmap; any other code goes
        // back to the caller in an ImageResult with no bitmap, before the engine is started.
        int result = checkFrame(frame);
        if (result == 211) {
            sourceBitmap = frame.getTargetBitmap();
        } else if (result == 210) {
            sourceBitmap = frame.getBitmap();
        } else {
            return new ImageResult(null, result);
        }

        // The engine must be prepared before either route sends a request; on failure the chosen
        // bitmap is still released through recyclerBitmap.
        int engineResult = prepare();
        if (engineResult != 0) {
            HiAILog.e(TAG, "Can't start engine, try restart app, status " + engineResult);
            recyclerBitmap(frame, sourceBitmap);
            return new ImageResult(null, engineResult);
        }

        // With the plugin flag set, the work moves to the VisionImage overload, which reads
        // frame.getBitmap() itself.
        if (sPluginServiceFlag) {
            ImageResult pluginResult = doFaceParsingNew(frame);
            recyclerBitmap(frame, sourceBitmap);
            return pluginResult;
        }

        try {
            // save parameters passed in by app into gson and then serialize
            Feature feature = new Feature();

            // Same engine type value that getEngineType returns.
            feature.addDetectType(131089);

            feature.setParameters(getGson().toJson(mFaceConfiguration));

            AnnotateResult annotateResult = service.visionDetectImage(sourceBitmap, feature, callback);

            // The bitmap is recycled before the result is built, so buildImageResult gets only the
            // annotate result and the frame.
            recyclerBitmap(frame, sourceBitmap);

            return buildImageResult(annotateResult, frame);

        } catch (RemoteException e) {
            recyclerBitmap(frame, sourceBitmap);
            // A RemoteException from the service becomes result code 521, after the bitmap has
            // been released.
            return new ImageResult(null, 521);
        }

    }

    /**
     * Passes a null callback, so the overload runs synchronously and fills imageResult; a nonzero
     * code yields an ImageResult with no bitmap and that code.
     */
    private ImageResult doFaceParsingNew(Frame frame) {
        ImageResult imageResult = new ImageResult();

        int result = doFaceParsing(VisionImage.fromBitmap(frame.getBitmap()), imageResult, null);
        if(result == 0) {
            return imageResult;
        }else {
            return new ImageResult(null, result);
        }
    }

    /**
     * Reached only while the plugin flag is clear, so the Frame overload it calls takes the direct
     * service branch. Its outcome is then relayed to the app callback, if there is one.
     */
    private int doFaceParsingOld(VisionImage image, ImageResult imageResult, VisionCallback<ImageResult> callback) {
        Frame frame = new Frame();
        frame.setBitmap(image.getBitmap());
        ImageResult frameResult = doFaceParsing(frame, null);
        int retCode = frameResult.getResultCode();
        if(retCode != 0) {
            HiAILog.e(TAG, "detect from non-plugin interface failed. result: " + retCode);
            if(callback != null){
                callback.onError(retCode);
            }
            return retCode;
        }else {
            HiAILog.i(TAG, "detect from non-plugin interface successfully");
            // the caller may pass no result holder when it uses a callback
            ImageResult targetResult = imageResult != null ? imageResult : new ImageResult();
            // Only the bitmap and the zero code are copied from the Frame-path result.
            targetResult.setBitmap(frameResult.getBitmap());
            targetResult.setResultCode(retCode);
            if(callback != null){
                callback.onResult(targetResult);
            }
            return 0;
        }
    }

    /**
     * Without a callback the call blocks and fills result on success; with a callback it runs
     * asynchronously and delivers through it. Either way a status code is returned.
     */
    public int doFaceParsing(VisionImage image, ImageResult result, VisionCallback<ImageResult> callback) {
        int retCode;
        HiAILog.i(TAG, "face parsing detector in plugin apk");

        if (image == null) {
            retCode = 200;
            if(callback != null) {
                callback.onError(retCode);
            }
            return retCode;
        }

        // With neither a holder nor a callback there is nowhere to deliver the result, so 200 is
        // returned.
        if(result == null && callback == null) {
            return 200;
        }

        // 210 means the image passed the size checks; any other code is reported as the failure.
        retCode = getCheckVisionImage(image, MIN_WIDTH, MIN_HEIGHT, false);
        if(retCode != 210) {
            if(callback != null) {
                callback.onError(retCode);
            }
            return retCode;
        }

        if(!sPluginServiceFlag) {
            return doFaceParsingOld(image, result, callback);
        }

        retCode = prepare();
        if (retCode != 0) {
            if(callback != null){
                callback.onError(retCode);
            }
            return retCode;
        }

        // Asynchronous mode is chosen only by the presence of an app callback.
        boolean asyncFlag = false;

        if(callback != null){
            asyncFlag = true;
        }

        Lock callbackLock = new ReentrantLock();
        Condition condition = callbackLock.newCondition();

        // A one-element array lets the anonymous callback write the engine status for this method
        // to read after waiting; it stays -1 until the callback runs.
        int[] resultCode = new int[]{-1};

        // The callback fills this holder; in synchronous mode asyncToResult copies it into the
        // caller's result.
        ImageResult asyncImageResult = new ImageResult();

        IHiAIVisionCallback hiAIVisionCallback = createVisionCallback(callbackLock,
                condition, asyncImageResult, callback, resultCode);

        Bitmap sourceBitmap = getTargetBitmap(image);

        Bundle param = mVisionConfiguration.getParam();
        param.putParcelable("bitmap_input", sourceBitmap);

        // Bundles the lock, condition and a 5000 ms timeout so getResult can wait for the
        // callback.
        VisionParam visionParam = new VisionParam(callbackLock, condition, 5000, TimeUnit.MILLISECONDS);
        retCode = getResult(asyncFlag, param, mVisionConfiguration.getProcessMode(), hiAIVisionCallback, visionParam);

        // In synchronous mode a zero from getResult covers only the request and wait; when the
        // engine callback stored a nonzero code in resultCode[0], that code is returned instead.
        if(retCode == 0 && !asyncFlag && resultCode[0] != 0) {
            HiAILog.d(TAG, "FaceParsing final result");
            return resultCode[0];
        }

        // Copies only in synchronous mode with code 0. There the callback is null, so the check
        // above guarantees that result is non-null.
        asyncToResult(result, asyncFlag, asyncImageResult, retCode);
        return retCode;
    }

    private void asyncToResult(ImageResult result, boolean asyncFlag, ImageResult asyncImageResult, int retCode) {
        if(retCode == 0 && !asyncFlag){
            result.setImageResult(asyncImageResult);
        }
    }

    /**
     * Waits up to 5000 ms, then prefers the callback's stored code. For example, a wait returning
     * 0 with resultCode[0] set to 101 yields 101.
     */
    public int waitResultCode(boolean isAsync, Lock lock, Condition condition, int[] resultCode){
        int ret = waitForResult(isAsync, lock, condition, 5000, TimeUnit.MILLISECONDS);
        if(ret == 0){
            if (resultCode[0] != 0) {
                return resultCode[0];
            }
            HiAILog.d(TAG, "FaceParsing final result");
        }
        return ret;
    }

    /**
     * set configuration
     *
     * @param visionConfiguration
     */
    public void setConfiguration(FaceParsingConfiguration visionConfiguration) {
        this.mVisionConfiguration = visionConfiguration;
    }

    /**
     * Each outcome goes either to the app callback or to the condition signal that wakes the
     * synchronous waiter, never both.
     */
    private IHiAIVisionCallback createVisionCallback(final Lock callbackLock, final Condition condition,
                                                     ImageResult imageResult, VisionCallback<ImageResult> callback,
                                                     int[] resultCode) {
        final ImageResult finalResult = imageResult;
        final VisionCallback<ImageResult> faceParsingCallback = callback;
        final int[] faceParsingResult = resultCode;
        return new IHiAIVisionCallback.Stub() {
            @Override
            public void onResult(Bundle bundle) throws RemoteException {
                HiAILog.d(TAG, "FaceParsing onResult");

                // Records 101 and reports it through the app callback or the condition signal.
                if (bundle == null || bundle.getParcelable("bitmap_output") == null) {
                    faceParsingResult[0] = 101;
                    if (faceParsingCallback != null){
                        faceParsingCallback.onError(101);
                    }else{
                        signal(callbackLock, condition);
                    }
                    return;
                }

                // A bundle carrying "bitmap_output" means success; the bitmap is stored, scaled
                // back and then reported.
                Bitmap processedBitmap = bundle.getParcelable("bitmap_output");
                finalResult.setBitmap(processedBitmap);
                finalResult.setResultCode(0);
                resizeResultNew(finalResult);

                faceParsingResult[0] = 0;

                if (faceParsingCallback != null){
                    faceParsingCallback.onResult(finalResult);
                }else{
                    signal(callbackLock, condition);
                }
            }

            @Override
            public void onError(int resultCode) throws RemoteException {
                HiAILog.d(TAG, "FaceParsing onError");
                // The error code goes both into the shared array, for the waiter, and into the
                // result holder.
                faceParsingResult[0] = resultCode;
                finalResult.setResultCode(resultCode);

                if (faceParsingCallback != null){
                    faceParsingCallback.onError(resultCode);
                }else{
                    signal(callbackLock, condition);
                }
            }

            @Override
            public void onInfo(Bundle bundle) throws RemoteException {
                // Info events are only logged; they neither store a code nor signal the waiter.
                HiAILog.d(TAG, "FaceParsing onInfo");
            }
        };
    }

    /**
     * Divides the output dimensions by the scale factors the base class keeps. For example, with
     * scale 2 on both axes, a 1000x800 bitmap becomes 500x400; nothing is done at scale 1 or with
     * no bitmap.
     */
    final void resizeResultNew(ImageResult finalResult) {
        if (finalResult.getBitmap() == null) {
            return;
        }
        if (getScaleX() != 1 || getScaleY() != 1) {
            Bitmap bitmap = BitmapUtils.resizeBitmap(finalResult.getBitmap(),
                    (int) (finalResult.getBitmap().getWidth() / getScaleX()),
                    (int) (finalResult.getBitmap().getHeight() / getScaleY()), getConfig());
            finalResult.setBitmap(bitmap);
        }
    }

    @Override
    public int getEngineType() {
        return 131089;
    }

    @Override
    public FaceParsingConfiguration getConfiguration() {
        return mVisionConfiguration;
    }

    @Override
    protected int getPicelLimit() {
        return MAX_SIZE;
    }

    @Override
    protected int checkFrame(Frame frame) {
        // Frame validation is delegated to the base class's checkFrameLP.
        return super.checkFrameLP(frame);
    }

    @Override
    protected List<PluginRequest> getPluginRequest() {
        // Uses the same id that getAPIID returns.
        PluginRequest pluginRequest = new PluginRequest(658443);
        List<PluginRequest> requestList = new ArrayList<>(1);
        requestList.add(pluginRequest);
        return requestList;
    }

    @Override
    protected int getAPIID() {
        return 658443;
    }

}
