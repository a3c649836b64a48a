/*
 * Delivers channel events over Binder: opening and closing of direct, stub and file channels,
 * received messages, device and group offline notices, link shutdowns and key/value events.
 * Stub.asInterface hands out the local implementation for same-process binders and a Proxy
 * otherwise; Proxy writes each call into a Parcel and Stub.onTransact reads it back in the same
 * field order before calling the abstract method. The eight int-returning methods are synchronous,
 * with the result carried in a reply Parcel, while the three void ones, onDeviceOffline,
 * onGroupOffline and onLinkShutdown, are one-way.
 */
package com.huawei.hwddmp.servicebus;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
* This class is the listener class of the channel
*
*/
public interface IChannelListener extends IInterface {
    /**
    * When a direct channel opens
    *
    * @param channelId    The channel Id
    * @param channel      The DirectChannel object
    *
    * @throws RemoteException
    *
    */
    public int onDirectChannelOpened(long channelId, DirectChannel channel) throws RemoteException;

    /**
    * When a direct channel closes
    *
    * @param channelId    The channel Id
    *
    * @throws RemoteException
    *
    */
    public int onDirectChannelClosed(long channelId) throws RemoteException;

    /**
    * When a Stub channel opens
    *
    * @param channelId       The channel Id
    * @param channel         The StubChannel object
    *
    * @throws RemoteException
    * 
    */
    public int onProxyChannelOpened(long channelId, StubChannel channel) throws RemoteException;

    /**
    * When a Stub channel closes
    *
    * @param channelId    The channel Id
    *
    * @throws RemoteException
    *
    */
    public int onProxyChannelClosed(long channelId) throws RemoteException;

    /**
    * When received a message from the channel
    *
    * @param channelId   The channel Id
    * @param msg         The received message
    *
    * @throws RemoteException
    *
    */
    public int onMessageReceived(long channelId, byte[] msg) throws RemoteException;

    /**
    * When a device is offline
    *
    * @param deviceId      The offline device id
    *
    * @throws RemoteException
    *
    */
    public void onDeviceOffline(String deviceId) throws RemoteException;

    /**
    * When a group offline
    *
    * @param groupId      The offline group id
    *
    * @throws RemoteException
    *
    */
    public void onGroupOffline(String groupId) throws RemoteException;

    /**
    * When a File channel opens
    *
    * @param channelId       The channel Id
    * @param channel         The FileChannel object
    *
    * @throws RemoteException
    * 
    */
    public int onFileChannelOpened(long channelId, FileChannel channel) throws RemoteException;

    /**
    * When a File channel closes
    *
    * @param channelId    The channel Id
    *
    * @throws RemoteException
    *
    */
    public int onFileChannelClosed(long channelId) throws RemoteException;

    /**
    * When a link to a remote bus is shutdown
    *
    * @param peerBusName The bus name of the peer bus
    * @param routeType   The route type of the shutdown link
    *
    * @throws RemoteException
    *
    */
    public void onLinkShutdown(String peerBusName, int routeType) throws RemoteException;

    /**
    * When a channel event is reported as a key/value pair
    *
    * @param key      The key of the info
    * @param value    The value of the info
    *
    * @throws RemoteException
    *
    */
    public int onChannelEvent(String key, String value) throws RemoteException;

    /**
    * The default implementation of this IChannelListener
    *
    */
    abstract class Stub extends Binder implements IChannelListener {
        /**
         * Token written at the start of every request and verified by enforceInterface; sender and
         * receiver must hold the same string.
         */
        private static final String DESCRIPTOR = "com.huawei.hwddmp.servicebus.IChannelListener";
        /**
         * Codes run from FIRST_CALL_TRANSACTION + 0 to + 10 and form the wire contract; Proxy and
         * Stub must use the same number for each method, so reordering these lines misroutes calls
         * unless both processes are built with the same table.
         */
        static final int TRANSACTION_onDirectChannelOpened = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onDirectChannelClosed = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onProxyChannelOpened = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onProxyChannelClosed = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onMessageReceived = (IBinder.FIRST_CALL_TRANSACTION + 4);
        /**
         * Codes 5, 6 and 9 belong to the void callbacks and are the only ones the Proxy sends with
         * FLAG_ONEWAY.
         */
        static final int TRANSACTION_onDeviceOffline = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_onGroupOffline = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_onFileChannelOpened = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_onFileChannelClosed = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_onLinkShutdown = (IBinder.FIRST_CALL_TRANSACTION + 9);
        /**
         * Eleven codes for eleven methods; each Proxy method sends exactly one of them.
         */
        static final int TRANSACTION_onChannelEvent = (IBinder.FIRST_CALL_TRANSACTION + 10);

