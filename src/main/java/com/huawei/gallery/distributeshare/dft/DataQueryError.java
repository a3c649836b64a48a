/*
 * Error record for a failed data query. It adds the query type to the base event id and error
 * code.
 */
package com.huawei.gallery.distributeshare.dft;

public class DataQueryError extends DistributedError {
    private final int mQueryType;

    public DataQueryError(int eventId, int errorCode, int queryType) {
        super(eventId, errorCode);
        mQueryType = queryType;
    }

    public int getQueryType() {
        return mQueryType;
    }
}
