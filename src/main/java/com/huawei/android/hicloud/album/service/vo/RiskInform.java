/*
 * Carries one complaint through a Parcel: the four-argument constructor sets every field once,
 * writeToParcel writes them in order, and the Parcel constructor reads them back the same way.
 * There are no getters or setters, so the values leave the object only through writeToParcel and
 * toString.
 */
package com.huawei.android.hicloud.album.service.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A complaint about a shared file, reported to the cloud.
 */
public class RiskInform implements Parcelable {
    public static final Creator<RiskInform> CREATOR = new Creator<RiskInform>() {
        @Override
        public RiskInform createFromParcel(Parcel in) {
            return new RiskInform(in);
        }

        @Override
        public RiskInform[] newArray(int size) {
            return new RiskInform[size];
        }
    };

    private String fileId;

    private String ownerId;

    private String label;

    private int scene;

    /**
     * Apart from a Parcel, this is the only way to set the fields; nothing is checked, so null
     * strings are stored and written as null.
     */
    public RiskInform(String fileId, String ownerId, String label, int scene) {
        this.fileId = fileId;
        this.ownerId = ownerId;
        this.label = label;
        this.scene = scene;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected RiskInform(Parcel in) {
        fileId = in.readString();
        ownerId = in.readString();
        label = in.readString();
        // scene is the one int, read last to match its place in writeToParcel.
        scene = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileId);
        dest.writeString(ownerId);
        dest.writeString(label);
        dest.writeInt(scene);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("RiskInform{");
        builder.append("fileId='").append(fileId).append('\'');
        builder.append(", ownerId='").append(ownerId).append('\'');
        builder.append(", label='").append(label).append('\'');
        builder.append(", scene=").append(scene);
        return builder.append('}').toString();
    }
}
