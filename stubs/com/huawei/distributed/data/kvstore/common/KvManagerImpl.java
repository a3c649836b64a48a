/*
 * Stand-in for the distributed data SDK's KvManagerImpl (com.huawei.distributed.data.kvstore.common):
 * a key-value store manager over the binder that the distributed data service hands out. That
 * service is not installed here, so none is made.
 */

package com.huawei.distributed.data.kvstore.common;

import com.huawei.distributed.data.service.IKvManagerBinder;

/**
 * A key-value store manager over its binder.
 */
public class KvManagerImpl implements KvManager {
    private final IKvManagerBinder mBinder;

    public KvManagerImpl(IKvManagerBinder binder) {
        mBinder = binder;
    }
}
