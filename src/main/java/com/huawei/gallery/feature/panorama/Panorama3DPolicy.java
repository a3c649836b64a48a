/*
 * Supplies one IPanorama3DFeature for the app. On a lite product each call returns a fresh
 * do-nothing instance. Otherwise the first call loads the implementation by class name through
 * AppFeatureLoader, records whether that worked, and falls back to the do-nothing instance, so
 * callers never receive null. Both public methods are synchronized on the class, so after a
 * non-lite load the instance is fixed and the load does not repeat.
 */
package com.huawei.gallery.feature.panorama;

import android.content.ContentResolver;
import android.content.Context;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryUtils;
import com.huawei.gallery.app.plugin.PhotoFragmentPlugin;
import com.huawei.gallery.feature.AppFeatureLoader;
import com.huawei.gallery.feature.IFeature;
import com.huawei.gallery.util.File;

public class Panorama3DPolicy {
    /**
     * Null only before the first call; after it the field always holds either the loaded feature
     * or the do-nothing fallback.
     */
    private static IPanorama3DFeature sFeatureInstance = null;
    /**
     * Set true only when the loader returned an IPanorama3DFeature; the lite branch never changes
     * it, so it stays false there.
     */
    private static boolean sIsSupportPanorama3DFeature = false;

    public static synchronized IPanorama3DFeature getPanorama3DFeatureInstance() {
        IPanorama3DFeature iPanorama3DFeature;
        synchronized (Panorama3DPolicy.class) {
            // A lite product replaces the instance on every call and skips the loader entirely.
            if (GalleryUtils.PRODUCT_LITE) {
                sFeatureInstance = createEmptyInstance();
                iPanorama3DFeature = sFeatureInstance;
            } else {
                if (sFeatureInstance == null) {
                    IFeature feature = AppFeatureLoader.loadFeature(
                            "com.huawei.gallery.featurelayer.feature.dynamic.Panorama3DFeatureEntry",
                            "com.huawei.gallery.feature.panorama.IPanorama3DFeature").orElse(null);
                    // The instanceof test is false both for an empty Optional, mapped to null, and
                    // for an object of another type, so either case ends in the fallback.
                    if (feature instanceof IPanorama3DFeature) {
                        sFeatureInstance = (IPanorama3DFeature) feature;
                    }
                    // The flag is taken before the fallback is assigned, because afterwards the
                    // field is non-null in every case.
                    boolean isLoaded = sFeatureInstance != null;
                    sIsSupportPanorama3DFeature = isLoaded;
                    if (sFeatureInstance == null) {
                        sFeatureInstance = createEmptyInstance();
                    }
                }
                iPanorama3DFeature = sFeatureInstance;
            }
        }
        return iPanorama3DFeature;
    }

    /**
     * Reads the flag under the class lock; the first call triggers the load.
     */
    public static synchronized boolean isSupportPanorama3DFeature() {
        if (sFeatureInstance == null) {
            getPanorama3DFeatureInstance();
        }
        // Stays false on a lite product and when loading failed, even though the instance field is
        // then non-null.
        return sIsSupportPanorama3DFeature;
    }

    /**
     * Every method does nothing and returns false, or null for the plugin, so a failed load or
     * lite product behaves as "feature absent".
     */
    private static IPanorama3DFeature createEmptyInstance() {
        return new IPanorama3DFeature() {

            @Override
            public void updateFyusePath(ContentResolver cr, String path) {

            }

            @Override
            public void checkFusePackage(Context context) {

            }

            @Override
            public boolean startDeleteFyuseFile(ContentResolver cr, String deleteDir, int mediaType) {
                return false;
            }

            @Override
            public boolean startEditFyuseFile(Context context, MediaItem mediaItem) {
                return false;
            }

            @Override
            public PhotoFragmentPlugin createPanorama3DManager(GalleryContext galleryContext) {
                return null;
            }

            @Override
            public boolean isSupport3DPanorama() {
                return false;
            }

            @Override
            public boolean isSupport3DPanoramaAPK() {
                return false;
            }

            @Override
            public boolean isSupport3DPanoramaSDK() {
                return false;
            }

            @Override
            public void updateRenamedPath(ContentResolver cr, File oldfile, File newfile, int type) {

            }

            @Override
            public void initWithUserConsent(Context context, String path, String name) {

            }
        };
    }

}
