/*
 * Stand-in for the map feature's geocode listener (com.huawei.featurelayer.sharedfeature.map):
 * told the results of address searches.
 */

package com.huawei.featurelayer.sharedfeature.map;

import com.huawei.featurelayer.sharedfeature.map.services.HwGeocodeResult;
import com.huawei.featurelayer.sharedfeature.map.services.HwRegeocodeResultWM;

/**
 * Receives geocode and reverse geocode results; resultCode 1000 means success.
 */
public interface HwOnGeocodeSearchWMListener {
    void onGeocodeSearched(HwGeocodeResult hwGeocodeResult, int resultCode);

    void onRegeocodeSearched(HwRegeocodeResultWM hwRegeocodeResult, int resultCode);
}
