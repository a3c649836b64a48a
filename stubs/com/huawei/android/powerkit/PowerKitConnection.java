/*
 * Stand-in for the device power kit's PowerKitConnection (com.huawei.android.powerkit): told when
 * the kit's service connects and disconnects.
 */

package com.huawei.android.powerkit;

/**
 * Connection callbacks of the power kit.
 */
public interface PowerKitConnection {
    void onServiceConnected();

    void onServiceDisconnected();
}
