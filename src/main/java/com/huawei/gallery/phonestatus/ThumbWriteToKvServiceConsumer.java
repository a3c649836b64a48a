/*
 * Starts and stops the thumbnail-to-KV write task of ThumbWriteToKvManager according to phone
 * state, recording in mIsStarting whether this consumer started it. Starting requires charging
 * with the screen off. Battery level plays no part in the full check, and isMatchBatteryPowerState
 * returns false for any value.
 */
package com.huawei.gallery.phonestatus;

import android.content.Context;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.service.ThumbWriteToKvManager;
import com.huawei.gallery.util.logutils.MyPrinter;

public class ThumbWriteToKvServiceConsumer implements ServiceConsumer {

    private static final String TAG = LogTags.getAppTag("ThumbWriteToKvServiceConsumer");
    private static final MyPrinter LOG = new MyPrinter(TAG);
    /**
     * Set by each start and cleared by a stop. stopService does nothing while it is false, so a
     * stop reaches the manager only after a start.
     */
    private boolean mIsStarting;

    @Override
    public void startService(Context context) {
        ThumbWriteToKvManager.getInstance().startThumbWriteTask(context);
        // Set even when the start came through this unconditional overload.
        mIsStarting = true;
    }

    @Override
    public void startService(Context context, TuringState turingState) {
        if (context == null || turingState == null || !isConsumedConditionOk(turingState)) {
            GalleryLog.error(TAG, "Consumed Condition is not ok");
            return;
        }
        startService(context);
    }

    @Override
    public void stopService(Context context, TuringState turingState) {
        if (context == null || !mIsStarting) {
            GalleryLog.error(TAG, "context is null, " + "mIsStarting = " + mIsStarting);
            return;
        }
        ThumbWriteToKvManager.getInstance().stopThumbWriteTask(context);
        mIsStarting = false;
    }

    @Override
    public boolean isConsumedConditionOk(TuringState turingState) {
        if (turingState == null) {
            LOG.e("isConsumedConditionOk() turingState is null");
            return false;
        }
        boolean isPowerConnected = turingState.isPowerConnected();
        boolean isScreenOff = turingState.isScreenOff();
        // Unlike the other consumers, no battery threshold is applied here.
        return isPowerConnected && isScreenOff;
    }

    @Override
    public boolean isMatchScreenState(boolean isScreenOff) {
        return isScreenOff;
    }

    @Override
    public boolean isMatchPowerState(boolean isPowerConnected) {
        return isPowerConnected;
    }

    @Override
    public boolean isMatchBatteryPowerState(int batteryPower) {
        return false;
    }
}
