/*
 * Receives a sync-completed result over Binder and forwards the map unchanged to a SyncCallback.
 */
package com.huawei.distributed.data.callback;

import com.huawei.distributed.data.kvstore.common.SyncCallback;

import java.util.Map;

/**
 * SyncCallback回调
 */
public class SyncCallbackBinderImpl extends ISyncCallbackBinder.Stub {
    private static final String TAG = "SyncCallbackBinderImpl";

    private SyncCallback callback;

    public SyncCallbackBinderImpl(SyncCallback callback) {
        this.callback = callback;
    }

    @Override
    public void syncCompleted(Map successResult) {
        // With a null callback the result is dropped.
        if (callback != null) {
            callback.syncCompleted(successResult);
        }
    }
}
