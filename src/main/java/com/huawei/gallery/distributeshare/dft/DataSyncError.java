/*
 * Error record for a failed data sync. It adds an operation type to the base event id and error
 * code.
 */
package com.huawei.gallery.distributeshare.dft;

public class DataSyncError extends DistributedError {
    private final int mOperationType;

    public DataSyncError(int eventId, int errorCode, int operationType) {
        super(eventId, errorCode);
        mOperationType = operationType;
    }

    public int getOperationType() {
        return mOperationType;
    }
}
