/*
 * Passes map clicks from maw.maa, with their LatLng, directly to a HuaweiMap.OnMapClickListener.
 */
package com.huawei.hms.maps;

import com.huawei.hms.maps.model.LatLng;

class HuaweiMapMapClickForwarder extends com.huawei.hms.maps.internal.maw.maa {
    final HuaweiMap map;
    final HuaweiMap.OnMapClickListener listener;

    HuaweiMapMapClickForwarder(HuaweiMap huaweiMap, HuaweiMap.OnMapClickListener onMapClickListener) {
        this.map = huaweiMap;
        this.listener = onMapClickListener;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // The LatLng is passed through as received, and the listener is called without a check.
        this.listener.onMapClick(latLng);
    }
}
