/*
 * Runs portrait tracking on a remote vision engine, turns each result into lists of face and human
 * rectangles, and keeps release in step with engine activity. Availability, configuration and
 * detect follow the same pattern as the other detectors, with detect mode 1 and their own request
 * number. The callback calls signal on every result, error or info message. signal sets flag to
 * the engine-started state under lock and wakes a waiting release. release waits up to
 * MAX_DETECT_TIME for that signal when no engine message has yet been seen, so a release issued
 * right after detect waits for the engine before the base class releases.
 */
package com.huawei.hiai.vision.bigscreen;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.RemoteException;

import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.vision.common.CheckProviderUtils;
import com.huawei.hiai.vision.common.IHiAIVisionCallback;
import com.huawei.hiai.vision.common.InputParametersForVisionCallback;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.visionkit.bigscreen.PortraitTrackingConfiguration;
import com.huawei.hiai.vision.visionkit.bigscreen.PortraitTrackingResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * for get portrait tracking result
 */
public class PortraitTracking extends VisionBase {
    private static final String PORTRAIT_TRACKING_METHOD = "portrait_tracking_method";

    private static final String TAG = "portraitTracking";

    /**
     * Detect mode value written under manager_detect_mode by detect.
     */
    private static final int PORTRAIT_TRACKING = 1;

    /**
     * Initial state: no engine message seen and no release waiting.
     */
    private static final int FLAG_ORIGIN = 0;

    /**
     * Set while a release waits on condition; a second release arriving in this state returns -1
     * at once.
     */
    private static final int FLAG_INVOKING_RELEASE_BY_ORIGIN = 1;

    /**
     * Set by signal once the engine has sent any callback; nothing in this class moves flag out of
     * this state, so later releases go straight to the base class.
     */
    private static final int FLAG_ENGINE_START_END = 2;

    /**
     * Volatile because release reads it before taking the lock, while signal writes it from the
     * engine's callback methods.
     */
    private volatile int flag = FLAG_ORIGIN;

    private PortraitTrackingConfiguration mVisionConfiguration;
    /**
     * Guards condition and the flag change made by signal; release holds it from newCondition
     * until await gives it up.
     */
    private Lock lock;
    /**
     * Created fresh by each waiting release and null until the first one, in which case signal
     * only sets the flag.
     */
    private Condition condition;

    private static final int MAX_DETECT_TIME = 5000; // max 5000ms to finish detect

    public PortraitTracking(Context context) {
        super(context);
        mVisionConfiguration = new PortraitTrackingConfiguration.Builder().build();
        // The lock exists from construction because signal may run before any release has been
        // called.
        lock = new ReentrantLock();
    }

    public PortraitTracking(Context context, PortraitTrackingConfiguration configuration) {
        super(context);
        mVisionConfiguration = configuration;
        // The configuration is stored as given and must be non-null before detect runs.
        lock = new ReentrantLock();
    }

    /**
     * obtain a availbility state of portrait tracking by querying the contentprovider
     *
     * @return a availbility state of portrait tracking
     */
    @Override
    public int getAvailability() {
        HiAILog.i(TAG, "portrait tracking getAvailability");
        // Stays -2 unless the provider answers true under the method key.
        int ret = -2;
        Context context = getContext();
        Uri uri = Uri.parse("content://com.huawei.hiai.AvailabilityProvider");
        if (!CheckProviderUtils.checkProvider(uri, context)) {
            HiAILog.e(TAG, "portraitTracking verify that the provider is unavailable");
            return ret;
        }
        Bundle bundle = context.getContentResolver().call(uri, PORTRAIT_TRACKING_METHOD, null, null);
        HiAILog.i(TAG, "portraitTracking get bundle");
        // A null Bundle, a missing key or a false value all leave -2.
        if (bundle != null && bundle.containsKey(PORTRAIT_TRACKING_METHOD)) {
            boolean availabilityResult = bundle.getBoolean(PORTRAIT_TRACKING_METHOD);
            HiAILog.i(TAG, "portraitTracking get availabilityResult");
            if (availabilityResult) {
                HiAILog.i(TAG, "portraitTracking available");
                ret = 0;
            } else {
                HiAILog.i(TAG, "portraitTracking unavailable");
            }
        } else {
            HiAILog.e(TAG, "portraitTracking there is something wrong with call method");
        }
        return ret;
    }

