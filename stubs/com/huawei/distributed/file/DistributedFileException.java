/*
 * Stand-in for the distributed file SDK's DistributedFileException (com.huawei.distributed.file): the
 * distributed file service refused or failed a call.
 */

package com.huawei.distributed.file;

/**
 * An error of the distributed file service.
 */
public class DistributedFileException extends Exception {
    public DistributedFileException(String message) {
        super(message);
    }

    public DistributedFileException(String message, Throwable cause) {
        super(message, cause);
    }
}
