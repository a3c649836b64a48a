/*
 * Passes the gallery's storage paths and image sizes through a Parcel. The caller fills it with
 * setters, writeToParcel writes five strings then four ints, and the Parcel constructor reads them
 * back in that order. The class has only setters, so the values can be read back only through
 * toString or by reading the Parcel directly.
 */
package com.huawei.android.hicloud.album.service.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where and at which sizes the service stores what it downloads for the gallery.
 */
public class SettingParams implements Parcelable {
    public static final Creator<SettingParams> CREATOR = new Creator<SettingParams>() {
        @Override
        public SettingParams createFromParcel(Parcel in) {
            return new SettingParams(in);
        }

        @Override
        public SettingParams[] newArray(int size) {
            return new SettingParams[size];
        }
    };

    private String internalRootPath;

    private String externalRootPath;

    private String downloadPath;

    private String lcdCachePath;

    private String thumbCachePath;

    private int lcdWidth;

    private int lcdHeight;

    private int thumbWidth;

    private int thumbHeight;

    /**
     * Leaves every path null and every size 0 until the setters run; those defaults are written as
     * they are.
     */
    public SettingParams() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected SettingParams(Parcel in) {
        internalRootPath = in.readString();
        externalRootPath = in.readString();
        downloadPath = in.readString();
        lcdCachePath = in.readString();
        thumbCachePath = in.readString();
        // The four sizes follow the five paths. Moving an int before a string here without the
        // same move in writeToParcel shifts every later read.
        lcdWidth = in.readInt();
        lcdHeight = in.readInt();
        thumbWidth = in.readInt();
        thumbHeight = in.readInt();
    }

    public void setInternalRootPath(String internalRootPath) {
        this.internalRootPath = internalRootPath;
    }

    public void setExternalRootPath(String externalRootPath) {
        this.externalRootPath = externalRootPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public void setLcdCachePath(String lcdCachePath) {
        this.lcdCachePath = lcdCachePath;
    }

    public void setThumbCachePath(String thumbCachePath) {
        this.thumbCachePath = thumbCachePath;
    }

    /**
     * Stores the width as given; no range or sign check is made, so 0 or a negative value is
     * written unchanged.
     */
    public void setLcdWidth(int lcdWidth) {
        this.lcdWidth = lcdWidth;
    }

    public void setLcdHeight(int lcdHeight) {
        this.lcdHeight = lcdHeight;
    }

    public void setThumbWidth(int thumbWidth) {
        this.thumbWidth = thumbWidth;
    }

    public void setThumbHeight(int thumbHeight) {
        this.thumbHeight = thumbHeight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Paths are written with writeString, which also carries null, so an unset path arrives as
        // null, not as an empty string.
        dest.writeString(internalRootPath);
        dest.writeString(externalRootPath);
        dest.writeString(downloadPath);
        dest.writeString(lcdCachePath);
        dest.writeString(thumbCachePath);
        dest.writeInt(lcdWidth);
        dest.writeInt(lcdHeight);
        dest.writeInt(thumbWidth);
        dest.writeInt(thumbHeight);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("SettingParams{");
        builder.append("internalRootPath='").append(internalRootPath).append('\'');
        builder.append(", externalRootPath='").append(externalRootPath).append('\'');
        builder.append(", downloadPath='").append(downloadPath).append('\'');
        builder.append(", lcdCachePath='").append(lcdCachePath).append('\'');
        builder.append(", thumbCachePath='").append(thumbCachePath).append('\'');
        // Sizes print bare and paths print quoted, so an unset size shows lcdWidth=0 and an unset
        // path shows 'null'.
        builder.append(", lcdWidth=").append(lcdWidth);
        builder.append(", lcdHeight=").append(lcdHeight);
        builder.append(", thumbWidth=").append(thumbWidth);
        builder.append(", thumbHeight=").append(thumbHeight);
        return builder.append('}').toString();
    }
}
