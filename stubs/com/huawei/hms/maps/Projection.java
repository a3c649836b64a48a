/*
 * Stand-in for the map kit's Projection (com.huawei.hms.maps). The map SDK and its renderer are not
 * part of this build: the visible region and the screen places are worked out from the camera and the
 * view size, on the map's 256-pixel tiles.
 */

package com.huawei.hms.maps;

import android.graphics.Point;

import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.LatLngBounds;
import com.huawei.hms.maps.model.VisibleRegion;

/**
 * Maps the view onto the earth: at zoom z the world is 256 * 2^z pixels wide.
 */
public class Projection {
    private static final double TILE_SIZE = 256.0d;
    private final CameraPosition mCamera;
    private final int mWidth;
    private final int mHeight;

    Projection(CameraPosition camera, int width, int height) {
        mCamera = camera;
        mWidth = width;
        mHeight = height;
    }

    private double degreesPerPixel() {
        return 360.0d / (TILE_SIZE * Math.pow(2.0d, mCamera.zoom));
    }

    /**
     * Where position is on the view, in pixels from its top left corner.
     */
    public Point toScreenLocation(LatLng position) {
        double degreesPerPixel = degreesPerPixel();
        return new Point((int) Math.round(mWidth / 2.0d + (position.longitude - mCamera.target.longitude) / degreesPerPixel),
                (int) Math.round(mHeight / 2.0d - (position.latitude - mCamera.target.latitude) / degreesPerPixel));
    }

    public VisibleRegion getVisibleRegion() {
        double degreesPerPixel = degreesPerPixel();
        double halfWidth = mWidth * degreesPerPixel / 2.0d;
        double halfHeight = mHeight * degreesPerPixel / 2.0d;
        LatLng center = mCamera.target;
        LatLng southwest = new LatLng(center.latitude - halfHeight, center.longitude - halfWidth);
        LatLng northeast = new LatLng(center.latitude + halfHeight, center.longitude + halfWidth);
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }
}
