/*
 * Key/value pair that travels through a Parcel as a marker int. When the marker is 1, the key
 * string and the Value's own parcel follow it. writeToParcel writes -1 when either key or value is
 * null, and both readers then leave key and value null. The setters reject null with
 * INVALID_ARGUMENT, but the constructors accept null. equals and hashCode both use key and value
 * together.
 */
package com.huawei.distributed.data.kvstore.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * Entry
 */
public class Entry implements Parcelable {
    public static final Creator<Entry> CREATOR = new Creator<Entry>() {
        @Override
        public Entry createFromParcel(Parcel in) {
            return new Entry(in);
        }

        @Override
        public Entry[] newArray(int size) {
            return new Entry[size];
        }
    };
    private String key;

    private Value value;

    /**
     * Entry
     *
     * @param in Parcel
     */
    Entry(Parcel in) {
        // Only a marker of exactly 1 reads a key and value; -1 or any other value consumes just
        // the marker.
        boolean isNull = (in.readInt() == 1) ? true : false;
        if (isNull) {
            this.key = in.readString();
            value = Value.CREATOR.createFromParcel(in);
        }
    }

    /**
     * Entry
     */
    public Entry() {
    }

    /**
     * Unlike the setters, this accepts a null key or value. Such an entry is written to a parcel
     * as -1 and reads back with both fields null.
     */
    public Entry(String key, Value value) {
        this.value = value;
        this.key = key;
    }

    /**
     * setKey
     *
     * @param key String
     */
    public void setKey(String key) {
        if (key == null) {
            throw new KvStoreException(KvStoreErrorCode.INVALID_ARGUMENT);
        }
        this.key = key;
    }

    /**
     * getKey
     *
     * @return String
     */
    public String getKey() {
        return key;
    }

    /**
     * getValue
     *
     * @return Value
     */
    public Value getValue() {
        return value;
    }

    /**
     * setValue
     *
     * @param value Value
     */
    public void setValue(Value value) {
        if (value == null) {
            throw new KvStoreException(KvStoreErrorCode.INVALID_ARGUMENT);
        }
        this.value = value;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.key, this.value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel output, int flags) {
        // Writing only the marker keeps the reader in step, because the reader then reads nothing
        // more for this entry.
        if (Objects.isNull(this.value) || Objects.isNull(this.key)) {
            output.writeInt(-1);
        } else {
            output.writeInt(1);
            output.writeString(key);
            value.writeToParcel(output, flags);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (getClass() != o.getClass()) {
            return false;
        }
        Entry entry = (Entry) o;
        return Objects.equals(key, entry.key) && Objects.equals(value, entry.value);
    }

    /**
     * readFromParcel
     *
     * @param in Parcel
     */
    public void readFromParcel(Parcel in) {
        // Reads the same layout as the Parcel constructor but fills this existing object. On a
        // marker other than 1, the current key and value are kept.
        boolean isNull = (in.readInt() == 1) ? true : false;
        if (isNull) {
            this.key = in.readString();
            value = Value.CREATOR.createFromParcel(in);
        }
    }
}
