/*
 * Builds a new FOV mode implementation each time the matching name is requested and keeps the
 * latest in a field; any other name gives empty.
 */
package com.huawei.gallery.featurelayer.feature;

import com.huawei.gallery.feature.IFeature;
import com.huawei.gallery.feature.IFeatureEntry;
import com.huawei.gallery.fovmode.featureimpl.FovModeFeatureImpl;

import java.util.Optional;

public class FovModeFeatureEntry extends IFeatureEntry {
    private FovModeFeatureImpl mFovModeFeatureImpl;

    @Override
    public Optional<IFeature> loadFeature(String clazz) {
        // With the literal on the left, a null name does not throw and simply yields empty.
        if ("com.huawei.gallery.feature.fovmode.FovModeFeature".equals(clazz)) {
            mFovModeFeatureImpl = new FovModeFeatureImpl();
            return Optional.of(mFovModeFeatureImpl);
        }
        return Optional.empty();
    }
}
