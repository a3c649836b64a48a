/*
 * Stand-in for the map kit's CameraUpdateFactory (com.huawei.hms.maps). The map SDK and its renderer are not
 * part of this build: it builds the in-memory camera moves.
 */

package com.huawei.hms.maps;

import com.huawei.hms.maps.model.CameraPosition;

/**
 * Builds camera moves.
 */
public class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        if (cameraPosition == null) {
            throw new IllegalArgumentException("cameraPosition must not be null");
        }
        return new CameraUpdate(cameraPosition);
    }
}
