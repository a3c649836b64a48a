/*
 * Declares the FOV mode operations that FovModePolicy resolves and forwards to. These cover plugin
 * loading, checks and renames of hidden files, FOV photo tests by path or by item, and clearing
 * hidden files. The two class paths tell the loader which entry and implementation to look for.
 */
package com.huawei.gallery.feature.fovmode;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.MediaItem;
import com.huawei.gallery.app.plugin.PhotoFragmentPlugin;
import com.huawei.gallery.feature.IFeature;

import java.util.Optional;

/**
 * This {@link IFeature} is use to handle invisible photo operations,
 * the real implementation is to include when FOV mode is available.
 *
 */
public interface FovModeFeature extends IFeature {
    /**
     * Implementation name that FovModePolicy passes to AppFeatureLoader.loadFeature along with the
     * entry class path.
     */
    String CLASS_PATH = "com.huawei.gallery.feature.fovmode.FovModeFeature";
    /**
     * Entry class name given first to AppFeatureLoader.loadFeature in
     * FovModePolicy.getFovModeInstance.
     */
    String FEATURE_ENTRY_CLASS_PATH = "com.huawei.gallery.featurelayer.feature.FovModeFeatureEntry";

    /**
     * The empty implementation in FovModePolicy returns an empty Optional here.
     */
    Optional<PhotoFragmentPlugin> loadFovModePluginManager(GalleryContext context);

    boolean isHiddenFileExit(String filePath, String mediaType);

    boolean renameHiddenFile(String rootFolder, String oldRelPath, String oldUnderlyingRel,
                             String newRelPath);

    boolean isFovPhotos(String bucketPath, String path, long dateTakenInMs, int mediaType);

    boolean isFovPhotos(MediaItem item);

    void clearFovHiddenFile(GalleryApp application, boolean showToast);

    boolean isFovModePluginManagerHappens(PhotoFragmentPlugin imp);
}
