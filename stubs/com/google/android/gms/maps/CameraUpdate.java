/*
 * Stand-in for Google's map SDK (com.google.android.gms.maps), not served by the registries here;
 * part of this build: Google Play services are not here, no tile is fetched.
 */

package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * A move of the camera: where it goes.
 */
public final class CameraUpdate {
    final CameraPosition mPosition;

    CameraUpdate(CameraPosition position) {
        mPosition = position;
    }
}
