/*
 * Stand-in for the HiAI vision kit's ErrorResult (com.huawei.hiai.vision.visionkit.internal, the
 * maker's SDK): the error code a vision engine reports to a callback.
 */

package com.huawei.hiai.vision.visionkit.internal;

/**
 * An error code of a detection.
 */
public class ErrorResult {
    private final int mResultCode;

    public ErrorResult(int resultCode) {
        mResultCode = resultCode;
    }

    public int getResultCode() {
        return mResultCode;
    }
}
