/*
 * Stand-in for the map kit's HuaweiMap (com.huawei.hms.maps). The map SDK and its renderer are not
 * part of this build: the map keeps its camera, markers and listeners in memory; its view shows the
 * markers.
 */

package com.huawei.hms.maps;

import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map: its camera, its markers and the listeners told of camera and marker events.
 */
public class HuaweiMap {
    private final MapView mMapView;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0.0d, 0.0d), 2.0f, 0.0f, 0.0f);
    private float mMinZoom = 2.0f;
    private OnCameraIdleListener mCameraIdleListener;
    private OnMapLoadedCallback mMapLoadedCallback;
    private OnMarkerClickListener mMarkerClickListener;

    /**
     * Told when the camera has stopped moving.
     */
    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    /**
     * Told when the map has loaded.
     */
    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    /**
     * Told when a marker is clicked; true when the click is handled.
     */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    HuaweiMap(MapView mapView) {
        mMapView = mapView;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    /**
     * The part of the map that the view shows around the camera.
     */
    public Projection getProjection() {
        return new Projection(mCameraPosition, mMapView.getWidth(), mMapView.getHeight());
    }

    /**
     * Moves the camera at once (zoom kept at or above the minimum); the idle listener is told.
     */
    public void moveCamera(CameraUpdate update) {
        if (update == null) {
            return;
        }
        CameraPosition target = update.getCameraPosition();
        mCameraPosition = new CameraPosition(target.target, Math.max(target.zoom, mMinZoom), target.tilt,
                target.bearing);
        mMapView.showMarkers();
        if (mCameraIdleListener != null) {
            mCameraIdleListener.onCameraIdle();
        }
    }

    public void setMinZoomPreference(float minZoom) {
        mMinZoom = minZoom;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        mMarkers.add(marker);
        mMapView.showMarkers();
        return marker;
    }

    List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers);
    }

    /**
     * A marker's position or image has changed: the view shows it anew.
     */
    public void onMarkerChanged() {
        mMapView.showMarkers();
    }

    void clickMarker(Marker marker) {
        if (mMarkerClickListener != null) {
            mMarkerClickListener.onMarkerClick(marker);
        }
    }

    /**
     * Takes marker off this map (what {@link Marker#remove()} does).
     */
    public void removeMarker(Marker marker) {
        mMarkers.remove(marker);
        mMapView.showMarkers();
    }

    /**
     * Removes every marker.
     */
    public void clear() {
        mMarkers.clear();
        mMapView.showMarkers();
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        mCameraIdleListener = listener;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mMapLoadedCallback = callback;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    void notifyLoaded() {
        if (mMapLoadedCallback != null) {
            mMapLoadedCallback.onMapLoaded();
        }
    }
}
