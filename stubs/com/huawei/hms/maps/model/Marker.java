/*
 * Stand-in for the map kit's Marker (com.huawei.hms.maps.model). The map SDK and its renderer are not
 * part of this build: a marker of the in-memory map.
 */

package com.huawei.hms.maps.model;

import com.huawei.hms.maps.HuaweiMap;

/**
 * A marker on a map: position, image and anchor (fractions of the image size).
 */
public final class Marker {
    private final HuaweiMap mMap;
    private LatLng mPosition;
    private BitmapDescriptor mIcon;
    private float mAnchorU = 0.5f;
    private float mAnchorV = 1.0f;
    private boolean mIsRemoved;

    public Marker(HuaweiMap map, MarkerOptions options) {
        mMap = map;
        mPosition = options.getPosition();
        mIcon = options.getIcon();
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
        changed();
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
        changed();
    }

    public void setAnchor(float anchorU, float anchorV) {
        mAnchorU = anchorU;
        mAnchorV = anchorV;
        changed();
    }

    private void changed() {
        if (!mIsRemoved && mMap != null) {
            mMap.onMarkerChanged();
        }
    }

    public float getAnchorU() {
        return mAnchorU;
    }

    public float getAnchorV() {
        return mAnchorV;
    }

    /**
     * Takes the marker off its map.
     */
    public void remove() {
        if (!mIsRemoved && mMap != null) {
            mMap.removeMarker(this);
        }
        mIsRemoved = true;
    }
}
