/*
 * Rectifies a card in a bitmap by sending it to a remote plugin engine through
 * VisionBase.getResult, with a 20000 ms synchronous wait. The detect method checks that some
 * output channel exists, validates the bitmap's size and prepares the engine. It then sends either
 * a processed or the original bitmap, depending on the configuration's process mode. The callback
 * built by getCardRectifyCallback parses the engine's JSON and rectified image into a per-call
 * result object. In async mode it forwards to the caller's VisionCallback; otherwise it records a
 * code and signals the condition that getResult waits on. After a synchronous success, detect
 * copies that object into the caller's result.
 */
package com.huawei.hiai.vision.image.cardrectify;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.vision.common.IHiAIVisionCallback;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.visionkit.common.VisionParam;
import com.huawei.hiai.vision.visionkit.image.cardrectify.CardRectifyConfiguration;
import com.huawei.hiai.vision.visionkit.image.cardrectify.CardRectifyDetectResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class is designed for card rectify detection.
 */
public class CardRectifyDetector extends VisionBase {
    /**
     * Timeout in milliseconds for the synchronous wait.
     */
    private static final int MAX_DETECT_TIME = 20000;
    private static final int API_ID = 659516;
    /**
     * Exclusive upper bound on bitmap width and height, checked in checkImage.
     */
    private static final int MAX_IMAGE_SIZE = 32767;
    static final String TAG = "CardRectifyDetector";

    /**
     * configuration for detector. It will be used in detection
     */
    private CardRectifyConfiguration mCardRectifyConfiguration;

    /**
     * constructor
     *
     * @param context context
     */
    public CardRectifyDetector(Context context) {
        super(context);
        mCardRectifyConfiguration = new CardRectifyConfiguration.Builder().build();
    }

    /**
     * constructor
     *
     * @param context context
     * @param configuration configuration
     */
    public CardRectifyDetector(Context context, CardRectifyConfiguration configuration) {
        super(context);
        mCardRectifyConfiguration = configuration;
    }

    /**
     * card rectify detection interface
     *
     * @param targetImage target image
     * @param result detect result
     * @param callback callback
     * @return return value for calling detect
     */
    public int detect(VisionImage targetImage, CardRectifyDetectResult result,
                      VisionCallback<CardRectifyDetectResult> callback) {
        HiAILog.d(TAG, "detect card rectify in plugin");
        // With neither a result holder nor a callback there is nowhere to deliver output, so the
        // call fails with 200 before doing any work.
        if (result == null && callback == null) {
            return 200;
        }
        Lock lock = new ReentrantLock();
        Condition condition = lock.newCondition();
        // Starts at 0. If a synchronous call returns 0 without the callback firing, the empty
        // realResult is copied into result.
        int[] resultCodes = new int[1];

        CardRectifyDetectResult realResult = new CardRectifyDetectResult();
        IHiAIVisionCallback hiAIVisionCallback = getCardRectifyCallback(realResult, callback, lock, condition,
                resultCodes);
        // Early failures go through the same callback as engine errors. In async mode that
        // forwards them to the caller; in sync mode it stores the code and signals a condition
        // nobody waits on yet.
        try {
            if (!checkImage(targetImage)) {
                hiAIVisionCallback.onError(200);
                return 200;
            }

            int prepareResult = prepare();
            if (prepareResult != 0) {
                hiAIVisionCallback.onError(prepareResult);
                return prepareResult;
            }
        } catch (RemoteException e) {
            // onError is declared to throw RemoteException, so any such failure is only logged
            // here.
            HiAILog.e(TAG, "onError exception: " + e.getMessage());
        }

        Bundle bundle = mCardRectifyConfiguration.getParam();
        // With process mode 1, the bitmap produced by getTargetBitmap is sent; any other mode
        // sends the image's bitmap unchanged.
        bundle.putParcelable("bitmap_input", mCardRectifyConfiguration.getProcessMode() ==
                1 ? getTargetBitmap(targetImage) : targetImage.getBitmap());
        boolean isAsync = callback != null;
        VisionParam visionParam = new VisionParam(lock, condition, MAX_DETECT_TIME, TimeUnit.MILLISECONDS);
        int ret = getResult(isAsync, bundle, mCardRectifyConfiguration.getProcessMode(), hiAIVisionCallback,
                visionParam);

        // A nonzero callback code overrides a 0 from getResult, and the caller's result is left
        // untouched in that case.
        if (ret == 0) {
            if (resultCodes[0] == 0) {
                if (result != null) {
                    result.copyData(realResult);
                }
            } else {
                HiAILog.e(TAG, "resultCodes[0] = " + resultCodes[0]);
                return resultCodes[0];
            }
        }
        return ret;
    }

