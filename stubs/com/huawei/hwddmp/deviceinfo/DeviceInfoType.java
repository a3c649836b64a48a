/*
 * Stand-in for the device-to-device SDK's DeviceInfoType (com.huawei.hwddmp.deviceinfo): which piece
 * of a device's information changed, sent over binder as a Parcelable.
 */

package com.huawei.hwddmp.deviceinfo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The kind of a device information change.
 */
public class DeviceInfoType implements Parcelable {
    public static final Creator<DeviceInfoType> CREATOR = new Creator<DeviceInfoType>() {
        @Override
        public DeviceInfoType createFromParcel(Parcel in) {
            return new DeviceInfoType(in.readInt());
        }

        @Override
        public DeviceInfoType[] newArray(int size) {
            return new DeviceInfoType[size];
        }
    };

    private final int mType;

    public DeviceInfoType(int type) {
        mType = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mType);
    }
}
