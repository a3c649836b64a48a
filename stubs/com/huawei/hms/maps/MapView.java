/*
 * Stand-in for the map kit's MapView (com.huawei.hms.maps). The map SDK and its renderer are not
 * part of this build: a plain background that hands out its map, with the map's markers on it at their
 * places; a tap on a marker goes to the map's marker click listener.
 */

package com.huawei.hms.maps;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.huawei.hms.maps.model.Marker;

/**
 * The view of a map. {@link #getMapAsync(OnMapReadyCallback)} hands the map to the callback on
 * the main thread, after which the map counts as loaded.
 */
public class MapView extends FrameLayout {
    private static final int BACKGROUND_COLOR = 0xFFAAD3DF;
    private final HuaweiMap mMap = new HuaweiMap(this);
    private final HuaweiMapOptions mOptions;

    public MapView(Context context) {
        this(context, new HuaweiMapOptions());
    }

    public MapView(Context context, HuaweiMapOptions options) {
        super(context);
        mOptions = options == null ? new HuaweiMapOptions() : options;
        mMap.getUiSettings().setZoomControlsEnabled(mOptions.isZoomControlsEnabled());
        setBackgroundColor(BACKGROUND_COLOR);
    }

    /**
     * Puts a view of each marker of the map at its place, its image's anchor on the position.
     */
    void showMarkers() {
        removeAllViews();
        Projection projection = mMap.getProjection();
        for (Marker marker : mMap.getMarkers()) {
            if (marker.getIcon() == null) {
                continue;
            }
            ImageView view = new ImageView(getContext());
            view.setImageBitmap(marker.getIcon().getBitmap());
            view.setContentDescription("marker");
            int width = marker.getIcon().getBitmap().getWidth();
            int height = marker.getIcon().getBitmap().getHeight();
            Point place = projection.toScreenLocation(marker.getPosition());
            view.setX(place.x - marker.getAnchorU() * width);
            view.setY(place.y - marker.getAnchorV() * height);
            view.setOnClickListener(clicked -> mMap.clickMarker(marker));
            addView(view, new LayoutParams(width, height));
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // the visible region has changed with the size
        post(() -> mMap.moveCamera(CameraUpdateFactory.newCameraPosition(mMap.getCameraPosition())));
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (callback == null) {
            return;
        }
        post(() -> {
            callback.onMapReady(mMap);
            mMap.notifyLoaded();
        });
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        mMap.clear();
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
