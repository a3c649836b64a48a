/*
 * Handles the binding started by bindCoreService. On connect it stores the binder, wraps it as the
 * service interface and registers the client's listener stub. On disconnect it unregisters the
 * stub, clears the binder, service and connection state, and drops every non-observer type
 * registration. Both paths finish by notifying the client's ServiceCallback, if one was given.
 */
package com.huawei.multimedia.camerakit;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.media.medialibrary.IMediaLibraryService;

import java.util.ArrayList;

import ohos.media.medialibrary.adapter.util.LogUtil;

/**
 * LibraryServiceConnection
 */
class LibraryServiceConnection implements ServiceConnection {
    final MediaLibraryClient client;

    LibraryServiceConnection(MediaLibraryClient client) {
        this.client = client;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder iBinder) {
        LogUtil.info("MediaLibrary", "MediaLibrary onServiceConnected");

        client.mBinder = iBinder;
        try {
            client.coreService = IMediaLibraryService.Stub.asInterface(client.mBinder);
            if (client.coreService != null) {
                client.coreService.registerListener(client.listenerStub);
                // bound becomes true only when a service interface was obtained and
                // registerListener did not throw.
                client.bound = true;
            }
        } catch (RemoteException e) {
            LogUtil.error("MediaLibrary", "RemoteException: service connected ");
        }
        // The callback runs even when wrapping or registration failed, so on its own it does not
        // signal success.
        if (client.serviceCallback != null) {
            client.serviceCallback.onServiceConnected();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        LogUtil.info("MediaLibrary", "MediaLibrary onServiceDisconnected");
        try {
            if (client.coreService != null) {
                client.coreService.unRegisterListener(client.listenerStub);
            }
        } catch (RemoteException e) {
            LogUtil.error("MediaLibrary", "RemoteException: service disconnected ");
        }
        client.coreService = null;
        client.mBinder = null;
        client.bound = false;
        // Clearing serviceConnection lets a later bindCoreService call bind again instead of
        // returning early.
        client.serviceConnection = null;
        // iterate over a copy, unregisterType removes entries from the list
        for (String type : new ArrayList<>(client.registeredTypes)) {
            // registeredTypes only holds the four non-observer types, so this leaves the image,
            // audio, video and file observers registered.
            client.unregisterType(type);
        }
        if (client.serviceCallback != null) {
            client.serviceCallback.onServiceDisconnected();
        }
    }
}
