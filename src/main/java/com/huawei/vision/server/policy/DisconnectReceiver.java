/*
 * Reacts to the charger being unplugged by marking charging off and removing the dynamic
 * listeners, so battery and screen updates stop until power returns.
 */
package com.huawei.vision.server.policy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.gallery3d.util.GalleryLog;

final class DisconnectReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        GalleryLog.info(PhoneStateReceiver.TAG, "ACTION_POWER_DISCONNECTED");
        if (Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())) {
            PhoneState.setChargeOnState(false);
            PhoneStateReceiver.unregisterDynamicReceivers(context);
        }
        // Runs for any non-null intent, not only the disconnect action.
        PhoneState.getInstance().doPolicyThingOrStop();
    }
}
