/*
 * Carries thirty-three fields of one cloud album file across processes as a Parcelable, with a
 * getter and a setter for each. writeToParcel writes them in one fixed order and the Parcel
 * constructor, which CREATOR calls, reads them in that same order, so adding, removing or moving a
 * field must change both methods at the same place. Setters store what they get without checks,
 * and a null string survives the parcel as null. toString lists every field for logs.
 */
package com.huawei.android.hicloud.album.service.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One file of a general or a shared cloud album as the cloud album service and the gallery
 * exchange it. The gallery fills it from its media rows to upload or download the file, and the
 * service hands it back with the cloud ids and the local paths it wrote. Files of a shared album
 * carry the share id as album id and the owner as user id. The fields are open to the subclasses,
 * which keep a file in a table of their own.
 */
public class FileData implements Parcelable {
    /**
     * createFromParcel always returns a plain FileData built by the Parcel constructor; newArray
     * gives an array of nulls of the size asked.
     */
    public static final Creator<FileData> CREATOR = new Creator<FileData>() {
        @Override
        public FileData createFromParcel(Parcel in) {
            return new FileData(in);
        }

        @Override
        public FileData[] newArray(int size) {
            return new FileData[size];
        }
    };

    /**
     * Cloud id of a file in a general album; empty for shared album files.
     */
    protected String uniqueId;

    protected String albumId;

    protected String albumName;

    /**
     * Album the file was moved or copied from.
     */
    protected String srcAlbumId;

    /**
     * Album the file is moved or copied to.
     */
    protected String dstAlbumId;

    /**
     * Album the file left for the recycle album, "default-album-3".
     */
    protected String recycleAlbumId;

    /**
     * recycletime, size, createTime, addTime, oversion and timeStamp are longs that start at 0
     * when unset. The parcel writes them with writeLong, so no value is cut to int range.
     */
    protected long recycletime;

    protected String fileId;

    protected String thumbFileId;

    protected String lcdFileId;

    protected String videoThumbId;

    protected String fileName;

    protected String hash;

    protected long size;

    /**
     * 1 a JPEG image, 4 a video, 5 a PNG image.
     */
    protected int fileType;

    protected boolean favorite;

    protected long createTime;

    protected long addTime;

    /**
     * sdsctime and sdsmtime are strings, unlike the long createTime and addTime, and they pass
     * through the parcel and toString as text without parsing.
     */
    protected String sdsctime;

    protected String sdsmtime;

    /**
     * Operation the cloud reports for the file, as a decimal string.
     */
    protected String otype;

    /**
     * oversion is a long, while otype beside it is a decimal string; the parcel writes otype with
     * writeString and then oversion with writeLong.
     */
    protected long oversion;

    protected long timeStamp;

    protected String source;

    protected String resource;

    protected String userId;

    /**
     * The gallery_media _id of the file, as a decimal string.
     */
    protected String localId;

    /**
     * Directory of the file relative to the storage root, such as "/DCIM/Camera".
     */
    protected String lpath;

    /**
     * localRealPath, localThumbPath and localBigThumbPath are three separate strings, written one
     * after another near the end of the parcel, and each may be null on its own.
     */
    protected String localRealPath;

    protected String localThumbPath;

    protected String localBigThumbPath;

    /**
     * JSON text with the fields that have no column of their own.
     */
    protected String expandString;

    /**
     * This is last in the parcel order; a new field appended after it must also go at the end of
     * both writeToParcel and the Parcel constructor.
     */
    protected String fileUploadType;

