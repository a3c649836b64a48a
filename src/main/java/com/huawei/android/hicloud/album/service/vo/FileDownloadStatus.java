package com.huawei.android.hicloud.album.service.vo;

import android.os.Parcel;

/**
 * A file in the download list of the cloud album service, with the state of its download and the
 * time it finished.
 */
public class FileDownloadStatus extends FileData {
    public static final Creator<FileDownloadStatus> CREATOR = new Creator<FileDownloadStatus>() {
        @Override
        public FileDownloadStatus createFromParcel(Parcel in) {
            return new FileDownloadStatus(in);
        }

        @Override
        public FileDownloadStatus[] newArray(int size) {
            return new FileDownloadStatus[size];
        }
    };

    private int fileStatus;

    private long finishTime;

    public FileDownloadStatus() {
    }

    /**
     * Reads the super class fields first, then these, in the order writeToParcel writes them.
     */
    protected FileDownloadStatus(Parcel in) {
        super(in);
        fileStatus = in.readInt();
        finishTime = in.readLong();
    }

    public int getFileStatus() {
        return fileStatus;
    }

    public long getFinishTime() {
        return finishTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(fileStatus);
        dest.writeLong(finishTime);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("FileDownloadStatus{");
        builder.append("fileStatus=").append(fileStatus);
        builder.append(", finishTime=").append(finishTime);
        builder.append(", ").append(super.toString());
        return builder.append('}').toString();
    }
}
