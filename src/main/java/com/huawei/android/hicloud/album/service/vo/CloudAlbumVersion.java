/*
 * Moves four cloud album versions between processes as a Parcelable: three strings and one long.
 * writeToParcel and the Parcel constructor, reached through CREATOR, handle them in the same
 * order, and the long keeps -1 as its unknown value on every path that can leave it unset. It has
 * setters and a full constructor, so a caller can build and change it before it is sent.
 */
package com.huawei.android.hicloud.album.service.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Versions of the general album data in the cloud. A latest version of -1 means unknown; a sync
 * that meets it downloads every file.
 */
public class CloudAlbumVersion implements Parcelable {
    public static final Creator<CloudAlbumVersion> CREATOR = new Creator<CloudAlbumVersion>() {
        @Override
        public CloudAlbumVersion createFromParcel(Parcel in) {
            return new CloudAlbumVersion(in);
        }

        @Override
        public CloudAlbumVersion[] newArray(int size) {
            return new CloudAlbumVersion[size];
        }
    };

    private String albumListVersion;

    private String albumVersion;

    /**
     * The initializer runs before every constructor body. The no-argument constructor therefore
     * leaves -1, while the Parcel constructor overwrites it with the value read.
     */
    private long latestVersion = -1;

    private String clearVersion;

    public CloudAlbumVersion() {
    }

    /**
     * latestVersion is a primitive here, so a caller can't pass null and must give -1 outright to
     * mean unknown.
     */
    public CloudAlbumVersion(String albumListVersion, String albumVersion, long latestVersion,
            String clearVersion) {
        this.albumListVersion = albumListVersion;
        this.albumVersion = albumVersion;
        this.latestVersion = latestVersion;
        this.clearVersion = clearVersion;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected CloudAlbumVersion(Parcel in) {
        albumListVersion = in.readString();
        albumVersion = in.readString();
        latestVersion = in.readLong();
        clearVersion = in.readString();
    }

    public String getAlbumListVersion() {
        return albumListVersion;
    }

    public void setAlbumListVersion(String albumListVersion) {
        this.albumListVersion = albumListVersion;
    }

    public String getAlbumVersion() {
        return albumVersion;
    }

    public void setAlbumVersion(String albumVersion) {
        this.albumVersion = albumVersion;
    }

    public long getLatestVersion() {
        return latestVersion;
    }

    public String getClearVersion() {
        return clearVersion;
    }

    public void setClearVersion(String clearVersion) {
        this.clearVersion = clearVersion;
    }

    /**
     * A null version, such as an absent column, stores -1 (unknown).
     */
    public void setLatestVersion(Long latestVersion) {
        // Checking null first keeps the -1 branch from unboxing: setLatestVersion(null) stores -1,
        // and setLatestVersion(42L) stores 42.
        this.latestVersion = latestVersion == null ? -1 : latestVersion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(albumListVersion);
        dest.writeString(albumVersion);
        // This is the only non-string field, written with writeLong in third place; reading it as
        // a string would misalign clearVersion.
        dest.writeLong(latestVersion);
        dest.writeString(clearVersion);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("CloudAlbumVersion{");
        builder.append("albumListVersion='").append(albumListVersion).append('\'');
        builder.append(", albumVersion='").append(albumVersion).append('\'');
        builder.append(", latestVersion=").append(latestVersion);
        builder.append(", clearVersion='").append(clearVersion).append('\'');
        return builder.append('}').toString();
    }
}
