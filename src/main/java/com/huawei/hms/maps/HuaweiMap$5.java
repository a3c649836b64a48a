/*
 * Relays the finish and cancel notifications of the mac.maa callback type to a
 * HuaweiMap.CancelableCallback, one call per event.
 */
package com.huawei.hms.maps;

class HuaweiMap$5 extends com.huawei.hms.maps.internal.mac.maa {
    final HuaweiMap map;
    final HuaweiMap.CancelableCallback callback;

    HuaweiMap$5(HuaweiMap huaweiMap, HuaweiMap.CancelableCallback cancelableCallback) {
        this.map = huaweiMap;
        this.callback = cancelableCallback;
    }

    @Override
    public void onFinish() {
        // The callback is called without a null check, so it must be non-null whenever either
        // event can arrive.
        this.callback.onFinish();
    }

    @Override
    public void onCancel() {
        this.callback.onCancel();
    }
}
