/*
 * Shows photo locations on an embedded map and connects that map to the shared map-fragment base.
 * onCreateView builds a MapView in code and adds it to the inflated layout, and the fragment's
 * lifecycle calls are forwarded to that view. The map object arrives later through onMapReady.
 * That method wires camera-idle events to onMapCenterChanged and marker clicks to onMarkClicked,
 * then moves the camera to mMapCenter. mMap stays null until onMapReady runs, so each method that
 * uses it checks for null first. MapCenter and CameraPosition are converted in both directions,
 * and zoom is clamped to levels 2 through 19.
 */
package com.huawei.gallery.map.hms;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MapLatLng;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.map.app.MapFragmentBase;
import com.huawei.gallery.map.app.MapMarkBase;
import com.huawei.gallery.map.app.MapZoomButton;
import com.huawei.hms.maps.CameraUpdateFactory;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.HuaweiMapOptions;
import com.huawei.hms.maps.MapView;
import com.huawei.hms.maps.OnMapReadyCallback;
import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.LatLngBounds;
import com.huawei.hms.maps.model.Marker;

public class HmsMapFragment extends MapFragmentBase implements MapZoomButton.MapCameraHandler,
        HuaweiMap.OnMapLoadedCallback, HuaweiMap.OnMarkerClickListener, OnMapReadyCallback {
    private static final String TAG = LogTags.getMapTag("HMSMapFragment");
    private HuaweiMap mMap;
    /**
     * Created only in onCreateView; the lifecycle forwarding below calls it without a null check,
     * so it assumes onCreateView ran with a non-null inflater.
     */
    private MapView mMapView;

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup,
            Bundle paramBundle) {
        View localView = null;
        if (paramLayoutInflater != null) {
            // With a null inflater nothing is built and null is returned.
            localView = paramLayoutInflater.inflate(-2130247676, paramViewGroup, false);
            requestFeature(256);
            super.init(localView);

            HuaweiMapOptions hmso = new HuaweiMapOptions();
            // The map's own zoom controls and tilt gestures are turned off in the options before
            // the view is built.
            hmso.zoomControlsEnabled(false);
            hmso.tiltGesturesEnabled(false);
            mMapView = new MapView(getContext(), hmso);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mMapView.setLayoutParams(params);
            // onCreate must reach the MapView before getMapAsync so that saved state in the bundle
            // is restored.
            mMapView.onCreate(paramBundle);
            mMapView.getMapAsync(this);

            View rootView = localView.getRootView();
            if (rootView instanceof RelativeLayout) {
                RelativeLayout layout = (RelativeLayout) rootView;
                // Inserting at index 0 draws the map beneath the other children of the root
                // layout.
                layout.addView(mMapView, 0);
            } else {
                GalleryLog.d(TAG, "rootView is not RelativeLayout.");
            }
            updateReloadModeButton(localView);
        }
        return localView;
    }

    @Override
    public void onMapReady(HuaweiMap ma) {
        mMap = ma;
        if (mMap != null) {
            mMap.setOnCameraIdleListener(new HuaweiMap.OnCameraIdleListener() {
                @Override
                public void onCameraIdle() {
                    // Each time the camera stops, the base receives the new centre and the visible
                    // bounds in the order south latitude, north latitude, west longitude, east
                    // longitude.
                    LatLngBounds bounds = mMap.getProjection().getVisibleRegion().latLngBounds;
                    onMapCenterChanged(wrapCameraPositionToMapCenter(mMap.getCameraPosition()),
                            bounds.southwest.latitude, bounds.northeast.latitude,
                            bounds.southwest.longitude, bounds.northeast.longitude);
                }
            });
            mMap.setOnMapLoadedCallback(this);
            mMap.setOnMarkerClickListener(this);
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
            // Only in this mode is the stored position replaced by the last known network
            // location; if none is available, the earlier mLatitude/mLongtitude values remain.
            if (mForAll) {
                // use the last known network location as the current position
                int permission = ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION);
                if (permission == PackageManager.PERMISSION_GRANTED) {
                    LocationManager locationManager = (LocationManager) getActivity()
                            .getSystemService(Context.LOCATION_SERVICE);
                    Location lastLocation = locationManager
                            .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (null != lastLocation) {
                        mLatitude = lastLocation.getLatitude();
                        mLongtitude = lastLocation.getLongitude();
                    }
                } else {
                    GalleryLog.d(TAG, "google map, no location permission");
                }
            }
            // The camera goes to mMapCenter, not to the location just read; that location is only
            // stored for getCurrentLocation.
            moveCameraTo(mMapCenter);
            // A minimum of 2 matches the lower bound of clampZoomLevel and getAcceptableMinLevel.
            mMap.setMinZoomPreference(2.0f);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        // show the compass only while resumed
        if (null != mMap) {
            // The compass is enabled on resume and disabled again in onPause, before the map view
            // pauses.
            mMap.getUiSettings().setCompassEnabled(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        mMapView.onSaveInstanceState(bundle);
    }

    @Override
    public void onPause() {
        // hide the compass while paused
        if (null != mMap) {
            mMap.getUiSettings().setCompassEnabled(false);
        }
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears both the base's mark list and every object drawn on the map.
        clearMark();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    public void onMapLoaded() {
        /* Called when the map is loaded */
    }

    @Override
    protected void clearMark() {
        super.clearMark();
        if (null != mMap) {
            mMap.clear();
        }
    }

    @Override
    protected MapMarkBase createMapMark(MapLatLng position, Bitmap albumBmp) {
        // The bitmap is not used here; markStart passes it to create, which draws the icon.
        return new HmsMapMark(this, position);
    }

    @Override
    protected void markStart(MapMarkBase mark, MapLatLng position, Bitmap albumBmp) {
        if (null == mark) {
            GalleryLog.d(TAG, "markStart mark is null.");
            return;
        }
        ((HmsMapMark) mark).create(mMap, position, albumBmp);
    }

    @Override
    protected double[] getMeterPerPxArray() {
        // The table is indexed by zoom level; levels 0 and 1 hold -1 because they lie below the
        // minimum zoom of 2.
        return HmsMapUtils.METER_PER_PX_ARRAY_HMS;
    }

    @Override
    protected int getAcceptableZoomLevel() {
        return 16;
    }

    @Override
    protected int getAcceptableMinLevel() {
        return 2;
    }

    @Override
    protected int clampZoomLevel(int level) {
        // For example, level 1 becomes 2, level 21 becomes 19, and level 10 is unchanged.
        return Utils.clamp(level, 2, 19);
    }

    @Override
    protected float clampZoomLevel(float level) {
        return Utils.clamp(level, 2.0f, 19.0f);
    }

    private CameraPosition wrapMapCenterToCameraPosition(MapCenter mapCenter) {
        // CameraPosition takes target, zoom, tilt, bearing in that order, which mirrors the
        // MapCenter fields.
        return new CameraPosition(new LatLng(mapCenter.centerLat, mapCenter.centerLng),
                mapCenter.zoomLevel, mapCenter.tilt, mapCenter.bearing);
    }

    private MapCenter wrapCameraPositionToMapCenter(CameraPosition cp) {
        return new MapCenter(cp.target.latitude, cp.target.longitude, cp.zoom, cp.tilt, cp.bearing);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (null == marker) {
            GalleryLog.d(TAG, "onMarkerClick mark is null.");
            return false;
        }
        // The mark is found by position: the marker's coordinates are rebuilt as a MapLatLng and
        // looked up in the base's list. Returning true marks the click as handled.
        onMarkClicked(getMarkerInList(new MapLatLng(marker.getPosition().latitude,
                marker.getPosition().longitude)));
        return true;
    }

    @Override
    public void moveCameraTo(MapCenter center) {
        if (null != mMap) {
            CameraPosition cp = wrapMapCenterToCameraPosition(center);
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cp));
        }
    }

    @Override
    public MapCenter getCurrentLocation() {
        if (null != mMap) {
            CameraPosition cp = mMap.getCameraPosition();
            // The result uses the stored location rather than the camera target, with zoom fixed
            // at getAcceptableZoomLevel (16) and the current tilt and bearing kept; before the map
            // is ready the result is null.
            return new MapCenter(mLatitude, mLongtitude, getAcceptableZoomLevel(), cp.tilt,
                    cp.bearing);
        }
        return null;
    }
}
