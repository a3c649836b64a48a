/*
 * Immutable statistics record for data queries: the query count, the time cost and the local
 * device type. No event id or error code is attached.
 */
package com.huawei.gallery.distributeshare.dft;

public class DataQueryStatics {
    private final int mQueryCount;
    private final int mTimeCost;
    private final int mLocalDeviceType;

    public DataQueryStatics(int queryCount, int timeCost, int localDeviceType) {
        mQueryCount = queryCount;
        mTimeCost = timeCost;
        mLocalDeviceType = localDeviceType;
    }

    public int getQueryCount() {
        return mQueryCount;
    }

    public int getTimeCost() {
        return mTimeCost;
    }

    public int getLocalDeviceType() {
        return mLocalDeviceType;
    }
}
