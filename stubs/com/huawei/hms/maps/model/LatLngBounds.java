/*
 * Stand-in for the map kit's LatLngBounds (com.huawei.hms.maps.model). The map SDK and its renderer are not
 * part of this build: a box of positions, without wrapping over the date line.
 */

package com.huawei.hms.maps.model;

/**
 * The box between a south-west and a north-east corner.
 */
public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /**
     * Whether point lies in the box, edges included.
     */
    public boolean contains(LatLng point) {
        if (point == null) {
            return false;
        }
        return point.latitude >= southwest.latitude && point.latitude <= northeast.latitude
                && point.longitude >= southwest.longitude && point.longitude <= northeast.longitude;
    }
}
