/*
 * Defines a binder IPC contract for a key-value store service and the marshalling on both sides of
 * it. A caller gets an IKvStoreBinder from Stub.asInterface, which returns the in-process object
 * directly or wraps a remote IBinder in Proxy. Each Proxy method writes the interface token and
 * its arguments into a Parcel, sends them under a fixed transaction code, and reads back an
 * exception header and a result. On the service side, Stub.onTransact reads the same fields in the
 * same order, calls the abstract method a subclass implements, and writes the reply. Proxy and
 * Stub share the transaction codes, the descriptor and one optional static fallback
 * implementation.
 */
package com.huawei.distributed.data.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.SharedMemory;

import com.huawei.distributed.data.callback.IKvStoreObserverBinder;
import com.huawei.distributed.data.callback.ISyncCallbackBinder;
import com.huawei.distributed.data.kvstore.common.Entry;
import com.huawei.distributed.data.kvstore.common.EntryList;

import java.util.List;

/**
 * Every method declares RemoteException because any call may cross a process boundary through
 * Proxy. Most methods return an int status that this layer passes through unread. The order in
 * which fields travel is set by the matching Proxy and Stub code, not by the parameter order here:
 * the Entry and EntryList out parameters, for example, are never sent.
 */
public interface IKvStoreBinder extends IInterface {

    /**
     * Default Implementation
     */
    class Default implements IKvStoreBinder {
        /**
         * Default answers every call locally and never performs IPC: int methods give 0, object
         * methods give null. An instance only takes part in Proxy calls once registered through
         * Stub.setDefaultImpl; after that, a Proxy uses it whenever mRemote.transact returns
         * false.
         */
        @Override
        public int putBoolean(String key, boolean value) throws RemoteException {
            // Returns 0 without storing anything. The put, delete, sync, subscribe and transaction
            // methods of this class all return the same constant.
            return 0;
        }

        @Override
        public int putInt(String key, int value) throws RemoteException {
            return 0;
        }

        @Override
        public int putFloat(String key, float value) throws RemoteException {
            return 0;
        }

        @Override
        public int putDouble(String key, double value) throws RemoteException {
            return 0;
        }

        @Override
        public int putString(String key, String value) throws RemoteException {
            return 0;
        }

        @Override
        public int putStringSm(SharedMemory value) throws RemoteException {
            // Like the other two shared-memory variants, putStringSm takes no key parameter, only
            // the region. Default ignores the region and returns 0.
            return 0;
        }

        @Override
        public int putByteArray(String key, byte[] value) throws RemoteException {
            return 0;
        }

        @Override
        public int putByteArraySm(SharedMemory value) throws RemoteException {
            return 0;
        }

        @Override
        public int deleteKey(String key) throws RemoteException {
            return 0;
        }

        /**
         * Ignores the result set it is given. Nothing is closed or released on this path.
         */
        @Override
        public int closeResultSet(IKvStoreResultSetBinder resultSetBinder) throws RemoteException {
            return 0;
        }

        @Override
        public int sync(List<String> deviceIds, int mode) throws RemoteException {
            return 0;
        }

        @Override
        public int syncWithCallback(List<String> deviceIds, int mode, ISyncCallbackBinder callback)
            throws RemoteException {
            return 0;
        }

        @Override
        public int registerSyncCallback(ISyncCallbackBinder callback) throws RemoteException {
            return 0;
        }

        @Override
        public int unRegisterSyncCallback() throws RemoteException {
            return 0;
        }

        @Override
        public int subscribe(int subscribeType, IKvStoreObserverBinder observer) throws RemoteException {
            return 0;
        }

        @Override
        public int unSubscribe(IKvStoreObserverBinder observer) throws RemoteException {
            return 0;
        }

        @Override
        public int removeDeviceData(String deviceId) throws RemoteException {
            return 0;
        }

        @Override
        public int putBatch(EntryList entries) throws RemoteException {
            return 0;
        }

        @Override
        public int deleteBatch(List<String> keys) throws RemoteException {
            return 0;
        }

        /**
         * startTransaction, commit and rollback keep no state here. Each returns 0 independently
         * of what was called before.
         */
        @Override
        public int startTransaction() throws RemoteException {
            return 0;
        }

        @Override
        public int commit() throws RemoteException {
            return 0;
        }

        @Override
        public int rollback() throws RemoteException {
            return 0;
        }

        @Override
        public int getDeviceEntry(Entry entry, String deviceId, String key, byte subscribeType)
            throws RemoteException {
            // Writes nothing into the caller's Entry before returning 0, so the Entry keeps
            // whatever it held before the call.
            return 0;
        }

        @Override
        public SharedMemory getDeviceLargeEntry(String deviceId, String key, byte subscribeType)
            throws RemoteException {
            // Returns null rather than an empty region. A caller reaching this through the Proxy
            // fallback therefore sees the same result as a service reply whose presence flag was
            // 0.
            return null;
        }

        @Override
        public int getDeviceEntries(EntryList entryList, String deviceId, String keyPrefix)
            throws RemoteException {
            // Leaves the caller's EntryList untouched; the 0 result does not come with any
            // filled-in entries.
            return 0;
        }

        @Override
        public SharedMemory getDeviceLargeEntries(String deviceId, String keyPrefix) throws RemoteException {
            return null;
        }

        @Override
        public IKvStoreResultSetBinder getDeviceResultSet(String deviceId, String keyPrefix) throws RemoteException {
            // Returns no result-set binder, so a caller must check for null before reading from
            // the result or passing it to closeResultSet.
            return null;
        }

        @Override
        public int getEntry(Entry entry, String key, byte subscribeType) throws RemoteException {
            return 0;
        }

        @Override
        public SharedMemory getLargeEntry(String key, byte subscribeType) throws RemoteException {
            return null;
        }

        @Override
        public int getEntries(EntryList entryList, String keyPrefix) throws RemoteException {
            return 0;
        }

        @Override
        public SharedMemory getLargeEntries(String keyPrefix) throws RemoteException {
            return null;
        }

        @Override
        public IKvStoreResultSetBinder getResultSet(String keyPrefix) throws RemoteException {
            return null;
        }

        @Override
        public int enableSync(boolean enableSync) throws RemoteException {
            return 0;
        }

        @Override
        public int setSyncRange(List<String> localLabels, List<String> remoteSupportLabels) throws RemoteException {
            return 0;
        }

        @Override
        public int getSecurityLevel() throws RemoteException {
            // Reports 0 as the security level, the same constant every other int method here
            // returns.
            return 0;
        }

        @Override
        public int putBatchSm(SharedMemory value) throws RemoteException {
            return 0;
        }

        @Override
        public IBinder asBinder() {
            // Returns null, so Default has no binder identity. Handing it to another process
            // through writeStrongBinder would send a null reference.
            return null;
        }
    }

    /**
     * Abstract class Stub
     */
    public abstract class Stub extends Binder implements IKvStoreBinder {

        /**
         * interface descriptor
         */
        private static final String DESCRIPTOR = "com.huawei.distributed.data.service.IKvStoreBinder";

        /**
         * Transaction of putBoolean
         */
        static final int TRANSACTION_putBoolean = FIRST_CALL_TRANSACTION + 0;

        /**
         * Transaction of putInt
         */
        static final int TRANSACTION_putInt = FIRST_CALL_TRANSACTION + 1;

        /**
         * Transaction of putFloat
         */
        static final int TRANSACTION_putFloat = FIRST_CALL_TRANSACTION + 2;

        /**
         * Transaction of putDouble
         */
        static final int TRANSACTION_putDouble = FIRST_CALL_TRANSACTION + 3;

