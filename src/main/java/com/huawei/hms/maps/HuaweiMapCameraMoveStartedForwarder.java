/*
 * Forwards camera-move-started events, with their int reason, from mao.maa to a
 * HuaweiMap.OnCameraMoveStartedListener.
 */
package com.huawei.hms.maps;

class HuaweiMapCameraMoveStartedForwarder extends com.huawei.hms.maps.internal.mao.maa {
    final HuaweiMap map;
    final HuaweiMap.OnCameraMoveStartedListener listener;

    HuaweiMapCameraMoveStartedForwarder(HuaweiMap huaweiMap, HuaweiMap.OnCameraMoveStartedListener onCameraMoveStartedListener) {
        this.map = huaweiMap;
        this.listener = onCameraMoveStartedListener;
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        // The reason is appended to the maw.b message, for example 1 gives "onCameraMoveStarted:
        // 1", and the listener then gets the same int unchanged.
        maw.b("HuaweiMap", "onCameraMoveStarted: " + reason);
        this.listener.onCameraMoveStarted(reason);
    }
}
