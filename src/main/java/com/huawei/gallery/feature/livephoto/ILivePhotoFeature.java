/*
 * Declares the operations a dynamically loaded live-photo module provides: video offsets and play
 * info for a path, the extra-info length, and an optional fragment plugin, plus the class names
 * used to load it.
 */
package com.huawei.gallery.feature.livephoto;

import com.android.gallery3d.app.GalleryContext;
import com.huawei.gallery.app.plugin.PhotoFragmentPlugin;
import com.huawei.gallery.feature.IFeature;

import java.util.Optional;

public interface ILivePhotoFeature extends IFeature {

    String CLASS_PATH = "com.huawei.gallery.feature.livephoto.ILivePhotoFeature";
    String FEATURE_ENTRY_CLASS_PATH = "com.huawei.gallery.featurelayer.feature.dynamic.LivePhotoFeatureEntry";
    long[] getVideoOffset(String path);
    Optional<PhotoFragmentPlugin> loadLivePhotoPluginManager(GalleryContext context);
    int getExtInfoLength();
    int[] readPlayInfo(String path);
}
