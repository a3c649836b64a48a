/*
 * Carries a single callback, backgroundDetectEnd, over Binder, together with the usual stub, proxy
 * and no-op default around it. A caller holding an IBinder passes it to Stub.asInterface. That
 * returns the local object when the binder lives in this process, and otherwise a Proxy that sends
 * the call as transaction code 1. On the receiving side, Stub.onTransact checks the interface
 * token, runs the implementer's backgroundDetectEnd and writes an empty success reply. A
 * process-wide fallback, set once through setDefaultImpl, is used by the proxy only when the
 * transaction goes unhandled.
 */
package com.huawei.vision.server;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IVisionServiceCallback extends IInterface {
    void backgroundDetectEnd() throws RemoteException;

    public static abstract class Stub extends Binder implements IVisionServiceCallback {
        /**
         * Interface token that the proxy writes and enforceInterface checks; both ends must use
         * the same string, or the incoming call is rejected.
         */
        private static final String DESCRIPTOR = "com.huawei.vision.server.IVisionServiceCallback";

        static final int TRANSACTION_backgroundDetectEnd = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVisionServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            // queryLocalInterface gives a non-null result for a Stub in this process, so
            // same-process callers skip marshalling entirely.
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && (iInterface instanceof IVisionServiceCallback)) {
                return (IVisionServiceCallback) iInterface;
            }

            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query; no interface token is read for this
                // code.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_backgroundDetectEnd:
                    data.enforceInterface(DESCRIPTOR);
                    backgroundDetectEnd();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IVisionServiceCallback {
            private IBinder mRemote;

            public static IVisionServiceCallback sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void backgroundDetectEnd() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean success = this.mRemote.transact(TRANSACTION_backgroundDetectEnd,
                            data, reply, 0);
                    // transact returns false when the remote side did not handle the code, and
                    // only then is the fallback used. Otherwise readException rethrows any
                    // exception the remote side wrote into the reply.
                    if (!success && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().backgroundDetectEnd();
                    } else {
                        reply.readException();
                    }
                } finally {
                    // Both parcels come from the shared pool and go back in finally, even when
                    // transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }

        public static boolean setDefaultImpl(IVisionServiceCallback iVisionServiceCallback) {
            // The first non-null implementation wins; later calls, and any call passing null,
            // leave the fallback unchanged and return false.
            if (Proxy.sDefaultImpl == null && iVisionServiceCallback != null) {
                Proxy.sDefaultImpl = iVisionServiceCallback;
                return true;
            }

            return false;
        }

        public static IVisionServiceCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * No-op implementation whose asBinder returns null, so it has no binder to send to another
     * process.
     */
    class Default implements IVisionServiceCallback {
        @Override
        public void backgroundDetectEnd() throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
