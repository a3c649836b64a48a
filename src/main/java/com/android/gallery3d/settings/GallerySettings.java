package com.android.gallery3d.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import com.android.gallery3d.R;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.SharePreferenceUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The gallery's settings screen: a list of headers (general, display, sharing, account, privacy)
 * whose pages are preference fragments. The values live in the app's default shared preferences,
 * where the rest of the app reads them through the static helpers here.
 */
public class GallerySettings extends PreferenceActivity {
    /**
     * Which optional display entries the product offers; an entry mapped to false is removed.
     */
    public static final Map<String, Boolean> SUPPORTED_MENU = new HashMap<>();

    static final String KEY_USE_NETWORK = "key-use-network";

    static final String KEY_MOBILE_DATA_SYNC = "key-mobile-data-sync";

    static final String KEY_SLIDESHOW_INTERVAL = "key-slideshow-interval";

    private static final String TAG = "GallerySettings";

    private static final int DEFAULT_SLIDESHOW_INTERVAL_SECONDS = 3;

    /**
     * The fragments the headers may open.
     */
    private static final Set<String> VALID_FRAGMENTS = new HashSet<>(Arrays.asList(
            GeneralFragment.class.getName(), "com.android.gallery3d.settings.DisplayFragment",
            "com.android.gallery3d.settings.FreeShareFragment", "com.android.gallery3d.settings.HicloudAccountFragment"));

    static {
        SUPPORTED_MENU.put("key_display_time_info", true);
        SUPPORTED_MENU.put("key_display_location_info", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.gallery_settings_title);
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.gallery_settings_headers, target);
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        return VALID_FRAGMENTS.contains(fragmentName);
    }

    /**
     * Turns on syncing over mobile data (the free-space dialog asks for it).
     */
    public void openMobileDataSyncSwitch() {
        GalleryLog.info(TAG, "open mobile data sync");
        SharePreferenceUtils.putBoolean(this, KEY_MOBILE_DATA_SYNC, true);
    }

    /**
     * A switch of the settings (default shared preferences).
     */
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return SharePreferenceUtils.getBoolean(context, key, defaultValue);
    }

    /**
     * Seconds each photo stays on screen in a slideshow.
     */
    public static int getSlideShowPlayInterval(Context context) {
        String value = SharePreferenceUtils.getString(context, KEY_SLIDESHOW_INTERVAL,
                String.valueOf(DEFAULT_SLIDESHOW_INTERVAL_SECONDS));
        return com.android.gallery3d.common.Utils.parseIntSafely(value, DEFAULT_SLIDESHOW_INTERVAL_SECONDS);
    }

    /**
     * Stores whether the app may use the network (maps, place names, music).
     */
    public static void updateUseNetworkPreference(SharedPreferences.Editor editor, boolean isEnabled) {
        if (editor == null) {
            return;
        }
        editor.putBoolean(KEY_USE_NETWORK, isEnabled).apply();
    }

    /**
     * The general page: network use, syncing over mobile data, slideshow speed.
     */
    public static class GeneralFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.prefs_general);
        }

        @Override
        public void onResume() {
            super.onResume();
            Preference preference = findPreference(KEY_MOBILE_DATA_SYNC);
            if (preference instanceof SwitchPreference) {
                ((SwitchPreference) preference).setChecked(getBoolean(getActivity(), KEY_MOBILE_DATA_SYNC, false));
            }
        }
    }
}
