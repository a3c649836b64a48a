/*
 * Stand-in for the projection (AirSharing) SDK's ReflectWifiDisplayStatus
 * (com.huawei.android.airsharing.reflect): a wrapper of the platform's hidden Wi-Fi display status
 * object, null when none could be read.
 */

package com.huawei.android.airsharing.reflect;

/**
 * The Wi-Fi display status object, reached through reflection.
 */
public class ReflectWifiDisplayStatus {
    private final Object mWifiDisplayStatus;

    public ReflectWifiDisplayStatus(Object wifiDisplayStatus) {
        mWifiDisplayStatus = wifiDisplayStatus;
    }
}
