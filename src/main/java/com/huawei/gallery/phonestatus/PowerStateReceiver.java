package com.huawei.gallery.phonestatus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

/**
 * Follows the charger. When power is connected it schedules the charging job of
 * PowerConnectedService, tells the Turing state and starts its screen and battery monitoring
 * (which stops by itself when power goes), and runs the charge-in tasks of
 * StateChangeTaskManager. When power is disconnected it lets the charging job announce the next
 * charge again and reports the charge-out. isCharging reads the current state from the sticky
 * battery broadcast.
 */
public class PowerStateReceiver extends BroadcastReceiver {
    private static final String TAG = LogTags.getAppTag("PowerStateReceiver");

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        String action = intent.getAction();
        GalleryLog.debug(TAG, "onReceive " + action);
        if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
            Context appContext = context.getApplicationContext();
            PowerConnectedService.addJobService(appContext);
            TuringState.getInstance().setPowerConnect(appContext, true);
            TuringReceiver.getInstance().registerReceivers(appContext);
            StateChangeTaskManager.startStateChangeTask(appContext, StateChangeTaskManager.TRIGGER_CHARGE_IN);
        } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
            PowerConnectedService.setCanRunJobInCharge(true);
            StateChangeTaskManager.startStateChangeTask(context.getApplicationContext(),
                    StateChangeTaskManager.TRIGGER_CHARGE_OUT);
        } else {
            GalleryLog.debug(TAG, "ignore action");
        }
    }

    /**
     * True while a charger is plugged in or the battery reports charging or full.
     */
    public static boolean isCharging(Context context) {
        if (context == null) {
            return false;
        }
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return false;
        }
        int plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        return plugged != 0 || status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;
    }
}
