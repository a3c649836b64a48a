/*
 * Describes one receiver of a shared album as a mutable bean that is passed around as a Parcel.
 * Every field has a getter and a setter. A sender fills the object with setters and calls
 * writeToParcel, and the other side gets a copy through CREATOR and the protected constructor. The
 * nine fields travel in a fixed order: three strings, two ints, three strings and a long. Both
 * halves of that order live in this class and must change together.
 */
package com.huawei.android.hicloud.album.service.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One receiver of a shared album and the state of the invitation sent to it.
 */
public class ShareReceiverData implements Parcelable {
    /**
     * CREATOR is the static field the Android parcel code finds by name. Without it, reading this
     * type from a parcel fails. newArray only allocates, leaving every slot null.
     */
    public static final Creator<ShareReceiverData> CREATOR = new Creator<ShareReceiverData>() {
        @Override
        public ShareReceiverData createFromParcel(Parcel in) {
            return new ShareReceiverData(in);
        }

        @Override
        public ShareReceiverData[] newArray(int size) {
            return new ShareReceiverData[size];
        }
    };

    private String receiverId;

    private String receiverAcc;

    private String receiverName;

    /**
     * status and privilege are plain ints that are not checked here, so any value a setter
     * receives is parceled as it is.
     */
    private int status;

    private int privilege;

    private String shareId;

    private String headPictureLocalPath;

    private String headPictureURL;

    /**
     * Written as a long. Reading it back with readInt would misread it, and any field later added
     * after it would be misread too.
     */
    private long lastUpdatePicTime;

    public ShareReceiverData() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected ShareReceiverData(Parcel in) {
        receiverId = in.readString();
        receiverAcc = in.readString();
        receiverName = in.readString();
        // The two ints come right after the three strings. Swapping this read with a neighbour
        // would misalign the parcel and corrupt every later field.
        status = in.readInt();
        privilege = in.readInt();
        shareId = in.readString();
        headPictureLocalPath = in.readString();
        headPictureURL = in.readString();
        lastUpdatePicTime = in.readLong();
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getReceiverAcc() {
        return receiverAcc;
    }

    public void setReceiverAcc(String receiverAcc) {
        this.receiverAcc = receiverAcc;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPrivilege() {
        return privilege;
    }

    public void setPrivilege(int privilege) {
        this.privilege = privilege;
    }

    public String getShareId() {
        return shareId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public String getHeadPictureLocalPath() {
        return headPictureLocalPath;
    }

    public void setHeadPictureLocalPath(String headPictureLocalPath) {
        this.headPictureLocalPath = headPictureLocalPath;
    }

    public String getHeadPictureURL() {
        return headPictureURL;
    }

    public void setHeadPictureURL(String headPictureURL) {
        this.headPictureURL = headPictureURL;
    }

    public long getLastUpdatePicTime() {
        return lastUpdatePicTime;
    }

    public void setLastUpdatePicTime(long lastUpdatePicTime) {
        this.lastUpdatePicTime = lastUpdatePicTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings are allowed here: Parcel.writeString records null, and readString returns
        // null on the other side.
        dest.writeString(receiverId);
        dest.writeString(receiverAcc);
        dest.writeString(receiverName);
        dest.writeInt(status);
        dest.writeInt(privilege);
        dest.writeString(shareId);
        dest.writeString(headPictureLocalPath);
        dest.writeString(headPictureURL);
        dest.writeLong(lastUpdatePicTime);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("ShareReceiverData{");
        // String fields are wrapped in quotes, so a null one prints as 'null' and an empty one as
        // ''.
        builder.append("receiverId='").append(receiverId).append('\'');
        builder.append(", receiverAcc='").append(receiverAcc).append('\'');
        builder.append(", receiverName='").append(receiverName).append('\'');
        builder.append(", status=").append(status);
        builder.append(", privilege=").append(privilege);
        builder.append(", shareId='").append(shareId).append('\'');
        builder.append(", headPictureLocalPath='").append(headPictureLocalPath).append('\'');
        builder.append(", headPictureURL='").append(headPictureURL).append('\'');
        builder.append(", lastUpdatePicTime=").append(lastUpdatePicTime);
        return builder.append('}').toString();
    }
}
