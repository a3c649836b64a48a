/*
 * Relays marker drag start, drag and drag end events from mbb.maa to a
 * HuaweiMap.OnMarkerDragListener; each method calls maw.c, wraps the mal delegate in a new Marker
 * and then calls the matching listener method.
 */
package com.huawei.hms.maps;

import com.huawei.hms.maps.internal.mbb;
import com.huawei.hms.maps.model.Marker;

class HuaweiMapMarkerDragForwarder extends mbb.maa {
    final HuaweiMap map;
    final HuaweiMap.OnMarkerDragListener listener;

    HuaweiMapMarkerDragForwarder(HuaweiMap huaweiMap, HuaweiMap.OnMarkerDragListener onMarkerDragListener) {
        this.map = huaweiMap;
        this.listener = onMarkerDragListener;
    }

    @Override
    public void onMarkerDrag(mal markerDelegate) {
        maw.c("HuaweiMap", "onMarkerDrag callback start: ");
        Marker marker = new Marker(markerDelegate);
        this.listener.onMarkerDrag(marker);
    }

    @Override
    public void onMarkerDragEnd(mal markerDelegate) {
        // All three methods pass the same "onMarkerDrag callback start: " text to maw.c, so that
        // message alone does not tell start, move and end apart.
        maw.c("HuaweiMap", "onMarkerDrag callback start: ");
        Marker marker = new Marker(markerDelegate);
        this.listener.onMarkerDragEnd(marker);
    }

    @Override
    public void onMarkerDragStart(mal markerDelegate) {
        maw.c("HuaweiMap", "onMarkerDrag callback start: ");
        Marker marker = new Marker(markerDelegate);
        // None of the three methods checks the listener, so it must be non-null for the whole
        // drag.
        this.listener.onMarkerDragStart(marker);
    }
}
