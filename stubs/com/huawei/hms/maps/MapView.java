/*
 * Stand-in for the map kit's MapView (com.huawei.hms.maps). The map SDK and its renderer are not
 * part of this build: a plain view that hands out its map; nothing is drawn.
 */

package com.huawei.hms.maps;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * The view of a map. {@link #getMapAsync(OnMapReadyCallback)} hands the map to the callback on
 * the main thread, after which the map counts as loaded.
 */
public class MapView extends FrameLayout {
    private final HuaweiMap mMap = new HuaweiMap(this);
    private final HuaweiMapOptions mOptions;

    public MapView(Context context) {
        this(context, new HuaweiMapOptions());
    }

    public MapView(Context context, HuaweiMapOptions options) {
        super(context);
        mOptions = options == null ? new HuaweiMapOptions() : options;
        mMap.getUiSettings().setZoomControlsEnabled(mOptions.isZoomControlsEnabled());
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

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        mMap.clear();
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
