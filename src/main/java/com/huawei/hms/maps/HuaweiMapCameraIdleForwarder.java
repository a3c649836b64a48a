/*
 * Forwards camera-idle events from the mal.maa callback type to a HuaweiMap.OnCameraIdleListener,
 * calling maw.b with the "HuaweiMap" tag first.
 */
package com.huawei.hms.maps;

class HuaweiMapCameraIdleForwarder extends com.huawei.hms.maps.internal.mal.maa {
    final HuaweiMap map;
    final HuaweiMap.OnCameraIdleListener listener;

    HuaweiMapCameraIdleForwarder(HuaweiMap huaweiMap, HuaweiMap.OnCameraIdleListener onCameraIdleListener) {
        this.map = huaweiMap;
        this.listener = onCameraIdleListener;
    }

    @Override
    public void onCameraIdle() {
        maw.b("HuaweiMap", "onCameraIdle: ");
        // The listener is used unchecked and must be set before this event can fire.
        this.listener.onCameraIdle();
    }
}
