/*
 * Stand-in for the map feature's geocode search (com.huawei.featurelayer.sharedfeature.map.services),
 * which asks a map server. The host has no map server: every reverse geocode search is answered at
 * once, on the caller's thread, with an empty result and the code SERVICE_UNAVAILABLE.
 */

package com.huawei.featurelayer.sharedfeature.map.services;

import android.content.Context;

import com.huawei.featurelayer.sharedfeature.map.HwOnGeocodeSearchWMListener;

/**
 * Address searches around a position.
 */
public class HwGeocodeSearchWM {
    /**
     * The result code of a search that no map service answered.
     */
    public static final int SERVICE_UNAVAILABLE = 1001;

    private HwOnGeocodeSearchWMListener mListener;
    private String mPoiType;

    public HwGeocodeSearchWM(Context context) {
    }

    /**
     * Limits the point of interest types returned, as type codes joined by "|".
     */
    public void setPoiType(String poiType) {
        mPoiType = poiType;
    }

    public void setOnGeocodeSearchListener1(HwOnGeocodeSearchWMListener listener) {
        mListener = listener;
    }

    /**
     * Searches what lies within radius meters of the point.
     */
    public void getFromLocationAsyn(HwLatLonPoint point, float radius, int type) {
        if (mListener != null) {
            mListener.onRegeocodeSearched(new HwRegeocodeResultWM(), SERVICE_UNAVAILABLE);
        }
    }
}
