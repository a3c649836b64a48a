/*
 * Parcelable wrapper around a list of DeviceInfo. The layout is FLAG (1), then the count, then for
 * each item FLAG followed by the item's own parcel. A null or empty list is written as a single
 * -1, and the Parcel constructor reads the same layout back.
 */
package com.huawei.distributed.data.kvstore.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * DeviceInfoList
 */
public class DeviceInfoList implements Parcelable {
    private static final int FLAG = 1;

    public static final Creator<DeviceInfoList> CREATOR = new Creator<DeviceInfoList>() {
        @Override
        public DeviceInfoList createFromParcel(Parcel in) {
            return new DeviceInfoList(in);
        }

        @Override
        public DeviceInfoList[] newArray(int size) {
            return new DeviceInfoList[size];
        }
    };

    private List<DeviceInfo> deviceInfoList = new ArrayList<>();

    public DeviceInfoList() {
    }

    /**
     * DeviceInfoList(Parcel in)
     *
     * @param in Parcel
     */
    private DeviceInfoList(Parcel in) {
        if (in.readInt() == -1) {
            return;
        }
        int length = in.readInt();
        // A count outside 0 to 512 (8 * 64) is ignored without reading any items. The list then
        // keeps its initial empty value.
        if (length >= 0 && length <= 8 * 64) {
            this.deviceInfoList = new ArrayList<>();
            DeviceInfo data;
            for (int i = 0; i < length; ++i) {
                // A missing per-item FLAG stops reading and keeps the items read so far. For
                // example, a count of 3 with a bad second flag gives a one-item list.
                if (in.readInt() != FLAG) {
                    return;
                }
                data = DeviceInfo.CREATOR.createFromParcel(in);
                // Items the creator returns as null are dropped, so the list can be shorter than
                // the count.
                if (data != null) {
                    this.deviceInfoList.add(data);
                }
            }
        }
    }

    /**
     * Keeps the caller's list by reference.
     */
    public DeviceInfoList(List<DeviceInfo> deviceInfoList) {
        this.deviceInfoList = deviceInfoList;
    }

    /**
     * getDeviceInfoList
     *
     * @return List
     */
    public List<DeviceInfo> getDeviceInfoList() {
        return deviceInfoList;
    }

    /**
     * setDeviceInfoList
     *
     * @param deviceInfoList List
     */
    public void setDeviceInfoList(List<DeviceInfo> deviceInfoList) {
        this.deviceInfoList = deviceInfoList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel output, int flags) {
        if (Objects.isNull(this.deviceInfoList) || this.deviceInfoList.size() == 0) {
            output.writeInt(-1);
            return;
        }
        output.writeInt(FLAG);
        output.writeInt(this.deviceInfoList.size());
        for (DeviceInfo deviceInfo : this.deviceInfoList) {
            output.writeInt(FLAG);
            deviceInfo.writeToParcel(output, flags);
        }
    }
}
