package com.huawei.himovie.fastpreviewframe.abilityutils;

import android.content.Context;

/**
 * Holds the application context of the preview SDK.
 */
public final class AppContext {
    private static volatile Context context;

    private AppContext() {
    }

    /**
     * Keeps the application context of the given one.
     */
    public static void init(Context ctx) {
        if (ctx != null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
    }

    public static Context getContext() {
        return context;
    }
}
