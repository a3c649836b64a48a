/*
 * Stand-in for the map feature's HwLatLonPoint (com.huawei.featurelayer.sharedfeature.map.services):
 * a position to search around.
 */

package com.huawei.featurelayer.sharedfeature.map.services;

/**
 * A position in degrees.
 */
public class HwLatLonPoint {
    private final double mLatitude;
    private final double mLongitude;

    public HwLatLonPoint(double latitude, double longitude) {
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
