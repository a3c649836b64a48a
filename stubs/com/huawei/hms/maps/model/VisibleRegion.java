/*
 * Stand-in for the map kit's VisibleRegion (com.huawei.hms.maps.model). The map SDK and its renderer are not
 * part of this build: the box that the map view shows.
 */

package com.huawei.hms.maps.model;

/**
 * The part of the map that a view shows.
 */
public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
