/*
 * Runs channel label detection on a VisionImage through a plugin engine, writing the result into a
 * caller's Label and optionally passing it to a VisionCallback. detect validates the image and
 * calls prepare. detectEngineStart then converts the target bitmap to ARGB_8888, puts it in the
 * configuration's Bundle and waits through getResult with a per-call lock, condition and binder
 * callback. The binder callback parses the engine's JSON label into a scratch Label and an error
 * slot, then forwards to the caller's callback or signals the waiting thread. Afterwards the
 * scratch values are copied into the caller's Label.
 */
package com.huawei.hiai.vision.image.detector;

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
import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;
import com.huawei.hiai.vision.visionkit.common.VisionParam;
import com.huawei.hiai.vision.visionkit.image.detector.ChannelConfiguration;
import com.huawei.hiai.vision.visionkit.image.detector.Label;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ChannelDetector extends VisionBase {
    private static final String TAG = "ChannelDetector";

    private ChannelConfiguration mVisionConfiguration;

    public ChannelDetector(Context context) {
        super(context);
        mVisionConfiguration = new ChannelConfiguration.Builder().build();
    }

    /**
     * Stores the given configuration as is; its getParam and getProcessMode are used on every
     * detection.
     */
    public ChannelDetector(Context context, ChannelConfiguration visionConfiguration) {
        super(context);
        mVisionConfiguration = visionConfiguration;
    }

    /**
     * Returns 0 on success and 200 when the image check gives anything but 210, in which case any
     * callback also gets 200. A non-zero code from prepare is returned as is, and otherwise the
     * engine's error code is returned.
     */
    public int detect(VisionImage image, Label label, VisionCallback<Label> visionCallback) {
        HiAILog.i(TAG, "ChannelDetector using plugin interface");
        if (checkVisionImage(image, true) != 210) {
            if (visionCallback != null) {
                visionCallback.onError(200);
            }
            return 200;
        }
        int prepareResult = prepare();
        HiAILog.i(TAG, "ChannelDetector prepare result = " + prepareResult);
        if (prepareResult != 0) {
            return prepareResult;
        }
        return detectEngineStart(image, label, visionCallback);
    }


    private int detectEngineStart(VisionImage image,
            Label label,
            final VisionCallback<Label> callback) {
        boolean isOperatorFromCallback = callback != null;

        Condition condition;
        Lock lock = new ReentrantLock();
        condition = lock.newCondition();

        // mValue is the scratch Label that the binder callback fills. The caller's label is
        // written only after both error checks pass.
        Label mValue = new Label();
        // The slot starts at 101 rather than 0, and only onResult clears it. So if getResult
        // returns 0 before any result has been delivered, 101 is returned.
        int[] mEngineRunErrorCode = new int[]{101};
        IHiAIVisionCallback hiAIVisionCallback = createVisionCallback(lock, condition, mValue,
                callback, mEngineRunErrorCode);
        Bundle bundleInput = mVisionConfiguration.getParam();

        HiAILog.d(TAG, "ChannelDetector out mode detect");
        Bitmap bitmap = getTargetBitmap(image);
        HiAILog.d(TAG, "ChannelDetector target bitmap is " + bitmap.getWidth() + " * " + bitmap.getHeight());
        bitmap = bitmapConversion(bitmap);
        bundleInput.putParcelable("bitmap_input", bitmap);


        int errornum = getWaitResultCodeChannel(
                isOperatorFromCallback,
                lock,
                condition,
                hiAIVisionCallback,
                bundleInput);
        if (0 != errornum) {
            return errornum;
        }
        if (0 != mEngineRunErrorCode[0]) {
            return mEngineRunErrorCode[0];
        }
        detectEngineStartResult(label, mValue);
        return errornum;
    }

    private int getWaitResultCodeChannel(boolean isOperatorFromCallback,
            Lock lock, Condition condition, IHiAIVisionCallback hiAIVisionCallback,
            Bundle bundleInput) {
        // When there is no caller callback, the binder callback signals this condition on a reply
        // or an error. The 5000 ms value is the wait limit handed to getResult.
        VisionParam visionParam = new VisionParam(
                lock,
                condition,
                5000, TimeUnit.MILLISECONDS);
        int errornum = getResult(
                isOperatorFromCallback,
                bundleInput,
                mVisionConfiguration.getProcessMode(),
                hiAIVisionCallback,
                visionParam);
        return errornum;
    }

    /**
     * Copies category, category probability, object rectangles and label content; both arguments
     * must be non-null.
     */
    final void detectEngineStartResult(Label callback, Label mValue) {
        callback.setCategory(mValue.getCategory());
        callback.setCategoryProbability(mValue.getCategoryProbability());
        callback.setObjectRects(mValue.getObjectRects());
        callback.setLabelContent(mValue.getLabelContent());
    }

    private Bitmap bitmapConversion(Bitmap bitmap) {
        // Any config other than ARGB_8888, including a null config, triggers a mutable copy. For
        // example, an RGB_565 bitmap is replaced by its ARGB_8888 copy, while an ARGB_8888 bitmap
        // is returned unchanged.
        if (!Bitmap.Config.ARGB_8888.equals(bitmap.getConfig())) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        return bitmap;
    }

    private IHiAIVisionCallback createVisionCallback(final Lock lock, final Condition condition,
            final Label label, final VisionCallback<Label> channelCallback,
            final int[] mEngineRunErrorCode) {
        return new IHiAIVisionCallback.Stub() {
            @Override
            public void onResult(Bundle bundle) throws RemoteException {
                HiAILog.d(TAG, "ChannelDetector onResult");
                // The reply is read as JSON under the label key and its values go into the scratch
                // Label. In callback mode, that same scratch object is what the caller's callback
                // receives.
                Label labels = getGson().fromJson(bundle.getString("label"), Label.class);
                detectEngineStartResult(label, labels);
                mEngineRunErrorCode[0] = 0;
                if (channelCallback != null) {
                    channelCallback.onResult(label);
                } else {
                    signal(lock, condition);
                }
            }

            @Override
            public void onError(int error) throws RemoteException {
                HiAILog.d(TAG, "ChannelDetector onError");
                // The code is recorded before signalling, so detectEngineStart returns it after
                // waking.
                mEngineRunErrorCode[0] = error;
                if (channelCallback != null) {
                    channelCallback.onError(error);
                } else {
                    signal(lock, condition);
                }
            }

            @Override
            public void onInfo(Bundle bundle) throws RemoteException {
                HiAILog.d(TAG, "ChannelDetector onInfo");
            }
        };
    }

    public void setVisionConfiguration(ChannelConfiguration visionConfiguration) {
        mVisionConfiguration = visionConfiguration;
    }

    @Override
    public List<PluginRequest> getPluginRequest() {
        HiAILog.d(TAG, "ChannelDetector get channelDetector plugin Request");
        List<PluginRequest> list = new ArrayList<>(1);
        // A single request built from getAPIID, so the plugin ID and the API ID cannot drift
        // apart.
        list.add(new PluginRequest(this.getAPIID()));
        return list;
    }

    @Override
    protected int getAPIID() {
        HiAILog.d(TAG, "ChannelDetector getAPIID");
        return 656418;
    }

    @Override
    protected VisionConfiguration getConfiguration() {
        HiAILog.d(TAG, "ChannelDetector getConfiguration");
        return mVisionConfiguration;
    }

    @Override
    public int getEngineType() {
        return -2;
    }
}
