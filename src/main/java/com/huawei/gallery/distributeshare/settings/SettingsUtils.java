package com.huawei.gallery.distributeshare.settings;

import android.content.Context;
import android.provider.Settings;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;

/**
 * Settings of the gallery kept for other devices and apps: the switch that shares this gallery
 * with the user's other devices, the single-photo hiding style, and values shared with the camera
 * through the system settings.
 */
public final class SettingsUtils {
    private static final String TAG = LogTags.getAppTag("SettingsUtils");
    private static final String PREFERENCE = "distribute_share_settings";
    private static final String KEY_SHARE_SWITCH = "key_distribute_share_switch";
    private static final String KEY_SINGLE_PHOTO_HIDDEN = "key_support_single_photo_hidden";

    private SettingsUtils() {
    }

    /**
     * Whether the gallery is shared with the user's other devices (on unless switched off).
     */
    public static boolean getSharePreferenceValue(Context context) {
        return context != null && SharePreferenceUtils.getBoolean(context, PREFERENCE, KEY_SHARE_SWITCH, true);
    }

    /**
     * Whether single photos (not only whole albums) may be hidden; set once the user took the new
     * hiding style.
     */
    public static boolean isSupportSinglePhotoHidden(Context context) {
        return context != null
                && SharePreferenceUtils.getBoolean(context, PREFERENCE, KEY_SINGLE_PHOTO_HIDDEN, false);
    }

    public static void setSupportSinglePhotoHidden(Context context) {
        if (context != null) {
            SharePreferenceUtils.putBoolean(context, PREFERENCE, KEY_SINGLE_PHOTO_HIDDEN, true);
        }
    }

    /**
     * A value of the system settings, shared with other apps such as the camera.
     */
    public static String getSettingStringInfoByKey(Context context, String key, String defaultValue) {
        if (context == null || key == null) {
            return defaultValue;
        }
        String value = Settings.System.getString(context.getContentResolver(), key);
        return value == null ? defaultValue : value;
    }

    public static boolean setSettingsStringInfo(Context context, String key, String value) {
        if (context == null || key == null) {
            return false;
        }
        try {
            return Settings.System.putString(context.getContentResolver(), key, value);
        } catch (SecurityException | IllegalArgumentException e) {
            GalleryLog.error(TAG, "can not write setting " + key + ": " + e.getClass().getSimpleName());
            return false;
        }
    }
}
