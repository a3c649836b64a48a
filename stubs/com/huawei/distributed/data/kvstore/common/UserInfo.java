/*
 * Stand-in for the distributed data SDK's UserInfo (com.huawei.distributed.data.kvstore.common): the
 * user part of a key-value store manager's config, sent over binder as a Parcelable.
 */

package com.huawei.distributed.data.kvstore.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * The user of a store manager.
 */
public class UserInfo implements Parcelable {
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            UserInfo userInfo = new UserInfo();
            int type = in.readInt();
            userInfo.mUserType = type < 0 ? null : UserType.values()[type];
            return userInfo;
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    private UserType mUserType;

    public void setUserType(UserType userType) {
        mUserType = userType;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof UserInfo && ((UserInfo) obj).mUserType == mUserType;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mUserType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mUserType == null ? -1 : mUserType.ordinal());
    }
}
