package com.huawei.gallery.map.google;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The Google map's part of the maps feature: whether this device can draw it.
 */
public final class GoogleMapFragment {
    private static final String GOOGLE_SERVICES_PACKAGE = "com.google.android.gms";

    private GoogleMapFragment() {
    }

    /**
     * Google's map services come with the Google Play services app: it must be installed and on.
     */
    public static boolean isGoogleMapServiceAvailable(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(GOOGLE_SERVICES_PACKAGE, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
