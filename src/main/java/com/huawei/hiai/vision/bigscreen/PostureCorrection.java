/*
 * Runs posture correction on a remote vision engine and reports two booleans, lying and close, to
 * a caller's callback. getAvailability queries the availability provider with this feature's
 * method key and returns 0 only on a true answer, otherwise -2. detect validates the callback,
 * calls prepare and rejects process mode 0. It then tags the configuration's bundle with detect
 * mode 0 and starts an asynchronous request through the base class. Results and errors come back
 * through the binder callback built in createVisionCallback, which fills one shared result holder.
 */
package com.huawei.hiai.vision.bigscreen;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.vision.common.CheckProviderUtils;
import com.huawei.hiai.vision.common.IHiAIVisionCallback;
import com.huawei.hiai.vision.common.InputParametersForVisionCallback;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.visionkit.bigscreen.PostureCorrectionConfiguration;
import com.huawei.hiai.vision.visionkit.bigscreen.PostureCorrectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * for get posture correction result
 */
public class PostureCorrection extends VisionBase {
    /**
     * Provider method name, also used as the key of the boolean answer.
     */
    private static final String POSTURE_CORRECTION_METHOD = "posture_correction_method";

    private static final String TAG = "postureCorrection";

    /**
     * A mode number written into the bundle, separate from the process mode 0 that detect rejects.
     */
    private static final int POSTURE_CORRECTION = 0;

    /**
     * Supplies process mode and parameter bundle to detect; setConfiguration replaces it.
     */
    private PostureCorrectionConfiguration mVisionConfiguration;

    public PostureCorrection(Context context) {
        super(context);
        // Built from an empty builder, so detect always has a configuration with this constructor.
        mVisionConfiguration = new PostureCorrectionConfiguration.Builder().build();
    }

    public PostureCorrection(Context context, PostureCorrectionConfiguration configuration) {
        super(context);
        // Stored as given; must be non-null before detect runs.
        mVisionConfiguration = configuration;
    }

    /**
     * obtain a availbility state of posture correction by querying the contentprovider
     *
     * @return a availbility state of posture correction
     */
    @Override
    public int getAvailability() {
        HiAILog.i(TAG, "posture correction getAvailability");
        int ret = -2;
        Context context = getContext();
        Uri uri = Uri.parse("content://com.huawei.hiai.AvailabilityProvider");
        // Without a reachable provider, -2 is returned without calling it.
        if (!CheckProviderUtils.checkProvider(uri, context)) {
            HiAILog.e(TAG, "postureCorrection verify that the provider is unavailable");
            return ret;
        }
        Bundle bundle = context.getContentResolver().call(uri, POSTURE_CORRECTION_METHOD, null, null);
        HiAILog.i(TAG, "PostureCorrection get bundle");
        // For example, a Bundle holding the key with false, or one lacking the key, both return
        // -2.
        if (bundle != null && bundle.containsKey(POSTURE_CORRECTION_METHOD)) {
            boolean availabilityResult = bundle.getBoolean(POSTURE_CORRECTION_METHOD);
            HiAILog.i(TAG, "PostureCorrection get availabilityResult");
            if (availabilityResult) {
                HiAILog.i(TAG, "PostureCorrection available");
                ret = 0;
            } else {
                HiAILog.i(TAG, "PostureCorrection unavailable");
            }
        } else {
            HiAILog.e(TAG, "PostureCorrection there is something wrong with call method");
        }
        return ret;
    }

    /**
     * set configuration
     *
     * @param configuration PostureCorrectionConfiguration
     */
    public void setConfiguration(PostureCorrectionConfiguration configuration) {
        mVisionConfiguration = configuration;
    }

    /**
     * get configuration
     *
     * @return PostureCorrectionConfiguration
     */
    @Override
    public PostureCorrectionConfiguration getConfiguration() {
        return mVisionConfiguration;
    }

    @Override
    protected List<PluginRequest> getPluginRequest() {
        // Same number that getAPIID returns.
        PluginRequest pluginRequest = new PluginRequest(664578);
        List<PluginRequest> requestList = new ArrayList<>(1);
        requestList.add(pluginRequest);
        return requestList;
    }

    @Override
    protected int getAPIID() {
        HiAILog.d(TAG, "get api id is 664578");
        return 664578;
    }

    @Override
    protected int getEngineType() {
        return -2;
    }

    /**
     * detect interface
     *
     * @param visionCallBack VisionCallBack<PostureCorrectionResult>
     */
    public int detect(VisionCallback<PostureCorrectionResult> visionCallBack) {
        // A null callback returns 200 before any setup.
        if (visionCallBack == null) {
            return 200;
        }
        // Nonzero codes from prepare are returned as is.
        int ret = prepare();
        if (ret != 0) {
            return ret;
        }
        // Shared holder for every result of this call; its two flags are overwritten each time.
        final PostureCorrectionResult asyncResult = new PostureCorrectionResult();
        InputParametersForVisionCallback<PostureCorrectionResult> inputParametersForVisionCallback =
                new InputParametersForVisionCallback<>();
        inputParametersForVisionCallback.setAsyncResult(asyncResult);
        inputParametersForVisionCallback.setVisionCallBack(visionCallBack);
        IHiAIVisionCallback visionCallback = createVisionCallback(inputParametersForVisionCallback);
        // Process mode 0 stops here with -2.
        if (mVisionConfiguration.getProcessMode() == 0) {
            return -2;
        }
        Bundle bundle = mVisionConfiguration.getParam();
        // Written under the same key the other detectors use, with this class's value 0.
        bundle.putInt("manager_detect_mode", POSTURE_CORRECTION);
        return getAsyncResult(bundle, 1, visionCallback);
    }

    /**
     * create listener
     *
     * @param inputParametersForVisionCallback params
     * @return listener
     */
    private IHiAIVisionCallback createVisionCallback(
            final InputParametersForVisionCallback<PostureCorrectionResult> inputParametersForVisionCallback) {
        final PostureCorrectionResult asyncResult = inputParametersForVisionCallback.getAsyncResult();
        final VisionCallback<PostureCorrectionResult> visionCallBack =
                inputParametersForVisionCallback.getVisionCallBack();
        return new IHiAIVisionCallback.Stub() {
            @Override
            public void onResult(Bundle resultBundle) throws RemoteException {
                HiAILog.d(TAG, "PostureCorrection onResult");
                // Bundle.getBoolean gives false for a missing key, so an incomplete result reads
                // as not lying and not close.
                boolean isLying = resultBundle.getBoolean("posture_correction_islying");
                boolean isClose = resultBundle.getBoolean("posture_correction_isclose");

                asyncResult.setIsLying(isLying);
                asyncResult.setIsClose(isClose);
                visionCallBack.onResult(asyncResult);
            }

            @Override
            public void onError(int errorCode) throws RemoteException {
                HiAILog.d(TAG, "PostureCorrection onError");
                visionCallBack.onError(errorCode);
            }

            // Info messages are ignored.
            @Override
            public void onInfo(Bundle resultBundle) throws RemoteException {
            }
        };
    }
}