        /**
         * Transaction of putString
         */
        static final int TRANSACTION_putString = FIRST_CALL_TRANSACTION + 4;

        /**
         * Transaction of putStringSm
         */
        static final int TRANSACTION_putStringSm = FIRST_CALL_TRANSACTION + 5;

        /**
         * Transaction of putByteArray
         */
        static final int TRANSACTION_putByteArray = FIRST_CALL_TRANSACTION + 6;

        /**
         * Transaction of putByteArraySm
         */
        static final int TRANSACTION_putByteArraySm = FIRST_CALL_TRANSACTION + 7;

        /**
         * Transaction of deleteKey
         */
        static final int TRANSACTION_deleteKey = FIRST_CALL_TRANSACTION + 8;

        /**
         * Transaction of closeResultSet
         */
        static final int TRANSACTION_closeResultSet = FIRST_CALL_TRANSACTION + 9;

        /**
         * Transaction of sync
         */
        static final int TRANSACTION_sync = FIRST_CALL_TRANSACTION + 10;

        /**
         * Transaction of syncWithCallback
         */
        static final int TRANSACTION_syncWithCallback = FIRST_CALL_TRANSACTION + 11;

        /**
         * Transaction of registerSyncCallback
         */
        static final int TRANSACTION_registerSyncCallback = FIRST_CALL_TRANSACTION + 12;

        /**
         * Transaction of unRegisterSyncCallback
         */
        static final int TRANSACTION_unRegisterSyncCallback = FIRST_CALL_TRANSACTION + 13;

        /**
         * Transaction of subscribe
         */
        static final int TRANSACTION_subscribe = FIRST_CALL_TRANSACTION + 14;

        /**
         * Transaction of unSubscribe
         */
        static final int TRANSACTION_unSubscribe = FIRST_CALL_TRANSACTION + 15;

        /**
         * Transaction of removeDeviceData
         */
        static final int TRANSACTION_removeDeviceData = FIRST_CALL_TRANSACTION + 16;

        /**
         * Transaction of putBatch
         */
        static final int TRANSACTION_putBatch = FIRST_CALL_TRANSACTION + 17;

        /**
         * Transaction of deleteBatch
         */
        static final int TRANSACTION_deleteBatch = FIRST_CALL_TRANSACTION + 18;

        /**
         * Transaction of startTransaction
         */
        static final int TRANSACTION_startTransaction = FIRST_CALL_TRANSACTION + 19;

        /**
         * Transaction of commit
         */
        static final int TRANSACTION_commit = FIRST_CALL_TRANSACTION + 20;

        /**
         * Transaction of rollback
         */
        static final int TRANSACTION_rollback = FIRST_CALL_TRANSACTION + 21;

        /**
         * Transaction of getDeviceEntry
         */
        static final int TRANSACTION_getDeviceEntry = FIRST_CALL_TRANSACTION + 22;

        /**
         * Transaction of getDeviceLargeEntry
         */
        static final int TRANSACTION_getDeviceLargeEntry = FIRST_CALL_TRANSACTION + 23;

        /**
         * Transaction of getDeviceEntries
         */
        static final int TRANSACTION_getDeviceEntries = FIRST_CALL_TRANSACTION + 24;

        /**
         * Transaction of getDeviceLargeEntries
         */
        static final int TRANSACTION_getDeviceLargeEntries = FIRST_CALL_TRANSACTION + 25;

        /**
         * Transaction of getDeviceResultSet
         */
        static final int TRANSACTION_getDeviceResultSet = FIRST_CALL_TRANSACTION + 26;

        /**
         * Transaction of getEntry
         */
        static final int TRANSACTION_getEntry = FIRST_CALL_TRANSACTION + 27;

        /**
         * Transaction of getLargeEntry
         */
        static final int TRANSACTION_getLargeEntry = FIRST_CALL_TRANSACTION + 28;

        /**
         * Transaction of getEntries
         */
        static final int TRANSACTION_getEntries = FIRST_CALL_TRANSACTION + 29;

        /**
         * Transaction of getLargeEntries
         */
        static final int TRANSACTION_getLargeEntries = FIRST_CALL_TRANSACTION + 30;

        /**
         * Transaction of getResultSet
         */
        static final int TRANSACTION_getResultSet = FIRST_CALL_TRANSACTION + 31;

        /**
         * Transaction of enableSync
         */
        static final int TRANSACTION_enableSync = FIRST_CALL_TRANSACTION + 32;

        /**
         * Transaction of setSyncRange
         */
        static final int TRANSACTION_setSyncRange = FIRST_CALL_TRANSACTION + 33;

        /**
         * Transaction of getSecurityLevel
         */
        static final int TRANSACTION_getSecurityLevel = FIRST_CALL_TRANSACTION + 34;

        /**
         * Transaction of putBatchSm
         */
        static final int TRANSACTION_putBatchSm = FIRST_CALL_TRANSACTION + 35;

        /**
         * Constructor of Stub
         */
        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface with the same
            // descriptor, called in this process, returns it. asInterface depends on this to skip
            // Parcel marshalling for in-process callers.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast to IKvStoreBinder
         *
         * @param obj binder object
         * @return IKvStoreBinder
         */
        public static IKvStoreBinder asInterface(IBinder obj) {
            // A null binder maps to a null interface rather than to a Proxy whose first transact
            // would dereference null.
            if (obj == null) {
                return null;
            }
            // queryLocalInterface gives a non-null result only for a Binder living in this process
            // that was attached under DESCRIPTOR, as the Stub constructor does.
            IInterface iObj = obj.queryLocalInterface(DESCRIPTOR);
            if ((iObj != null) && (iObj instanceof IKvStoreBinder)) {
                // The in-process object is returned as is, so its methods run directly on the
                // calling thread with no Parcel, no token check and no default-implementation
                // fallback.
                return (IKvStoreBinder) iObj;
            }
            // Any other binder, such as one from another process, is wrapped in a new Proxy on
            // each call. A Proxy holds nothing but the binder, so several Proxies may exist for
            // one binder.
            return new Proxy(obj);
        }

