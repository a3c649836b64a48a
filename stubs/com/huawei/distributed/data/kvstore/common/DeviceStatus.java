/*
 * Stand-in for the distributed data SDK's DeviceStatus (com.huawei.distributed.data.kvstore.common):
 * whether a device is online, from the number the distributed data service sends.
 */

package com.huawei.distributed.data.kvstore.common;

/**
 * Online state of a device.
 */
public enum DeviceStatus {
    ONLINE(0),
    OFFLINE(1);

    private final int mStatus;

    DeviceStatus(int status) {
        mStatus = status;
    }

    public int getStatus() {
        return mStatus;
    }

    /**
     * The state of a number; an unknown number counts as offline.
     */
    public static DeviceStatus get(int status) {
        for (DeviceStatus deviceStatus : values()) {
            if (deviceStatus.mStatus == status) {
                return deviceStatus;
            }
        }
        return OFFLINE;
    }
}
