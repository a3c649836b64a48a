/*
 * Stand-in for the distributed data SDK's DeviceInfo (com.huawei.distributed.data.kvstore.common): a
 * device as the distributed data service reports it, sent over binder as a Parcelable.
 */

package com.huawei.distributed.data.kvstore.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Id, name, type and network of a device.
 */
public class DeviceInfo implements Parcelable {
    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    private final String mId;
    private final String mName;
    private final String mType;
    private final String mNetworkType;

    public DeviceInfo(String id, String name, String type, String networkType) {
        mId = id;
        mName = name;
        mType = type;
        mNetworkType = networkType;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getType() {
        return mType;
    }

    public String getNetworkType() {
        return mNetworkType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mName);
        dest.writeString(mType);
        dest.writeString(mNetworkType);
    }
}
