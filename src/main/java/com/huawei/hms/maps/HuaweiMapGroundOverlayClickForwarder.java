/*
 * Converts ground overlay clicks from maq.maa, given as a mah delegate, into GroundOverlay objects
 * for a HuaweiMap.OnGroundOverlayClickListener.
 */
package com.huawei.hms.maps;

import com.huawei.hms.maps.model.GroundOverlay;

class HuaweiMapGroundOverlayClickForwarder extends com.huawei.hms.maps.internal.maq.maa {
    final HuaweiMap map;
    final HuaweiMap.OnGroundOverlayClickListener listener;

    HuaweiMapGroundOverlayClickForwarder(HuaweiMap huaweiMap, HuaweiMap.OnGroundOverlayClickListener onGroundOverlayClickListener) {
        this.map = huaweiMap;
        this.listener = onGroundOverlayClickListener;
    }

    @Override
    public void onGroundOverlayClick(mah groundOverlayDelegate) {
        // A fresh GroundOverlay wraps the delegate on each click; the listener is called without a
        // check and must be non-null.
        this.listener.onGroundOverlayClick(new GroundOverlay(groundOverlayDelegate));
    }
}
