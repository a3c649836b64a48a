/*
 * Carries the progress reports of one video analysis from the process doing the work to the
 * process listening. A Proxy turns each call into one Binder transaction: the interface token,
 * then the arguments in a fixed order, sent under that method's code. On the receiving side
 * Stub.onTransact checks the token, reads the arguments back in the same order and calls the same
 * method on the Stub's subclass. The write order in each Proxy method and the read order in the
 * matching case must stay in step, or values land in the wrong parameters.
 */
package com.huawei.vision.server;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Hears how the analysis of one video in the vision service goes: started, progress (percent),
 * cancelled, failed, finished, or timed out.
 */
public interface IProcessListener extends IInterface {
    /**
     * When called on a Proxy, each of these methods blocks until the other process has run it,
     * since every transact here passes flags 0 and so is not one-way.
     */
    void onStart(String input) throws RemoteException;

    /**
     * Progress travels as a plain int, and neither side checks its range, so the listener gets
     * whatever value the caller passed.
     */
    void onProgress(String input, int progress) throws RemoteException;

    void onCancled(String filePath) throws RemoteException;

    void onError(String filePath) throws RemoteException;

    void onFinish(String filePath, int progress) throws RemoteException;

    /**
     * The only callback without arguments, so its request parcel holds just the interface token.
     */
    void onTimeOut() throws RemoteException;

    /**
     * The object of the serving process; other processes reach it through asInterface().
     */
    abstract class Stub extends Binder implements IProcessListener {
        /**
         * Written first into every request and checked on receipt by enforceInterface; both
         * processes must use the same string, or every call is refused.
         */
        private static final String DESCRIPTOR = "com.huawei.vision.server.IProcessListener";

        /**
         * FIRST_CALL_TRANSACTION is 1, so the six calls use codes 1 to 6; only the number travels,
         * so both processes must agree on which number means which method.
         */
        static final int TRANSACTION_onStart = IBinder.FIRST_CALL_TRANSACTION + 0;

        static final int TRANSACTION_onProgress = IBinder.FIRST_CALL_TRANSACTION + 1;

        static final int TRANSACTION_onCancled = IBinder.FIRST_CALL_TRANSACTION + 2;

        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 3;

        static final int TRANSACTION_onFinish = IBinder.FIRST_CALL_TRANSACTION + 4;

        static final int TRANSACTION_onTimeOut = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface in asInterface
            // returns it directly to callers in the same process and no parceling happens there.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The object itself when the binder lives in this process, else a proxy; null for null.
         */
        public static IProcessListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Non-null only for a Stub attached in this process; a binder from another process
            // yields null and gets wrapped in a Proxy.
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof IProcessListener) {
                return (IProcessListener) iInterface;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onStart: {
                    // Throws SecurityException when the request's token differs, so a request
                    // meant for another interface never reaches the listener.
                    data.enforceInterface(DESCRIPTOR);
                    onStart(data.readString());
                    // Writes the empty exception header that reply.readException() in Proxy
                    // expects; this is reached only when the call above returns normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onProgress: {
                    data.enforceInterface(DESCRIPTOR);
                    onProgress(data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onCancled: {
                    data.enforceInterface(DESCRIPTOR);
                    onCancled(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onError: {
                    data.enforceInterface(DESCRIPTOR);
                    onError(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFinish: {
                    data.enforceInterface(DESCRIPTOR);
                    onFinish(data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onTimeOut: {
                    data.enforceInterface(DESCRIPTOR);
                    onTimeOut();
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes not listed here go to Binder, which handles its own system codes and
                    // returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Used for a binder living in another process: it holds only that binder and turns each
         * call into one transact.
         */
        private static class Proxy implements IProcessListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Hands back the remote binder itself, so passing this proxy on to another call
                // sends the original binder, not a new wrapper.
                return mRemote;
            }

            @Override
            public void onStart(String input) throws RemoteException {
                // Both parcels come from the platform pool and are returned in finally, even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(input);
                    mRemote.transact(TRANSACTION_onStart, data, reply, 0);
                    // Rethrows an exception the listener side wrote into the reply; after a normal
                    // return it only consumes the empty header.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onProgress(String input, int progress) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(input);
                    // Written after the string, matching the order in which the
                    // TRANSACTION_onProgress case reads the string and then the int.
                    data.writeInt(progress);
                    mRemote.transact(TRANSACTION_onProgress, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onCancled(String filePath) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(filePath);
                    mRemote.transact(TRANSACTION_onCancled, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onError(String filePath) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(filePath);
                    mRemote.transact(TRANSACTION_onError, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onFinish(String filePath, int progress) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(filePath);
                    data.writeInt(progress);
                    mRemote.transact(TRANSACTION_onFinish, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onTimeOut() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onTimeOut, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
