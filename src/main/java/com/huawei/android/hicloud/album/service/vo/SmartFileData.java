/*
 * Describes one file under a smart album tag, with a face box given by x, y, width and height, and
 * passes it as a Parcel. Twenty fields, including a string list, are written in a fixed sequence,
 * so the parcel constructor and writeToParcel must list them identically. Only hash, tagId, faceId
 * and the four box values have setters. All other fields are filled only from the parcel and
 * exposed through getters.
 */
package com.huawei.android.hicloud.album.service.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A file of a smart album tag: for a person, the face found in it and the face box.
 */
public class SmartFileData implements Parcelable {
    /**
     * Static CREATOR field that Android resolves by name when unparceling. newArray returns an
     * array of nulls of the requested size.
     */
    public static final Creator<SmartFileData> CREATOR = new Creator<SmartFileData>() {
        @Override
        public SmartFileData createFromParcel(Parcel in) {
            return new SmartFileData(in);
        }

        @Override
        public SmartFileData[] newArray(int size) {
            return new SmartFileData[size];
        }
    };

    private String hash;

    private String fileId;

    private long createTime;

    /**
     * May be null. writeStringList records a null list and createStringArrayList returns null for
     * it, while a present list comes back as a new ArrayList.
     */
    private List<String> albumList;

    private String tagId;

    private String categoryId;

    private String thumbUrl;

    private String faceId;

    /**
     * x, y, width and height each accept any int and are parceled unchanged.
     */
    private int x;

    private int y;

    private int width;

    private int height;

    private String faceFileId;

    private long version;

    private String otype;

    private int nlinks;

    private String localThumbPath;

    private String localBigThumbPath;

    private String localRealPath;

    /**
     * spConfidence is kept as a string, not a number, and passes through without parsing.
     */
    private String spConfidence;

    public SmartFileData() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected SmartFileData(Parcel in) {
        hash = in.readString();
        fileId = in.readString();
        createTime = in.readLong();
        // The list read must stay at this position, after createTime and before tagId, to match
        // writeStringList in writeToParcel.
        albumList = in.createStringArrayList();
        tagId = in.readString();
        categoryId = in.readString();
        thumbUrl = in.readString();
        faceId = in.readString();
        // The box is read in the order x, y, width, height. A box written as (10, 20, 100, 80)
        // comes back with the same values only while both sides keep that order.
        x = in.readInt();
        y = in.readInt();
        width = in.readInt();
        height = in.readInt();
        faceFileId = in.readString();
        version = in.readLong();
        otype = in.readString();
        nlinks = in.readInt();
        localThumbPath = in.readString();
        localBigThumbPath = in.readString();
        localRealPath = in.readString();
        spConfidence = in.readString();
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getFileId() {
        return fileId;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes show up in this
     * object and in later parcels.
     */
    public List<String> getAlbumList() {
        return albumList;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getFaceId() {
        return faceId;
    }

    public void setFaceId(String faceId) {
        this.faceId = faceId;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getFaceFileId() {
        return faceFileId;
    }

    public long getVersion() {
        return version;
    }

    public String getOtype() {
        return otype;
    }

    public int getNlinks() {
        return nlinks;
    }

    public String getLocalThumbPath() {
        return localThumbPath;
    }

    public String getLocalBigThumbPath() {
        return localBigThumbPath;
    }

    public String getLocalRealPath() {
        return localRealPath;
    }

    public String getSpConfidence() {
        return spConfidence;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hash);
        dest.writeString(fileId);
        dest.writeLong(createTime);
        dest.writeStringList(albumList);
        dest.writeString(tagId);
        dest.writeString(categoryId);
        dest.writeString(thumbUrl);
        dest.writeString(faceId);
        dest.writeInt(x);
        dest.writeInt(y);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(faceFileId);
        // version is a long and nlinks is an int. The read widths in the constructor must match
        // these writes, or every field after them is misread.
        dest.writeLong(version);
        dest.writeString(otype);
        dest.writeInt(nlinks);
        dest.writeString(localThumbPath);
        dest.writeString(localBigThumbPath);
        dest.writeString(localRealPath);
        dest.writeString(spConfidence);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("SmartFileData{");
        builder.append("hash='").append(hash).append('\'');
        builder.append(", fileId='").append(fileId).append('\'');
        builder.append(", createTime=").append(createTime);
        // The list is appended through its own toString, so a null list prints as null and a
        // present one as bracketed items.
        builder.append(", albumList=").append(albumList);
        builder.append(", tagId='").append(tagId).append('\'');
        builder.append(", categoryId='").append(categoryId).append('\'');
        builder.append(", thumbUrl='").append(thumbUrl).append('\'');
        builder.append(", faceId='").append(faceId).append('\'');
        builder.append(", x=").append(x);
        builder.append(", y=").append(y);
        builder.append(", width=").append(width);
        builder.append(", height=").append(height);
        builder.append(", faceFileId='").append(faceFileId).append('\'');
        builder.append(", version=").append(version);
        builder.append(", otype='").append(otype).append('\'');
        builder.append(", nlinks=").append(nlinks);
        builder.append(", localThumbPath='").append(localThumbPath).append('\'');
        builder.append(", localBigThumbPath='").append(localBigThumbPath).append('\'');
        builder.append(", localRealPath='").append(localRealPath).append('\'');
        builder.append(", spConfidence='").append(spConfidence).append('\'');
        return builder.append('}').toString();
    }
}
