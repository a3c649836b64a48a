package com.huawei.gallery.map.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The map album's button that brings the camera close to where the user is.
 */
public class MapZoomButton extends Button {
    private MapCameraHandler mHandler;

    /**
     * The map that the button moves.
     */
    public interface MapCameraHandler {
        void moveCameraTo(MapFragmentBase.MapCenter center);

        /**
         * The user's place at a close zoom; null while the map is not ready.
         */
        MapFragmentBase.MapCenter getCurrentLocation();
    }

    public MapZoomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(view -> {
            MapFragmentBase.MapCenter center = mHandler == null ? null : mHandler.getCurrentLocation();
            if (center != null) {
                mHandler.moveCameraTo(center);
            }
        });
    }

    public void setMapCameraHandler(MapCameraHandler handler) {
        mHandler = handler;
    }
}
