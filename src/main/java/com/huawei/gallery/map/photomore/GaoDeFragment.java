/*
 * Shows a single photo's location on an AMap TextureMapView with zoom controls and gestures
 * switched off, so taps on the map or its marker reach onMapMarkerClick. onCreateView builds the
 * view, and onViewCreated takes the map from it at once, configures it, registers a draw listener
 * and moves the camera to mMapCenter; upDateCameraMapCenter repeats that move later.
 * onBitmapGenerated puts the bitmap at the transformed photo position as a marker, replacing any
 * earlier one. The draw listener and onConfigurationChanged share the inherited mIsRoundRect flag:
 * the listener turns on rounded clipping once the view is tall enough, and a configuration change
 * turns it off so the check runs again.
 */
package com.huawei.gallery.map.photomore;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.android.gallery3d.data.MapLatLng;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.fyusion.sdk.R;
import com.huawei.gallery.map.amap.GaoDeMapUtils;
import com.huawei.gallery.map.app.MapConverter;
import com.huawei.gallery.map.app.MapFragmentBase;

public class GaoDeFragment extends MapFragment implements AMap.OnMapClickListener,
        AMap.OnMarkerClickListener {
    private static final String TAG = LogTags.getMapTag("GaoDeFragment");
    /**
     * Created in onCreateView and set to null in onDestroy, which is why each lifecycle forward
     * and the draw listener check it first.
     */
    private TextureMapView mTextureMapView = null;
    private AMap mAmap = null;
    /**
     * The marker now on the map, kept so that a new bitmap replaces it instead of adding a second
     * marker.
     */
    private Marker mMarker;
    /**
     * Held so that onDestroyView can remove the same listener instance that onViewCreated added.
     */
    private ViewTreeObserver.OnDrawListener mOnDrawListener;

    @Override
    public void onViewCreated(View view, Bundle arguments) {
        super.onViewCreated(view, arguments);
        // If onCreateView did not produce a view, the map is never configured, no listener is
        // added and the camera is never moved.
        if (null == mTextureMapView) {
            Log.d(TAG, "mTextureMapView is null.");
            return;
        }
        // getMap returns the map from the view at once, so configuration happens here rather than
        // in a later callback.
        mAmap = mTextureMapView.getMap();
        if (null == mAmap) {
            Log.d(TAG, "mAmap is null.");
            return;
        }
        mAmap.getUiSettings().setZoomControlsEnabled(false);
        // With all gestures off, the user cannot pan or zoom the map; taps still arrive through
        // the two click listeners registered next.
        mAmap.getUiSettings().setAllGesturesEnabled(false);
        mAmap.setOnMapClickListener(this);
        mAmap.setOnMarkerClickListener(this);
        mOnDrawListener = new ViewTreeObserver.OnDrawListener() {
            @Override
            public void onDraw() {
                // onDraw runs on every frame, so this flag limits the rounded-background setup to
                // one run until onConfigurationChanged clears it.
                if (mIsRoundRect || mTextureMapView == null) {
                    Log.d(TAG, "Map layout has been Round Rect.");
                    return;
                }
                Rect rectText = new Rect();
                mTextureMapView.getGlobalVisibleRect(rectText);
                // Rounding applies only once the visible height reaches mMapFragmentHeight, and -1
                // means no height is known, so nothing happens. For example, with a height of 600,
                // a visible rect from top 100 to bottom 650 (550 px) is skipped, while one from
                // 100 to 700 (600 px) triggers it.
                if (mMapFragmentHeight != -1 && (rectText.bottom - rectText.top) >= mMapFragmentHeight) {
                    Log.d(TAG, "Map layout has not been Round Rect.");
                    if (GalleryUtils.NOVA_BRAND) {
                        mTextureMapView.setBackground(mContext.getDrawable(-2130444254));
                    } else {
                        mTextureMapView.setBackground(mContext.getDrawable(R.drawable.ic_map_fragment_bound));
                    }
                    // Clipping to the outline of the new background gives the map the drawable's
                    // shape; the bound view is clipped the same way.
                    mTextureMapView.setClipToOutline(true);
                    if (mBoundView != null) {
                        mBoundView.setClipToOutline(true);
                    }
                    mIsRoundRect = true;
                }
            }
        };
        mTextureMapView.getViewTreeObserver().addOnDrawListener(mOnDrawListener);
        // Moves the camera only if mMapCenter is already known; otherwise a later
        // upDateCameraMapCenter call does it.
        moveToCamera();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "Map layout onConfigurationChanged.");
        // Clearing the flag and turning clipping off lets the draw listener measure the new layout
        // and apply the rounding again.
        mIsRoundRect = false;
        if (mTextureMapView != null) {
            mTextureMapView.setClipToOutline(false);
        }
        if (mBoundView != null) {
            mBoundView.setClipToOutline(false);
        }
    }

    private void moveToCamera() {
        // If either value is missing, the move does nothing; in this class, only a later
        // upDateCameraMapCenter call tries again.
        if (mMapCenter == null || mAmap == null) {
            return;
        }
        CameraPosition position = wrapMapCenterToCameraPosition(mMapCenter);
        mAmap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
    }

    private CameraPosition wrapMapCenterToCameraPosition(MapFragmentBase.MapCenter mapCenter) {
        // The center passes through transFormGPS, the same conversion used for the marker, so the
        // camera and the marker agree. Zoom, tilt and bearing are copied unchanged.
        MapLatLng mapLatLng = transFormGPS(mapCenter.centerLat, mapCenter.centerLng);
        CameraPosition cameraPosition = new CameraPosition(new LatLng(mapLatLng.latitude,
                mapLatLng.longitude), mapCenter.zoomLevel, mapCenter.tilt, mapCenter.bearing);
        return cameraPosition;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mTextureMapView = new TextureMapView(getContext());
        // The view gets onCreate with the saved state before it is returned; resume, pause, save
        // and destroy are forwarded to it below.
        mTextureMapView.onCreate(savedInstanceState);
        return mTextureMapView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mTextureMapView != null) {
            mTextureMapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mTextureMapView != null) {
            mTextureMapView.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mTextureMapView != null) {
            mTextureMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        // Removing the listener only while the observer is alive avoids the exception a dead
        // observer throws; the field is then cleared.
        if (mTextureMapView != null && mOnDrawListener != null) {
            ViewTreeObserver observer = mTextureMapView.getViewTreeObserver();
            if (observer.isAlive()) {
                observer.removeOnDrawListener(mOnDrawListener);
            }
            mOnDrawListener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTextureMapView != null) {
            // The view is destroyed after super and then set to null, so later calls and the draw
            // listener skip it.
            mTextureMapView.onDestroy();
            mTextureMapView = null;
        }
    }

    @Override
    void upDateCameraMapCenter() {
        moveToCamera();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A tap on the map and a tap on the marker both lead to the same onMapMarkerClick handler.
        onMapMarkerClick();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        onMapMarkerClick();
        // Returning true consumes the event, so the map does not also run its default marker
        // handling.
        return true;
    }

    @Override
    protected double[] getMeterPerPxArray() {
        return GaoDeMapUtils.METER_PER_PX_ARRAY_GAODE;
    }

    @Override
    protected void onBitmapGenerated(Bitmap image) {
        // The marker position is the inherited mMapLatLng after transFormGPS, the same conversion
        // the camera uses.
        MapLatLng mapLatLng = transFormGPS(mMapLatLng.latitude, mMapLatLng.longitude);
        LatLng sydney = new LatLng(mapLatLng.latitude, mapLatLng.longitude);
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(image);
        // Removing the old marker first keeps at most one marker on the map however many bitmaps
        // arrive.
        if (mMarker != null) {
            mMarker.remove();
            mMarker = null;
        }
        mMarker = mAmap.addMarker(new MarkerOptions().position(sydney).icon(descriptor));
        mAmap.reloadMap();
    }

    @Override
    protected int getDefaultZoomLevel(MapLatLng mapLatLng) {
        // Coordinates for which MapConverter.useGps is false get the close zoom of 15; those for
        // which it is true get the wide zoom of 6.
        if (!MapConverter.useGps(mapLatLng.latitude, mapLatLng.longitude)) {
            return 15;
        } else {
            return 6;
        }
    }
}
