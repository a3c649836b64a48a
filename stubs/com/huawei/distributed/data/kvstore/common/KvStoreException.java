/*
 * Stand-in for the distributed data SDK's KvStoreException (com.huawei.distributed.data.kvstore.common):
 * a failed key-value store call with its error code. Unchecked, as its callers throw it without a
 * throws clause.
 */

package com.huawei.distributed.data.kvstore.common;

/**
 * A key-value store error.
 */
public class KvStoreException extends RuntimeException {
    private final KvStoreErrorCode mErrorCode;

    public KvStoreException(KvStoreErrorCode errorCode) {
        this(errorCode, errorCode.toString());
    }

    public KvStoreException(KvStoreErrorCode errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public KvStoreErrorCode getErrorCode() {
        return mErrorCode;
    }
}
