/*
 * Receives a store-corruption notice over Binder and forwards the store id to a
 * KvStoreCorruptionObserver, logging the id first.
 */
package com.huawei.distributed.data.callback;

import com.huawei.distributed.data.kvstore.common.KvStoreCorruptionObserver;
import com.huawei.distributed.data.utils.log.RSLog;

/**
 * kvStoreCorruption回调桥接
 */
public class KvStoreCorruptionObserverBinderImpl extends IKvStoreCorruptionObserverBinder.Stub {
    private static final String TAG = "KvStoreCorruptionObserverBinderImpl";

    private KvStoreCorruptionObserver kvStoreCorruptionObserver;

    public KvStoreCorruptionObserverBinderImpl(KvStoreCorruptionObserver kvStoreCorruptionObserver) {
        this.kvStoreCorruptionObserver = kvStoreCorruptionObserver;
    }

    @Override
    public void onKvStoreCorruption(String storeId) {
        // With a null observer the call does nothing and nothing is logged.
        if (kvStoreCorruptionObserver != null) {
            RSLog.d(TAG,"onKvStoreCorruption storeId: " + storeId);
            kvStoreCorruptionObserver.onKvStoreCorruption(storeId);
        }
    }
}
