/*
 * Stand-in for Google's map SDK (com.google.android.gms.maps), not served by the registries here;
 * part of this build: Google Play services are not here, no tile is fetched: a plain background with the markers drawn at their places (256-pixel tiles, degrees taken
 * as straight lines), a tap on a marker going to the map's listener.
 */

package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Marker;

/**
 * The view of a map; getMapAsync hands the map over on the main thread.
 */
public class MapView extends FrameLayout {
    private static final int BACKGROUND_COLOR = 0xFFE8E4D8;
    private final GoogleMap mMap = new GoogleMap(this);

    public MapView(Context context) {
        super(context);
        setBackgroundColor(BACKGROUND_COLOR);
        setWillNotDraw(false);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        post(() -> callback.onMapReady(mMap));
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
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    private RectF placeOf(Marker marker) {
        double degreesPerPixel = 360.0d / (256.0d * Math.pow(2.0d, mMap.mCamera.zoom));
        float x = (float) (getWidth() / 2.0d + (marker.getPosition().longitude - mMap.mCamera.target.longitude)
                / degreesPerPixel);
        float y = (float) (getHeight() / 2.0d - (marker.getPosition().latitude - mMap.mCamera.target.latitude)
                / degreesPerPixel);
        Bitmap icon = marker.getIcon().getBitmap();
        // the bottom centre of the image stands on the position
        return new RectF(x - icon.getWidth() / 2f, y - icon.getHeight(), x + icon.getWidth() / 2f, y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Marker marker : mMap.mMarkers) {
            canvas.drawBitmap(marker.getIcon().getBitmap(), null, placeOf(marker), null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && mMap.mMarkerClickListener != null) {
            for (int i = mMap.mMarkers.size() - 1; i >= 0; i--) {
                if (placeOf(mMap.mMarkers.get(i)).contains(event.getX(), event.getY())) {
                    return mMap.mMarkerClickListener.onMarkerClick(mMap.mMarkers.get(i));
                }
            }
        }
        return true;
    }
}
