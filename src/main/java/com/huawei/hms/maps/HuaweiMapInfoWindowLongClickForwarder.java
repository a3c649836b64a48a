/*
 * Forwards info window long clicks from mau.maa to a HuaweiMap.OnInfoWindowLongClickListener, with
 * the mal delegate wrapped as a Marker.
 */
package com.huawei.hms.maps;

import com.huawei.hms.maps.model.Marker;

class HuaweiMapInfoWindowLongClickForwarder extends com.huawei.hms.maps.internal.mau.maa {
    final HuaweiMap map;
    final HuaweiMap.OnInfoWindowLongClickListener listener;

    HuaweiMapInfoWindowLongClickForwarder(HuaweiMap huaweiMap, HuaweiMap.OnInfoWindowLongClickListener onInfoWindowLongClickListener) {
        this.map = huaweiMap;
        this.listener = onInfoWindowLongClickListener;
    }

    @Override
    public void onInfoWindowLongClick(mal markerDelegate) {
        // There is no null guard, so the listener has to be set before long clicks arrive.
        this.listener.onInfoWindowLongClick(new Marker(markerDelegate));
    }
}
