package com.huawei.hms.maps;

import com.huawei.hms.maps.model.LatLng;

class HuaweiMap$14 extends com.huawei.hms.maps.internal.maw.maa {
    final HuaweiMap map;
    final HuaweiMap.OnMapClickListener listener;

    HuaweiMap$14(HuaweiMap huaweiMap, HuaweiMap.OnMapClickListener onMapClickListener) {
        this.map = huaweiMap;
        this.listener = onMapClickListener;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // The LatLng goes to the listener unwrapped. The listener must be non-null because there
        // is no check.
        this.listener.onMapClick(latLng);
    }
}
