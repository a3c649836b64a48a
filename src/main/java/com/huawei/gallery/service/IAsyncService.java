/*
 * Defines a Binder interface for starting and stopping a service, with startService taking an
 * optional Intent. On the calling side, Proxy writes the interface token and arguments into a
 * Parcel and calls transact. On the receiving side, Stub.onTransact checks the token, rebuilds the
 * arguments and calls the abstract methods that a subclass implements. asInterface decides which
 * side a caller gets. If the remote side does not handle a call, it can go to one shared fallback
 * implementation registered through setDefaultImpl.
 */
package com.huawei.gallery.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAsyncService extends IInterface {
    void startService(Intent intent) throws RemoteException;

    void stopService() throws RemoteException;

    abstract class Stub extends Binder implements IAsyncService {
        /**
         * The proxy writes this token first in every call and onTransact enforces it, so both
         * sides must hold the same string or the call is rejected.
         */
        private static final String DESCRIPTOR = "com.huawei.gallery.service.IAsyncService";
        /**
         * Proxy and onTransact both use these codes by name, so a change here reaches
         * both sides.
         */
        static final int TRANSACTION_startService = 1;
        static final int TRANSACTION_stopService = 2;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it in the
            // same process, so asInterface can return it directly instead of wrapping it.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder that resolves locally to an IAsyncService is returned
         * as is, so its calls are plain method calls. Any other binder is wrapped in a Proxy that
         * marshals each call.
         */
        public static IAsyncService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IAsyncService)) {
                return new Proxy(iBinder);
            }
            return (IAsyncService) queryLocalInterface;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_startService) {
                if (code == TRANSACTION_stopService) {
                    data.enforceInterface(DESCRIPTOR);
                    stopService();
                    reply.writeNoException();
                    return true;
                } else if (code != INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                } else {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            } else {
                data.enforceInterface(DESCRIPTOR);
                // The leading int mirrors the proxy's presence flag. For example, a proxy that got
                // a null Intent writes 0, so this side passes null and reads nothing more.
                startService(data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null);
                // Writing the no-exception header lets the proxy's readException return normally.
                reply.writeNoException();
                return true;
            }
        }

        private static class Proxy implements IAsyncService {
            /**
             * This is static, so every Proxy in the process shares the one fallback, and
             * setDefaultImpl can set it only once.
             */
            public static IAsyncService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override // com.huawei.gallery.service.IAsyncService
            public void startService(Intent intent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (intent != null) {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 make this a two-way call that waits for the reply Parcel to be
                    // filled.
                    boolean transact = this.mRemote.transact(Stub.TRANSACTION_startService, data, reply, 0);
                    // When transact returns false and a fallback is registered, the fallback runs
                    // locally with the same Intent. Otherwise readException rethrows any exception
                    // the remote side recorded.
                    if (transact || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().startService(intent);
                    }
                } finally {
                    // Both Parcels are recycled in finally, so they go back to the pool even when
                    // the call throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.gallery.service.IAsyncService
            public void stopService() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // stopService sends only the token, so the stub reads no arguments for code 2.
                    boolean transact = this.mRemote.transact(Stub.TRANSACTION_stopService, data, reply, 0);
                    if (transact || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().stopService();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }
        }

        /**
         * Only the first non-null implementation is kept. Later calls, and calls with null, return
         * false and leave it unchanged.
         */
        public static boolean setDefaultImpl(IAsyncService iAsyncService) {
            if (Proxy.sDefaultImpl != null || iAsyncService == null) {
                return false;
            }
            Proxy.sDefaultImpl = iAsyncService;
            return true;
        }

        public static IAsyncService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }
    }

    class Default implements IAsyncService {
        @Override // com.huawei.gallery.service.IAsyncService
        public void startService(Intent intent) throws RemoteException {
        }

        @Override // com.huawei.gallery.service.IAsyncService
        public void stopService() throws RemoteException {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
