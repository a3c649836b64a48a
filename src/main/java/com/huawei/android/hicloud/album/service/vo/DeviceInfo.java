/*
 * Moves two device strings between processes as a Parcelable: writeToParcel writes wiseDevType and
 * then wiseProdId, and the Parcel constructor, which CREATOR calls, reads them back in that order.
 * There are no setters, so the values come only from a parcel, and the no-argument constructor
 * leaves both null.
 */
package com.huawei.android.hicloud.album.service.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A device of the signed-in account, as the cloud lists it.
 */
public class DeviceInfo implements Parcelable {
    /**
     * Android reads this public static field by name to unmarshal instances and arrays.
     */
    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    private String wiseDevType;

    private String wiseProdId;

    public DeviceInfo() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected DeviceInfo(Parcel in) {
        wiseDevType = in.readString();
        wiseProdId = in.readString();
    }

    public String getWiseDevType() {
        return wiseDevType;
    }

    public String getWiseProdId() {
        return wiseProdId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(wiseDevType);
        dest.writeString(wiseProdId);
    }

    @Override
    public String toString() {
        // A null field prints as 'null' within the quotes, the same as the text null.
        StringBuilder builder = new StringBuilder("DeviceInfo{");
        builder.append("wiseDevType='").append(wiseDevType).append('\'');
        builder.append(", wiseProdId='").append(wiseProdId).append('\'');
        return builder.append('}').toString();
    }
}
