/*
 * Relays indoor map events from mar.maa to a HuaweiMap.OnIndoorStateChangeListener: level
 * activation arrives with a maj delegate that is wrapped as an IndoorBuilding, and building focus
 * arrives with no data.
 */
package com.huawei.hms.maps;

import com.huawei.hms.maps.model.IndoorBuilding;

class HuaweiMapIndoorStateChangeForwarder extends com.huawei.hms.maps.internal.mar.maa {
    final HuaweiMap map;
    final HuaweiMap.OnIndoorStateChangeListener listener;

    HuaweiMapIndoorStateChangeForwarder(HuaweiMap huaweiMap, HuaweiMap.OnIndoorStateChangeListener onIndoorStateChangeListener) {
        this.map = huaweiMap;
        this.listener = onIndoorStateChangeListener;
    }

    @Override
    public void onIndoorLevelActivated(maj buildingDelegate) {
        // A new IndoorBuilding is created for each activation, and the listener is used without a
        // null check.
        this.listener.onIndoorLevelActivated(new IndoorBuilding(buildingDelegate));
    }

    @Override
    public void onIndoorBuildingFocused() {
        // The focus event carries nothing, so it is passed straight on.
        this.listener.onIndoorBuildingFocused();
    }
}
