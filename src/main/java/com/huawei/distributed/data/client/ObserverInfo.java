package com.huawei.distributed.data.client;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * The wrapping class of observer information
 *
 */
public class ObserverInfo implements Parcelable {
    // groupId, uid and pkgName constitute the only one subscriber together
    private String groupId;

    private Integer uid;

    private String pkgName;

    /**
     * Create a objcet of {@link ObserverInfo} instance.
     *
     * @param groupIdParm group id
     * @param pkgNameParm package name
     */
    public ObserverInfo(String groupIdParm, String pkgNameParm) {
        this.groupId = groupIdParm;
        // uid is always the calling process's uid, whatever the group and package.
        this.uid = android.os.Process.myUid();
        this.pkgName = pkgNameParm;
    }

    /**
     * Create a objcet of {@link ObserverInfo} instance.
     *
     * @param parcel in parcel
     *
     */
    public ObserverInfo(Parcel parcel) {
        // Read order must match writeToParcel: groupId, uid, pkgName.
        groupId = parcel.readString();
        uid = parcel.readInt();
        pkgName = parcel.readString();
    }

    /**
     * Get GroupId.
     *
     * @return string GroupId
     *
     */
    public String getGroupId() {
        return groupId;
    }

    /**
     * Set group id.
     *
     */
    public void setGroupId(String groupIdParm) {
        this.groupId = groupIdParm;
    }

    /**
     * Get uid.
     *
     * @return uid id
     *
     */
    public Integer getUid() {
        return uid;
    }

    /**
     * Set uid.
     *
     */
    public void setUid(Integer uidParm) {
        this.uid = uidParm;
    }

    /**
     * Get package name
     *
     * @return the package name
     *
     */
    public String getPkgName() {
        return pkgName;
    }

    /**
     * Set package name.
     *
     */
    public void setPkgName(String pkgNameParm) {
        this.pkgName = pkgNameParm;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if ((null == obj) || (getClass() != obj.getClass())) {
            return false;
        }
        if (!(obj instanceof ObserverInfo)) {
            return false;
        }
        ObserverInfo that = (ObserverInfo) obj;
        // Two observers are equal when all three fields match. Null fields compare equal to null.
        return Objects.equals(this.groupId, that.groupId) && Objects.equals(this.uid, that.uid)
            && Objects.equals(this.pkgName, that.pkgName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(groupId, uid, pkgName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupId);
        // uid is unboxed here, so it must not be null when parcelled.
        dest.writeInt(uid);
        // A null pkgName is written as "", so it reads back as "" and the copy no longer equals
        // the original.
        dest.writeString(this.pkgName == null ? "" : this.pkgName);
    }

    /**
     * Parcelable creator
     *
     */
    public static final Creator<ObserverInfo> CREATOR = new Creator<ObserverInfo>() {
        @Override
        public ObserverInfo createFromParcel(Parcel source) {
            return new ObserverInfo(source);
        }

        @Override
        public ObserverInfo[] newArray(int size) {
            return new ObserverInfo[size];
        }
    };
}
