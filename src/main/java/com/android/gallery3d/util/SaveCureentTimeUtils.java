package com.android.gallery3d.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SaveCureentTimeUtils {
    private static final String TAG = LogTags.getAppTag("SaveCureentTimeUtils");

    /**
     * Stores the current time for the given choice in the preferences.
     *
     * @param context  the context used to open the preferences
     * @param location one of DISAGREE_LOCATION, AGREE_LOCATION or AGREE_WATER
     */
    public static void upDateTimeToPreference(Context context, LocationWater location) {
        if (context == null) {
            GalleryLog.e(TAG, "upDateTimeToPreference context is null");
            return;
        }
        SharedPreferences preference = context.getSharedPreferences("sp_privacy_time",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        // Switching on a null location throws NullPointerException, so location must be non-null.
        switch (location) {
            case AGREE_LOCATION:
                editor.putLong("key-locationalbumtime", getCurrentTime());
                break;
            case AGREE_WATER:
                editor.putLong("key-watermarktime", getCurrentTime());
                break;
            case DISAGREE_LOCATION:
                editor.putLong("key-disagree-location", getCurrentTime());
                break;
            // In this branch nothing is written, but the empty editor is still committed below.
            default:
                GalleryLog.d(TAG, "upDateTimeToPreference has some error");
                break;
        }
        // commit() writes to storage synchronously on the calling thread.
        editor.commit();
    }

    private static long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
