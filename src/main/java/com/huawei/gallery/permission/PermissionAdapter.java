package com.huawei.gallery.permission;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Runtime permission checks of the gallery.
 */
public class PermissionAdapter {
    private PermissionAdapter() {
    }

    /**
     * Whether the permission is granted to this app; false without a context.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (context == null || permission == null) {
            return false;
        }
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
