/*
 * Holds three strings, a unique id, an album id and sdsmtime, and writes them into a Parcel in
 * that order. uniqueId and sdsmtime have getters and setters, while albumId has only a setter.
 * Outside this class, albumId can therefore be seen only in the parcel and in toString.
 */
package com.huawei.android.hicloud.album.service.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The short form of a general album file used to compare the local and the cloud file lists.
 */
public class SimplifyInfo implements Parcelable {
    public static final Creator<SimplifyInfo> CREATOR = new Creator<SimplifyInfo>() {
        @Override
        public SimplifyInfo createFromParcel(Parcel in) {
            return new SimplifyInfo(in);
        }

        @Override
        public SimplifyInfo[] newArray(int size) {
            return new SimplifyInfo[size];
        }
    };

    private String uniqueId;

    private String albumId;

    /**
     * Kept as a String rather than a number. It is parceled and printed exactly as given, with no
     * parsing.
     */
    private String sdsmtime;

    public SimplifyInfo() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected SimplifyInfo(Parcel in) {
        uniqueId = in.readString();
        albumId = in.readString();
        sdsmtime = in.readString();
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getSdsmtime() {
        return sdsmtime;
    }

    public void setSdsmtime(String sdsmtime) {
        this.sdsmtime = sdsmtime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uniqueId);
        dest.writeString(albumId);
        // Three strings in a row. The constructor reads them back by position only, so reordering
        // any of these writes silently swaps field values.
        dest.writeString(sdsmtime);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("SimplifyInfo{");
        builder.append("uniqueId='").append(uniqueId).append('\'');
        builder.append(", albumId='").append(albumId).append('\'');
        builder.append(", sdsmtime='").append(sdsmtime).append('\'');
        return builder.append('}').toString();
    }
}
