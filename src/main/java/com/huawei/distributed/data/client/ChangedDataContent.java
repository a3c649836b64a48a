package com.huawei.distributed.data.client;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Changed data content class
 */
public class ChangedDataContent implements Parcelable {
    /**
     * Inserted items list
     */
    private List<SharedData> insertedItems;

    /**
     * Updated items list
     */
    private List<SharedData> updatedItems;

    /**
     * Deleted items list
     */
    private List<SharedData> deletedItems;

    /**
     * default structure
     *
     * @param insertedItems   change to insertion
     * @param updatedItems    change to update
     * @param deletedItems    change to deleted
     */
    public ChangedDataContent(List<SharedData> insertedItems, List<SharedData> updatedItems,
            List<SharedData> deletedItems) {
        // Null arguments become empty lists, so instances built here never return null from the
        // getters.
        this.insertedItems = insertedItems == null ? new ArrayList<>(0) : insertedItems;
        this.updatedItems = updatedItems == null ? new ArrayList<>(0) : updatedItems;
        this.deletedItems = deletedItems == null ? new ArrayList<>(0) : deletedItems;
    }

    /**
     * build a ChangeDataContent from parcel
     *
     * @param source parcel data
     */
    ChangedDataContent(Parcel source) {
        // Read order must match writeToParcel: inserted, updated, deleted. Elements are rebuilt
        // with SharedData's class loader.
        insertedItems = source.readArrayList(SharedData.class.getClassLoader());
        updatedItems = source.readArrayList(SharedData.class.getClassLoader());
        deletedItems = source.readArrayList(SharedData.class.getClassLoader());
    }

    /**
     * Get Inserted items.
     *
     * @return inserted items list
     */
    public List<SharedData> getInsertedItems() {
        return insertedItems;
    }

    /**
     * Get Updated items.
     *
     * @return updated items list
     */
    public List<SharedData> getUpdatedItems() {
        return updatedItems;
    }

    /**
     * Get Deleted items.
     *
     * @return deleted items list
     */
    public List<SharedData> getDeletedItems() {
        return deletedItems;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The three lists are written in a fixed order that the Parcel constructor reads back
        // positionally.
        dest.writeList(insertedItems);
        dest.writeList(updatedItems);
        dest.writeList(deletedItems);
    }

    /**
     * Parcelable creator
     */
    public static final Creator<ChangedDataContent> CREATOR = new Creator<ChangedDataContent>() {
        @Override
        public ChangedDataContent createFromParcel(Parcel source) {
            return new ChangedDataContent(source);
        }

        @Override
        public ChangedDataContent[] newArray(int size) {
            return new ChangedDataContent[size];
        }
    };
}
