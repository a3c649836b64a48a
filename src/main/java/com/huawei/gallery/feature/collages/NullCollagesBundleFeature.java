/*
 * Null-object implementation used when the collages bundle cannot be loaded: every call returns
 * without effect, so callers need no null or support checks.
 */
package com.huawei.gallery.feature.collages;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.android.gallery3d.ui.SelectionManager;

public class NullCollagesBundleFeature implements ICollagesBundleFeature {
    public NullCollagesBundleFeature() {
    }

    public void prepare(FragmentActivity fragmentActivity) {
    }

    public void apply(SelectionManager selectionManager) {
    }

    public void startSelectMaterialActivity(Activity activity) {
    }
}
