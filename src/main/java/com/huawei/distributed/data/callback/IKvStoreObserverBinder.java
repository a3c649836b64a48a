/*
 * Defines a Binder callback through which another process delivers key-value store change
 * notifications and gets an int result back. A notification can arrive as a parcelled
 * ChangeNotification or as a SharedMemory region, with or without a device id. Stub is the
 * receiving side: onTransact checks the interface token, reads the arguments in the order the
 * Proxy wrote them, calls the matching abstract method and replies with a no-exception header
 * followed by the int. Proxy is the sending side, which asInterface returns for a binder from
 * another process; each call is marshalled and sent with a fixed transaction code. One static
 * fallback, shared by all proxies, takes a call when the transaction reports it was not handled,
 * and Default returns 0 and has no binder.
 */
package com.huawei.distributed.data.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SharedMemory;

import com.huawei.distributed.data.kvstore.common.ChangeNotification;

/**
 * kvStoreObserverProxy观察器
 */
public interface IKvStoreObserverBinder extends IInterface {
    /**
     * DistributedKvStore数据变更回调通知
     *
     * @param deviceId 设备ID
     * @param changeNotification 变更数据
     * @return 错误码
     * @throws RemoteException RemoteException
     */
    int onChangeDevice(String deviceId, ChangeNotification changeNotification) throws RemoteException;

    /**
     * Same as onChangeDevice, except that the notification arrives as a SharedMemory region
     * instead of a parcelled object; the int it returns is written back to the caller as the
     * reply.
     */
    int onChangeDeviceSm(String deviceId, SharedMemory changeNotificationSm) throws RemoteException;

    /**
     * Same as onChangeDevice without a device id; on the wire it differs only in that no id string
     * is written.
     */
    int onChange(ChangeNotification changeNotification) throws RemoteException;

    /**
     * SharedMemory form of onChange; it also carries no device id.
     */
    int onChangeSm(SharedMemory changeNotificationSm) throws RemoteException;

