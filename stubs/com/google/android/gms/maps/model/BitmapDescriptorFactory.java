/*
 * Stand-in for Google's map SDK (com.google.android.gms.maps.model), not served by the registries
 * here; part of this build: Google Play services are not here, no tile is fetched.
 */

package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Builds marker images.
 */
public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /**
     * A marker image of a copy of bitmap, so the caller may recycle its own.
     */
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap.copy(Bitmap.Config.ARGB_8888, false));
    }
}
