/*
 * Stand-in for the distributed data SDK's KvStoreObserver (com.huawei.distributed.data.kvstore.common): hears of changes of a key-value store.
 */

package com.huawei.distributed.data.kvstore.common;

/**
 * Callback of the key-value store.
 */
public interface KvStoreObserver {
    void onChange(ChangeNotification changeNotification);
}
