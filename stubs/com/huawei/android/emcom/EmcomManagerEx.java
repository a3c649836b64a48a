/*
 * Stand-in for the device framework's EmcomManagerEx (com.huawei.android.emcom), the client of the
 * system service that coordinates the device's connections to other devices (cast, collaboration,
 * photo sharing). That service is not rebuilt; none runs here, so every registration fails with
 * ERROR and the notifications go nowhere.
 */

package com.huawei.android.emcom;

import android.emcom.IConnectCallback;
import android.emcom.IStateNotifyCallback;
import android.util.Log;

/**
 * Connection coordination of the device framework.
 */
public final class EmcomManagerEx {
    private static final String TAG = "EmcomManagerEx";
    private static final int ERROR = -1;
    private static final EmcomManagerEx INSTANCE = new EmcomManagerEx();

    private EmcomManagerEx() {
    }

    public static EmcomManagerEx getInstance() {
        return INSTANCE;
    }

    public int registerDeviceStateManagerCb(String deviceId, String serviceType, IConnectCallback callback) {
        Log.w(TAG, "no connection service: " + serviceType + " not registered");
        return ERROR;
    }

    public int unRegisterDeviceStateManagerCb(String deviceId, String serviceType) {
        return ERROR;
    }

    public void notifyDeviceConnectState(String deviceId, String serviceType, String state) {
    }

    public void notifyConnectStateChanged(String deviceId, String serviceType, int state) {
    }

    public int registerDeviceStateSubscriberCb(IStateNotifyCallback callback) {
        return ERROR;
    }

    public int unRegisterDeviceStateSubscriberCb() {
        return ERROR;
    }
}
