/*
 * Returns a fresh photo rectify implementation when the matching interface name is requested and
 * stores it in a field; otherwise returns empty.
 */
package com.huawei.gallery.featurelayer.feature.dynamic;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.IFeature;
import com.huawei.gallery.feature.IFeatureEntry;
import com.huawei.gallery.photorectify.featureimpl.PhotoRectifyFeatureImpl;

import java.util.Optional;

public class PhotoRectifyFeatureEntry extends IFeatureEntry {
    private static final String TAG = LogTags.getAppTag("PhotoRectifyFeatureEntry");
    private PhotoRectifyFeatureImpl mPhotoRectifyFeatureImpl;

    @Override
    public Optional<IFeature> loadFeature(String clazz) {
        // This is logged on every call, before the name is checked, so it records unmatched and
        // null requests too.
        GalleryLog.debug(TAG, "loadFeature");
        if ("com.huawei.gallery.feature.photorectify.IPhotoRectifyFeature".equals(clazz)) {
            // Overwrites any earlier instance.
            mPhotoRectifyFeatureImpl = new PhotoRectifyFeatureImpl();
            return Optional.of(mPhotoRectifyFeatureImpl);
        }
        return Optional.empty();
    }
}
