package com.huawei.gallery.media;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.gallery3d.util.GalleryUtils;

/**
 * Remembers the places whose address lookup failed, per location key and language, so that a
 * point already tried counts as looked up (and is not tried at every pass).
 */
public class LocationFailedRecordUtils {
    private static final String PREFERENCE_NAME = "location_failed_record";

    private LocationFailedRecordUtils() {
    }

    /**
     * The record key of a location in a language, e.g. "123456_en".
     */
    public static String getLocalLocationKey(long locationKey, String language) {
        return locationKey + "_" + language;
    }

    /**
     * How often the lookup under this key failed; 0 when never.
     */
    public static int getPreferenceValue(String key) {
        SharedPreferences preferences = getPreferences();
        return (preferences == null) ? 0 : preferences.getInt(key, 0);
    }

    /**
     * Counts one more failed lookup under this key.
     */
    public static void recordFailed(String key) {
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            preferences.edit().putInt(key, preferences.getInt(key, 0) + 1).apply();
        }
    }

    private static SharedPreferences getPreferences() {
        Context context = GalleryUtils.getContext();
        return (context == null) ? null : context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }
}
