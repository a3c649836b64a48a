/*
 * Defines the Binder contract for a distributed data service and the two classes that carry its
 * calls between processes. The Stub is extended by the service; its onTransact unpacks each
 * incoming Parcel by transaction code and calls the matching method. The Proxy is what a client
 * gets from asInterface; it packs the arguments into a Parcel in the same order, sends them with
 * transact, and reads back the exception header and the result. Both sides must agree on each code
 * and on the exact order and encoding of every field, including a leading 1 or 0 before each
 * nullable Parcelable. A process-wide default implementation, set once, receives a call when
 * transact returns false, and Default supplies empty answers for every method.
 */
package com.huawei.distributed.data.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.distributed.data.callback.ICorruptionCallback;
import com.huawei.distributed.data.callback.IDataChangeCallback;
import com.huawei.distributed.data.callback.IDataSyncCallback;
import com.huawei.distributed.data.callback.IDeviceChangeCallbackBinder;
import com.huawei.distributed.data.callback.IP2PConnectionCallback;
import com.huawei.distributed.data.client.ObserverInfo;
import com.huawei.distributed.data.client.PhotoDataInfo;
import com.huawei.distributed.data.client.QueryParameters;
import com.huawei.distributed.data.client.SharedData;
import com.huawei.distributed.data.client.Token;
import com.huawei.distributed.data.kvstore.common.DeviceInfo;

import java.util.List;
import java.util.Map;

/**
 * The contract that both the service and its client proxies implement. Every method can throw
 * RemoteException because a call may cross a process boundary. Int results come back from the
 * service unchanged; nothing in this code reads meaning into their values.
 */
public interface IDistributedDataService extends IInterface {
    /**
     * Void calls such as this one still block until the reply arrives, because the Proxy sends
     * them with flag 0 rather than the one-way flag. The reply then carries only the exception
     * header.
     */
    void appExit(String packageName) throws RemoteException;

    int closeP2PConnection(String peerDeviceId) throws RemoteException;

    /**
     * The window travels as a strong binder rather than as a copied object, so the service
     * receives a reference to the window it handed out.
     */
    int closeSharedDataWindow(String packageName, ISharedDataWindow sharedDataWindow, String bundleToken) throws RemoteException;

    /**
     * Returns a binder-backed object; across processes it is sent as its binder, and a null result
     * is sent as a null binder that the client reads back as null.
     */
    ISharedDataWindow createSharedDataWindow(String packageName, String bundleName, String type, String name) throws RemoteException;

    String getApiVersion() throws RemoteException;

    int getApiVersionCode() throws RemoteException;

    /**
     * onlineState is passed through as a plain int, and the returned list is rebuilt element by
     * element on the client with DeviceInfo.CREATOR.
     */
    List<DeviceInfo> getConnectedDevicesInfo(String packageName, int onlineState) throws RemoteException;

    DeviceInfo getConnectedDevicesInfoByDeviceId(String packageName, int type, String deviceId) throws RemoteException;

    DeviceInfo getLocalDeviceInfo() throws RemoteException;

    List<String> getP2pDevices() throws RemoteException;

    /**
     * Boolean results cross the boundary as an int, 1 for true and 0 for false; the reading side
     * treats any nonzero value as true.
     */
    boolean hasSupportP2PFeature() throws RemoteException;

    void hook() throws RemoteException;

    boolean isDdmpReady() throws RemoteException;

    /**
     * The timeout is carried as a 64-bit long on both sides, so no narrowing happens in transit.
     */
    int openP2PConnection(String peerDeviceId, String packageName, long timeout) throws RemoteException;

    int pullAllSharedData(String packageName, String deviceId) throws RemoteException;

    /**
     * The PhotoDataInfo argument is optional and one-way: it is sent behind a presence flag but is
     * not written back into the reply.
     */
    int pullData(String packageName, String uri, String deviceId, PhotoDataInfo photoDataInfo) throws RemoteException;

    int pullFiles(String packageName, String deviceId, int dataType, List<SharedData> list, int flag) throws RemoteException;

    int pullMetaData(String packageName, String uri, String deviceId, PhotoDataInfo photoDataInfo) throws RemoteException;

    int pullSharedData(String packageName, List<String> uriList, String deviceId) throws RemoteException;

    int pullSharedDataFromRemote(String packageName, String deviceId, String bundleName) throws RemoteException;

    int pushAllSharedData(String packageName, String deviceId) throws RemoteException;

    int pushFiles(String packageName, String deviceId, String uri, int dataType, List<SharedData> list) throws RemoteException;

    int pushSharedData(String packageName, List<String> uriList, String deviceId) throws RemoteException;

    int pushSharedDataFromRemote(String packageName, String deviceId, String bundleName) throws RemoteException;

    int pushSpecifiedSharedData(String packageName, List<String> uriList, String deviceId, QueryParameters queryParameters) throws RemoteException;

    /**
     * The Token is in-out: after the call, the service side writes its state back into the reply
     * and the Proxy reads that state into the caller's own Token object.
     */
    List<SharedData> queryAllSharedData(String packageName, String bundleName, String type, Token token) throws RemoteException;

    List<SharedData> querySharedData(String packageName, String bundleName, String type, String name, Token token) throws RemoteException;

    int rebuildDistributeIndex(String packageName, List<String> uriList, String deviceId) throws RemoteException;

    /**
     * The client token is sent as the raw IBinder, so the service receives a reference to the
     * caller's binder object and no interface conversion is applied on either side.
     */
    int registerClientDeathObserver(String packageName, IBinder clientToken) throws RemoteException;

    int registerCorruptionCallback(ObserverInfo observer, ICorruptionCallback callback) throws RemoteException;

    int registerDataChangeListener(ObserverInfo observer, int type, IDataChangeCallback callback) throws RemoteException;

    int registerDataSyncListener(ObserverInfo observer, IDataSyncCallback callback) throws RemoteException;

    int registerDeviceChangeCallback(String packageName, IDeviceChangeCallbackBinder callback, int status) throws RemoteException;

    int registerP2PConnectionCallback(ObserverInfo observer, IP2PConnectionCallback callback) throws RemoteException;

    int removeDistributedData(String packageName, String bundleName) throws RemoteException;

    int removeP2PConnection(String peerDeviceId) throws RemoteException;

    int setCapabilityEnabled(String packageName, String tagName, boolean enable) throws RemoteException;

    int setP2PEnabled(String packageName, String devicedId, boolean enabled) throws RemoteException;

    int unRegisterDataChangeListener(ObserverInfo observerInfo) throws RemoteException;

    int unRegisterDataSyncListener(ObserverInfo observerInfo) throws RemoteException;

    int unRegisterDeviceChangeCallback(String packageName, IDeviceChangeCallbackBinder callback) throws RemoteException;

    /**
     * Returns an untyped Map; on the client it is rebuilt with readHashMap using the Proxy class's
     * loader, so any custom value types inside it must be loadable from there.
     */
    Map updateSharedData(String packageName, String bundleName, List<SharedData> dataList, int timeout) throws RemoteException;

