/*
 * Stand-in for the control center's IDisconnectDeviceCallback (com.huawei.controlcenter.continuity):
 * told when the control center has disconnected a device. The control center is not installed here,
 * so it is never called.
 */

package com.huawei.controlcenter.continuity;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Disconnect report of the control center.
 */
public interface IDisconnectDeviceCallback extends IInterface {
    void onDeviceDisconnectDone(int result);

    /**
     * Local side: the app's callback object, handed to the control center as a binder.
     */
    abstract class Stub extends Binder implements IDisconnectDeviceCallback {
        private static final String DESCRIPTOR = "com.huawei.controlcenter.continuity.IDisconnectDeviceCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
