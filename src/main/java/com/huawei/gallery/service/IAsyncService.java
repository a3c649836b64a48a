package com.huawei.gallery.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract with two calls. Stub receives them, Proxy forwards them to another process, and
 * Default does nothing.
 */
public interface IAsyncService extends IInterface {
    void startService(Intent intent) throws RemoteException;

    void stopService() throws RemoteException;

    abstract class Stub extends Binder implements IAsyncService {
        /**
         * Both sides must use this descriptor: Proxy writes it as the interface token, and
         * onTransact rejects parcels whose token differs.
         */
        private static final String DESCRIPTOR = "com.huawei.gallery.service.IAsyncService";
        /**
         * These codes are also written as literals in Proxy and onTransact, so any change here
         * must be made there too.
         */
        static final int TRANSACTION_startService = 1;
        static final int TRANSACTION_stopService = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null. A binder from this process that already implements the interface is
         * returned as is; any other binder is wrapped in a Proxy.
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
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            if (i != 1) {
                if (i == 2) {
                    parcel.enforceInterface(DESCRIPTOR);
                    stopService();
                    parcel2.writeNoException();
                    return true;
                } else if (i != 1598968902) {
                    return super.onTransact(i, parcel, parcel2, i2);
                } else {
                    parcel2.writeString(DESCRIPTOR);
                    return true;
                }
            } else {
                parcel.enforceInterface(DESCRIPTOR);
                // A leading int marks the nullable Intent: 0 means null, anything else means an
                // Intent follows. Proxy writes the same layout.
                startService(parcel.readInt() != 0 ? Intent.CREATOR.createFromParcel(parcel) : null);
                parcel2.writeNoException();
                return true;
            }
        }

        private static class Proxy implements IAsyncService {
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
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (intent != null) {
                        obtain.writeInt(1);
                        intent.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    boolean transact = this.mRemote.transact(1, obtain, obtain2, 0);
                    // transact returns false when the remote did not handle the code; only then,
                    // and only if a default is set, does the call go to the default. Otherwise
                    // readException rethrows any exception the remote wrote.
                    if (transact || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                    } else {
                        Stub.getDefaultImpl().startService(intent);
                    }
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.huawei.gallery.service.IAsyncService
            public void stopService() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    boolean transact = this.mRemote.transact(2, obtain, obtain2, 0);
                    if (transact || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                    } else {
                        Stub.getDefaultImpl().stopService();
                    }
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }
        }

        /**
         * Set once: returns false and keeps the current value if one is already set or the
         * argument is null.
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
