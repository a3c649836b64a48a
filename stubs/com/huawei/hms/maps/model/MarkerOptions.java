/*
 * Stand-in for the map kit's MarkerOptions (com.huawei.hms.maps.model). The map SDK and its renderer are not
 * part of this build: the settings of a marker to add.
 */

package com.huawei.hms.maps.model;

/**
 * The settings of a marker, set in a chain.
 */
public final class MarkerOptions {
    private LatLng mPosition;
    private BitmapDescriptor mIcon;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }
}
