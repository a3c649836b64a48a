/*
 * Holds the entries inserted, updated and deleted by one change, plus a device id, and carries the
 * three lists through a Parcel. writeToParcel writes the lists in the order insert, update,
 * delete. Each list is a marker int: -1 for a null or empty list, or 1 followed by an EntryList.
 * The Parcel constructor reads the lists back in the same order. The device id is neither written
 * nor read, so a notification rebuilt through CREATOR has a null device id until setDeviceId is
 * called.
 */
package com.huawei.distributed.data.kvstore.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * ChangeNotification
 */
public final class ChangeNotification implements Parcelable {
    public static final Creator<ChangeNotification> CREATOR = new Creator<ChangeNotification>() {
        @Override
        public ChangeNotification createFromParcel(Parcel input) {
            return new ChangeNotification(input);
        }

        @Override
        public ChangeNotification[] newArray(int size) {
            return new ChangeNotification[size];
        }
    };
    /**
     * Starts as an empty list, so a list marked absent in the parcel reads back empty rather than
     * null; the two lists below behave the same way.
     */
    private List<Entry> insertEntries = new ArrayList<>();

    private List<Entry> updateEntries = new ArrayList<>();

    private List<Entry> deleteEntries = new ArrayList<>();

    private String deviceId;

    /**
     * ChangeNotification(Parcel input)
     *
     * @param input Parcel
     */
    private ChangeNotification(Parcel input) {
        // A marker of -1 means the writer found the list null or empty. Any other value means an
        // EntryList follows, and that EntryList begins with its own marker and count.
        if (input.readInt() != -1) {
            EntryList entryList = EntryList.CREATOR.createFromParcel(input);
            if (entryList == null) {
                return;
            }
            this.insertEntries = entryList.getEntries();
        }
        if (input.readInt() != -1) {
            EntryList entryList = EntryList.CREATOR.createFromParcel(input);
            if (entryList == null) {
                return;
            }
            this.updateEntries = entryList.getEntries();
        }
        if (input.readInt() != -1) {
            EntryList entryList = EntryList.CREATOR.createFromParcel(input);
            if (entryList == null) {
                return;
            }
            this.deleteEntries = entryList.getEntries();
        }
    }

    /**
     * ChangeNotification(ChangeNotification other)
     *
     * @param other ChangeNotification
     */
    public ChangeNotification(ChangeNotification other) {
        // Copies the device id and shallow-copies each non-empty list: the new lists are distinct
        // objects but hold the same Entry instances. An empty list in other leaves this object's
        // own fresh empty list in place.
        this.deviceId = other.getDeviceId();
        if (!other.getInsertEntries().isEmpty()) {
            // Collections.copy needs a destination at least as long as the source. The list is
            // therefore pre-filled with nulls of the source size, for example 3 nulls for 3
            // entries, which the copy then overwrites.
            this.insertEntries = new ArrayList<>(Arrays.asList(new Entry[other.getInsertEntries().size()]));
            Collections.copy(this.insertEntries, other.getInsertEntries());
        }
        if (!other.getUpdateEntries().isEmpty()) {
            this.updateEntries = new ArrayList<>(Arrays.asList(new Entry[other.getUpdateEntries().size()]));
            Collections.copy(this.updateEntries, other.getUpdateEntries());
        }
        if (!other.getDeleteEntries().isEmpty()) {
            this.deleteEntries = new ArrayList<>(Arrays.asList(new Entry[other.getDeleteEntries().size()]));
            Collections.copy(this.deleteEntries, other.getDeleteEntries());
        }
    }

    /**
     * Stores the given lists by reference, so later changes the caller makes to them show here;
     * the device id stays null.
     */
    public ChangeNotification(List<Entry> insertEntries, List<Entry> updateEntries, List<Entry> deleteEntries) {
        this.insertEntries = insertEntries;
        this.updateEntries = updateEntries;
        this.deleteEntries = deleteEntries;
    }

    /**
     * getInsertEntries
     *
     * @return List
     */
    public List<Entry> getInsertEntries() {
        return insertEntries;
    }

    /**
     * getUpdateEntries
     *
     * @return List
     */
    public List<Entry> getUpdateEntries() {
        return updateEntries;
    }

    /**
     * getDeleteEntries
     *
     * @return List
     */
    public List<Entry> getDeleteEntries() {
        return deleteEntries;
    }

    /**
     * getDeviceId
     *
     * @return String
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * setDeviceId
     *
     * @param deviceId String
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel output, int flags) {
        // Null and empty are both written as -1 and both read back as an empty list, so the
        // difference between them is lost.
        if (Objects.isNull(this.insertEntries) || this.insertEntries.size() == 0) {
            output.writeInt(-1);
        } else {
            output.writeInt(1);
            EntryList entryList = new EntryList();
            entryList.setEntries(this.insertEntries);
            entryList.writeToParcel(output, flags);
        }
        if (Objects.isNull(this.updateEntries) || this.updateEntries.size() == 0) {
            output.writeInt(-1);
        } else {
            output.writeInt(1);
            EntryList entryList = new EntryList();
            entryList.setEntries(this.updateEntries);
            entryList.writeToParcel(output, flags);
        }
        if (Objects.isNull(this.deleteEntries) || this.deleteEntries.size() == 0) {
            output.writeInt(-1);
        } else {
            output.writeInt(1);
            EntryList entryList = new EntryList();
            entryList.setEntries(this.deleteEntries);
            entryList.writeToParcel(output, flags);
        }
    }
}
