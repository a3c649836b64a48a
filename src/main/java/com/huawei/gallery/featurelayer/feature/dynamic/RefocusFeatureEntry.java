/*
 * Builds a new refocus implementation for the matching interface name and returns empty for
 * anything else, null included.
 */
package com.huawei.gallery.featurelayer.feature.dynamic;

import com.huawei.gallery.feature.IFeature;
import com.huawei.gallery.feature.IFeatureEntry;
import com.huawei.gallery.refocus.featureimpl.RefocusFeatureImpl;

import java.util.Optional;

public class RefocusFeatureEntry extends IFeatureEntry {
    private RefocusFeatureImpl mRefocusFeatureImpl = null;

    @Override
    public Optional<IFeature> loadFeature(String clazz) {
        if ("com.huawei.gallery.feature.refocus.IRefocusFeature".equals(clazz)) {
            // The field starts null and afterwards holds only the latest instance.
            mRefocusFeatureImpl = new RefocusFeatureImpl();
            return Optional.of(mRefocusFeatureImpl);
        }
        return Optional.empty();
    }
}
