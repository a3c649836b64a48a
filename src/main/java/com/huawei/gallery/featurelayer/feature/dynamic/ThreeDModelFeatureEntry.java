/*
 * Resolves a requested feature interface name to a 3D model feature: the 3D model interface name
 * yields a new ThreeDModelFeatureImpl, and any other name or null yields an empty Optional.
 */
package com.huawei.gallery.featurelayer.feature.dynamic;

import com.android.gallery3d.util.GalleryLog;
import com.huawei.gallery.feature.IFeature;
import com.huawei.gallery.feature.IFeatureEntry;
import com.huawei.gallery.threedmodel.featureimpl.ThreeDModelFeatureImpl;

import java.util.Optional;

/**
 * 3D Model Feature entry
 */
public class ThreeDModelFeatureEntry extends IFeatureEntry {
    /**
     * Holds the instance created by the latest matching loadFeature call; each match replaces it
     * with a new one.
     */
    private ThreeDModelFeatureImpl mThreeDModelFeatureImpl;

    @Override
    public Optional<IFeature> loadFeature(String iFeatureInterface) {
        if (iFeatureInterface == null) {
            GalleryLog.e("ThreeDModelFeatureEntry", "clazz is null");
            return Optional.empty();
        }
        IFeature featureToReturn = null;
        if ("com.huawei.gallery.feature.threedmodel.IThreeDModelFeature".equals(iFeatureInterface)) {
            mThreeDModelFeatureImpl = new ThreeDModelFeatureImpl();
            featureToReturn = mThreeDModelFeatureImpl;
        }
        return Optional.ofNullable(featureToReturn);
    }
}
