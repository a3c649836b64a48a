/*
 * Stand-in for the map kit's OnMapReadyCallback (com.huawei.hms.maps). The map SDK and its renderer are not
 * part of this build: the map view hands its in-memory map to it.
 */

package com.huawei.hms.maps;

/**
 * Told when the map of a map view is ready.
 */
public interface OnMapReadyCallback {
    void onMapReady(HuaweiMap map);
}
