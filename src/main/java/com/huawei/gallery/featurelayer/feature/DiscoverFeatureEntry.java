/*
 * Hands out the discover feature implementation when asked for the discover interface by name, and
 * returns empty for any other name.
 */
package com.huawei.gallery.featurelayer.feature;

import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.IFeature;
import com.huawei.gallery.feature.IFeatureEntry;
import com.huawei.gallery.featureimpl.DiscoverFeatureImpl;

import java.util.Optional;

public class DiscoverFeatureEntry extends IFeatureEntry {
    private static final String TAG = LogTags.getAppTag("DiscoverFeatureEntry");
    private DiscoverFeatureImpl mDiscoverFeatureImpl;

    @Override
    public Optional<IFeature> loadFeature(String clazz) {
        // A null or empty name is logged at debug level and yields empty.
        if (TextUtils.isEmpty(clazz)) {
            GalleryLog.debug(TAG, "class is null");
            return Optional.empty();
        }
        if ("com.huawei.gallery.feature.discover.IDiscoverFeature".equals(clazz)) {
            // Each matching call builds a new instance and overwrites the field, so the field
            // holds only the latest one.
            mDiscoverFeatureImpl = new DiscoverFeatureImpl();
            return Optional.of(mDiscoverFeatureImpl);
        }
        return Optional.empty();
    }
}
