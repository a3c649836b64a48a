/*
 * Stand-in for Google's map SDK (com.google.android.gms.maps.model), not served by the registries
 * here; part of this build: Google Play services are not here, no tile is fetched.
 */

package com.google.android.gms.maps.model;

/**
 * A position in degrees.
 */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
