/*
 * Defines the binder interface that carries data-change notifications between processes in two
 * forms: a parcelled ChangedDataContent for ordinary changes and a SharedMemory region for large
 * ones. Stub decodes incoming transactions 1 and 2 in the receiving process and calls the matching
 * method, and Proxy encodes the same arguments on the sending side. Both directions share one
 * fixed parcel layout, so any change to the argument order or encoding must be made in Proxy and
 * onTransact together. A default implementation, registered once, serves calls the remote does not
 * handle.
 */
package com.huawei.distributed.data.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SharedMemory;

import com.huawei.distributed.data.client.ChangedDataContent;

/**
 * data change callback interface
 */
public interface IDataChangeCallback extends IInterface {
    /**
     * onDataChanged callback
     *
     * @param originalResultCode originalResultCode
     * @param allChangedData allChangedData
     * @param needCallBackCode needCallBackCode
     * @param hasMoreData hasMoreData
     * @throws RemoteException RemoteException
     */
    void onDataChanged(int originalResultCode, ChangedDataContent allChangedData,
                       int needCallBackCode, boolean hasMoreData) throws RemoteException;

    /**
     * onDataChangedLarge callback
     *
     * @param originalResultCode originalResultCode
     * @param changedLargeDatas shared memory
     * @param needCallBackCode needCallBackCode
     * @param hasMoreData hasMoreData
     * @throws RemoteException RemoteException
     */
    void onDataChangedLarge(int originalResultCode, SharedMemory changedLargeDatas,
                            int needCallBackCode, boolean hasMoreData) throws RemoteException;

    /**
     * Binder stub for the data change callback
     */
    public static abstract class Stub extends Binder implements IDataChangeCallback {
        private static final String DESCRIPTOR = "com.huawei.distributed.data.callback.IDataChangeCallback";
        /**
         * Codes 1 and 2 identify the two methods on the wire, and both ends must use the same
         * numbers.
         */
        static final int TRANSACTION_onDataChanged = 1;
        static final int TRANSACTION_onDataChangedLarge = 2;

        public Stub() {
            // Registering under the descriptor lets queryLocalInterface hand this object straight
            // to callers in the same process.
            this.attachInterface(this, "com.huawei.distributed.data.callback.IDataChangeCallback");
        }

