/*
 * Stand-in for the map feature's HwPoiItemWM (com.huawei.featurelayer.sharedfeature.map.services):
 * a point of interest found near a position.
 */

package com.huawei.featurelayer.sharedfeature.map.services;

/**
 * A point of interest: its name and its type description ("big;mid;sub" categories).
 */
public class HwPoiItemWM {
    private final String mTitle;
    private final String mTypeDes;

    public HwPoiItemWM(String title, String typeDes) {
        mTitle = title;
        mTypeDes = typeDes;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getTypeDes() {
        return mTypeDes;
    }
}
