/*
 * Immutable holder for one file download measurement: its size, its time cost, and the local and
 * remote device types. StaticsEntry copies all four values into a statistics row that carries its
 * own fixed event id.
 */
package com.huawei.gallery.distributeshare.dft;

public class FileDownloadStatics {
    private final int mFileSize;
    private final int mTimeCost;
    private final int mLocalDeviceType;
    private final int mRemoteDeviceType;

    public FileDownloadStatics(int fileSize, int timeCost, int localDeviceType, int remoteDeviceType) {
        this.mFileSize = fileSize;
        this.mTimeCost = timeCost;
        this.mLocalDeviceType = localDeviceType;
        this.mRemoteDeviceType = remoteDeviceType;
    }

    public int getFileSize() {
        return this.mFileSize;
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
}
