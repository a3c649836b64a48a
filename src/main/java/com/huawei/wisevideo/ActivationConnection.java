/*
 * Relays binding callbacks for the activation service to the owning ActivationManager, which holds
 * the bound flag, the notify state and the Context. Each connection runs one check and is then
 * unbound straight away.
 */
package com.huawei.wisevideo;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.huawei.wisevideo.util.log.Logger;

class ActivationConnection implements ServiceConnection {
    final ActivationManager manager;

    ActivationConnection(ActivationManager manager2) {
        this.manager = manager2;
    }

    @Override
    public void onBindingDied(ComponentName name) {
        Logger.i("ActivationManager", "onBindingDied:" + name);
        this.manager.bound.set(false);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger.i("ActivationManager", "onServiceConnected:" + name);
        this.manager.handleServiceConnected(name, service);
        // Resetting to 0 lets a later notifyIfNeeded bind again; on success handleServiceConnected
        // has already recorded today's stamp, and that is what keeps a second bind from starting
        // the same day.
        this.manager.setNotifyState(0);
        if (this.manager.context != null) {
            this.manager.context.unbindService(this.manager.serviceConnection);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.i("ActivationManager", "onServiceDisconnected:" + name);
        this.manager.setNotifyState(0);
    }
}
