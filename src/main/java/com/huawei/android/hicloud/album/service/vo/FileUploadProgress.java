/*
 * Holds one file's upload progress (total size, bytes uploaded and a whole-number percentage) plus
 * a local file id, and carries them between Android components as a Parcelable. The two-size
 * constructor and both size setters recompute the percentage through calcProgress, so progress
 * follows the latest size change unless setProgress overwrites it afterwards. Parceling writes and
 * reads the four fields in one fixed order, and CREATOR rebuilds instances from a Parcel.
 */
package com.huawei.android.hicloud.album.service.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class FileUploadProgress implements Parcelable {

    /**
     * 文件大小
     */
    private long fileSizeByte = 0;

    /**
     * 已上传文件大小
     */
    private long fileLoadSizeByte = 0;

    /**
     * 当前进度百分比
     */
    private long progress = 0;

    /**
     * 文件id
     */
    private String fileLocalId;

    public FileUploadProgress() {
    }

    /**
     * Progress is derived from the two sizes right away, so a new instance never holds a stale
     * percentage.
     */
    public FileUploadProgress(long fileSizeByte, long fileLoadSizeByte) {
        this.fileSizeByte = fileSizeByte;
        this.fileLoadSizeByte = fileLoadSizeByte;
        calcProgress();
    }

    FileUploadProgress(Parcel in) {
        readFromParcel(in);
    }

    public long getFileSizeByte() {
        return fileSizeByte;
    }

    public void setFileSizeByte(long fileSizeByte) {
        this.fileSizeByte = fileSizeByte;
        calcProgress();
    }

    public long getFileLoadSizeByte() {
        return fileLoadSizeByte;
    }

    public void setFileLoadSizeByte(long fileLoadSizeByte) {
        this.fileLoadSizeByte = fileLoadSizeByte;
        calcProgress();
    }

    public long getProgress() {
        return progress;
    }

    /**
     * Stores the value as given with no range check; the next call to either size setter replaces
     * it with a recomputed value.
     */
    public void setProgress(long progress) {
        this.progress = progress;
    }

    public String getFileLocalId() {
        return fileLocalId;
    }

    public void setFileLocalId(String fileLocalId) {
        this.fileLocalId = fileLocalId;
    }

    /**
     * Integer division truncates: 512 of 2048 bytes gives 51200 / 2048 = 25, and 1 of 3 bytes
     * gives 33. A zero or negative total size yields 0 instead of dividing by zero.
     */
    private void calcProgress() {
        if (fileSizeByte <= 0) {
            progress = 0;
        } else {
            progress = fileLoadSizeByte * 100 / fileSizeByte;
        }
    }

    @Override
    public String toString() {
        return "FileUploadProgress{" + "fileSizeByte=" + fileSizeByte + ", fileLoadSizeByte=" + fileLoadSizeByte
            + ", progress=" + progress + ", fileId='" + fileLocalId + '\'' + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in exactly the order writeToParcel writes, and takes the stored progress as is rather
     * than recomputing it.
     */
    public void readFromParcel(Parcel in) {
        fileSizeByte = in.readLong();
        fileLoadSizeByte = in.readLong();
        progress = in.readLong();
        fileLocalId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(fileSizeByte);
        dest.writeLong(fileLoadSizeByte);
        dest.writeLong(progress);
        dest.writeString(fileLocalId);
    }

    public static final Creator<FileUploadProgress> CREATOR = new Creator<FileUploadProgress>() {
        @Override
        public FileUploadProgress createFromParcel(Parcel in) {
            return new FileUploadProgress(in);
        }

        @Override
        public FileUploadProgress[] newArray(int size) {
            return new FileUploadProgress[size];
        }
    };
}
