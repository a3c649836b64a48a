package com.huawei.gallery.distributeshare.dft;

/**
 * Adds the operation type, which DataEntry writes to OperationType.
 */
public class DataListenerRegisterError extends DistributedError {
    private final int mOperationType;

    public DataListenerRegisterError(int eventId, int errorCode,
            int operationType) {
        super(eventId, errorCode);
        mOperationType = operationType;
    }

    public int getOperationType() {
        return mOperationType;
    }
}
