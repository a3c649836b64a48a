/*
 * Converts info window clicks from mas.maa, which arrive as a mal delegate, into a Marker for a
 * HuaweiMap.OnInfoWindowClickListener.
 */
package com.huawei.hms.maps;

import com.huawei.hms.maps.model.Marker;

class HuaweiMapInfoWindowClickForwarder extends com.huawei.hms.maps.internal.mas.maa {
    final HuaweiMap map;
    final HuaweiMap.OnInfoWindowClickListener listener;

    HuaweiMapInfoWindowClickForwarder(HuaweiMap huaweiMap, HuaweiMap.OnInfoWindowClickListener onInfoWindowClickListener) {
        this.map = huaweiMap;
        this.listener = onInfoWindowClickListener;
    }

    @Override
    public void onInfoWindowClick(mal markerDelegate) {
        maw.c("HuaweiMap", "onInfoWindowClick callback start: ");
        Marker marker = new Marker(markerDelegate);
        // The listener is not null-checked, so it must be set while info window clicks can be
        // delivered.
        this.listener.onInfoWindowClick(marker);
    }
}
