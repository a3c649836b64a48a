/*
 * Relays the map-loaded signal from the internal maa binding to the OnMapLoadedCallback given at
 * construction, with no logging and no wrapping, since the event carries no data.
 */
package com.huawei.hms.maps;

class HuaweiMapMapLoadedForwarder extends com.huawei.hms.maps.internal.max.maa {
    final HuaweiMap map;
    final HuaweiMap.OnMapLoadedCallback callback;

    HuaweiMapMapLoadedForwarder(HuaweiMap huaweiMap, HuaweiMap.OnMapLoadedCallback onMapLoadedCallback) {
        this.map = huaweiMap;
        this.callback = onMapLoadedCallback;
    }

    @Override
    public void onMapLoaded() {
        // With no callback, map-loaded is ignored instead of throwing.
        if (this.callback == null) {
            return;
        }
        this.callback.onMapLoaded();
    }
}
