/*
 * Stand-in for the device-to-device SDK's DeviceInfoExternal (com.huawei.hwddmp.deviceinfo): a
 * device as the device monitor service reports it, sent over binder as a Parcelable. No such service
 * runs here, so the only instance the app sees is the empty local fallback.
 */

package com.huawei.hwddmp.deviceinfo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Id, name and type of a device.
 */
public class DeviceInfoExternal implements Parcelable {
    public static final Creator<DeviceInfoExternal> CREATOR = new Creator<DeviceInfoExternal>() {
        @Override
        public DeviceInfoExternal createFromParcel(Parcel in) {
            return new DeviceInfoExternal(in);
        }

        @Override
        public DeviceInfoExternal[] newArray(int size) {
            return new DeviceInfoExternal[size];
        }
    };

    private String mDeviceId = "";
    private String mDeviceName = "";
    private String mDeviceType = "";

    public DeviceInfoExternal() {
    }

    DeviceInfoExternal(Parcel in) {
        mDeviceId = in.readString();
        mDeviceName = in.readString();
        mDeviceType = in.readString();
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDeviceId);
        dest.writeString(mDeviceName);
        dest.writeString(mDeviceType);
    }
}
