/*
 * Stand-in for the distributed data SDK's IDeviceChangeCallbackBinder (com.huawei.distributed.data.callback): the binder callback through which the distributed data service reports devices coming and going. With no such service here it is never called.
 */

package com.huawei.distributed.data.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.huawei.distributed.data.kvstore.common.DeviceInfo;

/**
 * Binder callback of the distributed data service.
 */
public interface IDeviceChangeCallbackBinder extends IInterface {
    void onChanged(DeviceInfo deviceInfo, int deviceStatus) throws RemoteException;

    void onDeviceNameChanged(String deviceId, String deviceName) throws RemoteException;
    /**
     * Local side: the app's callback object, handed to the service as a binder.
     */
    abstract class Stub extends Binder implements IDeviceChangeCallbackBinder {
        private static final String DESCRIPTOR = "com.huawei.distributed.data.callback.IDeviceChangeCallbackBinder";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDeviceChangeCallbackBinder asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IDeviceChangeCallbackBinder ? (IDeviceChangeCallbackBinder) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
