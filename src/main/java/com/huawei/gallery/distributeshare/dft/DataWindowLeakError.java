/*
 * Error record for leaked data windows. It adds the number that leaked and the window type to the
 * base event id and error code.
 */
package com.huawei.gallery.distributeshare.dft;

public class DataWindowLeakError extends DistributedError {
    private final int mLeakCount;
    private final int mWindowType;

    public DataWindowLeakError(int eventId, int errorCode,
            int leakCount, int windowType) {
        super(eventId, errorCode);
        mLeakCount = leakCount;
        mWindowType = windowType;
    }

    public int getLeakCount() {
        return mLeakCount;
    }

    public int getWindowType() {
        return mWindowType;
    }
}
