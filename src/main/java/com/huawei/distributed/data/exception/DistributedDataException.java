/*
 * Checked exception that can carry a DistributedDataStatus beside the usual message and cause.
 * Only the two constructors that take a status set it. Every other constructor leaves
 * getDistributedDataStatus returning null, and no constructor takes both a status and a cause.
 */
package com.huawei.distributed.data.exception;

import com.huawei.distributed.data.client.DistributedDataStatus;

/**
 * DistributedDataException
 */
public class DistributedDataException extends Exception {
    /**
     * Stays null unless a status constructor was used; no method changes it after construction.
     */
    private DistributedDataStatus distributedDataStatus;

    public DistributedDataException() {
    }

    /**
     * DistributedDataException
     *
     * @param distributedDataStatus DistributedDataStatus
     */
    public DistributedDataException(DistributedDataStatus distributedDataStatus) {
        super();
        this.distributedDataStatus = distributedDataStatus;
    }

    /**
     * DistributedDataException
     *
     * @param distributedDataStatus DistributedDataStatus
     * @param message               String
     */
    public DistributedDataException(DistributedDataStatus distributedDataStatus, String message) {
        super(message);
        this.distributedDataStatus = distributedDataStatus;
    }

    /**
     * DistributedDataException
     *
     * @param message String
     */
    public DistributedDataException(String message) {
        super(message);
    }

    /**
     * DistributedDataException
     *
     * @param message String
     * @param cause   Throwable
     */
    public DistributedDataException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * DistributedDataException
     *
     * @param cause Throwable
     */
    public DistributedDataException(Throwable cause) {
        super(cause);
    }

    /**
     * Delegates unchanged to Throwable, so the status never appears in the message or in toString.
     */
    @Override
    public String getMessage() {
        return super.getMessage();
    }

    /**
     * getDistributedDataStatus
     *
     * @return DistributedDataStatus
     */
    public DistributedDataStatus getDistributedDataStatus() {
        return distributedDataStatus;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
