/*
 * Stand-in for Google's map SDK (com.google.android.gms.maps), not served by the registries here;
 * part of this build: Google Play services are not here, no tile is fetched.
 */

package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Makes camera moves.
 */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position);
    }
}
