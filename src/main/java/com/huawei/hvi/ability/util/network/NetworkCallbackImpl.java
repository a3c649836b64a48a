/*
 * Tracks the device's connection state through a ConnectivityManager network callback instead of
 * broadcasts, and caches five flags. The constructor seeds the flags from the active network's
 * capabilities, registers networkCallback with a default network request, and signs up with
 * TraversalManager for foreground events. Each callback event overwrites the flags through
 * updateConn. It then posts to a main-looper handler that calls callback.networkChange, and logs
 * the summary. Both the "Inner" and the "Force" getters return the cached flags. On return to the
 * foreground the class re-reads the active network and, if the state differs, notifies and
 * registers the callback again.
 */
package com.huawei.hvi.ability.util.network;

import static android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.ConnectivityManager.NetworkCallback;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.hvi.ability.component.log.Logger;
import com.huawei.hvi.ability.util.SystemUtils;
import com.huawei.hvi.ability.util.TimeUtils;
import com.huawei.hvi.ability.util.TraversalManager;

@Deprecated
public class NetworkCallbackImpl implements TraversalManager.OnTaskListener, INetwork {

    private boolean networkConn;

    private boolean wifiConn;

    private boolean mobileConn;

    private boolean bluetoothConn;

    private boolean ethernetConn;

    private String networkChangeCallbackInfo;

    /**
     * Posts every change to the main thread, so networkChange runs there whatever thread the
     * network callback uses; the message content is ignored.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            NetworkCallbackImpl.this.callback.networkChange();
        }
    };

    INetworkChangeCallback callback;

    public NetworkCallbackImpl(INetworkChangeCallback callback) {
        this.callback = callback;

        ConnectivityManager connManager = SystemUtils.getSysService(Context.CONNECTIVITY_SERVICE,
                ConnectivityManager.class);
        // Without the service, no callback is registered and the class is not added to
        // TraversalManager, so the flags stay false and the summary stays null.
        if (connManager == null) {
            return;
        }
        initFirstNetworkState(connManager);
        // Instance field initializers run before the constructor body, so networkCallback is
        // already set here even though it is declared below.
        connManager.requestNetwork(new NetworkRequest.Builder().build(), networkCallback);
        TraversalManager.getInstance().addOnTaskListener(this);

    }

    private NetworkCallback networkCallback = new NetworkCallback() {

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            Logger.i("INetwork", "onReceive, onLost " + network);
            updateConn(false, false, false, false, false);
            handler.sendEmptyMessage(0);
            Logger.analyzeHealthReport("INetwork", getNetworkChangeCallbackInfoInner());
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
            Logger.i("INetwork", "onReceive, onCapabilitiesChanged " + network);
            // Connectivity here means the network declares the INTERNET capability; transports are
            // read from the same capabilities object.
            boolean netConn = networkCapabilities.hasCapability(NET_CAPABILITY_INTERNET);
            boolean wifi = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
            boolean mobile = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
            boolean bluetooth = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH);
            boolean ethernet = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
            updateConn(netConn, wifi, mobile, bluetooth, ethernet);
            // Posted even when nothing changed; NetworkStartup.networkChange then compares the
            // transport flags itself and skips listeners when they are equal.
            handler.sendEmptyMessage(0);
            Logger.analyzeHealthReport("INetwork", getNetworkChangeCallbackInfoInner());
        }
    };

    private void initFirstNetworkState(ConnectivityManager connManager) {
        NetworkCapabilities networkCapabilities = connManager.getNetworkCapabilities(connManager.getActiveNetwork());
        // With no active network capabilities the flags keep their false defaults.
        if (networkCapabilities == null) {
            return;
        }
        boolean netConn = networkCapabilities.hasCapability(NET_CAPABILITY_INTERNET);
        boolean wifi = validateConn(networkCapabilities, NetworkCapabilities.TRANSPORT_WIFI);
        boolean mobile = validateConn(networkCapabilities, NetworkCapabilities.TRANSPORT_CELLULAR);
        boolean bluetooth = validateConn(networkCapabilities, NetworkCapabilities.TRANSPORT_BLUETOOTH);
        boolean ethernet = validateConn(networkCapabilities, NetworkCapabilities.TRANSPORT_ETHERNET);
        updateConn(netConn, wifi, mobile, bluetooth, ethernet);
        Logger.i("INetwork", "init first network status by callback, network=" + netConn + ", wifi=" + wifi
                + ", mobile=" + mobile + ", bluetooth=" + bluetooth + ", ethernet=" + ethernet);
    }

    @Override
    public synchronized boolean updateConn(boolean netConn, boolean wifi, boolean mobile, boolean bluetooth,
            boolean ethernet) {
        // Reports whether any of the five flags differs. For example, going from all false to
        // Wi-Fi and internet true returns true, and repeating the same values returns false.
        boolean changed = false;
        if (networkConn != netConn || wifiConn != wifi || mobileConn != mobile || bluetoothConn != bluetooth
                || ethernetConn != ethernet) {
            changed = true;
        }
        networkConn = netConn;
        wifiConn = wifi;
        mobileConn = mobile;
        bluetoothConn = bluetooth;
        ethernetConn = ethernet;
        // The summary also records the SDK level, to tell these entries apart from the broadcast
        // variant's.
        networkChangeCallbackInfo = "Network callbackInfo: netConn=" + networkConn + ", SDK_VERSION="
                + Build.VERSION.SDK_INT + ", cell=" + mobileConn + ", wifi=" + wifiConn + ", bluetooth="
                + bluetoothConn + ", ethernet=" + ethernetConn + ", lastModifyTime:"
                + TimeUtils.getCurrentTime("yyyyMMddHHmmss");
        return changed;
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
    public synchronized String getNetworkChangeCallbackInfoInner() {
        return networkChangeCallbackInfo;
    }

    @Override
    public synchronized boolean isNetworkConnInner() {
        return networkConn;
    }

    @Override
    public synchronized boolean isEthernetConnInner() {
        return ethernetConn;
    }

    /**
     * Null capabilities count as no transport.
     */
    private boolean validateConn(NetworkCapabilities networkCapabilities, int type) {
        return networkCapabilities != null && networkCapabilities.hasTransport(type);
    }

