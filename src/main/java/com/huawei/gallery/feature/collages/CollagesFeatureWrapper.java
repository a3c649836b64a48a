/*
 * Wraps the dynamically delivered collages bundle behind BundleFeatureWrapper and forwards
 * prepare, apply and material-selection calls to it. The implementation is loaded by class name on
 * first use and cached. When loading fails or yields another type, a NullCollagesBundleFeature is
 * cached instead, so the forwarding methods never hit null. isSupported requires both the
 * installed flag and a system property that defaults to enabled.
 */
package com.huawei.gallery.feature.collages;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.android.gallery3d.ui.SelectionManager;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.gallery.feature.BundleFeatureLoader;
import com.huawei.gallery.feature.BundleFeatureWrapper;
import com.huawei.gallery.feature.IBundleFeature;

public class CollagesFeatureWrapper extends BundleFeatureWrapper {
    public static final String FEATURE_NAME = "Collages";

    /**
     * Once resolved, holds the loaded bundle or the null-object fallback, and is never reset here.
     */
    private ICollagesBundleFeature mCollagesBundleImpl;

    public CollagesFeatureWrapper(Context hostContext) {
        super(hostContext, FEATURE_NAME);
    }

    @Override
    public boolean isSupported() {
        return mIsInstalled && configCollages();
    }

    @Override
    protected synchronized ICollagesBundleFeature getBundleFeatureImplInstance() {
        if (mCollagesBundleImpl != null) {
            return mCollagesBundleImpl;
        }
        IBundleFeature feature = loadDynamicFeature(mHostContext,
                ICollagesBundleFeature.FEATURE_IMPL_CLASS_PATH).orElse(null);
        if (feature instanceof ICollagesBundleFeature) {
            mCollagesBundleImpl = (ICollagesBundleFeature) feature;
        } else {
            mCollagesBundleImpl = new NullCollagesBundleFeature();
        }
        return mCollagesBundleImpl;
    }

    public static CollagesFeatureWrapper newInstanceWithCurrentContext(Context hostContext) {
        return BundleFeatureLoader.newCollagesFeatureWrapperWithCurrentContext(hostContext);
    }

    private static boolean configCollages() {
        // Defaults to true, so collages stay enabled when the property is unset.
        return SystemPropertiesEx.getBoolean("hw_mc.gallery3d.collage_enable", true);
    }

    public void prepare(FragmentActivity fragmentActivity) {
        getBundleFeatureImplInstance().prepare(fragmentActivity);
    }

    public void apply(SelectionManager selectionManager) {
        getBundleFeatureImplInstance().apply(selectionManager);
    }

    public void startSelectMaterialActivity(Activity activity) {
        getBundleFeatureImplInstance().startSelectMaterialActivity(activity);
    }
}
