/*
 * Error record for a soft-link failure. It adds an operation code and a link count to the base
 * event id and error code, and all values are fixed at construction.
 */
package com.huawei.gallery.distributeshare.dft;

public class CreateSoftLinkError extends DistributedError {
    private final int mOperationCode;
    private final int mCreateCount;

    public CreateSoftLinkError(int eventId, int errorId,
            int operationCode, int createCount) {
        super(eventId, errorId);
        mOperationCode = operationCode;
        mCreateCount = createCount;
    }

    public int getOperationCode() {
        return mOperationCode;
    }

    public int getCreateCount() {
        return mCreateCount;
    }
}
