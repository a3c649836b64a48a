/*
 * Starts the distributed data sync service only while the phone is charging with its screen off,
 * and stops it on request. The two-argument startService checks its inputs and
 * isConsumedConditionOk before starting, while the one-argument form starts at once. The isMatch
 * methods report each signal separately: screen-off and power-connected states match, and battery
 * level never does.
 */
package com.huawei.gallery.phonestatus;

import android.content.Context;

import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.distributeshare.DistributedDataSyncService;
import com.huawei.gallery.util.logutils.MyPrinter;

/**
 * distributed DB sync service consumer
 *
 */
public class DistributedDBSyncServiceConsumer implements ServiceConsumer {
    private static final String TAG =
            LogTags.getAppTag(DistributedDBSyncServiceConsumer.class.getSimpleName());

    private static final MyPrinter LOG =
            new MyPrinter(LogTags.getDistributeSharedTag(TAG));

    @Override
    public void startService(Context context, TuringState turingState) {
        // A null context or state counts as a failed condition, so the service is simply not
        // started.
        if (context == null || turingState == null || !isConsumedConditionOk(turingState)) {
            LOG.d("sharedDataSyncTask startDistributedDBSyncServiceConsumerIfConditionOk "
                    + "condition not ok!");
            return;
        }
        LOG.d("sharedDataSyncTask startDistributedDBSyncServiceConsumerIfConditionOk "
                + "condition ok!");

        DistributedDataSyncService.startDistributedSyncService(context, 2);
    }

    @Override
    public void startService(Context context) {
        // Skips every check, so callers must decide for themselves that the moment is right.
        DistributedDataSyncService.startDistributedSyncService(context, 2);
    }

    @Override
    public void stopService(Context context, TuringState turingState) {
        LOG.d("sharedDataSyncTask stopService");
        // Both arguments are ignored; the sync service singleton is stopped directly.
        DistributedDataSyncService.getInstance().stopSyncService();
    }

    @Override
    public boolean isConsumedConditionOk(TuringState turingState) {
        if (turingState == null) {
            LOG.e("isConsumedConditionOk() turingState is null");
            return false;
        }
        // Both must hold: charging with the screen on, for example, gives false.
        return turingState.isPowerConnected() && turingState.isScreenOff();
    }

    @Override
    public boolean isMatchScreenState(boolean screenOffState) {
        return screenOffState;
    }

    @Override
    public boolean isMatchPowerState(boolean powerConnectState) {
        return powerConnectState;
    }

    @Override
    public boolean isMatchBatteryPowerState(int batteryPowerValue) {
        return false;
    }
}
