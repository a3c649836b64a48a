/*
 * Defines a one-method binder interface that carries a no-argument onCorruption notification
 * across processes. The Stub runs in the receiving process and turns incoming transaction code 1
 * into onCorruption. asInterface gives callers either the local object or a Proxy that marshals
 * the call into a Parcel and sends it. A process-wide default implementation, which can be set
 * once, serves the Proxy's call when the remote side does not handle the transaction.
 */
package com.huawei.distributed.data.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * corruption callback interface
 */
public interface ICorruptionCallback extends IInterface {
    /**
     * onCorruption callback
     *
     * @throws RemoteException RemoteException
     */
    void onCorruption() throws RemoteException;

    /**
     * Binder stub for the corruption callback
     */
    public static abstract class Stub extends Binder implements ICorruptionCallback {
        private static final String DESCRIPTOR = "com.huawei.distributed.data.callback.ICorruptionCallback";
        static final int TRANSACTION_onCorruption = 1;

        public Stub() {
            // Registering under the descriptor lets queryLocalInterface return this object to
            // callers in the same process.
            this.attachInterface(this, "com.huawei.distributed.data.callback.ICorruptionCallback");
        }

        public static ICorruptionCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.huawei.distributed.data.callback.ICorruptionCallback");
                // A local hit means the caller and the stub share a process, so calls go straight
                // to the object without parcelling; otherwise a Proxy wraps the remote binder.
                return (iin != null && iin instanceof ICorruptionCallback
                        ? (ICorruptionCallback) iin : new ICorruptionCallback.Stub.Proxy(obj));
            }
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onCorruption:
                    // Rejects a parcel whose interface token differs from the one the Proxy
                    // writes, before the callback runs.
                    data.enforceInterface("com.huawei.distributed.data.callback.ICorruptionCallback");
                    this.onCorruption();
                    reply.writeNoException();
                    return true;
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.huawei.distributed.data.callback.ICorruptionCallback");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static boolean setDefaultImpl(ICorruptionCallback impl) {
            // The default can be set only once and never to null; later calls return false and
            // leave the first one in place.
            if (ICorruptionCallback.Stub.Proxy.sDefaultImpl == null && impl != null) {
                ICorruptionCallback.Stub.Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static ICorruptionCallback getDefaultImpl() {
            return ICorruptionCallback.Stub.Proxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ICorruptionCallback {
            public static ICorruptionCallback sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void onCorruption() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.huawei.distributed.data.callback.ICorruptionCallback");
                    // Flags 0 make this a two-way call that waits for the reply.
                    boolean status = this.mRemote.transact(TRANSACTION_onCorruption, data, reply, 0);
                    // When transact reports the code as unhandled and a default is registered, the
                    // call is served locally instead; otherwise readException rethrows any
                    // exception the remote wrote into the reply.
                    if (status || ICorruptionCallback.Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }

                    ICorruptionCallback.Stub.getDefaultImpl().onCorruption();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            public String getInterfaceDescriptor() {
                return "com.huawei.distributed.data.callback.ICorruptionCallback";
            }
        }
    }

    /**
     * Default no-op implementation
     */
    class Default implements ICorruptionCallback {
        @Override
        public IBinder asBinder() {
            // No binder stands behind this no-op default.
            return null;
        }

        @Override
        public void onCorruption() throws RemoteException {}
    }
}
