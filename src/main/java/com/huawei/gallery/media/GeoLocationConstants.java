/*
 * Maps two city names to display aliases and back. getCityNameOrAliasName needs both the admin
 * area and the city to match, ignoring case, while setRealCityName reverses the mapping from the
 * alias alone.
 */
package com.huawei.gallery.media;

import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

/**
 * The Geo location Constants Class.
 *
 */
public final class GeoLocationConstants {
    public static final String ADMIN_AREA_ANHUI = "Anhui";
    public static final String LOCALITY_SUZHOU = "Suzhou";
    public static final String LOCALITY_SUZHOU_ALIAS = "Suuzhou";

    public static final String ADMIN_AREA_JIANGXI = "Jiangxi";
    public static final String LOCALITY_FUZHOU = "Fuzhou";
    public static final String LOCALITY_FUZHOU_ALIAS = "Fuuzhou";

    private static final String TAG = LogTags.getGeoTag("GeoLocationConstants");

    private GeoLocationConstants() {

    }

    /**
     * Both fields must match, ignoring case. For example, Anhui with suzhou gives Suuzhou, but
     * Suzhou with any other admin area, or a null one, is returned unchanged. A null or empty city
     * gives an empty string.
     */
    public static String getCityNameOrAliasName(String adminArea, String cityName) {
        if (TextUtils.isEmpty(cityName)) {
            GalleryLog.debug(TAG, "getCityNameOrAliasName>>> city name is null!");
            return "";
        }
        if (ADMIN_AREA_ANHUI.equalsIgnoreCase(adminArea)
                && LOCALITY_SUZHOU.equalsIgnoreCase(cityName)) {
            // display alias
            return LOCALITY_SUZHOU_ALIAS;
        }

        if (ADMIN_AREA_JIANGXI.equalsIgnoreCase(adminArea)
                && LOCALITY_FUZHOU.equalsIgnoreCase(cityName)) {
            // display alias
            return LOCALITY_FUZHOU_ALIAS;
        }

        // display original
        return cityName;
    }

    /**
     * Uses only the alias and returns the capitalized name, so suuzhou yields Suzhou. Any other
     * input comes back as passed, and null or empty input gives an empty string.
     */
    public static String setRealCityName(String cityAlias) {
        if (TextUtils.isEmpty(cityAlias)) {
            GalleryLog.debug(TAG, "setRealCityName>>> city name is null!");
            return "";
        }

        if (LOCALITY_SUZHOU_ALIAS.equalsIgnoreCase(cityAlias)) {
            return LOCALITY_SUZHOU;
        }

        if (LOCALITY_FUZHOU_ALIAS.equalsIgnoreCase(cityAlias)) {
            return LOCALITY_FUZHOU;
        }
        return cityAlias;
    }
}
