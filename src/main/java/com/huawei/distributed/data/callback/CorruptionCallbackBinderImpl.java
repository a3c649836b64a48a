/*
 * Receives the binder onCorruption call and forwards it to the wrapped CorruptionCallback; a null
 * callback makes the call do nothing.
 */
package com.huawei.distributed.data.callback;

import com.huawei.distributed.data.client.CorruptionCallback;

/**
 * this is impl for Corruption callback
 */
public class CorruptionCallbackBinderImpl extends ICorruptionCallback.Stub {
    private CorruptionCallback corruptionCallback;

    public CorruptionCallbackBinderImpl(CorruptionCallback corruptionCallback) {
        this.corruptionCallback = corruptionCallback;
    }

    @Override
    public void onCorruption() {
        // Checked on each call because the constructor accepts null.
        if (corruptionCallback != null) {
            corruptionCallback.onCorruption();
        }
    }
}
