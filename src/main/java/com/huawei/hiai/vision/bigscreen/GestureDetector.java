/*
 * Runs gesture detection on a remote vision engine and hands each result to a caller's callback.
 * getAvailability asks a content provider whether the feature is supported. detect checks the
 * callback and calls the base class prepare. It then wraps one result holder in a binder callback
 * and sends the configuration's parameter bundle, tagged with detect mode 3, through
 * getAsyncResult. Each engine result is unpacked from a Bundle into that holder and passed on, and
 * errors are forwarded as codes. The configuration field is shared by the constructors,
 * setConfiguration, getConfiguration and detect.
 */
package com.huawei.hiai.vision.bigscreen;

import android.content.Context;
import android.graphics.Rect;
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
import com.huawei.hiai.vision.visionkit.bigscreen.GestureConfiguration;
import com.huawei.hiai.vision.visionkit.bigscreen.GestureResult;

import java.util.ArrayList;
import java.util.List;

/**
 * gesture detect for get gesture events
 */
public class GestureDetector extends VisionBase {
    /**
     * Serves both as the provider method name and as the key of the boolean answer in the returned
     * Bundle.
     */
    private static final String GESTURE_METHOD = "gesture_method";

    private static final String TAG = "gestureDetector";

    /**
     * Value detect writes under the manager_detect_mode key; the other detectors in this package
     * write 1 and 0 under the same key.
     */
    private static final int GESTURE = 3;

    /**
     * Read by detect for the process mode and the parameter bundle, and replaced wholesale by
     * setConfiguration.
     */
    private GestureConfiguration mVisionConfiguration;

    public GestureDetector(Context context) {
        super(context);
        // Defaults come from an empty builder, so detect always has a configuration when this
        // constructor is used.
        mVisionConfiguration = new GestureConfiguration.Builder().build();
    }

    public GestureDetector(Context context, GestureConfiguration configuration) {
        super(context);
        // Stored as given; detect calls getProcessMode on it, so it must be non-null before detect
        // runs.
        mVisionConfiguration = configuration;
    }

    /**
     * get gesture detector availability by searching the available provider
     *
     * @return the result of availability
     */
    @Override
    public int getAvailability() {
        HiAILog.i(TAG, "gesture detector getAvailability");
        int ret = -2; // default result is unavailable
        Context context = getContext();
        Uri uri = Uri.parse("content://com.huawei.hiai.AvailabilityProvider");
        // Without a reachable provider the call below is skipped and -2 is returned.
        if (!CheckProviderUtils.checkProvider(uri, context)) {
            HiAILog.e(TAG, "GestureDetect verify that the provider is unavailable");
            return ret;
        }
        // The provider method name doubles as the Bundle key that is checked below.
        Bundle bundle = context.getContentResolver().call(uri, GESTURE_METHOD, null, null);
        HiAILog.i(TAG, "GestureDetect get bundle");
        // Returns 0 only when the key is present and true; a null Bundle, a missing key or a false
        // value all leave -2.
        if (bundle != null && bundle.containsKey(GESTURE_METHOD)) {
            boolean availabilityResult = bundle.getBoolean(GESTURE_METHOD);
            HiAILog.i(TAG, "GestureDetect get availabilityResult");
            if (availabilityResult) {
                HiAILog.i(TAG, "GestureDetect available");
                ret = 0; // gesture detect is supported
            } else {
                HiAILog.i(TAG, "GestureDetect unavailable");
            }
        } else {
            HiAILog.e(TAG, "GestureDetect there is something wrong with call method");
        }
        return ret;
    }

    /**
     * set configuration
     *
     * @param configuration GestureConfiguration
     */
    public void setConfiguration(GestureConfiguration configuration) {
        mVisionConfiguration = configuration;
    }

    /**
     * get configuration
     *
     * @return GestureConfiguration
     */
    @Override
    public GestureConfiguration getConfiguration() {
        return mVisionConfiguration;
    }

