/*
 * Carries one smart album category as a Parcel: two strings, a long, two ints and two more
 * strings, in that order. Every field is set only by the parcel constructor. An instance built
 * with the no-arg constructor therefore keeps null strings and zero numbers, and the getters give
 * read-only access to what the sender wrote.
 */
package com.huawei.android.hicloud.album.service.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A category of the smart albums (people, things) as the cloud lists it.
 */
public class SmartAlbumData implements Parcelable {
    /**
     * Parcel needs this field by name to rebuild this type. createFromParcel passes the parcel to
     * the protected constructor.
     */
    public static final Creator<SmartAlbumData> CREATOR = new Creator<SmartAlbumData>() {
        @Override
        public SmartAlbumData createFromParcel(Parcel in) {
            return new SmartAlbumData(in);
        }

        @Override
        public SmartAlbumData[] newArray(int size) {
            return new SmartAlbumData[size];
        }
    };

    private String categoryId;

    private String categoryName;

    /**
     * createTime is a long while the two counts after it are ints. Each read must have the same
     * width as its write, or the later fields are misread.
     */
    private long createTime;

    private int photoNum;

    private int tagNum;

    private String localPath;

    private String hash;

    public SmartAlbumData() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected SmartAlbumData(Parcel in) {
        categoryId = in.readString();
        categoryName = in.readString();
        createTime = in.readLong();
        photoNum = in.readInt();
        tagNum = in.readInt();
        localPath = in.readString();
        hash = in.readString();
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getPhotoNum() {
        return photoNum;
    }

    public int getTagNum() {
        return tagNum;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getHash() {
        return hash;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(categoryId);
        dest.writeString(categoryName);
        dest.writeLong(createTime);
        dest.writeInt(photoNum);
        dest.writeInt(tagNum);
        dest.writeString(localPath);
        // hash is the last value. Any new field added after it must also be read after hash in the
        // constructor.
        dest.writeString(hash);
    }

    @Override
    public String toString() {
        // Builds one line naming every field, with numeric fields unquoted and string fields
        // quoted.
        StringBuilder builder = new StringBuilder("SmartAlbumData{");
        builder.append("categoryId='").append(categoryId).append('\'');
        builder.append(", categoryName='").append(categoryName).append('\'');
        builder.append(", createTime=").append(createTime);
        builder.append(", photoNum=").append(photoNum);
        builder.append(", tagNum=").append(tagNum);
        builder.append(", localPath='").append(localPath).append('\'');
        builder.append(", hash='").append(hash).append('\'');
        return builder.append('}').toString();
    }
}
