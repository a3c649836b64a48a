/*
 * Stand-in for Google's map SDK (com.google.android.gms.maps.model), not served by the registries
 * here; part of this build: Google Play services are not here, no tile is fetched.
 */

package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * The image of a marker.
 */
public final class BitmapDescriptor {
    private final Bitmap mBitmap;

    BitmapDescriptor(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
