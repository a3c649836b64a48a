package com.huawei.hwddmp.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.hwddmp.deviceinfo.NodeBasicInfo;

/**
 * Interface definition for a callback to be invoked when an device is online or offline, or device
 * information is changed.
 */
public interface INodeStateCb extends IInterface {
    /**
     * Called when a device gets on-line.
     *
     * @param info The basic information about the device which goes on-line.
     * @throws RemoteException Throws RemoteException if error occurs
     */
    void onNodeOnline(NodeBasicInfo info) throws RemoteException;

    /**
     * Called when a device gets off-line.
     *
     * @param info The basic information about the device which goes off-line.
     * @throws RemoteException Throws RemoteException if error occurs
     */
    void onNodeOffline(NodeBasicInfo info) throws RemoteException;

    /**
     * Called whenever the information of a device changes.
     *
     * @param tabId Id of the tab which observed the device.
     * @param changeType Change type of the device that has been changed.
     * @throws RemoteException Throws RemoteException if error occurs
     */
    void onNodeInfoChanged(String tabId, int changeType) throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements INodeStateCb {
        /**
         * Must equal the string the peer's Stub enforces. A different value makes enforceInterface
         * reject every incoming call.
         */
        private static final String DESCRIPTOR = "com.huawei.hwddmp.service.INodeStateCb";

        /* package */ static final int TRANSACTION_onNodeOnline = IBinder.FIRST_CALL_TRANSACTION;
        /* package */ static final int TRANSACTION_onNodeOffline =
                IBinder.FIRST_CALL_TRANSACTION + 1;
        /* package */ static final int TRANSACTION_onNodeInfoChanged =
                IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Makes queryLocalInterface return this object for in-process callers.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * @param binder - Remote IBinder pointer which is used to get proxy.
         * @return INodeStateCb proxy object.
         */
        public static INodeStateCb asInterface(IBinder binder) {
            INodeStateCb interface2ProxyMapper = null;
            // A null binder gives a null result, not a proxy.
            if (binder == null) {
                return null;
            }
            // A local match returns the Stub itself; otherwise calls go through a Proxy over the
            // binder.
            IInterface iinterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iinterface != null && iinterface instanceof INodeStateCb) {
                interface2ProxyMapper = (INodeStateCb) iinterface;
            } else {
                interface2ProxyMapper = new Proxy(binder);
            }
            return interface2ProxyMapper;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            boolean result = true;
            switch (code) {
            // Codes run from FIRST_CALL_TRANSACTION (1) in declaration order, so onNodeInfoChanged
            // is 3. Both sides use these constants, so the method order is part of the wire
            // format.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                result = true;
                break;

            case TRANSACTION_onNodeOnline: {
                data.enforceInterface(DESCRIPTOR);
                NodeBasicInfo info;
                // 0 means the proxy was given a null NodeBasicInfo, and null is passed on.
                // Otherwise the object's fields follow directly.
                if (0 != data.readInt()) {
                    info = NodeBasicInfo.CREATOR.createFromParcel(data);
                } else {
                    info = null;
                }
                this.onNodeOnline(info);
                result = true;
                break;
            }

            case TRANSACTION_onNodeOffline: {
                data.enforceInterface(DESCRIPTOR);
                NodeBasicInfo info;
                if (0 != data.readInt()) {
                    info = NodeBasicInfo.CREATOR.createFromParcel(data);
                } else {
                    info = null;
                }
                this.onNodeOffline(info);
                result = true;
                break;
            }

            // tabId is read before changeType because the proxy writes them in that order.
            // Swapping one side alone misreads both values.
            case TRANSACTION_onNodeInfoChanged: {
                data.enforceInterface(DESCRIPTOR);
                // Read argument-1
                String tabId = data.readString();

                // Read argument-2
                int changeType = data.readInt();

                this.onNodeInfoChanged(tabId, changeType);
                result = true;
                break;
            }

            // Unknown codes fall through to Binder, which returns false for codes it does not
            // handle.
            default:
                // Pass the call to super
                result = super.onTransact(code, data, reply, flags);
            }

            return result;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * IPC proxy implementation for the NodeStateCb interface.
         * <p>
         * The methods defined here marshal the input-parameters into a parcel and send them as
         * one-way transactions through the remote binder.
         */
        private static class Proxy implements INodeStateCb {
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
            public void onNodeOnline(NodeBasicInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    // Setup statement for the data channel
                    data.writeInterfaceToken(DESCRIPTOR);

                    // Write statement-1 for the data channel
                    if (info != null) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // One-way with a null reply: the call returns at once and never sees
                    // exceptions thrown by the callback.
                    mRemote.transact(Stub.TRANSACTION_onNodeOnline, data, null, FLAG_ONEWAY);
                } finally {
                    // Recycled in finally so the parcel returns to the pool even if transact
                    // throws.
                    data.recycle();
                }
            }

            @Override
            public void onNodeOffline(NodeBasicInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    // Setup statement for the data channel
                    data.writeInterfaceToken(DESCRIPTOR);

                    // Write statement-1 for the data channel
                    if (info != null) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    mRemote.transact(Stub.TRANSACTION_onNodeOffline, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onNodeInfoChanged(String tabId, int changeType) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    // Setup statement for the data channel
                    data.writeInterfaceToken(DESCRIPTOR);

                    // Write statement-1 for the data channel
                    data.writeString(tabId);

                    // Write statement-2 for the data channel
                    data.writeInt(changeType);

                    mRemote.transact(Stub.TRANSACTION_onNodeInfoChanged, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
