/*
 * For the live photo interface name, builds and returns a new live photo implementation and keeps
 * a reference to the latest; all other names give empty.
 */
package com.huawei.gallery.featurelayer.feature.dynamic;

import com.huawei.gallery.feature.IFeature;
import com.huawei.gallery.feature.IFeatureEntry;
import com.huawei.gallery.livephoto.featureimpl.LivePhotoFeatureImpl;

import java.util.Optional;

public class LivePhotoFeatureEntry extends IFeatureEntry {
    private LivePhotoFeatureImpl mLivePhotoFeatureImpl;

    @Override
    public Optional<IFeature> loadFeature(String clazz) {
        // Because the comparison starts from the literal, a null name falls through to empty.
        if ("com.huawei.gallery.feature.livephoto.ILivePhotoFeature".equals(clazz)) {
            mLivePhotoFeatureImpl = new LivePhotoFeatureImpl();
            return Optional.of(mLivePhotoFeatureImpl);
        }
        return Optional.empty();
    }
}
