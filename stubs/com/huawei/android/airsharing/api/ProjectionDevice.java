/*
 * Stand-in for the device's projection (AirSharing) SDK (com.huawei.android.airsharing): a device
 * that the screen may be projected to.
 */

package com.huawei.android.airsharing.api;

/**
 * A device to project to, by its id and name.
 */
public class ProjectionDevice {
    private final String mDeviceId;
    private final String mDeviceName;

    public ProjectionDevice(String deviceId, String deviceName) {
        mDeviceId = deviceId;
        mDeviceName = deviceName;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getDeviceName() {
        return mDeviceName;
    }
}
