/*
 * Turns polygon clicks from mbf.maa, given as a mam delegate, into a Polygon for a
 * HuaweiMap.OnPolygonClickListener, after calling maw.c.
 */
package com.huawei.hms.maps;

import com.huawei.hms.maps.internal.mbf;
import com.huawei.hms.maps.model.Polygon;

class HuaweiMapPolygonClickForwarder extends mbf.maa {
    final HuaweiMap map;
    final HuaweiMap.OnPolygonClickListener listener;

    HuaweiMapPolygonClickForwarder(HuaweiMap huaweiMap, HuaweiMap.OnPolygonClickListener onPolygonClickListener) {
        this.map = huaweiMap;
        this.listener = onPolygonClickListener;
    }

    @Override
    public void onPolygonClick(mam polygonDelegate) {
        maw.c("HuaweiMap", "onPolygonClick entrance: ");
        // The Polygon is created before the null check, so a wrapper is built on every click even
        // when no listener is set.
        Polygon polygon = new Polygon(polygonDelegate);
        // A null listener is tolerated, and the click is then dropped.
        if (this.listener != null) {
            this.listener.onPolygonClick(polygon);
        }

    }
}
