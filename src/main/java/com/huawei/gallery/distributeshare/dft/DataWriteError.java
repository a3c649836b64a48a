/*
 * Error record for a failed data write. It adds the update count, operation type and data type to
 * the base event id and error code, and DataEntry copies all three into its columns.
 */
package com.huawei.gallery.distributeshare.dft;

public class DataWriteError extends DistributedError {
    private final int mUpdateCount;
    private final int mOperationType;
    private final int mDataType;

    public DataWriteError(int eventId, int errorCode, int updateCount,
            int operationType, int dataType) {
        super(eventId, errorCode);
        mUpdateCount = updateCount;
        mOperationType = operationType;
        mDataType = dataType;
    }

    public int getUpdateCount() {
        return mUpdateCount;
    }

    public int getOperationType() {
        return mOperationType;
    }

    public int getDataType() {
        return mDataType;
    }
}
