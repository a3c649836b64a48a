package com.huawei.distributed.data.client;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.huawei.distributed.data.utils.log.RSLog;

/**
 * ServiceConnectionListener
 *
 * Implements the operations to be performed after the remote service is connected or disconnected.
 */
class ServiceConnectionListener implements ServiceConnection {
    /**
     * One recipient serves every connection made through this listener.
     */
    private IBinder.DeathRecipient recipient;

    final RemoteServiceConnection remoteConnection;

    /**
     * Initialize the dead receiver.
     *
     * @param remoteConn remote service to connect
     */
    ServiceConnectionListener(RemoteServiceConnection remoteConn) {
        this.remoteConnection = remoteConn;
        this.recipient = new DeathRecipientListener(this);
    }

    /**
     * The operation performed after a connection is set up with the specified remote service
     *
     * @param name the component name of the service that a connection is set up with
     * @param service the IBinder instance for the remote service
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Listener callbacks run while holding the lock, so blocking inside them stalls close and
        // death handling.
        synchronized (remoteConnection.lock) {
            // The binder is recorded even when no listener is set.
            remoteConnection.binder = service;
            if (remoteConnection.connectListener != null) {
                try {
                    remoteConnection.connectListener.onConnect(remoteConnection.binder);
                    // The binder is linked only after onConnect succeeds. If onConnect or
                    // linkToDeath throws, the listener gets onDisconnect while binder stays set.
                    if (service != null) {
                        service.linkToDeath(recipient, 0);
                    }
                } catch (Throwable e) {
                    RSLog.e("RemoteServiceConnection", "onConnect failed: " + e.getMessage());
                    remoteConnection.connectListener.onDisconnect();
                }
            }
        }
    }

    /**
     * The operation performed after the remote service is disconnected.
     *
     * @param name the component name of the remote service
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        synchronized (remoteConnection.lock) {
            // Because of this null check, only one of this callback and binderDied reports
            // onDisconnect, and neither does after close.
            if (remoteConnection.binder != null) {
                remoteConnection.binder = null;
                if (remoteConnection.connectListener != null) {
                    remoteConnection.connectListener.onDisconnect();
                }
                RSLog.e(
                    "RemoteServiceConnection", "Connection to data service is disconnected unexpectedly.");
            }
        }
    }
}