    /**
     * Leaves every string null, every long and int at 0 and favorite false until the setters fill
     * them.
     */
    public FileData() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected FileData(Parcel in) {
        // Each read must match writeToParcel in type and place, because the parcel keeps no field
        // names. For example, one readString missing before fileName would put the hash text into
        // fileName and shift every field after it.
        uniqueId = in.readString();
        albumId = in.readString();
        albumName = in.readString();
        srcAlbumId = in.readString();
        dstAlbumId = in.readString();
        recycleAlbumId = in.readString();
        recycletime = in.readLong();
        fileId = in.readString();
        thumbFileId = in.readString();
        lcdFileId = in.readString();
        videoThumbId = in.readString();
        fileName = in.readString();
        hash = in.readString();
        // size and fileType are a long and then an int, and their read calls must keep these
        // widths.
        size = in.readLong();
        fileType = in.readInt();
        // Decoded from the int that writeToParcel writes: 1 gives true and 0 gives false, and any
        // other nonzero int also gives true.
        favorite = in.readInt() != 0;
        createTime = in.readLong();
        addTime = in.readLong();
        sdsctime = in.readString();
        sdsmtime = in.readString();
        otype = in.readString();
        oversion = in.readLong();
        timeStamp = in.readLong();
        source = in.readString();
        resource = in.readString();
        userId = in.readString();
        localId = in.readString();
        lpath = in.readString();
        localRealPath = in.readString();
        localThumbPath = in.readString();
        localBigThumbPath = in.readString();
        expandString = in.readString();
        fileUploadType = in.readString();
    }

    public String getUniqueId() {
        return uniqueId;
    }

    /**
     * Setters keep whatever they get, including null or empty text; nothing is trimmed or checked.
     */
    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getSrcAlbumId() {
        return srcAlbumId;
    }

    public void setSrcAlbumId(String srcAlbumId) {
        this.srcAlbumId = srcAlbumId;
    }

    public String getDstAlbumId() {
        return dstAlbumId;
    }

    public void setDstAlbumId(String dstAlbumId) {
        this.dstAlbumId = dstAlbumId;
    }

    public String getRecycleAlbumId() {
        return recycleAlbumId;
    }

    /**
     * Takes any text; nothing checks that it equals the recycle album id named at the field.
     */
    public void setRecycleAlbumId(String recycleAlbumId) {
        this.recycleAlbumId = recycleAlbumId;
    }

    public long getRecycletime() {
        return recycletime;
    }

