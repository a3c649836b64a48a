/*
 * Forwards point-of-interest clicks from mbe.maa to a HuaweiMap.OnPoiClickListener, passing the
 * PointOfInterest unchanged.
 */
package com.huawei.hms.maps;

import com.huawei.hms.maps.internal.mbe;
import com.huawei.hms.maps.model.PointOfInterest;

class HuaweiMapPoiClickForwarder extends mbe.maa {
    final HuaweiMap map;
    final HuaweiMap.OnPoiClickListener listener;

    HuaweiMapPoiClickForwarder(HuaweiMap huaweiMap, HuaweiMap.OnPoiClickListener onPoiClickListener) {
        this.map = huaweiMap;
        this.listener = onPoiClickListener;
    }

    @Override
    public void onPoiClick(PointOfInterest pointOfInterest) {
        // Unlike the marker and shape forwarders, nothing is wrapped here, and the listener is
        // called without a null check.
        this.listener.onPoiClick(pointOfInterest);
    }
}
