package com.huawei.gallery.data;

/**
 * A geographic position in degrees, as stored in the latitude and longitude columns.
 */
public class LatitudeLongitude {
    private final double mLatitude;
    private final double mLongitude;

    public LatitudeLongitude(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }
}
