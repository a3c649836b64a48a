/*
 * Holds four download settings that are set once in the constructor, have no setters, and are sent
 * across processes as a Parcelable. writeToParcel and the Parcel constructor handle the fields in
 * the same order: two ints, then two bytes. equals, hashCode and toString all cover all four
 * fields.
 */
package com.huawei.nemo.sdk.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * Download option
 */
public class DownloadOption implements Parcelable {
    private int photoType;

    private int priority;

    private boolean isForceDownload;

    private boolean isNeedProgressEvent;

    public DownloadOption(int photoType, int priority, boolean isForceDownload, boolean isNeedProgressEvent) {
        this.photoType = photoType;
        this.priority = priority;
        this.isForceDownload = isForceDownload;
        this.isNeedProgressEvent = isNeedProgressEvent;
    }

    /**
     * Reads must follow exactly the order writeToParcel writes, or the values shift into the wrong
     * fields. Any non-zero byte reads as true.
     */
    protected DownloadOption(Parcel in) {
        photoType = in.readInt();
        priority = in.readInt();
        isForceDownload = in.readByte() != 0;
        isNeedProgressEvent = in.readByte() != 0;
    }

    /**
     * Android finds the unmarshalling factory through this public static field named CREATOR.
     */
    public static final Creator<DownloadOption> CREATOR = new Creator<DownloadOption>() {
        @Override
        public DownloadOption createFromParcel(Parcel in) {
            return new DownloadOption(in);
        }

        @Override
        public DownloadOption[] newArray(int size) {
            return new DownloadOption[size];
        }
    };

    public int getPhotoType() {
        return photoType;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isForceDownload() {
        return isForceDownload;
    }

    public boolean isNeedProgressEvent() {
        return isNeedProgressEvent;
    }

    @Override
    public int describeContents() {
        // 0 means the written data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(photoType);
        dest.writeInt(priority);
        // Each boolean is stored as the byte 1 or 0, because the Parcel constructor reads it back
        // with readByte.
        dest.writeByte((byte) (isForceDownload ? 1 : 0));
        dest.writeByte((byte) (isNeedProgressEvent ? 1 : 0));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // A null argument fails this instanceof test and returns false. A subclass instance with
        // the same four values compares equal.
        if (!(obj instanceof DownloadOption)) {
            return false;
        }

        DownloadOption other = (DownloadOption)obj;

        return (getPhotoType() == other.getPhotoType()
                && getPriority() == other.getPriority()
                && isForceDownload() == other.isForceDownload()
                && isNeedProgressEvent() == other.isNeedProgressEvent());
    }

    @Override
    public int hashCode() {
        // The hash covers the same four values that equals compares, so equal options give equal
        // hashes.
        return Objects.hash(getPhotoType(), getPriority(), isForceDownload(), isNeedProgressEvent());
    }

    @Override
    public String toString() {
        return "DownloadOption{"
                + "photoType=" + photoType
                + ", priority=" + priority
                + ", isForceDownload=" + isForceDownload
                + ", isNeedProgressEvent=" + isNeedProgressEvent
                + '}';
    }
}
