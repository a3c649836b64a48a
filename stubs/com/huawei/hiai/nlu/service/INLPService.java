/*
 * Stand-in for the AI engine's natural-language service INLPService (com.huawei.hiai.nlu.service, the
 * maker's SDK): the binder contract the gallery's search binds to for reading the intention of a
 * query. Written out like the platform's AIDL output; the service is the engine's, so without it
 * the bind does not happen and search falls back to key words.
 */

package com.huawei.hiai.nlu.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The engine's language service.
 */
public interface INLPService extends IInterface {
    /**
     * The search intention of a query (JSON in, JSON out).
     */
    String analyzeGalleryIntention(String request) throws RemoteException;

    /**
     * Hands the gallery's own labels (album and people names) to the engine.
     */
    void importGalleryCustomData(String customData) throws RemoteException;

    /**
     * Whether the engine holds the gallery's labels.
     */
    boolean checkGalleryCustomData() throws RemoteException;

    /**
     * The object of the serving process; other processes reach it through asInterface().
     */
    abstract class Stub extends Binder implements INLPService {
        private static final String DESCRIPTOR = "com.huawei.hiai.nlu.service.INLPService";

        static final int TRANSACTION_analyzeGalleryIntention = IBinder.FIRST_CALL_TRANSACTION + 0;

        static final int TRANSACTION_importGalleryCustomData = IBinder.FIRST_CALL_TRANSACTION + 1;

        static final int TRANSACTION_checkGalleryCustomData = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The object itself when the binder lives in this process, else a proxy; null for null.
         */
        public static INLPService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof INLPService) {
                return (INLPService) iInterface;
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
                case TRANSACTION_analyzeGalleryIntention: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = analyzeGalleryIntention(data.readString());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_importGalleryCustomData: {
                    data.enforceInterface(DESCRIPTOR);
                    importGalleryCustomData(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_checkGalleryCustomData: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = checkGalleryCustomData();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements INLPService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String analyzeGalleryIntention(String request) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(request);
                    mRemote.transact(TRANSACTION_analyzeGalleryIntention, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void importGalleryCustomData(String customData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(customData);
                    mRemote.transact(TRANSACTION_importGalleryCustomData, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean checkGalleryCustomData() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_checkGalleryCustomData, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
