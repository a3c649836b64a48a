/*
 * Stand-in for the device framework's IHwActivitySplitterImplEx (com.huawei.android.app), which
 * tells whether an activity shows in the device's two-pane (split) mode. The platform has no such
 * mode, so an activity is never split here.
 */

package com.huawei.android.app;

import android.app.Activity;

/**
 * Two-pane state of an activity.
 */
public class IHwActivitySplitterImplEx {
    public IHwActivitySplitterImplEx(Activity activity, boolean isBase) {
    }

    public boolean isSplitMode() {
        return false;
    }
}
