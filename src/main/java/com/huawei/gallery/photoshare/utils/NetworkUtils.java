/*
 * Answers whether the device currently has Wi-Fi, mobile or any usable network, and whether it
 * lacks mobile support entirely. Each public check fetches ConnectivityManager from the
 * application context and returns false if the context is null or the service is missing. On API
 * 23 and later the checks share getNetConnectStatus, which sorts the active network by its
 * capabilities into one of three status strings. On older releases they read the active
 * NetworkInfo instead. The isNetworkConnected overloads delegate to isNetworkAvailable, and the
 * sync-strategy variant does so only for two strategy values.
 */
package com.huawei.gallery.photoshare.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.android.net.ConnectivityManagerEx;

public class NetworkUtils {
    private static final String TAG = LogTags.getAppTag(NetworkUtils.class.getSimpleName());

    // net status
    private static final String MOBILE_NET_CONNECTED = "mobileNetConnected";

    /**
     * These status strings are sentinels produced by getNetConnectStatus and matched with equals;
     * only their being distinct matters.
     */
    private static final String NO_NET_CONNECTED = "noNetConnected";

    private static final String WIFI_CONNECTED = "wifiConnected";

    private NetworkUtils() {
    }

    /**
     * Check device has connected wifi network
     *
     * @param context context
     * @return Whether the wifi network is available
     */
    public static boolean isWifiConnected(Context context) {
        if (context == null) {
            return false;
        }

        Object currentManager = context.getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // The instanceof test also rejects a null service, so a missing manager means not
        // connected.
        if (!(currentManager instanceof ConnectivityManager)) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) currentManager;
        boolean isWifi = false;
        // API 23+ path: Wi-Fi is reported only when the active network has internet capability and
        // a Wi-Fi transport, so a Wi-Fi link without internet capability gives false.
        if (isBuildVersionAbove23()) {
            isWifi = WIFI_CONNECTED.equals(getNetConnectStatus(connectivityManager));
        } else {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // Legacy path: the active network must be present, available and of type TYPE_WIFI.
            isWifi = networkInfo != null && networkInfo.isAvailable()
                    && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        }
        return isWifi;
    }

    /**
     * True only when a ConnectivityManager is obtained and ConnectivityManagerEx reports
     * TYPE_MOBILE as unsupported; a null context or missing service gives false.
     */
    public static boolean isWifiOnly(Context context) {
        boolean isWifiOnly = false;
        if (context == null) {
            return isWifiOnly;
        }

        Object service = context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityManager connectivityManager = null;
        if (service instanceof ConnectivityManager) {
            connectivityManager = (ConnectivityManager) service;
        }
        if (connectivityManager != null && !ConnectivityManagerEx
                .isNetworkSupported(ConnectivityManager.TYPE_MOBILE, connectivityManager)) {
            isWifiOnly = true;
        }
        return isWifiOnly;
    }

    /**
     * Check the Mobile network is available
     *
     * @param context context
     * @return Whether the mobile network is available
     */
    public static boolean isMobileNetConnected(Context context) {
        if (context == null) {
            return false;
        }

        Object currentManager = context.getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (!(currentManager instanceof ConnectivityManager)) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) currentManager;
        boolean isMobile = false;
        if (isBuildVersionAbove23()) {
            // getNetworkType maps every non-Wi-Fi transport to the mobile status, so an
            // internet-capable Ethernet network also counts as mobile here.
            isMobile = MOBILE_NET_CONNECTED.equals(getNetConnectStatus(connectivityManager));
        } else {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            isMobile = networkInfo != null && networkInfo.isAvailable()
                    && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
        }
        return isMobile;
    }

    /**
     * Checking the devices network is available.
     *
     * @param context a context
     * @return boolean true if network is available
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            GalleryLog.debug(TAG, "isNetworkAvailable: CONTEXT is NULL!");
            return false;
        }

        NetworkInfo networkInfo = null;
        Object currentManager = context.getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (!(currentManager instanceof ConnectivityManager)) {
            GalleryLog.debug(TAG, "isNetworkAvailable: networkInfo is NULL!");
            return false;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) currentManager;
        boolean isNetwork = false;
        if (isBuildVersionAbove23()) {
            // Any status other than no-connection means true, whatever the transport. The early
            // return means the legacy block below runs only before API 23.
            isNetwork = !NO_NET_CONNECTED.equals(getNetConnectStatus(connectivityManager));
            return isNetwork;
        }

        networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            GalleryLog.debug(TAG, "isNetworkAvailable: networkInfo is NULL!");
            return false;
        }

        // On older releases isAvailable, not isConnected, decides the result.
        boolean isNetAvailable = networkInfo.isAvailable();
        if (!isNetAvailable) {
            GalleryLog.debug(TAG, "isNetworkAvailable: isNetAvailable is false!");
        }
        return isNetAvailable;
    }

    /**
     * The check includes API 23 itself, the level where getActiveNetwork, used on the new path,
     * became available.
     */
    private static boolean isBuildVersionAbove23() {
        return Build.VERSION.SDK_INT >= 23;
    }

    /**
     * Each failed step (no active network, no capabilities, no internet capability) collapses to
     * NO_NET_CONNECTED; only an internet-capable active network reaches the transport check.
     */
    private static String getNetConnectStatus(ConnectivityManager connectivityManager) {
        Network network = connectivityManager.getActiveNetwork();
        if (network == null) {
            GalleryLog.debug(TAG, "hasNetConnect : network is NULL!");
            return NO_NET_CONNECTED;
        }
        NetworkCapabilities networkCapabilities = connectivityManager
                .getNetworkCapabilities(network);
        if (networkCapabilities == null) {
            GalleryLog.debug(TAG, "hasNetConnect : networkCapabilities is NULL!");
            return NO_NET_CONNECTED;
        }
        if (!networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            GalleryLog.debug(TAG, "hasNetConnect : no mobileNet or wifi connected");
            return NO_NET_CONNECTED;
        }
        return getNetworkType(networkCapabilities);
    }

    /**
     * Wi-Fi wins even if other transports are also present, and anything else is reported as
     * mobile.
     */
    private static String getNetworkType(NetworkCapabilities networkCapabilities) {
        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            GalleryLog.debug(TAG, "checkNetworkType is wifi");
            return WIFI_CONNECTED;
        }
        GalleryLog.debug(TAG, "checkNetworkType is mobileNet");
        return MOBILE_NET_CONNECTED;
    }

    /**
     * Check the device is connected to network.
     * 
     * @param context context
     * @param syncControll sync strategy
     * @return whether the network is connected
     */
    public static boolean isNetworkConnected(Context context, int syncControll) {
        // only sync strategies 17 and 18 depend on the network state
        if (syncControll == 18
                || syncControll == 17) {
            return isNetworkConnected(context);
        }
        // Every other strategy value reports connected without touching connectivity, so strategy
        // 0 returns true even with a null context.
        return true;
    }

    /**
     * Check the device is connected to network
     * 
     * @param context context
     * @return whether the network is connected
     */
    public static boolean isNetworkConnected(Context context) {
        // Same result as isNetworkAvailable, including false for a null context.
        return isNetworkAvailable(context);
    }
}
