/*
 * Tracks the device's connection state through connectivity broadcasts and keeps five flags:
 * overall, Wi-Fi, mobile, Bluetooth and Ethernet. The constructor reads the state once from
 * ConnectivityManager and then registers a receiver for CONNECTIVITY_ACTION. On each broadcast the
 * receiver re-reads all five flags into the cache, tells the callback, and logs the summary
 * string. The "Inner" getters return the cached flags under the object lock. The "Force" getters
 * query ConnectivityManager on every call and never touch the cache.
 */
package com.huawei.hvi.ability.util.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.huawei.hvi.ability.component.log.Logger;
import com.huawei.hvi.ability.util.AppContext;
import com.huawei.hvi.ability.util.SystemUtils;
import com.huawei.hvi.ability.util.TimeUtils;

@Deprecated
public class NetworkBroadcastImpl implements INetwork {

    /**
     * Taken from the active network, while the four transport flags are checked per network type,
     * so they can disagree with this one.
     */
    private boolean networkConn;

    private boolean wifiConn;

    private boolean mobileConn;

    private boolean bluetoothConn;

    private boolean ethernetConn;

    private String networkChangeCallbackInfo;

    private INetworkChangeCallback callback;

    public NetworkBroadcastImpl(INetworkChangeCallback callback) {
        this.callback = callback;
        // If the first read fails with ExceptionInInitializerError, the flags stay false and the
        // receiver is still registered below, so the next broadcast can still fill them in.
        try {
            refreshNetworkState();
            Logger.i("INetwork", "init first network status by broadcast, network=" + networkConn + ", wifi="
                    + wifiConn + ", mobile=" + mobileConn + ", bluetooth=" + bluetoothConn + ", ethernet="
                    + ethernetConn);
        } catch (ExceptionInInitializerError e) {
            Logger.e("INetwork", "init first network status failed InitializerError", e);
        }
        // The receiver is registered only after the first refresh, so the starting flags are
        // already set when broadcast updates begin.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        BroadcastReceiver receiver = new ConnectivityReceiver();
        AppContext.getContext().registerReceiver(receiver, filter);
    }

    private void refreshNetworkState() {
        ConnectivityManager connManager = SystemUtils.getSysService(Context.CONNECTIVITY_SERVICE,
                ConnectivityManager.class);
        // Without the service the cache keeps its previous values, false at first, and no summary
        // is built, so getNetworkChangeCallbackInfoInner returns null until a refresh succeeds.
        if (connManager == null) {
            return;
        }

        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        boolean netConn = (networkInfo != null && networkInfo.isConnected());
        updateConn(netConn, validateConn(connManager, ConnectivityManager.TYPE_WIFI),
                validateConn(connManager, ConnectivityManager.TYPE_MOBILE),
                validateConn(connManager, ConnectivityManager.TYPE_BLUETOOTH),
                validateConn(connManager, ConnectivityManager.TYPE_ETHERNET));
    }

    /**
     * A null NetworkInfo, as for a type the device lacks, counts as not connected.
     */
    private boolean validateConn(ConnectivityManager connManager, int conntype) {
        NetworkInfo info = connManager.getNetworkInfo(conntype);
        return info != null && info.isConnected();
    }

    /**
     * Replaces all five flags and the summary under the lock, so readers never see a half-updated
     * set; returns true even when nothing differs from the previous state.
     */
    @Override
    public synchronized boolean updateConn(boolean netConn, boolean wifi, boolean mobile, boolean bluetooth,
            boolean ethernet) {
        networkConn = netConn;
        wifiConn = wifi;
        mobileConn = mobile;
        bluetoothConn = bluetooth;
        ethernetConn = ethernet;
        networkChangeCallbackInfo = "Network broadcastInfo: netConn=" + networkConn + ", wifi=" + wifiConn
                + ", mobile=" + mobileConn + ", bluetooth=" + bluetoothConn + ", ethernet=" + ethernetConn
                + ", lastModifiedTime=" + TimeUtils.getCurrentTime("yyyyMMddHHmmss");
        return true;
    }

    @Override
    public synchronized boolean isNetworkConnInner() {
        return networkConn;
    }

    @Override
    public synchronized boolean isWifiConnInner() {
        return wifiConn;
    }

    @Override
    public synchronized boolean isMobileConnInner() {
        return mobileConn;
    }

    @Override
    public synchronized boolean isBluetoothConnInner() {
        return bluetoothConn;
    }

    @Override
    public synchronized boolean isEthernetConnInner() {
        return ethernetConn;
    }

    @Override
    public synchronized String getNetworkChangeCallbackInfoInner() {
        return networkChangeCallbackInfo;
    }

    /**
     * Reads live state instead of the cache and returns false when the service is missing.
     */
    @Override
    public boolean isNetworkConnForce() {
        ConnectivityManager connManager = SystemUtils.getSysService(Context.CONNECTIVITY_SERVICE,
                ConnectivityManager.class);
        if (connManager == null) {
            return false;
        }

        // connectivity 异常需要判空处理
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    @Override
    public boolean isWifiConnForce() {
        ConnectivityManager connManager = SystemUtils.getSysService(Context.CONNECTIVITY_SERVICE,
                ConnectivityManager.class);
        return validateConn(connManager, ConnectivityManager.TYPE_WIFI);
    }

    @Override
    public boolean isMobileConnForce() {
        ConnectivityManager connManager = SystemUtils.getSysService(Context.CONNECTIVITY_SERVICE,
                ConnectivityManager.class);
        return validateConn(connManager, ConnectivityManager.TYPE_MOBILE);
    }

    @Override
    public boolean isBluetoothConnForce() {
        ConnectivityManager connManager = SystemUtils.getSysService(Context.CONNECTIVITY_SERVICE,
                ConnectivityManager.class);
        return validateConn(connManager, ConnectivityManager.TYPE_BLUETOOTH);
    }

    @Override
    public boolean isEthernetForce() {
        ConnectivityManager connManager = SystemUtils.getSysService(Context.CONNECTIVITY_SERVICE,
                ConnectivityManager.class);
        return validateConn(connManager, ConnectivityManager.TYPE_ETHERNET);
    }

    class ConnectivityReceiver extends BroadcastReceiver {
        private ConnectivityReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without an action are ignored, so the callback only fires for
            // connectivity changes.
            if (intent == null || intent.getAction() == null) {
                return;
            }
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                Logger.i("INetwork", "onReceive, networkChangeBroadcast");
                // The refresh must come before the callback, because NetworkStartup.networkChange
                // reads the cached flags through the Inner getters and would otherwise compare
                // against stale values.
                refreshNetworkState();
                callback.networkChange();
                Logger.analyzeHealthReport("INetwork", getNetworkChangeCallbackInfoInner());
            }
        }
    }
}
