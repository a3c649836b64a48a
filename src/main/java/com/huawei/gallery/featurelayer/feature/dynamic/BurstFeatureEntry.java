/*
 * Answers a request for the burst interface name with a fresh burst implementation, and answers
 * anything else, null included, with empty.
 */
package com.huawei.gallery.featurelayer.feature.dynamic;

import com.huawei.gallery.burst.featureimpl.BurstFeatureImpl;
import com.huawei.gallery.feature.IFeature;
import com.huawei.gallery.feature.IFeatureEntry;

import java.util.Optional;

public class BurstFeatureEntry extends IFeatureEntry {
    private BurstFeatureImpl mBurstFeatureImpl;

    @Override
    public Optional<IFeature> loadFeature(String clazz) {
        if ("com.huawei.gallery.feature.burst.IBurstFeature".equals(clazz)) {
            // Replaces any earlier instance stored in the field.
            mBurstFeatureImpl = new BurstFeatureImpl();
            return Optional.of(mBurstFeatureImpl);
        }
        return Optional.empty();
    }

}
