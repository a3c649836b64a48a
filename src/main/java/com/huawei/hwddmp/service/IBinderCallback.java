/*
 * Binder IPC contract for callbacks about remote service bindings: connected, disconnected and
 * connection-failed, each keyed by a remote id and a service id. Stub is the receiving side; an
 * implementation extends it, and onTransact unpacks each call and dispatches it. Proxy is the
 * sending side; it packs arguments in the same order and makes a synchronous call, waiting for the
 * reply so an exception raised by the receiver is rethrown to the caller. Both sides must agree on
 * the descriptor, the transaction codes and the argument order.
 */
package com.huawei.hwddmp.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBinderCallback extends IInterface {

    void onServiceConnected(String remote, String majorServiceId, String classUuid)
        throws RemoteException;

    void onServiceDisconnected(String remote, String majorServiceId, String classUuid)
        throws RemoteException;

    void onConnectionFailed(String remote, String majorServiceId, int reason)
        throws RemoteException;

    abstract class Stub extends Binder implements IBinderCallback {
        private static final java.lang.String DESCRIPTOR =
            "com.huawei.hwddmp.service.IBinderCallback";

        /**
         * Codes are FIRST_CALL_TRANSACTION plus the method's index; changing them breaks any peer
         * built against the current numbering.
         */
        static final int TRANSACTION_onServiceConnected = (IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_onServiceDisconnected = (IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_onConnectionFailed = (IBinder.FIRST_CALL_TRANSACTION + 2);

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. In the same process queryLocalInterface yields the Stub
         * itself, so calls run directly without parceling; otherwise the binder is wrapped in a
         * Proxy.
         */
        public static IBinderCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IBinderCallback))) {
                return ((IBinderCallback) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers a descriptor query so a peer can check which interface this binder
                    // implements.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_onServiceConnected: {
                    // enforceInterface checks the token the Proxy wrote with writeInterfaceToken
                    // and throws if the descriptor differs, before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    final java.lang.String remote = data.readString();
                    final java.lang.String serviceName = data.readString();
                    final java.lang.String classUuid = data.readString();

                    this.onServiceConnected(remote, serviceName, classUuid);
                    // Marks success in the reply; the Proxy's readException reads this marker and
                    // returns normally.
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_onServiceDisconnected: {
                    data.enforceInterface(DESCRIPTOR);
                    final java.lang.String remote = data.readString();
                    final java.lang.String serviceName = data.readString();
                    final java.lang.String classUuid = data.readString();

                    this.onServiceDisconnected(remote, serviceName, classUuid);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_onConnectionFailed: {
                    data.enforceInterface(DESCRIPTOR);
                    final java.lang.String remote = data.readString();
                    final java.lang.String serviceName = data.readString();
                    // The third value is an int here, so onConnectionFailed carries a reason code
                    // instead of a class uuid.
                    final int reason = data.readInt();

                    this.onConnectionFailed(remote, serviceName, reason);
                    reply.writeNoException();
                    return true;
                }

                default:
                    // Other codes, including system ones, fall through to Binder's default
                    // handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IBinderCallback {
            private IBinder mRemote;

            Proxy(IBinder mRemote) {
                this.mRemote = mRemote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onServiceConnected(String deviceId, String packageName, String classUuid)
                throws RemoteException {
                // Parcels come from a pool; the finally block returns both even when transact or
                // readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(deviceId);
                    _data.writeString(packageName);
                    _data.writeString(classUuid);
                    // Flags 0 makes this a blocking call that waits for the Stub's reply.
                    mRemote.transact(Stub.TRANSACTION_onServiceConnected, _data, _reply, 0);
                    // Rethrows an exception the receiver wrote into the reply; returns normally
                    // after writeNoException.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onServiceDisconnected(String deviceId, String packageName,
                                              String classUuid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(deviceId);
                    _data.writeString(packageName);
                    _data.writeString(classUuid);
                    mRemote.transact(Stub.TRANSACTION_onServiceDisconnected, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onConnectionFailed(String deviceId, String classUuid, int reason)
                throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(deviceId);
                    // The second string fills the slot the Stub reads as the service id, so the
                    // order of writes, not the parameter names, decides where each value lands.
                    _data.writeString(classUuid);
                    _data.writeInt(reason);
                    mRemote.transact(Stub.TRANSACTION_onConnectionFailed, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

}
