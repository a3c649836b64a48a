/*
 * Turns polyline clicks from mbg.maa, given as a man delegate, into a Polyline for a
 * HuaweiMap.OnPolylineClickListener, calling maw.c beforehand.
 */
package com.huawei.hms.maps;

import com.huawei.hms.maps.internal.mbg;
import com.huawei.hms.maps.model.Polyline;

class HuaweiMapPolylineClickForwarder extends mbg.maa {
    final HuaweiMap map;
    final HuaweiMap.OnPolylineClickListener listener;

    HuaweiMapPolylineClickForwarder(HuaweiMap huaweiMap, HuaweiMap.OnPolylineClickListener onPolylineClickListener) {
        this.map = huaweiMap;
        this.listener = onPolylineClickListener;
    }

    @Override
    public void onPolylineClick(man polylineDelegate) {
        maw.c("HuaweiMap", "onPolylineClick first: ");
        // The Polyline is built ahead of the null check, so a wrapper is created on every click
        // even when nothing listens.
        Polyline polyline = new Polyline(polylineDelegate);
        // Without a listener the click is ignored instead of throwing.
        if (this.listener != null) {
            this.listener.onPolylineClick(polyline);
        }

    }
}
