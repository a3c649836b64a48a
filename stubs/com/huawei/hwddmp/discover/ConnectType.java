/*
 * Stand-in for the device-to-device SDK's ConnectType (com.huawei.hwddmp.discover): the link over
 * which two devices connect. It travels by ordinal inside ConnectInfo and ConnectAddr.
 */

package com.huawei.hwddmp.discover;

/**
 * Link types of a connection.
 */
public enum ConnectType {
    WIFI,
    P2P,
    BR,
    BLE,
    ERROR
}
