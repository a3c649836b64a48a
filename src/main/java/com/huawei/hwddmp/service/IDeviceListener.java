package com.huawei.hwddmp.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.hwddmp.deviceinfo.DeviceInfoType;
import com.huawei.hwddmp.deviceinfo.NodeBasicInfo;

/**
 * Interface definition for a callback to be invoked when an device state changes.
 */
public interface IDeviceListener extends IInterface {
    /**
     * Called when a device gets on-line.
     *
     * @param info The basic information about the device which goes on-line.
     * @throws RemoteException Throws RemoteException if error occurs
     */
    void onDeviceOnline(NodeBasicInfo info) throws RemoteException;

    /**
     * Called when a device gets off-line.
     *
     * @param info The basic information about the device which goes off-line.
     * @throws RemoteException Throws RemoteException if error occurs
     */
    void onDeviceOffline(NodeBasicInfo info) throws RemoteException;

    /**
     * Called whenever the DeviceInfoType which a tab observed changes.
     *
     * @param tabId Id of the tab which observed the DeviceInfoType.
     * @param deviceInfoType Information of the changed device.
     * @throws RemoteException Throws RemoteException if error occurs
     */
    void onDeviceInfoChanged(String tabId, DeviceInfoType deviceInfoType)
            throws RemoteException;