    /**
     * Base class for the service side. A subclass implements the interface methods, and Binder
     * delivers each incoming call to onTransact, which must read the arguments in the same order
     * the Proxy wrote them. The Stub is its own binder, so a caller in the same process gets the
     * object itself back from asInterface and calls it without marshalling.
     */
    public abstract class Stub extends Binder implements IDistributedDataService {
        /**
         * Interface token written first into every request and checked by enforceInterface before
         * any argument is read. It is also the key under which attachInterface registers the local
         * object. Changing it on one side breaks every peer that still uses the old value.
         */
        private static final String DESCRIPTOR = "com.huawei.distributed.data.service.IDistributedDataService";
        /**
         * These constants pair each method with a number from 1 to 42, each number used once. Both
         * sides dispatch on them, so renumbering on only one side sends calls to the wrong method.
         * For example, code 10 reaches querySharedData and code 11 reaches queryAllSharedData.
         */
        static final int TRANSACTION_appExit = 24;
        static final int TRANSACTION_closeP2PConnection = 34;
        static final int TRANSACTION_closeSharedDataWindow = 13;
        static final int TRANSACTION_createSharedDataWindow = 12;
        static final int TRANSACTION_getApiVersion = 19;
        static final int TRANSACTION_getApiVersionCode = 20;
        static final int TRANSACTION_getConnectedDevicesInfo = 25;
        static final int TRANSACTION_getConnectedDevicesInfoByDeviceId = 42;
        static final int TRANSACTION_getLocalDeviceInfo = 26;
        static final int TRANSACTION_getP2pDevices = 39;
        static final int TRANSACTION_hasSupportP2PFeature = 36;
        static final int TRANSACTION_hook = 23;
        static final int TRANSACTION_isDdmpReady = 40;
        static final int TRANSACTION_openP2PConnection = 32;
        static final int TRANSACTION_pullAllSharedData = 3;
        static final int TRANSACTION_pullData = 37;
        static final int TRANSACTION_pullFiles = 16;
        static final int TRANSACTION_pullMetaData = 41;
        static final int TRANSACTION_pullSharedData = 2;
        static final int TRANSACTION_pullSharedDataFromRemote = 15;
        static final int TRANSACTION_pushAllSharedData = 5;
        static final int TRANSACTION_pushFiles = 17;
        static final int TRANSACTION_pushSharedData = 4;
        static final int TRANSACTION_pushSharedDataFromRemote = 14;
        static final int TRANSACTION_pushSpecifiedSharedData = 38;
        static final int TRANSACTION_queryAllSharedData = 11;
        static final int TRANSACTION_querySharedData = 10;
        static final int TRANSACTION_rebuildDistributeIndex = 21;
        static final int TRANSACTION_registerClientDeathObserver = 18;
        static final int TRANSACTION_registerCorruptionCallback = 30;
        static final int TRANSACTION_registerDataChangeListener = 6;
        static final int TRANSACTION_registerDataSyncListener = 8;
        static final int TRANSACTION_registerDeviceChangeCallback = 27;
        static final int TRANSACTION_registerP2PConnectionCallback = 31;
        static final int TRANSACTION_removeDistributedData = 22;
        static final int TRANSACTION_removeP2PConnection = 35;
        static final int TRANSACTION_setCapabilityEnabled = 29;
        static final int TRANSACTION_setP2PEnabled = 33;
        static final int TRANSACTION_unRegisterDataChangeListener = 7;
        static final int TRANSACTION_unRegisterDataSyncListener = 9;
        static final int TRANSACTION_unRegisterDeviceChangeCallback = 28;
        static final int TRANSACTION_updateSharedData = 1;

        /**
         * Registers this object under DESCRIPTOR so that queryLocalInterface on it returns it;
         * asInterface relies on that registration to skip marshalling for callers in the same
         * process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Turns a binder received from elsewhere into the interface. A binder from the same
         * process whose registered local interface is an IDistributedDataService is cast and
         * returned, so its calls run directly. A binder from another process has no local
         * interface and is wrapped in a new Proxy, so each call becomes a transact.
         */
        public static IDistributedDataService asInterface(IBinder obj) {
            IInterface queryLocalInterface;
            // A null binder gives a null result rather than a Proxy wrapped around nothing.
            if (obj == null) {
                return null;
            }
            queryLocalInterface = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof check covers a local object registered under the same descriptor that
            // does not implement this interface; such an object is wrapped in a Proxy instead of
            // being cast.
            return (queryLocalInterface == null || !(queryLocalInterface instanceof IDistributedDataService)) ? new Proxy(obj) : (IDistributedDataService) queryLocalInterface;
        }