    /**
     * The Force getters return the same cache as the Inner ones; here no live query is made.
     */
    @Override
    public synchronized boolean isNetworkConnForce() {
        return networkConn;
    }

    @Override
    public synchronized boolean isWifiConnForce() {
        return wifiConn;
    }

    @Override
    public synchronized boolean isMobileConnForce() {
        return mobileConn;
    }

    @Override
    public synchronized boolean isBluetoothConnForce() {
        return bluetoothConn;
    }

    @Override
    public synchronized boolean isEthernetForce() {
        return ethernetConn;
    }

    @Override
    public void switchToForeground(Activity activity) {
        Logger.d("INetwork", "switchToForeground");
        // When the switch forbids monitoring, the cache is left as it is and nothing is
        // re-registered.
        if (!callback.canMonitorNetwork()) {
            Logger.w("INetwork", "switchToForeground, can not monitor network");
            return;
        }
        ConnectivityManager connManager = SystemUtils.getSysService(Context.CONNECTIVITY_SERVICE,
                ConnectivityManager.class);
        if (connManager == null) {
            Logger.w("INetwork", "switchToForeground null connManager");
            return;
        }
        NetworkCapabilities networkCapabilities = connManager.getNetworkCapabilities(connManager.getActiveNetwork());
        if (networkCapabilities == null) {
            Logger.i("INetwork", "switchToForeground null networkCapabilities");
            return;
        }
        boolean netConn = networkCapabilities.hasCapability(NET_CAPABILITY_INTERNET);
        boolean wifi = validateConn(networkCapabilities, NetworkCapabilities.TRANSPORT_WIFI);
        boolean mobile = validateConn(networkCapabilities, NetworkCapabilities.TRANSPORT_CELLULAR);
        boolean bluetooth = validateConn(networkCapabilities, NetworkCapabilities.TRANSPORT_BLUETOOTH);
        boolean ethernet = validateConn(networkCapabilities, NetworkCapabilities.TRANSPORT_ETHERNET);
        boolean isChange = updateConn(netConn, wifi, mobile, bluetooth, ethernet);
        // Only on a real difference: listeners are notified through the main looper and the
        // network is requested again with the same callback, after unregistering it.
        if (isChange) {
            handler.sendEmptyMessage(0);
            Logger.i("INetwork", "retry requestNetwork");
            connManager.unregisterNetworkCallback(networkCallback);
            connManager.requestNetwork(new NetworkRequest.Builder().build(), networkCallback);
        }
    }

    /**
     * Nothing happens on background; the network callback stays registered.
     */
    @Override
    public void switchToBackground(Activity activity) {

    }
}
