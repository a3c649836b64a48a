/*
 * Singleton entry point for network state: the constructor creates an INetwork implementation, the
 * callback-based one from Android P and the broadcast-based one below. The implementation is
 * created lazily, and only while the optional static switch allows monitoring. Each static query
 * goes through getInstance().getNetwork() and returns false, or null for the summary, when no
 * implementation exists. Implementations call back networkChange, which compares the transport
 * flags with saved copies and notifies the registered listeners only when they differ. The class
 * also has reflection-based helpers for soft AP mode and the mobile data switch, and a SIM
 * readiness check.
 */
package com.huawei.hvi.ability.util.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.huawei.hvi.ability.component.log.Logger;
import com.huawei.hvi.ability.util.AppContext;
import com.huawei.hvi.ability.util.ReflectionUtils;
import com.huawei.hvi.ability.util.SystemUtils;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Deprecated
public final class NetworkStartup implements INetworkChangeCallback {

    private static final String TAG = "NetworkStartup";

    /**
     * Null means monitoring is allowed. The switch is checked on every getNetwork call, so turning
     * it off stops an implementation from being created later but does not stop one that already
     * exists.
     */
    private static INetworkStartupSwitch networkStartupSwitch;

    private volatile INetwork iNetwork;

    /**
     * The saved flags start false, so the first networkChange that sees any transport connected
     * notifies the listeners.
     */
    private boolean savedWifiConn;

    private boolean savedMobileConn;

    private boolean savedBluetoothConn;

    private boolean savedEthernetConn;

    /**
     * A copy-on-write list lets networkChange iterate while listeners are added or removed from
     * other threads.
     */
    private final List<INetworkChangeListener> NETWORK_CHANGE_LISTENERS =
            new CopyOnWriteArrayList<>();

    /**
     * Volatile so that double-checked locking in getInstance publishes a fully built instance.
     */
    private volatile static NetworkStartup INSTANCE = null;

    private Method mHwMeteredHintMethod;

    private NetworkStartup() {
        // Creates the implementation right away, handing it this object as callback before
        // INSTANCE is assigned.
        getNetwork();
    }

