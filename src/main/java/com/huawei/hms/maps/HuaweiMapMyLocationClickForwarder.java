/*
 * Forwards my-location clicks from mbd.maa, carrying an android Location, to a
 * HuaweiMap.OnMyLocationClickListener.
 */
package com.huawei.hms.maps;

import android.location.Location;

import com.huawei.hms.maps.internal.mbd;

class HuaweiMapMyLocationClickForwarder extends mbd.maa {
    final HuaweiMap map;
    final HuaweiMap.OnMyLocationClickListener listener;

    HuaweiMapMyLocationClickForwarder(HuaweiMap huaweiMap, HuaweiMap.OnMyLocationClickListener onMyLocationClickListener) {
        this.map = huaweiMap;
        this.listener = onMyLocationClickListener;
    }

    @Override
    public void onMyLocationClick(Location location) {
        // The Location object is handed over as received, with no copy, wrapping or null check on
        // the listener.
        this.listener.onMyLocationClick(location);
    }
}