    /**
     * set configuration
     *
     * @param configuration PortraitTrackingConfiguration
     */
    public void setConfiguration(PortraitTrackingConfiguration configuration) {
        mVisionConfiguration = configuration;
    }

    /**
     * get configuration
     *
     * @return PortraitTrackingConfiguration
     */
    @Override
    public PortraitTrackingConfiguration getConfiguration() {
        return mVisionConfiguration;
    }

    @Override
    protected List<PluginRequest> getPluginRequest() {
        // Uses the same number that getAPIID returns.
        PluginRequest pluginRequest = new PluginRequest(664579);
        List<PluginRequest> requestList = new ArrayList<>(1);
        requestList.add(pluginRequest);
        return requestList;
    }

    @Override
    protected int getAPIID() {
        HiAILog.d(TAG, "get api id is 664579");
        return 664579;
    }

    @Override
    protected int getEngineType() {
        return -2;
    }

    /**
     * detect interface
     *
     * @param visionCallBack VisionCallBack<PortraitTrackingResult>
     */
    public int detect(VisionCallback<PortraitTrackingResult> visionCallBack) {
        HiAILog.i(TAG, "PortraitTracking detect start");
        // A null callback returns 200 before prepare is reached.
        if (visionCallBack == null) {
            return 200;
        }

        // Nonzero codes from prepare are returned unchanged.
        int ret = prepare();
        if (ret != 0) {
            return ret;
        }
        final PortraitTrackingResult asyncResult = new PortraitTrackingResult();
        InputParametersForVisionCallback<PortraitTrackingResult> inputParametersForVisionCallback =
                new InputParametersForVisionCallback<>();
        inputParametersForVisionCallback.setAsyncResult(asyncResult);
        inputParametersForVisionCallback.setVisionCallBack(visionCallBack);
        IHiAIVisionCallback visionCallback = createVisionCallback(inputParametersForVisionCallback);
        // Process mode 0 returns -2 and no request is sent.
        if (mVisionConfiguration.getProcessMode() == 0) {
            return -2;
        }
        // Tagged with mode 1 and sent together with the signalling callback.
        Bundle bundle = mVisionConfiguration.getParam();
        bundle.putInt("manager_detect_mode", PORTRAIT_TRACKING);
        return getAsyncResult(bundle, 1, visionCallback);
    }

    /**
     * create listener
     *
     * @param inputParametersForVisionCallback params
     * @return listener
     */
    private IHiAIVisionCallback createVisionCallback(
            final InputParametersForVisionCallback<PortraitTrackingResult> inputParametersForVisionCallback) {
        final PortraitTrackingResult asyncResult = inputParametersForVisionCallback.getAsyncResult();
        final VisionCallback<PortraitTrackingResult> visionCallBack =
                inputParametersForVisionCallback.getVisionCallBack();
        return new IHiAIVisionCallback.Stub() {
            @Override
            public void onResult(Bundle resultBundle) throws RemoteException {
                // Signals before delivering the result, so a waiting release may go ahead while
                // the caller's callback is still running.
                signal();
                // call back results
                versionCallbackResult(resultBundle, asyncResult, visionCallBack);
            }

            @Override
            public void onError(int errorCode) throws RemoteException {
                signal();
                HiAILog.d(TAG, "portraitTracking onError");
                visionCallBack.onError(errorCode);
            }

            @Override
            public void onInfo(Bundle resultBundle) throws RemoteException {
                // Info messages carry no data here but still count as engine activity for release.
                signal();
            }
        };
    }