    private INetwork getNetwork() {
        // When monitoring is disallowed, returns whatever implementation already exists, possibly
        // null, without creating one.
        if (!canMonitorNetwork()) {
            Logger.w(TAG, "can not monitor network");
            return iNetwork;
        }
        if (iNetwork == null) {
            synchronized (INetwork.class) {
                if (iNetwork == null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        iNetwork = new NetworkCallbackImpl(this);
                    } else {
                        iNetwork = new NetworkBroadcastImpl(this);
                    }
                }
            }
        }
        return iNetwork;
    }

    /**
     * 提供可监听网络变化开关
     *
     * @param networkStartupSwitch 网络监听
     */
    public static void setNetworkStartupSwitch(INetworkStartupSwitch networkStartupSwitch) {
        NetworkStartup.networkStartupSwitch = networkStartupSwitch;
    }

    @Override
    public boolean canMonitorNetwork() {
        INetworkStartupSwitch networkStartupSwitch = NetworkStartup.networkStartupSwitch;
        return networkStartupSwitch == null || networkStartupSwitch.canMonitorNetwork();
    }

    /**
     * Only the four transport flags are compared; a change in overall connectivity alone does not
     * notify anyone.
     */
    @Override
    public void networkChange() {
        boolean wifiChange = false;
        boolean wifi = isWifiConn();
        boolean mobile = isMobileConn();
        boolean bluetooth = isBluetoothConn();
        boolean ethernet = isEthernetConn();
        Logger.i(TAG, "notifyChanged mWifi=" + savedWifiConn + ", wifi=" + wifi + " mMobile=" + savedMobileConn
                + ", mobile=" + mobile + " mBluetooth=" + savedBluetoothConn + ", bluetooth=" + bluetooth + " mEthernet="
                + savedEthernetConn + ", ethernet=" + ethernet);
        // Example: saved Wi-Fi true and mobile false, now Wi-Fi false and mobile true, so the
        // listeners are notified. Note that isMobileConn also counts Bluetooth.
        if (savedWifiConn != wifi || savedMobileConn != mobile || savedBluetoothConn != bluetooth
                || savedEthernetConn != ethernet) {
            wifiChange = true;
        }
        if (wifiChange) {
            for (INetworkChangeListener listener : NETWORK_CHANGE_LISTENERS) {
                if (listener != null) {
                    listener.onNetworkChange();
                }
            }
        }
        // The saved copies are updated even when nothing changed, so the next call compares
        // against this call's reading.
        savedWifiConn = wifi;
        savedMobileConn = mobile;
        savedBluetoothConn = bluetooth;
        savedEthernetConn = ethernet;
    }

    private void addNetworkChangeListenerInner(INetworkChangeListener listener) {
        // The check uses equals, so a listener equal to one already present is not added twice.
        if (!NETWORK_CHANGE_LISTENERS.contains(listener)) {
            NETWORK_CHANGE_LISTENERS.add(listener);
        }
    }

    private void removeNetworkChangeListenerInner(INetworkChangeListener listener) {
        NETWORK_CHANGE_LISTENERS.remove(listener);
    }

    public static void init() {
        Logger.i(TAG, "init");
    }

    /**
     * is soft ap mode.
     *
     * @return true for sap mode; false for normal mode.
     */
    public boolean isSoftAp() {
        // The reflected method is looked up once and cached; a lookup that finds nothing is
        // retried on the next call.
        if (mHwMeteredHintMethod == null) {
            mHwMeteredHintMethod = ReflectionUtils.getDeclaredMethod("com.huawei.android.net.wifi.WifiManagerCommonEx",
                    "getHwMeteredHint", new Class<?>[]{Context.class});
        }

        Logger.i(TAG, "Is mHwMeteredHintMethod null? " + (mHwMeteredHintMethod == null));
        final Object result = ReflectionUtils.invoke(mHwMeteredHintMethod, null, AppContext.getContext());
        Logger.i(TAG, "isSoftAp: " + result);
        // A result that is not a Boolean, such as from a failed lookup or call, counts as not soft
        // AP.
        if (result instanceof Boolean) {
            return ((Boolean) result).booleanValue();
        }
        return false;
    }

    /**
     * Looks up getMobileDataEnabled by reflection on every call; a result that is not a Boolean
     * counts as off.
     */
    public static boolean isMobileSwitchOn() {
        final Method setMobileDataEnabled =
                ReflectionUtils.getDeclaredMethod(ConnectivityManager.class, "getMobileDataEnabled", new Class<?>[]{});
        ReflectionUtils.setAccessible(setMobileDataEnabled, true);
        final Object result = ReflectionUtils.invoke(setMobileDataEnabled,
                SystemUtils.getSysService(Context.CONNECTIVITY_SERVICE, ConnectivityManager.class));
        return result instanceof Boolean && ((Boolean) result).booleanValue();
    }

    public static boolean isSIMAvailable() {
        Object telService = AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Only a SIM in the READY state counts as available; any other state, or a service of
        // another type, gives false.
        return telService instanceof TelephonyManager
                && ((TelephonyManager) telService).getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * 获取网络连接状态
     *
     * @return 连接返回true, 未连接返回false
     */
    public static boolean isNetworkConn() {
        // Unlike the other queries this one uses the Force getter: a live query on the broadcast
        // implementation, and the cache on the callback one.
        INetwork iNetwork = NetworkStartup.getInstance().getNetwork();
        return iNetwork != null && iNetwork.isNetworkConnForce();
    }

    /**
     * 获取WiFi网络连接状态
     *
     * @return 连接返回true, 未连接返回false
     */
    public static boolean isWifiConn() {
        INetwork iNetwork = NetworkStartup.getInstance().getNetwork();
        return iNetwork != null && iNetwork.isWifiConnInner();
    }

    /**
     * 获取Mobile网络连接状态,包括Mobile和Bluetooth
     *
     * @return 连接返回true, 未连接返回false
     */
    public static boolean isMobileConn() {
        INetwork iNetwork = NetworkStartup.getInstance().getNetwork();
        // Bluetooth counts as mobile here: with mobile false and Bluetooth true this returns true,
        // while isOnlyMobileConn returns false.
        return iNetwork != null && (iNetwork.isMobileConnInner() || iNetwork.isBluetoothConnInner());
    }

    /**
     * 获取Mobile网络连接状态
     *
     * @return 连接返回true, 未连接返回false
     */
    public static boolean isOnlyMobileConn() {
        INetwork iNetwork = NetworkStartup.getInstance().getNetwork();
        return iNetwork != null && iNetwork.isMobileConnInner();
    }

    /**
     * 获取Bluetooth网络连接状态
     *
     * @return 连接返回true, 未连接返回false
     */
    public static boolean isBluetoothConn() {
        INetwork iNetwork = NetworkStartup.getInstance().getNetwork();
        return iNetwork != null && iNetwork.isBluetoothConnInner();
    }

    /**
     * 获取Ethernet连接状态
     *
     * @return 连接返回true, 未连接返回false
     */
    public static boolean isEthernetConn() {
        INetwork iNetwork = NetworkStartup.getInstance().getNetwork();
        return iNetwork != null && iNetwork.isEthernetConnInner();
    }

    /**
     * 获取网络变化情况
     *
     * @return 网络变化情况
     */
    public static String getNetworkChangeCallbackInfo() {
        INetwork iNetwork = NetworkStartup.getInstance().getNetwork();
        return iNetwork == null ? null : iNetwork.getNetworkChangeCallbackInfoInner();
    }

    public static void addNetworkChangeListener(INetworkChangeListener listener) {
        addNetworkChangeListener(listener, true);
    }


    /**
     * 增加网络监听
     *
     * @param listener           网络变化监听
     * @param isImmediatelyNotify 是否立刻通知一次网络变化
     */
    public static void addNetworkChangeListener(INetworkChangeListener listener, boolean isImmediatelyNotify) {
        NetworkStartup.getInstance().addNetworkChangeListenerInner(listener);
        // The immediate notification runs on the caller's thread, unlike later ones from the
        // callback implementation, which come through the main looper.
        if (isImmediatelyNotify) {
            listener.onNetworkChange();
        }
    }

    public static void removeNetworkChangeListener(INetworkChangeListener listener) {
        NetworkStartup.getInstance().removeNetworkChangeListenerInner(listener);
    }

    public static NetworkStartup getInstance() {
        // Double-checked locking: the lock is taken only while no instance exists, and the second
        // check stops two threads from both constructing one.
        if (INSTANCE == null) {
            synchronized (NetworkStartup.class) {
                if (INSTANCE == null) {
                    INSTANCE = new NetworkStartup();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 网络变化监听接口
     */
    public interface INetworkChangeListener {
        /**
         * 网络变化
         */
        void onNetworkChange();
    }

    /**
     * 提供可监听网络变化开关
     */
    public interface INetworkStartupSwitch {

        /**
         * 是否允许监听网络变化
         *
         * @return 是否允许
         */
        boolean canMonitorNetwork();
    }

}
