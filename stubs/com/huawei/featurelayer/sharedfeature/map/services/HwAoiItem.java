/*
 * Stand-in for the map feature's HwAoiItem (com.huawei.featurelayer.sharedfeature.map.services):
 * an area of interest that contains a position.
 */

package com.huawei.featurelayer.sharedfeature.map.services;

/**
 * An area of interest.
 */
public class HwAoiItem {
    private final String mAoiName;

    public HwAoiItem(String aoiName) {
        mAoiName = aoiName;
    }

    public String getAoiName() {
        return mAoiName;
    }
}
