/*
 * Stand-in for the distributed data SDK's DistributedDataNotSupportException
 * (com.huawei.distributed.data.exception): the distributed data service is too old for a call.
 */

package com.huawei.distributed.data.exception;

/**
 * A call that the distributed data service does not support; unchecked, as the callers throw it
 * from methods that declare only DistributedDataException and catch it after that one.
 */
public class DistributedDataNotSupportException extends RuntimeException {
    public DistributedDataNotSupportException(String message) {
        super(message);
    }
}
