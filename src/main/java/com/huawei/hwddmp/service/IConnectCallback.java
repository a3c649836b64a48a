/*
 * Binder IPC contract for socket connection callbacks: connected with a socket id and an optional
 * ConnectInfo, failed with an error code and reason, and disconnected. Stub receives and
 * dispatches calls; Proxy sends them. Each Proxy call is one-way: it does not wait for the
 * receiver and passes no reply parcel, so the sender never learns whether the receiver succeeded.
 * Stub and Proxy must share the descriptor, the codes and the field order.
 */
package com.huawei.hwddmp.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.hwddmp.discover.ConnectInfo;

public interface IConnectCallback extends IInterface 
{

    void onConnected(int socketId, ConnectInfo connectInfo) throws RemoteException;

    void onConnectFailed(int error, String reason) throws RemoteException;

    void onDisconnected(int socketId) throws RemoteException;

    public static abstract class Stub extends Binder implements IConnectCallback 
    {
        private static final java.lang.String DESCRIPTOR = "com.huawei.hwddmp.service.IConnectCallback";

        public Stub() 
        {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a same-process binder yields the Stub itself via
         * queryLocalInterface, skipping parceling; any other binder is wrapped in a Proxy.
         */
        public static IConnectCallback asInterface(IBinder obj) 
        {
            if (obj == null) 
            {
                return null;
            }
            android.os.IInterface iIn = obj.queryLocalInterface(DESCRIPTOR);
            if (iIn != null && iIn instanceof IConnectCallback) 
            {
                return (IConnectCallback) iIn;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() 
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException 
        {
            switch (code) 
            {
                case INTERFACE_TRANSACTION: 
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_onConnected: 
                {
                    // Rejects the call with an exception if the Proxy's interface token does not
                    // match this descriptor.
                    data.enforceInterface(DESCRIPTOR);
                    final int socketId = data.readInt();
                    final ConnectInfo connectInfo;
                    // A leading int flags whether a ConnectInfo follows: 0 means null, anything
                    // else means its fields come next, read by ConnectInfo.CREATOR.
                    if (0 != data.readInt()) 
                    {
                        connectInfo = ConnectInfo.CREATOR.createFromParcel(data);
                    } 
                    else 
                    {
                        connectInfo = null;
                    }
                    // No writeNoException here: one-way callers pass no reply parcel to fill.
                    this.onConnected(socketId, connectInfo);
                    return true;
                }

                case TRANSACTION_onConnectFailed: 
                {
                    data.enforceInterface(DESCRIPTOR);
                    final int error = data.readInt();
                    final String reason = data.readString();
                    this.onConnectFailed(error, reason);
                    return true;
                }

                case TRANSACTION_onDisconnected: 
                {
                    data.enforceInterface(DESCRIPTOR);
                    final int socketId = data.readInt();
                    this.onDisconnected(socketId);
                    return true;
                }
            }
            // Unmatched codes, including system ones, fall to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Each code is FIRST_CALL_TRANSACTION plus the method index; both sides must use the same
         * numbers.
         */
        static final int TRANSACTION_onConnected = (IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_onConnectFailed = (IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_onDisconnected = (IBinder.FIRST_CALL_TRANSACTION + 2);


        private static class Proxy implements IConnectCallback 
        {
            private IBinder mRemote;

            Proxy(IBinder remote) 
            {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() 
            {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() 
            {
                return DESCRIPTOR;
            }

            @Override
            public void onConnected(int socketId, ConnectInfo connectInfo) throws RemoteException 
            {
                // Only a request parcel is needed, since one-way calls get no reply; it is
                // recycled in finally even if transact throws.
                Parcel data = Parcel.obtain();

                try 
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(socketId);
                    // Example: a null connectInfo writes the token, the socketId, then 0, and the
                    // Stub hands onConnected a null; a non-null one writes 1 followed by its own
                    // fields.
                    if (connectInfo != null) 
                    {
                        data.writeInt(1);
                        connectInfo.writeToParcel(data, 0);
                    } 
                    else 
                    {
                        data.writeInt(0);
                    }
                    // FLAG_ONEWAY with a null reply: the call does not wait, and an exception
                    // thrown by the receiver does not reach this caller.
                    mRemote.transact(Stub.TRANSACTION_onConnected, data, null, IBinder.FLAG_ONEWAY);
                } 
                finally
                {
                    data.recycle();
                }
            }

            @Override
            public void onConnectFailed(int error, String reason) throws RemoteException 
            {
                Parcel data = Parcel.obtain();

                try 
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(error);
                    // Written after the error code so the Stub's readInt then readString match.
                    data.writeString(reason);
                    mRemote.transact(Stub.TRANSACTION_onConnectFailed, data, null, IBinder.FLAG_ONEWAY);
                } 
                finally 
                {
                    data.recycle();
                }
            }

            @Override
            public void onDisconnected(int socketId) throws RemoteException 
            {
                Parcel data = Parcel.obtain();

                try 
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(socketId);
                    mRemote.transact(Stub.TRANSACTION_onDisconnected, data, null, IBinder.FLAG_ONEWAY);
                } 
                finally 
                {
                    data.recycle();
                }
            }
        }
    }
}
