/*
 * Stand-in for Google's map SDK (com.google.android.gms.maps), not served by the registries here;
 * part of this build: Google Play services are not here, no tile is fetched: there is no SDK to set up.
 */

package com.google.android.gms.maps;

import android.content.Context;

/**
 * Sets up the map SDK before maps are used.
 */
public final class MapsInitializer {
    private MapsInitializer() {
    }

    /**
     * 0 (success) for a context.
     */
    public static synchronized int initialize(Context context) {
        return context == null ? 1 : 0;
    }
}
