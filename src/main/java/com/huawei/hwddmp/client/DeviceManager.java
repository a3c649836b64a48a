/*
 * Binds a client context to a remote device-monitoring service and forwards calls to it over
 * Binder. The proxy is kept in deviceMonitorService. It is set on connect and cleared on framework
 * disconnect, binder death or unbind, each time under the shared lock. The forwarding methods read
 * it once through getDeviceMonitorService and return a fallback value (an empty list, empty
 * string, null, 0, -1 or false) when it is null or the call throws RemoteException. Caller
 * listeners are wrapped in private Binder stubs and kept in maps keyed by the caller's object, so
 * removal can find the same stub that was sent to the service; when the service connects, the
 * stubs in two of those maps are sent to it again. Callers bind first with bindDevMonitor or
 * bindServiceAsUser, and most calls return fallbacks until
 * ServiceConnectionListener.onServiceConnected has fired.
 */
package com.huawei.hwddmp.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.UserHandle;
import android.util.Log;

import com.huawei.android.content.ContextEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.os.UserHandleEx;
import com.huawei.hwddmp.deviceinfo.BasicInfo;
import com.huawei.hwddmp.deviceinfo.DeviceInfoExternal;
import com.huawei.hwddmp.deviceinfo.DeviceInfoExternalList;
import com.huawei.hwddmp.deviceinfo.DeviceInfoType;
import com.huawei.hwddmp.deviceinfo.GearMode;
import com.huawei.hwddmp.deviceinfo.IJoinLNNCallback;
import com.huawei.hwddmp.deviceinfo.MetaNodeInfoExternal;
import com.huawei.hwddmp.deviceinfo.NodeBasicInfo;
import com.huawei.hwddmp.deviceinfo.NodeBasicInfoList;
import com.huawei.hwddmp.deviceinfo.Peripheral;
import com.huawei.hwddmp.deviceinfo.PeripheralList;
import com.huawei.hwddmp.deviceinfo.VerifyCallback;
import com.huawei.hwddmp.discover.ConnectAddr;
import com.huawei.hwddmp.discover.ConnectInfo;
import com.huawei.hwddmp.discover.DeviceInfo;
import com.huawei.hwddmp.service.IConnectCallback;
import com.huawei.hwddmp.service.IDeviceChangeListener;
import com.huawei.hwddmp.service.IDeviceListener;
import com.huawei.hwddmp.service.IDeviceMonitorService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;

/**
 * Owns one service binding at a time, in conDevMonitor, and the listener wrappers registered
 * through it. Instances share the static lock, so binding and registration work in separate
 * instances still serialises on one monitor.
 */
public class DeviceManager {

    /**
     * Log prefix used when unlinkToDeath throws because no death recipient is linked on the
     * binder.
     */
    private static final String NO_SUCH_ELEMENT_EXCEPTION = "NoSuchElementException: ";

    private static final String REMOTE_EXCEPTION_STR = "RemoteException: ";

    /**
     * System property read by isHeadlessSystem; when it is true, binding from user 0 is refused by
     * both bind methods.
     */
    private static final String HEADLESS_SYSTEM_RO_PROP = "ro.fw.mu.headless_system_user";

    /**
     * Guards deviceMonitorService, conDevMonitor, and the IdeviceChangeListenerSdk,
     * IDeviceListenerSdk and INodeStateCb maps.
     */
    static final Object lock = new Object();

    private static final String TAG = "DeviceManager";

    /**
     * Action of the bind Intent; the bind methods pair it with a fixed setPackage target so the
     * Intent is explicit.
     */
    private static final String SERVICE_NAME = "com.huawei.hwddmp.DeviceMonitorService";

    /**
     * Null means not connected. It is written only inside synchronized(lock) blocks; isReady reads
     * it without locking, so callers of isReady hold the lock.
     */
    IDeviceMonitorService deviceMonitorService;

    /**
     * May be null, and every use is null-checked. It is set only in the constructor.
     */
    ServiceConnectionListener connectionListener;

    /**
     * Needed for binding, unbinding and package-name lookups; when null, the bind and unbind
     * methods log and return at once.
     */
    private Context context;

    /**
     * The connection from the latest bind. Both bind methods unbind the previous one before
     * replacing it, so this object holds at most one binding.
     */
    private ServiceConnection conDevMonitor;

    /**
     * Keyed by the caller's listener so that removal returns the exact stub sent to the service.
     * addOnDeviceChangeListenerEx clears it before each put, so it holds at most one entry.
     */
    private HashMap<IdeviceChangeListenerSdk, DeviceChangeListenerLocal>
        deviceChangeListenerLocals = new HashMap<IdeviceChangeListenerSdk, DeviceChangeListenerLocal>();

    /**
     * Same scheme as deviceChangeListenerLocals for IDeviceListenerSdk callers; it also holds at
     * most one entry, and addDeviceChangeListener() replays it on each connect.
     */
    private HashMap<IDeviceListenerSdk, DeviceListenerLocal>
            allDeviceChangeListenerLocals =
            new HashMap<IDeviceListenerSdk, DeviceListenerLocal>();

    /**
     * Holds the INodeStateCb wrappers added by regNodeDeviceStateCbEx. It is cleared before each
     * put, so it has at most one entry.
     */
    private HashMap<INodeStateCb, INodeStateCbListener>
            allRegNodeListenerLocals =
            new HashMap<INodeStateCb, INodeStateCbListener>();

