/*
 * Checks whether this app holds a permission, using the context from AppContext.
 */
package com.huawei.hvi.ability.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Runtime permission checks for the app.
 */
public final class PermissionUtil {
    private PermissionUtil() {
    }

    /**
     * Returns false when no context is available, as well as when the permission is denied.
     */
    public static boolean checkPermission(String permission) {
        Context context = AppContext.getContext();
        return context != null && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
