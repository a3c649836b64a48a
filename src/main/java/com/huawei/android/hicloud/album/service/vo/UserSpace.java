/*
 * Two long sizes, total and used, passed as a Parcel. There are no setters, so the values come
 * only from the parcel constructor, and a default-constructed instance reports 0 for both.
 */
package com.huawei.android.hicloud.album.service.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The cloud space of the signed-in account, in bytes.
 */
public class UserSpace implements Parcelable {
    /**
     * Android finds this field by name to rebuild a UserSpace through the protected constructor.
     */
    public static final Creator<UserSpace> CREATOR = new Creator<UserSpace>() {
        @Override
        public UserSpace createFromParcel(Parcel in) {
            return new UserSpace(in);
        }

        @Override
        public UserSpace[] newArray(int size) {
            return new UserSpace[size];
        }
    };

    private long totalSpaceSize;

    private long useSpaceSize;

    public UserSpace() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected UserSpace(Parcel in) {
        totalSpaceSize = in.readLong();
        useSpaceSize = in.readLong();
    }

    public long getTotalSpaceSize() {
        return totalSpaceSize;
    }

    public long getUseSpaceSize() {
        return useSpaceSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both are longs. The order, total then used, must match the two readLong calls in the
        // constructor.
        dest.writeLong(totalSpaceSize);
        dest.writeLong(useSpaceSize);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("UserSpace{");
        builder.append("totalSpaceSize=").append(totalSpaceSize);
        builder.append(", useSpaceSize=").append(useSpaceSize);
        return builder.append('}').toString();
    }
}
