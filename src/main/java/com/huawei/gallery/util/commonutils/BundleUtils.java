/*
 * Static null-tolerant readers for Bundle values: each typed getter returns its default for a null
 * bundle, and catches any RuntimeException thrown by the read, logs the exception's class name and
 * returns the same default. The two-argument forms delegate to the three-argument ones with false,
 * 0, 0L or null. isValid lets a caller test a bundle once before handing it to code that reads it
 * directly.
 */
package com.huawei.gallery.util.commonutils;

import android.os.Bundle;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

/**
 * Reads values from a Bundle that may be null or may fail to unparcel (a bundle from another app
 * can hold classes this app does not know). Every read gives the default instead of throwing.
 */
public final class BundleUtils {
    private static final String TAG = LogTags.getAppTag("BundleUtils");

    private BundleUtils() {
    }

    /**
     * False for null and for a bundle whose contents cannot be read.
     */
    public static boolean isValid(Bundle bundle) {
        if (bundle == null) {
            return false;
        }
        try {
            // size() needs the contents unparcelled, so a bundle that cannot be read throws here
            // and is reported invalid; the count itself is ignored.
            bundle.size();
            return true;
        } catch (RuntimeException e) {
            GalleryLog.error(TAG, "bundle can not be read: " + e.getClass().getSimpleName());
            return false;
        }
    }

    public static boolean getBoolean(Bundle bundle, String key) {
        return getBoolean(bundle, key, false);
    }

    public static boolean getBoolean(Bundle bundle, String key, boolean defaultValue) {
        if (bundle == null) {
            return defaultValue;
        }
        try {
            // A value of another type under the key also yields the default, from Bundle itself
            // rather than from the catch.
            return bundle.getBoolean(key, defaultValue);
        } catch (RuntimeException e) {
            GalleryLog.error(TAG, "getBoolean exception: " + e.getClass().getSimpleName());
            return defaultValue;
        }
    }

    public static int getInt(Bundle bundle, String key) {
        return getInt(bundle, key, 0);
    }

    public static int getInt(Bundle bundle, String key, int defaultValue) {
        if (bundle == null) {
            return defaultValue;
        }
        try {
            return bundle.getInt(key, defaultValue);
        } catch (RuntimeException e) {
            GalleryLog.error(TAG, "getInt exception: " + e.getClass().getSimpleName());
            return defaultValue;
        }
    }

    public static long getLong(Bundle bundle, String key) {
        return getLong(bundle, key, 0L);
    }

    public static long getLong(Bundle bundle, String key, long defaultValue) {
        if (bundle == null) {
            return defaultValue;
        }
        try {
            return bundle.getLong(key, defaultValue);
        } catch (RuntimeException e) {
            GalleryLog.error(TAG, "getLong exception: " + e.getClass().getSimpleName());
            return defaultValue;
        }
    }

    public static String getString(Bundle bundle, String key) {
        return getString(bundle, key, null);
    }

    public static String getString(Bundle bundle, String key, String defaultValue) {
        if (bundle == null) {
            return defaultValue;
        }
        try {
            // Bundle returns the default when the key is missing or maps to null, so
            // getString(bundle, key) gives null in both cases.
            return bundle.getString(key, defaultValue);
        } catch (RuntimeException e) {
            GalleryLog.error(TAG, "getString exception: " + e.getClass().getSimpleName());
            return defaultValue;
        }
    }
}