        public static IDataChangeCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.huawei.distributed.data.callback.IDataChangeCallback");
                // Callers in the same process get the stub itself and skip parcelling; remote
                // binders get a Proxy.
                return (iin != null && iin instanceof IDataChangeCallback
                        ? (IDataChangeCallback) iin : new IDataChangeCallback.Stub.Proxy(obj));
            }
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onDataChanged: {
                    // Reads must follow the Proxy's write order exactly: token, result code,
                    // presence flag, optional ChangedDataContent, callback code, then the boolean
                    // as an int.
                    data.enforceInterface("com.huawei.distributed.data.callback.IDataChangeCallback");
                    int arg0 = data.readInt();
                    ChangedDataContent arg1;
                    // A nonzero flag means the content follows; zero yields a null argument,
                    // matching the Proxy writing 0 for null.
                    if (data.readInt() != 0) {
                        arg1 = ChangedDataContent.CREATOR.createFromParcel(data);
                    } else {
                        arg1 = null;
                    }

                    int arg2 = data.readInt();
                    // Any nonzero int decodes as true, though the Proxy writes only 1 or 0.
                    boolean arg3 = data.readInt() != 0;
                    this.onDataChanged(arg0, arg1, arg2, arg3);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDataChangedLarge: {
                    data.enforceInterface("com.huawei.distributed.data.callback.IDataChangeCallback");
                    int arg0 = data.readInt();
                    SharedMemory arg1;
                    if (data.readInt() != 0) {
                        // SharedMemory travels as a file descriptor, so only a handle is parcelled
                        // and the receiver maps the region itself.
                        arg1 = SharedMemory.CREATOR.createFromParcel(data);
                    } else {
                        arg1 = null;
                    }

                    int arg2 = data.readInt();
                    boolean arg3 = data.readInt() != 0;
                    // The implementation receives the SharedMemory; DataChangeCallback unmaps and
                    // closes it once parsed.
                    this.onDataChangedLarge(arg0, arg1, arg2, arg3);
                    reply.writeNoException();
                    return true;
                }
                // Answers the framework's descriptor query with the interface token.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.huawei.distributed.data.callback.IDataChangeCallback");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static boolean setDefaultImpl(IDataChangeCallback impl) {
            // Only the first non-null default is kept; later calls return false without replacing
            // it.
            if (IDataChangeCallback.Stub.Proxy.sDefaultImpl == null && impl != null) {
                IDataChangeCallback.Stub.Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static IDataChangeCallback getDefaultImpl() {
            return IDataChangeCallback.Stub.Proxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IDataChangeCallback {
            public static IDataChangeCallback sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void onDataChanged(int originalResultCode, ChangedDataContent allChangedData,
                                      int needCallBackCode, boolean hasMoreData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.huawei.distributed.data.callback.IDataChangeCallback");
                    // Example: onDataChanged(5, null, 2, true) writes the token, then 5, 0, 2, 1,
                    // and onTransact reads them back in that order as (5, null, 2, true).
                    data.writeInt(originalResultCode);
                    if (allChangedData != null) {
                        data.writeInt(1);
                        allChangedData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    data.writeInt(needCallBackCode);
                    data.writeInt(hasMoreData ? 1 : 0);
                    // Flags 0 make this a blocking two-way call.
                    boolean status = this.mRemote.transact(TRANSACTION_onDataChanged, data, reply, 0);
                    // A false status means the remote did not handle the code, and only then, with
                    // a default registered, is the call served locally. Otherwise readException
                    // rethrows any exception the remote wrote.
                    if (status || IDataChangeCallback.Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }

                    IDataChangeCallback.Stub.getDefaultImpl().onDataChanged(originalResultCode,
                        allChangedData, needCallBackCode, hasMoreData);
                } finally {
                    // Recycled on every path, including exceptions, so the pooled parcels are
                    // returned.
                    reply.recycle();
                    data.recycle();
                }

            }

            public void onDataChangedLarge(int originalResultCode, SharedMemory changedLargeDatas,
                                           int needCallBackCode, boolean hasMoreData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.huawei.distributed.data.callback.IDataChangeCallback");
                    data.writeInt(originalResultCode);
                    // Uses the same presence-flag layout as onDataChanged, so a null SharedMemory
                    // reaches the stub as null.
                    if (changedLargeDatas != null) {
                        data.writeInt(1);
                        changedLargeDatas.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    data.writeInt(needCallBackCode);
                    data.writeInt(hasMoreData ? 1 : 0);
                    // The same two-way call as onDataChanged, under code 2.
                    boolean status = this.mRemote.transact(TRANSACTION_onDataChangedLarge, data, reply, 0);
                    if (status || IDataChangeCallback.Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }

                    // The fallback receives the same SharedMemory object the caller passed.
                    IDataChangeCallback.Stub.getDefaultImpl().
                            onDataChangedLarge(originalResultCode,
                            changedLargeDatas, needCallBackCode, hasMoreData);
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            public String getInterfaceDescriptor() {
                return "com.huawei.distributed.data.callback.IDataChangeCallback";
            }
        }
    }

    /**
     * Default no-op implementation
     */
    class Default implements IDataChangeCallback {
        @Override
        public IBinder asBinder() {
            // No binder stands behind this no-op default.
            return null;
        }

        @Override
        public void onDataChanged(int originalResultCode, ChangedDataContent allChangedData,
                                  int needCallBackCode, boolean hasMoreData) throws RemoteException {}

        @Override
        public void onDataChangedLarge(int originalResultCode, SharedMemory changedLargeDatas,
                                       int needCallBackCode, boolean hasMoreData) throws RemoteException {}
    }
}
