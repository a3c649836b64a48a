/*
 * Forwards my-location button clicks from mbc.maa to a HuaweiMap.OnMyLocationButtonClickListener
 * and returns the listener's boolean answer.
 */
package com.huawei.hms.maps;

import com.huawei.hms.maps.internal.mbc;

class HuaweiMapMyLocationButtonClickForwarder extends mbc.maa {
    final HuaweiMap map;
    final HuaweiMap.OnMyLocationButtonClickListener listener;

    HuaweiMapMyLocationButtonClickForwarder(HuaweiMap huaweiMap, HuaweiMap.OnMyLocationButtonClickListener onMyLocationButtonClickListener) {
        this.map = huaweiMap;
        this.listener = onMyLocationButtonClickListener;
    }

    @Override
    public boolean onMyLocationButtonClick() {
        // The boolean goes back unchanged to the mbc.maa caller, and the listener must be non-null
        // because it is not checked.
        return this.listener.onMyLocationButtonClick();
    }
}
