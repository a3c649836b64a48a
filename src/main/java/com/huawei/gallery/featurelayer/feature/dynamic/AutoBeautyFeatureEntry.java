/*
 * Returns a newly built auto beauty implementation for the matching interface name, or empty for
 * any other name, including null.
 */
package com.huawei.gallery.featurelayer.feature.dynamic;

import com.huawei.gallery.autobeauty.featureimpl.AutoBeautyFeatureImpl;
import com.huawei.gallery.feature.IFeature;
import com.huawei.gallery.feature.IFeatureEntry;

import java.util.Optional;

public class AutoBeautyFeatureEntry extends IFeatureEntry {
    private AutoBeautyFeatureImpl mAutoBeautyFeatureImpl;
    @Override
    public Optional<IFeature> loadFeature(String clazz) {
        if ("com.huawei.gallery.feature.autobeauty.IAutoBeautyFeature".equals(clazz)) {
            // The field is overwritten on every match, so it keeps only the most recent instance.
            mAutoBeautyFeatureImpl = new AutoBeautyFeatureImpl();
            return Optional.of(mAutoBeautyFeatureImpl);
        }
        return Optional.empty();
    }

}
