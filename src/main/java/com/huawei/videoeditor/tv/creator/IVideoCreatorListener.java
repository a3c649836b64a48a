/*
 * Defines the Binder callback contract through which progress and a final result are reported
 * across processes: onProgressUpdated carries a float and onCompleted carries a success flag and a
 * message. Stub receives transactions in onTransact, checks the token, decodes the arguments and
 * calls the subclass's methods. Proxy, handed out by asInterface for binders in another process,
 * encodes the same arguments and sends them synchronously. Proxy uses the implementation
 * registered through setDefaultImpl when the remote side reports the code as unhandled. Default
 * ignores both callbacks.
 */
package com.huawei.videoeditor.tv.creator;

import android.annotation.SuppressLint;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * IVideoCreatorListener interface.
 */
public interface IVideoCreatorListener extends IInterface {
    void onProgressUpdated(float progress) throws RemoteException;

    void onCompleted(boolean succ, String message) throws RemoteException;

    @SuppressWarnings("AbbreviationAsWordInName")
    abstract class Stub extends Binder implements IVideoCreatorListener {
        /**
         * Proxy writes this token and enforceInterface checks it on each callback, so it must be
         * identical on both ends.
         */
        private static final String DESCRIPTOR = "com.huawei.videoeditor.tv.creator.IVideoCreatorListener";

        /**
         * onCompleted takes the first code and onProgressUpdated the next, whatever order the
         * methods are declared in. Both sides read these constants, so changing one breaks the
         * other.
         */
        static final int TRANSACTION_onCompleted = IBinder.FIRST_CALL_TRANSACTION;

        static final int TRANSACTION_onProgressUpdated = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder maps to null, which is how a missing listener reaches
         * IVideoCreator.submit. A same-process binder returns the Stub directly, and any other
         * binder is wrapped in a new Proxy.
         */
        public static IVideoCreatorListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }

            IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
            if ((iface != null) && (iface instanceof IVideoCreatorListener)) {
                return (IVideoCreatorListener) iface;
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

                case TRANSACTION_onCompleted: {
                    data.enforceInterface(DESCRIPTOR);
                    // The flag travels as an int, and any nonzero value reads as true. For
                    // example, Proxy writes 1 for true and 0 for false, so 1 != 0 gives true.
                    boolean succ = data.readInt() != 0;
                    // The message is read after the flag because Proxy writes them in that order;
                    // swapping either side would misread the parcel.
                    String message = data.readString();
                    onCompleted(succ, message);
                    // Writing the no-exception header lets Proxy's readException return normally.
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_onProgressUpdated: {
                    data.enforceInterface(DESCRIPTOR);
                    // The progress value is passed through unchanged. No range is checked on
                    // either side.
                    float progress = data.readFloat();
                    onProgressUpdated(progress);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Only the first non-null implementation is stored, and later calls return false. The
         * static field lives in Proxy, so every listener proxy in the process shares it.
         */
        public static boolean setDefaultImpl(IVideoCreatorListener impl) {
            if ((Proxy.sDefaultImpl == null) && (impl != null)) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IVideoCreatorListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IVideoCreatorListener {
            private IBinder mRemote;

            public static IVideoCreatorListener sDefaultImpl;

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
            public void onCompleted(boolean succ, String message) throws RemoteException {
                // Parcels are obtained from the pool and recycled in finally, so they are returned
                // even when the transaction throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A boolean is encoded as an int, 1 or 0, to match the Stub's != 0 test.
                    data.writeInt(succ ? 1 : 0);
                    data.writeString(message);
                    // Flags 0 make the callback synchronous, so the caller blocks until the
                    // listener's process has run onCompleted.
                    boolean status = mRemote.transact(TRANSACTION_onCompleted, data, reply, 0);
                    // A false status means the code was not handled remotely. With a default
                    // registered, the callback is delivered to it locally instead; otherwise
                    // execution falls through to readException.
                    if (!status && (IVideoCreatorListener.Stub.getDefaultImpl() != null)) {
                        IVideoCreatorListener.Stub.getDefaultImpl().onCompleted(succ, message);
                        return;
                    }
                    // This rethrows an exception the listener side recorded in the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @SuppressLint("MissingPermission")
            @Override
            public void onProgressUpdated(float progress) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeFloat(progress);
                    // Like onCompleted, this is a blocking call, so frequent progress updates each
                    // wait for a full round trip.
                    boolean status = mRemote.transact(TRANSACTION_onProgressUpdated, data, reply, 0);
                    if (!status && (IVideoCreatorListener.Stub.getDefaultImpl() != null)) {
                        IVideoCreatorListener.Stub.getDefaultImpl().onProgressUpdated(progress);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Default does nothing in either callback and has no binder.
     */
    class Default implements IVideoCreatorListener {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onCompleted(boolean succ, String message) throws RemoteException {
        }

        @Override
        public void onProgressUpdated(float progress) throws RemoteException {
        }
    }
}
