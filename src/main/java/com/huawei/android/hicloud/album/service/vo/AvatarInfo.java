/*
 * Moves a user's id, nick name and picture address between processes as a Parcelable:
 * writeToParcel writes the three strings in order, and the Parcel constructor, reached through
 * CREATOR, reads them in the same order. Any of them may be null, because writeString and
 * readString carry null through unchanged.
 */
package com.huawei.android.hicloud.album.service.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The account picture and nick name of a user the gallery asked the cloud about.
 */
public class AvatarInfo implements Parcelable {
    /**
     * Android finds this public static field by name when it rebuilds an AvatarInfo or an array of
     * them.
     */
    public static final Creator<AvatarInfo> CREATOR = new Creator<AvatarInfo>() {
        @Override
        public AvatarInfo createFromParcel(Parcel in) {
            return new AvatarInfo(in);
        }

        @Override
        public AvatarInfo[] newArray(int size) {
            return new AvatarInfo[size];
        }
    };

    private String userId;

    private String nickName;

    private String headPictureURL;

    public AvatarInfo() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected AvatarInfo(Parcel in) {
        userId = in.readString();
        nickName = in.readString();
        headPictureURL = in.readString();
    }

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadPictureURL() {
        return headPictureURL;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(nickName);
        dest.writeString(headPictureURL);
    }

    @Override
    public String toString() {
        // Prints every field. A null one shows as 'null' in quotes, so the log can't tell null
        // from that text.
        StringBuilder builder = new StringBuilder("AvatarInfo{");
        builder.append("userId='").append(userId).append('\'');
        builder.append(", nickName='").append(nickName).append('\'');
        builder.append(", headPictureURL='").append(headPictureURL).append('\'');
        return builder.append('}').toString();
    }
}
