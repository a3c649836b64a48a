/*
 * Forwards every storage mount or unmount broadcast to the host's sdCardBroadcastProcess, ignoring
 * what the intent contains; it reaches the host through the SlotAlbumHostReceiver that owns it.
 */
package com.huawei.gallery.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SlotAlbumHostReceiverSdCardReceiver extends BroadcastReceiver {

    final SlotAlbumHostReceiver slotAlbumHostReceiver;

    SlotAlbumHostReceiverSdCardReceiver(SlotAlbumHostReceiver receiver) {
        slotAlbumHostReceiver = receiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        slotAlbumHostReceiver.mSlotAlbumHost.sdCardBroadcastProcess();
    }
}
