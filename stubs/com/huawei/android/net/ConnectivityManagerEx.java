/*
 * Stand-in for the device framework's connectivity helper (com.huawei.android.net
 * .ConnectivityManagerEx), which no registry serves.
 */
package com.huawei.android.net;

import android.net.ConnectivityManager;

/**
 * Connectivity facts of the device framework.
 */
public final class ConnectivityManagerEx {
    private ConnectivityManagerEx() {
    }

    /**
     * Whether the device has a network of the type (ConnectivityManager.TYPE_*): the manager
     * knows no network of a type the device lacks.
     */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkSupported(int networkType, ConnectivityManager manager) {
        return manager != null && manager.getNetworkInfo(networkType) != null;
    }
}
