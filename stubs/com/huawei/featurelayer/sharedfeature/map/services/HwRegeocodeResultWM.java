/*
 * Stand-in for the map feature's HwRegeocodeResultWM (com.huawei.featurelayer.sharedfeature.map.services):
 * what a reverse geocode search found around a position.
 */

package com.huawei.featurelayer.sharedfeature.map.services;

import java.util.ArrayList;
import java.util.List;

/**
 * The points of interest, areas of interest and business areas around a position.
 */
public class HwRegeocodeResultWM {
    private final List<HwPoiItemWM> mPoiItems = new ArrayList<HwPoiItemWM>();
    private final List<HwAoiItem> mAoiItems = new ArrayList<HwAoiItem>();
    private final List<HwBusinessAreaItem> mBusinessAreaItems = new ArrayList<HwBusinessAreaItem>();

    public List<HwPoiItemWM> getPoiItems() {
        return mPoiItems;
    }

    public List<HwAoiItem> getAoiItems() {
        return mAoiItems;
    }

    public List<HwBusinessAreaItem> getBusinessAreaItems() {
        return mBusinessAreaItems;
    }
}
