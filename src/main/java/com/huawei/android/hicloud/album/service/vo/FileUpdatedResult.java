/*
 * Describes the outcome for one album file as it crosses a Parcel. The Parcel constructor fills
 * all twelve fields, writeToParcel writes them back in the same order, and callers read them only
 * through the getters, since the class has no setters. An instance made with the no-argument
 * constructor has every string null, timeStamp 0 and errCode 0, so it reports errCode 0 with every
 * detail missing.
 */
package com.huawei.android.hicloud.album.service.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of one general album file that the service created, changed or deleted. Error code 0 is
 * success.
 */
public class FileUpdatedResult implements Parcelable {
    /**
     * Rebuilds instances through the Parcel constructor, the only place where field values are
     * assigned.
     */
    public static final Creator<FileUpdatedResult> CREATOR = new Creator<FileUpdatedResult>() {
        @Override
        public FileUpdatedResult createFromParcel(Parcel in) {
            return new FileUpdatedResult(in);
        }

        @Override
        public FileUpdatedResult[] newArray(int size) {
            return new FileUpdatedResult[size];
        }
    };

    private String uniqueId;

    private String fileName;

    private String albumId;

    private String albumName;

    private String lpath;

    private String localId;

    private int errCode;

    private String errMsg;

    private String sdsctime;

    private String sdsmtime;

    /**
     * Time the file went to the recycle album, in milliseconds as a decimal string.
     */
    private String recycletime;

    private long timeStamp;

    /**
     * Leaves every field at its default; with no setters, the object stays empty unless it comes
     * from a Parcel.
     */
    public FileUpdatedResult() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected FileUpdatedResult(Parcel in) {
        uniqueId = in.readString();
        fileName = in.readString();
        albumId = in.readString();
        albumName = in.readString();
        lpath = in.readString();
        localId = in.readString();
        // errCode is the only int among the strings before timeStamp. It must be read with readInt
        // at exactly this seventh position, or the strings that follow are misread.
        errCode = in.readInt();
        errMsg = in.readString();
        sdsctime = in.readString();
        sdsmtime = in.readString();
        recycletime = in.readString();
        // timeStamp is a long, while sdsctime, sdsmtime and recycletime are strings. Moving a time
        // between the two kinds means changing the read and write call types as well as the field.
        timeStamp = in.readLong();
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getLpath() {
        return lpath;
    }

    public String getLocalId() {
        return localId;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getSdsctime() {
        return sdsctime;
    }

    public String getSdsmtime() {
        return sdsmtime;
    }

    public String getRecycletime() {
        return recycletime;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uniqueId);
        dest.writeString(fileName);
        dest.writeString(albumId);
        dest.writeString(albumName);
        dest.writeString(lpath);
        dest.writeString(localId);
        dest.writeInt(errCode);
        dest.writeString(errMsg);
        dest.writeString(sdsctime);
        dest.writeString(sdsmtime);
        dest.writeString(recycletime);
        dest.writeLong(timeStamp);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("FileUpdatedResult{");
        // String fields are quoted, and a null one prints as 'null'; errCode and timeStamp print
        // bare.
        builder.append("uniqueId='").append(uniqueId).append('\'');
        builder.append(", fileName='").append(fileName).append('\'');
        builder.append(", albumId='").append(albumId).append('\'');
        builder.append(", albumName='").append(albumName).append('\'');
        builder.append(", lpath='").append(lpath).append('\'');
        builder.append(", localId='").append(localId).append('\'');
        builder.append(", errCode=").append(errCode);
        builder.append(", errMsg='").append(errMsg).append('\'');
        builder.append(", sdsctime='").append(sdsctime).append('\'');
        builder.append(", sdsmtime='").append(sdsmtime).append('\'');
        builder.append(", recycletime='").append(recycletime).append('\'');
        builder.append(", timeStamp=").append(timeStamp);
        return builder.append('}').toString();
    }
}
