/*
 * Describes one smart album tag as a mutable bean that is passed as a Parcel. Ten fields travel in
 * a fixed order. status and ext1 have getters only, so they can be filled only from a parcel; the
 * other eight also have setters. version starts at -1 for objects made with the no-arg
 * constructor. A parceled object takes whatever the sender wrote, so -1 survives a round trip only
 * if the sender left it untouched.
 */
package com.huawei.android.hicloud.album.service.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A tag (a person or a thing) of a smart album category.
 */
public class SmartTagData implements Parcelable {
    /**
     * Android resolves this field by name to turn a parcel back into a SmartTagData through the
     * protected constructor.
     */
    public static final Creator<SmartTagData> CREATOR = new Creator<SmartTagData>() {
        @Override
        public SmartTagData createFromParcel(Parcel in) {
            return new SmartTagData(in);
        }

        @Override
        public SmartTagData[] newArray(int size) {
            return new SmartTagData[size];
        }
    };

    private String tagId;

    private String tagName;

    private long createTime;

    private String categoryId;

    private String faceFileId;

    /**
     * Version of the tag files; -1 while they were never synchronized.
     */
    private long version = -1;

    /**
     * resultNum is an int placed between the long version and the string localPath. Its position
     * and its width must match on both sides.
     */
    private int resultNum;

    private String localPath;

    private String status;

    private String ext1;

    public SmartTagData() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected SmartTagData(Parcel in) {
        tagId = in.readString();
        tagName = in.readString();
        createTime = in.readLong();
        categoryId = in.readString();
        faceFileId = in.readString();
        // Replaces the -1 default with the sent value. A sender that called setVersion(5) yields 5
        // here, and an untouched sender yields -1.
        version = in.readLong();
        resultNum = in.readInt();
        localPath = in.readString();
        status = in.readString();
        ext1 = in.readString();
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getFaceFileId() {
        return faceFileId;
    }

    public void setFaceFileId(String faceFileId) {
        this.faceFileId = faceFileId;
    }

    public long getVersion() {
        return version;
    }

    /**
     * Accepts any long; passing -1 restores the initial value.
     */
    public void setVersion(long version) {
        this.version = version;
    }

    public int getResultNum() {
        return resultNum;
    }

    public void setResultNum(int resultNum) {
        this.resultNum = resultNum;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getStatus() {
        return status;
    }

    public String getExt1() {
        return ext1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tagId);
        dest.writeString(tagName);
        dest.writeLong(createTime);
        dest.writeString(categoryId);
        dest.writeString(faceFileId);
        dest.writeLong(version);
        dest.writeInt(resultNum);
        dest.writeString(localPath);
        dest.writeString(status);
        // ext1 is written last. Fields appended later must be read after it in the constructor.
        dest.writeString(ext1);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("SmartTagData{");
        builder.append("tagId='").append(tagId).append('\'');
        builder.append(", tagName='").append(tagName).append('\'');
        builder.append(", createTime=").append(createTime);
        builder.append(", categoryId='").append(categoryId).append('\'');
        builder.append(", faceFileId='").append(faceFileId).append('\'');
        // version prints as a plain number, so a -1 here means the initial value was kept.
        builder.append(", version=").append(version);
        builder.append(", resultNum=").append(resultNum);
        builder.append(", localPath='").append(localPath).append('\'');
        builder.append(", status='").append(status).append('\'');
        builder.append(", ext1='").append(ext1).append('\'');
        return builder.append('}').toString();
    }
}
