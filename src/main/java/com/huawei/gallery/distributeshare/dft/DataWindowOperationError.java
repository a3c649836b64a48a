/*
 * Error record for a failed data-window operation. It adds the operation type and the window type
 * to the base event id and error code, and all fields are final.
 */
package com.huawei.gallery.distributeshare.dft;

public class DataWindowOperationError extends DistributedError {
    private final int mOperationType;
    private final int mWindowType;

    public DataWindowOperationError(int eventId, int errorCode,
            int operationType, int windowType) {
        super(eventId, errorCode);
        mOperationType = operationType;
        mWindowType = windowType;
    }

    public int getOperationType() {
        return mOperationType;
    }

    public int getWindowType() {
        return mWindowType;
    }
}
