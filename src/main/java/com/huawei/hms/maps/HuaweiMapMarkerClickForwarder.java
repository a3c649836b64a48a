/*
 * Turns each marker click from the internal binding into a public Marker, hands it to the
 * OnMarkerClickListener and returns the listener's boolean answer to the binding.
 */
package com.huawei.hms.maps;

import com.huawei.hms.maps.model.Marker;

class HuaweiMapMarkerClickForwarder extends com.huawei.hms.maps.internal.mba.maa {
    final HuaweiMap map;
    final HuaweiMap.OnMarkerClickListener listener;

    HuaweiMapMarkerClickForwarder(HuaweiMap huaweiMap, HuaweiMap.OnMarkerClickListener onMarkerClickListener) {
        this.map = huaweiMap;
        this.listener = onMarkerClickListener;
    }

    @Override
    public boolean onMarkerClick(mal markerDelegate) {
        // Each click wraps the mal delegate in a new Marker.
        Marker marker = new Marker(markerDelegate);
        // With no listener, this returns false. The Marker is built either way.
        return this.listener != null ? this.listener.onMarkerClick(marker) : false;
    }
}
