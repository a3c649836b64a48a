/*
 * Stand-in for the map kit's BitmapDescriptor (com.huawei.hms.maps.model). The map SDK and its renderer are not
 * part of this build: it holds the marker's bitmap.
 */

package com.huawei.hms.maps.model;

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
