/*
 * Holds one gallery album as it passes through a Parcel, with setters for the caller to fill and
 * getters to read back. Strings go through writeString and readString. The five boxed numbers go
 * through writeValue and readValue, which write a type tag before each value, so a null column
 * survives the trip and reads back as null. The read sequence in the Parcel constructor must
 * mirror writeToParcel call for call, including which of the two methods each field uses.
 */
package com.huawei.android.hicloud.album.service.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A general cloud album. The numeric fields are objects: the gallery passes its album columns on
 * as they are, and a column that is absent stays null.
 */
public class GeneralAlbumData implements Parcelable {
    public static final Creator<GeneralAlbumData> CREATOR = new Creator<GeneralAlbumData>() {
        @Override
        public GeneralAlbumData createFromParcel(Parcel in) {
            return new GeneralAlbumData(in);
        }

        @Override
        public GeneralAlbumData[] newArray(int size) {
            return new GeneralAlbumData[size];
        }
    };

    private String albumId;

    private String albumName;

    /**
     * "0" for the camera and screenshot albums, "3" for the others.
     */
    private String albumType;

    /**
     * A boxed Long, not a long, so an absent value stays null; unboxing it in a caller throws
     * NullPointerException when it is null.
     */
    private Long createTime;

    private Integer photoNum;

    private String lpath;

    private String source;

    private Long size;

    private Integer garbage;

    private String expandString;

    private Long timeStamp;

    public GeneralAlbumData() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected GeneralAlbumData(Parcel in) {
        albumId = in.readString();
        albumName = in.readString();
        albumType = in.readString();
        // readValue returns an Object, so the cast must match the type that was written; a value
        // written as an Integer would fail this Long cast with ClassCastException.
        createTime = (Long) in.readValue(Long.class.getClassLoader());
        photoNum = (Integer) in.readValue(Integer.class.getClassLoader());
        lpath = in.readString();
        source = in.readString();
        size = (Long) in.readValue(Long.class.getClassLoader());
        // For example, a null garbage written with writeValue comes back null, where writeInt
        // could only carry a number such as 0.
        garbage = (Integer) in.readValue(Integer.class.getClassLoader());
        expandString = in.readString();
        timeStamp = (Long) in.readValue(Long.class.getClassLoader());
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getAlbumType() {
        return albumType;
    }

    public void setAlbumType(String albumType) {
        this.albumType = albumType;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        // Accepts null, which writeToParcel then writes as a null value rather than a number.
        this.createTime = createTime;
    }

    public Integer getPhotoNum() {
        return photoNum;
    }

    public void setPhotoNum(Integer photoNum) {
        this.photoNum = photoNum;
    }

    public String getLpath() {
        return lpath;
    }

    public void setLpath(String lpath) {
        this.lpath = lpath;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public Integer getGarbage() {
        return garbage;
    }

    public void setGarbage(Integer garbage) {
        this.garbage = garbage;
    }

    public String getExpandString() {
        return expandString;
    }

    public void setExpandString(String expandString) {
        this.expandString = expandString;
    }

    public Long getTimeStamp() {
        return timeStamp;
    }

    /**
     * Also boxed; a null timeStamp reads back as null after a Parcel round trip.
     */
    public void setTimeStamp(Long timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(albumId);
        dest.writeString(albumName);
        dest.writeString(albumType);
        // writeValue is used rather than writeLong, so a null createTime is written as a null tag
        // instead of throwing on unboxing.
        dest.writeValue(createTime);
        dest.writeValue(photoNum);
        dest.writeString(lpath);
        dest.writeString(source);
        dest.writeValue(size);
        dest.writeValue(garbage);
        dest.writeString(expandString);
        dest.writeValue(timeStamp);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("GeneralAlbumData{");
        builder.append("albumId='").append(albumId).append('\'');
        builder.append(", albumName='").append(albumName).append('\'');
        builder.append(", albumType='").append(albumType).append('\'');
        // Boxed fields print unquoted, so a null one shows as createTime=null; null strings show
        // as 'null' in quotes.
        builder.append(", createTime=").append(createTime);
        builder.append(", photoNum=").append(photoNum);
        builder.append(", lpath='").append(lpath).append('\'');
        builder.append(", source='").append(source).append('\'');
        builder.append(", size=").append(size);
        builder.append(", garbage=").append(garbage);
        builder.append(", expandString='").append(expandString).append('\'');
        builder.append(", timeStamp=").append(timeStamp);
        return builder.append('}').toString();
    }
}
