/*
 * Base error record holding an event id and an error code, both final and set once. Each other
 * ...Error class here extends it.
 */
package com.huawei.gallery.distributeshare.dft;

public class DistributedError {
    private final int mEventId;
    private final int mErrorCode;

    public DistributedError(int eventId, int errorCode) {
        mEventId = eventId;
        mErrorCode = errorCode;
    }

    public int getEventId() {
        return mEventId;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
