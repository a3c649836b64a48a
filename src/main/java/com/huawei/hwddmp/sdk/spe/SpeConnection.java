/*
 * Adapts Android's ServiceConnection callbacks for a SpeManager: each callback updates the
 * manager's shared speService field, then forwards the event to the manager's optional listener.
 */
package com.huawei.hwddmp.sdk.spe;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.huawei.hwddmp.service.ISpeService;

class SpeConnection implements ServiceConnection {

    final SpeManager manager;

    SpeConnection(SpeManager manager) {
        this.manager = manager;
    }

    public void onServiceConnected(ComponentName className, IBinder service) {
        // The service field is set before the listener runs, so a listener may call SpeManager
        // methods at once.
        manager.speService = ISpeService.Stub.asInterface(service);
        if (manager.connectionListener != null)
            manager.connectionListener.onServiceConnected();
    }

    public void onServiceDisconnected(ComponentName className) {
        manager.speService = null;
        if (manager.connectionListener != null)
            manager.connectionListener.onServiceDisconnected();
    }
}
