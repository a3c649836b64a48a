/*
 * Decides whether the photo-more feature is available and hands out instances of it. Support
 * requires a system property check to pass and the feature entry class to load. The load result is
 * computed once and cached in static fields, but the property check runs on every call. Both the
 * instance factory and the map-fragment test return early when support is missing.
 */
package com.huawei.gallery.feature.photomore;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.AppFeatureLoader;
import com.huawei.gallery.feature.IFeature;
import com.huawei.gallery.feature.map.MapsBundleFeatureWrapper;
import com.huawei.util.SystemPropertiesManager;

import java.util.Optional;

public class PhotoMorePolicy {
    private static final String TAG = LogTags.getPhotoMore("PhotoMorePolicy");
    /**
     * Set once a load has been attempted, so later calls reuse sIsSupportPhotoMoreFeature instead
     * of loading again.
     */
    private static boolean sIsCheckedWhetherSupport = false;
    private static boolean sIsSupportPhotoMoreFeature = false;

    private PhotoMorePolicy() {
    }

    public static boolean isSupportPhotoMoreFeature() {
        // Checked before the cache, so a false property gives false even after a successful
        // earlier load.
        if (!SystemPropertiesManager.getInstance().isSupportPhotoMore()) {
            return false;
        }
        if (!sIsCheckedWhetherSupport) {
            boolean isLoaded = false;
            if (AppFeatureLoader.loadFeature(IPhotoMoreFeature.FEATURE_ENTRY_CLASS_PATH, IPhotoMoreFeature.CLASS_PATH).orElse(null) != null) {
                isLoaded = true;
            }
            sIsSupportPhotoMoreFeature = isLoaded;
            GalleryLog.debug(TAG, "Load photoMore feature success? " + sIsSupportPhotoMoreFeature);
            sIsCheckedWhetherSupport = true;
        }
        return sIsSupportPhotoMoreFeature;
    }

    public static Optional<IPhotoMoreFeature> createPhotoMoreFeatureInstance() {
        GalleryLog.debug(TAG, "getSupportedPhotoMoreFeatureInstance begin: ");
        if (!isSupportPhotoMoreFeature()) {
            return Optional.empty();
        }
        GalleryLog.debug(TAG, "getSupportedPhotoMoreFeatureInstance new IPhotoMoreFeature instance.");
        // The loader is called again on every invocation rather than reusing the object from the
        // support probe.
        IFeature feature = AppFeatureLoader.loadFeature(IPhotoMoreFeature.FEATURE_ENTRY_CLASS_PATH, IPhotoMoreFeature.CLASS_PATH).orElse(null);
        // instanceof is also false for null, which covers a failed load.
        if (!(feature instanceof IPhotoMoreFeature)) {
            return Optional.empty();
        }
        return Optional.of((IPhotoMoreFeature) feature);
    }

    public static boolean isMapFragment(Fragment photoPage, Context context) {
        // Without photo-more support a page is never reported as a map fragment, even when the map
        // feature itself is installed.
        if (!isSupportPhotoMoreFeature()) {
            return false;
        }
        return MapsBundleFeatureWrapper.getInstanceInAppProcess(context).isInstanceOfMapFragment(photoPage);
    }
}
