package com.huawei.gallery.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * One-call Binder contract that delivers a nullable Intent, built the same way as IAsyncService.
 */
public interface IVideoPlayGesture extends IInterface {
    void onGestureEvent(Intent intent) throws RemoteException;

    abstract class Stub extends Binder implements IVideoPlayGesture {
        private static final String DESCRIPTOR = "com.huawei.gallery.service.IVideoPlayGesture";
        static final int TRANSACTION_onGestureEvent = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null stays null, a same-process implementation is returned directly, and any other
         * binder gets a Proxy.
         */
        public static IVideoPlayGesture asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IVideoPlayGesture)) {
                return new Proxy(iBinder);
            }
            return (IVideoPlayGesture) queryLocalInterface;
        }

        @Override // android.os.Binder
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            if (i == 1) {
                parcel.enforceInterface(DESCRIPTOR);
                // A flag int comes before the Intent, with 0 meaning null; this must match the
                // layout Proxy writes.
                onGestureEvent(parcel.readInt() != 0 ? Intent.CREATOR.createFromParcel(parcel) : null);
                parcel2.writeNoException();
                return true;
            } else if (i != 1598968902) {
                return super.onTransact(i, parcel, parcel2, i2);
            } else {
                parcel2.writeString(DESCRIPTOR);
                return true;
            }
        }

        private static class Proxy implements IVideoPlayGesture {
            public static IVideoPlayGesture sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override // com.huawei.gallery.service.IVideoPlayGesture
            public void onGestureEvent(Intent intent) throws RemoteException {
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
                    // Flags 0 make this a two-way call that waits for the reply. If the remote did
                    // not handle the code and a default is set, the event goes to the default.
                    boolean transact = this.mRemote.transact(1, obtain, obtain2, 0);
                    if (transact || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                    } else {
                        Stub.getDefaultImpl().onGestureEvent(intent);
                    }
                } finally {
                    // Recycled in finally so both pooled parcels go back even when the call
                    // throws.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }
        }

        /**
         * The first non-null value wins; later calls return false and change nothing.
         */
        public static boolean setDefaultImpl(IVideoPlayGesture iVideoPlayGesture) {
            if (Proxy.sDefaultImpl != null || iVideoPlayGesture == null) {
                return false;
            }
            Proxy.sDefaultImpl = iVideoPlayGesture;
            return true;
        }

        public static IVideoPlayGesture getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }
    }

    class Default implements IVideoPlayGesture {
        @Override // com.huawei.gallery.service.IVideoPlayGesture
        public void onGestureEvent(Intent intent) throws RemoteException {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
