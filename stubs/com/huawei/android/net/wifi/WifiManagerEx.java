/*
 * Stand-in for the device framework's WifiManagerEx (com.huawei.android.net.wifi), which switches the
 * Wi-Fi low latency mode. Here a platform low latency Wi-Fi lock is held while the mode is on.
 */

package com.huawei.android.net.wifi;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Wi-Fi low latency mode.
 */
public final class WifiManagerEx {
    private static final String LOCK_TAG = "WifiManagerEx:lowLatency";
    private static WifiManager.WifiLock sLowLatencyLock;

    private WifiManagerEx() {
    }

    /**
     * @return 0 when the mode is set, -1 when there is no Wi-Fi manager
     */
    public static synchronized int setWifiLowLatencyMode(Context context, boolean enable) {
        if (context == null) {
            return -1;
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return -1;
        }
        if (sLowLatencyLock == null) {
            sLowLatencyLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_LOW_LATENCY, LOCK_TAG);
            sLowLatencyLock.setReferenceCounted(false);
        }
        if (enable) {
            sLowLatencyLock.acquire();
        } else {
            sLowLatencyLock.release();
        }
        return 0;
    }
}
