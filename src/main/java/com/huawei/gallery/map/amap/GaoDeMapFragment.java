/*
 * Shows the map album on an AMap TextureMapView placed beneath the fragment's own layout, with the
 * base class supplying the data, marks and zoom rules. The fragment's lifecycle calls are passed
 * on to the map view, whose map exists only after onCreateView has run. Each time the camera
 * settles, the new center and visible bounds go back to the base class so it can load that area's
 * places. A tap on a marker is matched to a mark by position and opens that place's photos.
 */
package com.huawei.gallery.map.amap;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MapLatLng;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.map.app.MapFragmentBase;
import com.huawei.gallery.map.app.MapMarkBase;
import com.huawei.gallery.map.app.MapZoomButton;

/**
 * The map album on the GaoDe map (the Chinese version's map), as HmsMapFragment is on the Huawei
 * map.
 */
public class GaoDeMapFragment extends MapFragmentBase implements MapZoomButton.MapCameraHandler,
        AMap.OnCameraChangeListener, AMap.OnMarkerClickListener {
    private static final String TAG = LogTags.getMapTag("GaoDeMapFragment");
    private TextureMapView mMapView;
    private AMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(-2130247676, container, false);
        requestFeature(256);
        // Links the layout's zoom button to this fragment as its camera handler.
        init(root);
        mMapView = new TextureMapView(getContext());
        // The view gets the saved state before getMap is called.
        mMapView.onCreate(savedInstanceState);
        // Index 0 draws the map first, so the layout's other views stay on top; if root is not a
        // RelativeLayout the map is never attached, though mMap is still set.
        if (root instanceof RelativeLayout) {
            ((RelativeLayout) root).addView(mMapView, 0, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mMap = mMapView.getMap();
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.setOnCameraChangeListener(this);
        mMap.setOnMarkerClickListener(this);
        // Level 3 is the lowest level with a value in the meter table; levels 0 to 2 hold -1.
        mMap.setMinZoomLevel(getAcceptableMinLevel());
        // mMapCenter was set in the base onCreate, which runs before this, to either the whole
        // world or the period's rectangle.
        moveCameraTo(mMapCenter);
        updateReloadModeButton(root);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Marks are removed while the map view is still alive.
        clearMark();
        mMapView.onDestroy();
    }

    @Override
    public void onCameraChange(CameraPosition position) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition position) {
        // The bounds are read only on a settled camera, so loading runs once per move and not on
        // every frame of it.
        LatLngBounds bounds = mMap.getProjection().getVisibleRegion().latLngBounds;
        onMapCenterChanged(new MapCenter(position.target.latitude, position.target.longitude, position.zoom,
                position.tilt, position.bearing), bounds.southwest.latitude, bounds.northeast.latitude,
                bounds.southwest.longitude, bounds.northeast.longitude);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // A marker whose position matches no mark gives null, which onMarkClicked logs and
        // ignores; true tells AMap the tap is handled.
        onMarkClicked(getMarkerInList(new MapLatLng(marker.getPosition().latitude, marker.getPosition().longitude)));
        return true;
    }

    @Override
    protected void clearMark() {
        super.clearMark();
        // mMap is null until onCreateView has run.
        if (mMap != null) {
            mMap.clear();
        }
    }

    @Override
    protected MapMarkBase createMapMark(MapLatLng position, Bitmap albumBmp) {
        // The mark holds only its position here; markStart attaches it to the map with its image.
        return new GaoDeMapMark(this, position);
    }

    @Override
    protected void markStart(MapMarkBase mark, MapLatLng position, Bitmap albumBmp) {
        ((GaoDeMapMark) mark).create(mMap, albumBmp);
    }

    @Override
    protected double[] getMeterPerPxArray() {
        return GaoDeMapUtils.METER_PER_PX_ARRAY_GAODE;
    }

    @Override
    protected int getAcceptableZoomLevel() {
        return 16;
    }

    @Override
    protected int getAcceptableMinLevel() {
        return 3;
    }

    @Override
    protected int clampZoomLevel(int level) {
        // This is the table's valid range: for example 21 becomes 19 and 2 becomes 3.
        return Utils.clamp(level, 3, 19);
    }

    @Override
    protected float clampZoomLevel(float level) {
        return Utils.clamp(level, 3.0f, 19.0f);
    }

    @Override
    public void moveCameraTo(MapCenter center) {
        if (mMap != null) {
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                    new LatLng(center.centerLat, center.centerLng), center.zoomLevel, center.tilt, center.bearing)));
        }
    }

    @Override
    public MapCenter getCurrentLocation() {
        if (mMap == null) {
            return null;
        }
        CameraPosition position = mMap.getCameraPosition();
        // The user's place is returned at the close-look zoom of 16, keeping the current tilt and
        // bearing; this is null before the map exists.
        return new MapCenter(mLatitude, mLongtitude, getAcceptableZoomLevel(), position.tilt, position.bearing);
    }
}
