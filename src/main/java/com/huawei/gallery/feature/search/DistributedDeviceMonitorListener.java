/*
 * Callback that reports a device count through onListDevices.
 */
package com.huawei.gallery.feature.search;

public interface DistributedDeviceMonitorListener {
    void onListDevices(int count);
}
