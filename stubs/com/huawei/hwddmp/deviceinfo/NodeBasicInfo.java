/*
 * Stand-in for the device-to-device SDK's NodeBasicInfo (com.huawei.hwddmp.deviceinfo): a network
 * node as the device monitor service reports it, sent over binder as a Parcelable.
 */

package com.huawei.hwddmp.deviceinfo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Network id and name of a node.
 */
public class NodeBasicInfo implements Parcelable {
    public static final Creator<NodeBasicInfo> CREATOR = new Creator<NodeBasicInfo>() {
        @Override
        public NodeBasicInfo createFromParcel(Parcel in) {
            return new NodeBasicInfo(in);
        }

        @Override
        public NodeBasicInfo[] newArray(int size) {
            return new NodeBasicInfo[size];
        }
    };

    private final String mNetworkId;
    private final String mDeviceName;

    NodeBasicInfo(Parcel in) {
        mNetworkId = in.readString();
        mDeviceName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mNetworkId);
        dest.writeString(mDeviceName);
    }
}
