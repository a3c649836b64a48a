/*
 * Holds one file record and carries it across process boundaries as a Parcelable. CREATOR rebuilds
 * a record through the protected Parcel constructor, which must read the fields in exactly the
 * order writeToParcel writes them: eight longs, one int and six strings, interleaved. Besides the
 * gallery id and the device-side unique id, each record carries three ids from the device, the
 * name, MIME type, media type and size, two dates, the relative path and three local paths. Only
 * dateAdded and dateTaken lack getters, so their values leave a record only through the parcel and
 * toString.
 */
package com.huawei.nemo.sdk.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One file of the home storage device (HDC) as its sync service and the gallery exchange it. The
 * unique id is the file id on the device; 0 means the file is not there yet.
 */
public class HdcFileData implements Parcelable {
    /**
     * Android finds this public static CREATOR field by name when unmarshalling, and
     * createFromParcel hands the parcel to the protected constructor so the read order is kept in
     * one place.
     */
    public static final Creator<HdcFileData> CREATOR = new Creator<HdcFileData>() {
        @Override
        public HdcFileData createFromParcel(Parcel in) {
            return new HdcFileData(in);
        }

        @Override
        public HdcFileData[] newArray(int size) {
            // The array comes back filled with nulls, and the framework fills in its slots.
            return new HdcFileData[size];
        }
    };

    /**
     * The gallery_media _id of the file.
     */
    private long id;

    private long uniqueId;

    private String fileId;

    private String thumbId;

    private String lcdThumbId;

    private String displayName;

    private String mimeType;

    /**
     * 1 an image, 3 a video.
     */
    private int mediaType;

    private long size;

    /**
     * Only a setter exists for this and dateTaken, so code that needs either date must read it
     * from a parcelled copy or from toString.
     */
    private long dateAdded;

    private long dateTaken;

    private String relativePath;

    private String localOriginalPath;

    private String localThumbPath;

    private String localBigThumbPath;

    public HdcFileData() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected HdcFileData(Parcel in) {
        // Each read must match the type and position of the matching write; if one long and one
        // string swap places, every later field is read from the wrong bytes.
        id = in.readLong();
        uniqueId = in.readLong();
        // Parcel.readString gives back null where null was written, so any of the string fields
        // may be null after a round trip.
        fileId = in.readString();
        thumbId = in.readString();
        lcdThumbId = in.readString();
        displayName = in.readString();
        mimeType = in.readString();
        // The media type is the only int in the layout, so it must stay readInt here to match
        // writeInt.
        mediaType = in.readInt();
        size = in.readLong();
        dateAdded = in.readLong();
        dateTaken = in.readLong();
        relativePath = in.readString();
        localOriginalPath = in.readString();
        localThumbPath = in.readString();
        localBigThumbPath = in.readString();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(long uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getThumbId() {
        return thumbId;
    }

    public void setThumbId(String thumbId) {
        this.thumbId = thumbId;
    }

    public String getLcdThumbId() {
        return lcdThumbId;
    }

    public void setLcdThumbId(String lcdThumbId) {
        this.lcdThumbId = lcdThumbId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public void setRelativePath(String relativePath) {
        this.relativePath = relativePath;
    }

    public String getLocalOriginalPath() {
        return localOriginalPath;
    }

    public void setLocalOriginalPath(String localOriginalPath) {
        this.localOriginalPath = localOriginalPath;
    }

    public String getLocalThumbPath() {
        return localThumbPath;
    }

    public void setLocalThumbPath(String localThumbPath) {
        this.localThumbPath = localThumbPath;
    }

    public String getLocalBigThumbPath() {
        return localBigThumbPath;
    }

    public void setLocalBigThumbPath(String localBigThumbPath) {
        this.localBigThumbPath = localBigThumbPath;
    }

    @Override
    public int describeContents() {
        // Zero says the parcel holds no file descriptors, which fits because only longs, an int
        // and strings are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire layout the Parcel constructor reads back; a new field must go in
        // at the same position in both methods. The flags argument is not used.
        dest.writeLong(id);
        dest.writeLong(uniqueId);
        dest.writeString(fileId);
        dest.writeString(thumbId);
        dest.writeString(lcdThumbId);
        dest.writeString(displayName);
        dest.writeString(mimeType);
        dest.writeInt(mediaType);
        dest.writeLong(size);
        dest.writeLong(dateAdded);
        dest.writeLong(dateTaken);
        dest.writeString(relativePath);
        dest.writeString(localOriginalPath);
        dest.writeString(localThumbPath);
        dest.writeString(localBigThumbPath);
    }

    @Override
    public String toString() {
        // The string fields are wrapped in single quotes and the numbers are not; a null string
        // prints as 'null', because StringBuilder appends null as the text null.
        StringBuilder builder = new StringBuilder("HdcFileData{");
        builder.append("id=").append(id);
        builder.append(", uniqueId=").append(uniqueId);
        builder.append(", fileId='").append(fileId).append('\'');
        builder.append(", thumbId='").append(thumbId).append('\'');
        builder.append(", lcdThumbId='").append(lcdThumbId).append('\'');
        builder.append(", displayName='").append(displayName).append('\'');
        builder.append(", mimeType='").append(mimeType).append('\'');
        builder.append(", mediaType=").append(mediaType);
        builder.append(", size=").append(size);
        builder.append(", dateAdded=").append(dateAdded);
        builder.append(", dateTaken=").append(dateTaken);
        builder.append(", relativePath='").append(relativePath).append('\'');
        builder.append(", localOriginalPath='").append(localOriginalPath).append('\'');
        builder.append(", localThumbPath='").append(localThumbPath).append('\'');
        builder.append(", localBigThumbPath='").append(localBigThumbPath).append('\'');
        return builder.append('}').toString();
    }
}