    /**
     * Takes any long, 0 included, with no check of its unit.
     */
    public void setRecycletime(long recycletime) {
        this.recycletime = recycletime;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getThumbFileId() {
        return thumbFileId;
    }

    public void setThumbFileId(String thumbFileId) {
        this.thumbFileId = thumbFileId;
    }

    public String getLcdFileId() {
        return lcdFileId;
    }

    public void setLcdFileId(String lcdFileId) {
        this.lcdFileId = lcdFileId;
    }

    public String getVideoThumbId() {
        return videoThumbId;
    }

    public void setVideoThumbId(String videoThumbId) {
        this.videoThumbId = videoThumbId;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * fileName and lpath are kept apart, and nothing here joins them or compares them with
     * localRealPath.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getFileType() {
        return fileType;
    }

    /**
     * Any int is stored, not only the values listed at the field.
     */
    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public String getSdsctime() {
        return sdsctime;
    }

    public void setSdsctime(String sdsctime) {
        this.sdsctime = sdsctime;
    }

    public String getSdsmtime() {
        return sdsmtime;
    }

    public void setSdsmtime(String sdsmtime) {
        this.sdsmtime = sdsmtime;
    }

    public String getOtype() {
        return otype;
    }

    public void setOtype(String otype) {
        this.otype = otype;
    }

    public long getOversion() {
        return oversion;
    }

    public void setOversion(long oversion) {
        this.oversion = oversion;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Returns the string as stored; a caller that wants the numeric _id must parse it, and null or
     * non-digit text is not checked here.
     */
    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public String getLpath() {
        return lpath;
    }

    public void setLpath(String lpath) {
        this.lpath = lpath;
    }

    public String getLocalRealPath() {
        return localRealPath;
    }

    public void setLocalRealPath(String localRealPath) {
        this.localRealPath = localRealPath;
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

    public String getExpandString() {
        return expandString;
    }

    /**
     * Takes the JSON text as it is, without parsing or checking it, so bad JSON passes through the
     * parcel unchanged.
     */
    public void setExpandString(String expandString) {
        this.expandString = expandString;
    }

    public String getFileUploadType() {
        return fileUploadType;
    }

    public void setFileUploadType(String fileUploadType) {
        this.fileUploadType = fileUploadType;
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields is a file descriptor.
        return 0;
    }

    /**
     * flags is ignored, so a write as a return value and a plain write produce the same bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings may be null: writeString marks null and readString gives null back, so unset ids
        // stay unset on the other side.
        dest.writeString(uniqueId);
        dest.writeString(albumId);
        dest.writeString(albumName);
        dest.writeString(srcAlbumId);
        dest.writeString(dstAlbumId);
        dest.writeString(recycleAlbumId);
        dest.writeLong(recycletime);
        dest.writeString(fileId);
        dest.writeString(thumbFileId);
        dest.writeString(lcdFileId);
        dest.writeString(videoThumbId);
        dest.writeString(fileName);
        dest.writeString(hash);
        dest.writeLong(size);
        dest.writeInt(fileType);
        dest.writeInt(favorite ? 1 : 0);
        dest.writeLong(createTime);
        dest.writeLong(addTime);
        dest.writeString(sdsctime);
        dest.writeString(sdsmtime);
        dest.writeString(otype);
        dest.writeLong(oversion);
        dest.writeLong(timeStamp);
        dest.writeString(source);
        dest.writeString(resource);
        dest.writeString(userId);
        dest.writeString(localId);
        dest.writeString(lpath);
        dest.writeString(localRealPath);
        dest.writeString(localThumbPath);
        dest.writeString(localBigThumbPath);
        dest.writeString(expandString);
        // This is the last write, so the constructor's final readString must take it and nothing
        // may be read after it.
        dest.writeString(fileUploadType);
    }

    @Override
    public String toString() {
        // Lists all thirty-three fields, including the user id and local paths. Strings are
        // quoted, so a null one prints as 'null' and can't be told from that text.
        StringBuilder builder = new StringBuilder("FileData{");
        builder.append("uniqueId='").append(uniqueId).append('\'');
        builder.append(", albumId='").append(albumId).append('\'');
        builder.append(", albumName='").append(albumName).append('\'');
        builder.append(", srcAlbumId='").append(srcAlbumId).append('\'');
        builder.append(", dstAlbumId='").append(dstAlbumId).append('\'');
        builder.append(", recycleAlbumId='").append(recycleAlbumId).append('\'');
        builder.append(", recycletime=").append(recycletime);
        builder.append(", fileId='").append(fileId).append('\'');
        builder.append(", thumbFileId='").append(thumbFileId).append('\'');
        builder.append(", lcdFileId='").append(lcdFileId).append('\'');
        builder.append(", videoThumbId='").append(videoThumbId).append('\'');
        builder.append(", fileName='").append(fileName).append('\'');
        builder.append(", hash='").append(hash).append('\'');
        builder.append(", size=").append(size);
        builder.append(", fileType=").append(fileType);
        // favorite prints as true or false, not as the 1 or 0 the parcel carries.
        builder.append(", favorite=").append(favorite);
        builder.append(", createTime=").append(createTime);
        builder.append(", addTime=").append(addTime);
        builder.append(", sdsctime='").append(sdsctime).append('\'');
        builder.append(", sdsmtime='").append(sdsmtime).append('\'');
        builder.append(", otype='").append(otype).append('\'');
        builder.append(", oversion=").append(oversion);
        builder.append(", timeStamp=").append(timeStamp);
        builder.append(", source='").append(source).append('\'');
        builder.append(", resource='").append(resource).append('\'');
        builder.append(", userId='").append(userId).append('\'');
        builder.append(", localId='").append(localId).append('\'');
        builder.append(", lpath='").append(lpath).append('\'');
        builder.append(", localRealPath='").append(localRealPath).append('\'');
        builder.append(", localThumbPath='").append(localThumbPath).append('\'');
        builder.append(", localBigThumbPath='").append(localBigThumbPath).append('\'');
        builder.append(", expandString='").append(expandString).append('\'');
        builder.append(", fileUploadType='").append(fileUploadType).append('\'');
        return builder.append('}').toString();
    }
}
