/*
 * Stand-in for the map kit's BitmapDescriptorFactory (com.huawei.hms.maps.model). The map SDK and its renderer are not
 * part of this build: it wraps a bitmap as a marker image.
 */

package com.huawei.hms.maps.model;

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
        if (bitmap == null) {
            throw new IllegalArgumentException("bitmap must not be null");
        }
        return new BitmapDescriptor(bitmap.copy(bitmap.getConfig() == null ? Bitmap.Config.ARGB_8888
                : bitmap.getConfig(), false));
    }
}
