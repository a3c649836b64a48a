/*
 * Stand-in for the distributed data SDK's DistributedDataNotSupportException
 * (com.huawei.distributed.data.exception): the distributed data service is too old for a call.
 */

package com.huawei.distributed.data.exception;

import com.huawei.distributed.data.client.DistributedDataStatus;

/**
 * A call that the distributed data service does not support.
 */
public class DistributedDataNotSupportException extends DistributedDataException {
    public DistributedDataNotSupportException(String message) {
        super(DistributedDataStatus.NOT_SUPPORT, message);
    }
}
