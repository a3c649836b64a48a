/*
 * Moves one error code between processes as a Parcelable: writeToParcel writes it as an int, and
 * the Parcel constructor, which CREATOR calls, reads it back. The no-argument constructor leaves
 * the code at 0.
 */
package com.huawei.android.hicloud.album.service.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The failure of one item of a batch request.
 */
public class FailRet implements Parcelable {
    public static final Creator<FailRet> CREATOR = new Creator<FailRet>() {
        @Override
        public FailRet createFromParcel(Parcel in) {
            return new FailRet(in);
        }

        @Override
        public FailRet[] newArray(int size) {
            return new FailRet[size];
        }
    };

    private int errCode;

    public FailRet() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected FailRet(Parcel in) {
        // This single readInt must stay in step with writeToParcel; any field added later has to
        // be written and read at the same place.
        errCode = in.readInt();
    }

    public int getErrCode() {
        return errCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errCode);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("FailRet{");
        builder.append("errCode=").append(errCode);
        return builder.append('}').toString();
    }
}
