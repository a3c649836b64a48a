/*
 * Carries one file download's state across a Parcel: a producer fills it through the setters,
 * writeToParcel flattens the six fields in a fixed order, and CREATOR rebuilds a copy through the
 * Parcel constructor. No field depends on another, so setting fileLoadSizeByte to 100 with a
 * fileSizeByte of 200 leaves progress at whatever value was last set until setProgress is called.
 */
package com.huawei.android.hicloud.album.service.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Progress of one cloud file download as the service reports it. The caller computes the progress
 * from the two sizes; setting a size does not change it.
 */
public class FileDownloadProgress implements Parcelable {
    /**
     * Android finds this static field by name to rebuild instances from a Parcel, so it must stay
     * public, static and named CREATOR.
     */
    public static final Creator<FileDownloadProgress> CREATOR = new Creator<FileDownloadProgress>() {
        @Override
        public FileDownloadProgress createFromParcel(Parcel in) {
            return new FileDownloadProgress(in);
        }

        @Override
        public FileDownloadProgress[] newArray(int size) {
            // Returns an array of the given length whose slots are all null.
            return new FileDownloadProgress[size];
        }
    };

    private String uniqueId;

    private String fileId;

    private long fileSizeByte;

    private long fileLoadSizeByte;

    /**
     * Percentage from 0 to 100.
     */
    private int progress;

    /**
     * 0 the original, 1 the LCD image, 2 the thumbnail.
     */
    private int resolutionType;

    public FileDownloadProgress() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected FileDownloadProgress(Parcel in) {
        uniqueId = in.readString();
        fileId = in.readString();
        // Both sizes are 64-bit, so byte counts above Integer.MAX_VALUE survive the round trip;
        // writeToParcel must write them with writeLong at the same positions.
        fileSizeByte = in.readLong();
        fileLoadSizeByte = in.readLong();
        progress = in.readInt();
        resolutionType = in.readInt();
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public long getFileSizeByte() {
        return fileSizeByte;
    }

    public void setFileSizeByte(long fileSizeByte) {
        this.fileSizeByte = fileSizeByte;
    }

    public long getFileLoadSizeByte() {
        return fileLoadSizeByte;
    }

    public void setFileLoadSizeByte(long fileLoadSizeByte) {
        this.fileLoadSizeByte = fileLoadSizeByte;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Stores any int as given; nothing here holds the value to the 0 to 100 range.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getResolutionType() {
        return resolutionType;
    }

    public void setResolutionType(int resolutionType) {
        this.resolutionType = resolutionType;
    }

    @Override
    public int describeContents() {
        // Zero declares that the flattened data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write must match a read in the Parcel constructor in type and position. A new field
        // must go into both at the same index, or every later field reads shifted bytes.
        dest.writeString(uniqueId);
        dest.writeString(fileId);
        dest.writeLong(fileSizeByte);
        dest.writeLong(fileLoadSizeByte);
        dest.writeInt(progress);
        dest.writeInt(resolutionType);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("FileDownloadProgress{");
        builder.append("uniqueId='").append(uniqueId).append('\'');
        builder.append(", fileId='").append(fileId).append('\'');
        builder.append(", fileSizeByte=").append(fileSizeByte);
        builder.append(", fileLoadSizeByte=").append(fileLoadSizeByte);
        builder.append(", progress=").append(progress);
        builder.append(", resolutionType=").append(resolutionType);
        return builder.append('}').toString();
    }
}
