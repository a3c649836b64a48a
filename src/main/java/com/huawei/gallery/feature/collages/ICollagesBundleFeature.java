/*
 * Contract for the collages bundle that CollagesFeatureWrapper resolves from the implementation
 * class name below, covering preparation, applying a selection and opening material selection.
 */
package com.huawei.gallery.feature.collages;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.android.gallery3d.ui.SelectionManager;
import com.huawei.gallery.feature.IBundleFeature;

public interface ICollagesBundleFeature extends IBundleFeature {
    String FEATURE_IMPL_CLASS_PATH = "com.huawei.photos.feature.collages.CollagesBundleFeatureImpl";

    void prepare(FragmentActivity fragmentActivity);

    void apply(SelectionManager selectionManager);

    void startSelectMaterialActivity(Activity activity);
}
