/*
 * Stand-in for the device's projection (AirSharing) SDK (com.huawei.android.airsharing): the
 * answer to a capability request.
 */

package com.huawei.android.airsharing.api;

/**
 * The result of a capability request (1 granted) and the display it gives, if any.
 */
public class CapabilityResponse {
    public static final int RESULT_GRANTED = 1;
    public static final int RESULT_REFUSED = 0;

    private final int mResultCode;
    private final int mDisplayId;

    public CapabilityResponse(int resultCode, int displayId) {
        mResultCode = resultCode;
        mDisplayId = displayId;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public int getDisplayId() {
        return mDisplayId;
    }
}