        public Stub() {
            // Attaching under DESCRIPTOR lets asInterface find this object through
            // queryLocalInterface when caller and listener share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a binder whose local interface is an IChannelListener is
         * returned as is; any other binder is wrapped in a Proxy that marshals calls.
         */
        public static IChannelListener asInterface(android.os.IBinder binder) {
            if ((binder == null)) {
                return null;
            }
            android.os.IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IChannelListener))) {
                // The cast is direct, so local callers invoke the Stub's methods on the calling
                // thread without any Parcel.
                return ((IChannelListener) iin);
            }
            return new IChannelListener.Stub.Proxy(binder);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Replies with the descriptor when the framework asks which interface this
                    // binder implements.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onDirectChannelOpened: {
                    // Each case first checks the interface token, then reads fields in the order
                    // Proxy wrote them; a mismatch in order would misread every later field.
                    data.enforceInterface(DESCRIPTOR);
                    long channelId = data.readLong();
                    DirectChannel channel = null;
                    // Presence flag: 0 means the sender passed a null channel, anything else means
                    // a DirectChannel body follows and is rebuilt through its CREATOR.
                    if ((0 != data.readInt())) {
                        // createFromParcel reads the channel body that DirectChannel.writeToParcel
                        // wrote in the sender's process; the two must stay in step.
                        channel = DirectChannel.CREATOR.createFromParcel(data);
                    }
                    // The listener's int result is captured so it can be sent back to the blocked
                    // caller.
                    int result = this.onDirectChannelOpened(channelId, channel);
                    // writeNoException must precede the result, since Proxy calls readException
                    // before readInt; dropping it would make the proxy misread the reply.
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_onDirectChannelClosed: {
                    data.enforceInterface(DESCRIPTOR);
                    long channelId = data.readLong();
                    // Only the id travels for close events; the channel object itself is not
                    // resent.
                    int result = this.onDirectChannelClosed(channelId);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_onProxyChannelOpened: {
                    data.enforceInterface(DESCRIPTOR);
                    long channelId = data.readLong();
                    StubChannel channel = null;
                    if ((0 != data.readInt())) {
                        // Here the presence flag guards a StubChannel body, rebuilt through
                        // StubChannel.CREATOR.
                        channel = StubChannel.CREATOR.createFromParcel(data);
                    }
                    int result = this.onProxyChannelOpened(channelId, channel);
                    reply.writeNoException();
                    reply.writeInt(result);                    
                    return true;
                }
                case TRANSACTION_onProxyChannelClosed: {
                    data.enforceInterface(DESCRIPTOR);
                    long channelId = data.readLong();
                    int result = this.onProxyChannelClosed(channelId);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_onMessageReceived: {
                    data.enforceInterface(DESCRIPTOR);
                    long channelId = data.readLong();
                    // A null array written by Proxy comes back as null here, so onMessageReceived
                    // must cope with a null msg.
                    byte[] msg = data.createByteArray();
                    // The result goes back through reply; the sender is blocked until then.
                    int result = this.onMessageReceived(channelId, msg);
                    reply.writeNoException();
                    reply.writeInt(result);                    
                    return true;
                }
                case TRANSACTION_onDeviceOffline: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String deviceId = data.readString();
                    // Void methods arrive one-way, so nothing is written to reply.
                    this.onDeviceOffline(deviceId);
                    return true;
                }
                case TRANSACTION_onGroupOffline: {
                    data.enforceInterface(DESCRIPTOR);
                    // groupId may be null when the sender wrote null.
                    java.lang.String groupId = data.readString();
                    this.onGroupOffline(groupId);
                    return true;
                }
                case TRANSACTION_onFileChannelOpened: {
                    data.enforceInterface(DESCRIPTOR);
                    long channelId = data.readLong();
                    FileChannel channel = null;
                    // Same presence-flag scheme as the direct channel case, here rebuilding a
                    // FileChannel.
                    if ((0 != data.readInt())) {
                        channel = FileChannel.CREATOR.createFromParcel(data);
                    }
                    int result = this.onFileChannelOpened(channelId, channel);
                    reply.writeNoException();
                    reply.writeInt(result);                    
                    return true;
                }
                case TRANSACTION_onFileChannelClosed: {
                    data.enforceInterface(DESCRIPTOR);
                    long channelId = data.readLong();
                    // Closing a file channel carries only its id and returns the listener's int.
                    int result = this.onFileChannelClosed(channelId);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_onLinkShutdown: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String peerBusName = data.readString();
                    // routeType is passed through as a raw int; no check on its range is made
                    // here.
                    int routeType = data.readInt();
                    this.onLinkShutdown(peerBusName, routeType);
                    return true;
                }
                case TRANSACTION_onChannelEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    // Key is read before value, matching Proxy's write order.
                    java.lang.String key = data.readString();
                    java.lang.String value = data.readString();
                    // Both strings may be null if the sender wrote nulls; the listener's int
                    // result goes back to the caller.
                    int result = this.onChannelEvent(key, value);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
            }
            // Codes not listed fall through to the Binder base class.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side implementation that turns each call into a transaction on mRemote; it keeps
         * no other state.
         */
        private static class Proxy implements IChannelListener {
            /**
             * The remote binder every transaction goes to; it is set once in the constructor.
             */
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                // Returns the same token written into each request.
                return DESCRIPTOR;
            }

