/*
 * Forwards camera-move-canceled events from mam.maa to a HuaweiMap.OnCameraMoveCanceledListener
 * after calling maw.b with the "HuaweiMap" tag.
 */
package com.huawei.hms.maps;

class HuaweiMapCameraMoveCanceledForwarder extends com.huawei.hms.maps.internal.mam.maa {
    final HuaweiMap map;
    final HuaweiMap.OnCameraMoveCanceledListener listener;

    HuaweiMapCameraMoveCanceledForwarder(HuaweiMap huaweiMap, HuaweiMap.OnCameraMoveCanceledListener onCameraMoveCanceledListener) {
        this.map = huaweiMap;
        this.listener = onCameraMoveCanceledListener;
    }

    @Override
    public void onCameraMoveCanceled() {
        maw.b("HuaweiMap", "onCameraMoveCanceled");
        // The maw.b call comes before the listener, so it still runs when a null listener makes
        // this line throw.
        this.listener.onCameraMoveCanceled();
    }
}