    @Override
    protected List<PluginRequest> getPluginRequest() {
        PluginRequest servicePlugin = new PluginRequest(getAPIID());
        List<PluginRequest> pluginRequests = new ArrayList<>(1);
        pluginRequests.add(servicePlugin);
        return pluginRequests;
    }

    @Override
    protected int getAPIID() {
        return API_ID;
    }

    /**
     * set new configuration
     *
     * @param configuration detect configuration
     */
    public void setConfiguration(CardRectifyConfiguration configuration) {
        mCardRectifyConfiguration = configuration;
    }

    /**
     * get present configuration
     *
     * @return configuration
     */
    @Override
    public CardRectifyConfiguration getConfiguration() {
        return mCardRectifyConfiguration;
    }

    @Override
    protected int getEngineType() {
        return 131105;
    }

    /**
     * Passes only when checkVisionImage returns 210 and both bitmap dimensions lie strictly
     * between 0 and 32767. For example, 32767x100 fails.
     */
    private boolean checkImage(VisionImage targetImage) {
        int ret = checkVisionImage(targetImage);
        if (ret != 210) {
            return false;
        }
        Bitmap bitmap = targetImage.getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= 0 || width >= MAX_IMAGE_SIZE || height <= 0 || height >= MAX_IMAGE_SIZE) {
            return false;
        }
        return true;
    }

    /**
     * Null JSON or a Gson parse failure yields an empty CardRectifyDetectResult, so bad engine
     * output does not surface as an exception.
     */
    private CardRectifyDetectResult convertResult(String json) {
        if (json == null) {
            HiAILog.e(TAG, "Result object is null");
            return new CardRectifyDetectResult();
        }

        CardRectifyDetectResult result = null;
        try {
            result = getGson().fromJson(json, CardRectifyDetectResult.class);
        } catch (JsonSyntaxException e) {
            HiAILog.e(TAG, "convert json error");
            result = new CardRectifyDetectResult();
        } catch (JsonParseException e) {
            HiAILog.e(TAG, "parse json error");
            result = new CardRectifyDetectResult();
        }

        return result;
    }

    /**
     * All arguments are captured, and the async or sync choice is fixed once from whether callback
     * is null.
     */
    private IHiAIVisionCallback getCardRectifyCallback(final CardRectifyDetectResult result,
                                                       final VisionCallback<CardRectifyDetectResult> callback,
                                                       final Lock lock, final Condition condition,
                                                       final int[] resultCodes) {
        final boolean isAsync = callback != null;
        return new IHiAIVisionCallback.Stub() {
            @Override
            public void onResult(Bundle bundle) throws RemoteException {
                HiAILog.d(TAG, "card rectify onResult");
                // The success code is set before the payload is parsed, so the waiting detect sees
                // 0 even if the JSON falls back to an empty result.
                resultCodes[0] = 0;
                String json = bundle.getString("card_rectify_data");
                result.copyData(convertResult(json));
                // getParcelable is read untyped and checked with instanceof, so a missing or
                // non-Bitmap value leaves the result's image unset.
                Object cardImage = bundle.getParcelable("card_rectify_image");
                if (cardImage instanceof Bitmap) {
                    result.setImage((Bitmap) cardImage);
                } else {
                    HiAILog.d(TAG, "CARD_RECTIFY_IMAGE is not bitmap");
                }
                if (isAsync) {
                    callback.onResult(result);
                } else {
                    // The lock must be held to signal a Condition, or signalAll throws
                    // IllegalMonitorStateException.
                    lock.lock();
                    try {
                        condition.signalAll();
                    } finally {
                        HiAILog.d(TAG, "card rectify callback unlock onResult");
                        lock.unlock();
                    }
                }
            }

            @Override
            public void onInfo(Bundle bundle) throws RemoteException {
                // no used
            }

            @Override
            public void onError(int errCode) throws RemoteException {
                HiAILog.d(TAG, "card rectify vision callback onError");
                if (isAsync) {
                    callback.onError(errCode);
                } else {
                    // The error code is stored before signalling, so detect reads it once the wait
                    // in getResult ends.
                    resultCodes[0] = errCode;
                    lock.lock();
                    try {
                        condition.signalAll();
                    } finally {
                        HiAILog.d(TAG, "card rectify callback unlock onError");
                        lock.unlock();
                    }
                }
            }
        };
    }
}
