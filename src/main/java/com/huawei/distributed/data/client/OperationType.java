package com.huawei.distributed.data.client;

/**
 * What an update of shared data does to the stored entries: add them, change them or remove them.
 * DistributedDataProxy sends the code of the constant to the distributed data service.
 */
public enum OperationType {
    /**
     * The entries are added.
     */
    INSERT(0),

    /**
     * The entries replace the stored ones with the same keys.
     */
    UPDATE(1),

    /**
     * The entries are removed.
     */
    DELETE(2);

    private final int operationType;

    OperationType(int operationType) {
        this.operationType = operationType;
    }

    /**
     * The code sent to the service for this operation.
     */
    public int getOperationType() {
        return operationType;
    }
}
