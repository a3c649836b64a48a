/*
 * Binder IPC contract for two callbacks, onFinish and onCancel. On the receiving side,
 * Stub.onTransact checks the interface token and dispatches by transaction code to the
 * implementation. On the calling side, Proxy writes the token, sends the matching code and waits
 * for the reply. asInterface returns the object itself within one process and a Proxy otherwise.
 */
package com.huawei.hms.maps.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICancelableCallback extends IInterface {
    void onCancel() throws RemoteException;

    void onFinish() throws RemoteException;

    public abstract static class Stub extends Binder implements ICancelableCallback {
        private static final String DESCRIPTOR = "com.huawei.hms.maps.internal.ICancelableCallback";

        /**
         * Stub and Proxy must agree on these codes; swapping them would invoke the wrong callback
         * on the other side.
         */
        static final int TRANSACTION_onCancel = 2;

        static final int TRANSACTION_onFinish = 1;

        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface can return it
            // directly to same-process callers.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ICancelableCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin =
                    obj.queryLocalInterface(DESCRIPTOR);
            // A local hit means the caller shares this process, so calls skip parceling and go
            // straight to the object.
            if (((iin != null) && (iin instanceof ICancelableCallback))) {
                return ((ICancelableCallback) iin);
            }
            // A remote binder gets a Proxy that marshals each call into a transaction.
            return new Stub.Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the framework's descriptor query with the name this interface is
                    // registered under.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onFinish: {
                    // Checks the token the proxy wrote with writeInterfaceToken and rejects data
                    // meant for another interface.
                    data.enforceInterface(DESCRIPTOR);
                    this.onFinish();
                    // Marks success, so the proxy's readException returns normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onCancel: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onCancel();
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Codes this interface does not define fall back to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements ICancelableCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onFinish() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes this a blocking call that returns only after the remote
                    // onFinish has run and replied.
                    mRemote.transact(Stub.TRANSACTION_onFinish, _data, _reply, 0);
                    // Rethrows on this side any exception the remote side wrote into the reply.
                    _reply.readException();
                } finally {
                    // The finally block returns both parcels to the pool even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onCancel() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same blocking round trip as onFinish, but with the onCancel transaction
                    // code.
                    mRemote.transact(Stub.TRANSACTION_onCancel, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
