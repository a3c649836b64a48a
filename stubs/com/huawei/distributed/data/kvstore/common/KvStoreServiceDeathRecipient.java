/*
 * Stand-in for the distributed data SDK's KvStoreServiceDeathRecipient (com.huawei.distributed.data.kvstore.common): hears that the key-value store service has died.
 */

package com.huawei.distributed.data.kvstore.common;

/**
 * Callback of the key-value store.
 */
public interface KvStoreServiceDeathRecipient {
    void onRemoteDied();
}
