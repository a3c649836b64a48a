/*
 * Shows a photo's location on an HMS MapView with zoom controls, gestures and the my-location
 * button off, and sends marker taps to onMapMarkerClick. onCreateView creates the view and
 * initializes the maps library. onViewCreated requests the map asynchronously, adds a draw
 * listener that gives the view a rounded background once it is tall enough, and tries a first
 * camera move. A bitmap that onBitmapGenerated receives before onMapReady is kept in copyBitmap
 * and shown when the map arrives. Each marker replaces the previous one, is anchored so the icon
 * sits below the point, and moves the camera to mMapCenter. onConfigurationChanged clears
 * mIsRoundRect so the rounding is redone.
 */
package com.huawei.gallery.map.photomore;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.android.gallery3d.data.MapLatLng;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.fyusion.sdk.R;
import com.huawei.gallery.map.app.MapFragmentBase;
import com.huawei.gallery.map.hms.HmsMapUtils;
import com.huawei.hms.maps.CameraUpdateFactory;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.MapView;
import com.huawei.hms.maps.MapsInitializer;
import com.huawei.hms.maps.OnMapReadyCallback;
import com.huawei.hms.maps.model.BitmapDescriptor;
import com.huawei.hms.maps.model.BitmapDescriptorFactory;
import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;

