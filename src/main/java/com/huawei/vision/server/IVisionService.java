/*
 * Declares a binder interface with two calls that each return an int, plus the two ends that carry
 * them between processes. A caller turns an IBinder into an IVisionService with Stub.asInterface,
 * which gives the serving object itself when it lives in the same process, or a Proxy otherwise.
 * Proxy writes the interface token and any argument into a Parcel and sends it under a fixed
 * transaction code. Stub.onTransact matches that code, checks the token, calls the implementation
 * and writes an exception header and then the int result. Both ends must keep the same codes and
 * the same order of fields.
 */
package com.huawei.vision.server;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder through which background classification of the gallery's photos is started and
 * stopped.
 */
public interface IVisionService extends IInterface {
    /**
     * Starts background classification on the given AI platform; 0 when started, -1 when refused.
     */
    int startClassifyInBackend(int platform) throws RemoteException;

    /**
     * Stops background classification; 0.
     */
    int stopClassifyInBackend() throws RemoteException;

    /**
     * The object of the serving process; other processes reach it through asInterface().
     */
    abstract class Stub extends Binder implements IVisionService {
        /**
         * Serves as the interface token the proxy writes and enforceInterface checks, and as the
         * key attachInterface and queryLocalInterface use, so both ends must carry exactly the
         * same string.
         */
        private static final String DESCRIPTOR = "com.huawei.vision.server.IVisionService";

        /**
         * Transaction codes are numbered from FIRST_CALL_TRANSACTION; proxy and stub must agree,
         * and swapping the two numbers would send a start request to stop and the reverse.
         */
        static final int TRANSACTION_startClassifyInBackend = IBinder.FIRST_CALL_TRANSACTION + 0;

        static final int TRANSACTION_stopClassifyInBackend = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
            // finds it and asInterface returns it without a proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The object itself when the binder lives in this process, else a proxy; null for null.
         */
        public static IVisionService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A local hit means the calls run directly on the implementation, without any
            // parceling; a remote binder returns null here and gets a Proxy.
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof IVisionService) {
                return (IVisionService) iInterface;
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
                // Answers the platform's interface query with the descriptor, so a caller can
                // learn which interface this binder speaks.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_startClassifyInBackend: {
                    // Reads the token the proxy wrote and throws SecurityException when it names
                    // another interface, before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    int result = startClassifyInBackend(data.readInt());
                    // The exception header must come before the result, because the proxy calls
                    // readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_stopClassifyInBackend: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = stopClassifyInBackend();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                default:
                    // Unknown codes go to Binder, which handles the platform's own codes and
                    // returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IVisionService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public int startClassifyInBackend(int platform) throws RemoteException {
                // Both parcels come from the platform's pool and go back in finally, even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(platform);
                    // Flags 0 make the call synchronous, so this blocks until the serving process
                    // has written its reply.
                    mRemote.transact(TRANSACTION_startClassifyInBackend, data, reply, 0);
                    // Rethrows an exception the serving side wrote into the reply; only on a clean
                    // header is the int read.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int stopClassifyInBackend() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_stopClassifyInBackend, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
