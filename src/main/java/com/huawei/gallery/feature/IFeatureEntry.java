/*
 * Base for feature entries that AppFeatureLoader creates through the no-argument constructor,
 * which leaves the context null. By default an entry supplies no feature, reports unsupported
 * without a context, and release returns 0.
 */
package com.huawei.gallery.feature;

import android.content.Context;

import java.util.Optional;

public abstract class IFeatureEntry {
    private static final String TAG = "IFeatureEntry";
    protected Context mFeatureContext;

    public IFeatureEntry() {

    }

    public IFeatureEntry(final Context context) {
        mFeatureContext = context;
    }

    public Optional<IFeature> loadFeature(final String className) {
        return Optional.empty();
    }

    public boolean isSupported() {
        return mFeatureContext != null;
    }

    public int releaseFeature() {
        return 0;
    }
}
