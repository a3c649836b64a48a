/*
 * Parcelable wrapper around a list of Entry, used by ChangeNotification for each of its three
 * lists. The layout is 1, then the count, then for each entry a 1 followed by the Entry's own
 * marker and data. A null or empty list is a single -1. The Parcel constructor decodes this layout
 * into a new object, and readFromParcel decodes it into this one.
 */
package com.huawei.distributed.data.kvstore.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * EntryList
 */
public class EntryList implements Parcelable {
    /**
     * Upper bound on the count accepted when reading. A larger or negative count is skipped
     * without reading any entries.
     */
    private static final int MAX_LENGTH = 10000;
    private static final int FLAG = 1;

    public static final Creator<EntryList> CREATOR = new Creator<EntryList>() {
        @Override
        public EntryList createFromParcel(Parcel in) {
            return new EntryList(in);
        }

        @Override
        public EntryList[] newArray(int size) {
            return new EntryList[size];
        }
    };

    private List<Entry> entries = new ArrayList<>();

    public EntryList() {
    }

    /**
     * EntryList(Parcel in)
     *
     * @param in Parcel
     */
    private EntryList(Parcel in) {
        if (in.readInt() == -1) {
            return;
        }
        int length = in.readInt();
        if (length >= 0 && length <= MAX_LENGTH) {
            this.entries = new ArrayList<>();
            Entry data;
            for (int i = 0; i < length; ++i) {
                // A wrong per-entry marker ends reading and keeps the entries read so far, for
                // example 2 of 5.
                if (in.readInt() != 1) {
                    return;
                }
                data = Entry.CREATOR.createFromParcel(in);
                if (data != null) {
                    this.entries.add(data);
                }
            }
        }
    }

    /**
     * Holds the given list by reference.
     */
    public EntryList(List<Entry> entries) {
        this.entries = entries;
    }

    /**
     * getEntries
     *
     * @return List
     */
    public List<Entry> getEntries() {
        return entries;
    }

    /**
     * setEntries
     *
     * @param entries List
     */
    public void setEntries(List<Entry> entries) {
        this.entries = entries;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel output, int flags) {
        if (Objects.isNull(this.entries) || this.entries.size() == 0) {
            output.writeInt(-1);
            return;
        }
        output.writeInt(1);
        output.writeInt(this.entries.size());
        for (Entry entry : this.entries) {
            output.writeInt(1);
            entry.writeToParcel(output, flags);
        }
    }

    /**
     * readFromParcel
     *
     * @param in Parcel
     */
    public void readFromParcel(Parcel in) {
        // A -1 marker, or a count outside 0 to MAX_LENGTH, leaves the current entries unchanged. A
        // valid count replaces them with a new list.
        if (in.readInt() == -1) {
            return;
        }
        int length = in.readInt();
        if (length >= 0 && length <= MAX_LENGTH) {
            this.entries = new ArrayList<>();
            Entry data;
            for (int i = 0; i < length; ++i) {
                if (in.readInt() != 1) {
                    return;
                }
                data = Entry.CREATOR.createFromParcel(in);
                if (data != null) {
                    this.entries.add(data);
                }
            }
        }
    }
}