        /**
         * Runs in the service process for each incoming call. The code selects one case, which
         * checks the interface token, reads the arguments in exactly the order the matching Proxy
         * method wrote them, calls the subclass implementation, and writes the reply. A true
         * return tells the binder framework the code was handled.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Stays true for every code this switch knows. Only codes it does not list take their
            // answer from Binder.onTransact.
            boolean result = true;
            // code is FIRST_CALL_TRANSACTION plus a fixed offset per method.
            // FIRST_CALL_TRANSACTION is 1, so putBoolean arrives as 1, putString as 5 and
            // putBatchSm as 36. Both sides read the same constants, so a peer with a different
            // table would land in the wrong case.
            switch (code) {
                case TRANSACTION_putBoolean:
                    // enforceInterface reads the token that writeInterfaceToken placed first in
                    // the Parcel and throws SecurityException if it does not match DESCRIPTOR. A
                    // call meant for another interface therefore never reaches the implementation.
                    data.enforceInterface(DESCRIPTOR);
                    String key = data.readString();
                    // Booleans travel as ints. The Proxy writes 1 or 0, and any nonzero value read
                    // here counts as true, so a 2 from a foreign writer would also mean true.
                    boolean value = data.readInt() != 0;
                    int putBooleanRet = putBoolean(key, value);
                    // writeNoException must precede the result, because every Proxy method calls
                    // readException before readInt. Writing the status first would make the client
                    // read it as the exception header.
                    reply.writeNoException();
                    // The int status goes back unchanged; this layer gives no meaning to its
                    // value.
                    reply.writeInt(putBooleanRet);
                    break;
                case TRANSACTION_putInt:
                    data.enforceInterface(DESCRIPTOR);
                    String keyInt = data.readString();
                    // The int value sits right after the key, the position Proxy.putInt writes it
                    // to.
                    int valueInt = data.readInt();
                    int putIntRet = putInt(keyInt, valueInt);
                    reply.writeNoException();
                    reply.writeInt(putIntRet);
                    break;
                case TRANSACTION_putFloat:
                    data.enforceInterface(DESCRIPTOR);
                    String keyFloat = data.readString();
                    // Read with the typed call that matches Proxy.putFloat's writeFloat. Parcel
                    // stores no type tag, so a mismatched read would yield a wrong number rather
                    // than an error.
                    float valueFloat = data.readFloat();
                    int putFloatRet = putFloat(keyFloat, valueFloat);
                    reply.writeNoException();
                    reply.writeInt(putFloatRet);
                    break;
                case TRANSACTION_putDouble:
                    data.enforceInterface(DESCRIPTOR);
                    String keyDouble = data.readString();
                    // Doubles likewise use their own typed read, paired with writeDouble in
                    // Proxy.putDouble.
                    double valueDouble = data.readDouble();
                    int putDoubleRet = putDouble(keyDouble, valueDouble);
                    reply.writeNoException();
                    reply.writeInt(putDoubleRet);
                    break;
                case TRANSACTION_putString:
                    data.enforceInterface(DESCRIPTOR);
                    String keyString = data.readString();
                    // Either string may be null. readString returns null where writeString wrote
                    // null, and the implementation receives that null as is.
                    String valueString = data.readString();
                    int putStringRet = putString(keyString, valueString);
                    reply.writeNoException();
                    reply.writeInt(putStringRet);
                    break;
                case TRANSACTION_putStringSm:
                    data.enforceInterface(DESCRIPTOR);
                    SharedMemory valueStringSm;
                    // The leading int is a presence flag written by Proxy.putStringSm. A nonzero
                    // flag means a SharedMemory follows and is rebuilt through its CREATOR; zero
                    // means the caller passed null and nothing else follows.
                    if (data.readInt() != 0) {
                        // Rebuilding the SharedMemory takes the file descriptor the Proxy wrote
                        // into the request, so the payload itself lives in the shared region
                        // rather than in the transaction data.
                        valueStringSm = SharedMemory.CREATOR.createFromParcel(data);
                    } else {
                        valueStringSm = null;
                    }
                    int putStringSmRet = putStringSm(valueStringSm);
                    reply.writeNoException();
                    reply.writeInt(putStringSmRet);
                    break;
                case TRANSACTION_putByteArray:
                    data.enforceInterface(DESCRIPTOR);
                    String keyByteArray = data.readString();
                    // createByteArray allocates a new array from the length-prefixed bytes, or
                    // returns null when the Proxy wrote a null array. Unlike putByteArraySm, the
                    // whole array travels inside the transaction buffer.
                    byte[] bytes = data.createByteArray();
                    int putByteArrayRet = putByteArray(keyByteArray, bytes);
                    reply.writeNoException();
                    reply.writeInt(putByteArrayRet);
                    break;
                case TRANSACTION_putByteArraySm:
                    data.enforceInterface(DESCRIPTOR);
                    SharedMemory putByteArraySmParam;
                    // Uses the same presence-flag decoding as the putStringSm case, matching
                    // Proxy.putByteArraySm, which writes the flag the same way.
                    if (data.readInt() != 0) {
                        putByteArraySmParam = SharedMemory.CREATOR.createFromParcel(data);
                    } else {
                        putByteArraySmParam = null;
                    }
                    int putByteArraySmRet = putByteArraySm(putByteArraySmParam);
                    reply.writeNoException();
                    reply.writeInt(putByteArraySmRet);
                    break;
                case TRANSACTION_deleteKey:
                    data.enforceInterface(DESCRIPTOR);
                    // The single string read here is the key handed to deleteKey; no other field
                    // follows the token.
                    String deleteKeyRet = data.readString();
                    int deleteKeyRetRet = deleteKey(deleteKeyRet);
                    reply.writeNoException();
                    reply.writeInt(deleteKeyRetRet);
                    break;
                case TRANSACTION_closeResultSet:
                    data.enforceInterface(DESCRIPTOR);
                    // readStrongBinder yields the binder the caller wrote, and
                    // IKvStoreResultSetBinder.Stub.asInterface turns it back into the typed
                    // interface closeResultSet expects.
                    IKvStoreResultSetBinder closeResultSetRet = IKvStoreResultSetBinder.Stub.asInterface(data.readStrongBinder());
                    int closeResultSetRetRet = closeResultSet(closeResultSetRet);
                    reply.writeNoException();
                    reply.writeInt(closeResultSetRetRet);
                    break;
                case TRANSACTION_sync:
                    data.enforceInterface(DESCRIPTOR);
                    // createStringArrayList reads the count and strings written by writeStringList
                    // in Proxy.sync. The device ids come first and the mode second, matching the
                    // write order.
                    List<String> syncDeviceEntries = data.createStringArrayList();
                    int syncMode = data.readInt();
                    int syncRet = sync(syncDeviceEntries, syncMode);
                    reply.writeNoException();
                    reply.writeInt(syncRet);
                    break;
                case TRANSACTION_syncWithCallback:
                    data.enforceInterface(DESCRIPTOR);
                    List<String> syncCallDeviceEntries = data.createStringArrayList();
                    int syncCallMode = data.readInt();
                    // The callback binder is the third field, after the list and the mode. It is
                    // converted to the typed callback interface before the implementation is
                    // called.
                    ISyncCallbackBinder callback = ISyncCallbackBinder.Stub.asInterface(data.readStrongBinder());
                    int syncCallRet = syncWithCallback(syncCallDeviceEntries, syncCallMode, callback);
                    reply.writeNoException();
                    reply.writeInt(syncCallRet);
                    break;
                case TRANSACTION_registerSyncCallback:
                    data.enforceInterface(DESCRIPTOR);
                    // Only the callback travels. unRegisterSyncCallback takes no argument at all,
                    // so any pairing between the two calls is left to the implementation.
                    ISyncCallbackBinder regCallCallback = ISyncCallbackBinder.Stub.asInterface(data.readStrongBinder());
                    int regCallRet = registerSyncCallback(regCallCallback);
                    reply.writeNoException();
                    reply.writeInt(regCallRet);
                    break;
                case TRANSACTION_unRegisterSyncCallback:
                    data.enforceInterface(DESCRIPTOR);
                    // No arguments follow the token, so this case goes straight from the token
                    // check to the call and its status.
                    int unRegCallRet = unRegisterSyncCallback();
                    reply.writeNoException();
                    reply.writeInt(unRegCallRet);
                    break;
                case TRANSACTION_subscribe:
                    data.enforceInterface(DESCRIPTOR);
                    // The int subscribe type precedes the observer binder, which is the order
                    // Proxy.subscribe writes them.
                    int subScribeType = data.readInt();
                    IKvStoreObserverBinder observerBinderRet =
                        IKvStoreObserverBinder.Stub.asInterface(data.readStrongBinder());
                    int subScribeRet = subscribe(subScribeType, observerBinderRet);
                    reply.writeNoException();
                    reply.writeInt(subScribeRet);
                    break;
                case TRANSACTION_unSubscribe:
                    data.enforceInterface(DESCRIPTOR);
                    // Only the observer binder is sent; unlike subscribe, no subscribe type
                    // accompanies it.
                    IKvStoreObserverBinder unSubObserver =
                        IKvStoreObserverBinder.Stub.asInterface(data.readStrongBinder());
                    int unSubRet = unSubscribe(unSubObserver);
                    reply.writeNoException();
                    reply.writeInt(unSubRet);
                    break;
                case TRANSACTION_removeDeviceData:
                    data.enforceInterface(DESCRIPTOR);
                    // The string read here is the device id passed to removeDeviceData; its status
                    // goes back as the usual int.
                    String removeDeviceRet = data.readString();
                    int removeDevice = removeDeviceData(removeDeviceRet);
                    reply.writeNoException();
                    reply.writeInt(removeDevice);
                    break;
                case TRANSACTION_putBatch:
                    data.enforceInterface(DESCRIPTOR);
                    EntryList entries;
                    // Same presence flag as the SharedMemory cases. A nonzero flag means an
                    // EntryList follows and is rebuilt through EntryList.CREATOR; zero means the
                    // caller passed null.
                    if (data.readInt() != 0) {
                        entries = EntryList.CREATOR.createFromParcel(data);
                    } else {
                        entries = null;
                    }
                    int putBatchRet = putBatch(entries);
                    reply.writeNoException();
                    reply.writeInt(putBatchRet);
                    break;
                case TRANSACTION_deleteBatch:
                    data.enforceInterface(DESCRIPTOR);
                    // The keys arrive as one string list; a null list written by Proxy.deleteBatch
                    // comes back as null.
                    List<String> deleteKeys = data.createStringArrayList();
                    int deleteBatchRet = deleteBatch(deleteKeys);
                    reply.writeNoException();
                    reply.writeInt(deleteBatchRet);
                    break;
                // startTransaction, commit and rollback each carry only the token and reply with
                // only an int. Nothing in this switch checks the order in which a caller uses
                // them.
                case TRANSACTION_startTransaction:
                    data.enforceInterface(DESCRIPTOR);
                    int starTransactionRet = startTransaction();
                    reply.writeNoException();
                    reply.writeInt(starTransactionRet);
                    break;
                case TRANSACTION_commit:
                    data.enforceInterface(DESCRIPTOR);
                    int commitRet = commit();
                    reply.writeNoException();
                    reply.writeInt(commitRet);
                    break;
                case TRANSACTION_rollback:
                    data.enforceInterface(DESCRIPTOR);
                    int rollbackRet = rollback();
                    reply.writeNoException();
                    reply.writeInt(rollbackRet);
                    break;
                case TRANSACTION_getDeviceEntry:
                    data.enforceInterface(DESCRIPTOR);
                    // A fresh, empty Entry is made here for each call because the Proxy never
                    // sends the caller's Entry. The implementation fills this one, and it is sent
                    // back after the status.
                    Entry getDeviceEntry_entry = new Entry();
                    String deviceId1 = data.readString();
                    String key1 = data.readString();
                    // subscribeType travels as a single byte, read with readByte to match
                    // writeByte in Proxy.getDeviceEntry. It comes after the device id and the key.
                    byte subscribeType1 = data.readByte();
                    int getDeviceEntry_ret = getDeviceEntry(getDeviceEntry_entry, deviceId1, key1, subscribeType1);
                    reply.writeNoException();
                    reply.writeInt(getDeviceEntry_ret);
                    // The constant 1 is the presence flag that Proxy.getDeviceEntry checks before
                    // reading the Entry. This case sends the Entry even when the status reports
                    // failure, so the client always reads one back.
                    reply.writeInt(1);
                    // PARCELABLE_WRITE_RETURN_VALUE marks the Entry as a return value being
                    // written into a reply; Entry's own writeToParcel decides whether the flag
                    // changes anything.
                    getDeviceEntry_entry.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                case TRANSACTION_getDeviceLargeEntry:
                    data.enforceInterface(DESCRIPTOR);
                    String deviceId2 = data.readString();
                    String key2 = data.readString();
                    byte subscribeType2 = data.readByte();
                    SharedMemory getDeviceLargeEntry_ret = getDeviceLargeEntry(deviceId2, key2, subscribeType2);
                    reply.writeNoException();
                    // A null SharedMemory from the implementation is sent as flag 0 with nothing
                    // after it, which the Proxy turns back into null. A non-null one is sent as
                    // flag 1 followed by the region.
                    if (getDeviceLargeEntry_ret != null) {
                        reply.writeInt(1);
                        getDeviceLargeEntry_ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                case TRANSACTION_getDeviceEntries:
                    data.enforceInterface(DESCRIPTOR);
                    // As with getDeviceEntry, the EntryList is a fresh local object for the
                    // implementation to fill; the contents of the caller's list never reach this
                    // side.
                    EntryList getDeviceEntries_list = new EntryList();
                    String deviceId3 = data.readString();
                    String keyPrefix3 = data.readString();
                    int getDeviceEntries_ret = getDeviceEntries(getDeviceEntries_list, deviceId3, keyPrefix3);
                    reply.writeNoException();
                    reply.writeInt(getDeviceEntries_ret);
                    // Flag 1 is written for every call, so the Proxy always refills the caller's
                    // EntryList after reading the status.
                    reply.writeInt(1);
                    getDeviceEntries_list.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                case TRANSACTION_getDeviceLargeEntries:
                    data.enforceInterface(DESCRIPTOR);
                    String deviceId4 = data.readString();
                    String keyPrefix4 = data.readString();
                    SharedMemory getDeviceLargeEntries_ret = getDeviceLargeEntries(deviceId4, keyPrefix4);
                    reply.writeNoException();
                    // Same null-versus-region encoding as getDeviceLargeEntry, here for the whole
                    // set of entries under a device and key prefix.
                    if (getDeviceLargeEntries_ret != null) {
                        reply.writeInt(1);
                        getDeviceLargeEntries_ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                case TRANSACTION_getDeviceResultSet:
                    data.enforceInterface(DESCRIPTOR);
                    String deviceId5 = data.readString();
                    String keyPrefix5 = data.readString();
                    IKvStoreResultSetBinder getDeviceResultSet_ret = getDeviceResultSet(deviceId5, keyPrefix5);
                    reply.writeNoException();
                    // A result set is returned as a binder rather than by value, so later reads go
                    // through that binder. A null result writes a null binder, and asBinder is
                    // only called on a non-null result.
                    reply.writeStrongBinder((getDeviceResultSet_ret == null) ? null : getDeviceResultSet_ret.asBinder());
                    break;
                case TRANSACTION_getEntry:
                    data.enforceInterface(DESCRIPTOR);
                    Entry getEntry_entry = new Entry();
                    String key6 = data.readString();
                    byte subscribeType6 = data.readByte();
                    // Same reply layout as getDeviceEntry (no-exception header, status, flag 1,
                    // then the Entry); only the request lacks the device id.
                    int getEntry_ret = getEntry(getEntry_entry, key6, subscribeType6);
                    reply.writeNoException();
                    reply.writeInt(getEntry_ret);
                    reply.writeInt(1);
                    getEntry_entry.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                case TRANSACTION_getLargeEntry:
                    data.enforceInterface(DESCRIPTOR);
                    String key7 = data.readString();
                    byte subscribeType7 = data.readByte();
                    SharedMemory getLargeEntry_ret = getLargeEntry(key7, subscribeType7);
                    reply.writeNoException();
                    // Uses the flag-then-region encoding. The Proxy's getLargeEntry reads the flag
                    // first and returns null when it is 0.
                    if (getLargeEntry_ret != null) {
                        reply.writeInt(1);
                        getLargeEntry_ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                case TRANSACTION_getEntries:
                    data.enforceInterface(DESCRIPTOR);
                    EntryList getEntries_list = new EntryList();
                    String keyPrefix8 = data.readString();
                    // Fills a fresh EntryList and always sends it back behind flag 1, mirroring
                    // getDeviceEntries without a device id.
                    int getEntries_ret = getEntries(getEntries_list, keyPrefix8);
                    reply.writeNoException();
                    reply.writeInt(getEntries_ret);
                    reply.writeInt(1);
                    getEntries_list.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                case TRANSACTION_getLargeEntries:
                    data.enforceInterface(DESCRIPTOR);
                    String keyPrefix9 = data.readString();
                    SharedMemory getLargeEntries_ret = getLargeEntries(keyPrefix9);
                    reply.writeNoException();
                    // Same flag encoding as the other large-entry cases, for all entries under the
                    // key prefix.
                    if (getLargeEntries_ret != null) {
                        reply.writeInt(1);
                        getLargeEntries_ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                case TRANSACTION_getResultSet:
                    data.enforceInterface(DESCRIPTOR);
                    String keyPrefix10 = data.readString();
                    IKvStoreResultSetBinder getResultSet_ret = getResultSet(keyPrefix10);
                    reply.writeNoException();
                    // Returns the result-set binder, or a null binder when the implementation
                    // returned null, mirroring getDeviceResultSet.
                    reply.writeStrongBinder((getResultSet_ret == null) ? null : getResultSet_ret.asBinder());
                    break;
                case TRANSACTION_enableSync:
                    data.enforceInterface(DESCRIPTOR);
                    // Decodes the boolean with the same nonzero test as putBoolean;
                    // Proxy.enableSync writes 1 or 0.
                    boolean syncEnable = data.readInt() != 0;
                    int enableSyncRet = enableSync(syncEnable);
                    reply.writeNoException();
                    reply.writeInt(enableSyncRet);
                    break;
                case TRANSACTION_setSyncRange:
                    data.enforceInterface(DESCRIPTOR);
                    List<String> localLabels = data.createStringArrayList();
                    // Two string lists are read back to back. The Proxy writes localLabels before
                    // remoteSupportLabels, and these reads follow that order, so swapping either
                    // side would silently swap the two lists.
                    List<String> remoteSupportLabels = data.createStringArrayList();
                    int setSyncRangeRet = setSyncRange(localLabels, remoteSupportLabels);
                    reply.writeNoException();
                    reply.writeInt(setSyncRangeRet);
                    break;
                case TRANSACTION_getSecurityLevel:
                    data.enforceInterface(DESCRIPTOR);
                    // No arguments; the level goes back as a plain int with no mapping in this
                    // layer.
                    int getSecurityLevelRet = getSecurityLevel();
                    reply.writeNoException();
                    reply.writeInt(getSecurityLevelRet);
                    break;
                case TRANSACTION_putBatchSm:
                    data.enforceInterface(DESCRIPTOR);
                    SharedMemory putBatchSmRet;
                    // Same presence-flag decoding as the other SharedMemory arguments, paired with
                    // Proxy.putBatchSm.
                    if (data.readInt() != 0) {
                        putBatchSmRet = SharedMemory.CREATOR.createFromParcel(data);
                    } else {
                        putBatchSmRet = null;
                    }
                    int putBatchSmRetRet = putBatchSm(putBatchSmRet);
                    reply.writeNoException();
                    reply.writeInt(putBatchSmRetRet);
                    break;
                // INTERFACE_TRANSACTION is the binder framework's descriptor query. It carries no
                // token to enforce, and the reply is just DESCRIPTOR with no exception header.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    break;
                default:
                    // Codes outside this table fall through to Binder.onTransact, which handles
                    // the framework's own codes and returns false for the rest.
                    result = super.onTransact(code, data, reply, flags);
                    break;
            }
            return result;
        }

        /**
         * Client-side implementation around a binder from another process. Every method follows
         * one template: obtain request and reply Parcels, write the token and arguments, call
         * transact synchronously with flags 0, read the exception header and result, and recycle
         * both Parcels in finally.
         */
        private static class Proxy implements IKvStoreBinder {
            /**
             * Static, so one fallback is shared by every Proxy in the process. Stub.setDefaultImpl
             * assigns it once and Stub.getDefaultImpl reads it.
             */
            public static IKvStoreBinder sDefaultImpl;
            /**
             * The only per-instance state. It is set by the constructor and returned by asBinder.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public int putBoolean(String key, boolean value) throws RemoteException {
                // Parcels come from a process-wide pool. The finally block returns both, including
                // on exceptions and on the early return through the default implementation.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must be written first, because Stub.onTransact calls
                    // enforceInterface before reading any argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(key);
                    // Encodes the boolean as 1 or 0, the form the Stub decodes with readInt() !=
                    // 0.
                    data.writeInt((value) ? 1 : 0);
                    // flags 0 makes the call synchronous: transact blocks until the reply is
                    // written. If transact returns false and a default implementation is set, the
                    // same arguments go to that local object and the reply is never read.
                    if (!mRemote.transact(TRANSACTION_putBoolean, data, reply, 0)
                        && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().putBoolean(key, value);
                    }
                    // readException rethrows, in this process, an exception reported in the reply.
                    // For a normal reply it consumes the no-exception header, so the following
                    // readInt lands on the status.
                    reply.readException();
                    // The status written by the Stub after the header, returned without
                    // interpretation.
                    return reply.readInt();
                } finally {
                    // Each Parcel is recycled exactly once here and must not be used afterwards,
                    // since the pool may hand it to another caller.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int putInt(String key, int value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeString accepts null, so a null key reaches the implementation as null
                    // instead of failing on this side.
                    data.writeString(key);
                    data.writeInt(value);
                    if (!mRemote.transact(TRANSACTION_putInt, data, reply, 0)
                        && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().putInt(key, value);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int putFloat(String key, float value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(key);
                    // writeFloat pairs with readFloat in the Stub's putFloat case; both sides must
                    // agree on the type because the Parcel carries none.
                    data.writeFloat(value);
                    if (!mRemote.transact(TRANSACTION_putFloat, data, reply, 0)
                        && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().putFloat(key, value);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int putDouble(String key, double value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(key);
                    data.writeDouble(value);
                    if (!mRemote.transact(TRANSACTION_putDouble, data, reply, 0)
                        && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().putDouble(key, value);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int putString(String key, String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(key);
                    // The value travels inline in the transaction, so its size counts against the
                    // binder transaction buffer. putStringSm sends its payload through
                    // SharedMemory instead.
                    data.writeString(value);
                    if (!mRemote.transact(TRANSACTION_putString, data, reply, 0)
                        && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().putString(key, value);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int putStringSm(SharedMemory value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The presence flag lets a null SharedMemory be sent. The Stub reads the flag
                    // before deciding whether a region follows.
                    if (value != null) {
                        data.writeInt(1);
                        // writeToParcel with flags 0 writes the region's file descriptor into the
                        // request rather than its bytes.
                        value.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!mRemote.transact(TRANSACTION_putStringSm, data, reply, 0)
                        && Stub.getDefaultImpl() != null) {
                        // On the fallback path the same SharedMemory object goes to the default
                        // implementation directly, with nothing marshalled.
                        return Stub.getDefaultImpl().putStringSm(value);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int putByteArray(String key, byte[] value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(key);
                    // writeByteArray writes a length and then the bytes, or a negative length for
                    // null, which createByteArray in the Stub turns back into null.
                    data.writeByteArray(value);
                    if (!mRemote.transact(TRANSACTION_putByteArray, data, reply, 0)
                        && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().putByteArray(key, value);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int putByteArraySm(SharedMemory value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag-then-region encoding, identical to putStringSm, read back by the Stub's
                    // putByteArraySm case.
                    if (value != null) {
                        data.writeInt(1);
                        value.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!mRemote.transact(TRANSACTION_putByteArraySm, data, reply, 0)
                        && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().putByteArraySm(value);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int deleteKey(String key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The key is the only argument; its status comes back like every put.
                    data.writeString(key);
                    if (!mRemote.transact(TRANSACTION_deleteKey, data, reply, 0)
                        && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().deleteKey(key);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int closeResultSet(IKvStoreResultSetBinder resultSetBinder) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Sends only the result set's binder, taken from asBinder. A null result set
                    // writes a null binder instead of calling asBinder on null.
                    data.writeStrongBinder((resultSetBinder != null) ? resultSetBinder.asBinder() : null);
                    if (!mRemote.transact(TRANSACTION_closeResultSet, data, reply, 0)
                        && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().closeResultSet(resultSetBinder);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int sync(List<String> deviceIds, int mode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeStringList writes the count and each string; a null list is accepted
                    // and is read back as null by createStringArrayList.
                    data.writeStringList(deviceIds);
                    // The mode follows the list, so the Stub's readInt picks it up after the whole
                    // list has been consumed.
                    data.writeInt(mode);
                    if (!mRemote.transact(TRANSACTION_sync, data, reply, 0)
                        && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().sync(deviceIds, mode);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int syncWithCallback(List<String> deviceIds, int mode, ISyncCallbackBinder callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStringList(deviceIds);
                    data.writeInt(mode);
                    // Only the callback's binder crosses the boundary. The service receives a
                    // reference through which its calls come back into this process.
                    data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    if (!mRemote.transact(TRANSACTION_syncWithCallback, data, reply, 0)
                        && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().syncWithCallback(deviceIds, mode, callback);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int registerSyncCallback(ISyncCallbackBinder callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the callback binder, or null when no callback is given, with no other
                    // field.
                    data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    if (!mRemote.transact(TRANSACTION_registerSyncCallback, data, reply, 0)
                        && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().registerSyncCallback(callback);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int unRegisterSyncCallback() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Only the token is written, so the request carries no callback to match
                    // against.
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!mRemote.transact(TRANSACTION_unRegisterSyncCallback, data, reply, 0)
                        && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().unRegisterSyncCallback();
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int subscribe(int subscribeType, IKvStoreObserverBinder observer) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The subscribe type is written before the observer binder; the Stub reads
                    // them in this order.
                    data.writeInt(subscribeType);
                    data.writeStrongBinder((observer != null) ? observer.asBinder() : null);
                    if (!mRemote.transact(TRANSACTION_subscribe, data, reply, 0)
                        && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().subscribe(subscribeType, observer);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int unSubscribe(IKvStoreObserverBinder observer) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Sends only the observer's binder, or null, with no subscribe type.
                    data.writeStrongBinder((observer != null) ? observer.asBinder() : null);
                    if (!mRemote.transact(TRANSACTION_unSubscribe, data, reply, 0)
                        && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().unSubscribe(observer);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int removeDeviceData(String deviceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The device id is the only argument written after the token.
                    data.writeString(deviceId);
                    if (!mRemote.transact(TRANSACTION_removeDeviceData, data, reply, 0)
                        && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().removeDeviceData(deviceId);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int putBatch(EntryList entries) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 and the list for a non-null batch, or only 0 for null; the Stub
                    // rebuilds an EntryList only when the flag is nonzero.
                    if (entries != null) {
                        data.writeInt(1);
                        // EntryList.writeToParcel with flags 0 serialises the whole list into the
                        // request, so the batch counts against the transaction buffer. putBatchSm
                        // carries a batch through SharedMemory instead.
                        entries.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!mRemote.transact(TRANSACTION_putBatch, data, reply, 0)
                        && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().putBatch(entries);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int deleteBatch(List<String> keys) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The keys go as one string list; a null list is written too and arrives as
                    // null.
                    data.writeStringList(keys);
                    if (!mRemote.transact(TRANSACTION_deleteBatch, data, reply, 0)
                        && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().deleteBatch(keys);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int startTransaction() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Sends only the token. Each of startTransaction, commit and rollback is its
                    // own transaction, and Proxy keeps no state between them.
                    if (!mRemote.transact(TRANSACTION_startTransaction, data, reply, 0)
                        && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().startTransaction();
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int commit() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Commit carries no arguments; its outcome is only the returned status.
                    if (!mRemote.transact(TRANSACTION_commit, data, reply, 0)
                        && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().commit();
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int rollback() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Rollback, like commit, sends only the token and returns only the status.
                    if (!mRemote.transact(TRANSACTION_rollback, data, reply, 0)
                        && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().rollback();
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * entry is an out parameter. Its contents are not written to the request; it is
             * refilled from the reply after the call.
             */
            @Override
            public int getDeviceEntry(Entry entry, String deviceId, String key, byte subscribeType)
                throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Device id, key and subscribe type are written in the order the Stub reads
                    // them.
                    data.writeString(deviceId);
                    data.writeString(key);
                    data.writeByte(subscribeType);
                    if (!mRemote.transact(TRANSACTION_getDeviceEntry, data, reply, 0)
                        && Stub.getDefaultImpl() != null) {
                        // On the fallback path the caller's own Entry goes to the default
                        // implementation, which may fill it directly; Default leaves it untouched.
                        return Stub.getDefaultImpl().getDeviceEntry(entry, deviceId, key, subscribeType);
                    }
                    reply.readException();
                    // The status comes before the presence flag, the order the Stub writes them
                    // in.
                    int ret = reply.readInt();
                    // The Stub always writes flag 1, so a normal reply always refills the Entry; a
                    // 0 flag would leave the caller's Entry as it was.
                    if (reply.readInt() != 0) {
                        // readFromParcel overwrites the caller-supplied Entry in place, so entry
                        // must not be null whenever the flag is nonzero.
                        entry.readFromParcel(reply);
                    }
                    return ret;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public SharedMemory getDeviceLargeEntry(String deviceId, String key, byte subscribeType)
                throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(deviceId);
                    data.writeString(key);
                    data.writeByte(subscribeType);
                    if (!mRemote.transact(TRANSACTION_getDeviceLargeEntry, data, reply, 0)
                        && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getDeviceLargeEntry(deviceId, key, subscribeType);
                    }
                    reply.readException();
                    SharedMemory ret;
                    // Flag 0 means the service returned null and nothing else follows. A nonzero
                    // flag means a SharedMemory follows and is rebuilt from its file descriptor in
                    // this process.
                    if (reply.readInt() != 0) {
                        ret = SharedMemory.CREATOR.createFromParcel(reply);
                    } else {
                        ret = null;
                    }
                    // The returned SharedMemory is a new object in this process, built from the
                    // reply before finally recycles that reply.
                    return ret;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getDeviceEntries(EntryList entryList, String deviceId, String keyPrefix) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(deviceId);
                    data.writeString(keyPrefix);
                    if (!mRemote.transact(TRANSACTION_getDeviceEntries, data, reply, 0)
                        && Stub.getDefaultImpl() != null) {
                        // On fallback, the caller's EntryList goes straight to the default
                        // implementation with deviceId and keyPrefix.
                        return Stub.getDefaultImpl().getDeviceEntries(entryList, deviceId, keyPrefix);
                    }
                    reply.readException();
                    int ret = reply.readInt();
                    if (reply.readInt() != 0) {
                        // Fills the caller's EntryList in place from the reply. The Stub always
                        // sends flag 1, so entryList must be non-null.
                        entryList.readFromParcel(reply);
                    }
                    return ret;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public SharedMemory getDeviceLargeEntries(String deviceId, String keyPrefix) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(deviceId);
                    data.writeString(keyPrefix);
                    if (!mRemote.transact(TRANSACTION_getDeviceLargeEntries, data, reply, 0)
                        && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getDeviceLargeEntries(deviceId, keyPrefix);
                    }
                    reply.readException();
                    SharedMemory ret;
                    // Decodes the whole result for the device and prefix as one optional
                    // SharedMemory, null when the flag is 0.
                    if (reply.readInt() != 0) {
                        ret = SharedMemory.CREATOR.createFromParcel(reply);
                    } else {
                        ret = null;
                    }
                    return ret;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IKvStoreResultSetBinder getDeviceResultSet(String deviceId, String keyPrefix) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(deviceId);
                    data.writeString(keyPrefix);
                    if (!mRemote.transact(TRANSACTION_getDeviceResultSet, data, reply, 0)
                        && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getDeviceResultSet(deviceId, keyPrefix);
                    }
                    reply.readException();
                    // readStrongBinder returns the service's result-set binder, and
                    // IKvStoreResultSetBinder.Stub.asInterface wraps it for use on this side. The
                    // same object can later be passed to closeResultSet, which sends its binder
                    // back to the service.
                    return IKvStoreResultSetBinder.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getEntry(Entry entry, String key, byte subscribeType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(key);
                    // Same request as getDeviceEntry without the device id: the key, then the
                    // subscribe type as one byte.
                    data.writeByte(subscribeType);
                    if (!mRemote.transact(TRANSACTION_getEntry, data, reply, 0)
                        && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getEntry(entry, key, subscribeType);
                    }
                    reply.readException();
                    int ret = reply.readInt();
                    // The Entry is read only after the status and a nonzero flag, the same layout
                    // as getDeviceEntry.
                    if (reply.readInt() != 0) {
                        entry.readFromParcel(reply);
                    }
                    return ret;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public SharedMemory getLargeEntry(String key, byte subscribeType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(key);
                    data.writeByte(subscribeType);
                    if (!mRemote.transact(TRANSACTION_getLargeEntry, data, reply, 0)
                        && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getLargeEntry(key, subscribeType);
                    }
                    reply.readException();
                    SharedMemory ret;
                    // Returns null for flag 0, otherwise a region rebuilt from the reply.
                    if (reply.readInt() != 0) {
                        ret = SharedMemory.CREATOR.createFromParcel(reply);
                    } else {
                        ret = null;
                    }
                    return ret;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getEntries(EntryList entryList, String keyPrefix) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(keyPrefix);
                    if (!mRemote.transact(TRANSACTION_getEntries, data, reply, 0)
                        && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getEntries(entryList, keyPrefix);
                    }
                    reply.readException();
                    int ret = reply.readInt();
                    // Refills the caller's EntryList in place when the flag is nonzero, which the
                    // Stub always sends.
                    if (reply.readInt() != 0) {
                        entryList.readFromParcel(reply);
                    }
                    return ret;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public SharedMemory getLargeEntries(String keyPrefix) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(keyPrefix);
                    if (!mRemote.transact(TRANSACTION_getLargeEntries, data, reply, 0)
                        && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getLargeEntries(keyPrefix);
                    }
                    reply.readException();
                    SharedMemory ret;
                    // Decodes the prefix-wide result as one optional SharedMemory.
                    if (reply.readInt() != 0) {
                        ret = SharedMemory.CREATOR.createFromParcel(reply);
                    } else {
                        ret = null;
                    }
                    return ret;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IKvStoreResultSetBinder getResultSet(String keyPrefix) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(keyPrefix);
                    if (!mRemote.transact(TRANSACTION_getResultSet, data, reply, 0)
                        && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getResultSet(keyPrefix);
                    }
                    reply.readException();
                    // Wraps the returned binder as a result set; a null binder from the Stub's
                    // null case passes through asInterface.
                    return IKvStoreResultSetBinder.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int enableSync(boolean enableSync) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Encodes the flag as 1 or 0 for the Stub's nonzero test.
                    data.writeInt((enableSync) ? 1 : 0);
                    if (!mRemote.transact(TRANSACTION_enableSync, data, reply, 0)
                        && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().enableSync(enableSync);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int setSyncRange(List<String> localLabels, List<String> remoteSupportLabels) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // localLabels must be written before remoteSupportLabels, because the Stub
                    // reads the two lists in that order.
                    data.writeStringList(localLabels);
                    data.writeStringList(remoteSupportLabels);
                    if (!mRemote.transact(TRANSACTION_setSyncRange, data, reply, 0)
                        && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().setSyncRange(localLabels, remoteSupportLabels);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getSecurityLevel() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Sends only the token; the level comes back as the int after the exception
                    // header.
                    if (!mRemote.transact(TRANSACTION_getSecurityLevel, data, reply, 0)
                        && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getSecurityLevel();
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int putBatchSm(SharedMemory value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag-then-region encoding again, read by the Stub's putBatchSm case before
                    // it rebuilds the region.
                    if (value != null) {
                        data.writeInt(1);
                        value.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!mRemote.transact(TRANSACTION_putBatchSm, data, reply, 0)
                        && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().putBatchSm(value);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, so passing a Proxy back through writeStrongBinder
                // sends the service its own binder rather than a new one.
                return mRemote;
            }

            /**
             * Get descriptor
             *
             * @return String, descriptor
             */
            public String getInterfaceDescriptor() {
                // Returns the same constant Stub uses, without a round trip to the service.
                return DESCRIPTOR;
            }
        }

        @Override
        public IBinder asBinder() {
            // A Stub is itself the Binder, so writing it with writeStrongBinder gives other
            // processes a reference to this object.
            return this;
        }

        /**
         * Set default implementation
         *
         * @param impl default implementation
         * @return boolean
         */
        public static boolean setDefaultImpl(IKvStoreBinder impl) {
            // Sets the fallback only once. The first non-null impl is stored and true is returned;
            // a later call, or a null impl, returns false and keeps the current fallback. Example:
            // setDefaultImpl(a) gives true, then setDefaultImpl(b) gives false and a stays.
            if ((Proxy.sDefaultImpl == null) && (impl != null)) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * Get default implementation
         *
         * @return IKvStoreBinder
         */
        public static IKvStoreBinder getDefaultImpl() {
            // Returns null until setDefaultImpl has succeeded. Each Proxy method reads it after a
            // transact that returned false.
            return Proxy.sDefaultImpl;
        }

    }

    /**
     * Put boolean value
     *
     * @param key   key
     * @param value value
     * @return int, execution result
     * @throws RemoteException when remote exception occurs
     */
    int putBoolean(String key, boolean value) throws RemoteException;

    /**
     * Put int value
     *
     * @param key   key
     * @param value value
     * @return int, execution result
     * @throws RemoteException when remote exception occurs
     */
    int putInt(String key, int value) throws RemoteException;

    /**
     * Put float value
     *
     * @param key   key
     * @param value value
     * @return int, execution result
     * @throws RemoteException when remote exception occurs
     */
    int putFloat(String key, float value) throws RemoteException;

    /**
     * Put double value
     *
     * @param key   key
     * @param value value
     * @return int, execution result
     * @throws RemoteException when remote exception occurs
     */
    int putDouble(String key, double value) throws RemoteException;

    /**
     * Put string
     *
     * @param key   key
     * @param value value
     * @return int, execution result
     * @throws RemoteException when remote exception occurs
     */
    int putString(String key, String value) throws RemoteException;

    /**
     * Put string through shared memory
     *
     * @param value value
     * @return int, execution result
     * @throws RemoteException when remote exception occurs
     */
    int putStringSm(SharedMemory value) throws RemoteException;

    /**
     * Put byte array
     *
     * @param key   key
     * @param value value
     * @return int, execution result
     * @throws RemoteException when remote exception occurs
     */
    int putByteArray(String key, byte[] value) throws RemoteException;

    /**
     * Put byte array through shared memory
     *
     * @param value value
     * @return int, execution result
     * @throws RemoteException when remote exception occurs
     */
    int putByteArraySm(SharedMemory value) throws RemoteException;

    /**
     * Delete entry of key
     *
     * @param key key
     * @return int, execution result
     * @throws RemoteException when remote exception occurs
     */
    int deleteKey(String key) throws RemoteException;

    /**
     * Close result set
     *
     * @param binder result set binder
     * @return int, execution result
     * @throws RemoteException when remote exception occurs
     */
    int closeResultSet(IKvStoreResultSetBinder binder) throws RemoteException;

    /**
     * Synchronism device kv store database
     *
     * @param deviceIds device id list
     * @param mode      sync mode
     * @return int, execution result
     * @throws RemoteException when remote exception occurs
     */
    int sync(List<String> deviceIds, int mode) throws RemoteException;

    /**
     * Synchronism device kv store database with callback
     *
     * @param deviceIds device id list
     * @param mode      sync mode
     * @param callback  sync callback binder
     * @return sync result
     * @throws RemoteException when remote exception occurs
     */
    int syncWithCallback(List<String> deviceIds, int mode, ISyncCallbackBinder callback) throws RemoteException;

    /**
     * Register sync callback
     *
     * @param callback sync callback binder
     * @return register result
     * @throws RemoteException when remote exception occurs
     */
    int registerSyncCallback(ISyncCallbackBinder callback) throws RemoteException;

    /**
     * Unregister sync callback
     *
     * @return unregister result
     * @throws RemoteException when remote exception occurs
     */
    int unRegisterSyncCallback() throws RemoteException;

    /**
     * Observer the change of kv store database
     *
     * @param subscribeType subscribe type of Observer
     * @param observer      kv store data change Observer
     * @return observer result
     * @throws RemoteException when remote exception occurs
     */
    int subscribe(int subscribeType, IKvStoreObserverBinder observer) throws RemoteException;

    /**
     * Unregister observer
     *
     * @param observer kv store data change observer
     * @return unregister result
     * @throws RemoteException when remote exception occurs
     */
    int unSubscribe(IKvStoreObserverBinder observer) throws RemoteException;

    /**
     * Remove data of device
     *
     * @param deviceId device ID
     * @return remove result
     * @throws RemoteException when remote exception occurs
     */
    int removeDeviceData(String deviceId) throws RemoteException;

    /**
     * Put batch data
     *
     * @param entries entry list
     * @return result
     * @throws RemoteException when remote exception occurs
     */
    int putBatch(EntryList entries) throws RemoteException;

    /**
     * Delete batch data
     *
     * @param keys key list
     * @return result
     * @throws RemoteException when remote exception occurs
     */
    int deleteBatch(List<String> keys) throws RemoteException;

    /**
     * Start transaction
     *
     * @return execution result
     * @throws RemoteException when remote exception occurs
     */
    int startTransaction() throws RemoteException;

    /**
     * Commit transaction
     *
     * @return execution result
     * @throws RemoteException when remote exception occurs
     */
    int commit() throws RemoteException;

    /**
     * Rollback transaction
     *
     * @return execution result
     * @throws RemoteException when remote exception occurs
     */
    int rollback() throws RemoteException;

    /**
     * Get device entry
     *
     * @param entry         key value entry
     * @param deviceId      device ID
     * @param key           key
     * @param subscribeType subscribe type
     * @return get result
     * @throws RemoteException when remote exception occurs
     */
    int getDeviceEntry(Entry entry, String deviceId, String key, byte subscribeType)
        throws RemoteException;

    /**
     * Get device large entry
     *
     * @param deviceId      device ID
     * @param key           key
     * @param subscribeType subscribe type
     * @return get result
     * @throws RemoteException when remote exception occurs
     */
    SharedMemory getDeviceLargeEntry(String deviceId, String key, byte subscribeType)
        throws RemoteException;

    /**
     * Get device entries
     *
     * @param entryList entry list
     * @param deviceId  device ID
     * @param keyPrefix key prefix
     * @return get result
     * @throws RemoteException when remote exception occurs
     */
    int getDeviceEntries(EntryList entryList, String deviceId, String keyPrefix) throws RemoteException;

    /**
     * Get device large entries
     *
     * @param deviceId  device ID
     * @param keyPrefix key prefix
     * @return shared memory
     * @throws RemoteException when remote exception occurs
     */
    SharedMemory getDeviceLargeEntries(String deviceId, String keyPrefix) throws RemoteException;

    /**
     * Get device result set
     *
     * @param deviceId  device ID
     * @param keyPrefix key prefix
     * @return result set binder
     * @throws RemoteException when remote exception occurs
     */
    IKvStoreResultSetBinder getDeviceResultSet(String deviceId, String keyPrefix) throws RemoteException;

    /**
     * Get entry
     *
     * @param entry         key value entry
     * @param key           key
     * @param subscribeType subscribe type
     * @return get result
     * @throws RemoteException when remote exception occurs
     */
    int getEntry(Entry entry, String key, byte subscribeType) throws RemoteException;

    /**
     * Get large entry
     *
     * @param key           key
     * @param subscribeType subscribe type
     * @return get result
     * @throws RemoteException when remote exception occurs
     */
    SharedMemory getLargeEntry(String key, byte subscribeType) throws RemoteException;

    /**
     * Get entries
     *
     * @param entryList entry list
     * @param keyPrefix key prefix
     * @return get result
     * @throws RemoteException when remote exception occurs
     */
    int getEntries(EntryList entryList, String keyPrefix) throws RemoteException;

    /**
     * Get large entries
     *
     * @param keyPrefix key prefix
     * @return shared memory
     * @throws RemoteException when remote exception occurs
     */
    SharedMemory getLargeEntries(String keyPrefix) throws RemoteException;

    /**
     * Get result set
     *
     * @param keyPrefix key prefix
     * @return result set binder
     * @throws RemoteException when remote exception occurs
     */
    IKvStoreResultSetBinder getResultSet(String keyPrefix) throws RemoteException;

    /**
     * Enable sync or not
     *
     * @param enableSync Enable sync or not
     * @return sync result
     * @throws RemoteException when remote exception occurs
     */
    int enableSync(boolean enableSync) throws RemoteException;

    /**
     * Set sync range
     *
     * @param localLabels       local label list
     * @param remoteSupportLabels remote support label list
     * @return set result
     * @throws RemoteException when remote exception occurs
     */
    int setSyncRange(List<String> localLabels, List<String> remoteSupportLabels) throws RemoteException;

    /**
     * Get security level
     *
     * @return security level
     * @throws RemoteException when remote exception occurs
     */
    int getSecurityLevel() throws RemoteException;

    /**
     * Put batch through shared memory
     *
     * @param value batch value
     * @return put result
     * @throws RemoteException when remote exception occurs
     */
    int putBatchSm(SharedMemory value) throws RemoteException;
}
