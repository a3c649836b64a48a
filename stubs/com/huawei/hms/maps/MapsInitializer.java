/*
 * Stand-in for the map kit's MapsInitializer (com.huawei.hms.maps). The map SDK and its renderer are not
 * part of this build: there is no SDK to set up.
 */

package com.huawei.hms.maps;

import android.content.Context;

/**
 * Sets up the map kit before maps are used.
 */
public class MapsInitializer {
    private static boolean sIsInitialized;

    private MapsInitializer() {
    }

    public static synchronized void initialize(Context context) {
        sIsInitialized = context != null;
    }

    public static synchronized boolean isInitialized() {
        return sIsInitialized;
    }
}
