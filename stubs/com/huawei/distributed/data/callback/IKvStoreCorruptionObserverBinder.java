/*
 * Stand-in for the distributed data SDK's IKvStoreCorruptionObserverBinder (com.huawei.distributed.data.callback): the binder callback through which the key-value store service reports a corrupted store. With no such service here it is never called.
 */

package com.huawei.distributed.data.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder callback of the distributed data service.
 */
public interface IKvStoreCorruptionObserverBinder extends IInterface {
    void onKvStoreCorruption(String storeId) throws RemoteException;
    /**
     * Local side: the app's callback object, handed to the service as a binder.
     */
    abstract class Stub extends Binder implements IKvStoreCorruptionObserverBinder {
        private static final String DESCRIPTOR = "com.huawei.distributed.data.callback.IKvStoreCorruptionObserverBinder";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IKvStoreCorruptionObserverBinder asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IKvStoreCorruptionObserverBinder ? (IKvStoreCorruptionObserverBinder) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
