/*
 * Binder IPC contract for device presence events: a device coming online or going offline, its
 * name changing, and other info changes flagged by an int. Stub is the receiving side, whose
 * onTransact unpacks each transaction and calls the matching method; Proxy is the sending side,
 * packing arguments in the same order. All four Proxy calls are one-way, so senders get no reply
 * and no exception from the receiver. The descriptor, the four transaction codes and the field
 * order must match on both sides.
 */
package com.huawei.hwddmp.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.hwddmp.deviceinfo.DeviceInfoExternal;

public interface IDeviceChangeListener extends IInterface {
    void onDeviceOnline(DeviceInfoExternal device) throws RemoteException;

    void onDeviceOffline(DeviceInfoExternal device) throws RemoteException;

    void onDeviceNameChanged(String deviceId, String deviceName) throws RemoteException;

    void onDeviceInfoChanged(String deviceId, int change) throws RemoteException;

    public static abstract class Stub extends Binder implements IDeviceChangeListener {
        private static final java.lang.String DESCRIPTOR =
                "com.huawei.hwddmp.service.IDeviceChangeListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null; in the same process queryLocalInterface returns the Stub itself, so
         * calls skip parceling; otherwise a Proxy wraps the binder.
         */
        public static IDeviceChangeListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            android.os.IInterface iIn = obj.queryLocalInterface(DESCRIPTOR);
            if (iIn != null && iIn instanceof IDeviceChangeListener) {
                return (IDeviceChangeListener) iIn;
            }

            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers descriptor queries that let a peer confirm which interface this
                    // binder serves.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onDeviceOnline: {
                    // Throws if the interface token written by the Proxy does not name this
                    // descriptor, before anything else is read.
                    data.enforceInterface(DESCRIPTOR);
                    final DeviceInfoExternal device;
                    // A nonzero flag means a DeviceInfoExternal follows and CREATOR reads it; a
                    // zero flag yields a null device, so implementations must accept null.
                    if (0 != data.readInt()) {
                        device = DeviceInfoExternal.CREATOR.createFromParcel(data);
                    } else {
                        device = null;
                    }
                    this.onDeviceOnline(device);
                    // Nothing is written to reply, since the one-way sender reads none.
                    return true;
                }

                case TRANSACTION_onDeviceOffline: {
                    data.enforceInterface(DESCRIPTOR);
                    final DeviceInfoExternal device;
                    if (0 != data.readInt()) {
                        device = DeviceInfoExternal.CREATOR.createFromParcel(data);
                    } else {
                        device = null;
                    }
                    this.onDeviceOffline(device);
                    return true;
                }

                case TRANSACTION_onDeviceNameChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    final java.lang.String deviceId = data.readString();
                    final java.lang.String deviceName = data.readString();
                    this.onDeviceNameChanged(deviceId, deviceName);
                    return true;
                }

                case TRANSACTION_onDeviceInfoChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    final java.lang.String deviceId = data.readString();
                    // The change value passes through as a raw int and is not interpreted here.
                    final int change = data.readInt();
                    this.onDeviceInfoChanged(deviceId, change);
                    return true;
                }

            }
            // Codes not listed, including system ones, go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * FIRST_CALL_TRANSACTION plus each method's index: online 0, offline 1, name 2, info 3;
         * renumbering breaks peers built with the old codes.
         */
        static final int TRANSACTION_onDeviceOnline =
                (IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_onDeviceOffline =
                (IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_onDeviceNameChanged =
                (IBinder.FIRST_CALL_TRANSACTION + 2);

        static final int TRANSACTION_onDeviceInfoChanged =
                (IBinder.FIRST_CALL_TRANSACTION + 3);


        private static class Proxy implements IDeviceChangeListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onDeviceOnline(DeviceInfoExternal device) throws RemoteException {
                // Only a request parcel is needed, since one-way calls have no reply; finally
                // returns it to the pool even when transact throws.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Example: an online event for a null device writes the token then 0, and the
                    // Stub delivers null; otherwise 1 is written, then the device's own fields.
                    if (device != null) {
                        data.writeInt(1);
                        device.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // FLAG_ONEWAY and a null reply: transact returns without waiting, and the
                    // receiver's exceptions never reach this caller.
                    mRemote.transact(Stub.TRANSACTION_onDeviceOnline, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onDeviceOffline(DeviceInfoExternal device) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (device != null) {
                        data.writeInt(1);
                        device.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onDeviceOffline, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onDeviceNameChanged(String deviceId, String deviceName)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Id before name, matching the two readString calls in the Stub.
                    data.writeString(deviceId);
                    data.writeString(deviceName);
                    mRemote.transact(Stub.TRANSACTION_onDeviceNameChanged, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onDeviceInfoChanged(String deviceId, int change) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(deviceId);
                    // The int follows the id string, the order the Stub's readString then readInt
                    // expects.
                    data.writeInt(change);
                    mRemote.transact(Stub.TRANSACTION_onDeviceInfoChanged, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

        }
    }
}
