package com.huawei.distributed.data.client;

/**
 * CorruptionCallback
 */
public interface CorruptionCallback {
    /**
     * when DB is Corruption, client will deal this exception by this interface
     * developer will implement this for recovery
     */
    public void onCorruption();
}
