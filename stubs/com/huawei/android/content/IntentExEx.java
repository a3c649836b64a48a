/*
 * Stand-in for the device framework's IntentExEx (com.huawei.android.content), which sets the
 * device's private flags of an Intent. Here the flags are kept in an int extra of the Intent.
 */

package com.huawei.android.content;

import android.content.Intent;

/**
 * Adds the device's private launch flags to an intent.
 */
public class IntentExEx {
    public static final String EXTRA_HW_FLAGS = "hw_flags";

    public static void addHwFlags(Intent intent, int flags) {
        if (intent == null) {
            return;
        }
        intent.putExtra(EXTRA_HW_FLAGS, intent.getIntExtra(EXTRA_HW_FLAGS, 0) | flags);
    }
}
