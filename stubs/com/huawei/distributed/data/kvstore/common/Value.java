/*
 * Stand-in for the distributed data SDK's Value (com.huawei.distributed.data.kvstore.common): a value
 * of the key-value store, its type byte and its bytes, sent over binder as a Parcelable.
 */

package com.huawei.distributed.data.kvstore.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * A typed byte value.
 */
public class Value implements Parcelable {
    public static final Creator<Value> CREATOR = new Creator<Value>() {
        @Override
        public Value createFromParcel(Parcel in) {
            byte type = in.readByte();
            return new Value(type, in.createByteArray());
        }

        @Override
        public Value[] newArray(int size) {
            return new Value[size];
        }
    };

    private final byte mType;
    private final byte[] mValue;

    public Value(byte type, byte[] value) {
        mType = type;
        mValue = value;
    }

    public byte getType() {
        return mType;
    }

    public byte[] getValue() {
        return mValue;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Value)) {
            return false;
        }
        Value other = (Value) obj;
        return mType == other.mType && Arrays.equals(mValue, other.mValue);
    }

    @Override
    public int hashCode() {
        return 31 * mType + Arrays.hashCode(mValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(mType);
        dest.writeByteArray(mValue);
    }
}
