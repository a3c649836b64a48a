/*
 * Stand-in for the map kit's UiSettings (com.huawei.hms.maps). The map SDK and its renderer are not
 * part of this build: the switches are kept and no control is drawn.
 */

package com.huawei.hms.maps;

/**
 * The map's user interface switches.
 */
public class UiSettings {
    private boolean mIsMyLocationButtonEnabled = true;
    private boolean mIsCompassEnabled = true;
    private boolean mIsZoomControlsEnabled = true;
    private boolean mIsAllGesturesEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        mIsMyLocationButtonEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return mIsMyLocationButtonEnabled;
    }

    public void setCompassEnabled(boolean enabled) {
        mIsCompassEnabled = enabled;
    }

    public boolean isCompassEnabled() {
        return mIsCompassEnabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mIsZoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return mIsZoomControlsEnabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        mIsAllGesturesEnabled = enabled;
    }

    public boolean isAllGesturesEnabled() {
        return mIsAllGesturesEnabled;
    }
}
