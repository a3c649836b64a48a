package com.huawei.distributed.data.client;

import android.os.IBinder;

import com.huawei.distributed.data.utils.log.RSLog;

/**
 * DeathRecipientListener
 *
 * Listen on the death of a IBinder, once the binder dies, it disconnects the remote service.
 */
class DeathRecipientListener implements IBinder.DeathRecipient {
    final ServiceConnectionListener owner;

    /**
     * Initialize the dead receiver.
     *
     * @param listener connection listener
     */
    DeathRecipientListener(ServiceConnectionListener listener) {
        owner = listener;
    }

    /**
     * The operation performed after the remote service's IBinder is dead.
     */
    @Override
    public void binderDied() {
        // This runs on a binder thread, so the shared lock orders it against the connection
        // callbacks and close.
        synchronized (owner.remoteConnection.lock) {
            // The report is skipped if onServiceDisconnected or close already cleared the binder.
            if (owner.remoteConnection.binder != null) {
                owner.remoteConnection.binder = null;
                if (owner.remoteConnection.connectListener != null) {
                    owner.remoteConnection.connectListener.onDisconnect();
                }
                RSLog.e("RemoteServiceConnection",
                    "Died Connection to data service is disconnected unexpectedly.");
            }
        }
    }
}
