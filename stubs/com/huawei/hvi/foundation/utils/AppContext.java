/*
 * Stand-in for the hvi foundation SDK's context holder (com.huawei.hvi.foundation.utils.AppContext).
 */

package com.huawei.hvi.foundation.utils;

import android.content.Context;

/**
 * Holds the application context for foundation code.
 */
public final class AppContext {
    private static volatile Context context;

    private AppContext() {
    }

    public static void init(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }
}
