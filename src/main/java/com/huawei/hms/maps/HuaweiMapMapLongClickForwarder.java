/*
 * Passes map long clicks from may.maa, with their LatLng, to a HuaweiMap.OnMapLongClickListener
 * after calling maw.b.
 */
package com.huawei.hms.maps;

import com.huawei.hms.maps.model.LatLng;

class HuaweiMapMapLongClickForwarder extends com.huawei.hms.maps.internal.may.maa {
    final HuaweiMap map;
    final HuaweiMap.OnMapLongClickListener listener;

    HuaweiMapMapLongClickForwarder(HuaweiMap huaweiMap, HuaweiMap.OnMapLongClickListener onMapLongClickListener) {
        this.map = huaweiMap;
        this.listener = onMapLongClickListener;
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        maw.b("HuaweiMap", "onMapLongClick");
        // The listener is called without a null check, so it must be non-null once long clicks are
        // enabled.
        this.listener.onMapLongClick(latLng);
    }
}
