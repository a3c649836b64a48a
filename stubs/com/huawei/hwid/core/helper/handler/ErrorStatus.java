/*
 * Stand-in for the account kit's error status (com.huawei.hwid.core.helper.handler, a sign-in
 * service of the maker, not rebuilt).
 */

package com.huawei.hwid.core.helper.handler;

/**
 * Why an account request failed: a code and a reason.
 */
public class ErrorStatus {
    private final int mErrorCode;
    private final String mErrorReason;

    public ErrorStatus(int errorCode, String errorReason) {
        mErrorCode = errorCode;
        mErrorReason = errorReason;
    }

    @Override
    public String toString() {
        return "ErrorStatus " + mErrorCode + ": " + mErrorReason;
    }
}