    @Override
    protected List<PluginRequest> getPluginRequest() {
        // A single request built on the same number that getAPIID returns.
        PluginRequest pluginRequest = new PluginRequest(664580);
        List<PluginRequest> requestList = new ArrayList<>(1);
        requestList.add(pluginRequest);
        return requestList;
    }

    @Override
    protected int getAPIID() {
        HiAILog.d(TAG, "get api id is 664580");
        return 664580;
    }

    @Override
    protected int getEngineType() {
        return -2;
    }

    /**
     * detect interface
     *
     * @param visionCallBack callback
     */
    public int detect(VisionCallback<GestureResult> visionCallBack) {
        // Checked before prepare, so a missing callback returns 200 without any setup.
        if (visionCallBack == null) {
            return 200;
        }

        // Any nonzero code from the base class prepare is passed straight back to the caller.
        int ret = prepare();
        if (ret != 0) {
            return ret;
        }

        // One holder per detect call; every onResult for this call overwrites its fields and hands
        // over the same object again.
        final GestureResult asyncResult = new GestureResult();
        InputParametersForVisionCallback<GestureResult> inputParametersForVisionCallback =
                new InputParametersForVisionCallback<>();
        inputParametersForVisionCallback.setAsyncResult(asyncResult);
        inputParametersForVisionCallback.setVisionCallBack(visionCallBack);
        IHiAIVisionCallback visionCallback = createVisionCallback(inputParametersForVisionCallback);
        // Process mode 0 ends detect with -2 before any request is sent.
        if (mVisionConfiguration.getProcessMode() == 0) {
            return -2;
        }
        // The configuration's bundle is tagged with the gesture mode and sent together with the
        // callback built above.
        Bundle bundle = mVisionConfiguration.getParam();
        bundle.putInt("manager_detect_mode", GESTURE);
        return getAsyncResult(bundle, 1, visionCallback);
    }

    /**
     * create listener
     *
     * @param inputParametersForVisionCallback params
     * @return listener
     */
    private IHiAIVisionCallback createVisionCallback(
            final InputParametersForVisionCallback<GestureResult> inputParametersForVisionCallback) {
        final GestureResult asyncResult = inputParametersForVisionCallback.getAsyncResult();
        final VisionCallback<GestureResult> visionCallBack = inputParametersForVisionCallback.getVisionCallBack();
        return new IHiAIVisionCallback.Stub() {
            @Override
            public void onResult(Bundle resultBundle) throws RemoteException {
                HiAILog.d(TAG, "GestureDetect onResult");
                // Bundle.getInt yields 0 for an absent key and getParcelable yields null, so
                // missing fields arrive as 0 or null instead of failing.
                int gestureType = resultBundle.getInt("gesture_status");
                int gestureEvent = resultBundle.getInt("gesture_event");
                int gestureEventOffset = resultBundle.getInt("gesture_event_offset");
                int portraitStatus = resultBundle.getInt("portrait_status");
                Rect gestureRect = resultBundle.getParcelable("gesture_rect");
                Rect gestureFaceRect = resultBundle.getParcelable("gesture_face_rect");

                asyncResult.setGestureStatus(gestureType);
                asyncResult.setGestureEvent(gestureEvent);
                asyncResult.setGestureEventOffset(gestureEventOffset);
                asyncResult.setPortraitStatus(portraitStatus);
                asyncResult.setGestureRect(gestureRect);
                asyncResult.setGestureFaceRect(gestureFaceRect);
                visionCallBack.onResult(asyncResult);
            }

            @Override
            public void onError(int errorCode) throws RemoteException {
                HiAILog.d(TAG, "gestureDetector onError");
                visionCallBack.onError(errorCode);
            }

            // Info messages are ignored by this detector.
            @Override
            public void onInfo(Bundle resultBundle) throws RemoteException {
            }
        };
    }
}
