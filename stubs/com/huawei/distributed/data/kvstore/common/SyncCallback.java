/*
 * Stand-in for the distributed data SDK's SyncCallback (com.huawei.distributed.data.kvstore.common): hears that a key-value store sync has finished, with each device's result.
 */

package com.huawei.distributed.data.kvstore.common;

import java.util.Map;

/**
 * Callback of the key-value store.
 */
public interface SyncCallback {
    void syncCompleted(Map<String, Integer> results);
}
