/*
 * Runs accessibility analysis of a VisionImage through a plugin engine, either blocking the caller
 * or reporting to a VisionCallback. Both public entry points validate their arguments and call
 * prepare, then share startEngine. startEngine packs the bitmap and language type into the
 * configuration's Bundle and hands a per-call lock, condition and binder callback to getResult.
 * The binder callback parses the engine's JSON reply into a scratch result and an error slot, then
 * either forwards to the caller's callback or signals the waiting thread. The configured detect
 * type alone chooses the plugin and the API ID.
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
import com.huawei.hiai.vision.visionkit.image.detector.AccessibilityConfiguration;
import com.huawei.hiai.vision.visionkit.image.detector.AccessibilityResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AccessibilityDetector extends VisionBase {
    private static final String TAG = "AccessibilityDetector";

    private AccessibilityConfiguration visionConfiguration = new AccessibilityConfiguration.Builder().build();

    public AccessibilityDetector(Context context) {
        super(context);
    }

    @Override
    protected VisionConfiguration getConfiguration() {
        return visionConfiguration;
    }

    /**
     * A null argument is only logged, which leaves the previous configuration (initially the
     * builder default) in effect.
     */
    public void setDetectConfig(AccessibilityConfiguration visionConfiguration) {
        if (null != visionConfiguration) {
            this.visionConfiguration = visionConfiguration;
        } else {
            HiAILog.d(TAG, "setDetectConfig configuration is null ");
        }
    }

    /**
     * Returns 0 on success and 200 when the image check gives anything but 210. It also returns
     * 200 when there is neither a result object nor a callback. A non-zero code from prepare is
     * returned as is, and otherwise the engine's error code is returned. A null result object is
     * allowed when a callback is given.
     */
    public int detect(VisionImage visionImage, AccessibilityResult accessibilityResult,
            VisionCallback<AccessibilityResult> visionCallback) {
        HiAILog.i(TAG, "icon_detect");
        boolean initVisionCallback = (visionCallback != null);
        if (checkVisionImage(visionImage, false) != 210) {
            if (initVisionCallback) {
                visionCallback.onError(200);
            }
            return 200;
        }

        if ((null == accessibilityResult) && !initVisionCallback) {
            return 200;
        }
        HiAILog.d(TAG, "icon_detect image ok");

        int errornum = prepare();
        if (errornum != 0) {
            return errornum;
        }
        HiAILog.d(TAG, "icon_detect prepare ok");

        return startEngine(visionImage, accessibilityResult, visionCallback, initVisionCallback);
    }

    /**
     * Follows the same path as detect. Whether icon detection or captioning runs depends on the
     * configured detect type, not on which of the two methods is called.
     */
    public int detectImageCaption(VisionImage visionImage, AccessibilityResult accessibilityResult,
            VisionCallback<AccessibilityResult> visionCallback) {
        HiAILog.i(TAG, "detect ImageCaption");
        boolean initVisionCallback = (visionCallback != null);
        if (checkVisionImage(visionImage, false) != 210) {
            if (initVisionCallback) {
                visionCallback.onError(200);
            }
            return 200;
        }

        HiAILog.d(TAG, "ImageCaption image ok");

        if ((null == accessibilityResult) && !initVisionCallback) {
            return 200;
        }

        int errornum = prepare();
        if (errornum != 0) {
            return errornum;
        }
        HiAILog.d(TAG, "ImageCaption prepare ok");
        return startEngine(visionImage, accessibilityResult, visionCallback, initVisionCallback);
    }

    /**
     * Fresh lock and condition objects for each call mean that a signal for one detection cannot
     * wake another. The one-element array lets the anonymous binder callback, which may capture
     * only final locals, write the error code back here.
     */
    private int startEngine(VisionImage visionImage, AccessibilityResult accessibilityResult,
            VisionCallback<AccessibilityResult> visionCallback, boolean initVisionCallback) {
        Lock lock = new ReentrantLock();
        Condition condition = lock.newCondition();

        AccessibilityResult engineRunResult = new AccessibilityResult();
        int[] mEngineRunErrorCode = {0};
        IHiAIVisionCallback inModeCallback = createVisionCallback(mEngineRunErrorCode, lock, condition, engineRunResult,
                visionCallback);

        Bundle bundleInput = visionConfiguration.getParam();

        createInputBundle(visionImage, accessibilityResult, bundleInput);
        // When there is no caller callback, the binder callback signals this condition when a
        // reply or an error arrives. The 5000 ms value is the wait limit handed to getResult.
        VisionParam param = new VisionParam(lock, condition,
                5000, TimeUnit.MILLISECONDS);

        int errornum = getResult(initVisionCallback, bundleInput,
                visionConfiguration.getProcessMode(), inModeCallback, param);
        // A non-zero code from getResult takes precedence over one the engine reported. Only when
        // both are 0 is the scratch result copied out, and assignment skips a null caller object.
        if (0 != errornum) {
            return errornum;
        }
        if (0 != mEngineRunErrorCode[0]) {
            return mEngineRunErrorCode[0];
        }
        assignment(accessibilityResult, engineRunResult);
        return errornum;
    }

    private IHiAIVisionCallback createVisionCallback(final int[] mEngineRunErrorCode,
            final Lock lock, final Condition condition, final AccessibilityResult engineRunResult,
            final VisionCallback<AccessibilityResult> callback) {
        final boolean isOperatorFromCallback = callback != null;
        return new IHiAIVisionCallback.Stub() {
            @Override
            public void onResult(Bundle bundle) throws RemoteException {
                if (null != bundle) {
                    HiAILog.d(TAG, "AccessibilityDetector, onResult" + bundle.toString());
                }
                AccessibilityResult accessibilityResult = null;
                try {
                    // Each of these leaves the result null and is reported as onError(101): a null
                    // bundle, a missing accessibility string (Gson returns null for null input),
                    // malformed JSON that throws, or a JSON null.
                    accessibilityResult = (null == bundle) ? null : getGson().
                            fromJson(bundle.getString("accessibility"), AccessibilityResult.class);
                } catch (RuntimeException e) {
                    HiAILog.d(TAG, "AccessibilityDetector, onResult parse failed");
                }
                if (null == accessibilityResult) {
                    onError(101);
                    return;
                }
                // The parsed data is copied into the scratch object so that startEngine can copy
                // it to the caller after the wait. A callback instead receives the parsed object
                // itself.
                assignment(engineRunResult, accessibilityResult);
                mEngineRunErrorCode[0] = 0;
                if (isOperatorFromCallback) {
                    callback.onResult(accessibilityResult);
                } else {
                    signal(lock, condition);
                }
            }

            @Override
            public void onError(int errorCode) throws RemoteException {
                // The code is recorded before signalling, so startEngine returns it once woken.
                mEngineRunErrorCode[0] = errorCode;
                HiAILog.d(TAG, "AccessibilityDetector, onError" + errorCode);
                if (isOperatorFromCallback) {
                    callback.onError(errorCode);
                } else {
                    signal(lock, condition);
                }
            }

            @Override
            public void onInfo(Bundle bundle) throws RemoteException {
                HiAILog.d(TAG, "AccessibilityDetector, onInfo");
            }
        };
    }

    /**
     * Copies only type, icon label, icon probability and text, so the caller's language type stays
     * as the caller set it. A null target is skipped, but the source must be non-null.
     */
    final void assignment(AccessibilityResult callMethod, AccessibilityResult returnMethod) {
        if (null != callMethod) {
            callMethod.setType(returnMethod.getType());
            callMethod.setIconLabel(returnMethod.getIconLabel());
            callMethod.setIconProb(returnMethod.getIconProb());
            callMethod.setText(returnMethod.getText());
        }
    }

    private void createInputBundle(VisionImage visionImage, AccessibilityResult accessibilityResult,
            Bundle bundleInput) {
        Bitmap detectedBitmap = visionImage.getBitmap();
        HiAILog.d(TAG, "target bitmap is" + detectedBitmap.getWidth() + " * " + detectedBitmap.getHeight());
        bundleInput.putParcelable("bitmap_input", detectedBitmap);
        // The language type comes from the caller's result object. For example, a null object
        // sends 0, and one whose getLanguageType returns 2 sends 2.
        int defaultLanguageType = (accessibilityResult == null) ? 0 :
                accessibilityResult.getLanguageType();
        bundleInput.putInt("language_type", defaultLanguageType);
    }

    @Override
    protected List<PluginRequest> getPluginRequest() {
        // Always one request, whose ID matches what getAPIID returns for the same detect type.
        int detectType = visionConfiguration.getDetectType();
        List<PluginRequest> pluginRequest = new ArrayList<>(1);
        if (detectType == 0) {
            pluginRequest.add(new PluginRequest(656419));
        } else {
            pluginRequest.add(new PluginRequest(656421));
        }
        return pluginRequest;
    }

    @Override
    protected int getAPIID() {
        // detect type 0 is icon detection, anything else is image caption
        if (visionConfiguration.getDetectType() == 0) {
            HiAILog.d(TAG, "IconDetector getAPIID is 656419");
            return 656419;
        } else {
            HiAILog.d(TAG, "ImageCaptionDetector getAPIID is 656421");
            return 656421;
        }
    }

    @Override
    protected int getEngineType() {
        return 0;
    }
}
