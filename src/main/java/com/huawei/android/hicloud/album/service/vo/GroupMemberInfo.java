/*
 * Carries one group member's user id, display name, avatar image path and join time as a plain
 * value object that can be passed between Android components as a Parcelable. Values come from the
 * full constructor or the setters with no validation, so any of the three strings may be null, and
 * joinTime is kept as text without parsing. The Parcel constructor, reached through CREATOR, must
 * read fields in the same order writeToParcel writes them: the long user id first, then the three
 * strings.
 */
package com.huawei.android.hicloud.album.service.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 群成员信息
 */
public class GroupMemberInfo implements Parcelable {

    /**
     * 用户的UserID
     */
    private long userId;

    /**
     * 显示名称
     */
    private String displayName;

    /**
     * 头像的imgPath
     */
    private String imagePath;

    /**
     * 加入时间
     */
    private String joinTime;

    public GroupMemberInfo() {
    }

    public GroupMemberInfo(long userId, String displayName, String imagePath, String joinTime) {
        this.userId = userId;
        this.displayName = displayName;
        this.imagePath = imagePath;
        this.joinTime = joinTime;
    }

    /**
     * Field order here mirrors writeToParcel; reordering either side would shift values into the
     * wrong fields.
     */
    protected GroupMemberInfo(Parcel in) {
        userId = in.readLong();
        displayName = in.readString();
        imagePath = in.readString();
        joinTime = in.readString();
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public long getUserId() {
        return userId;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getJoinTime() {
        return joinTime;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setJoinTime(String joinTime) {
        this.joinTime = joinTime;
    }

    @Override
    public String toString() {
        // Display names, image paths and join times are wrapped in single quotes, so a null value
        // prints as 'null'.
        final StringBuilder sb = new StringBuilder("GroupMemberInfo{");
        sb.append("userId=").append(userId);
        sb.append(", displayName='").append(displayName).append('\'');
        sb.append(", imagePath='").append(imagePath).append('\'');
        sb.append(", joinTime='").append(joinTime).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the user id as a long before the three strings, the layout the Parcel constructor
     * expects.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeString(displayName);
        dest.writeString(imagePath);
        dest.writeString(joinTime);
    }

    /**
     * Android uses this to rebuild members from a Parcel and to size arrays of them.
     */
    public static final Creator<GroupMemberInfo> CREATOR = new Creator<GroupMemberInfo>() {
        @Override
        public GroupMemberInfo createFromParcel(Parcel in) {
            return new GroupMemberInfo(in);
        }

        @Override
        public GroupMemberInfo[] newArray(int size) {
            return new GroupMemberInfo[size];
        }
    };
}