    /**
     * Stub
     */
    abstract class Stub extends Binder implements IKvStoreObserverBinder {
        /**
         * Interface token that every Proxy call writes first and that enforceInterface checks in
         * onTransact; if the two sides hold different strings, the call is rejected before any
         * argument is read.
         */
        private static final String DESCRIPTOR = "com.huawei.distributed.data.callback.IKvStoreObserverBinder";

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION: onChangeDevice 0, onChangeDeviceSm 1,
         * onChange 2, onChangeSm 3. Both processes must agree on this numbering, so reordering or
         * inserting a code sends calls to the wrong branch in an existing peer.
         */
        static final int TRANSACTION_onChangeDevice = (IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_onChangeDeviceSm = (IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_onChange = (IBinder.FIRST_CALL_TRANSACTION + 2);

        static final int TRANSACTION_onChangeSm = (IBinder.FIRST_CALL_TRANSACTION + 3);

        /**
         * Stub构造函数
         */
        public Stub() {
            // Registers this object as the local implementation for DESCRIPTOR, so that
            // queryLocalInterface in asInterface finds it for callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * asInterface
         *
         * @param obj IBinder
         * @return IKvStoreObserverBinder
         */
        public static IKvStoreObserverBinder asInterface(IBinder obj) {
            // A null binder yields null instead of a Proxy around nothing.
            if (obj == null) {
                return null;
            }
            // A binder from this process returns the Stub itself, so calls run directly without
            // marshalling; any other binder is wrapped in a Proxy that transacts across processes.
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if ((iInterface != null) && (iInterface instanceof IKvStoreObserverBinder)) {
                return (IKvStoreObserverBinder) iInterface;
            }
            return new IKvStoreObserverBinder.Stub.Proxy(obj);
        }

        /**
         * onTransact
         *
         * @param code code
         * @param data data
         * @param reply reply
         * @param flags flags
         * @return boolean
         * @throws RemoteException RemoteException
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Dispatches on the transaction code. Each branch reads fields in exactly the order
            // the matching Proxy method wrote them, and any unknown code falls through to Binder's
            // own handling.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers a descriptor query; this is the only branch that does not check the
                    // token.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onChangeDevice: {
                    data.enforceInterface(DESCRIPTOR);
                    String deviceId0 = data.readString();
                    final ChangeNotification notification;
                    // A leading int marks presence: nonzero means a parcelled ChangeNotification
                    // follows, and 0 means the sender passed null. This matches the 1 or 0 that
                    // Proxy.onChangeDevice writes.
                    if ((0 != data.readInt())) {
                        notification =
                                ChangeNotification.CREATOR.createFromParcel(data);
                    } else {
                        notification = null;
                    }
                    int etc = this.onChangeDevice(deviceId0, notification);
                    // The no-exception header must come before the int, because Proxy calls
                    // readException first and then readInt to get the result.
                    reply.writeNoException();
                    reply.writeInt(etc);
                    return true;
                }
                case TRANSACTION_onChangeDeviceSm: {
                    data.enforceInterface(DESCRIPTOR);
                    String deviceId0 = data.readString();
                    final SharedMemory sharedMemory;
                    // Same presence flag as above, but the payload that follows is a SharedMemory
                    // parcel.
                    if ((0 != data.readInt())) {
                        sharedMemory =
                                SharedMemory.CREATOR.createFromParcel(data);
                    } else {
                        sharedMemory = null;
                    }
                    int etc = this.onChangeDeviceSm(deviceId0, sharedMemory);
                    reply.writeNoException();
                    reply.writeInt(etc);
                    return true;
                }
                // No device id string precedes this call's data, so the presence flag comes right
                // after the token.
                case TRANSACTION_onChange: {
                    data.enforceInterface(DESCRIPTOR);
                    final ChangeNotification notification;
                    if ((0 != data.readInt())) {
                        notification =
                                ChangeNotification.CREATOR.createFromParcel(data);
                    } else {
                        notification = null;
                    }
                    int etc = this.onChange(notification);
                    reply.writeNoException();
                    reply.writeInt(etc);
                    return true;
                }
                case TRANSACTION_onChangeSm: {
                    data.enforceInterface(DESCRIPTOR);
                    final SharedMemory sharedMemory;
                    if ((0 != data.readInt())) {
                        sharedMemory =
                                SharedMemory.CREATOR.createFromParcel(data);
                    } else {
                        sharedMemory = null;
                    }
                    int etc = this.onChangeSm(sharedMemory);
                    reply.writeNoException();
                    reply.writeInt(etc);
                    return true;
                }

                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * setDefaultImpl
         *
         * @param iKvStoreObserverBinder IKvStoreObserverBinder
         * @return boolean
         */
        public static boolean setDefaultImpl(IKvStoreObserverBinder iKvStoreObserverBinder) {
            // Installs the fallback only once. It succeeds only when none is set yet and the
            // argument is non-null; otherwise it returns false, so a second call never replaces
            // the first.
            if ((IKvStoreObserverBinder.Stub.Proxy.sDefaultImpl == null) && (iKvStoreObserverBinder != null)) {
                IKvStoreObserverBinder.Stub.Proxy.sDefaultImpl = iKvStoreObserverBinder;
                return true;
            }
            return false;
        }

        /**
         * getDefaultImpl
         *
         * @return IKvStoreObserverBinder
         */
        public static IKvStoreObserverBinder getDefaultImpl() {
            return IKvStoreObserverBinder.Stub.Proxy.sDefaultImpl;
        }

        /**
         * asBinder
         *
         * @return IBinder
         */
        @Override
        public IBinder asBinder() {
            // On the receiving side the Stub is itself the binder that is handed to other
            // processes.
            return this;
        }

        /**
         * Proxy
         */
        private static class Proxy implements IKvStoreObserverBinder {
            /**
             * Binder of the remote Stub; every call of this Proxy goes through its transact.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            /**
             * asBinder
             *
             * @return IBinder
             */
            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * onChangeDevice
             *
             * @param deviceId deviceId
             * @param changeNotification  changeNotification
             * @return int
             * @throws RemoteException RemoteException
             */
            public int onChangeDevice(String deviceId, ChangeNotification changeNotification)
                    throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, which also runs on
                // the fallback return and when an exception is thrown.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int improvedResult;
                try {
                    data.writeInterfaceToken(IKvStoreObserverBinder.Stub.DESCRIPTOR);
                    data.writeString(deviceId);
                    // Writes 1 followed by the object, or only 0 for null, so onTransact can
                    // rebuild a null argument without a payload.
                    if ((changeNotification != null)) {
                        data.writeInt(1);
                        changeNotification.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 make this a synchronous call: it blocks until the remote onTransact
                    // returns, after which reply holds its output.
                    boolean status =
                            mRemote.transact(IKvStoreObserverBinder.Stub.TRANSACTION_onChangeDevice, data, reply, 0);
                    // transact returns false when the remote did not handle the code. Only then,
                    // and only if a fallback is set, is the call redirected to it instead of
                    // reading the reply.
                    if ((!status) && (IKvStoreObserverBinder.Stub.getDefaultImpl() != null)) {
                        return IKvStoreObserverBinder.Stub.getDefaultImpl().onChangeDevice(deviceId, changeNotification);
                    }
                    // readException rethrows an exception that the remote wrote; otherwise the
                    // next int in the reply is the remote method's return value.
                    reply.readException();
                    improvedResult = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return improvedResult;
            }

            public int onChangeDeviceSm(String deviceId, SharedMemory changeNotificationSm)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int improvedResult;
                try {
                    data.writeInterfaceToken(IKvStoreObserverBinder.Stub.DESCRIPTOR);
                    data.writeString(deviceId);
                    if ((changeNotificationSm != null)) {
                        data.writeInt(1);
                        // SharedMemory is Parcelable and writes its file descriptor, so the
                        // receiver maps the same region instead of getting a copy of its bytes.
                        changeNotificationSm.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean status =
                            mRemote.transact(IKvStoreObserverBinder.Stub.TRANSACTION_onChangeDeviceSm, data, reply, 0);
                    if ((!status) && (IKvStoreObserverBinder.Stub.getDefaultImpl() != null)) {
                        return IKvStoreObserverBinder.Stub.getDefaultImpl().onChangeDeviceSm(deviceId,
                                changeNotificationSm);
                    }
                    reply.readException();
                    improvedResult = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return improvedResult;
            }

            public int onChange(ChangeNotification changeNotification)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int improvedResult;
                try {
                    data.writeInterfaceToken(IKvStoreObserverBinder.Stub.DESCRIPTOR);
                    // No device id is written here, so the field order is token, flag, then the
                    // optional notification.
                    if ((changeNotification != null)) {
                        data.writeInt(1);
                        changeNotification.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean status =
                            mRemote.transact(IKvStoreObserverBinder.Stub.TRANSACTION_onChange, data, reply, 0);
                    if ((!status) && (IKvStoreObserverBinder.Stub.getDefaultImpl() != null)) {
                        return IKvStoreObserverBinder.Stub.getDefaultImpl().onChange(changeNotification);
                    }
                    reply.readException();
                    improvedResult = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return improvedResult;
            }

            public int onChangeSm(SharedMemory changeNotificationSm)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int improvedResult;
                try {
                    data.writeInterfaceToken(IKvStoreObserverBinder.Stub.DESCRIPTOR);
                    if ((changeNotificationSm != null)) {
                        data.writeInt(1);
                        changeNotificationSm.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean status =
                            mRemote.transact(IKvStoreObserverBinder.Stub.TRANSACTION_onChangeSm, data, reply, 0);
                    if ((!status) && (IKvStoreObserverBinder.Stub.getDefaultImpl() != null)) {
                        return IKvStoreObserverBinder.Stub.getDefaultImpl().onChangeSm(changeNotificationSm);
                    }
                    reply.readException();
                    improvedResult = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return improvedResult;
            }

            /**
             * getInterfaceDescriptor
             *
             * @return String
             */
            public String getInterfaceDescriptor() {
                return IKvStoreObserverBinder.Stub.DESCRIPTOR;
            }

            /**
             * Fallback shared by every proxy of this interface; Stub.setDefaultImpl sets it and
             * Stub.getDefaultImpl reads it.
             */
            public static IKvStoreObserverBinder sDefaultImpl;
        }
    }

    /**
     * Default
     */
    class Default implements IKvStoreObserverBinder {
        /**
         * onChangeDevice
         *
         * @param deviceId deviceId
         * @param changeNotification  changeNotification
         * @return int
         * @throws RemoteException RemoteException
         */
        @Override
        public int onChangeDevice(String deviceId, ChangeNotification changeNotification)
                throws RemoteException {
            // Returns 0 for any input and ignores its arguments; the other three methods of
            // Default do the same.
            return 0;
        }

        @Override
        public int onChangeDeviceSm(String deviceId, SharedMemory changeNotificationSm)
                throws RemoteException {
            return 0;
        }

        @Override
        public int onChange(ChangeNotification changeNotification)
                throws RemoteException {
            return 0;
        }

        @Override
        public int onChangeSm(SharedMemory changeNotificationSm)
                throws RemoteException {
            return 0;
        }

        /**
         * asBinder
         *
         * @return IBinder
         */
        @Override
        public IBinder asBinder() {
            // Has no binder, so this object can only be used within the process, for example as
            // the fallback passed to setDefaultImpl.
            return null;
        }
    }
}
