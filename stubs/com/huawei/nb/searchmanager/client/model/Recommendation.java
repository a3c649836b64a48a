/*
 * Stand-in for the device search service client (com.huawei.nb.searchmanager): one group of a
 * grouped search, a field value and the number of records holding it.
 */

package com.huawei.nb.searchmanager.client.model;

/**
 * A field value found by a group search, with how many matching records hold it.
 */
public class Recommendation {
    private final String mField;
    private final String mValue;
    private final long mCount;

    public Recommendation(String field, String value, long count) {
        mField = field;
        mValue = value;
        mCount = count;
    }

    public String getField() {
        return mField;
    }

    public String getValue() {
        return mValue;
    }

    public long getCount() {
        return mCount;
    }

    @Override
    public String toString() {
        return mField + "=" + mValue + "(" + mCount + ")";
    }
}
