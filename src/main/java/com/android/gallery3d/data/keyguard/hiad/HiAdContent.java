/*
 * Carries one item of ad content between Android components as a Parcelable: eight strings
 * (monitor, ids, metadata, server parameter, content and preview URLs with their SHA-256 values)
 * and three longs (end time, file size, download id). The fields travel through a Parcel in one
 * fixed order: writeToParcel writes them and readFromParcel, called by the constructor that
 * CREATOR uses, reads them back in the same sequence. Apart from that, the type is plain getters
 * and setters.
 */
package com.android.gallery3d.data.keyguard.hiad;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

public class HiAdContent implements Parcelable {
    private static final String TAG = LogTags.getAppTag("HiAdContent");

    /**
     * Rebuilds an instance through the package-private Parcel constructor; newArray returns an
     * array whose slots are all null.
     */
    public static final Parcelable.Creator<HiAdContent> CREATOR = new Parcelable.Creator<HiAdContent>() {
        @Override
        public HiAdContent createFromParcel(Parcel parcel) {
            return new HiAdContent(parcel);
        }

        @Override
        public HiAdContent[] newArray(int size) {
            return new HiAdContent[size];
        }
    };
    private static final int INVALID_VALUE = -1;
    private String monitor;
    private String contentId;
    private long endTime;
    private String metaData;
    private String paramFromServer;
    private String url;
    private String sha256;
    private long fileSize;
    private String previewUrl;
    private String previewSha256;

    /**
     * Starts at INVALID_VALUE (-1), but the field initializer runs before the constructor body, so
     * readFromParcel always replaces it with the parcelled value.
     */
    private long downloadId = INVALID_VALUE;


    /**
     * The only constructor, so any instance is first filled from a Parcel laid out by
     * writeToParcel and then adjusted with the setters.
     */
    HiAdContent(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Returns 0 because no field holds a file descriptor or other special object.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // With a null destination, it logs and returns without writing any field.
        if (dest == null) {
            GalleryLog.error(TAG, "error dest is null");
            return;
        }
        // The write order must stay identical to readFromParcel. For example, moving endTime after
        // metaData would make the reader take string bytes as a long, and every later field would
        // shift.
        dest.writeString(monitor);
        dest.writeString(contentId);
        dest.writeLong(endTime);
        dest.writeString(metaData);
        dest.writeString(paramFromServer);
        dest.writeString(url);
        dest.writeString(sha256);
        dest.writeLong(fileSize);
        dest.writeString(previewUrl);
        dest.writeString(previewSha256);
        dest.writeLong(downloadId);
    }

    /**
     * Reads the eleven values positionally, matching writeToParcel's order one for one.
     */
    private void readFromParcel(Parcel parcel) {
        monitor = parcel.readString();
        contentId = parcel.readString();
        endTime = parcel.readLong();
        metaData = parcel.readString();
        paramFromServer = parcel.readString();
        url = parcel.readString();
        sha256 = parcel.readString();
        fileSize = parcel.readLong();
        previewUrl = parcel.readString();
        previewSha256 = parcel.readString();
        downloadId = parcel.readLong();
    }

    public String getMonitor() {
        return monitor;
    }

    public void setMonitor(String monitor) {
        this.monitor = monitor;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getSha256() {
        return sha256;
    }

    public void setSha256(String sha256) {
        this.sha256 = sha256;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getPreviewSha256() {
        return previewSha256;
    }

    public void setPreviewSha256(String previewSha256) {
        this.previewSha256 = previewSha256;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public String getParamFromServer() {
        return paramFromServer;
    }

    public void setParamFromServer(String paramFromServer) {
        this.paramFromServer = paramFromServer;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }
}
