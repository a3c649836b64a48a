package com.huawei.watermark.wmutil;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Resources of the watermark module looked up by name, and the device form.
 */
public final class WMResourceUtil {
    private WMResourceUtil() {
    }

    /**
     * The id of the named view id; 0 when there is none.
     */
    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    /**
     * The id of the named layout; 0 when there is none.
     */
    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    /**
     * True on large screens, where the soft keyboard is not toggled for editing.
     */
    public static boolean isTabletProduct(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
