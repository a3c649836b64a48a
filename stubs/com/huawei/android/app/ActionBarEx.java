/*
 * Stand-in for the device framework's ActionBarEx (com.huawei.android.app), which reaches private
 * features of the window's action bar: its split (bottom) toolbar and that toolbar's background.
 * The platform action bar has no split toolbar: switching it is a no-op here, and the split
 * background goes to the given toolbar itself.
 */

package com.huawei.android.app;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Split toolbar switches of an action bar.
 */
public class ActionBarEx {
    public static void setDynamicSplitToolbar(ActionBar actionBar, boolean isSplit) {
        // The platform action bar keeps its menu in the top bar; there is nothing to split.
    }

    public static void setSplitBackgroundDrawable(View toolbar, Drawable drawable) {
        if (toolbar != null) {
            toolbar.setBackground(drawable);
        }
    }
}
