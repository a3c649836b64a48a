/*
 * Stand-in for the map kit's HuaweiMapOptions (com.huawei.hms.maps). The map SDK and its renderer are not
 * part of this build: the options are kept for the map view.
 */

package com.huawei.hms.maps;

/**
 * Options of a map view, set in a chain.
 */
public class HuaweiMapOptions {
    private boolean mIsZoomControlsEnabled = true;
    private boolean mIsTiltGesturesEnabled = true;

    public HuaweiMapOptions zoomControlsEnabled(boolean enabled) {
        mIsZoomControlsEnabled = enabled;
        return this;
    }

    public HuaweiMapOptions tiltGesturesEnabled(boolean enabled) {
        mIsTiltGesturesEnabled = enabled;
        return this;
    }

    public boolean isZoomControlsEnabled() {
        return mIsZoomControlsEnabled;
    }

    public boolean isTiltGesturesEnabled() {
        return mIsTiltGesturesEnabled;
    }
}
