/*
 * Defines a Binder callback through which another process reports that a device connected, or that
 * it disconnected along with an error code. Stub is the receiving side: onTransact verifies the
 * token, reads the device id and, for a disconnect, the int code in the order the Proxy wrote
 * them. It then calls the abstract method and writes a no-exception reply. Proxy, which
 * asInterface returns for a binder from another process, marshals each call and waits for the
 * reply, or hands the call to the single static fallback when the transaction is not handled.
 * Neither call returns a value, and Default ignores both calls.
 */
package com.huawei.distributed.data.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * DistributedKvStore设备连接状态回调IBinder中间人
 */
public interface IP2PConnectionCallback extends IInterface {
    /**
     * 通知设备连接成功
     *
     * @param deviceId 设备id
     * @throws RemoteException RemoteException
     */
    void onConnect(String deviceId) throws RemoteException;

    /**
     * 通知设备连接失败
     *
     * @param deviceId 设备id
     * @param errCode 错误码
     * @throws RemoteException RemoteException
     */
    void onDisConnect(String deviceId, int errCode) throws RemoteException;

    /**
     * IP2PConnectionCallback.Stub
     */
    abstract class Stub extends Binder implements IP2PConnectionCallback {
        /**
         * Token written by each Proxy call and checked in onTransact; both sides must use the same
         * string.
         */
        private static final String DESCRIPTOR = "com.huawei.distributed.data.callback.IP2PConnectionCallback";

        /**
         * onConnect is offset 0 and onDisConnect offset 1 from FIRST_CALL_TRANSACTION; peers in
         * both processes rely on this numbering.
         */
        static final int TRANSACTION_onConnect = (IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_onDisConnect = (IBinder.FIRST_CALL_TRANSACTION + 1);

        /**
         * 构造方法
         */
        public Stub() {
            // Registering this object lets asInterface return it directly to callers in the same
            // process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * 将IBinder接口类型转换为IP2PConnectionCallback.Stub
         *
         * @param obj IBinder
         * @return IP2PConnectionCallback
         */
        public static IP2PConnectionCallback asInterface(IBinder obj) {
            // A null binder gives a null callback.
            if (obj == null) {
                return null;
            }
            // A local binder yields the Stub itself; any other binder is wrapped in a Proxy.
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if ((iInterface != null) && (iInterface instanceof IP2PConnectionCallback)) {
                return (IP2PConnectionCallback) iInterface;
            }
            return new IP2PConnectionCallback.Stub.Proxy(obj);
        }

        /**
         * 进行事务处理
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
            // Codes this switch does not know are passed to Binder's own handling.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onConnect: {
                    data.enforceInterface(DESCRIPTOR);
                    // readString returns what writeString wrote, including null, so the
                    // implementation may receive a null device id.
                    String deviceId = data.readString();
                    this.onConnect(deviceId);
                    // Only the exception header is written, because there is no return value for
                    // Proxy to read.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDisConnect: {
                    data.enforceInterface(DESCRIPTOR);
                    String deviceId = data.readString();
                    // errCode follows the device id, matching the write order in
                    // Proxy.onDisConnect.
                    int errCode = data.readInt();
                    this.onDisConnect(deviceId, errCode);
                    reply.writeNoException();
                    return true;
                }

                default:
                    return super.onTransact(code, data, reply, flags);
            }

        }

        /**
         * 设置默认的设备连接回调
         *
         * @param p2PConnectionCallback 自定义的设备连接回调
         * @return boolean 是否设置成功
         */
        public static boolean setDefaultImpl(IP2PConnectionCallback p2PConnectionCallback) {
            // Sets the fallback only when none exists and the argument is non-null; any later call
            // returns false and leaves the first fallback in place.
            if ((IP2PConnectionCallback.Stub.Proxy.sDefaultImpl == null) && (p2PConnectionCallback != null)) {
                IP2PConnectionCallback.Stub.Proxy.sDefaultImpl = p2PConnectionCallback;
                return true;
            }
            return false;
        }

        /**
         * 获取默认的设备连接回调
         *
         * @return IP2PConnectionCallback
         */
        public static IP2PConnectionCallback getDefaultImpl() {
            return IP2PConnectionCallback.Stub.Proxy.sDefaultImpl;
        }

        /**
         * 事务
         *
         * @return IBinder
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * 远端代理
         */
        private static class Proxy implements IP2PConnectionCallback {
            /**
             * Remote Stub's binder; every call is sent through its transact.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            /**
             * 事务
             *
             * @return IBinder
             */
            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * 通知设备连接成功
             *
             * @param deviceId deviceId
             * @throws RemoteException RemoteException
             */
            public void onConnect(String deviceId)
                    throws RemoteException {
                // The parcels are recycled in finally, including on the fallback path.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IP2PConnectionCallback.Stub.DESCRIPTOR);
                    data.writeString(deviceId);
                    // Flags 0 make the call synchronous, so it waits for the remote onConnect to
                    // finish.
                    boolean status =
                            mRemote.transact(IP2PConnectionCallback.Stub.TRANSACTION_onConnect, data, reply, 0);
                    // When the remote does not handle the code and a fallback is set, the fallback
                    // gets the call and the reply is not read.
                    if ((!status) && (IP2PConnectionCallback.Stub.getDefaultImpl() != null)) {
                        IP2PConnectionCallback.Stub.getDefaultImpl().onConnect(deviceId);
                        return;
                    }
                    // Even without a return value, reading the reply is needed to rethrow an
                    // exception the remote wrote.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * 通知设备连接失败
             *
             * @param deviceId deviceId
             * @param errCode 错误码
             * @throws RemoteException RemoteException
             */
            public void onDisConnect(String deviceId, int errCode)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(IP2PConnectionCallback.Stub.DESCRIPTOR);
                    data.writeString(deviceId);
                    // The code is written after the id because onTransact reads the id first.
                    data.writeInt(errCode);
                    boolean status =
                            mRemote.transact(IP2PConnectionCallback.Stub.TRANSACTION_onDisConnect, data, reply, 0);
                    if ((!status) && (IP2PConnectionCallback.Stub.getDefaultImpl() != null)) {
                        IP2PConnectionCallback.Stub.getDefaultImpl().onDisConnect(deviceId, errCode);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * 获取委托的Descriptor
             *
             * @return String DESCRIPTOR
             */
            public String getInterfaceDescriptor() {
                return IP2PConnectionCallback.Stub.DESCRIPTOR;
            }

            /**
             * Static, so one fallback serves every proxy of this interface.
             */
            public static IP2PConnectionCallback sDefaultImpl;
        }
    }

    /**
     * 虚假的连接回调
     */
    class Default implements IP2PConnectionCallback {
        /**
         * 通知连接成功
         *
         * @param deviceId deviceId
         * @throws RemoteException RemoteException
         */
        @Override
        public void onConnect(String deviceId)
                throws RemoteException {
        }

        /**
         * Ignores the disconnect, as onConnect above ignores the connect.
         */
        @Override
        public void onDisConnect(String deviceId, int errCode)
                throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            // Without a binder, Default cannot be sent to another process.
            return null;
        }
    }
}
