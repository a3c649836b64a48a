/*
 * Defines a Binder callback that carries the result of a data sync, as a Map, from one process to
 * another. Its single call is marshalled by Proxy with writeMap and unmarshalled by
 * Stub.onTransact with readHashMap, then passed to the abstract syncCompleted. asInterface returns
 * the local Stub for a binder from the same process and a Proxy otherwise. A single static
 * fallback handles the call when the transaction is not handled, and Default does nothing.
 */
package com.huawei.distributed.data.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * 数据同步IBinder中间人
 */
public interface ISyncCallbackBinder extends IInterface {
    /**
     * 数据同步完成回调
     *
     * @param successResult 同步成功的设备和最新的时间戳
     * @throws RemoteException RemoteException
     */
    void syncCompleted(Map successResult) throws RemoteException;

    /**
     * 数据同步IBinder
     */
    abstract class Stub extends Binder implements ISyncCallbackBinder {
        /**
         * Token written by Proxy and checked in onTransact; both sides must use the same string.
         */
        private static final String DESCRIPTOR = "com.huawei.distributed.data.callback.ISyncCallbackBinder";

        /**
         * The only call code, offset 0 from FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_syncCompleted = (IBinder.FIRST_CALL_TRANSACTION + 0);

        /**
         * 构造方法
         */
        public Stub() {
            // Registration lets asInterface hand back this object to callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * 将IBinder接口类型转换为ISyncCallbackBinder.Stub
         *
         * @param obj IBinder
         * @return ISyncCallbackBinder
         */
        public static ISyncCallbackBinder asInterface(IBinder obj) {
            // A null binder gives a null callback.
            if (obj == null) {
                return null;
            }
            // A local binder yields the Stub; any other binder gets a Proxy.
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if ((iInterface != null) && (iInterface instanceof ISyncCallbackBinder)) {
                return (ISyncCallbackBinder) iInterface;
            }
            return new ISyncCallbackBinder.Stub.Proxy(obj);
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
            // Only the descriptor query and syncCompleted are handled here; any other code goes to
            // Binder's handling before the token is checked.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else if (code != TRANSACTION_syncCompleted) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            // readHashMap needs a class loader to rebuild values that are not built-in parcel
            // types, and here it is the loader of the concrete Stub subclass. The map delivered is
            // a HashMap whatever Map type the sender passed.
            Map successResult = data.readHashMap(this.getClass().getClassLoader());
            this.syncCompleted(successResult);
            reply.writeNoException();
            return true;
        }

        /**
         * 设置默认的ISyncCallbackBinder.Stub
         *
         * @param syncCallbackBinder ISyncCallbackBinder
         * @return boolean 是否设置成功
         */
        public static boolean setDefaultImpl(ISyncCallbackBinder syncCallbackBinder) {
            // Takes effect only when no fallback is set and the argument is non-null; otherwise it
            // returns false and keeps the existing one.
            if ((ISyncCallbackBinder.Stub.Proxy.sDefaultImpl == null) && (syncCallbackBinder != null)) {
                ISyncCallbackBinder.Stub.Proxy.sDefaultImpl = syncCallbackBinder;
                return true;
            }
            return false;
        }

        /**
         * 获取默认的ISyncCallback
         *
         * @return ISyncCallbackBinder
         */
        public static ISyncCallbackBinder getDefaultImpl() {
            return ISyncCallbackBinder.Stub.Proxy.sDefaultImpl;
        }

        /**
         * 获得事务
         *
         * @return IBinder 当前的binder
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * ISyncCallbackBinder.Stub的远端代理
         */
        private static class Proxy implements ISyncCallbackBinder {
            /**
             * Binder of the remote Stub that receives the map.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            /**
             * 获得事务
             *
             * @return IBinder 代理的binder
             */
            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * 数据同步完成回调
             *
             * @param successResult 同步成功的设备和最新的时间戳
             * @throws RemoteException RemoteException
             */
            public void syncCompleted(Map successResult)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ISyncCallbackBinder.Stub.DESCRIPTOR);
                    // writeMap writes each key and value through Parcel.writeValue, so entries
                    // must be types Parcel can marshal or the write throws at runtime; a null map
                    // is also written and read back as null.
                    data.writeMap(successResult);
                    boolean status =
                            mRemote.transact(ISyncCallbackBinder.Stub.TRANSACTION_syncCompleted, data, reply, 0);
                    // If the remote did not handle the code and a fallback exists, the fallback
                    // receives the same map and the reply is skipped.
                    if ((!status) && (ISyncCallbackBinder.Stub.getDefaultImpl() != null)) {
                        ISyncCallbackBinder.Stub.getDefaultImpl().syncCompleted(successResult);
                        return;
                    }
                    // Rethrows any exception the remote wrote; there is no result to read.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * 用于RPC机制的校验，获取远端的Descriptor
             *
             * @return String DESCRIPTOR
             */
            public String getInterfaceDescriptor() {
                return ISyncCallbackBinder.Stub.DESCRIPTOR;
            }

            /**
             * Fallback shared by all proxies of this interface.
             */
            public static ISyncCallbackBinder sDefaultImpl;
        }
    }

    /**
     * Default
     */
    class Default implements ISyncCallbackBinder {
        /**
         * syncCompleted
         *
         * @param successResult successResult
         * @throws RemoteException RemoteException
         */
        @Override
        public void syncCompleted(Map successResult) throws RemoteException {
        }

        /**
         * asBinder
         *
         * @return IBinder
         */
        @Override
        public IBinder asBinder() {
            // Default has no binder and can only be used within the process.
            return null;
        }
    }
}
