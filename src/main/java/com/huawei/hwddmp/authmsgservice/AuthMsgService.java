/*
 * Wraps a system data-bus binder service, looked up by name through ServiceManager via reflection,
 * behind one process-wide instance that apps use to register auth-message listeners per bus name,
 * open and close auth channels, send messages and report auth results. Each public operation
 * checks its arguments, gets the binder through getDataBus, makes one remote call and turns any
 * failure into -1 or null. getService reuses the cached binder when its reported user id fits,
 * otherwise looks the service up again and caches it with a death recipient under dataBusLock.
 * Registered listeners live in a map keyed by bus name under a separate lock. When the service
 * process dies, the recipient clears the cached binder on a new thread and notifies and drops
 * every registered listener.
 */
package com.huawei.hwddmp.authmsgservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.android.os.UserHandleEx;
import com.huawei.hwddmp.discover.ConnectAddr;
import com.huawei.hwddmp.servicebus.IAuthChannelListener;
import com.huawei.hwddmp.servicebus.IDataBus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthMsgService {
    private static final String TAG = "AuthMsgService";
    private static final String DATABUS_SERVICE_NAME = "DdmpDataBusService";
    /**
     * Shared singleton; volatile so the unlocked null check in getInstance sees a fully built
     * object published by another thread.
     */
    static volatile AuthMsgService instance = null;
    private static final Object LISTENER_MAP_LOCK = new Object();
    private static final Object lock = new Object();
    /**
     * Sentinel user id: isValidServiceUserId accepts any service user id when the caller asks for
     * -1.
     */
    private static final int ANY_USER_ID = -1;

    /**
     * Guards dataBus, death, sdkUserId and serviceUserId; it must be reentrant because
     * onServiceReady calls unlinkToDeath and linkToDeath, which lock it again on the same thread.
     */
    private final ReentrantLock dataBusLock = new ReentrantLock();
    private String pkgName;
    private String defaultBusName;
    private IDataBus dataBus;
    private ServiceDeathRecipient death;
    /**
     * Created lazily by addEntry and read or changed only while holding LISTENER_MAP_LOCK.
     */
    private Map<String, IAuthMsgListener> userListenerMap;
    private int appUserId;
    /**
     * User id the cached service reported when it was accepted; stays -1 until a lookup succeeds.
     */
    private int serviceUserId;
    /**
     * User id passed to getService by every public operation; onServiceReady overwrites it with
     * the id of the last successful lookup.
     */
    private int sdkUserId;

    private AuthMsgService(String pkgName, String defaultBusName) {
        this.pkgName = pkgName;
        this.defaultBusName = defaultBusName;
        this.dataBus = null;
        this.death = null;
        this.userListenerMap = null;
        this.appUserId = UserHandleEx.myUserId();
        this.serviceUserId = ANY_USER_ID;
        // For example appUserId 10 gives sdkUserId 10, so only a service reporting user 10 is
        // accepted, while appUserId 0 gives -1, which accepts a service running as any user.
        this.sdkUserId = (this.appUserId > 0) ? this.appUserId : ANY_USER_ID;
    }

    public static AuthMsgService getInstance(String pkgName) {
        return getInstance(pkgName, pkgName);
    }

    /**
     * The first successful call fixes pkgName and defaultBusName for the whole process; later
     * calls with other values only log and still return the existing instance.
     */
    public static AuthMsgService getInstance(String pkgName, String defaultBusName) {
        if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(defaultBusName)) {
            Log.e(TAG, "getInstance: invalid para");
            return null;
        }

        boolean isCreate = false;
        // Double-checked locking: the inner check stops two threads that both saw null from each
        // creating an instance.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AuthMsgService(pkgName, defaultBusName);
                    isCreate = true;
                }
            }
        }

        // Also reached when another thread won the creation race, so this thread's arguments are
        // compared against the winner's.
        if (!isCreate) {
            if ((!instance.pkgName.equals(pkgName)) ||
                (!instance.defaultBusName.equals(defaultBusName))) {
                Log.e(TAG, "getInstance: para changed");
            }
        }

        return instance;
    }

    /**
     * An app in user 0 may ask for any id from -1 upward; an app in a user above 0 may ask only
     * for its own id; a negative appUserId fails every id. For example appUserId 10 with userId 0
     * is rejected.
     */
    private boolean isValidUserId(int userId) {
        if ((appUserId == 0) && (userId >= ANY_USER_ID)) {
            return true;
        }

        if ((appUserId > 0) && (userId == appUserId)) {
            return true;
        }

        Log.e(TAG, "isValidUserId: invalid userId=" + userId + " for appUserId=" + appUserId);
        return false;
    }

    /**
     * check the service status for userId
     *
     * @param userId
     * @return 0, success; <0, fail.
     **/
    public int checkService(int userId) {
        // A successful lookup here goes through onServiceReady, so sdkUserId becomes this userId
        // and later public operations look up the service for that user.
        if (!isValidUserId(userId)) {
            return -1;
        }

        if (getService(userId) == null) {
            Log.e(TAG, "checkService: dataBus is not ready, userId=" + userId);
            return -1;
        }

        return 0;
    }

    private IDataBus getDataBus() {
        return getService(sdkUserId);
    }

    /**
     * The cached binder is checked under the lock, but the lock is released before the reflective
     * lookup, so two threads may both look up and the later onServiceReady call replaces the
     * earlier one's cache.
     */
    private IDataBus getService(int userId) {
        dataBusLock.lock();

        try {
            if (dataBus != null) {
                // Reused only if userId is -1 or equals the user id the cached service reported;
                // otherwise a fresh lookup follows.
                if (isValidServiceUserId(userId, serviceUserId)) { // matched userId found
                    return dataBus;
                }
            }
        } finally {
            dataBusLock.unlock();
        }

        // need to get service from ServiceManager
        IDataBus dataBus = getServiceFromManager(DATABUS_SERVICE_NAME, userId);
        if (dataBus == null) {
            Log.e(TAG, "getService: failed to getService");
            return null;
        }

        return dataBus;
    }

    /**
     * Unlinking before replacing dataBus detaches the recipient from the old binder, so that
     * binder's death cannot reset the newly cached one.
     */
    private void onServiceReady(IDataBus dataBus, int sdkUserId, int serviceUserId) {
        dataBusLock.lock();

        try {
            this.sdkUserId = sdkUserId;
            this.serviceUserId = serviceUserId;
            unlinkToDeath();
            this.dataBus = dataBus;
            linkToDeath();
        } finally {
            dataBusLock.unlock();
        }
    }

    /**
     * Called from the death thread; it leaves sdkUserId and serviceUserId unchanged, so the next
     * getDataBus looks the service up again with the same user id.
     */
    final void resetDataBus() {
        dataBusLock.lock();

        try {
            if (dataBus != null) {
                unlinkToDeath();
                dataBus = null;
            }
        } finally {
            dataBusLock.unlock();
        }
    }

    /**
     * Add one channel auth msg listener with default busName
     *
     * @param msgListener channel auth msg listener
     * @return 0, success; <0, fail.
     */
    public int addListener(IAuthMsgListener msgListener) {
        return addListener(this.defaultBusName, msgListener);
    }

    /**
     * Add one channel auth msg listener with busName
     *
     * @param busName one name to access bus. Use this name to send msg in auth stage.
     * @param msgListener channel auth msg listener
     * @return 0, success; <0, fail.
     */
    public int addListener(String busName, IAuthMsgListener msgListener) {
        // pkgName is fixed by getInstance, so in practice only busName and msgListener can fail
        // this check.
        if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(busName) || (msgListener == null)) {
            Log.e(TAG, "addMsgListener: invalid param");
            return -1;
        }

        IDataBus binder = getDataBus();
        if (binder == null) {
            Log.e(TAG, "addListener: binder is null");
            return -1;
        }

        // The map entry is added before the remote call, so a bus name already registered is
        // rejected without contacting the service.
        if (addEntry(busName, msgListener) < 0) {
            Log.e(TAG, "addListener: addEntry fail");
            return -1;
        }

        int ret = -1;
        try {
            // Each registration gets its own binder stub wrapping the caller's listener; the
            // service calls it back on binder threads.
            IAuthChannelListener listener = new AuthChannelListener(msgListener);
            ret = binder.addAuthChannelListenerWithBusName(pkgName, busName, listener);
            if (ret < 0) {
                Log.e(TAG, "addMsgListener failed "  + pkgName + " " + busName);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "addMsgListener RemoteException "  + pkgName + " " + busName + e.getMessage());
        }

        if (ret < 0) {
            // Rolls back the local entry after a negative result or a RemoteException so the same
            // bus name can be registered again.
            removeEntry(busName);
        }

        return ret;
    }

    /**
     * Remove auth msg listener with default busName.
     *
     * @return 0, success; <0, fail.
     */
    public int removeListener() {
        return removeListener(this.defaultBusName);
    }

    /**
     * Remove auth msg listener with busName
     *
     * @param busName one name to access bus.
     * @return 0, success; <0, fail.
     */
    public int removeListener(String busName) {
        if (TextUtils.isEmpty(busName)) {
            Log.e(TAG, "removeMsgListener invalid param");
            return -1;
        }

        IDataBus binder = getDataBus();
        if (binder == null) {
            // The local entry is dropped even with no binder, so a later addListener with the same
            // name is not rejected as a duplicate.
            removeEntry(busName);
            Log.e(TAG, "removeListener: binder is null");
            return -1;
        }

        try {
            if (binder.removeChannelListener(pkgName, busName) < 0) {
                Log.e(TAG, "removeMsgListener failed "  + busName);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "removeMsgListener RemoteException:"  + busName + e.getMessage());
        }

        // Returns 0 even when the remote removal returned an error or threw, because only the
        // local entry is guaranteed to be removed.
        removeEntry(busName);
        return 0;
    }

    /**
     * Get the online devices list.
     *
     * @return The onlline devices list. Return null for fail.
     */
    public List<String> getOnlineDevices() {
        if (TextUtils.isEmpty(pkgName)) {
            Log.e(TAG, "getOnlineDevices: invalid param");
            return null;
        }

        IDataBus binder = getDataBus();
        if (binder == null) {
            Log.e(TAG, "getOnlineDevices: binder is null");
            return null;
        }

        List<String> deviceList = null;
        try {
            deviceList = binder.getOnlineDevices(pkgName);
        } catch (RemoteException e) {
            Log.e(TAG, "getOnlineDevices RemoteException:"  + e.getMessage());
        }

        return deviceList;
    }

    /**
     * Get my auth info.
     *
     * @return The auth info. Return null for fail.
     */
    public JSONObject getMyAuthInfo() {
        if (TextUtils.isEmpty(pkgName)) {
            Log.e(TAG, "getMyAuthInfo: invalid param");
            return null;
        }

        IDataBus binder = getDataBus();
        if (binder == null) {
            Log.e(TAG, "getMyAuthInfo: binder is null");
            return null;
        }

        // Starting from an empty string makes a RemoteException fall into the empty check below
        // and return null.
        String strAuthInfo = "";
        try {
            strAuthInfo = binder.getMyAuthInfo(pkgName);
        } catch (RemoteException e) {
            Log.e(TAG, "getMyAuthInfo RemoteException:"  + e.getMessage());
        }

        if (TextUtils.isEmpty(strAuthInfo)) {
            Log.e(TAG, "getMyAuthInfo: authInfo is empty");
            return null;
        }

        JSONObject authInfo;
        try {
            authInfo = new JSONObject(strAuthInfo);
        } catch (JSONException e) {
            Log.e(TAG, "getMyAuthInfo: " + e.getMessage());
            return null;
        }

        return authInfo;
    }

    /**
     * Open channel support precise search
     *
     * @param auth auth info of the peer device
     * @param busName the bus name that peer device is listening
     * @return >=0, channel id; <0, fail.
     */
    public long openChannel(JSONObject auth, String busName) {
        // The caller's own side is identified by defaultBusName; the peer's auth JSON is sent to
        // the service as its string form.
        if (TextUtils.isEmpty(defaultBusName) || (auth == null) || TextUtils.isEmpty(busName)) {
            Log.e(TAG, "openChannel: invalid param");
            return -1;
        }

        IDataBus binder = getDataBus();
        if (binder == null) {
            Log.e(TAG, "openChannel: binder is null");
            return -1;
        }

        long channelId = -1;
        try {
            String strAuth = auth.toString();
            channelId = binder.openAuthChannel(defaultBusName, strAuth, busName);
            if (channelId < 0) {
                Log.e(TAG, "openChannel failed channelId=" + channelId);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "openChannel RemoteException:"  + e.getMessage());
        }

        return channelId;
    }

    /**
     * Open channel support scan search
     *
     * @param connectAddr specified address to use
     * @param deviceName name of the peer device
     * @param extraInfo auth info of the peer device
     * @return >=0, channel id; <0, fail.
     */
    public long openChannel(ConnectAddr connectAddr, String deviceName, String extraInfo) {
        // Uses defaultBusName as the target bus name in the four-argument overload.
        return openChannel(defaultBusName, connectAddr, deviceName, extraInfo);
    }

    /**
     * Open channel support scan search
     *
     * @param busName other service busName
     * @param connectAddr specified address to use
     * @param deviceName name of the peer device
     * @param extraInfo auth info of the peer device
     * @return >=0, channel id; <0, fail.
     */
    public long openChannel(
            String busName, ConnectAddr connectAddr, String deviceName, String extraInfo) {
        // extraInfo may be an empty string but not null, while busName and deviceName must be
        // non-empty.
        if (TextUtils.isEmpty(busName) ||
            (connectAddr == null) ||
            TextUtils.isEmpty(deviceName) ||
            (extraInfo == null)) {
            Log.e(TAG, "openChannelEx: invalid param");
            return -1;
        }

        IDataBus binder = getDataBus();
        if (binder == null) {
            Log.e(TAG, "openChannelEx: binder is null");
            return -1;
        }

        // Stays -1 if the remote call throws, so callers see the same failure value as an invalid
        // argument.
        long channelId = -1;
        try {
            channelId = binder.openAuthChannelEx(busName, connectAddr, deviceName, extraInfo);
            if (channelId < 0) {
                Log.e(TAG, "openChannelEx failed channelId=" + channelId);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "openChannelEx RemoteException:"  + e.getMessage());
        }

        return channelId;
    }

    /**
     * Send auth msg on the channel
     *
     * @param channelId channel id.
     * @param msg auth msg need to send.
     * @return 0, success; <0, fail.
     */
    public int sendMsg(long channelId, byte[] msg) {
        // An empty message is rejected here, unlike setAuthResult, which accepts an empty array.
        if (TextUtils.isEmpty(pkgName) || (channelId < 0) || (msg == null) || (msg.length == 0)) {
            Log.e(TAG, "sendMsg: invalid param");
            return -1;
        }

        IDataBus binder = getDataBus();
        if (binder == null) {
            Log.e(TAG, "sendMsg: binder is null");
            return -1;
        }

        int ret = -1;
        try {
            ret = binder.sendAuthMsg(pkgName, channelId, msg);
            if (ret < 0) {
                Log.e(TAG, "sendMsg: ret=" + ret);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "sendMsg:"  + e.getMessage());
        }

        return ret;
    }

    /**
     * Close auth channel
     *
     * @param channelId channel id
     * @return 0, success; <0, fail.
     */
    public int closeChannel(long channelId) {
        if (TextUtils.isEmpty(pkgName) || (channelId < 0)) {
            Log.e(TAG, "closeChannel: invalid param");
            return -1;
        }

        IDataBus binder = getDataBus();
        if (binder == null) {
            Log.e(TAG, "closeChannel: binder is null");
            return -1;
        }

        int ret = -1;
        try {
            ret = binder.closeAuthChannel(pkgName, channelId);
            if (ret < 0) {
                Log.e(TAG, "closeChannel: ret=" + ret);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "closeChannel:"  + e.getMessage());
        }

        return ret;
    }

    /**
     * set auth result
     *
     * @param channelId channel id
     * @param authResult auth result
     * @return 0, success; <0, fail.
     */
    public int setAuthResult(long channelId, byte[] authResult) {
        // Only null is rejected for authResult; a zero-length array is passed to the service.
        if (TextUtils.isEmpty(pkgName) || (channelId < 0) || (authResult == null)) {
            Log.e(TAG, "setAuthResult: invalid param");
            return -1;
        }

        IDataBus binder = getDataBus();
        if (binder == null) {
            Log.e(TAG, "setAuthResult: binder is null");
            return -1;
        }

        int ret = -1;
        try {
            ret = binder.setAuthResult(pkgName, channelId, authResult);
            if (ret < 0) {
                Log.e(TAG, "setAuthResult: ret=" + ret);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "setAuthResult:"  + e.getMessage());
        }

        return ret;
    }

    /**
     * Calls ServiceManager.checkService through reflection and uses the result only if it is an
     * IBinder, then accepts the service only if its reported user id fits the requested one;
     * reflection errors are logged and give null.
     */
    private IDataBus getServiceFromManager(String name, int userId) {
        Log.i(TAG, "getServiceFromManager: name=" + name + " userId=" + userId);

        IDataBus dataBus = null;
        try {
            Class<?> serviceManager = Class.forName("android.os.ServiceManager");
            Method getService = serviceManager.getMethod("checkService", String.class);
            Object obj = getService.invoke(null, name);
            if (obj instanceof IBinder) {
                IDataBus service = IDataBus.Stub.asInterface((IBinder) obj);
                int svrUserId = getServiceUserId(service);
                if (isValidServiceUserId(userId, svrUserId)) {
                    // For example userId -1 with svrUserId 0 is accepted and cached with sdkUserId
                    // -1 and serviceUserId 0, so later getService(-1) calls reuse this binder.
                    onServiceReady(service, userId, svrUserId);
                    dataBus = service;
                } else {
                    Log.i(TAG, "getServiceFromManager: userId(" + userId + ") != " +
                            "svrUserId(" + svrUserId + ")");
                }
            }
        } catch (InvocationTargetException | NoSuchMethodException
                | IllegalAccessException | ClassNotFoundException e) {
            Log.e(TAG, "failed to reflect " + name + " service from ServiceManager, reason: "
                    + e.getMessage());
        }

        if (dataBus == null) {
            Log.e(TAG, "getServiceFromManager: failed, name=" + name + " userId=" + userId);
        }

        return dataBus;
    }

    /**
     * Asks the service for its user id through exchangeData with the name "getServiceUserId" and
     * an empty payload; returns -1 for a null binder or a RemoteException.
     */
    private int getServiceUserId(IDataBus dataBus) {
        if (dataBus == null) {
            Log.e(TAG, "getServiceUserId: binder is null");
            return -1;
        }

        int svrUserId = -1;
        // Clearing the calling identity makes the outgoing call carry this process's own identity
        // even when running on a binder thread that is handling an incoming call; it is restored
        // afterwards.
        long callingIdentity = Binder.clearCallingIdentity();
        try {
            String interfaceName = "getServiceUserId";
            String msgData = "";
            svrUserId = dataBus.exchangeData(interfaceName, msgData);
        } catch (RemoteException e) {
            Log.e(TAG, "getServiceUserId: RemoteException:" + e.getMessage());
        }
        Binder.restoreCallingIdentity(callingIdentity);

        return svrUserId;
    }

    /**
     * Called from onServiceReady while dataBusLock is already held; ReentrantLock lets the same
     * thread lock again, so this nested lock never blocks that caller. Any earlier recipient has
     * already been unlinked from the old binder by onServiceReady before it is dropped here.
     */
    private void linkToDeath() {
        dataBusLock.lock();

        try {
            if (death != null) {
                death = null;
            }

            // A new recipient is made on each call, so the death field always refers to the
            // recipient for the current dataBus.
            death = new ServiceDeathRecipient();
            if (dataBus != null) {
                dataBus.asBinder().linkToDeath(death, 0);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to link to death, error: " + e.getMessage());
        } finally {
            dataBusLock.unlock();
        }
    }

    /**
     * Detaches the current recipient from the current binder; it must run before dataBus is
     * replaced or cleared, since it reads dataBus to find the binder.
     */
    private void unlinkToDeath() {
        dataBusLock.lock();

        try {
            if (death != null) {
                if (dataBus != null) {
                    dataBus.asBinder().unlinkToDeath(death, 0);
                }

                death = null;
            }
        } catch (NoSuchElementException e) {
            // unlinkToDeath throws NoSuchElementException when the recipient is not registered,
            // for example after the binder has already died; that case is only logged.
            Log.w(TAG, "death recipient is already released");
        } finally {
            dataBusLock.unlock();
        }
    }

    /*
    0, success; -1, fail.
     */
    private int addEntry(String busName, IAuthMsgListener listener) {
        // Returns -1 for a bus name already in the map, keeping the first listener; otherwise
        // stores the pair and returns 0.
        int ret = 0;

        synchronized (LISTENER_MAP_LOCK) {
            if (userListenerMap == null) {
                userListenerMap = new HashMap<>();
            }

            if (userListenerMap.containsKey(busName)) {
                ret = -1;
            } else {
                userListenerMap.put(busName, listener);
            }
        }

        Log.i(TAG, "addEntry, busName=" + busName + ", ret=" + ret);
        return ret;
    }

    /**
     * A missing map or unknown bus name is not an error here; ret only changes what is logged.
     */
    private void removeEntry(String busName) {
        int ret = 0;

        synchronized (LISTENER_MAP_LOCK) {
            if (userListenerMap == null) {
                return;
            }

            if (!userListenerMap.containsKey(busName)) {
                ret = -1;
            } else {
                userListenerMap.remove(busName);
            }
        }

        Log.i(TAG, "removeEntry, busName=" + busName + ", ret=" + ret);
    }

    /**
     * Called after the service died; each registered listener gets onServiceDied once and the map
     * is emptied, so listeners must register again.
     */
    final void onBinderDied() {
        List<IAuthMsgListener> listeners = new ArrayList<>();
        synchronized (LISTENER_MAP_LOCK) {
            if ((userListenerMap == null) || (userListenerMap.size() == 0)) {
                return;
            }

            // Copying and clearing under the lock, then calling listeners outside it, means a
            // listener that calls addListener from onServiceDied finds an empty map and can reuse
            // its bus name.
            listeners.addAll(userListenerMap.values());
            userListenerMap.clear();
        }

        Log.i(TAG, "onBinderDied: enter, listenerNum=" + listeners.size());
        for (IAuthMsgListener item : listeners) {
            item.onServiceDied();
        }
    }

    /**
     * For example (-1, 5) is true because -1 matches any service, (10, 10) is true and (10, 0) is
     * false.
     */
    private boolean isValidServiceUserId(int userId, int svrUserId) {
        if (userId == ANY_USER_ID) {
            return true;
        }

        return (userId == svrUserId);
    }

    /**
     * Linked to the cached binder by linkToDeath; binderDied runs on a binder thread, so the
     * cleanup is moved onto a separate named thread.
     */
    class ServiceDeathRecipient implements IBinder.DeathRecipient {
        private ServiceDeathRecipient() {}

        @Override
        public void binderDied() {
            Log.i(TAG, "binderDied: " + DATABUS_SERVICE_NAME);

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Resetting first drops the dead binder, so calls made by listeners from
                    // onServiceDied do a fresh lookup instead of using it.
                    if (instance != null) {
                        instance.resetDataBus();
                    }

                    onBinderDied();
                }
            });

            thread.setName("bd_" + DATABUS_SERVICE_NAME);
            // Exceptions thrown by listener callbacks on this thread are only logged instead of
            // going to the default uncaught-exception handler.
            thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    Log.e(TAG, t.getName() + " : " + e.getMessage());
                }
            });
            thread.start();
        }
    }

    // IAuthChannelListener implementation
    private class AuthChannelListener extends IAuthChannelListener.Stub {
        /**
         * Set once from addListener, which rejects a null listener, so the null branches below
         * close the channel only if a null listener is ever passed here.
         */
        private IAuthMsgListener userMsgListener;

        private AuthChannelListener(IAuthMsgListener msgListener) {
            userMsgListener = msgListener;
        }

        @Override
        public void onChannelOpened(long channelId, String pkgName,
                                    String extraInfo, boolean isServer) throws RemoteException {
            if (userMsgListener != null) {
                userMsgListener.onChannelOpened(channelId, pkgName, extraInfo, isServer);
            } else {
                // Without a listener to take the channel, it is closed through the singleton's
                // closeChannel using pkgName.
                closeChannel(channelId);
            }
        }

        @Override
        public void onMsgReceived(long channelId, byte[] msg) throws RemoteException {
            if (userMsgListener != null) {
                userMsgListener.onMsgReceived(channelId, msg);
            } else {
                closeChannel(channelId);
            }
        }

        @Override
        public void onChannelClosed(long channelId, String errInfo) throws RemoteException {
            // No close call in the null case here, since the service reports the channel as
            // already closed.
            if (userMsgListener != null) {
                userMsgListener.onChannelClosed(channelId, errInfo);
            }
        }
    }
}
