/*
 * Error record for a failed data-window query. It adds the query count to the base event id and
 * error code.
 */
package com.huawei.gallery.distributeshare.dft;

public class DataWindowQueryError extends DistributedError {
    private final int mQueryCount;

    public DataWindowQueryError(int eventId, int errorCode, int queryCount) {
        super(eventId, errorCode);
        mQueryCount = queryCount;
    }

    public int getQueryCount() {
        return mQueryCount;
    }
}
