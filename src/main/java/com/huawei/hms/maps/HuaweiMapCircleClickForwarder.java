/*
 * Turns a circle click reported through map.maa as a mag delegate into a Circle and hands it to a
 * HuaweiMap.OnCircleClickListener.
 */
package com.huawei.hms.maps;

import com.huawei.hms.maps.model.Circle;

class HuaweiMapCircleClickForwarder extends com.huawei.hms.maps.internal.map.maa {
    final HuaweiMap map;
    final HuaweiMap.OnCircleClickListener listener;

    HuaweiMapCircleClickForwarder(HuaweiMap huaweiMap, HuaweiMap.OnCircleClickListener onCircleClickListener) {
        this.map = huaweiMap;
        this.listener = onCircleClickListener;
    }

    @Override
    public void onCircleClick(mag circleDelegate) {
        maw.c("HuaweiMap", "onCircleClick callback start: ");
        // The Circle is built before the null check, so a new wrapper is created on every click
        // even when no listener is set.
        Circle circle = new Circle(circleDelegate);
        // A null listener is tolerated, and the click is then ignored.
        if (this.listener != null) {
            this.listener.onCircleClick(circle);
        }

    }
}
