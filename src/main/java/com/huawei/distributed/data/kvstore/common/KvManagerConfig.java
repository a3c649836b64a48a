/*
 * Identifies the caller to KvManagerFactory by a package name plus a UserInfo. The factory sends
 * the config to the service as a parcel and also uses it as the key of its manager cache. equals
 * and hashCode use exactly these two fields, so equal configs share one cached manager. The parcel
 * layout is the UserInfo's parcel followed by the package name string.
 */
package com.huawei.distributed.data.kvstore.common;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * KvManagerConfig
 *
 */
public class KvManagerConfig implements Parcelable {

    /**
     * Creator
     */
    public static final Creator<KvManagerConfig> CREATOR = new Creator<KvManagerConfig>() {
        @Override
        public KvManagerConfig createFromParcel(Parcel in) {
            return new KvManagerConfig(in);
        }

        @Override
        public KvManagerConfig[] newArray(int size) {
            return new KvManagerConfig[size];
        }
    };
    private UserInfo userInfo;
    private String packageName;

    /**
     * KvManagerConfig
     *
     * @param context Context
     */
    public KvManagerConfig(Context context) {
        // A null context leaves both fields null, which isInvalid reports and createKvManager
        // rejects.
        if (context != null) {
            this.packageName = context.getPackageName();
            this.userInfo = new UserInfo();
            this.userInfo.setUserType(UserType.SAME_USER_ID);
        }
    }

    /**
     * isInvalid
     *
     * @return boolean
     */
    public boolean isInvalid() {
        // True when either field is null. A config built from a non-null context is valid until a
        // setter stores null.
        return Objects.isNull(this.packageName) || Objects.isNull(this.userInfo);
    }

    /**
     * KvManagerConfig
     *
     * @param in Parcel
     */
    private KvManagerConfig(Parcel in) {
        this.userInfo = UserInfo.CREATOR.createFromParcel(in);
        this.packageName = in.readString();
    }

    /**
     * getUserInfo
     *
     * @return UserInfo
     */
    public UserInfo getUserInfo() {
        return this.userInfo;
    }

    /**
     * setUserInfo
     *
     * @param userInfo UserInfo
     */
    public void setUserInfo(UserInfo userInfo) {
        // The config is a HashMap key in KvManagerFactory. Changing userInfo or packageName after
        // it is used there changes its hash, so later lookups with it no longer find the cached
        // manager.
        this.userInfo = userInfo;
    }

    /**
     * setPackageName
     *
     * @param packageName String
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * getPackageName
     *
     * @return String
     */
    public String getPackageName() {
        return this.packageName;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other == null || getClass() != other.getClass()) {
            return false;
        } else {
            KvManagerConfig config = (KvManagerConfig)other;
            return !Objects.equals(this.userInfo, config.userInfo) ? false
                : Objects.equals(this.packageName, config.packageName);
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.packageName, this.userInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel output, int flags) {
        // userInfo must be non-null here, so check isInvalid before writing.
        this.userInfo.writeToParcel(output, flags);
        output.writeString(this.packageName);
    }
}
