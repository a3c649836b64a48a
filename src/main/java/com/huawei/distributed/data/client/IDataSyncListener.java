package com.huawei.distributed.data.client;

import java.util.Map;

/**
 * Attempt to implement by the DataSyncListener
 */
public interface IDataSyncListener {
    /**
     * This function is to be called when  Data Sync is completed
     *
     * @param device    sync status keyed by device
     */
    void syncCompleted(Map<String, Integer> device);
}
