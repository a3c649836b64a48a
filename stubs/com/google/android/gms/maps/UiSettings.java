/*
 * Stand-in for Google's map SDK (com.google.android.gms.maps), not served by the registries here;
 * part of this build: Google Play services are not here, no tile is fetched: the switches are kept and no control is drawn.
 */

package com.google.android.gms.maps;

/**
 * The map's user interface switches.
 */
public final class UiSettings {
    private boolean mIsZoomControlsEnabled = true;
    private boolean mIsAllGesturesEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        mIsZoomControlsEnabled = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        mIsAllGesturesEnabled = enabled;
    }
}
