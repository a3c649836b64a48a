/*
 * Creates a gallery vision implementation when asked for the matching interface name and stores
 * the newest one in a field; any other name, null included, returns empty.
 */
package com.huawei.gallery.featurelayer.feature.dynamic;

import com.huawei.featureimpl.GalleryVisionFeatureImpl;
import com.huawei.gallery.feature.IFeature;
import com.huawei.gallery.feature.IFeatureEntry;

import java.util.Optional;

public class GalleryVisionFeatureEntry extends IFeatureEntry {
    private final static String TAG = "GalleryVisionFeatureEntry";
    private GalleryVisionFeatureImpl mGalleryVisionFeatureImpl;

    @Override
    public Optional<IFeature> loadFeature(String clazz) {
        if ("com.huawei.gallery.feature.galleryvision.IGalleryVisionFeature".equals(clazz)) {
            // Each matching call builds a new object, and earlier ones are not reused.
            mGalleryVisionFeatureImpl = new GalleryVisionFeatureImpl();
            return Optional.of(mGalleryVisionFeatureImpl);
        }
        return Optional.empty();
    }
}
