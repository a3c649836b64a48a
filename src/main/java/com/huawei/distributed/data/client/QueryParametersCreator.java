package com.huawei.distributed.data.client;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * QueryParametersCreator
 *
 * Used to create a QueryParameters object
 */
final class QueryParametersCreator implements Parcelable.Creator<QueryParameters> {
    /**
     * Creates a QueryParameters object from a specified Parcel.
     *
     * @param in The parcel where the metadata is stored
     * @return a QueryParameters object
     */
    @Override
    public QueryParameters createFromParcel(Parcel in) {
        // This goes through the parcel constructor, which reads fields in writeToParcel order.
        return new QueryParameters(in);
    }

    /**
     * Generates a QueryParameters array.
     *
     * @param size The length of the QueryParameters array to be generated
     * @return a QueryParameters array
     */
    @Override
    public QueryParameters[] newArray(int size) {
        // Parcel uses this to size arrays of QueryParameters before filling them.
        return new QueryParameters[size];
    }
}
