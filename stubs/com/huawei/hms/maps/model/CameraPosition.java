/*
 * Stand-in for the map kit's CameraPosition (com.huawei.hms.maps.model). The map SDK and its renderer are not
 * part of this build: the camera of the in-memory map.
 */

package com.huawei.hms.maps.model;

/**
 * Where the camera looks: target, zoom level, tilt and bearing in degrees.
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        if (target == null) {
            throw new IllegalArgumentException("target must not be null");
        }
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
