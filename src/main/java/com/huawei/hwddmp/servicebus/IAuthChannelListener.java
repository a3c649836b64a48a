/*
 * Defines a Binder callback interface that reports opening, closing and incoming messages of
 * authenticated channels, using the standard Android stub/proxy pattern. A caller obtains an
 * IAuthChannelListener through Stub.asInterface: in the same process it gets the implementing Stub
 * itself, otherwise a Proxy that writes each call into a Parcel. The receiving Stub.onTransact
 * reads the fields back in the same order and dispatches to the abstract methods. Every call is
 * sent with FLAG_ONEWAY, so callers never wait for the listener and no reply Parcel is used.
 */
package com.huawei.hwddmp.servicebus;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
* This class is the listener class of the authed channel
*
*/
public interface IAuthChannelListener extends IInterface {
    /**
    * When a key negotiation channel opens
    *
    * @param authChannelId    The AuthChannel Id
    * @param busName          The bus name the channel belongs
    * @param peerBusName      The peer bus name the channel belongs
    * @param isServerSide     Whether the key negotiation channel is
    *                         from client or server side
    *
    * @throws RemoteException
    *
    */
    public void onChannelOpened(long authChannelId, String busName,
                                String peerBusName, boolean isServerSide) throws RemoteException;

    /**
    * When a key negotiation channel closes
    *
    * @param authChannelId    The AuthChannel id
    * @param busName          The bus name the channel belongs
    *
    * @throws RemoteException
    *
    */
    public void onChannelClosed(long authChannelId, String busName) throws RemoteException;

    /**
    * When receiving a message from a key negotiation channel
    *
    * @param authChannelId    The AuthChannel id
    * @param msg              The received message
    *
    * @throws RemoteException
    *
    */
    public void onMsgReceived(long authChannelId, byte[] msg) throws RemoteException;

    /**
    * The default implementation of this IAuthChannelListener
    *
    */
    abstract class Stub extends Binder implements IAuthChannelListener {
        /**
         * Interface token written first into every Parcel and checked on receipt; both processes
         * must use the identical string or calls are refused.
         */
        private static final String DESCRIPTOR = "com.huawei.hwddmp.servicebus.IAuthChannelListener";
        /**
         * Transaction codes are offsets from FIRST_CALL_TRANSACTION; Proxy and Stub must agree on
         * these numbers, so both ends have to be built with the same table.
         */
        static final int TRANSACTION_onChannelOpened = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onChannelClosed = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onMsgReceived = (IBinder.FIRST_CALL_TRANSACTION + 2);

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // find it, so same-process callers skip marshalling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when the binder lives in this process,
         * and otherwise a new Proxy wrapping the remote binder.
         */
        public static IAuthChannelListener asInterface(android.os.IBinder binder) {
            if ((binder == null)) {
                return null;
            }
            android.os.IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IAuthChannelListener))) {
                return ((IAuthChannelListener) iin);
            }
            return new IAuthChannelListener.Stub.Proxy(binder);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the framework's descriptor query with this interface's token.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onChannelOpened: {
                    // Reads and checks the interface token; fields must then be read in exactly
                    // the order Proxy wrote them: id, bus name, peer bus name, side flag.
                    data.enforceInterface(DESCRIPTOR);
                    long authChannelId = data.readLong();
                    java.lang.String busName = data.readString();
                    java.lang.String peerBusName = data.readString();
                    // The boolean travels as an int; Proxy writes 1 for true and 0 for false, and
                    // any nonzero value is read as true.
                    boolean isServerSide = (0 != data.readInt());
                    this.onChannelOpened(authChannelId, busName, peerBusName, isServerSide);
                    // Returns true without writing a reply because the call arrives one-way.
                    return true;
                }
                case TRANSACTION_onChannelClosed: {
                    data.enforceInterface(DESCRIPTOR);
                    long authChannelId = data.readLong();
                    java.lang.String busName = data.readString();
                    this.onChannelClosed(authChannelId, busName);
                    return true;
                }
                case TRANSACTION_onMsgReceived: {
                    data.enforceInterface(DESCRIPTOR);
                    long authChannelId = data.readLong();
                    // createByteArray yields null when the sender wrote a null array, so
                    // implementations may receive a null msg.
                    byte[] msg = data.createByteArray();
                    this.onMsgReceived(authChannelId, msg);
                    return true;
                }
            }
            // Unrecognised codes are left to the Binder base class.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IAuthChannelListener {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onChannelOpened(long authChannelId, java.lang.String busName, java.lang.String peerBusName, boolean isServerSide) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(authChannelId);
                    data.writeString(busName);
                    data.writeString(peerBusName);
                    data.writeInt(isServerSide ? 1 : 0);
                    // FLAG_ONEWAY with a null reply makes transact return without waiting, so
                    // exceptions raised in the listener never reach this caller.
                    mRemote.transact(Stub.TRANSACTION_onChannelOpened, data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the Parcel to the pool even when transact
                    // throws RemoteException.
                    data.recycle();
                }
            }

            @Override
            public void onChannelClosed(long authChannelId, java.lang.String busName) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(authChannelId);
                    data.writeString(busName);
                    mRemote.transact(Stub.TRANSACTION_onChannelClosed, data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onMsgReceived(long authChannelId, byte[] msg) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(authChannelId);
                    data.writeByteArray(msg);
                    mRemote.transact(Stub.TRANSACTION_onMsgReceived, data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
