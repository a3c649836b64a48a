package com.huawei.hwddmp.servicebus;

/**
 * Plain int constants rather than an enum, so route values passed around as ints are not
 * range-checked by this class.
 */
public class RouteType {
    /** Route chosen automatically. */
    public static final int ROUTE_AUTO = 0;

    /** WifiSTA link(IP) between phone and peer device.*/
    public static final int WIFI_STA = 1;

    /** WifiP2P link between phone and peer device. */
    public static final int WIFI_P2P = 2;

    /** BR link. */
    public static final int BT_BR = 3;

    /** BLE link. */
    public static final int BT_BLE = 4;

    /** Loopback link. */
    public static final int LOOPBACK = 5;

    /** Reused WifiP2P link. */
    public static final int WIFI_P2P_REUSE = 6;
}
