/*
 * Stand-in for the map feature's HwBusinessAreaItem (com.huawei.featurelayer.sharedfeature.map.services):
 * a business area around a position.
 */

package com.huawei.featurelayer.sharedfeature.map.services;

/**
 * A business area.
 */
public class HwBusinessAreaItem {
    private final String mName;

    public HwBusinessAreaItem(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