    /**
     * Linked to the service binder in onServiceConnected. When the service process dies it clears
     * the proxy and tells connectionListener, while still holding the lock.
     */
    IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
            @Override
            public void binderDied() {
                synchronized (lock) {
                    Log.i(TAG, "DeviceMonitorService died");
                    // The proxy may already be null if onServiceDisconnected or unbindDevMonitor
                    // ran first. Returning here keeps connectionListener from being told twice
                    // about the same loss.
                    if (!isReady()) {
                        return;
                    }
                    try {
                        // unlinkToDeath throws NoSuchElementException when the recipient is not
                        // linked, for example when linkToDeath failed at connect time; this is
                        // logged and teardown goes on.
                        deviceMonitorService.asBinder().unlinkToDeath(deathRecipient, 0);
                    } catch (NoSuchElementException e) {
                        Log.e(TAG, NO_SUCH_ELEMENT_EXCEPTION + e.getMessage());
                    }
                    deviceMonitorService = null;
                    if (connectionListener != null) {
                        connectionListener.onServiceDisconnected();
                    }
                }
            }
        };

    /**
     * Only meaningful to a caller holding the lock, since the field can change between this check
     * and the next read otherwise. It logs at debug level when the field is null.
     */
    final boolean isReady() {
        if (deviceMonitorService == null) {
            Log.d(TAG, "service not ready");
            return false;
        }
        return true;
    }

    /**
     * Returns a snapshot taken under the lock. Callers keep it in a local variable, so a
     * concurrent clear cannot turn it null part-way through the method; a dead proxy then shows up
     * as a RemoteException instead.
     */
    private IDeviceMonitorService getDeviceMonitorService() {
        synchronized (lock) {
            return deviceMonitorService;
        }
    }

    /**
     * A fresh object per bind lets the bind methods pass the old one to unbindService without
     * affecting the new binding.
     */
    private ServiceConnection createServiceConnection() {
        return new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // With a null binder the proxy is not set and connectionListener is not told,
                    // so the client stays not ready.
                    if (service == null) {
                        Log.e(TAG, "onServiceConnected:binder is null");
                        return;
                    }
                    synchronized (lock) {
                        Log.i(TAG, "DeviceMonitorService connected");
                        deviceMonitorService = IDeviceMonitorService.Stub.asInterface(service);
                        if (!isReady()) {
                            return;
                        }
                        try {
                            // linkToDeath throws RemoteException if the binder is already dead;
                            // the proxy is still kept, so later calls fail with RemoteException
                            // until a disconnect or death callback clears it.
                            deviceMonitorService.asBinder().linkToDeath(deathRecipient, 0);
                        } catch (RemoteException e) {
                            Log.e(TAG, REMOTE_EXCEPTION_STR + e.getMessage());
                        } catch (NoSuchElementException e) {
                            Log.e(TAG, NO_SUCH_ELEMENT_EXCEPTION + e.getMessage());
                        }
                        // Replays stored listeners so registrations made while connected survive a
                        // reconnect. Both replay calls finish before connectionListener is told,
                        // so the client's callback runs with its listeners already re-sent.
                        addOnDeviceChangeListener();
                        addDeviceChangeListener();
                    }
                    // Unlike the death and disconnect paths, this notification is made after the
                    // synchronized block has been left.
                    if (connectionListener != null) {
                        connectionListener.onServiceConnected();
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    synchronized (lock) {
                        Log.i(TAG, "DeviceMonitorService disconnected");
                        if (!isReady()) {
                            return;
                        }
                        try {
                            deviceMonitorService.asBinder().unlinkToDeath(deathRecipient, 0);
                        } catch (NoSuchElementException e) {
                            Log.e(TAG, NO_SUCH_ELEMENT_EXCEPTION + e.getMessage());
                        }
                        deviceMonitorService = null;
                        if (connectionListener != null) {
                            connectionListener.onServiceDisconnected();
                        }
                    }
                }
            };
    }

    /**
     * Sends every stored IdeviceChangeListenerSdk wrapper to the current proxy, using each
     * wrapper's isActive flag to pick the active or passive registration. A RemoteException on one
     * entry is logged and the loop moves on to the next. It is a no-op when not connected.
     */
    final void addOnDeviceChangeListener() {
        IDeviceMonitorService iDeviceMonitorService = getDeviceMonitorService();
        if (iDeviceMonitorService == null) {
            return;
        }
        for (HashMap.Entry<IdeviceChangeListenerSdk, DeviceChangeListenerLocal> map1
                : deviceChangeListenerLocals.entrySet()) {
            DeviceChangeListenerLocal deviceChangeListenerLocal = map1.getValue();
            boolean isActive = deviceChangeListenerLocal.isActive;
            try {
                if (isActive) {
                    iDeviceMonitorService.addOnDeviceChangeListener(deviceChangeListenerLocal);
                } else {
                    iDeviceMonitorService.addOnDeviceChangeListenerPassive(deviceChangeListenerLocal);
                }
            } catch (RemoteException e) {
                Log.e(TAG, REMOTE_EXCEPTION_STR + e.getMessage());
            }
        }
    }

    /**
     * Same replay as addOnDeviceChangeListener() for the IDeviceListenerSdk map. It reads the
     * field directly rather than a snapshot, which relies on the caller holding the lock, as
     * onServiceConnected does.
     */
    final void addDeviceChangeListener() {
        if (!isReady()) {
            return;
        }
        for (HashMap.Entry<IDeviceListenerSdk, DeviceListenerLocal> map1
                : allDeviceChangeListenerLocals.entrySet()) {
            DeviceListenerLocal deviceChangeListenerLocal = map1.getValue();
            boolean isActive = deviceChangeListenerLocal.isActive;
            try {
                if (isActive) {
                    deviceMonitorService.addDeviceChangeListener(deviceChangeListenerLocal);
                } else {
                    deviceMonitorService.addDeviceChangeListenerPassive(deviceChangeListenerLocal);
                }
            } catch (RemoteException e) {
                Log.e(TAG, REMOTE_EXCEPTION_STR + e.getMessage());
            }
        }
    }

    /**
     * Reads the property as a boolean, defaulting to false when it is absent, and logs the result
     * on each call.
     */
    private static boolean isHeadlessSystem() {
        boolean ret = SystemPropertiesEx.getBoolean(HEADLESS_SYSTEM_RO_PROP, false);
        Log.i(TAG, "isHeadlessSystem:" + ret);
        return ret;
    }

    /**
     * Only stores its arguments and does not bind; the client must call bindDevMonitor or
     * bindServiceAsUser afterwards. A null context is logged with an empty package name.
     */
    public DeviceManager(Context context, ServiceConnectionListener connectionListener) {
        this.context = context;
        this.connectionListener = connectionListener;
        Log.e(TAG, "DeviceManager instance init, pkge="
             + ((context == null) ? "" : context.getPackageName()));
    }

    public void bindDevMonitor() {
        if (context == null) {
            Log.e(TAG, "bindDevMonitor:context is null");
            return;
        }
        // On a headless system, user 0 must not bind. For example, with the property true and
        // myUserId 0 the method returns; with user 10 it binds. With the property false, any user
        // binds.
        int usrid = UserHandleEx.myUserId();
        if (isHeadlessSystem() && (usrid == 0)) {
            Log.e(TAG, "should not enable softbus ability, uid: " + usrid);
            return;
        }
        Log.e(TAG, "DeviceManager bindDevMonitor, pkg=" + context.getPackageName()
            + ", uid: " + usrid);
        Intent intent = new Intent(SERVICE_NAME);
        // The fixed package makes the Intent explicit, which the platform requires for
        // bindService.
        intent.setPackage("com.huawei.nearby");
        synchronized (lock) {
            // Drops any earlier binding first, so repeated calls do not stack connections.
            // unbindService throws IllegalArgumentException when the connection is not registered,
            // which is logged and ignored.
            if (conDevMonitor != null) {
                try {
                    context.unbindService(conDevMonitor);
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "unbindDeviceMonitor, " + e);
                }
            }
            conDevMonitor = createServiceConnection();
            // The boolean result of bindService is discarded. deviceMonitorService is not cleared
            // here; it keeps any old proxy until the new connection's onServiceConnected
            // overwrites it.
            context.bindService(intent, conDevMonitor, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Always releases conDevMonitor. The proxy is unlinked and dropped only once a proxy is held.
     */
    public void unbindDevMonitor() {
        if (context == null) {
            Log.e(TAG, "unbindDevMonitor:context is null");
            return;
        }
        synchronized (lock) {
            // Unbinding through the framework does not trigger onServiceDisconnected, so the proxy
            // is cleared by hand below.
            if (conDevMonitor != null) {
                try {
                    context.unbindService(conDevMonitor);
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "unbindDeviceMonitor, " + e);
                }
            }
            conDevMonitor = null;
            // Not connected: conDevMonitor is already released and there is no proxy to unlink.
            if (!isReady()) {
                return;
            }
            try {
                deviceMonitorService.asBinder().unlinkToDeath(deathRecipient, 0);
            } catch (NoSuchElementException e) {
                Log.e(TAG, NO_SUCH_ELEMENT_EXCEPTION + e.getMessage());
            }
            // No ServiceConnectionListener callback is made on this path, unlike binder death or
            // framework disconnect.
            deviceMonitorService = null;
        }
    }

    /**
     * Binder stub sent to the service on behalf of an IdeviceChangeListenerSdk; it forwards each
     * service callback to the wrapped listener. isActive is kept so the replay after a reconnect
     * repeats the same active or passive registration.
     */
    private class DeviceChangeListenerLocal extends  IDeviceChangeListener.Stub {
        private IdeviceChangeListenerSdk deviceChangeListener;
        private boolean isActive;

        DeviceChangeListenerLocal(IdeviceChangeListenerSdk deviceChangeListener, boolean isActive) {
            this.isActive = isActive;
            this.deviceChangeListener = deviceChangeListener;
        }

        @Override
        public void onDeviceOnline(DeviceInfoExternal deviceInfo) {
            // The wrapped listener can be null when a caller registers null, since HashMap accepts
            // a null key; the check turns such callbacks into no-ops.
            if (deviceChangeListener != null) {
                deviceChangeListener.onDeviceOnline(deviceInfo);
            }
        }

        @Override
        public void onDeviceOffline(DeviceInfoExternal deviceInfo) {
            if (deviceChangeListener != null) {
                deviceChangeListener.onDeviceOffline(deviceInfo);
            }
        }

        @Override
        public void onDeviceNameChanged(String deviceID, String deviceName) {
            if (deviceChangeListener != null) {
                deviceChangeListener.onDeviceNameChanged(deviceID, deviceName);
            }
        }

        @Override
        public void onDeviceInfoChanged(String deviceID, int infoType) {
            if (deviceChangeListener != null) {
                deviceChangeListener.onDeviceInfoChanged(deviceID, infoType);
            }
        }

        /**
         * Equality uses only the wrapped listener, so two wrappers for the same caller object are
         * equal whatever their isActive flag; hashCode below uses the same field to stay
         * consistent.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || !(obj instanceof DeviceChangeListenerLocal)) {
                return false;
            }
            DeviceChangeListenerLocal temp = (DeviceChangeListenerLocal) obj;
            return Objects.equals(this.deviceChangeListener, temp.deviceChangeListener);
        }

        @Override
        public int hashCode() {
            return Objects.hash(deviceChangeListener);
        }
    }

    /**
     * Binder stub for IDeviceListenerSdk callers; online, offline and info-change callbacks pass
     * straight through to the wrapped listener.
     */
    private class DeviceListenerLocal extends IDeviceListener.Stub {
        private IDeviceListenerSdk deviceChangeListener;
        private boolean isActive;

        DeviceListenerLocal(IDeviceListenerSdk deviceChangeListener, boolean isActive) {
            this.isActive = isActive;
            this.deviceChangeListener = deviceChangeListener;
        }

        @Override
        public void onDeviceOnline(NodeBasicInfo deviceInfo) {
            if (deviceChangeListener != null) {
                deviceChangeListener.onDeviceOnline(deviceInfo);
            }
        }

        @Override
        public void onDeviceOffline(NodeBasicInfo deviceInfo) {
            if (deviceChangeListener != null) {
                deviceChangeListener.onDeviceOffline(deviceInfo);
            }
        }

        @Override
        public void onDeviceInfoChanged(String deviceID, DeviceInfoType infoType) {
            if (deviceChangeListener != null) {
                deviceChangeListener.onDeviceInfoChanged(deviceID, infoType);
            }
        }

        @Override
        public void onDeviceInfoChangedType(String deviceID, DeviceInfoType infoType, int type) {
        }

        /**
         * As with DeviceChangeListenerLocal, identity is the wrapped listener alone, and isActive
         * is ignored.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || !(obj instanceof DeviceListenerLocal)) {
                return false;
            }
            DeviceListenerLocal temp = (DeviceListenerLocal) obj;
            return Objects.equals(this.deviceChangeListener, temp.deviceChangeListener);
        }

        @Override
        public int hashCode() {
            return Objects.hash(deviceChangeListener);
        }
    }

    /**
     * Adapts the service's IDeviceListener callbacks to INodeStateCb: online and offline map one
     * to one, and typed info changes become onNodeInfoChanged. It is registered only in active
     * mode.
     */
    private class INodeStateCbListener extends IDeviceListener.Stub {
        private INodeStateCb InnerNodeStateCbListener;

        INodeStateCbListener(INodeStateCb iNodeStateCb) {
            InnerNodeStateCbListener = iNodeStateCb;
        }

        @Override
        public void onDeviceOnline(NodeBasicInfo deviceInfo) {
            if (InnerNodeStateCbListener != null) {
                InnerNodeStateCbListener.onNodeOnline(deviceInfo);
            }
        }

        @Override
        public void onDeviceOffline(NodeBasicInfo deviceInfo) {
            if (InnerNodeStateCbListener != null) {
                InnerNodeStateCbListener.onNodeOffline(deviceInfo);
            }
        }

        @Override
        public void onDeviceInfoChanged(String deviceID, DeviceInfoType infoType) {
        }

        /**
         * The int type argument is passed on as the value argument of onNodeInfoChanged; the
         * DeviceInfoType argument is not passed on.
         */
        @Override
        public void onDeviceInfoChangedType(String deviceID, DeviceInfoType infoType, int type) {
            if (InnerNodeStateCbListener != null) {
                InnerNodeStateCbListener.onNodeInfoChanged(deviceID, type);
            }
        }

        /**
         * Identity is the wrapped callback, so re-registering the same INodeStateCb object finds
         * the existing map entry.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || !(obj instanceof INodeStateCbListener)) {
                return false;
            }
            INodeStateCbListener temp = (INodeStateCbListener) obj;
            return Objects.equals(this.InnerNodeStateCbListener, temp.InnerNodeStateCbListener);
        }

        @Override
        public int hashCode() {
            return Objects.hash(InnerNodeStateCbListener);
        }
    }

    /**
     * Active registration; see addOnDeviceChangeListenerEx.
     */
    public void addOnDeviceChangeListener(IdeviceChangeListenerSdk deviceChangeListener) {
        this.addOnDeviceChangeListenerEx(deviceChangeListener, true);
    }

    public void removeOnDeviceChangeListener(IdeviceChangeListenerSdk deviceChangeListener) {
        this.removeOnDeviceChangeListenerEx(deviceChangeListener, true);
    }

    /**
     * Passive registration; the service is called through its Passive variant.
     */
    public void addOnDeviceChangeListenerPassive(IdeviceChangeListenerSdk deviceChangeListener) {
        this.addOnDeviceChangeListenerEx(deviceChangeListener, false);
    }

    public void removeOnDeviceChangeListenerPassive(IdeviceChangeListenerSdk deviceChangeListener) {
        this.removeOnDeviceChangeListenerEx(deviceChangeListener, false);
    }

    /**
     * Registers one IdeviceChangeListenerSdk while connected. When not connected it returns
     * without storing anything, so nothing is replayed later for this call.
     */
    public void addOnDeviceChangeListenerEx(IdeviceChangeListenerSdk deviceChangeListener,
                                            boolean isActive) {
        synchronized (lock) {
            IDeviceMonitorService iDeviceMonitorService = getDeviceMonitorService();
            if (iDeviceMonitorService == null) {
                return;
            }

            // Re-adding the same object is a no-op even if isActive differs from the stored mode.
            if (deviceChangeListenerLocals.containsKey(deviceChangeListener)) {
                Log.i(TAG, "addOnDeviceChangeListener already subscribed");
                return;
            }

            DeviceChangeListenerLocal deviceChangeListenerLocal =
                    new DeviceChangeListenerLocal(deviceChangeListener, isActive);
            // one sdk instance only allows to register once
            deviceChangeListenerLocals.clear();
            // Stored before the remote call, so if the call throws, the wrapper still stays in the
            // map and is sent again on the next connect. After the clear, a previously stored
            // listener is no longer found, so removeOnDeviceChangeListenerEx returns for it at its
            // containsKey check.
            deviceChangeListenerLocals.put(deviceChangeListener, deviceChangeListenerLocal);
            try {
                if (isActive) {
                    iDeviceMonitorService.addOnDeviceChangeListener(deviceChangeListenerLocal);
                } else {
                    iDeviceMonitorService.addOnDeviceChangeListenerPassive(deviceChangeListenerLocal);
                }
            } catch (RemoteException e) {
                Log.e(TAG, REMOTE_EXCEPTION_STR + e.getMessage());
            }
        }
    }

    /**
     * The stored wrapper's isActive flag is not consulted here; the isActive argument alone picks
     * the active or passive remove call on the service.
     */
    public void removeOnDeviceChangeListenerEx(IdeviceChangeListenerSdk deviceChangeListener,
                                               boolean isActive) {
        synchronized (lock) {
            IDeviceMonitorService iDeviceMonitorService = getDeviceMonitorService();
            if (iDeviceMonitorService == null) {
                return;
            }

            if (!deviceChangeListenerLocals.containsKey(deviceChangeListener)) {
                Log.i(TAG, "removeOnDeviceChangeListener already unSubscribed or never subscribed");
                return;
            }

            // Taken out of the map before the remote call, so a RemoteException still leaves it
            // removed locally and it will not be replayed.
            DeviceChangeListenerLocal deviceChangeListenerLocal =
                    deviceChangeListenerLocals.remove(deviceChangeListener);
            try {
                if (isActive) {
                    iDeviceMonitorService.removeOnDeviceChangeListener(deviceChangeListenerLocal);
                } else {
                    iDeviceMonitorService.removeOnDeviceChangeListenerPassive(deviceChangeListenerLocal);
                }
            } catch (RemoteException e) {
                Log.e(TAG, REMOTE_EXCEPTION_STR + e.getMessage());
            }
        }
    }

    /**
     * The empty list is created first so that both a missing proxy and a RemoteException return
     * it; on success, the service's list is returned as it is.
     */
    public DeviceInfoExternalList getAllDevices() {
        DeviceInfoExternalList ret = new DeviceInfoExternalList(new ArrayList<DeviceInfoExternal>());
        IDeviceMonitorService iDeviceMonitorService = getDeviceMonitorService();
        if (iDeviceMonitorService == null) {
            return ret;
        }

        try {
            ret = iDeviceMonitorService.getAllDevices();
        } catch (RemoteException e) {
            Log.e(TAG, REMOTE_EXCEPTION_STR + e.getMessage());
        }
        return ret;
    }

    public DeviceInfoExternal getLocalDevice() {
        // Falls back to a default-constructed DeviceInfoExternal, not null, when not connected or
        // when the call fails.
        DeviceInfoExternal ret = new DeviceInfoExternal();
        IDeviceMonitorService iDeviceMonitorService = getDeviceMonitorService();
        if (iDeviceMonitorService == null) {
            return ret;
        }
        try {
            ret = iDeviceMonitorService.getLocalDevice();
        } catch (RemoteException e) {
            Log.e(TAG, REMOTE_EXCEPTION_STR + e.getMessage());
        }
        return ret;
    }

    /**
     * Same fallback scheme as getAllDevices, with an empty PeripheralList.
     */
    public PeripheralList getPeripherals(String deviceID) {
        PeripheralList ret = new PeripheralList(new ArrayList<Peripheral>());
        IDeviceMonitorService iDeviceMonitorService = getDeviceMonitorService();
        if (iDeviceMonitorService == null) {
            return ret;
        }
        try {
            ret = iDeviceMonitorService.getPeripherals(deviceID);
        } catch (RemoteException e) {
            Log.e(TAG, REMOTE_EXCEPTION_STR + e.getMessage());
        }
        return ret;
    }

    /**
     * Forwards a discovery report to the service; it does nothing when not connected.
     */
    public void onDeviceFound(String deviceID, int deviceType) {
        IDeviceMonitorService iDeviceMonitorService = getDeviceMonitorService();
        if (iDeviceMonitorService == null) {
            return;
        }
        try {
            iDeviceMonitorService.onDeviceFound(deviceID, deviceType);
        } catch (RemoteException e) {
            Log.e(TAG, REMOTE_EXCEPTION_STR + e.getMessage());
        }
    }

    /**
     * Kept for API compatibility; it only logs a warning and reaches no service.
     */
    @Deprecated
    public void startDiscovery() {
        Log.w(TAG, "no longer support startDiscovery");
    }

    @Deprecated
    public void stopDiscovery() {
        Log.w(TAG, "no longer support stopDiscovery");
    }

    /**
     * Fire-and-forget: there is no return value, and a RemoteException is only logged.
     */
    public void setRequestFlag(boolean isEnabled) {
        IDeviceMonitorService iDeviceMonitorService = getDeviceMonitorService();
        if (iDeviceMonitorService == null) {
            return;
        }
        try {
            iDeviceMonitorService.setRequestFlag(isEnabled);
        } catch (RemoteException e) {
            Log.e(TAG, REMOTE_EXCEPTION_STR + e.getMessage());
        }
    }

    public void deviceMonitorEnable(boolean monitorenable) {
        IDeviceMonitorService iDeviceMonitorService = getDeviceMonitorService();
        if (iDeviceMonitorService == null) {
            return;
        }
        try {
            iDeviceMonitorService.deviceMonitorEnable(monitorenable);
        } catch (RemoteException e) {
            Log.e(TAG, REMOTE_EXCEPTION_STR + e.getMessage());
        }
    }

    /**
     * Returns 0 both when not connected and on RemoteException, so a 0 result does not tell those
     * cases apart from a real reading of 0.
     */
    public int getBatteryInfo(String deviceID) {
        IDeviceMonitorService iDeviceMonitorService = getDeviceMonitorService();
        if (iDeviceMonitorService == null) {
            return 0;
        }
        try {
            int battery = iDeviceMonitorService.getBatteryInfo(deviceID);
            return battery;
        } catch (RemoteException e) {
            Log.e(TAG, REMOTE_EXCEPTION_STR + e.getMessage());
            return 0;
        }
    }

    /**
     * The service keys the status by this client's package name, so a context is required as well
     * as a connection.
     */
    public void setDistributedAbilityStatus(boolean enabled) {
        IDeviceMonitorService iDeviceMonitorService = getDeviceMonitorService();
        if (iDeviceMonitorService == null || context == null) {
            Log.e(TAG, "DeviceMonitorService is not ready, or context is null");
            return;
        }
        try {
            iDeviceMonitorService.setDistributedAbilityStatus(context.getPackageName(), enabled);
        } catch (RemoteException e) {
            Log.e(TAG, REMOTE_EXCEPTION_STR + e.getMessage());
        }
    }

    /**
     * False covers not connected, null context and RemoteException, as well as the service
     * answering false.
     */
    public boolean isDistributedAbilityEnabled() {
        IDeviceMonitorService iDeviceMonitorService = getDeviceMonitorService();
        if (iDeviceMonitorService == null || context == null) {
            Log.e(TAG, "DeviceMonitorService is not ready, or context is null");
            return false;
        }
        boolean isEnabled = false;
        try {
            isEnabled = iDeviceMonitorService.isDistributedAbilityEnabled(context.getPackageName());
        } catch (RemoteException e) {
            Log.e(TAG, REMOTE_EXCEPTION_STR + e.getMessage());
        }
        return isEnabled;
    }

    /**
     * mode and duration are forwarded unchanged, with no range checks on this side.
     */
    public void setDiscoveryMode(int mode, long duration) {
        IDeviceMonitorService iDeviceMonitorService = getDeviceMonitorService();
        if (iDeviceMonitorService == null) {
            Log.e(TAG, "DeviceMonitorService is not ready");
            return;
        }
        try {
            iDeviceMonitorService.setDiscoveryMode(mode, duration);
        } catch (RemoteException e) {
            Log.e(TAG, REMOTE_EXCEPTION_STR + e.getMessage());
        }
    }

    /**
     * Returns an empty string when not connected or on RemoteException; otherwise it returns the
     * service's answer unchanged.
     */
    public String getHiPlayDeviceIDByMac(String mactLoss) {
        Log.d(TAG, "getHiPlayDeviceIDByMac: ");
        IDeviceMonitorService iDeviceMonitorService = getDeviceMonitorService();
        if (iDeviceMonitorService == null) {
            Log.d(TAG, "getHiPlayDeviceIDByMac: not ready");
            return "";
        }
        try {
            return iDeviceMonitorService.getHiPlayDeviceIDByMac(mactLoss);
        } catch (RemoteException e) {
            Log.e(TAG, REMOTE_EXCEPTION_STR + e.getMessage());
            return "";
        }
    }

    /**
     * Reverse lookup of getHiPlayDeviceIDByMac, with the same empty-string fallback.
     */
    public String getHiPlayDeviceMACByID(String nodeId) {
        Log.d(TAG, "getHiPlayDeviceMACByID: ");
        IDeviceMonitorService iDeviceMonitorService = getDeviceMonitorService();
        if (iDeviceMonitorService == null) {
            Log.d(TAG, "getHiPlayDeviceMACByID: not ready");
            return "";
        }
        try {
            return iDeviceMonitorService.getHiPlayDeviceMACByID(nodeId);
        } catch (RemoteException e) {
            Log.e(TAG, REMOTE_EXCEPTION_STR + e.getMessage());
            return "";
        }
    }

    /**
     * Local failure code returned for not connected or RemoteException; any other value comes from
     * the service.
     */
    private static final int FLUSH_DEVICE_FAIL = -1;
    public int flushDevice(String deviceId, boolean isFlushAll) {
        Log.i(TAG, "flushDevice start");
        IDeviceMonitorService iDeviceMonitorService = getDeviceMonitorService();
        if (iDeviceMonitorService == null) {
            Log.e(TAG, "flushDevice: not ready");
            return FLUSH_DEVICE_FAIL;
        }

        try {
            return iDeviceMonitorService.flushDevice(deviceId, isFlushAll);
        } catch (RemoteException e) {
            Log.e(TAG, REMOTE_EXCEPTION_STR + e.getMessage());
            return FLUSH_DEVICE_FAIL;
        }
    }

    /**
     * Same empty-list fallback as getAllDevices.
     */
    public DeviceInfoExternalList getNearFieldDevices() {
        DeviceInfoExternalList ret = new DeviceInfoExternalList(new ArrayList<DeviceInfoExternal>());
        IDeviceMonitorService iDeviceMonitorService = getDeviceMonitorService();
        if (iDeviceMonitorService == null) {
            return ret;
        }

        try {
            ret = iDeviceMonitorService.getNearFieldDevices();
        } catch (RemoteException e) {
            Log.e(TAG, REMOTE_EXCEPTION_STR + e.getMessage());
        }
        return ret;
    }

    /**
     * Falls back to null, not an empty string as most string getters here do, so callers must
     * null-check the result.
     */
    public String getVersionType(String deviceID) {
        IDeviceMonitorService iDeviceMonitorService = getDeviceMonitorService();
        if (iDeviceMonitorService == null) {
            Log.e(TAG, "getDeviceVersionType: not ready");
            return null;
        }
        try {
            String ret = iDeviceMonitorService.getVersionType(deviceID);
            return ret;
        } catch (RemoteException e) {
            Log.e(TAG, REMOTE_EXCEPTION_STR + e.getMessage());
            return null;
        }
    }

    /**
     * Null when not connected or on RemoteException.
     */
    public BasicInfo getLocalNodeBasicInfo() {
        IDeviceMonitorService iDeviceMonitorService = getDeviceMonitorService();
        if (iDeviceMonitorService == null) {
            Log.w(TAG, "getLocalNodeBasicInfo: not ready");
            return null;
        }
        try {
            BasicInfo ret = iDeviceMonitorService.getLocalNodeBasicInfo();
            return ret;
        } catch (RemoteException e) {
            Log.e(TAG, REMOTE_EXCEPTION_STR + e.getMessage());
            return null;
        }
    }

    /**
     * Null fallback, as with getLocalNodeBasicInfo.
     */
    public BasicInfo getNodeBasicInfo(String deviceID) {
        IDeviceMonitorService iDeviceMonitorService = getDeviceMonitorService();
        if (iDeviceMonitorService == null) {
            Log.w(TAG, "getNodeBasicInfo: not ready");
            return null;
        }
        try {
            BasicInfo ret = iDeviceMonitorService.getNodeBasicInfo(deviceID);
            return ret;
        } catch (RemoteException e) {
            Log.e(TAG, REMOTE_EXCEPTION_STR + e.getMessage());
            return null;
        }
    }

    /**
     * Falls back to a new mutable empty list on each failure, not null.
     */
    public List<BasicInfo> getAllNodeBasicInfo() {
        IDeviceMonitorService iDeviceMonitorService = getDeviceMonitorService();
        if (iDeviceMonitorService == null) {
            Log.w(TAG, "getAllNodeBasicInfo: not ready");
            return new ArrayList<>();
        }
        try {
            List<BasicInfo> ret = iDeviceMonitorService.getAllNodeBasicInfo();
            return ret;
        } catch (RemoteException e) {
            Log.e(TAG, REMOTE_EXCEPTION_STR + e.getMessage());
            return new ArrayList<>();
        }
    }

    /**
     * Falls back to an empty string when not connected or on RemoteException.
     */
    public String getDeviceId(String deviceID) {
        IDeviceMonitorService iDeviceMonitorService = getDeviceMonitorService();
        if (iDeviceMonitorService == null) {
            Log.w(TAG, "getDeviceId: not ready");
            return "";
        }
        try {
            String ret = iDeviceMonitorService.getDeviceId(deviceID);
            return ret;
        } catch (RemoteException e) {
            Log.e(TAG, REMOTE_EXCEPTION_STR + e.getMessage());
            return "";
        }
    }

    /**
     * groupType is forwarded unchanged; failures give a new empty list.
     */
    public List<BasicInfo> getGroupNodeBasicInfo(int groupType) {
        IDeviceMonitorService iDeviceMonitorService = getDeviceMonitorService();
        if (iDeviceMonitorService == null) {
            Log.w(TAG, "getGroupNodeBasicInfo: not ready");
            return new ArrayList<>();
        }
        try {
            List<BasicInfo> ret = iDeviceMonitorService.getGroupNodeBasicInfo(groupType);
            return ret;
        } catch (RemoteException e) {
            Log.e(TAG, REMOTE_EXCEPTION_STR + e.getMessage());
            return new ArrayList<>();
        }
    }

    /**
     * Both arguments go to the service unchanged; failures give an empty string.
     */
    public String getNodeInfo(String deviceId, String key) {
        IDeviceMonitorService iDeviceMonitorService = getDeviceMonitorService();
        if (iDeviceMonitorService == null) {
            Log.w(TAG, "getNodeInfo: not ready");
            return "";
        }
        try {
            String ret = iDeviceMonitorService.getNodeInfo(deviceId, key);
            return ret;
        } catch (RemoteException e) {
            Log.e(TAG, REMOTE_EXCEPTION_STR + e.getMessage());
            return "";
        }
    }

    /**
     * Returns -1f when not connected or on RemoteException; other values are the service's score.
     */
    public float getChannelScoreForUser(int channel) {
        IDeviceMonitorService iDeviceMonitorService = getDeviceMonitorService();
        if (iDeviceMonitorService == null) {
            Log.w(TAG, "getNodeInfo: not ready");
            return -1f;
        }
        try {
            float ret = iDeviceMonitorService.getChannelScoreForUser(channel);
            return ret;
        } catch (RemoteException e) {
            Log.e(TAG, REMOTE_EXCEPTION_STR + e.getMessage());
            return -1f;
        }
    }

    /**
     * Prefilled with -1 so that failures return a two-element array, [-1, -1]. On RemoteException
     * the assignment never completes, so ret still holds that array.
     */
    public int[] getOperatingChannelScore() {
        int[] ret = new int[2];
        Arrays.fill(ret, -1);
        IDeviceMonitorService iDeviceMonitorService = getDeviceMonitorService();
        if (iDeviceMonitorService == null) {
            Log.w(TAG, "getNodeInfo: not ready");
            return ret;
        }
        try {
            ret = iDeviceMonitorService.getOperatingChannelScore();
            return ret;
        } catch (RemoteException e) {
            Log.e(TAG, REMOTE_EXCEPTION_STR + e.getMessage());
            return ret;
        }
    }

    /**
     * The outcome arrives through cb from the service. If not connected, or if the call throws,
     * this method only logs and does not invoke cb.
     */
    public void connectDevice(String serviceName, int channel, DeviceInfo device,
            IConnectCallback cb) {
        IDeviceMonitorService iDeviceMonitorService = getDeviceMonitorService();
        if (iDeviceMonitorService == null) {
            Log.e(TAG, "connectDevice: not ready!");
            return;
        }
        try {
            iDeviceMonitorService.connectDevice(serviceName, channel, device, cb);
        } catch (RemoteException e) {
            Log.e(TAG, "connectDevice: Exception: " + e.getMessage());
        }
    }

    /**
     * Like connectDevice, but the target is given by accessToken rather than a DeviceInfo; cb is
     * not invoked on local failure.
     */
    public void connectVerifiedDevice(String serviceName, int channel, String accessToken,
            IConnectCallback cb) {
        IDeviceMonitorService iDeviceMonitorService = getDeviceMonitorService();
        if (iDeviceMonitorService == null) {
            Log.e(TAG, "connectVerifiedDevice: not ready!");
            return;
        }
        try {
            iDeviceMonitorService.connectVerifiedDevice(serviceName, channel, accessToken, cb);
        } catch (RemoteException e) {
            Log.e(TAG, "connectVerifiedDevice: Exception: " + e.getMessage());
        }
    }

    /**
     * Token-based disconnect with no callback; failures are only logged.
     */
    public void disconnectDevice(String connectToken, ConnectInfo connectInfo) {
        IDeviceMonitorService iDeviceMonitorService = getDeviceMonitorService();
        if (iDeviceMonitorService == null) {
            Log.e(TAG, "disconnectDevice: not ready!");
            return;
        }
        try {
            iDeviceMonitorService.disconnectDevice(connectToken, connectInfo);
        } catch (RemoteException e) {
            Log.e(TAG, "disconnectDevice: Exception: " + e.getMessage());
        }
    }

    /**
     * Overload with a callback; it is forwarded to the service's disconnectDeviceWithCallback
     * method.
     */
    public void disconnectDevice(String serviceName, int channel, ConnectInfo info,
            IConnectCallback cb) {
        IDeviceMonitorService iDeviceMonitorService = getDeviceMonitorService();
        if (iDeviceMonitorService == null) {
            Log.e(TAG, "disconnectDevice: not ready!");
            return;
        }
        try {
            iDeviceMonitorService.disconnectDeviceWithCallback(serviceName, channel, info, cb);
        } catch (RemoteException e) {
            Log.e(TAG, "disconnectDevice: Exception: " + e.getMessage());
        }
    }

    /**
     * The result comes through cb; when not connected the call is dropped after logging.
     */
    public void verifyDevice(String accessToken, DeviceInfo device, VerifyCallback cb) {
        IDeviceMonitorService iDeviceMonitorService = getDeviceMonitorService();
        if (iDeviceMonitorService == null) {
            Log.e(TAG, "verifyDevice: not ready!");
            return;
        }
        try {
            iDeviceMonitorService.verifyDevice(accessToken, device, cb);
        } catch (RemoteException e) {
            Log.e(TAG, "verifyDevice: Exception: " + e.getMessage());
        }
    }

    /**
     * Implemented by callers of addOnDeviceChangeListener and its variants. When the service runs
     * in another process, these methods are invoked on Binder threads.
     */
    public interface IdeviceChangeListenerSdk {

        void onDeviceOnline(DeviceInfoExternal deviceInfo);

        void onDeviceOffline(DeviceInfoExternal deviceInfo);

        void onDeviceNameChanged(String deviceID, String deviceName);

        void onDeviceInfoChanged(String deviceID, int infoType);
    }

    /**
     * Callback set for addDeviceChangeListener and its variants; onDeviceInfoChangedType has an
     * empty default, so implementers need not override it.
     */
    public interface IDeviceListenerSdk {

        void onDeviceOnline(NodeBasicInfo deviceInfo);

        void onDeviceOffline(NodeBasicInfo deviceInfo);

        void onDeviceInfoChanged(String networkId, DeviceInfoType type);

        default void onDeviceInfoChangedType(String networkId, DeviceInfoType type, int value) {
        };
    }

    /**
     * Callback set for regNodeDeviceStateCb; value in onNodeInfoChanged carries the int type sent
     * by the service.
     */
    public interface INodeStateCb {

        void onNodeOnline(NodeBasicInfo deviceInfo);

        void onNodeOffline(NodeBasicInfo deviceInfo);

        void onNodeInfoChanged(String networkId, int value);
    }

    /**
     * onServiceConnected follows the replay of stored listeners. onServiceDisconnected comes from
     * binder death or a framework disconnect, never from unbindDevMonitor.
     */
    public interface ServiceConnectionListener {
        void onServiceConnected();

        void onServiceDisconnected();
    }

    /**
     * level and duration are forwarded unchanged; failures are only logged.
     */
    public void setDnPolicy(int level, long duration) {
        IDeviceMonitorService iDeviceMonitorService = getDeviceMonitorService();
        if (iDeviceMonitorService == null) {
            Log.e(TAG, "setMonitorStrategy: not ready!");
            return;
        }
        try {
            iDeviceMonitorService.setDnPolicy(level, duration);
        } catch (RemoteException e) {
            Log.e(TAG, "setMonitorStrategy: Exception: " + e.getMessage());
        }
    }

    /**
     * pkgName is passed through to the service, which receives it as the caller's package.
     */
    public void triggerDeviceJoinNetworking(ConnectAddr deviceAddr, String pkgName) {
        Log.i(TAG, "triggerDeviceJoinNetworking:");
        IDeviceMonitorService iDeviceMonitorService = getDeviceMonitorService();
        if (iDeviceMonitorService == null) {
            return;
        }
        try {
            iDeviceMonitorService.triggerDeviceJoinNetworking(deviceAddr, pkgName);
        } catch (RemoteException e) {
            Log.e(TAG, "triggerDeviceJoinNetworking: Exception: " + e.getMessage());
        }
    }

    public void triggerDeviceQuitNetworking(ConnectAddr deviceAddr) {
        Log.i(TAG, "triggerDeviceQuitNetworking:");
        IDeviceMonitorService iDeviceMonitorService = getDeviceMonitorService();
        if (iDeviceMonitorService == null) {
            return;
        }
        try {
            iDeviceMonitorService.triggerDeviceQuitNetworking(deviceAddr);
        } catch (RemoteException e) {
            Log.e(TAG, "triggerDeviceQuitNetworking: Exception: " + e.getMessage());
        }
    }

    /**
     * Returns true when the listener is newly registered or was already present, and false when
     * not connected or the remote call failed.
     */
    public boolean addDeviceChangeListener(IDeviceListenerSdk deviceChangeListener) {
        return this.addDeviceChangeListenerEx(deviceChangeListener, true);
    }

    public void removeDeviceChangeListener(IDeviceListenerSdk deviceChangeListener) {
        this.removeDeviceChangeListenerEx(deviceChangeListener, true);
    }

    /**
     * Passive counterpart of addDeviceChangeListener, with the same return rules.
     */
    public boolean addDeviceChangeListenerPassive(IDeviceListenerSdk deviceChangeListener) {
        return this.addDeviceChangeListenerEx(deviceChangeListener, false);
    }

    public void removeDeviceChangeListenerPassive(IDeviceListenerSdk deviceChangeListener) {
        this.removeDeviceChangeListenerEx(deviceChangeListener, false);
    }

    public boolean regNodeDeviceStateCb(INodeStateCb iNodeStateCb) {
        return this.regNodeDeviceStateCbEx(iNodeStateCb);
    }

    public void unregNodeDeviceStateCb(INodeStateCb iNodeStateCb) {
        this.unregNodeDeviceStateCbEx(iNodeStateCb);
    }

    /**
     * Always registers through the active addDeviceChangeListener call. Returns false when not
     * connected, with nothing stored, or on RemoteException; in that case the entry stays stored.
     */
    public boolean regNodeDeviceStateCbEx(INodeStateCb iNodeStateCb) {
        synchronized (lock) {
            if (!isReady()) {
                return false;
            }
            // A duplicate registration reports success without contacting the service again.
            if (allRegNodeListenerLocals.containsKey(iNodeStateCb)) {
                Log.i(TAG, "allRegNodeListenerLocals already subscribed");
                return true;
            }
            INodeStateCbListener nodeStateCbListener =
                    new INodeStateCbListener(iNodeStateCb);
            // one sdk instance only allows to register once
            allRegNodeListenerLocals.clear();
            // Put before the remote call, so it stays in the map even when the call below throws.
            allRegNodeListenerLocals.put(iNodeStateCb, nodeStateCbListener);
            try {
                deviceMonitorService.addDeviceChangeListener(nodeStateCbListener);
                return true;
            } catch (RemoteException e) {
                Log.e(TAG, REMOTE_EXCEPTION_STR + e.getMessage());
                return false;
            }
        }
    }

    /**
     * Removes with the active removeDeviceChangeListener call, matching how regNodeDeviceStateCbEx
     * added the wrapper.
     */
    public void unregNodeDeviceStateCbEx(INodeStateCb iNodeStateCb) {
        synchronized (lock) {
            if (!isReady()) {
                return;
            }
            if (!allRegNodeListenerLocals.containsKey(iNodeStateCb)) {
                Log.i(TAG, "allRegNodeListenerLocals already unSubscribed or never subscribed");
                return;
            }
            // Removed locally before the remote call, so a RemoteException does not leave a stale
            // entry behind.
            INodeStateCbListener nodeStateCbListener = allRegNodeListenerLocals.remove(iNodeStateCb);
            try {
                deviceMonitorService.removeDeviceChangeListener(nodeStateCbListener);
            } catch (RemoteException e) {
                Log.e(TAG, REMOTE_EXCEPTION_STR + e.getMessage());
            }
        }
    }

    /**
     * Like addOnDeviceChangeListenerEx, but reports the outcome. For example, two calls with the
     * same listener return true twice, and only the first reaches the service.
     */
    public boolean addDeviceChangeListenerEx(IDeviceListenerSdk deviceChangeListener,
                                                        boolean isActive) {
        synchronized (lock) {
            if (!isReady()) {
                return false;
            }
            if (allDeviceChangeListenerLocals.containsKey(deviceChangeListener)) {
                Log.i(TAG, "addDeviceChangeListener already subscribed");
                return true;
            }
            DeviceListenerLocal deviceChangeListenerLocal = new
                    DeviceListenerLocal(deviceChangeListener, isActive);
            // one sdk instance only allows to register once
            allDeviceChangeListenerLocals.clear();
            // Stored before the remote call; on RemoteException the method returns false, yet the
            // entry remains and is re-sent by addDeviceChangeListener() on the next connect.
            allDeviceChangeListenerLocals.put(deviceChangeListener, deviceChangeListenerLocal);
            try {
                if (isActive) {
                    deviceMonitorService.addDeviceChangeListener(deviceChangeListenerLocal);
                } else {
                    deviceMonitorService.addDeviceChangeListenerPassive(deviceChangeListenerLocal);
                }
                return true;
            } catch (RemoteException e) {
                Log.e(TAG, REMOTE_EXCEPTION_STR + e.getMessage());
                return false;
            }
        }
    }

    /**
     * As in removeOnDeviceChangeListenerEx, the isActive argument, not the stored flag, picks the
     * service remove call.
     */
    public void removeDeviceChangeListenerEx(IDeviceListenerSdk deviceChangeListener,
                                                        boolean isActive) {
        synchronized (lock) {
            if (!isReady()) {
                return;
            }
            if (!allDeviceChangeListenerLocals.containsKey(deviceChangeListener)) {
                Log.i(TAG, "removeDeviceChangeListener already unSubscribed or never subscribed");
                return;
            }

            DeviceListenerLocal deviceChangeListenerLocal =
                    allDeviceChangeListenerLocals.remove(deviceChangeListener);
            try {
                if (isActive) {
                    deviceMonitorService.removeDeviceChangeListener(deviceChangeListenerLocal);
                } else {
                    deviceMonitorService.removeDeviceChangeListenerPassive(deviceChangeListenerLocal);
                }
            } catch (RemoteException e) {
                Log.e(TAG, REMOTE_EXCEPTION_STR + e.getMessage());
            }
        }
    }

    /**
     * Null when not connected or on RemoteException.
     */
    public NodeBasicInfo getLocalBasicInfo() {
        IDeviceMonitorService iDeviceMonitorService = getDeviceMonitorService();
        if (iDeviceMonitorService == null) {
            Log.w(TAG, "getLocalBasicInfo: not ready");
            return null;
        }
        try {
            NodeBasicInfo ret = iDeviceMonitorService.getLocalBasicInfo();
            return ret;
        } catch (RemoteException e) {
            Log.e(TAG, REMOTE_EXCEPTION_STR + e.getMessage());
            return null;
        }
    }

    /**
     * deviceID is passed through unchanged; failures give null.
     */
    public NodeBasicInfo getRemoteNodeBasicInfo(String deviceID) {
        IDeviceMonitorService iDeviceMonitorService = getDeviceMonitorService();
        if (iDeviceMonitorService == null) {
            Log.w(TAG, "getRemoteNodeBasicInfo: not ready");
            return null;
        }
        try {
            NodeBasicInfo ret = iDeviceMonitorService.getRemoteNodeBasicInfo(deviceID);
            return ret;
        } catch (RemoteException e) {
            Log.e(TAG, REMOTE_EXCEPTION_STR + e.getMessage());
            return null;
        }
    }

    /**
     * Returns an empty NodeBasicInfoList on failure; on RemoteException, ret keeps that prefilled
     * empty list.
     */
    public NodeBasicInfoList getRemoteNodesBasicInfo() {
        NodeBasicInfoList ret = new NodeBasicInfoList(new ArrayList<NodeBasicInfo>());
        IDeviceMonitorService iDeviceMonitorService = getDeviceMonitorService();
        if (iDeviceMonitorService == null) {
            Log.w(TAG, "getRemoteNodesBasicInfo: not ready");
            return ret;
        }
        try {
            ret = iDeviceMonitorService.getRemoteNodesBasicInfo();
        } catch (RemoteException e) {
            Log.e(TAG, REMOTE_EXCEPTION_STR + e.getMessage());
        }
        return ret;
    }

    /**
     * Empty string on failure, as with getNodeInfo.
     */
    public String getNodeExtInfo(String networkId, String key) {
        IDeviceMonitorService iDeviceMonitorService = getDeviceMonitorService();
        if (iDeviceMonitorService == null) {
            Log.w(TAG, "getNodeExtInfo: not ready");
            return "";
        }
        try {
            String ret = iDeviceMonitorService.getNodeExtInfo(networkId, key);
            return ret;
        } catch (RemoteException e) {
            Log.e(TAG, REMOTE_EXCEPTION_STR + e.getMessage());
            return "";
        }
    }

    /**
     * Forwards the lookup; empty string when not connected or on RemoteException.
     */
    public String getUdidByNodeId(String nodeId) {
        IDeviceMonitorService iDeviceMonitorService = getDeviceMonitorService();
        if (iDeviceMonitorService == null) {
            Log.w(TAG, "getUdidByNodeId: not ready");
            return "";
        }
        try {
            String ret = iDeviceMonitorService.getUdidByNodeId(nodeId);
            return ret;
        } catch (RemoteException e) {
            Log.e(TAG, REMOTE_EXCEPTION_STR + e.getMessage());
            return "";
        }
    }

    /**
     * Same fallback as getUdidByNodeId.
     */
    public String getUuidByNodeId(String nodeId) {
        IDeviceMonitorService iDeviceMonitorService = getDeviceMonitorService();
        if (iDeviceMonitorService == null) {
            Log.w(TAG, "getUuidByNodeId: not ready");
            return "";
        }
        try {
            String ret = iDeviceMonitorService.getUuidByNodeId(nodeId);
            return ret;
        } catch (RemoteException e) {
            Log.e(TAG, REMOTE_EXCEPTION_STR + e.getMessage());
            return "";
        }
    }

    /**
     * Returns the service's string, or an empty string when not connected or on RemoteException.
     */
    public String activeMetaNode(String serviceName, String metaDeviceId, String metaToken,
            ConnectAddr addr, String noticeDeviceId) {
        IDeviceMonitorService iDeviceMonitorService = getDeviceMonitorService();
        if (iDeviceMonitorService == null) {
            Log.e(TAG, "activeMetaNode: not ready!");
            return "";
        }
        try {
            return iDeviceMonitorService.activeMetaNode(serviceName, metaDeviceId, metaToken,
                    addr, noticeDeviceId);
        } catch (RemoteException e) {
            Log.e(TAG, "activeMetaNode, RemoteException: " + e.getMessage());
            return "";
        }
    }

    /**
     * Only logs on failure; there is no return value to report it.
     */
    public void deactiveMetaNode(String metaDeviceId) {
        IDeviceMonitorService iDeviceMonitorService = getDeviceMonitorService();
        if (iDeviceMonitorService == null) {
            Log.e(TAG, "activeMetaNode: not ready!");
            return;
        }
        try {
            iDeviceMonitorService.deactiveMetaNode(metaDeviceId);
        } catch (RemoteException e) {
            Log.e(TAG, "deactiveMetaNode, RemoteException: " + e.getMessage());
        }
    }

    /**
     * callerId is also written to the log when not connected.
     */
    public void shiftLNNGear(String callerId, String targetNetworkId, String targetNetworkIp,
            GearMode gearMode) {
        IDeviceMonitorService iDeviceMonitorService = getDeviceMonitorService();
        if (iDeviceMonitorService == null) {
            Log.e(TAG, "shiftLNNGear: not ready!, pkgName =" + callerId);
            return;
        }
        try {
            iDeviceMonitorService.shiftLNNGear(callerId, targetNetworkId, targetNetworkIp, gearMode);
        } catch (RemoteException e) {
            Log.e(TAG, "shiftLNNGear: Exception: " + e.getMessage());
        }
    }

    /**
     * Variant of bindDevMonitor that binds as the given user and returns the framework's bind
     * result. It returns false for a null context or user, or for user 0 on a headless system.
     */
    public boolean bindServiceAsUser(UserHandle user) {
        if (context == null) {
            Log.e(TAG, "bindServiceAsUser:context is null");
            return false;
        }
        if (user == null) {
            Log.e(TAG, "bindServiceAsUser:handle is null");
            return false;
        }
        // Compares against the handle for user 0; for example, a handle for user 10 on a headless
        // system passes this check and binds.
        boolean isSystemUser = user.equals(UserHandleEx.getUserHandle(0));
        Log.i(TAG, "DeviceManager bindServiceAsUser, pkg=" + context.getPackageName()
            + ", handle: " + user);
        if (isHeadlessSystem() && isSystemUser) {
            Log.e(TAG, "should not enable softbus ability");
            return false;
        }
        Intent intent = new Intent(SERVICE_NAME);
        intent.setPackage("com.huawei.nearby");
        synchronized (lock) {
            if (conDevMonitor != null) {
                try {
                    context.unbindService(conDevMonitor);
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "unbindDeviceMonitor, " + e);
                }
            }
            conDevMonitor = createServiceConnection();
            // Returns the bind result, unlike bindDevMonitor; true only means the request was
            // accepted, and the proxy arrives later through onServiceConnected.
            return ContextEx.bindServiceAsUser(context, intent, conDevMonitor, Context.BIND_AUTO_CREATE, user);
        }
    }

    /**
     * The join result is delivered through cb; when not connected the request is dropped after
     * logging.
     */
    public void joinLNN(String callerId, ConnectAddr addr, String cardType, IJoinLNNCallback cb) {
        IDeviceMonitorService iDeviceMonitorService = getDeviceMonitorService();
        if (iDeviceMonitorService == null) {
            Log.e(TAG, "joinLNN: not ready!, pkgName =" + callerId);
            return;
        }
        try {
            iDeviceMonitorService.joinLNN(callerId, addr, cardType, cb);
        } catch (RemoteException e) {
            Log.e(TAG, "joinLNN: Exception: " + e.getMessage());
        }
    }

    /**
     * The package name is used only in the log line; the service call takes no arguments.
     */
    public List<MetaNodeInfoExternal> getAllMetaNodeInfos() {
        Log.i(TAG, "getAllMetaNodeInfos is called");
        String pkgName = (context != null ? context.getPackageName() : "");
        IDeviceMonitorService iDeviceMonitorService = getDeviceMonitorService();
        if (iDeviceMonitorService == null) {
            Log.e(TAG, "getAllMetaNodeInfos: not ready!, pkgName=" + pkgName);
            return new ArrayList<>();
        }
        try {
            List<MetaNodeInfoExternal> result = iDeviceMonitorService.getAllMetaNodeInfos();
            return result;
        } catch (RemoteException e) {
            Log.e(TAG, "getAllMetaNodeInfos, RemoteException: " + e.getMessage());
            return new ArrayList<>();
        }
    }

    /**
     * True only when the service reports a binder user id equal to uid. For example, uid 10 with a
     * reported 10 gives true, and a reported 0 gives false; not connected and RemoteException also
     * give false.
     */
    public boolean checkService(int uid) {
        Log.i(TAG, "get current user id is called");
        IDeviceMonitorService iDeviceMonitorService = getDeviceMonitorService();
        if (iDeviceMonitorService == null) {
            Log.e(TAG, "getCurrentUserId: not ready!");
            return false;
        }
        try {
            int userId = iDeviceMonitorService.getBinderUserId();
            return (userId == uid);
        } catch (RemoteException e) {
            Log.e(TAG, "getCurrentUserId:remote exception");
            return false;
        }
    }

    /**
     * Returns the service's dump text, or an empty string when not connected or on
     * RemoteException.
     */
    public String getDumpInfo() {
        Log.i(TAG, "getDumpInfo is called");
        IDeviceMonitorService iDeviceMonitorService = getDeviceMonitorService();
        if (iDeviceMonitorService == null) {
            Log.e(TAG, "getDumpInfo: not ready!");
            return "";
        }
        try {
            String info = iDeviceMonitorService.getDumpInfo();
            return info;
        } catch (RemoteException e) {
            Log.e(TAG, "getDumpInfo:remote exception");
            return "";
        }
    }
}
