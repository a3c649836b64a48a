/*
 * Stand-in for the device power kit's Sink (com.huawei.android.powerkit): the listener interface
 * that the kit reports power states and over-use to.
 */

package com.huawei.android.powerkit;

/**
 * Receives the power kit's reports.
 */
public interface Sink {
    void onStateChanged(int power, int display, int status, String hwPrivateData, int reserve);

    void onPowerOverUsing(String pkgName, int resourceType, long durringTime, long limitedTime,
            String limitedReason);
}
