/*
 * Moves one shared album and its receiver list through a Parcel, with a getter and a setter for
 * every field. writeToParcel writes sixteen fields in a fixed order, using writeTypedList for the
 * receivers and writeStringList for the thumbnail paths. The Parcel constructor reads them with
 * createTypedArrayList and createStringArrayList at the same positions. flversion starts at -1 in
 * a new object, while a rebuilt object takes whatever value was written.
 */
package com.huawei.android.hicloud.album.service.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A shared album: its owner, its receivers and the counts the cloud keeps for it.
 */
public class ShareAlbumData implements Parcelable {
    public static final Creator<ShareAlbumData> CREATOR = new Creator<ShareAlbumData>() {
        @Override
        public ShareAlbumData createFromParcel(Parcel in) {
            return new ShareAlbumData(in);
        }

        @Override
        public ShareAlbumData[] newArray(int size) {
            return new ShareAlbumData[size];
        }
    };

    private String shareId;

    private String shareName;

    private String ownerId;

    private String ownerAcc;

    /**
     * The getter returns, and the setter stores, this very list, so changes a caller makes to it
     * show in this object and in what writeToParcel writes.
     */
    private List<ShareReceiverData> receiverList;

    private int type;

    private int countNum;

    private List<String> localThumbPath;

    private String resource;

    private long createTime;

    private String source;

    private String privilege;

    private long totalSize;

    /**
     * Version of the file list; -1 while no list was ever synchronized.
     */
    private long flversion = -1;

    private String expandString;

    private int onlyFrdCanBeShared;

    /**
     * Keeps the flversion initializer of -1; every other number starts at 0 and every reference at
     * null.
     */
    public ShareAlbumData() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected ShareAlbumData(Parcel in) {
        shareId = in.readString();
        shareName = in.readString();
        ownerId = in.readString();
        ownerAcc = in.readString();
        // Rebuilds each receiver through ShareReceiverData.CREATOR. A list written as null comes
        // back null, and an empty one comes back as an empty ArrayList.
        receiverList = in.createTypedArrayList(ShareReceiverData.CREATOR);
        type = in.readInt();
        countNum = in.readInt();
        // Reads the paths written by writeStringList; null stays null, so callers of
        // getLocalThumbPath must handle both a null list and an empty one.
        localThumbPath = in.createStringArrayList();
        resource = in.readString();
        createTime = in.readLong();
        source = in.readString();
        privilege = in.readString();
        totalSize = in.readLong();
        // Overwrites the -1 initializer with the written value, so a parcelled object that was
        // never synchronized still arrives as -1.
        flversion = in.readLong();
        expandString = in.readString();
        onlyFrdCanBeShared = in.readInt();
    }

    public String getShareId() {
        return shareId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public String getShareName() {
        return shareName;
    }

    public void setShareName(String shareName) {
        this.shareName = shareName;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerAcc() {
        return ownerAcc;
    }

    public void setOwnerAcc(String ownerAcc) {
        this.ownerAcc = ownerAcc;
    }

    public List<ShareReceiverData> getReceiverList() {
        return receiverList;
    }

    public void setReceiverList(List<ShareReceiverData> receiverList) {
        this.receiverList = receiverList;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCountNum() {
        return countNum;
    }

    public void setCountNum(int countNum) {
        this.countNum = countNum;
    }

    public List<String> getLocalThumbPath() {
        return localThumbPath;
    }

    public void setLocalThumbPath(List<String> localThumbPath) {
        this.localThumbPath = localThumbPath;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getPrivilege() {
        return privilege;
    }

    public void setPrivilege(String privilege) {
        this.privilege = privilege;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getFlversion() {
        return flversion;
    }

    /**
     * Takes any long; setting -1 again marks the list as never synchronized under the field's
     * rule.
     */
    public void setFlversion(long flversion) {
        this.flversion = flversion;
    }

    public String getExpandString() {
        return expandString;
    }

    public void setExpandString(String expandString) {
        this.expandString = expandString;
    }

    public int getOnlyFrdCanBeShared() {
        return onlyFrdCanBeShared;
    }

    public void setOnlyFrdCanBeShared(int onlyFrdCanBeShared) {
        this.onlyFrdCanBeShared = onlyFrdCanBeShared;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(shareId);
        dest.writeString(shareName);
        dest.writeString(ownerId);
        dest.writeString(ownerAcc);
        // writeTypedList calls writeToParcel on each receiver, so a change in ShareReceiverData's
        // layout changes this parcel too. For a null list it writes a length of -1.
        dest.writeTypedList(receiverList);
        dest.writeInt(type);
        dest.writeInt(countNum);
        dest.writeStringList(localThumbPath);
        dest.writeString(resource);
        // createTime and totalSize are longs placed between strings; their writeLong calls must
        // line up with readLong calls in the constructor.
        dest.writeLong(createTime);
        dest.writeString(source);
        dest.writeString(privilege);
        dest.writeLong(totalSize);
        dest.writeLong(flversion);
        dest.writeString(expandString);
        // onlyFrdCanBeShared is written last, so a new field appended after it keeps every earlier
        // position, as long as the constructor also reads it last.
        dest.writeInt(onlyFrdCanBeShared);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("ShareAlbumData{");
        builder.append("shareId='").append(shareId).append('\'');
        builder.append(", shareName='").append(shareName).append('\'');
        builder.append(", ownerId='").append(ownerId).append('\'');
        builder.append(", ownerAcc='").append(ownerAcc).append('\'');
        // Lists are appended through their own toString, so a null list prints as null and each
        // receiver prints however its class's toString renders it.
        builder.append(", receiverList=").append(receiverList);
        builder.append(", type=").append(type);
        builder.append(", countNum=").append(countNum);
        builder.append(", localThumbPath=").append(localThumbPath);
        builder.append(", resource='").append(resource).append('\'');
        builder.append(", createTime=").append(createTime);
        builder.append(", source='").append(source).append('\'');
        builder.append(", privilege='").append(privilege).append('\'');
        builder.append(", totalSize=").append(totalSize);
        builder.append(", flversion=").append(flversion);
        builder.append(", expandString='").append(expandString).append('\'');
        builder.append(", onlyFrdCanBeShared=").append(onlyFrdCanBeShared);
        return builder.append('}').toString();
    }
}
