/*
 * Tracks whether the version string stored in a private SharedPreferences file matches the current
 * privacy version constant, so the privacy dialog is forced until updatePrivacyVersion records
 * that constant.
 */
package com.huawei.gallery.map.app;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrivacyVersion {
    private static final String KEY_PRIVACY_V = "map_privacy_version";
    private static final String KEY_PRIVACY_VERSION = "PRIVACY_VERSION";
    private static final String PRIVACY_NEW_VERSION = "20190805";

    public static boolean isNeedForceShowPrivacyDialog(Context context) {
        // A null context never forces the dialog.
        if (context == null) {
            return false;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY_PRIVACY_V, 0);
        String privacyVersionPf = sharedPreferences.getString(KEY_PRIVACY_VERSION, "");
        // A missing entry reads as empty, which never matches, so a first run returns true.
        if (PRIVACY_NEW_VERSION.equals(privacyVersionPf)) {
            return false;
        }
        return true;
    }

    public static void updatePrivacyVersion(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY_PRIVACY_V, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_PRIVACY_VERSION, PRIVACY_NEW_VERSION);
        // commit writes synchronously, so a check made right after this call sees the new version.
        editor.commit();
    }
}