        /**
         * Runs on a Binder thread for each incoming call. Each case checks the interface token,
         * reads the arguments in the Proxy's order, calls the implementation, writes an empty
         * exception header with writeNoException and then the result, and returns true to mark the
         * code as handled. If the implementation throws, control leaves before writeNoException,
         * so no result is written.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Result holders shared by several cases. Every case returns, so a value never carries
            // over from one case to another, and each call gets fresh locals.
            int _result_2 = 0;
            List<DeviceInfo> _result4 = null;
            List<String> _result6 = null;
            // Stays null when the leading flag int of the request is 0, so the implementation
            // receives a null ObserverInfo in that case.
            ObserverInfo observerInfo = null;
            // 1598968902 is INTERFACE_TRANSACTION, answered with the descriptor
            if (code != IBinder.INTERFACE_TRANSACTION) {
                List<SharedData> result;
                // Dispatches on the transaction code. Every case ends in a return, so there is no
                // fall-through between cases.
                switch (code) {
                    case TRANSACTION_updateSharedData:
                        data.enforceInterface(DESCRIPTOR);
                        // Arguments are read inside the call expression. Java evaluates them left
                        // to right, which matches the Proxy's write order of two strings, a typed
                        // list and an int. Reordering these reads would hand the wrong fields to
                        // the wrong parameters.
                        Map _result_1 = updateSharedData(data.readString(), data.readString(), data.createTypedArrayList(SharedData.CREATOR), data.readInt());
                        reply.writeNoException();
                        // writeMap pairs with the Proxy's readHashMap, so the map written here is
                        // what the client rebuilds.
                        reply.writeMap(_result_1);
                        return true;
                    case TRANSACTION_pullSharedData:
                        data.enforceInterface(DESCRIPTOR);
                        // createStringArrayList pairs with the Proxy's writeStringList; the list
                        // sits between the two strings, exactly where the Proxy put it.
                        _result_2 = pullSharedData(data.readString(), data.createStringArrayList(), data.readString());
                        reply.writeNoException();
                        reply.writeInt(_result_2);
                        return true;
                    case TRANSACTION_pullAllSharedData:
                        data.enforceInterface(DESCRIPTOR);
                        _result_2 = pullAllSharedData(data.readString(), data.readString());
                        reply.writeNoException();
                        reply.writeInt(_result_2);
                        return true;
                    case TRANSACTION_pushSharedData:
                        data.enforceInterface(DESCRIPTOR);
                        _result_2 = pushSharedData(data.readString(), data.createStringArrayList(), data.readString());
                        reply.writeNoException();
                        reply.writeInt(_result_2);
                        return true;
                    case TRANSACTION_pushAllSharedData:
                        data.enforceInterface(DESCRIPTOR);
                        _result_2 = pushAllSharedData(data.readString(), data.readString());
                        reply.writeNoException();
                        reply.writeInt(_result_2);
                        return true;
                    case TRANSACTION_registerDataChangeListener:
                        data.enforceInterface(DESCRIPTOR);
                        // The int before an optional Parcelable says whether the object follows. A
                        // 0 means the Proxy passed null and wrote nothing else for it; any nonzero
                        // value means the object's fields come next and CREATOR reads them.
                        if (data.readInt() != 0) {
                            observerInfo = ObserverInfo.CREATOR.createFromParcel(data);
                        }
                        // The int type is read after the optional ObserverInfo and before the
                        // callback binder, matching the Proxy's order. The binder is turned into a
                        // callback interface so the service can call back into the client process.
                        _result_2 = registerDataChangeListener(observerInfo, data.readInt(), com.huawei.distributed.data.callback.IDataChangeCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        reply.writeInt(_result_2);
                        return true;
                    case TRANSACTION_unRegisterDataChangeListener:
                        data.enforceInterface(DESCRIPTOR);
                        // Only the optional observer is read here; unregistering sends no callback
                        // binder.
                        if (data.readInt() != 0) {
                            observerInfo = ObserverInfo.CREATOR.createFromParcel(data);
                        }
                        _result_2 = unRegisterDataChangeListener(observerInfo);
                        reply.writeNoException();
                        reply.writeInt(_result_2);
                        return true;
                    case TRANSACTION_registerDataSyncListener:
                        data.enforceInterface(DESCRIPTOR);
                        // Uses the same layout as the data change registration minus the int type:
                        // flag, optional observer, then the callback binder.
                        if (data.readInt() != 0) {
                            observerInfo = ObserverInfo.CREATOR.createFromParcel(data);
                        }
                        _result_2 = registerDataSyncListener(observerInfo, com.huawei.distributed.data.callback.IDataSyncCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        reply.writeInt(_result_2);
                        return true;
                    case TRANSACTION_unRegisterDataSyncListener:
                        data.enforceInterface(DESCRIPTOR);
                        // Mirrors the data change unregistration: a presence flag and the optional
                        // observer, with nothing else in the request.
                        if (data.readInt() != 0) {
                            observerInfo = ObserverInfo.CREATOR.createFromParcel(data);
                        }
                        _result_2 = unRegisterDataSyncListener(observerInfo);
                        reply.writeNoException();
                        reply.writeInt(_result_2);
                        return true;
                    case TRANSACTION_querySharedData:
                        data.enforceInterface(DESCRIPTOR);
                        String _arg0_0 = data.readString();
                        String _arg1 = data.readString();
                        String _arg2 = data.readString();
                        String _arg3 = data.readString();
                        // The Token is kept in a local so that, once the call returns, its
                        // possibly changed state can be written back into the reply.
                        Token _arg4 = data.readInt() != 0 ? Token.CREATOR.createFromParcel(data) : null;
                        result = querySharedData(_arg0_0, _arg1, _arg2, _arg3, _arg4);
                        reply.writeNoException();
                        // The list is written before the token, so the Proxy must read the list
                        // first and the token flag second.
                        reply.writeTypedList(result);
                        if (_arg4 != null) {
                            // Writing with flag 1 marks the token as a return value; the Proxy
                            // then reads it back into the caller's object.
                            reply.writeInt(1);
                            _arg4.writeToParcel(reply, 1);
                        } else {
                            // A 0 tells the Proxy there is no token to read back, which happens
                            // when the client sent none.
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_queryAllSharedData:
                        data.enforceInterface(DESCRIPTOR);
                        String _arg0_2 = data.readString();
                        String _arg1_1 = data.readString();
                        String _arg2_0 = data.readString();
                        // Same round trip as querySharedData with one fewer string: three strings
                        // and an optional token go in, and a list followed by an optional token
                        // comes out.
                        Token _arg3_0 = data.readInt() != 0 ? Token.CREATOR.createFromParcel(data) : null;
                        result = queryAllSharedData(_arg0_2, _arg1_1, _arg2_0, _arg3_0);
                        reply.writeNoException();
                        reply.writeTypedList(result);
                        if (_arg3_0 != null) {
                            reply.writeInt(1);
                            _arg3_0.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_createSharedDataWindow:
                        data.enforceInterface(DESCRIPTOR);
                        // The window object is returned as its binder. A null result becomes a
                        // null binder, which the client reads as null.
                        ISharedDataWindow windowResult = createSharedDataWindow(data.readString(), data.readString(), data.readString(), data.readString());
                        reply.writeNoException();
                        IBinder windowBinder = null;
                        if (windowResult != null) {
                            windowBinder = windowResult.asBinder();
                        }
                        reply.writeStrongBinder(windowBinder);
                        return true;
                    case TRANSACTION_closeSharedDataWindow:
                        data.enforceInterface(DESCRIPTOR);
                        // The window arrives as a binder and is converted back with
                        // ISharedDataWindow's own asInterface. The third string is read after the
                        // binder, matching the Proxy's order.
                        _result_2 = closeSharedDataWindow(data.readString(), ISharedDataWindow.Stub.asInterface(data.readStrongBinder()), data.readString());
                        reply.writeNoException();
                        reply.writeInt(_result_2);
                        return true;
                    case TRANSACTION_pushSharedDataFromRemote:
                        data.enforceInterface(DESCRIPTOR);
                        _result_2 = pushSharedDataFromRemote(data.readString(), data.readString(), data.readString());
                        reply.writeNoException();
                        reply.writeInt(_result_2);
                        return true;
                    case TRANSACTION_pullSharedDataFromRemote:
                        data.enforceInterface(DESCRIPTOR);
                        // Three strings in, one int out; the push variant above uses the same
                        // layout under a different code.
                        _result_2 = pullSharedDataFromRemote(data.readString(), data.readString(), data.readString());
                        reply.writeNoException();
                        reply.writeInt(_result_2);
                        return true;
                    case TRANSACTION_pullFiles:
                        data.enforceInterface(DESCRIPTOR);
                        // The order here is string, string, int, typed list, int. pushFiles below
                        // uses three strings, an int and a list, so the two layouts are not
                        // interchangeable.
                        _result_2 = pullFiles(data.readString(), data.readString(), data.readInt(), data.createTypedArrayList(SharedData.CREATOR), data.readInt());
                        reply.writeNoException();
                        reply.writeInt(_result_2);
                        return true;
                    case TRANSACTION_pushFiles:
                        data.enforceInterface(DESCRIPTOR);
                        // Reads three strings, then the int, then the typed list, mirroring the
                        // Proxy's pushFiles write order.
                        _result_2 = pushFiles(data.readString(), data.readString(), data.readString(), data.readInt(), data.createTypedArrayList(SharedData.CREATOR));
                        reply.writeNoException();
                        reply.writeInt(_result_2);
                        return true;
                    case TRANSACTION_registerClientDeathObserver:
                        data.enforceInterface(DESCRIPTOR);
                        // The client token is passed to the implementation as the raw IBinder,
                        // with no conversion to any interface.
                        _result_2 = registerClientDeathObserver(data.readString(), data.readStrongBinder());
                        reply.writeNoException();
                        reply.writeInt(_result_2);
                        return true;
                    case TRANSACTION_getApiVersion:
                        // Methods without parameters still call enforceInterface, because the
                        // Proxy writes the token into every request.
                        data.enforceInterface(DESCRIPTOR);
                        String _result_3 = getApiVersion();
                        reply.writeNoException();
                        reply.writeString(_result_3);
                        return true;
                    case TRANSACTION_getApiVersionCode:
                        data.enforceInterface(DESCRIPTOR);
                        int _result_4 = getApiVersionCode();
                        reply.writeNoException();
                        reply.writeInt(_result_4);
                        return true;
                    case TRANSACTION_rebuildDistributeIndex:
                        data.enforceInterface(DESCRIPTOR);
                        // The layout is string, string list, string, the same as pullSharedData
                        // but under its own code.
                        _result_2 = rebuildDistributeIndex(data.readString(), data.createStringArrayList(), data.readString());
                        reply.writeNoException();
                        reply.writeInt(_result_2);
                        return true;
                    case TRANSACTION_removeDistributedData:
                        data.enforceInterface(DESCRIPTOR);
                        _result_2 = removeDistributedData(data.readString(), data.readString());
                        reply.writeNoException();
                        reply.writeInt(_result_2);
                        return true;
                    case TRANSACTION_hook:
                        data.enforceInterface(DESCRIPTOR);
                        // Void methods write only the exception header, which the Proxy checks
                        // with readException.
                        hook();
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_appExit:
                        data.enforceInterface(DESCRIPTOR);
                        appExit(data.readString());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_getConnectedDevicesInfo:
                        data.enforceInterface(DESCRIPTOR);
                        // writeTypedList pairs with createTypedArrayList in the Proxy, which
                        // rebuilds each element with DeviceInfo.CREATOR.
                        _result4 = getConnectedDevicesInfo(data.readString(), data.readInt());
                        reply.writeNoException();
                        reply.writeTypedList(_result4);
                        return true;
                    case TRANSACTION_getLocalDeviceInfo:
                        data.enforceInterface(DESCRIPTOR);
                        DeviceInfo _result7 = getLocalDeviceInfo();
                        reply.writeNoException();
                        // DeviceInfo results use the same 1 or 0 flag as arguments; a 1 is
                        // followed by the object written with the return-value flag.
                        if (_result7 != null) {
                            reply.writeInt(1);
                            _result7.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_registerDeviceChangeCallback:
                        data.enforceInterface(DESCRIPTOR);
                        // The int status is read after the callback binder, matching the Proxy's
                        // layout of string, binder, int.
                        _result_2 = registerDeviceChangeCallback(data.readString(), com.huawei.distributed.data.callback.IDeviceChangeCallbackBinder.Stub.asInterface(data.readStrongBinder()), data.readInt());
                        reply.writeNoException();
                        reply.writeInt(_result_2);
                        return true;
                    case TRANSACTION_unRegisterDeviceChangeCallback:
                        data.enforceInterface(DESCRIPTOR);
                        _result_2 = unRegisterDeviceChangeCallback(data.readString(), com.huawei.distributed.data.callback.IDeviceChangeCallbackBinder.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        reply.writeInt(_result_2);
                        return true;
                    case TRANSACTION_setCapabilityEnabled:
                        data.enforceInterface(DESCRIPTOR);
                        String _arg0_1 = data.readString();
                        String _arg1_2 = data.readString();
                        // Booleans travel as an int, and any nonzero value reads as true, so a
                        // Proxy writing 1 for true and 0 for false maps back exactly.
                        boolean _arg2_1 = data.readInt() != 0;
                        _result_2 = setCapabilityEnabled(_arg0_1, _arg1_2, _arg2_1);
                        reply.writeNoException();
                        reply.writeInt(_result_2);
                        return true;
                    case TRANSACTION_registerCorruptionCallback:
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            observerInfo = ObserverInfo.CREATOR.createFromParcel(data);
                        }
                        // Follows the same flag, observer and binder layout as the other observer
                        // registrations, under code 30.
                        _result_2 = registerCorruptionCallback(observerInfo, com.huawei.distributed.data.callback.ICorruptionCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        reply.writeInt(_result_2);
                        return true;
                    case TRANSACTION_registerP2PConnectionCallback:
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            observerInfo = ObserverInfo.CREATOR.createFromParcel(data);
                        }
                        // Same layout again under code 31; only the callback's interface type
                        // differs.
                        _result_2 = registerP2PConnectionCallback(observerInfo, com.huawei.distributed.data.callback.IP2PConnectionCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        reply.writeInt(_result_2);
                        return true;
                    case TRANSACTION_openP2PConnection:
                        data.enforceInterface(DESCRIPTOR);
                        // The third value was written with writeLong by the Proxy, so it must be
                        // read with readLong to take all 8 bytes.
                        _result_2 = openP2PConnection(data.readString(), data.readString(), data.readLong());
                        reply.writeNoException();
                        reply.writeInt(_result_2);
                        return true;
                    case TRANSACTION_setP2PEnabled:
                        data.enforceInterface(DESCRIPTOR);
                        String _arg0 = data.readString();
                        String _arg1_0 = data.readString();
                        // As in setCapabilityEnabled, the boolean is decoded from an int, so a
                        // sent 1 gives true and a sent 0 gives false.
                        boolean _arg2_5 = data.readInt() != 0;
                        _result_2 = setP2PEnabled(_arg0, _arg1_0, _arg2_5);
                        reply.writeNoException();
                        reply.writeInt(_result_2);
                        return true;
                    case TRANSACTION_closeP2PConnection:
                        data.enforceInterface(DESCRIPTOR);
                        _result_2 = closeP2PConnection(data.readString());
                        reply.writeNoException();
                        reply.writeInt(_result_2);
                        return true;
                    case TRANSACTION_removeP2PConnection:
                        data.enforceInterface(DESCRIPTOR);
                        // Both this case and closeP2PConnection read one string, the peer device
                        // id, and return an int.
                        _result_2 = removeP2PConnection(data.readString());
                        reply.writeNoException();
                        reply.writeInt(_result_2);
                        return true;
                    case TRANSACTION_hasSupportP2PFeature:
                        data.enforceInterface(DESCRIPTOR);
                        boolean _result8 = hasSupportP2PFeature();
                        reply.writeNoException();
                        // The boolean result is written as 1 or 0 for the Proxy to decode.
                        reply.writeInt(_result8 ? 1 : 0);
                        return true;
                    case TRANSACTION_pullData:
                        data.enforceInterface(DESCRIPTOR);
                        String _arg0_4 = data.readString();
                        String _arg1_3 = data.readString();
                        String _arg2_2 = data.readString();
                        // The PhotoDataInfo is optional, and a 0 flag passes null to the
                        // implementation. Unlike the Token, it is not written back, so changes the
                        // service makes to it stay on the service side.
                        PhotoDataInfo _arg3_1 = data.readInt() != 0 ? PhotoDataInfo.CREATOR.createFromParcel(data) : null;
                        _result_2 = pullData(_arg0_4, _arg1_3, _arg2_2, _arg3_1);
                        reply.writeNoException();
                        reply.writeInt(_result_2);
                        return true;
                    case TRANSACTION_pushSpecifiedSharedData:
                        data.enforceInterface(DESCRIPTOR);
                        String _arg0_3 = data.readString();
                        List<String> _arg1_5 = data.createStringArrayList();
                        String _arg2_3 = data.readString();
                        // QueryParameters follow the URI list and the device string, again behind
                        // a presence flag.
                        QueryParameters _arg3_2 = data.readInt() != 0 ? QueryParameters.CREATOR.createFromParcel(data) : null;
                        _result_2 = pushSpecifiedSharedData(_arg0_3, _arg1_5, _arg2_3, _arg3_2);
                        reply.writeNoException();
                        reply.writeInt(_result_2);
                        return true;
                    case TRANSACTION_getP2pDevices:
                        data.enforceInterface(DESCRIPTOR);
                        _result6 = getP2pDevices();
                        reply.writeNoException();
                        // writeStringList pairs with createStringArrayList in the Proxy.
                        reply.writeStringList(_result6);
                        return true;
                    case TRANSACTION_isDdmpReady:
                        data.enforceInterface(DESCRIPTOR);
                        boolean _result9 = isDdmpReady();
                        reply.writeNoException();
                        reply.writeInt(_result9 ? 1 : 0);
                        return true;
                    case TRANSACTION_pullMetaData:
                        data.enforceInterface(DESCRIPTOR);
                        String _arg0_5 = data.readString();
                        String _arg1_6 = data.readString();
                        String _arg2_4 = data.readString();
                        // Same layout as pullData: three strings and an optional PhotoDataInfo,
                        // with only an int written back.
                        PhotoDataInfo _arg3_3 = data.readInt() != 0 ? PhotoDataInfo.CREATOR.createFromParcel(data) : null;
                        _result_2 = pullMetaData(_arg0_5, _arg1_6, _arg2_4, _arg3_3);
                        reply.writeNoException();
                        reply.writeInt(_result_2);
                        return true;
                    case TRANSACTION_getConnectedDevicesInfoByDeviceId:
                        data.enforceInterface(DESCRIPTOR);
                        // The order here is string, int, string, so the int read sits between the
                        // two string reads.
                        DeviceInfo _result10 = getConnectedDevicesInfoByDeviceId(data.readString(), data.readInt(), data.readString());
                        reply.writeNoException();
                        if (_result10 != null) {
                            reply.writeInt(1);
                            _result10.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    // Codes not listed here go to Binder's own handling, which returns false for
                    // codes it does not recognise. A false result makes transact on the client
                    // return false, which is the Proxy's cue to try the default implementation.
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        /**
         * Installs a process-wide fallback that every Proxy uses when transact returns false. It
         * can be set only once: a second call, or a null argument, returns false and leaves the
         * first value in place.
         */
        public static boolean setDefaultImpl(IDistributedDataService impl) {
            if (Proxy.sDefaultImpl != null || impl == null) {
                return false;
            }
            Proxy.sDefaultImpl = impl;
            return true;
        }

