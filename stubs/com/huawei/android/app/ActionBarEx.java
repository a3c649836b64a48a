/*
 * Stand-in for the device framework's ActionBarEx (com.huawei.android.app), which reaches private
 * features of the window's action bar, here its split (bottom) toolbar. The platform action bar
 * has no split toolbar, so switching it is a no-op here.
 */

package com.huawei.android.app;

import android.app.ActionBar;

/**
 * Split toolbar switch of an action bar.
 */
public class ActionBarEx {
    public static void setDynamicSplitToolbar(ActionBar actionBar, boolean isSplit) {
        // The platform action bar keeps its menu in the top bar; there is nothing to split.
    }
}
