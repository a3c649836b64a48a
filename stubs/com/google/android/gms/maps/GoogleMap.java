/*
 * Stand-in for Google's map SDK (com.google.android.gms.maps), not served by the registries here;
 * part of this build: Google Play services are not here, no tile is fetched: the map keeps its camera and markers, its view draws the markers.
 */

package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map: its camera, its markers and the listener told of marker clicks.
 */
public final class GoogleMap {
    final List<Marker> mMarkers = new ArrayList<>();
    CameraPosition mCamera = new CameraPosition(new LatLng(0.0d, 0.0d), 2.0f, 0.0f, 0.0f);
    OnMarkerClickListener mMarkerClickListener;
    private final MapView mMapView;
    private final UiSettings mUiSettings = new UiSettings();

    /**
     * Told when a marker is clicked; true when the click is handled.
     */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    GoogleMap(MapView mapView) {
        mMapView = mapView;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update.mPosition;
        mMapView.invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, () -> {
            mMarkers.removeIf(shown -> shown.isRemoved());
            mMapView.invalidate();
        });
        mMarkers.add(marker);
        mMapView.invalidate();
        return marker;
    }
}
