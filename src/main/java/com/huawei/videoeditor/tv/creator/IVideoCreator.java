/*
 * Defines a Binder IPC contract with one call, submit, which sends a creation id and a listener
 * binder to another process and gets back a session binder. Stub is the receiving side: onTransact
 * unpacks the parcel, calls the subclass's submit, and writes the session's binder into the reply.
 * asInterface returns the local object when the binder is in the same process, and otherwise wraps
 * it in Proxy, which writes the same fields in the same order the Stub reads them. Proxy falls
 * back to a process-wide implementation, registered once through setDefaultImpl, when the remote
 * side does not handle the call.
 */
package com.huawei.videoeditor.tv.creator;

import android.annotation.SuppressLint;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * IVideoCreator interface.
 */
public interface IVideoCreator extends IInterface {
    IVideoCreatorSession submit(String creationId, IVideoCreatorListener listener) throws RemoteException;

    @SuppressWarnings("AbbreviationAsWordInName")
    abstract class Stub extends Binder implements IVideoCreator {
        /**
         * Proxy writes this token first and onTransact checks it with enforceInterface, so both
         * sides must use the identical string or the call is rejected.
         */
        private static final String DESCRIPTOR = "com.huawei.videoeditor.tv.creator.IVideoCreator";

        /**
         * Proxy and Stub must agree on this code, because onTransact dispatches on it.
         */
        static final int TRANSACTION_submit = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets asInterface find it through
            // queryLocalInterface and skip parceling for callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, and a same-process binder gives the Stub itself. Any other
         * binder gets a fresh Proxy on each call.
         */
        public static IVideoCreator asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }

            IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
            if ((iface != null) && (iface instanceof IVideoCreator)) {
                return (IVideoCreator) iface;
            }

            return new Proxy(binder);
        }

        @SuppressLint("MissingPermission")
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // This answers descriptor queries without checking the interface token.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_submit: {
                    // The reads must mirror Proxy.submit exactly: token, then string, then strong
                    // binder.
                    data.enforceInterface(DESCRIPTOR);
                    String creationId = data.readString();
                    // If the caller sent no listener, asInterface returns null and submit receives
                    // a null listener.
                    IVideoCreatorListener listener = IVideoCreatorListener.Stub.asInterface(data.readStrongBinder());
                    IVideoCreatorSession session = submit(creationId, listener);
                    reply.writeNoException();
                    // A null session is sent as a null binder, which Proxy turns back into null.
                    reply.writeStrongBinder((session != null) ? session.asBinder() : null);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Only the first non-null implementation is accepted, and later calls return false. The
         * value is kept in Proxy's static field, so every proxy of this interface in the process
         * shares it.
         */
        public static boolean setDefaultImpl(IVideoCreator impl) {
            if ((Proxy.sDefaultImpl == null) && (impl != null)) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IVideoCreator getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IVideoCreator {
            private IBinder mRemote;

            public static IVideoCreator sDefaultImpl;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @SuppressLint("MissingPermission")
            @Override
            public IVideoCreatorSession submit(String creationId, IVideoCreatorListener listener)
                throws RemoteException {
                // Both parcels come from the shared pool and are recycled in finally, so they go
                // back even if transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(creationId);
                    data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
                    // Flags 0 make this a blocking call that waits for the reply.
                    boolean status = mRemote.transact(TRANSACTION_submit, data, reply, 0);
                    // A false status means the remote side did not handle the code. With a default
                    // set, the call goes to it; without one, execution continues to readException.
                    if (!status && (IVideoCreator.Stub.getDefaultImpl() != null)) {
                        return IVideoCreator.Stub.getDefaultImpl().submit(creationId, listener);
                    }
                    // This rethrows any exception the remote side wrote into the reply, before the
                    // session binder is read.
                    reply.readException();
                    return IVideoCreatorSession.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    class Default implements IVideoCreator {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public IVideoCreatorSession submit(String creationId, IVideoCreatorListener listener)
            throws RemoteException {
            return null;
        }
    }
}
