/*
 * Defines a Binder interface through which a caller pages through a remote collection of shared
 * data: it can ask for the item count and then for a window of items, either as SharedData
 * parcelables or as JSON strings. On the serving side, Stub unpacks each incoming transaction by
 * its code and calls the matching abstract method. On the calling side, Proxy packs the same
 * arguments into a Parcel in the same order. asInterface chooses between the local object and a
 * Proxy, and a process-wide default implementation can take calls whose code the remote side did
 * not handle.
 */
package com.huawei.distributed.data.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.distributed.data.client.SharedData;

import java.util.List;

public interface ISharedDataWindow extends IInterface {
    List<SharedData> querySharedData(int fromIndex, int itemCount) throws RemoteException;

    int getSharedDataCount() throws RemoteException;

    List<String> querySharedDataJsonValue(int fromIndex, int itemCount) throws RemoteException;

    public static abstract class Stub extends Binder implements ISharedDataWindow {
        /**
         * Every Proxy call writes this as the interface token and enforceInterface checks it in
         * onTransact, so both sides must use the same string; it is also the answer to
         * INTERFACE_TRANSACTION.
         */
        private static final String DESCRIPTOR = "com.huawei.distributed.data.service.ISharedDataWindow";
        /**
         * Proxy and onTransact match these codes by number, so renumbering one side alone routes
         * calls to the wrong method.
         */
        static final int TRANSACTION_getSharedDataCount = 2;
        static final int TRANSACTION_querySharedData = 1;
        static final int TRANSACTION_querySharedDataJsonValue = 3;

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface find this object, so
            // in-process callers get it directly without marshalling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder living in this process that implements the interface
         * is returned as is. Any other binder is wrapped in a Proxy.
         */
        public static ISharedDataWindow asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof ISharedDataWindow)) {
                return new Proxy(obj);
            }
            return (ISharedDataWindow) iin;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_querySharedData) {
                data.enforceInterface(DESCRIPTOR);
                List<SharedData> _result = querySharedData(data.readInt(), data.readInt());
                reply.writeNoException();
                // writes the size and then each SharedData through its own parcelling; the Proxy
                // reads this back with createTypedArrayList and SharedData.CREATOR.
                reply.writeTypedList(_result);
                return true;
            } else if (code == TRANSACTION_getSharedDataCount) {
                data.enforceInterface(DESCRIPTOR);
                int _result2 = getSharedDataCount();
                reply.writeNoException();
                reply.writeInt(_result2);
                return true;
            } else if (code == TRANSACTION_querySharedDataJsonValue) {
                data.enforceInterface(DESCRIPTOR);
                List<String> _result3 = querySharedDataJsonValue(data.readInt(), data.readInt());
                reply.writeNoException();
                reply.writeStringList(_result3);
                return true;
            } else if (code != IBinder.INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        /**
         * Holds the remote binder and turns each method call into one synchronous transaction with
         * flags 0.
         */
        private static class Proxy implements ISharedDataWindow {
            public static ISharedDataWindow sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override // com.huawei.distributed.data.service.ISharedDataWindow
            public List<SharedData> querySharedData(int fromIndex, int itemCount) throws RemoteException {
                // The Parcels come from a pool and are recycled in the finally block on every
                // path, including delegation and thrown exceptions.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(fromIndex);
                    _data.writeInt(itemCount);
                    // transact returns false when the remote side did not handle the code, and
                    // only then, with a default implementation registered, is the call redirected
                    // to it. Otherwise the reply is read, and readException rethrows any exception
                    // the remote side wrote.
                    if (this.mRemote.transact(TRANSACTION_querySharedData, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.createTypedArrayList(SharedData.CREATOR);
                    }
                    return Stub.getDefaultImpl().querySharedData(fromIndex, itemCount);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.huawei.distributed.data.service.ISharedDataWindow
            public int getSharedDataCount() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(TRANSACTION_getSharedDataCount, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readInt();
                    }
                    return Stub.getDefaultImpl().getSharedDataCount();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.huawei.distributed.data.service.ISharedDataWindow
            public List<String> querySharedDataJsonValue(int fromIndex, int itemCount) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(fromIndex);
                    _data.writeInt(itemCount);
                    if (this.mRemote.transact(TRANSACTION_querySharedDataJsonValue, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.createStringArrayList();
                    }
                    return Stub.getDefaultImpl().querySharedDataJsonValue(fromIndex, itemCount);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Only the first non-null implementation is kept; a null argument or any later call leaves
         * it unchanged and returns false.
         */
        public static boolean setDefaultImpl(ISharedDataWindow impl) {
            if (Proxy.sDefaultImpl != null || impl == null) {
                return false;
            }
            Proxy.sDefaultImpl = impl;
            return true;
        }

        public static ISharedDataWindow getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * Both queries return null lists, the count is 0 and asBinder is null.
     */
    class Default implements ISharedDataWindow {
        @Override // com.huawei.distributed.data.service.ISharedDataWindow
        public List<SharedData> querySharedData(int fromIndex, int itemCount) throws RemoteException {
            return null;
        }

        @Override // com.huawei.distributed.data.service.ISharedDataWindow
        public int getSharedDataCount() throws RemoteException {
            return 0;
        }

        @Override // com.huawei.distributed.data.service.ISharedDataWindow
        public List<String> querySharedDataJsonValue(int fromIndex, int itemCount) throws RemoteException {
            return null;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
