/*
 * Builds the display settings screen by choosing one of four preference layouts from two device
 * checks. For the prefs_display layouts, it then removes the time and location entries that the
 * supported-menu map marks false.
 */
package com.android.gallery3d.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.android.gallery3d.R;
import com.android.gallery3d.util.GalleryUtils;
import com.huawei.util.SystemPropertiesManager;

public class DisplayFragment extends PreferenceFragment {
    private static final String TAG = "Settings_Display";

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // When time and location may be shown, a prefs_new_display layout is loaded and the method
        // returns early, so the menu-map filtering below never applies to it.
        if (!SystemPropertiesManager.getInstance().notDisplayTimeAndLocation()) {
            if (SystemPropertiesManager.getInstance().isNeedPreserved() || GalleryUtils.IS_CHINESE_VERSION) {
                addPreferencesFromResource(R.xml.prefs_new_display);
                return;
            }
            addPreferencesFromResource(R.xml.prefs_new_display_with_line);
            return;
        }
        // Preserved builds and Chinese builds get the layout without the _with_line suffix.
        if (SystemPropertiesManager.getInstance().isNeedPreserved() || GalleryUtils.IS_CHINESE_VERSION) {
            addPreferencesFromResource(R.xml.prefs_display);
        } else {
            addPreferencesFromResource(R.xml.prefs_display_with_line);
        }
        // A key missing from the map keeps its entry, and only an explicit false removes it. The
        // null check avoids unboxing a null Boolean.
        if (GallerySettings.SUPPORTED_MENU.get("key_display_time_info") != null && !GallerySettings.SUPPORTED_MENU.get("key_display_time_info")) {
            getPreferenceScreen().removePreference(findPreference("key_display_time_info"));
        }
        if (GallerySettings.SUPPORTED_MENU.get("key_display_location_info") != null && !GallerySettings.SUPPORTED_MENU.get("key_display_location_info")) {
            getPreferenceScreen().removePreference(findPreference("key_display_location_info"));
        }
    }
}
