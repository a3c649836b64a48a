/*
 * Holds a file hash, an album id and an int code, and is flattened into a Parcel in that order.
 * The parcel constructor and writeToParcel must agree on the sequence string, string, int. There
 * are no setters, so outside this class the fields can only be filled from a parcel, and the three
 * getters are the only way to read them.
 */
package com.huawei.android.hicloud.album.service.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of one shared album file that the service uploaded, changed or deleted. Code 0 is
 * success.
 */
public class ShareFileUpdatedResult implements Parcelable {
    /**
     * Android looks up this static field by name to rebuild instances. createFromParcel hands the
     * parcel to the protected constructor.
     */
    public static final Creator<ShareFileUpdatedResult> CREATOR = new Creator<ShareFileUpdatedResult>() {
        @Override
        public ShareFileUpdatedResult createFromParcel(Parcel in) {
            return new ShareFileUpdatedResult(in);
        }

        @Override
        public ShareFileUpdatedResult[] newArray(int size) {
            return new ShareFileUpdatedResult[size];
        }
    };

    private String hash;

    private String albumId;

    private int code;

    public ShareFileUpdatedResult() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected ShareFileUpdatedResult(Parcel in) {
        hash = in.readString();
        albumId = in.readString();
        code = in.readInt();
    }

    public String getHash() {
        return hash;
    }

    public String getAlbumId() {
        return albumId;
    }

    public int getCode() {
        return code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hash);
        dest.writeString(albumId);
        // Written last because the constructor reads it last. A field inserted anywhere else must
        // be inserted at the same spot there.
        dest.writeInt(code);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("ShareFileUpdatedResult{");
        builder.append("hash='").append(hash).append('\'');
        builder.append(", albumId='").append(albumId).append('\'');
        builder.append(", code=").append(code);
        return builder.append('}').toString();
    }
}