        /**
         * Returns the installed fallback, or null if none was set.
         */
        public static IDistributedDataService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * The Stub is itself the binder that is handed to other processes.
         */
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        /**
         * Client side, used when the service lives in another process. Each method obtains two
         * pooled Parcels, writes the interface token and the arguments, and calls transact with
         * flag 0 so the caller blocks until the reply arrives. It then reads the exception header
         * and the result, and recycles both Parcels in finally.
         */
        private static class Proxy implements IDistributedDataService {
            /**
             * Shared by all Proxy instances in the process; in this code only Stub.setDefaultImpl
             * assigns it.
             */
            public static IDistributedDataService sDefaultImpl;
            /**
             * The remote binder that every call is sent through; asBinder returns it so the Proxy
             * can be passed on as a binder again.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Reports the same descriptor that the Proxy writes as the interface token.
             */
            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            /**
             * Marshals two strings, a typed list and an int in the order onTransact reads them for
             * code 1. The result map is rebuilt with readHashMap using this class's loader.
             */
            @Override // com.huawei.distributed.data.service.IDistributedDataService
            public Map updateSharedData(String packageName, String deviceId, List<SharedData> data, int timeout) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(deviceId);
                    _data.writeTypedList(data);
                    _data.writeInt(timeout);
                    // transact returns false when the remote side did not handle the code. Only
                    // then, and only if a default implementation is installed, the call goes to
                    // that implementation with the original arguments and the reply parcel is
                    // ignored. In every other case the reply is read.
                    if (!this.mRemote.transact(Stub.TRANSACTION_updateSharedData, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().updateSharedData(packageName, deviceId, data, timeout);
                    }
                    // readException rethrows on the client an exception that the service side
                    // reported in the reply header, so the result is read only after a clean
                    // header.
                    _reply.readException();
                    return _reply.readHashMap(getClass().getClassLoader());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes package, URI list and device in that order. The condition is written the
             * other way round from updateSharedData but selects the same cases: read the reply
             * when transact succeeded or no default is installed, and delegate otherwise.
             */
            @Override // com.huawei.distributed.data.service.IDistributedDataService
            public int pullSharedData(String packageName, List<String> uri, String deviceId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeStringList(uri);
                    _data.writeString(deviceId);
                    if (this.mRemote.transact(Stub.TRANSACTION_pullSharedData, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readInt();
                    }
                    return Stub.getDefaultImpl().pullSharedData(packageName, uri, deviceId);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends two strings, and the int result is read straight from the reply.
             */
            @Override // com.huawei.distributed.data.service.IDistributedDataService
            public int pullAllSharedData(String packageName, String deviceId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(deviceId);
                    if (this.mRemote.transact(Stub.TRANSACTION_pullAllSharedData, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readInt();
                    }
                    return Stub.getDefaultImpl().pullAllSharedData(packageName, deviceId);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same layout as pullSharedData (string, string list, string) but sent under code 4,
             * so it reaches the push method.
             */
            @Override // com.huawei.distributed.data.service.IDistributedDataService
            public int pushSharedData(String packageName, List<String> uri, String deviceId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeStringList(uri);
                    _data.writeString(deviceId);
                    if (this.mRemote.transact(Stub.TRANSACTION_pushSharedData, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readInt();
                    }
                    return Stub.getDefaultImpl().pushSharedData(packageName, uri, deviceId);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same two-string layout as pullAllSharedData, sent under code 5.
             */
            @Override // com.huawei.distributed.data.service.IDistributedDataService
            public int pushAllSharedData(String packageName, String deviceId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(deviceId);
                    if (this.mRemote.transact(Stub.TRANSACTION_pushAllSharedData, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readInt();
                    }
                    return Stub.getDefaultImpl().pushAllSharedData(packageName, deviceId);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The optional ObserverInfo is framed by a 1 or 0 flag and followed by the int type
             * and the callback's binder.
             */
            @Override // com.huawei.distributed.data.service.IDistributedDataService
            public int registerDataChangeListener(ObserverInfo observerInfo, int type, IDataChangeCallback callbackObserver) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (observerInfo != null) {
                        _data.writeInt(1);
                        // Flag 0 on writeToParcel marks the object as an argument rather than a
                        // return value.
                        observerInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(type);
                    // A null callback is sent as a null binder; otherwise its binder is sent so
                    // the service can call back into this process.
                    _data.writeStrongBinder(callbackObserver != null ? callbackObserver.asBinder() : null);
                    if (this.mRemote.transact(Stub.TRANSACTION_registerDataChangeListener, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readInt();
                    }
                    return Stub.getDefaultImpl().registerDataChangeListener(observerInfo, type, callbackObserver);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends just the optional observer; no callback binder is included.
             */
            @Override // com.huawei.distributed.data.service.IDistributedDataService
            public int unRegisterDataChangeListener(ObserverInfo observerInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (observerInfo != null) {
                        _data.writeInt(1);
                        observerInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (this.mRemote.transact(Stub.TRANSACTION_unRegisterDataChangeListener, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readInt();
                    }
                    return Stub.getDefaultImpl().unRegisterDataChangeListener(observerInfo);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Flag, optional observer and callback binder, with no type int in between, which is
             * the layout onTransact reads for code 8.
             */
            @Override // com.huawei.distributed.data.service.IDistributedDataService
            public int registerDataSyncListener(ObserverInfo observerInfo, IDataSyncCallback callbackObserver) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (observerInfo != null) {
                        _data.writeInt(1);
                        observerInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(callbackObserver != null ? callbackObserver.asBinder() : null);
                    if (this.mRemote.transact(Stub.TRANSACTION_registerDataSyncListener, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readInt();
                    }
                    return Stub.getDefaultImpl().registerDataSyncListener(observerInfo, callbackObserver);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends only the flag and the optional observer, in the same framing that registration
             * used.
             */
            @Override // com.huawei.distributed.data.service.IDistributedDataService
            public int unRegisterDataSyncListener(ObserverInfo observerInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (observerInfo != null) {
                        _data.writeInt(1);
                        observerInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (this.mRemote.transact(Stub.TRANSACTION_unRegisterDataSyncListener, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readInt();
                    }
                    return Stub.getDefaultImpl().unRegisterDataSyncListener(observerInfo);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The Token is both sent and received. After the list, a nonzero flag in the reply
             * means the service wrote the token back, and that state is read into the caller's
             * nextToken in place, so the caller keeps using the same reference.
             */
            @Override // com.huawei.distributed.data.service.IDistributedDataService
            public List<SharedData> querySharedData(String packageName, String deviceId, String permission, String uri, Token nextToken) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(deviceId);
                    _data.writeString(permission);
                    _data.writeString(uri);
                    if (nextToken != null) {
                        _data.writeInt(1);
                        nextToken.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (this.mRemote.transact(Stub.TRANSACTION_querySharedData, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // The list must be read before the token flag, mirroring the write order
                        // in onTransact.
                        List<SharedData> _result = _reply.createTypedArrayList(SharedData.CREATOR);
                        if (_reply.readInt() != 0) {
                            nextToken.readFromParcel(_reply);
                        }
                        return _result;
                    }
                    return Stub.getDefaultImpl().querySharedData(packageName, deviceId, permission, uri, nextToken);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same round trip as querySharedData without the uri string: three strings and the
             * optional token out, then the list and the optional token back into nextToken.
             */
            @Override // com.huawei.distributed.data.service.IDistributedDataService
            public List<SharedData> queryAllSharedData(String packageName, String deviceId, String permission, Token nextToken) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(deviceId);
                    _data.writeString(permission);
                    if (nextToken != null) {
                        _data.writeInt(1);
                        nextToken.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (this.mRemote.transact(Stub.TRANSACTION_queryAllSharedData, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        List<SharedData> _result = _reply.createTypedArrayList(SharedData.CREATOR);
                        if (_reply.readInt() != 0) {
                            nextToken.readFromParcel(_reply);
                        }
                        return _result;
                    }
                    return Stub.getDefaultImpl().queryAllSharedData(packageName, deviceId, permission, nextToken);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends four strings. The returned binder is turned into an ISharedDataWindow by that
             * type's own asInterface, which decides between a local object and a proxy.
             */
            @Override // com.huawei.distributed.data.service.IDistributedDataService
            public ISharedDataWindow createSharedDataWindow(String packageName, String deviceId, String permission, String uri) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(deviceId);
                    _data.writeString(permission);
                    _data.writeString(uri);
                    if (this.mRemote.transact(Stub.TRANSACTION_createSharedDataWindow, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return ISharedDataWindow.Stub.asInterface(_reply.readStrongBinder());
                    }
                    return Stub.getDefaultImpl().createSharedDataWindow(packageName, deviceId, permission, uri);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The window is sent as its binder, or as a null binder when the caller passes null,
             * followed by the last string.
             */
            @Override // com.huawei.distributed.data.service.IDistributedDataService
            public int closeSharedDataWindow(String packageName, ISharedDataWindow sharedDataWindow, String uri) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeStrongBinder(sharedDataWindow != null ? sharedDataWindow.asBinder() : null);
                    _data.writeString(uri);
                    if (this.mRemote.transact(Stub.TRANSACTION_closeSharedDataWindow, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readInt();
                    }
                    return Stub.getDefaultImpl().closeSharedDataWindow(packageName, sharedDataWindow, uri);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Three strings in the order package, remote device, bundle, matching the reads for
             * code 14.
             */
            @Override // com.huawei.distributed.data.service.IDistributedDataService
            public int pushSharedDataFromRemote(String packageName, String remoteDeviceId, String bundleName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(remoteDeviceId);
                    _data.writeString(bundleName);
                    if (this.mRemote.transact(Stub.TRANSACTION_pushSharedDataFromRemote, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readInt();
                    }
                    return Stub.getDefaultImpl().pushSharedDataFromRemote(packageName, remoteDeviceId, bundleName);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same three-string layout as the push variant, sent under code 15.
             */
            @Override // com.huawei.distributed.data.service.IDistributedDataService
            public int pullSharedDataFromRemote(String packageName, String remoteDeviceId, String bundleName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(remoteDeviceId);
                    _data.writeString(bundleName);
                    if (this.mRemote.transact(Stub.TRANSACTION_pullSharedDataFromRemote, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readInt();
                    }
                    return Stub.getDefaultImpl().pullSharedDataFromRemote(packageName, remoteDeviceId, bundleName);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes five fields in this exact order: string, string, int, typed list, int. Any
             * change must be matched in the code 16 case of onTransact.
             */
            @Override // com.huawei.distributed.data.service.IDistributedDataService
            public int pullFiles(String packageName, String uri, int dataType, List<SharedData> dataList, int flag) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(uri);
                    _data.writeInt(dataType);
                    _data.writeTypedList(dataList);
                    _data.writeInt(flag);
                    if (this.mRemote.transact(Stub.TRANSACTION_pullFiles, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readInt();
                    }
                    return Stub.getDefaultImpl().pullFiles(packageName, uri, dataType, dataList, flag);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes three strings, then the int, then the typed list, matching the reads for code
             * 17.
             */
            @Override // com.huawei.distributed.data.service.IDistributedDataService
            public int pushFiles(String packageName, String uri, String deviceId, int dataType, List<SharedData> dataList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(uri);
                    _data.writeString(deviceId);
                    _data.writeInt(dataType);
                    _data.writeTypedList(dataList);
                    if (this.mRemote.transact(Stub.TRANSACTION_pushFiles, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readInt();
                    }
                    return Stub.getDefaultImpl().pushFiles(packageName, uri, deviceId, dataType, dataList);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The caller's token is written as a strong binder, so the service side receives a
             * live reference to that binder object.
             */
            @Override // com.huawei.distributed.data.service.IDistributedDataService
            public int registerClientDeathObserver(String packageName, IBinder clientToken) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeStrongBinder(clientToken);
                    if (this.mRemote.transact(Stub.TRANSACTION_registerClientDeathObserver, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readInt();
                    }
                    return Stub.getDefaultImpl().registerClientDeathObserver(packageName, clientToken);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends only the interface token; the reply carries one string after the exception
             * header.
             */
            @Override // com.huawei.distributed.data.service.IDistributedDataService
            public String getApiVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_getApiVersion, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readString();
                    }
                    return Stub.getDefaultImpl().getApiVersion();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends only the interface token; the reply carries one int after the exception
             * header.
             */
            @Override // com.huawei.distributed.data.service.IDistributedDataService
            public int getApiVersionCode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_getApiVersionCode, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readInt();
                    }
                    return Stub.getDefaultImpl().getApiVersionCode();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes string, string list, string, the same layout that onTransact reads for code
             * 21.
             */
            @Override // com.huawei.distributed.data.service.IDistributedDataService
            public int rebuildDistributeIndex(String packageName, List<String> uri, String permission) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeStringList(uri);
                    _data.writeString(permission);
                    if (this.mRemote.transact(Stub.TRANSACTION_rebuildDistributeIndex, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readInt();
                    }
                    return Stub.getDefaultImpl().rebuildDistributeIndex(packageName, uri, permission);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Two strings out, one int back.
             */
            @Override // com.huawei.distributed.data.service.IDistributedDataService
            public int removeDistributedData(String packageName, String permission) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(permission);
                    if (this.mRemote.transact(Stub.TRANSACTION_removeDistributedData, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readInt();
                    }
                    return Stub.getDefaultImpl().removeDistributedData(packageName, permission);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * A void call with no arguments. Only the exception header is read back, so an
             * exception on the service side still surfaces here as an exception.
             */
            @Override // com.huawei.distributed.data.service.IDistributedDataService
            public void hook() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_hook, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().hook();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the package string and reads only the exception header, or hands the call to
             * the default implementation when transact returns false.
             */
            @Override // com.huawei.distributed.data.service.IDistributedDataService
            public void appExit(String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(packageName);
                    if (this.mRemote.transact(Stub.TRANSACTION_appExit, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().appExit(packageName);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The list is rebuilt with DeviceInfo.CREATOR, creating new objects in this process
             * from the reply.
             */
            @Override // com.huawei.distributed.data.service.IDistributedDataService
            public List<DeviceInfo> getConnectedDevicesInfo(String packageName, int onlineState) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(onlineState);
                    if (this.mRemote.transact(Stub.TRANSACTION_getConnectedDevicesInfo, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.createTypedArrayList(DeviceInfo.CREATOR);
                    }
                    return Stub.getDefaultImpl().getConnectedDevicesInfo(packageName, onlineState);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends no arguments. A 0 flag in the reply gives null; otherwise a new DeviceInfo is
             * created from the reply.
             */
            @Override // com.huawei.distributed.data.service.IDistributedDataService
            public DeviceInfo getLocalDeviceInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_getLocalDeviceInfo, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readInt() != 0 ? DeviceInfo.CREATOR.createFromParcel(_reply) : null;
                    }
                    return Stub.getDefaultImpl().getLocalDeviceInfo();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes string, callback binder, int. A null observer goes out as a null binder.
             */
            @Override // com.huawei.distributed.data.service.IDistributedDataService
            public int registerDeviceChangeCallback(String packageName, IDeviceChangeCallbackBinder observer, int status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeStrongBinder(observer != null ? observer.asBinder() : null);
                    _data.writeInt(status);
                    if (this.mRemote.transact(Stub.TRANSACTION_registerDeviceChangeCallback, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readInt();
                    }
                    return Stub.getDefaultImpl().registerDeviceChangeCallback(packageName, observer, status);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the observer's binder. Binder keeps the identity of a binder object across
             * calls, so the service receives the same binder it got at registration when the same
             * observer is passed.
             */
            @Override // com.huawei.distributed.data.service.IDistributedDataService
            public int unRegisterDeviceChangeCallback(String packageName, IDeviceChangeCallbackBinder observer) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeStrongBinder(observer != null ? observer.asBinder() : null);
                    if (this.mRemote.transact(Stub.TRANSACTION_unRegisterDeviceChangeCallback, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readInt();
                    }
                    return Stub.getDefaultImpl().unRegisterDeviceChangeCallback(packageName, observer);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The boolean is written as 1 or 0. Both branches store into _result before a single
             * return, which gives the same outcome as the direct returns in the other methods.
             */
            @Override // com.huawei.distributed.data.service.IDistributedDataService
            public int setCapabilityEnabled(String packageName, String tagName, boolean enabled) throws RemoteException {
                int _result = 0;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(tagName);
                    _data.writeInt(enabled ? 1 : 0);
                    if (this.mRemote.transact(Stub.TRANSACTION_setCapabilityEnabled, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt();
                    } else {
                        _result = Stub.getDefaultImpl().setCapabilityEnabled(packageName, tagName, enabled);
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Uses the same flag, observer and callback binder framing as the data sync
             * registration, under code 30.
             */
            @Override // com.huawei.distributed.data.service.IDistributedDataService
            public int registerCorruptionCallback(ObserverInfo observerInfo, ICorruptionCallback callbackObserver) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (observerInfo != null) {
                        _data.writeInt(1);
                        observerInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(callbackObserver != null ? callbackObserver.asBinder() : null);
                    if (this.mRemote.transact(Stub.TRANSACTION_registerCorruptionCallback, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readInt();
                    }
                    return Stub.getDefaultImpl().registerCorruptionCallback(observerInfo, callbackObserver);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same framing as registerCorruptionCallback, sent under code 31.
             */
            @Override // com.huawei.distributed.data.service.IDistributedDataService
            public int registerP2PConnectionCallback(ObserverInfo observerInfo, IP2PConnectionCallback callbackObserver) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (observerInfo != null) {
                        _data.writeInt(1);
                        observerInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(callbackObserver != null ? callbackObserver.asBinder() : null);
                    if (this.mRemote.transact(Stub.TRANSACTION_registerP2PConnectionCallback, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readInt();
                    }
                    return Stub.getDefaultImpl().registerP2PConnectionCallback(observerInfo, callbackObserver);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes two strings and then a 64-bit long, in the slots onTransact reads with
             * readString, readString and readLong.
             */
            @Override // com.huawei.distributed.data.service.IDistributedDataService
            public int openP2PConnection(String peerDeviceId, String devicePwd, long linkTime) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(peerDeviceId);
                    _data.writeString(devicePwd);
                    _data.writeLong(linkTime);
                    if (this.mRemote.transact(Stub.TRANSACTION_openP2PConnection, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readInt();
                    }
                    return Stub.getDefaultImpl().openP2PConnection(peerDeviceId, devicePwd, linkTime);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes two strings and the boolean as 1 or 0; the int result is stored in _result
             * and returned.
             */
            @Override // com.huawei.distributed.data.service.IDistributedDataService
            public int setP2PEnabled(String packageName, String operationType, boolean enabled) throws RemoteException {
                int _result = 0;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(operationType);
                    _data.writeInt(enabled ? 1 : 0);
                    if (this.mRemote.transact(Stub.TRANSACTION_setP2PEnabled, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt();
                        return _result;
                    }
                    return Stub.getDefaultImpl().setP2PEnabled(packageName, operationType, enabled);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends only the peer device id and reads back an int.
             */
            @Override // com.huawei.distributed.data.service.IDistributedDataService
            public int closeP2PConnection(String peerDeviceId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(peerDeviceId);
                    if (this.mRemote.transact(Stub.TRANSACTION_closeP2PConnection, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readInt();
                    }
                    return Stub.getDefaultImpl().closeP2PConnection(peerDeviceId);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same single-string request as closeP2PConnection, sent under code 35.
             */
            @Override // com.huawei.distributed.data.service.IDistributedDataService
            public int removeP2PConnection(String peerDeviceId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(peerDeviceId);
                    if (this.mRemote.transact(Stub.TRANSACTION_removeP2PConnection, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readInt();
                    }
                    return Stub.getDefaultImpl().removeP2PConnection(peerDeviceId);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * _result starts false and turns true only on a nonzero reply int; for example, a
             * reply of 1 gives true and 0 gives false.
             */
            @Override // com.huawei.distributed.data.service.IDistributedDataService
            public boolean hasSupportP2PFeature() throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_hasSupportP2PFeature, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        if (_reply.readInt() != 0) {
                            _result = true;
                        }
                        return _result;
                    }
                    return Stub.getDefaultImpl().hasSupportP2PFeature();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The PhotoDataInfo is sent behind a presence flag but is not read back from the
             * reply, so changes the service makes to it are not seen here.
             */
            @Override // com.huawei.distributed.data.service.IDistributedDataService
            public int pullData(String packageName, String uri, String deviceId, PhotoDataInfo dataInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(uri);
                    _data.writeString(deviceId);
                    if (dataInfo != null) {
                        _data.writeInt(1);
                        dataInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (this.mRemote.transact(Stub.TRANSACTION_pullData, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readInt();
                    }
                    return Stub.getDefaultImpl().pullData(packageName, uri, deviceId, dataInfo);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes the package, the URI list and the device id, then the optional
             * QueryParameters behind a 1 or 0 flag.
             */
            @Override // com.huawei.distributed.data.service.IDistributedDataService
            public int pushSpecifiedSharedData(String packageName, List<String> uri, String deviceId, QueryParameters parameters) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeStringList(uri);
                    _data.writeString(deviceId);
                    if (parameters != null) {
                        _data.writeInt(1);
                        parameters.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (this.mRemote.transact(Stub.TRANSACTION_pushSpecifiedSharedData, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readInt();
                    }
                    return Stub.getDefaultImpl().pushSpecifiedSharedData(packageName, uri, deviceId, parameters);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends no arguments and rebuilds the returned string list with createStringArrayList.
             */
            @Override // com.huawei.distributed.data.service.IDistributedDataService
            public List<String> getP2pDevices() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_getP2pDevices, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.createStringArrayList();
                    }
                    return Stub.getDefaultImpl().getP2pDevices();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Decoded like hasSupportP2PFeature: false unless the reply int is nonzero.
             */
            @Override // com.huawei.distributed.data.service.IDistributedDataService
            public boolean isDdmpReady() throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_isDdmpReady, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        if (_reply.readInt() != 0) {
                            _result = true;
                        }
                        return _result;
                    }
                    return Stub.getDefaultImpl().isDdmpReady();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same request layout as pullData (three strings and an optional PhotoDataInfo), sent
             * under code 41.
             */
            @Override // com.huawei.distributed.data.service.IDistributedDataService
            public int pullMetaData(String packageName, String uri, String deviceId, PhotoDataInfo photoDataInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(uri);
                    _data.writeString(deviceId);
                    if (photoDataInfo != null) {
                        _data.writeInt(1);
                        photoDataInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (this.mRemote.transact(Stub.TRANSACTION_pullMetaData, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readInt();
                    }
                    return Stub.getDefaultImpl().pullMetaData(packageName, uri, deviceId, photoDataInfo);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes string, int, string; a 0 flag in the reply gives null, otherwise a new
             * DeviceInfo is built from the reply.
             */
            @Override // com.huawei.distributed.data.service.IDistributedDataService
            public DeviceInfo getConnectedDevicesInfoByDeviceId(String packageName, int onlineState, String deviceId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(onlineState);
                    _data.writeString(deviceId);
                    if (this.mRemote.transact(Stub.TRANSACTION_getConnectedDevicesInfoByDeviceId, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readInt() != 0 ? DeviceInfo.CREATOR.createFromParcel(_reply) : null;
                    }
                    return Stub.getDefaultImpl().getConnectedDevicesInfoByDeviceId(packageName, onlineState, deviceId);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * An implementation whose methods do nothing and return 0, null or false. An instance can be
     * passed to Stub.setDefaultImpl so that calls the remote side does not handle get these empty
     * answers.
     */
    class Default implements IDistributedDataService {
        @Override // com.huawei.distributed.data.service.IDistributedDataService
        public void appExit(String packageName) throws RemoteException {
        }

        /**
         * Returns null because this object is not backed by a binder, so it cannot be sent to
         * another process.
         */
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        /**
         * Every int-returning method here returns 0, so a caller cannot tell this result apart
         * from a service that returned 0.
         */
        @Override // com.huawei.distributed.data.service.IDistributedDataService
        public int closeP2PConnection(String peerDeviceId) throws RemoteException {
            return 0;
        }

        @Override // com.huawei.distributed.data.service.IDistributedDataService
        public int closeSharedDataWindow(String packageName, ISharedDataWindow sharedDataWindow, String bundleToken) throws RemoteException {
            return 0;
        }

        /**
         * Returns no window, so callers that can reach this implementation must handle a null
         * window.
         */
        @Override // com.huawei.distributed.data.service.IDistributedDataService
        public ISharedDataWindow createSharedDataWindow(String packageName, String bundleName, String type, String name) throws RemoteException {
            return null;
        }

        /**
         * The version string is null here, unlike the empty answers in the proxy path, which read
         * a real string from the reply.
         */
        @Override // com.huawei.distributed.data.service.IDistributedDataService
        public String getApiVersion() throws RemoteException {
            return null;
        }

        @Override // com.huawei.distributed.data.service.IDistributedDataService
        public int getApiVersionCode() throws RemoteException {
            return 0;
        }

        @Override // com.huawei.distributed.data.service.IDistributedDataService
        public List<DeviceInfo> getConnectedDevicesInfo(String packageName, int onlineState) throws RemoteException {
            return null;
        }

        @Override // com.huawei.distributed.data.service.IDistributedDataService
        public DeviceInfo getConnectedDevicesInfoByDeviceId(String packageName, int type, String deviceId) throws RemoteException {
            return null;
        }

        @Override // com.huawei.distributed.data.service.IDistributedDataService
        public DeviceInfo getLocalDeviceInfo() throws RemoteException {
            return null;
        }

        @Override // com.huawei.distributed.data.service.IDistributedDataService
        public List<String> getP2pDevices() throws RemoteException {
            return null;
        }

        /**
         * Reports false, the same value a Proxy decodes from a reply int of 0.
         */
        @Override // com.huawei.distributed.data.service.IDistributedDataService
        public boolean hasSupportP2PFeature() throws RemoteException {
            return false;
        }

        @Override // com.huawei.distributed.data.service.IDistributedDataService
        public void hook() throws RemoteException {
        }

        @Override // com.huawei.distributed.data.service.IDistributedDataService
        public boolean isDdmpReady() throws RemoteException {
            return false;
        }

        @Override // com.huawei.distributed.data.service.IDistributedDataService
        public int openP2PConnection(String peerDeviceId, String packageName, long timeout) throws RemoteException {
            return 0;
        }

        @Override // com.huawei.distributed.data.service.IDistributedDataService
        public int pullAllSharedData(String packageName, String deviceId) throws RemoteException {
            return 0;
        }

        @Override // com.huawei.distributed.data.service.IDistributedDataService
        public int pullData(String packageName, String uri, String deviceId, PhotoDataInfo photoDataInfo) throws RemoteException {
            return 0;
        }

        @Override // com.huawei.distributed.data.service.IDistributedDataService
        public int pullFiles(String packageName, String deviceId, int dataType, List<SharedData> list, int flag) throws RemoteException {
            return 0;
        }

        @Override // com.huawei.distributed.data.service.IDistributedDataService
        public int pullMetaData(String packageName, String uri, String deviceId, PhotoDataInfo photoDataInfo) throws RemoteException {
            return 0;
        }

        @Override // com.huawei.distributed.data.service.IDistributedDataService
        public int pullSharedData(String packageName, List<String> uriList, String deviceId) throws RemoteException {
            return 0;
        }

        @Override // com.huawei.distributed.data.service.IDistributedDataService
        public int pullSharedDataFromRemote(String packageName, String deviceId, String bundleName) throws RemoteException {
            return 0;
        }

        @Override // com.huawei.distributed.data.service.IDistributedDataService
        public int pushAllSharedData(String packageName, String deviceId) throws RemoteException {
            return 0;
        }

        @Override // com.huawei.distributed.data.service.IDistributedDataService
        public int pushFiles(String packageName, String deviceId, String uri, int dataType, List<SharedData> list) throws RemoteException {
            return 0;
        }

        @Override // com.huawei.distributed.data.service.IDistributedDataService
        public int pushSharedData(String packageName, List<String> uriList, String deviceId) throws RemoteException {
            return 0;
        }

        @Override // com.huawei.distributed.data.service.IDistributedDataService
        public int pushSharedDataFromRemote(String packageName, String deviceId, String bundleName) throws RemoteException {
            return 0;
        }

        @Override // com.huawei.distributed.data.service.IDistributedDataService
        public int pushSpecifiedSharedData(String packageName, List<String> uriList, String deviceId, QueryParameters queryParameters) throws RemoteException {
            return 0;
        }

        /**
         * Returns null and leaves the caller's token unchanged, since nothing is written back into
         * it.
         */
        @Override // com.huawei.distributed.data.service.IDistributedDataService
        public List<SharedData> queryAllSharedData(String packageName, String bundleName, String type, Token token) throws RemoteException {
            return null;
        }

        /**
         * Returns null without touching the token, the same as queryAllSharedData above.
         */
        @Override // com.huawei.distributed.data.service.IDistributedDataService
        public List<SharedData> querySharedData(String packageName, String bundleName, String type, String name, Token token) throws RemoteException {
            return null;
        }

        @Override // com.huawei.distributed.data.service.IDistributedDataService
        public int rebuildDistributeIndex(String packageName, List<String> uriList, String deviceId) throws RemoteException {
            return 0;
        }

        @Override // com.huawei.distributed.data.service.IDistributedDataService
        public int registerClientDeathObserver(String packageName, IBinder clientToken) throws RemoteException {
            return 0;
        }

        @Override // com.huawei.distributed.data.service.IDistributedDataService
        public int registerCorruptionCallback(ObserverInfo observer, ICorruptionCallback callback) throws RemoteException {
            return 0;
        }

        @Override // com.huawei.distributed.data.service.IDistributedDataService
        public int registerDataChangeListener(ObserverInfo observer, int type, IDataChangeCallback callback) throws RemoteException {
            return 0;
        }

        @Override // com.huawei.distributed.data.service.IDistributedDataService
        public int registerDataSyncListener(ObserverInfo observer, IDataSyncCallback callback) throws RemoteException {
            return 0;
        }

        @Override // com.huawei.distributed.data.service.IDistributedDataService
        public int registerDeviceChangeCallback(String packageName, IDeviceChangeCallbackBinder callback, int status) throws RemoteException {
            return 0;
        }

        @Override // com.huawei.distributed.data.service.IDistributedDataService
        public int registerP2PConnectionCallback(ObserverInfo observer, IP2PConnectionCallback callback) throws RemoteException {
            return 0;
        }

        @Override // com.huawei.distributed.data.service.IDistributedDataService
        public int removeDistributedData(String packageName, String bundleName) throws RemoteException {
            return 0;
        }

        @Override // com.huawei.distributed.data.service.IDistributedDataService
        public int removeP2PConnection(String peerDeviceId) throws RemoteException {
            return 0;
        }

        @Override // com.huawei.distributed.data.service.IDistributedDataService
        public int setCapabilityEnabled(String packageName, String tagName, boolean enable) throws RemoteException {
            return 0;
        }

        @Override // com.huawei.distributed.data.service.IDistributedDataService
        public int setP2PEnabled(String packageName, String devicedId, boolean enabled) throws RemoteException {
            return 0;
        }

        @Override // com.huawei.distributed.data.service.IDistributedDataService
        public int unRegisterDataChangeListener(ObserverInfo observerInfo) throws RemoteException {
            return 0;
        }

        @Override // com.huawei.distributed.data.service.IDistributedDataService
        public int unRegisterDataSyncListener(ObserverInfo observerInfo) throws RemoteException {
            return 0;
        }

        @Override // com.huawei.distributed.data.service.IDistributedDataService
        public int unRegisterDeviceChangeCallback(String packageName, IDeviceChangeCallbackBinder callback) throws RemoteException {
            return 0;
        }

        /**
         * Returns a null map, which callers of updateSharedData must be ready to receive.
         */
        @Override // com.huawei.distributed.data.service.IDistributedDataService
        public Map updateSharedData(String packageName, String bundleName, List<SharedData> dataList, int timeout) throws RemoteException {
            return null;
        }
    }
}
