/*
 * Stand-in for the map kit's CameraUpdate (com.huawei.hms.maps). The map SDK and its renderer are not
 * part of this build: an update names the camera position to move to.
 */

package com.huawei.hms.maps;

import com.huawei.hms.maps.model.CameraPosition;

/**
 * A move of the map's camera.
 */
public class CameraUpdate {
    private final CameraPosition mCameraPosition;

    CameraUpdate(CameraPosition cameraPosition) {
        mCameraPosition = cameraPosition;
    }

    CameraPosition getCameraPosition() {
        return mCameraPosition;
    }
}