    /**
     * Called whenever the type of DeviceInfoType which a tab observed changes.
     *
     * @param tabId Id of the tab which observed the DeviceInfoType.
     * @param deviceInfoType Information of the changed device.
     * @param changeType Change type of the device that has been changed.
     * @throws RemoteException Throws RemoteException if error occurs
     */
    void onDeviceInfoChangedType(String tabId, DeviceInfoType deviceInfoType,
            int changeType) throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements IDeviceListener {
        /**
         * Proxy and Stub must hold this exact string. The proxy writes it as the interface token
         * and enforceInterface checks it, so any mismatch rejects every call before it reaches the
         * listener.
         */
        private static final String DESCRIPTOR = "com.huawei.hwddmp.service.IDeviceListener";

        /* package */ static final int TRANSACTION_onDeviceOnline = IBinder.FIRST_CALL_TRANSACTION;
        /* package */ static final int TRANSACTION_onDeviceOffline =
                IBinder.FIRST_CALL_TRANSACTION + 1;
        /* package */ static final int TRANSACTION_onDeviceInfoChanged =
                IBinder.FIRST_CALL_TRANSACTION + 2;
        /* package */ static final int TRANSACTION_onDeviceInfoChangedType =
                IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it for callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * @param binder - Remote IBinder pointer which is used to get proxy.
         * @return IDeviceListener proxy object.
         */
        public static IDeviceListener asInterface(IBinder binder) {
            IDeviceListener interface2ProxyMapper = null;
            // A null binder yields null rather than a proxy, so callers must check the result.
            if (binder == null) {
                return null;
            }
            // A non-null result means the binder lives in this process. The object is then called
            // directly, with no Proxy or Parcel involved.
            IInterface iinterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iinterface != null && iinterface instanceof IDeviceListener) {
                interface2ProxyMapper = (IDeviceListener) iinterface;
            } else {
                interface2ProxyMapper = new Proxy(binder);
            }
            return interface2ProxyMapper;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            boolean result = true;
            // Each code is FIRST_CALL_TRANSACTION (1) plus the method's position, so
            // onDeviceInfoChangedType is 1 + 3 = 4. The proxy sends these same constants, so
            // reordering or inserting a method shifts codes that an older peer still uses.
            switch (code) {
            // Answers the framework's descriptor query with the interface name this binder
            // implements.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                result = true;
                break;

            case TRANSACTION_onDeviceOnline: {
                data.enforceInterface(DESCRIPTOR);
                NodeBasicInfo nodeBasicInfo;
                // The proxy writes 1 before a present NodeBasicInfo and 0 for null, so a 0 here
                // hands null to the listener. This flag must be read before any NodeBasicInfo
                // field.
                if (0 != data.readInt()) {
                    nodeBasicInfo = NodeBasicInfo.CREATOR.createFromParcel(data);
                } else {
                    nodeBasicInfo = null;
                }
                this.onDeviceOnline(nodeBasicInfo);
                result = true;
                break;
            }

            case TRANSACTION_onDeviceOffline: {
                data.enforceInterface(DESCRIPTOR);
                NodeBasicInfo offlineDeviceInfo;
                if (0 != data.readInt()) {
                    offlineDeviceInfo = NodeBasicInfo.CREATOR.createFromParcel(data);
                } else {
                    offlineDeviceInfo = null;
                }
                this.onDeviceOffline(offlineDeviceInfo);
                result = true;
                break;
            }

            // Reads follow the proxy's write order: tabId, then the null flag, then the
            // DeviceInfoType fields.
            case TRANSACTION_onDeviceInfoChanged: {
                data.enforceInterface(DESCRIPTOR);
                // Read argument-1
                String tabId = data.readString();

                // Read argument-2
                DeviceInfoType deviceInfoType;
                if (0 != data.readInt()) {
                    deviceInfoType = DeviceInfoType.CREATOR.createFromParcel(data);
                } else {
                    deviceInfoType = null;
                }

                this.onDeviceInfoChanged(tabId, deviceInfoType);
                result = true;
                break;
            }

            // tabId comes first, then the null flag and DeviceInfoType fields, then changeType.
            // Parcel fields carry no names, so changeType is only read correctly if DeviceInfoType
            // reads exactly what its writeToParcel wrote.
            case TRANSACTION_onDeviceInfoChangedType: {
                data.enforceInterface(DESCRIPTOR);
                // Read argument-1
                String tabId = data.readString();

                // Read argument-2
                DeviceInfoType deviceInfoType;
                if (0 != data.readInt()) {
                    deviceInfoType = DeviceInfoType.CREATOR.createFromParcel(data);
                } else {
                    deviceInfoType = null;
                }

                // Read argument-3
                int changeType = data.readInt();

                this.onDeviceInfoChangedType(tabId, deviceInfoType, changeType);
                result = true;
                break;
            }

            // Codes not listed here go to Binder, which handles its own framework codes and
            // returns false for the rest.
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
         * IPC proxy implementation for the DeviceListener interface.
         * <p>
         * The methods defined here marshal the input-parameters into a parcel and send them as
         * one-way transactions through the remote binder.
         */
        private static class Proxy implements IDeviceListener {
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
            public void onDeviceOnline(NodeBasicInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    // Setup statement for the data channel
                    data.writeInterfaceToken(DESCRIPTOR);

                    // Write statement-1 for the data channel
                    if (info != null) {
                        // 1 marks a present object; onTransact reads this flag before calling
                        // createFromParcel.
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // FLAG_ONEWAY with a null reply means the call returns without waiting for the
                    // listener. An exception thrown inside the listener never comes back to this
                    // caller.
                    mRemote.transact(Stub.TRANSACTION_onDeviceOnline, data, null, FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the parcel even when writeToParcel or transact
                    // throws. The parcel must not be used after this.
                    data.recycle();
                }
            }

            @Override
            public void onDeviceOffline(NodeBasicInfo info) throws RemoteException {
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

                    mRemote.transact(Stub.TRANSACTION_onDeviceOffline, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onDeviceInfoChanged(String tabId, DeviceInfoType deviceInfoType)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    // Setup statement for the data channel
                    data.writeInterfaceToken(DESCRIPTOR);

                    // Write statement-1 for the data channel
                    data.writeString(tabId);

                    // Write statement-2 for the data channel
                    if (deviceInfoType != null) {
                        data.writeInt(1);
                        deviceInfoType.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // Same one-way rule as the other methods: no reply is read, and the caller
                    // does not block on the listener.
                    mRemote.transact(Stub.TRANSACTION_onDeviceInfoChanged, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onDeviceInfoChangedType(String tabId, DeviceInfoType deviceInfoType,
                    int changeType) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    // Setup statement for the data channel
                    data.writeInterfaceToken(DESCRIPTOR);

                    // Write statement-1 for the data channel
                    data.writeString(tabId);

                    // Write statement-2 for the data channel
                    if (deviceInfoType != null) {
                        data.writeInt(1);
                        deviceInfoType.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // Write statement-3 for the data channel
                    data.writeInt(changeType);

                    mRemote.transact(Stub.TRANSACTION_onDeviceInfoChangedType, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
