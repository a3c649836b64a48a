/*
 * Implements the FOV-mode feature interface by delegating to FovModeUtils, FovPhotoClear and
 * FovModePluginManager. A media item counts as an FOV photo only when its special file type passes
 * the FOV type check and a matching hidden file exists for its path, name and size. The MediaItem
 * overload reduces a LocalMediaItem to those four values and calls the string overload. Rename,
 * existence and clear requests pass straight through, and the plugin check compares a plugin's
 * exact runtime class with FovModePluginManager.
 */
package com.huawei.gallery.fovmode.featureimpl;

import android.text.TextUtils;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.LocalMediaItem;
import com.android.gallery3d.data.MediaItem;
import com.huawei.gallery.app.plugin.PhotoFragmentPlugin;
import com.huawei.gallery.feature.fovmode.FovModeFeature;
import com.huawei.gallery.fovmode.FovModePluginManager;
import com.huawei.gallery.fovmode.FovModeUtils;
import com.huawei.gallery.fovmode.FovPhotoClear;

import java.util.Optional;

public class FovModeFeatureImpl implements FovModeFeature {
    @Override
    public Optional<PhotoFragmentPlugin> loadFovModePluginManager(GalleryContext galleryContext) {
        return Optional.of(new FovModePluginManager(galleryContext));
    }

    @Override
    public boolean isFovPhotos(String bucketId, String fileName, long fileSize, int fileType) {
        // The type check runs first, so the hidden-file lookup is skipped for items whose file
        // type is not an FOV type.
        return FovModeUtils.isFovModeFileType(fileType)
                && FovModeUtils.isFovHiddenFileExist(bucketId, fileName, fileSize);
    }

    @Override
    public boolean isFovPhotos(MediaItem item) {
        // Only LocalMediaItem carries the path, size and special type the lookup needs, so any
        // other item, and null, returns false.
        if (!(item instanceof LocalMediaItem)) {
            return false;
        }
        LocalMediaItem localMediaItem = (LocalMediaItem) item;
        String oldFileName = localMediaItem.getName();
        String noExtensionOldFileName = localMediaItem.getDisplayName();
        if (TextUtils.isEmpty(oldFileName) && TextUtils.isEmpty(noExtensionOldFileName)) {
            return false;
        }
        // The full name is preferred, and the display name is used only when the full name is
        // empty. The item's file path fills the bucketId parameter.
        return isFovPhotos(localMediaItem.getFilePath(), TextUtils.isEmpty(oldFileName)
                ? noExtensionOldFileName : oldFileName, localMediaItem.fileSize,
                localMediaItem.getSpecialFileType());
    }

    @Override
    public boolean renameHiddenFile(String bucketId, String oldFileName, String newFileName,
                                    String exceptBucketId) {
        return FovModeUtils.renameHiddenFile(bucketId, oldFileName, newFileName, exceptBucketId);
    }

    @Override
    public boolean isHiddenFileExit(String bucketId, String oldFileName) {
        return FovModeUtils.isHiddenFileExit(bucketId, oldFileName);
    }

    @Override
    public void clearFovHiddenFile(GalleryApp galleryApp, boolean isNeedRenameKey) {
        new FovPhotoClear(galleryApp, isNeedRenameKey).clearFovHiddenFile();
    }

    @Override
    public boolean isFovModePluginManagerHappens(PhotoFragmentPlugin lastPhotoPlugin) {
        if (lastPhotoPlugin == null) {
            return false;
        }
        // This is exact class equality, so a subclass of FovModePluginManager gives false.
        return lastPhotoPlugin.getClass() == FovModePluginManager.class;
    }
}
