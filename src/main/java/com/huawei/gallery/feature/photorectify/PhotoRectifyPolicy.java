/*
 * Supplies one process-wide IPhotoRectifyFeature, created lazily on first request: a system
 * property decides whether loading the real module is even attempted, and a disabled or failed
 * load yields an anonymous fallback whose methods do nothing and return empty, zero or false
 * values. Both public methods synchronize on the class and share the two static fields, so the
 * support flag means something only after the instance has been resolved, which
 * isSupportPhotoRectifyFeature forces by itself.
 */
package com.huawei.gallery.feature.photorectify;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.android.gallery3d.app.GalleryContext;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.gallery.app.plugin.PhotoFragmentPlugin;
import com.huawei.gallery.feature.AppFeatureLoader;
import com.huawei.gallery.feature.IFeature;
import com.huawei.util.SystemPropertiesManager;

import java.util.Optional;

public class PhotoRectifyPolicy {
    /**
     * Cached once non-null and never reset, so whatever was chosen on the first call holds for the
     * rest of the process.
     */
    private static IPhotoRectifyFeature sFeatureInstance = null;
    /**
     * True only when the loaded module implemented the interface; it keeps its false default
     * whenever the fallback is in use.
     */
    private static boolean sIsSupportPhotoRectifyFeature = false;

    private PhotoRectifyPolicy() {
    }

    public static synchronized IPhotoRectifyFeature getPhotoRectifyFeatureInstance() {
        if (sFeatureInstance == null) {
            // With the property off, the loader is skipped entirely and the support flag stays
            // false.
            if (!isPhotoRectifyPropEnable()) {
                sFeatureInstance = createEmptyInstance();
                return sFeatureInstance;
            }
            Optional<IFeature> feature = AppFeatureLoader.loadFeature(IPhotoRectifyFeature.FEATURE_ENTRY_CLASS_PATH, IPhotoRectifyFeature.CLASS_PATH);
            IFeature realFeature = feature.orElse(null);
            if (realFeature instanceof IPhotoRectifyFeature) {
                sFeatureInstance = (IPhotoRectifyFeature) realFeature;
            }
            // Computed before the fallback is assigned, because afterwards sFeatureInstance is
            // never null and the check would always yield true.
            sIsSupportPhotoRectifyFeature = sFeatureInstance != null;
            if (sFeatureInstance == null) {
                sFeatureInstance = createEmptyInstance();
            }
        }
        return sFeatureInstance;
    }

    private static boolean isPhotoRectifyPropEnable() {
        // When the property is unset, this defaults to enabled on non-lite products and disabled
        // on lite ones; an explicit property value overrides either default.
        return SystemPropertiesEx.getBoolean("hw_mc.gallery3d.doc_rectify_enable",
                !SystemPropertiesManager.getInstance().isLiteProduct());
    }

    public static synchronized boolean isSupportPhotoRectifyFeature() {
        if (sFeatureInstance == null) {
            getPhotoRectifyFeatureInstance();
        }
        return sIsSupportPhotoRectifyFeature;
    }

    private static IPhotoRectifyFeature createEmptyInstance() {
        return new IPhotoRectifyFeature() {
            public boolean isRectifyNativeSupport() {
                return false;
            }

            public int[] getRealBorder(float[] points, int wrapBorardLeft, int wrapBorardTop) {
                return new int[0];
            }

            public Optional<Bitmap> trim(Context context, Bitmap bitmap, int[] border) {
                return Optional.empty();
            }

            public float[] detectBorder(Context context, Bitmap bitmap) {
                return new float[0];
            }

            public float[] detectBorder(Context conetxt, String filePath) {
                return new float[0];
            }

            public Optional<PhotoFragmentPlugin> loadPhotoRectifyPluginManager(GalleryContext galleryContext) {
                return Optional.empty();
            }

            public boolean isPhotoRectifyManagerHappens(PhotoFragmentPlugin photoFragmentPlugin) {
                return false;
            }

            public int getPhotoRectifySlotResId() {
                return 0;
            }

            public int getRectifyOffset(String path) {
                return 0;
            }

            public void startPhotoRectifyActivity(Activity activity, Bundle bundle, int modelType) {
            }

            public String getRectifyUtilsClassName() {
                return "";
            }

            // Unlike every other fallback method, this returns a non-empty column name instead of
            // an empty or zero value.
            public String getImageColumnRectifyOffset() {
                return "hw_rectify_offset";
            }
        };
    }
}
