/*
 * Caches the current locale string and answers language questions from it. checkLanguageChanged
 * stores the locale of the activity configuration, and getLanguage fills the cache from the
 * default locale when it is empty. The is*Language checks and getLineSpaceMultiplier read the
 * cache directly without filling it, so they return false or the default until one of those two
 * methods has run. Matching is by substring of Locale.toString, for example "zh_CN_#Hans" contains
 * "zh".
 */
package com.huawei.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

import java.util.Locale;

public class LanguageUtils {
    private static final String BURMESE_LANGUAGE = "my";

    private static final float BURMESE_SPACE_MULTIPLIER = 1.18f;

    private static final String CHINESE_LANGUAGE = "zh";

    private static final float DEFAULT_SPACE_MULTIPLIER = 1.0f;

    private static final String FRENCH_LANGUAGE = "fr";

    private static final String GERMANY_LANGUAGE = "de";

    private static final String JAPAN_LANGUAGE = "ja";

    private static final String SINHALESE_LANGUAGE = "si";

    private static final String TAG = LogTags.getAppTag("LanguageUtils");

    /**
     * Volatile so that the double-checked fill in getLanguage and the writes from
     * checkLanguageChanged are seen by every thread.
     */
    private static volatile String sLanguage = null;

    private LanguageUtils() {
    }

    public static boolean isChineseLanguage() {
        return sLanguage != null && sLanguage.contains(CHINESE_LANGUAGE);
    }

    /**
     * Fills the cache through getLanguage first, then needs both the "zh" match and a "hans"
     * script tag, so "zh_CN_#Hans" is true and "zh_TW_#Hant" is false.
     */
    public static boolean isSimpleChineseLanguage() {
        String language = getLanguage();
        if (language == null) {
            GalleryLog.error(TAG, "isSimpleChineseLanguage() sLanguage is null");
            return false;
        }
        boolean ret = false;
        if (isChineseLanguage() && language.toLowerCase().contains("hans")) {
            ret = true;
        }
        GalleryLog.debug(TAG, "isSimpleChineseLanguage() current language: " + language + " status: " + ret);
        return ret;
    }

    public static boolean isGermanyLanguage() {
        return sLanguage != null && sLanguage.contains(GERMANY_LANGUAGE);
    }

    /**
     * Overwrites the cache with the activity locale on every call; a null activity leaves the
     * cached value unchanged.
     */
    public static void checkLanguageChanged(GalleryContext activity, boolean isChanged) {
        if (activity != null) {
            sLanguage = activity.getResources().getConfiguration().locale.toString();
        } else {
            GalleryLog.error(TAG, "checkLanguageChanged() activity is null");
        }
    }

    /**
     * Returns the country code of the configuration locale, or "" for a null context.
     */
    public static String getCountryZipCode(Context context) {
        if (context == null) {
            return "";
        }
        return context.getResources().getConfiguration().locale.getCountry();
    }

    /**
     * Double-checked fill: the second check inside the lock stops two threads from both replacing
     * an empty value.
     */
    public static String getLanguage() {
        if (TextUtils.isEmpty(sLanguage)) {
            synchronized (LanguageUtils.class) {
                if (TextUtils.isEmpty(sLanguage)) {
                    sLanguage = Locale.getDefault().toString();
                    GalleryLog.warning(TAG, "getLanguage() sLanguage is null, set to current language: " + sLanguage);
                }
            }
        }
        return sLanguage;
    }

    /**
     * Compares with the cached value; when the cache is null only a non-null old value counts as a
     * change, so null against null is false.
     */
    public static boolean isLanguageChanged(String oldLanguge) {
        if (sLanguage != null) {
            return !sLanguage.equals(oldLanguge);
        }
        return oldLanguge != null;
    }

    public static boolean isFrenchLanguage() {
        return sLanguage != null && sLanguage.contains(FRENCH_LANGUAGE);
    }

    public static boolean isJapanLanguage() {
        return sLanguage != null && sLanguage.contains(JAPAN_LANGUAGE);
    }

    /**
     * 1.18 for locales containing "my" or "si", otherwise 1.0.
     */
    public static float getLineSpaceMultiplier() {
        if (sLanguage != null && (sLanguage.contains(BURMESE_LANGUAGE) || sLanguage.contains(SINHALESE_LANGUAGE))) {
            return BURMESE_SPACE_MULTIPLIER;
        }
        return DEFAULT_SPACE_MULTIPLIER;
    }
}
