/*
 * Forwards info window close events from mat.maa to a HuaweiMap.OnInfoWindowCloseListener,
 * wrapping the mal delegate in a Marker.
 */
package com.huawei.hms.maps;

import com.huawei.hms.maps.model.Marker;

class HuaweiMapInfoWindowCloseForwarder extends com.huawei.hms.maps.internal.mat.maa {
    final HuaweiMap map;
    final HuaweiMap.OnInfoWindowCloseListener listener;

    HuaweiMapInfoWindowCloseForwarder(HuaweiMap huaweiMap, HuaweiMap.OnInfoWindowCloseListener onInfoWindowCloseListener) {
        this.map = huaweiMap;
        this.listener = onInfoWindowCloseListener;
    }

    @Override
    public void onInfoWindowClose(mal markerDelegate) {
        // A fresh Marker is built for each close, and the listener must be non-null.
        this.listener.onInfoWindowClose(new Marker(markerDelegate));
    }
}
