/*
 * Adapts a HuaweiMap.SnapshotReadyCallback to the mbm.maa callback type: a Bitmap that arrives
 * through onSnapshotReady is handed to the stored callback, while snapshots that arrive through
 * onSnapshotReadyWrapper are dropped.
 */
package com.huawei.hms.maps;

import android.graphics.Bitmap;

import com.huawei.hms.feature.dynamic.IObjectWrapper;
import com.huawei.hms.maps.internal.mbm;

class HuaweiMap$17 extends mbm.maa {
    final HuaweiMap map;
    final HuaweiMap.SnapshotReadyCallback callback;

    HuaweiMap$17(HuaweiMap huaweiMap, HuaweiMap.SnapshotReadyCallback snapshotReadyCallback) {
        this.map = huaweiMap;
        this.callback = snapshotReadyCallback;
    }

    @Override
    public void onSnapshotReady(Bitmap bitmap) {
        // A null callback is allowed here, and the bitmap is then discarded instead of raising an
        // exception.
        if (this.callback == null) {
            return;
        }
        this.callback.onSnapshotReady(bitmap);
    }

    @Override
    public void onSnapshotReadyWrapper(IObjectWrapper wrapper) {
    }
}
