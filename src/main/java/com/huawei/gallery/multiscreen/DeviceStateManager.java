/*
 * Keeps a process-wide flag showing whether a cast or screen-sharing device is connected, and
 * tells registered listeners when one appears. init registers a callback with EmcomManagerEx. Each
 * callback passes parallel lists of service types and JSON state messages, and each pair goes
 * through handleDeviceState. That method notifies listeners when a supported service first reports
 * connected. The flag is then set to whether any entry in that callback was connected. The
 * listener list, registration and callback processing all run under one shared LOCK.
 */
package com.huawei.gallery.multiscreen;

import android.emcom.IStateNotifyCallback;

import com.android.gallery3d.util.GalleryLog;
import com.huawei.android.emcom.EmcomManagerEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceStateManager {
    private static final String TAG = "DeviceStateManager";
    /**
     * Guards the static listener list and the state callback, so add and remove calls cannot
     * interleave with a notification pass.
     */
    static final Object LOCK = new Object();
    private static DeviceStateManager sInstance;
    /**
     * The list allows duplicates: a listener added twice is notified twice, and each remove drops
     * only one occurrence.
     */
    private static List<DeviceStateListener> sDeviceStateListeners = new ArrayList();
    /**
     * Only these service types count. An entry with any other type is ignored and never marks the
     * device connected.
     */
    private static List<String> sAirsharingServiceTypes = Arrays.asList(new String[]{"CASTPLUS", "MIRACAST", "DLNA_OVER_LAN", "DLNA_OVER_P2P", "DmsdpTvCollaboration"});
    /**
     * Starts false. It becomes true at the first connected entry, and after each valid callback it
     * is overwritten with that callback's overall result.
     */
    boolean mIsConnectable = false;

    public interface DeviceStateListener {
        void onDeviceConnected();
    }

    private DeviceStateManager() {
    }

    void addListener(DeviceStateListener deviceStateListener) {
        synchronized (LOCK) {
            sDeviceStateListeners.add(deviceStateListener);
        }
    }

    void removeListener(DeviceStateListener deviceStateListener) {
        synchronized (LOCK) {
            sDeviceStateListeners.remove(deviceStateListener);
        }
    }

    /**
     * Creates the single instance lazily on the first call and returns the same instance
     * afterwards.
     */
    public static synchronized DeviceStateManager getInstance() {
        DeviceStateManager deviceStateManager;
        synchronized (DeviceStateManager.class) {
            if (sInstance == null) {
                sInstance = new DeviceStateManager();
            }
            deviceStateManager = sInstance;
        }
        return deviceStateManager;
    }

    public void init() {
        GalleryLog.info(TAG, "registerDeviceStateListener begin");
        registerDeviceStateListener();
        GalleryLog.info(TAG, "registerDeviceStateListener end");
    }

    void unInit() {
        unregisterDeviceStateListener();
    }

    public boolean isConnectable() {
        return this.mIsConnectable;
    }

    private void registerDeviceStateListener() {
        synchronized (LOCK) {
            EmcomManagerEx emcomManagerEx = EmcomManagerEx.getInstance();
            // When the platform manager is unavailable, nothing is registered and the flag keeps
            // its current value.
            if (emcomManagerEx == null) {
                GalleryLog.error(TAG, "register connectManager is null");
                return;
            }
            try {
                GalleryLog.info(TAG, "registerDeviceStateListener result " + emcomManagerEx.registerDeviceStateSubscriberCb(new IStateNotifyCallback.Stub() {
                    public void notifyDeviceState(List<String> serviceTypes, List<String> stateMessages, boolean isNeedClean) {
                        synchronized (DeviceStateManager.LOCK) {
                            // A null type list, or a state list whose size differs from it,
                            // rejects the whole callback and leaves the flag unchanged. A null
                            // state list is accepted, and every type is then handled with a null
                            // state.
                            if (serviceTypes == null || (stateMessages != null && stateMessages.size() != serviceTypes.size())) {
                                GalleryLog.error(DeviceStateManager.TAG, "notifyDeviceState input error");
                                return;
                            }
                            boolean isConnected = false;
                            // The loop does not stop at the first connection, so each entry is
                            // logged and checked. For example, MIRACAST disconnected followed by
                            // DLNA_OVER_LAN connected yields true.
                            for (int i = 0; i < serviceTypes.size(); i++) {
                                String stateInfo = stateMessages == null ? null : stateMessages.get(i);
                                if (DeviceStateManager.this.handleDeviceState(serviceTypes.get(i), stateInfo, isNeedClean)) {
                                    isConnected = true;
                                }
                            }
                            // If every entry now reports not connected, the flag drops to false,
                            // so a later connection notifies listeners again.
                            DeviceStateManager.this.mIsConnectable = isConnected;
                        }
                    }
                }));
            } catch (NoSuchMethodError noMSg) {
                GalleryLog.error(TAG, "registerDeviceStateSubscriberCb is not exist " + noMSg.getMessage());
                this.mIsConnectable = true;
            } catch (NoClassDefFoundError notFoundMsg) {
                GalleryLog.error(TAG, "registerDeviceStateSubscriberCb is not exist " + notFoundMsg.getMessage());
                this.mIsConnectable = true;
            }
        }
    }

    private void unregisterDeviceStateListener() {
        synchronized (LOCK) {
            EmcomManagerEx emcomManagerEx = EmcomManagerEx.getInstance();
            if (emcomManagerEx == null) {
                GalleryLog.error(TAG, "unregister connectManager is null");
                return;
            }
            try {
                // Removes whichever subscriber callback was registered by init.
                GalleryLog.info(TAG, "unregisterDeviceStateListener result " + emcomManagerEx.unRegisterDeviceStateSubscriberCb());
            } catch (NoSuchMethodError noMSg) {
                GalleryLog.error(TAG, "unRegisterDeviceStateSubscriberCb is not exist " + noMSg.getMessage());
            }
        }
    }

    /**
     * Returns true only for a supported service type whose state reports connected. As a side
     * effect, it notifies every listener when the flag was false, then sets it to true. Inside one
     * callback, this means listeners fire at most once even when several entries are connected.
     */
    final boolean handleDeviceState(String serviceType, String stateInfo, boolean isNeedClean) {
        GalleryLog.debug(TAG, "handleDeviceState serviceType " + serviceType + " first " + isNeedClean + " time:" + System.currentTimeMillis() + " stateMessage " + stateInfo);
        boolean isDeviceConnected = false;
        if (sAirsharingServiceTypes.contains(serviceType)) {
            if (StateInfo.fromJsonString(stateInfo).isConnected()) {
                isDeviceConnected = true;
            }
            if (isDeviceConnected && !this.mIsConnectable) {
                this.mIsConnectable = true;
                // A listener must not add or remove listeners from onDeviceConnected. LOCK is
                // reentrant for the same thread, so the list would change mid-iteration and throw
                // ConcurrentModificationException.
                for (DeviceStateListener listener : sDeviceStateListeners) {
                    listener.onDeviceConnected();
                }
                GalleryLog.info(TAG, "handleDeviceState serviceType " + serviceType + " mIsConnected " + this.mIsConnectable);
            }
        }
        return isDeviceConnected;
    }
}
