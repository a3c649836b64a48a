/*
 * Stand-in for the hvi foundation SDK's system service lookup (com.huawei.hvi.foundation.utils
 * .SystemUtils).
 */

package com.huawei.hvi.foundation.utils;

import android.content.Context;

/**
 * System services by name.
 */
public final class SystemUtils {
    private SystemUtils() {
    }

    public static <T> T getSysService(String name, Class<T> clazz) {
        Context context = AppContext.getContext();
        return context == null ? null : CastUtils.cast(context.getSystemService(name), clazz);
    }
}