    /**
     * Builds new face and human lists on every call, so lists handed out for earlier results are
     * not changed, although the holder object itself is reused.
     */
    final void versionCallbackResult(
            Bundle resultBundle, PortraitTrackingResult portraitTrackingResult,
            VisionCallback<PortraitTrackingResult> visionCallBack) {
        HiAILog.d(TAG, "portraitTracking onResult start!!");
        ArrayList<Parcelable> faceCoordinate =
                resultBundle.getParcelableArrayList("portrait_tracking_face_coordinate");
        ArrayList<Parcelable> humanCoordinate = resultBundle.getParcelableArrayList(
                "portrait_tracking_human_coordinate");
        ArrayList<Rect> rectFaceCoordinate = new ArrayList<>();
        ArrayList<Rect> rectHumanCoordinate = new ArrayList<>();
        HiAILog.d(TAG, "portraitTracking start convert Rect");
        // A missing list becomes an empty list, and any entry that is not a Rect, null included,
        // is dropped; for example [Rect, null, Rect] gives two Rects.
        if (faceCoordinate != null) {
            for (Parcelable parcelable : faceCoordinate) {
                if (!(parcelable instanceof Rect)) {
                    continue;
                }
                rectFaceCoordinate.add((Rect) parcelable);
            }
        }
        if (humanCoordinate != null) {
            for (Parcelable parcelable : humanCoordinate) {
                if (!(parcelable instanceof Rect)) {
                    continue;
                }
                rectHumanCoordinate.add((Rect) parcelable);
            }
        }

        HiAILog.d(TAG, "portraitTracking end convert Rect");
        portraitTrackingResult.setFaceCoordinate(rectFaceCoordinate);
        portraitTrackingResult.setHumanCoordinate(rectHumanCoordinate);
        visionCallBack.onResult(portraitTrackingResult);
        HiAILog.d(TAG, "portraitTracking onResult end!!");
    }

    /**
     * The method to release
     *
     * @return release result
     */
    @Override
    public int release() {
        HiAILog.i(TAG, "release run");
        // First release while no engine message has been seen: marks itself as waiting and blocks
        // until signal or timeout.
        if (this.flag == FLAG_ORIGIN) {
            this.flag = FLAG_INVOKING_RELEASE_BY_ORIGIN;
            lock.lock();
            try {
                HiAILog.d(TAG, "condition run");
                // Created while holding the lock, and signal also needs the lock, so signal cannot
                // run between here and await; await frees the lock so signal can then wake it.
                condition = lock.newCondition();
                // If signal ran before the lock was taken, the flag already shows it and waiting
                // is skipped; await returning false means MAX_DETECT_TIME (5000 ms) passed without
                // a signal.
                if (this.flag != FLAG_ENGINE_START_END
                        && !condition.await(MAX_DETECT_TIME, TimeUnit.MILLISECONDS)) {
                    HiAILog.d(TAG, "release timeout");
                    // The base release still runs on timeout, but its result is replaced by 102.
                    super.release();
                    return 102; // timeout
                }
                HiAILog.d(TAG, "lock released and super release is running");
                return super.release();
            } catch (InterruptedException e) {
                // On interrupt the base release still runs, and the method then falls through to
                // return -1.
                HiAILog.e(TAG, "await：" + e.getLocalizedMessage());
                super.release();
            } finally {
                // Resets flag only if no signal arrived, so a later release waits again; a signal
                // that did arrive keeps the engine-started state.
                if (this.flag == FLAG_INVOKING_RELEASE_BY_ORIGIN) {
                    this.flag = FLAG_ORIGIN;
                }
                HiAILog.d(TAG, "condition finally");
                lock.unlock();
            }
            return -1;
        } else if (this.flag == FLAG_INVOKING_RELEASE_BY_ORIGIN) {
            HiAILog.i(TAG, "done multi release");
            return -1; // a release is already waiting
        } else {
            // Engine already active, so release goes to the base class immediately without
            // waiting.
            HiAILog.i(TAG, "release ok");
            return super.release();
        }
    }

    /**
     * Called first in each callback method; marks the engine as active for release and wakes any
     * release blocked in await.
     */
    final void signal() {
        lock.lock();
        try {
            this.flag = FLAG_ENGINE_START_END;
            // No release has waited yet, so setting the flag is enough for the next release to
            // skip waiting.
            if (condition == null) {
                return;
            }
            condition.signalAll();
        } finally {
            lock.unlock();
        }
    }
}
