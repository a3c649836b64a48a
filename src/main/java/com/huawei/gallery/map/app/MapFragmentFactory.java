package com.huawei.gallery.map.app;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.map.amap.GaoDeMapFragment;
import com.huawei.gallery.map.hms.HmsMapFragment;

/**
 * Which map the gallery draws: the GaoDe map on the Chinese version, else the Huawei map on a
 * device without Google's services and the Google map on one with them. The map album has a
 * GaoDe and a Huawei form.
 */
public final class MapFragmentFactory {
    private static final String TAG = LogTags.getMapTag("MapFragmentFactory");
    private static volatile boolean sIsMapReady = false;

    private MapFragmentFactory() {
    }

    public static boolean shouldUseGaoDeMapFragment(Context context) {
        return GalleryUtils.IS_CHINESE_VERSION;
    }

    public static boolean shouldUseHuaweiMapFragment(Context context) {
        return !shouldUseGaoDeMapFragment(context) && TextUtils.isEmpty(GalleryUtils.GMS_VERSION);
    }

    /**
     * The map album's map.
     */
    static MapFragmentBase createMapFragment(Context context) {
        return shouldUseGaoDeMapFragment(context) ? new GaoDeMapFragment() : new HmsMapFragment();
    }

    /**
     * Sets up the map SDK that this device uses, once, when the application starts; the maps are
     * drawn from then on.
     */
    public static void initMaps(Application application) {
        if (shouldUseHuaweiMapFragment(application)) {
            com.huawei.hms.maps.MapsInitializer.initialize(application);
        } else if (!shouldUseGaoDeMapFragment(application)) {
            com.google.android.gms.maps.MapsInitializer.initialize(application);
        }
        sIsMapReady = true;
        GalleryLog.d(TAG, "maps ready");
    }

    public static boolean isMapReady() {
        return sIsMapReady;
    }
}
