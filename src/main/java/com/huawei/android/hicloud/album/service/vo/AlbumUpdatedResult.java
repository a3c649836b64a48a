/*
 * Moves one album result between processes as a Parcelable. writeToParcel writes six fields in a
 * fixed order, and the Parcel constructor, reached through CREATOR, reads them back in the same
 * order. The getters only read; the fields are set only from a parcel.
 */
package com.huawei.android.hicloud.album.service.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of one general album that the service created or changed. Error code 0 is success; when
 * the cloud already had the album, existAlbumId names it.
 */
public class AlbumUpdatedResult implements Parcelable {
    public static final Creator<AlbumUpdatedResult> CREATOR = new Creator<AlbumUpdatedResult>() {
        @Override
        public AlbumUpdatedResult createFromParcel(Parcel in) {
            return new AlbumUpdatedResult(in);
        }

        @Override
        public AlbumUpdatedResult[] newArray(int size) {
            return new AlbumUpdatedResult[size];
        }
    };

    private String albumId;

    private String albumName;

    private int errCode;

    private String errMsg;

    private String existAlbumId;

    private long timeStamp;

    public AlbumUpdatedResult() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected AlbumUpdatedResult(Parcel in) {
        albumId = in.readString();
        albumName = in.readString();
        // A parcel keeps no field names, so swapping a read here with one in writeToParcel
        // misaligns every later field.
        errCode = in.readInt();
        errMsg = in.readString();
        existAlbumId = in.readString();
        timeStamp = in.readLong();
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getExistAlbumId() {
        return existAlbumId;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    /**
     * Only code 0 counts as success. An instance from the no-argument constructor also reports
     * success, since an int field starts at 0.
     */
    public boolean isSuccess() {
        return errCode == 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(albumId);
        dest.writeString(albumName);
        dest.writeInt(errCode);
        dest.writeString(errMsg);
        dest.writeString(existAlbumId);
        // timeStamp goes last as a long, so the constructor must read it with readLong at the same
        // point.
        dest.writeLong(timeStamp);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("AlbumUpdatedResult{");
        builder.append("albumId='").append(albumId).append('\'');
        builder.append(", albumName='").append(albumName).append('\'');
        builder.append(", errCode=").append(errCode);
        builder.append(", errMsg='").append(errMsg).append('\'');
        // A null string prints as 'null' inside the quotes, the same as the text null.
        builder.append(", existAlbumId='").append(existAlbumId).append('\'');
        builder.append(", timeStamp=").append(timeStamp);
        return builder.append('}').toString();
    }
}
