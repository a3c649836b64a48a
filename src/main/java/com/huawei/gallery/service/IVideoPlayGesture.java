/*
 * Carries a single gesture event, an optional Intent, from a caller to a receiver, possibly across
 * processes. The caller gets an object from asInterface. That object is either the receiver
 * itself, when it lives in the same process, or a Proxy that packs the Intent into a Parcel and
 * calls transact. Stub.onTransact on the receiving side checks the interface token, rebuilds the
 * Intent and calls onGestureEvent. If the remote side does not handle the call, a single
 * process-wide fallback set by setDefaultImpl can take it.
 */
package com.huawei.gallery.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IVideoPlayGesture extends IInterface {
    void onGestureEvent(Intent intent) throws RemoteException;

    abstract class Stub extends Binder implements IVideoPlayGesture {
        /**
         * The proxy writes this token first and onTransact enforces it, so both ends need the same
         * string for a call to be accepted.
         */
        private static final String DESCRIPTOR = "com.huawei.gallery.service.IVideoPlayGesture";
        static final int TRANSACTION_onGestureEvent = 1;

        public Stub() {
            // attachInterface makes queryLocalInterface return this object in its own process, and
            // that is what lets asInterface skip the Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Gives null for a null binder, the local object when its type matches, and a new Proxy in
         * every other case.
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
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only TRANSACTION_onGestureEvent and INTERFACE_TRANSACTION are handled here. Any
            // other code falls through to Binder's default handling.
            if (code == TRANSACTION_onGestureEvent) {
                data.enforceInterface(DESCRIPTOR);
                // A zero flag means the caller passed no Intent, so the receiver gets null. A
                // nonzero flag means an Intent follows in the Parcel.
                onGestureEvent(data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                return true;
            } else if (code != INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        private static class Proxy implements IVideoPlayGesture {
            /**
             * This is shared by all proxies and stays null until setDefaultImpl succeeds.
             */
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
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The 1 or 0 flag tells onTransact whether to read an Intent, so the two sides
                    // must keep this write order.
                    if (intent != null) {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean transact = this.mRemote.transact(Stub.TRANSACTION_onGestureEvent, data, reply, 0);
                    // A false result from transact means the code was not handled remotely. In
                    // that case the registered fallback gets the Intent, and if none is
                    // registered, readException surfaces any remote error.
                    if (transact || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().onGestureEvent(intent);
                    }
                } finally {
                    // Recycling happens in finally, so the Parcels are released even when transact
                    // or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }
        }

        /**
         * Returns false, and keeps the existing value, when a fallback is already set or the
         * argument is null.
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

    /**
     * A no-op receiver whose asBinder is null, usable where an IVideoPlayGesture is required but
     * no events need handling.
     */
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
