/*
 * Feature loader that creates a PhotoMoreFeatureImpl when asked for the IPhotoMoreFeature
 * interface by its fully qualified name, and returns empty for any other name.
 */
package com.huawei.gallery.photomore.featurelayer;

import com.huawei.gallery.feature.IFeature;
import com.huawei.gallery.feature.IFeatureEntry;
import com.huawei.gallery.feature.photomore.IPhotoMoreFeature;
import com.huawei.gallery.photomore.featureimpl.PhotoMoreFeatureImpl;

import java.util.Optional;

public class PhotoMoreFeatureEntry extends IFeatureEntry {

    private PhotoMoreFeatureImpl mPhotoMoreFeatureImpl;

    @Override
    public Optional<IFeature> loadFeature(String featureClass) {
        if (IPhotoMoreFeature.class.getName().equals(featureClass)) {
            // Each matching call creates a new instance and replaces the stored one.
            mPhotoMoreFeatureImpl = new PhotoMoreFeatureImpl();
            return Optional.of((IFeature) mPhotoMoreFeatureImpl);
        }
        return Optional.empty();
    }

}
