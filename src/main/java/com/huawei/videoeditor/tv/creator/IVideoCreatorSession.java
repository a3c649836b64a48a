/*
 * Defines the Binder contract for a session handle that another process can start, close and query
 * for its numeric id. Stub decodes incoming transactions by code, checks the interface token, runs
 * the subclass's method and writes a no-exception header, plus the long result for getSessionId.
 * Proxy, returned by asInterface for binders in another process, sends each call synchronously and
 * reads the reply in the same layout. When the remote side reports a code as unhandled, Proxy uses
 * the implementation registered once through setDefaultImpl. Default does nothing and reports id
 * 0.
 */
package com.huawei.videoeditor.tv.creator;

import android.annotation.SuppressLint;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * IVideoCreatorSession interface.
 */
public interface IVideoCreatorSession extends IInterface {
    void start() throws RemoteException;

    void close() throws RemoteException;

    long getSessionId() throws RemoteException;

    @SuppressWarnings("AbbreviationAsWordInName")
    abstract class Stub extends Binder implements IVideoCreatorSession {
        /**
         * This token is written by every Proxy call and checked by enforceInterface before any
         * method runs, so both sides must use the same string.
         */
        private static final String DESCRIPTOR = "com.huawei.videoeditor.tv.creator.IVideoCreatorSession";

        /**
         * The three codes are consecutive from FIRST_CALL_TRANSACTION: start is +0, close is +1
         * and getSessionId is +2. Proxy and Stub both use these constants, so they must stay in
         * step.
         */
        static final int TRANSACTION_start = IBinder.FIRST_CALL_TRANSACTION;

        static final int TRANSACTION_close = IBinder.FIRST_CALL_TRANSACTION + 1;

        static final int TRANSACTION_getSessionId = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // After this call, queryLocalInterface finds this object under DESCRIPTOR, and
            // same-process callers get it without parceling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, which is what IVideoCreator's Proxy returns when submit
         * produced no session. A local binder returns the Stub itself, and any other binder gets a
         * new Proxy.
         */
        public static IVideoCreatorSession asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }

            IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
            if ((iface != null) && (iface instanceof IVideoCreatorSession)) {
                return (IVideoCreatorSession) iface;
            }

            return new Proxy(binder);
        }

        @SuppressLint("MissingPermission")
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_start: {
                    // start and close carry no arguments, so the token is the only thing read.
                    data.enforceInterface(DESCRIPTOR);
                    start();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_close: {
                    data.enforceInterface(DESCRIPTOR);
                    close();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_getSessionId: {
                    data.enforceInterface(DESCRIPTOR);
                    long id = getSessionId();
                    // The no-exception header must come before the long, because Proxy calls
                    // readException and only then readLong. Reversing either order would read the
                    // wrong bytes.
                    reply.writeNoException();
                    reply.writeLong(id);
                    return true;
                }
            }
            // Codes not handled above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Only the first non-null implementation is kept, and later calls return false. It is
         * stored statically in Proxy and shared by all session proxies in the process.
         */
        public static boolean setDefaultImpl(IVideoCreatorSession impl) {
            if ((Proxy.sDefaultImpl == null) && (impl != null)) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IVideoCreatorSession getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IVideoCreatorSession {
            private IBinder mRemote;

            public static IVideoCreatorSession sDefaultImpl;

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
            public void start() throws RemoteException {
                // Each call obtains pooled parcels and recycles them in finally, so they are
                // returned even on a thrown RemoteException.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 block the caller until the remote start returns.
                    boolean status = mRemote.transact(TRANSACTION_start, data, reply, 0);
                    // A false status means the remote side did not recognise the code. A
                    // registered default then receives the call; without one, execution falls
                    // through to readException.
                    if (!status && (IVideoCreatorSession.Stub.getDefaultImpl() != null)) {
                        IVideoCreatorSession.Stub.getDefaultImpl().start();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @SuppressLint("MissingPermission")
            @Override
            public void close() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Closing uses the same blocking pattern as start.
                    boolean status = mRemote.transact(TRANSACTION_close, data, reply, 0);
                    if (!status && (IVideoCreatorSession.Stub.getDefaultImpl() != null)) {
                        IVideoCreatorSession.Stub.getDefaultImpl().close();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @SuppressLint("MissingPermission")
            @Override
            public long getSessionId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean status = mRemote.transact(TRANSACTION_getSessionId, data, reply, 0);
                    // If the remote side does not handle the code, the id comes from the default
                    // implementation instead of the reply.
                    if (!status && (IVideoCreatorSession.Stub.getDefaultImpl() != null)) {
                        return IVideoCreatorSession.Stub.getDefaultImpl().getSessionId();
                    }
                    reply.readException();
                    // The id is read only after readException has confirmed that no remote
                    // exception was recorded.
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    class Default implements IVideoCreatorSession {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void close() throws RemoteException {
        }

        @Override
        public long getSessionId() throws RemoteException {
            // Default reports 0 because it has no real session behind it.
            return 0L;
        }

        @Override
        public void start() throws RemoteException {
        }
    }
}
