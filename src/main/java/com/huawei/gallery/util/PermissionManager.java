package com.huawei.gallery.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.os.UserHandle;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions of the gallery: which ones reading the photos needs, whether they are
 * granted, and asking for the missing ones.
 */
public final class PermissionManager {
    private PermissionManager() {
    }

    /**
     * The permissions needed to read the photos and videos on this system version.
     */
    public static String[] getPermissionsStorage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[] {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        }
        return new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    public static boolean checkHasPermissions(Context context, String[] permissions) {
        if (context == null || permissions == null) {
            return false;
        }
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the permissions not yet granted; true when it asked (the caller then waits for the
     * answer with requestCode), false when all are granted already.
     */
    public static boolean requestPermissionsIfNeed(Activity activity, String[] permissions, int requestCode) {
        if (activity == null || permissions == null) {
            return false;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return false;
        }
        activity.requestPermissions(missing.toArray(new String[0]), requestCode);
        return true;
    }

    /**
     * Whether the app runs for the device owner (the system user), not a guest or work profile.
     */
    public static boolean isCurrentUserOwner() {
        return Process.myUserHandle().equals(UserHandle.getUserHandleForUid(0));
    }
}
