package com.huawei.distributed.data.client;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * SharedDataCreator
 *
 * Used to create a SharedData object.
 */
final class SharedDataCreator implements Parcelable.Creator<SharedData> {
    /**
     * Creates a SharedData object from a specified Parcel.
     *
     * @param in The parcel where the metadata is stored
     * @return a SharedData object
     */
    @Override
    public SharedData createFromParcel(Parcel in) {
        // This uses the protected parcel constructor, which reads the map written by
        // writeToParcel.
        return new SharedData(in);
    }

    /**
     * Generates a SharedData array.
     *
     * @param size The length of the SharedData array to be generated
     * @return a SharedData array
     */
    @Override
    public SharedData[] newArray(int size) {
        // Parcel uses this when reading arrays of SharedData.
        return new SharedData[size];
    }
}