public class HMSFragment extends MapFragment implements HuaweiMap.OnMarkerClickListener,
        OnMapReadyCallback {
    private static final String TAG = LogTags.getMapTag("HMSFragment");
    /**
     * Null until onMapReady supplies it; the marker and camera paths depend on that callback.
     */
    private HuaweiMap mMap = null;
    private MapView mMapView = null;
    /**
     * A bitmap delivered before the map existed, kept until onMapReady shows it and then recycles
     * it.
     */
    private Bitmap copyBitmap = null;
    private ViewTreeObserver.OnDrawListener mOnDrawListener;
    /**
     * The single current marker, removed before each new one is added.
     */
    private Marker mMarker;

    @Override
    public void onViewCreated(View view, Bundle arguments) {
        super.onViewCreated(view, arguments);
        if (null == mMapView) {
            return;
        }
        // The map arrives later through onMapReady, so at the moveToCamera call below mMap may
        // still be null and the move may be skipped.
        mMapView.getMapAsync(this);
        // The listener stays registered with the view's tree observer until onDestroyView.
        mOnDrawListener = new ViewTreeObserver.OnDrawListener() {
            @Override
            public void onDraw() {
                // onDraw fires on every frame; once mIsRoundRect is set, the work is skipped until
                // a configuration change resets it.
                if (mIsRoundRect || mMapView == null) {
                    return;
                }
                Rect rectText = new Rect();
                mMapView.getGlobalVisibleRect(rectText);
                // The rounding waits for a known height (not -1) and a visible rect at least that
                // tall. For example, with a height of 400, a rect from 0 to 380 waits, while one
                // from 0 to 400 applies the background and clipping.
                if (mMapFragmentHeight != -1 && (rectText.bottom - rectText.top) >= mMapFragmentHeight) {
                    GalleryLog.d(TAG, "Map layout has been Round Rect.");
                    if (GalleryUtils.NOVA_BRAND) {
                        mMapView.setBackground(mContext.getDrawable(-2130444254));
                    } else {
                        mMapView.setBackground(mContext.getDrawable(R.drawable.ic_map_fragment_bound));
                    }
                    // Clipping both views to the outline gives them the shape of the new
                    // background.
                    mMapView.setClipToOutline(true);
                    if (mBoundView != null) {
                        mBoundView.setClipToOutline(true);
                    }
                    mIsRoundRect = true;
                }
            }
        };
        mMapView.getViewTreeObserver().addOnDrawListener(mOnDrawListener);
        // May do nothing if the map is not ready yet; showMapMarker moves the camera again after
        // it places a marker.
        moveToCamera();
    }

    @Override
    public void onMapReady(HuaweiMap huaweiMap) {
        mMap = huaweiMap;
        if (mMap != null) {
            mMap.getUiSettings().setZoomControlsEnabled(false);
            mMap.getUiSettings().setAllGesturesEnabled(false);
            // Besides zoom and gestures, the my-location button is also hidden, leaving no map
            // controls for the user.
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
            mMap.setOnMarkerClickListener(this);
            // An early bitmap is shown now, then recycled and cleared so it is used only once.
            if (copyBitmap != null) {
                showMapMarker(copyBitmap);
                copyBitmap.recycle();
                copyBitmap = null;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Clearing the flag and the clipping lets the draw listener measure the new layout and
        // apply the rounding again.
        mIsRoundRect = false;
        if (mMapView != null) {
            mMapView.setClipToOutline(false);
        }
        if (mBoundView != null) {
            mBoundView.setClipToOutline(false);
        }
    }

    private void moveToCamera() {
        // If the center or the map is missing, the move is skipped; showMapMarker and
        // upDateCameraMapCenter call it again later.
        if (mMapCenter == null || mMap == null) {
            return;
        }
        CameraPosition position = wrapMapCenterToCameraPosition(mMapCenter);
        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
    }

    private CameraPosition wrapMapCenterToCameraPosition(MapFragmentBase.MapCenter mapCenter) {
        // The center goes through transFormGPS, the same conversion used for the marker; zoom,
        // tilt and bearing are copied unchanged.
        MapLatLng mapLatLng = transFormGPS(mapCenter.centerLat, mapCenter.centerLng);
        CameraPosition cameraPosition = new CameraPosition(new LatLng(mapLatLng.latitude,
                mapLatLng.longitude), mapCenter.zoomLevel, mapCenter.tilt, mapCenter.bearing);
        return cameraPosition;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mMapView = new MapView(getContext());
        // The view receives onCreate with the saved state, and the maps library is initialized
        // with the host activity before the view is returned.
        mMapView.onCreate(savedInstanceState);
        MapsInitializer.initialize(getActivity());
        return mMapView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Start, resume, pause and stop are forwarded to the MapView; the null checks cover the
        // time after onDestroy.
        if (mMapView != null) {
            mMapView.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mMapView != null) {
            mMapView.onStop();
        }
    }

    @Override
    public void onDestroyView() {
        // Removes the listener only from a live observer, which would otherwise throw.
        if (mMapView != null && mOnDrawListener != null) {
            ViewTreeObserver observer = mMapView.getViewTreeObserver();
            if (observer.isAlive()) {
                observer.removeOnDrawListener(mOnDrawListener);
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            // The view is destroyed after super and then set to null, so later lifecycle calls and
            // the draw listener skip it.
            mMapView.onDestroy();
            mMapView = null;
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        onMapMarkerClick();
        // Returning true consumes the tap, so the map does not also run its default marker
        // handling.
        return true;
    }

    private void showMapMarker(Bitmap image) {
        if (mMarker != null) {
            mMarker.remove();
            mMarker = null;
        }
        // The marker position is mMapLatLng after the same transFormGPS conversion the camera
        // uses.
        MapLatLng mapLatLng = transFormGPS(mMapLatLng.latitude, mMapLatLng.longitude);
        LatLng sydney = new LatLng(mapLatLng.latitude, mapLatLng.longitude);
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(image);
        mMarker = mMap.addMarker((new MarkerOptions()).position(sydney).icon(descriptor));
        // Anchor values are fractions of the icon size measured from its top-left corner. A u of 0
        // puts the icon's left edge on the position, and a v of -1 pins a point one icon height
        // above the icon's top there, so the icon is drawn below the location.
        mMarker.setAnchor(0f, -1f);
        // Moves the camera after each marker, which also covers a move skipped in onViewCreated
        // before the map existed.
        moveToCamera();
    }

    @Override
    void onBitmapGenerated(Bitmap image) {
        // Without a map, the bitmap is kept in copyBitmap, overwriting any earlier early bitmap,
        // and shown later from onMapReady.
        if (mMap == null) {
            GalleryLog.d(TAG, " onBitmapGenerated mMap is null!");
            copyBitmap = Bitmap.createBitmap(image);
            return;
        }
        showMapMarker(image);
    }

    @Override
    void upDateCameraMapCenter() {
        moveToCamera();
    }

    @Override
    protected double[] getMeterPerPxArray() {
        return HmsMapUtils.METER_PER_PX_ARRAY_HMS;
    }

    @Override
    protected int getDefaultZoomLevel(MapLatLng mapLatLng) {
        // The default zoom is 16 wherever the photo is, unlike the AMap fragment, which chooses it
        // by coordinates.
        return 16;
    }
}
