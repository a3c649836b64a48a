package com.android.gallery3d.data;

/**
 * A point on the map, in degrees.
 */
public class MapLatLng {
    public double latitude;
    public double longitude;

    public MapLatLng() {
    }

    public MapLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
