/*
 * Lets the map side ask a HuaweiMap.InfoWindowAdapter for a marker's info window or its contents,
 * wrapping the mal delegate in a Marker and returning the adapter's answer through
 * ObjectWrapper.wrap.
 */
package com.huawei.hms.maps;

import com.huawei.hms.feature.dynamic.IObjectWrapper;
import com.huawei.hms.feature.dynamic.ObjectWrapper;
import com.huawei.hms.maps.model.Marker;

class HuaweiMapInfoWindowAdapterForwarder extends com.huawei.hms.maps.internal.mag.maa {
    final HuaweiMap map;
    final HuaweiMap.InfoWindowAdapter adapter;

    HuaweiMapInfoWindowAdapterForwarder(HuaweiMap huaweiMap, HuaweiMap.InfoWindowAdapter infoWindowAdapter) {
        this.map = huaweiMap;
        this.adapter = infoWindowAdapter;
    }

    @Override
    public IObjectWrapper getInfoWindow(mal markerDelegate) {
        // When no adapter is set, null is returned without calling wrap; otherwise the adapter's
        // result for a new Marker goes through ObjectWrapper.wrap.
        return this.adapter == null ? null : ObjectWrapper.wrap(this.adapter.getInfoWindow(new Marker(markerDelegate)));
    }

    @Override
    public IObjectWrapper getInfoContents(mal markerDelegate) {
        // Follows the same null rule as getInfoWindow, but asks the adapter for the contents
        // instead.
        return this.adapter == null ? null : ObjectWrapper.wrap(this.adapter.getInfoContents(new Marker(markerDelegate)));
    }
}
