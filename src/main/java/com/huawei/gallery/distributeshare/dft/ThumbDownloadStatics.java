/*
 * Immutable holder for one thumbnail download measurement: download count, time cost, local and
 * remote device types, and thumb type. StaticsEntry copies all five into a statistics row. The
 * constructor takes them in that order, so swapping two int arguments still compiles but stores
 * the values in the wrong columns.
 */
package com.huawei.gallery.distributeshare.dft;

public class ThumbDownloadStatics {
    private final int mDownloadCount;
    private final int mTimeCost;
    private final int mLocalDeviceType;
    private final int mRemoteDeviceType;
    private final int mThumbType;

    public ThumbDownloadStatics(int downloadCount, int timeCost, int localDeviceType, int remoteDeviceType, int thumbType) {
        this.mDownloadCount = downloadCount;
        this.mTimeCost = timeCost;
        this.mLocalDeviceType = localDeviceType;
        this.mRemoteDeviceType = remoteDeviceType;
        this.mThumbType = thumbType;
    }

    public int getDownloadCount() {
        return this.mDownloadCount;
    }

    public int getTimeCost() {
        return this.mTimeCost;
    }

    public int getLocalDeviceType() {
        return this.mLocalDeviceType;
    }

    public int getRemoteDeviceType() {
        return this.mRemoteDeviceType;
    }

    public int getThumbType() {
        return this.mThumbType;
    }
}
