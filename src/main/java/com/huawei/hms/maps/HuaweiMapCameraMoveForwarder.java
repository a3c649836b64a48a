/*
 * Forwards each camera-move event from man.maa to a HuaweiMap.OnCameraMoveListener, calling maw.a
 * rather than maw.b beforehand.
 */
package com.huawei.hms.maps;

class HuaweiMapCameraMoveForwarder extends com.huawei.hms.maps.internal.man.maa {
    final HuaweiMap map;
    final HuaweiMap.OnCameraMoveListener listener;

    HuaweiMapCameraMoveForwarder(HuaweiMap huaweiMap, HuaweiMap.OnCameraMoveListener onCameraMoveListener) {
        this.map = huaweiMap;
        this.listener = onCameraMoveListener;
    }

    @Override
    public void onCameraMove() {
        maw.a("HuaweiMap", "onCameraMove: ");
        // The listener is not null-checked, so it must be non-null while moves are reported.
        this.listener.onCameraMove();
    }
}
