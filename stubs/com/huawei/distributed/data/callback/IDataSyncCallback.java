/*
 * Stand-in for the distributed data SDK's IDataSyncCallback (com.huawei.distributed.data.callback): the binder callback through which the distributed data service reports a finished sync. With no such service here it is never called.
 */

package com.huawei.distributed.data.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

/**
 * Binder callback of the distributed data service.
 */
public interface IDataSyncCallback extends IInterface {
    void syncCompleted(Map devices) throws RemoteException;
    /**
     * Local side: the app's callback object, handed to the service as a binder.
     */
    abstract class Stub extends Binder implements IDataSyncCallback {
        private static final String DESCRIPTOR = "com.huawei.distributed.data.callback.IDataSyncCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDataSyncCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IDataSyncCallback ? (IDataSyncCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
