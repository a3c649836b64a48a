/*
 * Stand-in for Google's map SDK (com.google.android.gms.maps.model), not served by the registries
 * here; part of this build: Google Play services are not here, no tile is fetched.
 */

package com.google.android.gms.maps.model;

/**
 * A marker on a map: its position and image.
 */
public final class Marker {
    private final LatLng mPosition;
    private final BitmapDescriptor mIcon;
    private final Runnable mOnRemove;
    private boolean mIsRemoved;

    /**
     * Made by the map, which onRemove tells of the removal.
     */
    public Marker(MarkerOptions options, Runnable onRemove) {
        mPosition = options.mPosition;
        mIcon = options.mIcon;
        mOnRemove = onRemove;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public boolean isRemoved() {
        return mIsRemoved;
    }

    public void remove() {
        mIsRemoved = true;
        mOnRemove.run();
    }
}
