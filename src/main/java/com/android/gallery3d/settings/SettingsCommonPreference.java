/*
 * Plain Preference whose bound row view gets product-specific padding from
 * UIUtils.setPaddingForTahitiProduct, using the user_guard_margin_8 dimension, when its context is
 * an Activity.
 */
package com.android.gallery3d.settings;

import android.app.Activity;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.android.gallery3d.R;
import com.huawei.gallery.util.UIUtils;

/**
 * Setting common preference
 */
public class SettingsCommonPreference extends Preference {
    public SettingsCommonPreference(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        Context context = getContext();
        // A non-Activity context skips the padding, because the helper needs an Activity.
        if (!(context instanceof Activity)) {
            return;
        }
        UIUtils.setPaddingForTahitiProduct(view, 0, context.getResources().getDimensionPixelSize
                (R.dimen.user_guard_margin_8), (Activity) context);
    }
}
