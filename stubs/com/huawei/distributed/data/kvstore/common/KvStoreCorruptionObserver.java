/*
 * Stand-in for the distributed data SDK's KvStoreCorruptionObserver (com.huawei.distributed.data.kvstore.common): hears that a key-value store is corrupted.
 */

package com.huawei.distributed.data.kvstore.common;

/**
 * Callback of the key-value store.
 */
public interface KvStoreCorruptionObserver {
    void onKvStoreCorruption(String storeId);
}
