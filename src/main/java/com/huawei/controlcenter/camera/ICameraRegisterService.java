/*
 * Binder interface for the remote camera register service, with two calls: show and dismiss of a
 * device-list window. It has the shape the Android AIDL tool produces. Stub is the service-side
 * base class: it unpacks incoming transactions and calls the implementation. Its nested Proxy is
 * the client side: it packs arguments into a Parcel, sends them over the IBinder and unpacks the
 * reply. Both sides must agree on the descriptor, the transaction codes and the order of fields.
 */
package com.huawei.controlcenter.camera;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 相机模糊匹配绑定变幻中枢功能的服务接口
 *
 */
public interface ICameraRegisterService extends IInterface {
    /**
     * 显示模糊匹配的相机设备窗口
     *
     * @param isExternalCall 是否是非Camera开启模糊匹配功能
     * @param cameraStatus   非本手机模糊匹配请求接口调用相机的类型
     * @return 显示模糊匹配的相机设备窗口是否成功
     */
    public boolean showDeviceList(boolean isExternalCall, String cameraStatus) throws RemoteException;

    /**
     * 关闭模糊匹配的相机设备窗口
     */
    public void dismissDeviceList() throws RemoteException;

    /**
     * ICameraRegisterService的底层服务接口
     */
    public static abstract class Stub extends Binder implements ICameraRegisterService {
        /**
         * Proxy writes this as the interface token and the Stub checks it with enforceInterface,
         * so both sides must use the same string.
         */
        private static final String DESCRIPTOR = "com.huawei.controlcenter.camera.ICameraRegisterService";

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION. Changing them on one side only would
         * route calls to the wrong method or to the default branch.
         */
        static final int TRANSACTION_showDeviceList = (IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_dismissDeviceList = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            // Registers this object, so queryLocalInterface finds it when caller and service share
            // a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * 将IBinder转化为ICameraRegisterService
         *
         * @param obj 待转化的IBinder对象
         * @return ICameraRegisterService
         */
        public static ICameraRegisterService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                // In the same process, the Stub object is returned directly and calls skip
                // parceling. Across processes, a Proxy wraps the binder.
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                if (iin != null && iin instanceof ICameraRegisterService) {
                    return (ICameraRegisterService) iin;
                } else {
                    return new Proxy(obj);
                }
            }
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
                case TRANSACTION_showDeviceList: {
                    data.enforceInterface(DESCRIPTOR);
                    // The boolean travels as an int, and any non-zero value counts as true. Fields
                    // are read in the order Proxy writes them: the int, then the string.
                    boolean arg0 = data.readInt() != 0;
                    String arg1 = data.readString();
                    boolean result = this.showDeviceList(arg0, arg1);
                    // The no-exception marker is written before the result, so the Proxy's
                    // readException passes before it calls readInt.
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_dismissDeviceList: {
                    data.enforceInterface(DESCRIPTOR);
                    this.dismissDeviceList();
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes fall back to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ICameraRegisterService {
            private IBinder mRemote;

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

            @Override
            public boolean showDeviceList(boolean isExternalCall, String cameraType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Example: showDeviceList(true, "x") writes the token, then 1, then "x". A
                    // true result comes back as the no-exception marker followed by 1.
                    data.writeInt((isExternalCall ? 1 : 0));
                    data.writeString(cameraType);
                    // Flags 0 make a synchronous call that blocks until the service replies.
                    mRemote.transact(Stub.TRANSACTION_showDeviceList, data, reply, 0);
                    // Rethrows here any exception that the service wrote into the reply.
                    reply.readException();
                    result = 0 != reply.readInt();
                } finally {
                    // The parcels go back to the pool in finally, even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public void dismissDeviceList() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_dismissDeviceList, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
