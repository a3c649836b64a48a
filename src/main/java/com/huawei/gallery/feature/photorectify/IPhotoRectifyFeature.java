/*
 * Declares the operations a dynamically loaded photo-rectify module must provide, from border
 * detection and bitmap trimming to plugin and activity hooks; PhotoRectifyPolicy passes these
 * class-path constants to AppFeatureLoader and otherwise hands out a no-op object implementing the
 * same methods.
 */
package com.huawei.gallery.feature.photorectify;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.android.gallery3d.app.GalleryContext;
import com.huawei.gallery.app.plugin.PhotoFragmentPlugin;
import com.huawei.gallery.feature.IFeature;

import java.util.Optional;

public interface IPhotoRectifyFeature extends IFeature {
    String CLASS_PATH = "com.huawei.gallery.feature.photorectify.IPhotoRectifyFeature";
    /**
     * Passed together with CLASS_PATH to AppFeatureLoader.loadFeature, and the loaded object is
     * used only if it is an instance of this interface.
     */
    String FEATURE_ENTRY_CLASS_PATH =
            "com.huawei.gallery.featurelayer.feature.dynamic.PhotoRectifyFeatureEntry";

    boolean isRectifyNativeSupport();

    int[] getRealBorder(float[] points, int cropLeft, int cropTop);

    Optional<Bitmap> trim(Context context, Bitmap bitmap, int[] border);

    float[] detectBorder(Context context, Bitmap bitmap);

    float[] detectBorder(Context context, String filePath);

    Optional<PhotoFragmentPlugin> loadPhotoRectifyPluginManager(GalleryContext context);

    boolean isPhotoRectifyManagerHappens(PhotoFragmentPlugin photoFragmentPlugin);

    int getPhotoRectifySlotResId();

    int getRectifyOffset(String mediaPath);

    void startPhotoRectifyActivity(Activity activity, Bundle data, int modelType);

    String getRectifyUtilsClassName();

    String getImageColumnRectifyOffset();
}
