package com.huawei.gallery.wallpaper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.gallery3d.util.GalleryLog;

/**
 * Wallpaper helpers: the video wallpaper standards kept from the theme app (with the theme app's
 * version they came from), and whether the theme app can set a video as wallpaper.
 */
public class WallpaperUtils {
    private static final String TAG = "WallpaperUtils";
    private static final String THEME_PACKAGE_NAME = "com.huawei.android.thememanager";
    private static final String VIDEO_EDIT_ACTIVITY =
            "com.huawei.android.thememanager.wallpaper.WallpaperVideoEditActivity";
    private static final String PREFERENCES_NAME = "wallpaper_preferences";
    private static final String KEY_THEME_VERSION = "theme_version_code";
    private static final String KEY_THEME_VIDEO = "theme_video_standards";

    private WallpaperUtils() {
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Whether the theme app's version differs from the one seen last time; the new version is
     * kept, so the next call answers false until the theme app changes again.
     */
    public static boolean isThemeVersionChanged(Context context) {
        if (context == null) {
            return false;
        }
        long versionCode = -1L;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(THEME_PACKAGE_NAME, 0);
            versionCode = info.getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            GalleryLog.d(TAG, "theme app not installed");
        }
        SharedPreferences preferences = getPreferences(context);
        long saved = preferences.getLong(KEY_THEME_VERSION, Long.MIN_VALUE);
        if (saved == versionCode) {
            return false;
        }
        preferences.edit().putLong(KEY_THEME_VERSION, versionCode).apply();
        return true;
    }

    /**
     * The video wallpaper standards kept from the theme app, or defValue when none are kept.
     */
    public static String getLocalThemeVideo(Context context, String defValue) {
        if (context == null) {
            return defValue;
        }
        return getPreferences(context).getString(KEY_THEME_VIDEO, defValue);
    }

    public static void setLocalThemeVideo(Context context, String value) {
        if (context == null) {
            return;
        }
        getPreferences(context).edit().putString(KEY_THEME_VIDEO, value).apply();
    }

    /**
     * Whether the theme app has its screen for setting a video as wallpaper.
     */
    public static boolean isWallpaperShowVideo(Context context) {
        if (context == null) {
            return false;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(THEME_PACKAGE_NAME, VIDEO_EDIT_ACTIVITY));
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
