/*
 * Stand-in for the distributed data SDK's KvManager (com.huawei.distributed.data.kvstore.common): a
 * manager of key-value stores shared with other devices. The app calls none of its members.
 */

package com.huawei.distributed.data.kvstore.common;

/**
 * A key-value store manager.
 */
public interface KvManager {
}
