/*
 * Stand-in for the HiAI vision kit's MemoryShare (com.huawei.hiai.vision.visionkit.internal, the
 * maker's SDK): a block of data handed to the vision engine beside a request.
 */

package com.huawei.hiai.vision.visionkit.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A block of bytes for the engine; release() drops it once the engine has read it.
 */
public class MemoryShare implements Parcelable {
    public static final Parcelable.Creator<MemoryShare> CREATOR = new Parcelable.Creator<MemoryShare>() {
        @Override
        public MemoryShare createFromParcel(Parcel source) {
            return new MemoryShare(source.createByteArray());
        }

        @Override
        public MemoryShare[] newArray(int size) {
            return new MemoryShare[size];
        }
    };

    private byte[] mData;

    public MemoryShare(byte[] data) {
        mData = data;
    }

    public byte[] getData() {
        return mData;
    }

    public void release() {
        mData = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(mData);
    }
}
