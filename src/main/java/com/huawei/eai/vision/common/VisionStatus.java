package com.huawei.eai.vision.common;

/**
 * Status.
 */
public enum VisionStatus {
    /** Status OK */
    STATUS_OK,
    /** Status Error Unknown */
    STATUS_ERROR_UNKNOWN,
    /** Status Error Unsupported */
    STATUS_ERROR_UNSUPPORTED,
    /** Status Error Already Prepared */
    STATUS_ERROR_ALREADY_PREPARED
}
