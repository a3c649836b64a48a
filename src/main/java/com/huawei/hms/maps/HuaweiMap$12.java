package com.huawei.hms.maps;

import com.huawei.hms.maps.internal.mbg;
import com.huawei.hms.maps.model.Polyline;

class HuaweiMap$12 extends mbg.maa {
    final HuaweiMap map;
    final HuaweiMap.OnPolylineClickListener listener;

    HuaweiMap$12(HuaweiMap huaweiMap, HuaweiMap.OnPolylineClickListener onPolylineClickListener) {
        this.map = huaweiMap;
        this.listener = onPolylineClickListener;
    }

    @Override
    public void onPolylineClick(man polylineDelegate) {
        maw.c("HuaweiMap", "onPolylineClick first: ");
        Polyline polyline = new Polyline(polylineDelegate);
        // A null listener is tolerated. The Polyline is still built, and then the click is dropped
        // without error.
        if (this.listener != null) {
            this.listener.onPolylineClick(polyline);
        }

    }
}
