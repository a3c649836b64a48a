/*
 * Immutable statistics record for a soft-link run: the number of links created, the time cost, and
 * the local and remote device types. Unlike the error classes, it does not extend DistributedError
 * and carries no event id or error code.
 */
package com.huawei.gallery.distributeshare.dft;

public class CreateSoftLinkStatics {
    private final int mCreateCount;
    private final int mTimeCost;
    private final int mLocalDeviceType;
    private final int mRemoteDeviceType;

    public CreateSoftLinkStatics(int createCount,
            int timeCost, int localDeviceType,
            int remoteDeviceType) {
        mCreateCount = createCount;
        mTimeCost = timeCost;
        mLocalDeviceType = localDeviceType;
        mRemoteDeviceType = remoteDeviceType;
    }

    public int getCreateCount() {
        return mCreateCount;
    }

    public int getTimeCost() {
        return mTimeCost;
    }

    public int getLocalDeviceType() {
        return mLocalDeviceType;
    }

    public int getRemoteDeviceType() {
        return mRemoteDeviceType;
    }
}
