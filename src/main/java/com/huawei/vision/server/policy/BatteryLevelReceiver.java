/*
 * Keeps the shared PhoneState battery level and charger flag current while the battery listener is
 * registered. It then asks PhoneState to re-run its start-or-stop decision with the new values.
 */
package com.huawei.vision.server.policy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.gallery3d.util.GalleryLog;

final class BatteryLevelReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            GalleryLog.info(PhoneStateReceiver.TAG, "on receive callback context or intent is null");
            return;
        }

        // Both actions carry the battery extras read below. The level is stored before the charge
        // flag, and the policy is evaluated only after both are set.
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction()) ||
                "com.huawei.smartcharge.ACTION_IS_SMART_CHARGING_CHANGE".equals(intent.getAction())) {
            int batteryLevel = PhoneStateReceiver.getCurrentBattery(intent);
            PhoneState.setBatteryLevel(batteryLevel);
            boolean isChargePlugIn = PhoneStateReceiver.isChargePlugIn(intent);
            GalleryLog.info(PhoneStateReceiver.TAG, "battery current is " + batteryLevel +
                    " plugIn = " + isChargePlugIn);
            PhoneState.setChargeOnState(isChargePlugIn);
            PhoneState.getInstance().doPolicyThingOrStop();
        }
    }
}
