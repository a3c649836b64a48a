/*
 * Stand-in for Google's map SDK (com.google.android.gms.maps.model), not served by the registries
 * here; part of this build: Google Play services are not here, no tile is fetched.
 */

package com.google.android.gms.maps.model;

/**
 * Where the camera looks: its target, zoom, tilt and bearing.
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
