/*
 * Stand-in for the distributed data SDK's DeviceChangeCallback
 * (com.huawei.distributed.data.kvstore.common): what the app hears of devices coming, going and
 * being renamed.
 */

package com.huawei.distributed.data.kvstore.common;

/**
 * Device changes.
 */
public interface DeviceChangeCallback {
    void onChanged(DeviceInfo deviceInfo, DeviceStatus deviceStatus);

    void onDeviceNameChanged(String deviceId, String deviceName);
}