            @Override
            public int onDirectChannelOpened(long channelId, DirectChannel channel) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                // Synchronous calls need a second Parcel to receive the exception status and int
                // result.
                android.os.Parcel reply = android.os.Parcel.obtain();
                // Declared outside try so it can be returned after the finally block; it is
                // assigned only when readInt succeeds, and any exception propagates instead.
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(channelId);
                    // Writes 1 and the channel body, or 0 for null, matching the presence flag
                    // read in onTransact.
                    if ((channel != null)) {
                        data.writeInt(1);
                        // Flag 0 passed to writeToParcel means the object is not being written as
                        // a return value.
                        channel.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 makes this a blocking call: the thread waits until the listener's
                    // onDirectChannelOpened returns.
                    mRemote.transact(Stub.TRANSACTION_onDirectChannelOpened, data, reply, 0);
                    // Rethrows any exception the remote side recorded in the reply before the int
                    // result is read.
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    // Both Parcels are recycled in finally so they return to the pool whatever
                    // transact or readException does; _result is only returned when no exception
                    // escaped.
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public int onDirectChannelClosed(long channelId) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(channelId);
                    // Same synchronous pattern with only the channel id as payload.
                    mRemote.transact(Stub.TRANSACTION_onDirectChannelClosed, data, reply, 0);
                    reply.readException();
                    // The result is whatever int onDirectChannelClosed returned in the listener's
                    // process.
                    _result = reply.readInt();
                } finally {
                    // reply is recycled before data; each Parcel obtained here is recycled exactly
                    // once.
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public int onProxyChannelOpened(long channelId, StubChannel channel) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(channelId);
                    if ((channel != null)) {
                        data.writeInt(1);
                        channel.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Blocks until onProxyChannelOpened returns in the listener's process.
                    mRemote.transact(Stub.TRANSACTION_onProxyChannelOpened, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public int onProxyChannelClosed(long channelId) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(channelId);
                    // Id-only payload, synchronous like the other close callbacks.
                    mRemote.transact(Stub.TRANSACTION_onProxyChannelClosed, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public int onMessageReceived(long channelId, byte[] msg) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(channelId);
                    // writeByteArray handles a null msg by writing -1 as the length, which
                    // createByteArray on the other side turns back into null.
                    data.writeByteArray(msg);
                    // Waits for the listener, so a slow onMessageReceived stalls the sending
                    // thread.
                    mRemote.transact(Stub.TRANSACTION_onMessageReceived, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public void onDeviceOffline(java.lang.String deviceId) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(deviceId);
                    // One-way: no reply Parcel and no wait, so failures inside onDeviceOffline are
                    // not reported to this caller.
                    mRemote.transact(Stub.TRANSACTION_onDeviceOffline, data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onGroupOffline(java.lang.String groupId) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(groupId);
                    // Also one-way, like onDeviceOffline.
                    mRemote.transact(Stub.TRANSACTION_onGroupOffline, data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public int onFileChannelOpened(long channelId, FileChannel channel) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(channelId);
                    if ((channel != null)) {
                        data.writeInt(1);
                        // A null FileChannel is encoded as the single flag 0 with no body.
                        channel.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Synchronous; the int returned by onFileChannelOpened is read back below.
                    mRemote.transact(Stub.TRANSACTION_onFileChannelOpened, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public int onFileChannelClosed(long channelId) throws android.os.RemoteException {
                // Both Parcels are drawn from the shared pool and must not be used after recycle.
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(channelId);
                    mRemote.transact(Stub.TRANSACTION_onFileChannelClosed, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public void onLinkShutdown(java.lang.String peerBusName, int routeType) throws android.os.RemoteException {
                // Only a data Parcel is needed since one-way calls have no reply.
                android.os.Parcel data = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(peerBusName);
                    // routeType follows the bus name, the order onTransact reads them in.
                    data.writeInt(routeType);
                    // One-way like the other void callbacks.
                    mRemote.transact(Stub.TRANSACTION_onLinkShutdown, data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public int onChannelEvent(java.lang.String key, java.lang.String value) throws android.os.RemoteException {
                // Both key and value go in as strings; null is allowed and comes back as null.
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(key);
                    data.writeString(value);
                    // Blocks until the listener returns its int for this key/value pair.
                    mRemote.transact(Stub.TRANSACTION_onChannelEvent, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
        }
    }
}
