/*
 * A feature loader that returns a DistributeShareFeatureImpl only for its exact fully qualified
 * class name, and returns an empty Optional for any other name, including null.
 */
package com.huawei.gallery.distributeshare.featureimpl;

import com.huawei.gallery.feature.IFeature;
import com.huawei.gallery.feature.IFeatureEntry;

import java.util.Optional;

public class DistributeShareFeatureEntry extends IFeatureEntry {
    private DistributeShareFeatureImpl mDistributeShareFeatureImpl;

    @Override
    public Optional<IFeature> loadFeature(String className) {
        if ("com.huawei.gallery.distributeshare.featureimpl.DistributeShareFeatureImpl".equals(className)) {
            // Each matching call creates a new instance and replaces the stored one.
            this.mDistributeShareFeatureImpl = new DistributeShareFeatureImpl();
            return Optional.of(this.mDistributeShareFeatureImpl);
        }
        return Optional.empty();
    }
}
