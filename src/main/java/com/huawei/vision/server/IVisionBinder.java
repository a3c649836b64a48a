/*
 * Lets a client in another process drive the vision service through Binder: queue an analysis task
 * with an IProcessListener to hear back on, start or stop the service with an Intent, and add or
 * remove an IVisionServiceCallback. Proxy flattens each call into a Parcel under its own
 * transaction code, and Stub.onTransact checks the interface token, reads the values back in the
 * order Proxy wrote them and calls the method on the serving subclass. Listener and callback
 * objects cross as binders and are rebuilt by their own asInterface on the service side. Every
 * call waits for the service and rethrows any exception it reports.
 */
package com.huawei.vision.server;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder of the gallery's vision service: queues analysis tasks, starts and stops the
 * service, and registers the callbacks told when background detection ends.
 */
public interface IVisionBinder extends IInterface {
    /**
     * Queues a task (such as a video analysis) on a file with its hash and length.
     */
    void callProcess(String task, String file, String key, long fileLength, IProcessListener listener) throws RemoteException;

    /**
     * A null intent is allowed: Proxy sends a 0 flag instead of the intent, and the Stub passes
     * null on.
     */
    void startService(Intent startIntent) throws RemoteException;

    void stopService() throws RemoteException;

    /**
     * Proxy sends only callback.asBinder(); the service side receives the object that
     * IVisionServiceCallback.Stub.asInterface makes from that binder.
     */
    void register(IVisionServiceCallback callback) throws RemoteException;

    void unregister(IVisionServiceCallback callback) throws RemoteException;

    /**
     * The object of the serving process; other processes reach it through asInterface().
     */
    abstract class Stub extends Binder implements IVisionBinder {
        /**
         * Written first into every request and checked with enforceInterface; both processes must
         * use the same string, or calls are refused.
         */
        private static final String DESCRIPTOR = "com.huawei.vision.server.IVisionBinder";

        /**
         * FIRST_CALL_TRANSACTION is 1, so these five calls take codes 1 to 5; the number, not the
         * method name, identifies the call between processes.
         */
        static final int TRANSACTION_callProcess = IBinder.FIRST_CALL_TRANSACTION + 0;

        static final int TRANSACTION_startService = IBinder.FIRST_CALL_TRANSACTION + 1;

        static final int TRANSACTION_stopService = IBinder.FIRST_CALL_TRANSACTION + 2;

        static final int TRANSACTION_register = IBinder.FIRST_CALL_TRANSACTION + 3;

        static final int TRANSACTION_unregister = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            // Makes queryLocalInterface return this object, so a caller in the same process calls
            // the service methods directly without parcels.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The object itself when the binder lives in this process, else a proxy; null for null.
         */
        public static IVisionBinder asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Non-null only when the binder is a Stub attached in this process; otherwise the
            // binder is wrapped in a Proxy.
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof IVisionBinder) {
                return (IVisionBinder) iInterface;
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
                case TRANSACTION_callProcess: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads in the order Proxy.callProcess writes: task, file, key, length, then
                    // the listener binder; a null binder becomes a null listener, since
                    // asInterface returns null for null.
                    callProcess(data.readString(), data.readString(), data.readString(), data.readLong(), IProcessListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startService: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the presence flag Proxy wrote: 0 means the caller passed null, and any
                    // other value means an Intent follows in the parcel.
                    startService(data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopService: {
                    data.enforceInterface(DESCRIPTOR);
                    // Nothing is read after the token, matching Proxy.stopService, which writes
                    // nothing else.
                    stopService();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_register: {
                    data.enforceInterface(DESCRIPTOR);
                    // The callback arrives as a binder and is rebuilt here before register sees
                    // it.
                    register(IVisionServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregister: {
                    data.enforceInterface(DESCRIPTOR);
                    unregister(IVisionServiceCallback.Stub.asInterface(data.readStrongBinder()));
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
         * Used for a service binder in another process: it holds only that binder and turns each
         * call into one transact.
         */
        private static class Proxy implements IVisionBinder {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder itself, so passing this proxy on sends the original
                // binder rather than a new wrapper.
                return mRemote;
            }

            @Override
            public void callProcess(String task, String file, String key, long fileLength, IProcessListener listener) throws RemoteException {
                // Both parcels are taken from the platform pool and returned in finally, even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(task);
                    data.writeString(file);
                    data.writeString(key);
                    data.writeLong(fileLength);
                    // A null listener is written as a null binder, which the Stub turns back into
                    // null.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(TRANSACTION_callProcess, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startService(Intent startIntent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The leading int tells the Stub whether an Intent follows; leaving it out
                    // would make the Stub read the intent's first bytes as the flag.
                    if (startIntent != null) {
                        data.writeInt(1);
                        startIntent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_startService, data, reply, 0);
                    // Rethrows an exception the service wrote into the reply; after a normal
                    // return it only reads the empty header.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stopService() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent, but the reply is still read, so a failure inside the
                    // service comes back here as an exception.
                    mRemote.transact(TRANSACTION_stopService, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void register(IVisionServiceCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback goes out as a null binder, and the Stub passes null on to
                    // register.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(TRANSACTION_register, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregister(IVisionServiceCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(TRANSACTION_unregister, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
