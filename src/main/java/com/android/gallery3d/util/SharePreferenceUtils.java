/*
 * Static helpers that read and write booleans, strings, ints, longs, string sets and whole maps in
 * Android SharedPreferences, either in a named file or in the context's default preference file.
 * Most methods first pass the context through checkContext, then validate arguments and return the
 * caller's default (or skip the write) when anything is missing. Writes use commit, so the value
 * is on disk before the method returns. An IllegalStateException from storage access, logged as
 * the user being locked, is caught and turned into the default value or a skipped write, so
 * callers never see it. The four-argument getString and getNoDefaultString differ: they skip the
 * context fallback and read from device-protected storage.
 */
package com.android.gallery3d.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SharePreferenceUtils {
    /**
     * Built from the simple class name through LogTags; every GalleryLog call in this class uses
     * it.
     */
    private static final String TAG = LogTags.getAppTag(SharePreferenceUtils.class.getSimpleName());

    /**
     * Private constructor blocks instantiation, since every member is static.
     */
    private SharePreferenceUtils() {
    }

    /**
     * A null context is replaced with the app-wide one from GalleryUtils, but that can also be
     * null, so each caller checks the result again before touching preferences.
     */
    private static Context checkContext(Context context) {
        return context == null ? GalleryUtils.getContext() : context;
    }

    /**
     * Change the file, clear the contents.
     */
    public static void clear(Context context, String preference) {
        context = checkContext(context);
        if (context == null) {
            GalleryLog.error(TAG, " clear failed for null context");
            return;
        }
        try {
            // commit() writes synchronously, so a read made right after this call sees the emptied
            // file rather than stale contents.
            context.getSharedPreferences(preference, Context.MODE_PRIVATE).edit().clear().commit();
        } catch (IllegalStateException e) {
            GalleryLog.debug(TAG, "User is locked by file when clear:" + preference);
        }
    }

    /**
     * Remove the keys and values of the current key in the file.
     */
    public static void remove(Context context, String preference, String key) {
        context = checkContext(context);
        if (context == null) {
            GalleryLog.error(TAG, " remove failed for null context");
            return;
        }
        try {
            // The key is not validated here; removing a key that is not in the file leaves the
            // file unchanged.
            context.getSharedPreferences(preference, Context.MODE_PRIVATE)
                    .edit().remove(key).commit();
        } catch (IllegalStateException e) {
            GalleryLog.debug(TAG, "User is locked by file when remove:" + preference);
        }
    }

    /**
     * Remove the keys and values of the current key in the file.
     */
    public static void remove(Context context, String key) {
        context = checkContext(context);
        if (context == null) {
            GalleryLog.error(TAG, " remove failed for null context");
            return;
        }
        try {
            // Works on the default preference file of the resolved context, not on any named file.
            PreferenceManager.getDefaultSharedPreferences(context).edit().remove(key).commit();
        } catch (IllegalStateException e) {
            GalleryLog.debug(TAG, "User is locked by file when remove");
        }
    }

    /**
     * get a key values store boolean type
     * Returns the Boolean value of the specified key, and if there is no such key, the specified value
     */
    public static boolean getBoolean(Context context, String preference, String key,
            boolean defValue, int mode) {
        // The mode is passed to getSharedPreferences unchanged; the overload without a mode passes
        // MODE_PRIVATE.
        context = checkContext(context);
        if (context == null) {
            GalleryLog.error(TAG, " getBoolean failed for null context");
            return defValue;
        }
        try {
            return context.getSharedPreferences(preference, mode)
                    .getBoolean(key, defValue);
        } catch (IllegalStateException e) {
            // A locked file yields defValue, so the caller cannot tell a locked read from a stored
            // value equal to the default.
            GalleryLog.debug(TAG, "User is locked by file:" + preference);
            return defValue;
        }
    }

    /**
     * get a key values store boolean type
     * Returns the Boolean value of the specified key, and if there is no such key, the specified value
     */
    public static boolean getBoolean(Context context, String preference, String key,
            boolean defValue) {
        return getBoolean(context, preference, key, defValue, Context.MODE_PRIVATE);
    }

    /**
     * Reads from the default preference file; a null context or a locked file both return
     * defValue.
     */
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        context = checkContext(context);
        if (context == null) {
            GalleryLog.error(TAG, " getBoolean failed for null context");
            return defValue;
        }
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
        } catch (IllegalStateException e) {
            GalleryLog.debug(TAG, "User is locked when set boolean.");
            return defValue;
        }
    }

    /**
     * False is returned for a null context and for a locked file as well as for an absent key, so
     * callers cannot tell these cases apart.
     */
    public static boolean contains(Context context, String key) {
        context = checkContext(context);
        if (context == null) {
            GalleryLog.error(TAG, " contains failed for null context");
            return false;
        }
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).contains(key);
        } catch (IllegalStateException e) {
            GalleryLog.debug(TAG, "User is locked when check contains.");
            return false;
        }
    }

    /**
     * Save a Boolean value for the specified key
     */
    public static void putBoolean(Context context, String preference, String key,
            boolean value, int mode) {
        context = checkContext(context);
        if (context == null) {
            GalleryLog.error(TAG, " putBoolean failed for null context");
            return;
        }
        try {
            context.getSharedPreferences(preference, mode).edit().putBoolean(key, value)
                    .commit();
        } catch (IllegalStateException e) {
            GalleryLog.debug(TAG, "User is locked when set boolean,file:" + preference);
        }
    }

    /**
     * Save a Boolean value for the specified key
     */
    public static void putBoolean(Context context, String preference, String key,
            boolean value) {
        putBoolean(context, preference, key, value, Context.MODE_PRIVATE);
    }

    /**
     * Save a Boolean value for the specified key
     */
    public static void putBoolean(Context context, String key, boolean value) {
        context = checkContext(context);
        // Unlike the named-file overload, this one also rejects a null or empty key, although the
        // log message only mentions the context.
        if (context == null || TextUtils.isEmpty(key)) {
            GalleryLog.error(TAG, " putBoolean failed for null context");
            return;
        }
        try {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value)
                    .commit();
        } catch (IllegalStateException e) {
            GalleryLog.debug(TAG, "User is locked when set boolean");
        }
    }

    /**
     *Returns the specified value in the preference file by specifying the key and returning the default value.
     */
    public static String getString(Context context, String preference, String key,
                                   String defaultValue, int mode) {
        context = checkContext(context);
        // A null or empty key returns defaultValue without opening the file; the key is added to
        // the log text to show which lookup failed.
        if (context == null || TextUtils.isEmpty(key)) {
            GalleryLog.error(TAG, " getString failed for null context" + key);
            return defaultValue;
        }
        try {
            return context.getSharedPreferences(preference, mode).getString(key, defaultValue);
        } catch (IllegalStateException e) {
            GalleryLog.debug(TAG, "User is locked by file:" + preference);
            return defaultValue;
        }
    }

    /**
     *Returns the specified value in the preference file by specifying the key and returning the default value.
     */
    public static String getString(Context context, String preference, String key,
                                   String defaultValue) {
        return getString(context, preference, key, defaultValue, Context.MODE_PRIVATE);
    }

    /**
     * Skips checkContext, so a null context returns "" instead of falling back to the app context.
     * The result is never null: null or empty key, missing key and locked file all give "".
     */
    public static String getString(Context context, String preference, String key, int mode) {
        String ret = "";
        if (context == null || TextUtils.isEmpty(key)) {
            return ret;
        }
        try {
            // The device-protected context has its own preference files, readable before the user
            // unlocks; a file with the same name opened through a normal context is a different
            // file, so values written by the other methods here are not seen by this read.
            context = context.createDeviceProtectedStorageContext();
            ret = context.getSharedPreferences(preference, mode).getString(key, "");
        } catch (IllegalStateException e) {
            GalleryLog.debug(TAG, "User is locked by file:" + preference);
        }
        return ret;
    }
    /**
     * Returns the specified value in the default preference file by specifying the key and returning the default value.
     */
    public static String getString(Context context, String key, String defaultValue) {
        context = checkContext(context);
        if (context == null || TextUtils.isEmpty(key)) {
            GalleryLog.error(TAG, " getString failed for null context" + key);
            return defaultValue;
        }
        try {
            return PreferenceManager.getDefaultSharedPreferences(context)
                    .getString(key, defaultValue);
        } catch (IllegalStateException e) {
            GalleryLog.debug(TAG, "User is locked when get string");
            return defaultValue;
        }
    }

    /**
     * Mode 0 is the value of Context.MODE_PRIVATE; a missing key comes back as "" rather than a
     * caller-chosen default.
     */
    public static String getNoDefaultString(Context context, String preference,
                                            String key) {
        return SharePreferenceUtils.getString(context, preference, key, 0);
    }

    /**
     * Save a string type value
     */
    public static void putString(Context context, String preference, String key,
                                 String value, int mode) {
        // Null or empty keys are rejected before any editor is created, so an empty-key entry is
        // never written.
        context = checkContext(context);
        if (context == null || TextUtils.isEmpty(key)) {
            GalleryLog.error(TAG, " putString failed for null context" + key);
            return;
        }
        try {
            context.getSharedPreferences(preference, mode).edit().putString(key, value)
                    .commit();
        } catch (IllegalStateException e) {
            GalleryLog.debug(TAG, "User is locked when putString, file:" + preference);
        }
    }

    /**
     * Save a string type value
     */
    public static void putString(Context context, String preference, String key,
                                 String value) {
        putString(context, preference, key, value, Context.MODE_PRIVATE);
    }

    /**
     * Save a string type value
     */
    public static void putString(Context context, String key, String value) {
        context = checkContext(context);
        if (context == null || TextUtils.isEmpty(key)) {
            GalleryLog.error(TAG, " putString failed for null context" + key);
            return;
        }
        try {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value)
                .commit();
        } catch (IllegalStateException e) {
            GalleryLog.debug(TAG, "User is locked when set string");
        }
    }

    /**
     * return shared data int value
     */
    public static int getInt(Context context, String preference, String key,
                               int defaultvalue) {
        context = checkContext(context);
        // Unlike getString, an empty file name is also rejected here and returns defaultvalue.
        if (context == null || TextUtils.isEmpty(preference) || TextUtils.isEmpty(key)) {
            return defaultvalue;
        }
        try {
            // The mode is fixed to MODE_PRIVATE; the named-file int, long and string-set methods
            // below take no mode argument.
            return context.getSharedPreferences(preference, Context.MODE_PRIVATE)
                    .getInt(key, defaultvalue);
        } catch (IllegalStateException e) {
            GalleryLog.debug(TAG, "User is locked when get int, file:" + preference);
            return defaultvalue;
        }
    }

    /**
     * return shared data int value
     */
    public static int getInt(Context context, String key, int defaultValue) {
        // Reads from the default preference file; null context, empty key or a locked file all
        // return defaultValue.
        context = checkContext(context);
        if (context == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
        } catch (IllegalStateException e) {
            GalleryLog.debug(TAG, "User is locked when get int");
            return defaultValue;
        }
    }

    /**
     * put int to SharePreference
     */
    public static void putInt(Context context, String preference, String key, int value) {
        context = checkContext(context);
        // An empty file name or key is rejected; this path logs at debug level, while the
        // default-file putInt logs at error level.
        if (context == null || TextUtils.isEmpty(preference) || TextUtils.isEmpty(key)) {
            GalleryLog.debug(TAG, "putInt invalid input parameters.");
            return;
        }
        try {
            // Editor and commit are split over separate statements, but the effect matches the
            // chained form: one synchronous write of a single key.
            SharedPreferences.Editor editor = context.getSharedPreferences(preference,
                    Context.MODE_PRIVATE).edit();
            editor.putInt(key, value);
            editor.commit();
        } catch (IllegalStateException e) {
            GalleryLog.debug(TAG, "User is locked when set int,file:" + preference);
        }
    }

    /**
     * Save a int value in default preference, key must be specified
     */
    public static void putInt(Context context, String key, int value) {
        // Writes to the default preference file; a null or empty key returns without writing.
        context = checkContext(context);
        if (context == null || TextUtils.isEmpty(key)) {
            GalleryLog.error(TAG, " putInt failed for null context" + key);
            return;
        }
        try {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value)
                .commit();
        } catch (IllegalStateException e) {
            GalleryLog.debug(TAG, "User is locked when set int");
        }
    }

    /**
     * getAll data
     */
    public static Map<String, ?> getAll(Context context, String preference) {
        context = checkContext(context);
        // Starts as an empty map so that a null context, an empty file name or a locked file all
        // give the caller an empty map instead of null.
        Map<String, ?> map = new HashMap<>(1);
        if (context == null || TextUtils.isEmpty(preference)) {
            GalleryLog.debug(TAG, "putInt invalid input parameters.");
            return map;
        }
        try {
            // When the read succeeds, the empty map is replaced by the map of all entries in the
            // named file, with values of whatever types were stored.
            map = context.getSharedPreferences(preference, Context.MODE_PRIVATE).getAll();
        } catch (IllegalStateException e) {
            GalleryLog.debug(TAG, "User is locked when set int,file:" + preference);
        }
        return map;
    }

    /**
     * get long type data
     */
    public static long getLong(Context context, String key, long defaultVal) {
        // Reads a long from the default preference file; the same fallback rules as getInt apply.
        context = checkContext(context);
        if (context == null || TextUtils.isEmpty(key)) {
            return defaultVal;
        }
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, defaultVal);
        } catch (IllegalStateException e) {
            GalleryLog.debug(TAG, "User is locked when get long");
            return defaultVal;
        }
    }

    /**
     * The last parameter is the default, returned for null context, empty file name or key, a
     * missing key, or a locked file.
     */
    public static long getLong(Context context, String preference, String key, long value) {
        context = checkContext(context);
        if (context == null || TextUtils.isEmpty(preference) || TextUtils.isEmpty(key)) {
            return value;
        }
        try {
            return context.getSharedPreferences(preference, Context.MODE_PRIVATE)
                    .getLong(key, value);
        } catch (IllegalStateException e) {
            GalleryLog.debug(TAG, "User is locked when get long, file:" + preference);
            return value;
        }
    }

    /**
     * Writes to the default preference file; a null or empty key is rejected and logged at error
     * level.
     */
    public static void putLong(Context context, String key, long value) {
        context = checkContext(context);
        if (context == null || TextUtils.isEmpty(key)) {
            GalleryLog.error(TAG, " putLong failed for null context" + key);
            return;
        }
        try {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong(key, value).commit();
        } catch (IllegalStateException e) {
            GalleryLog.debug(TAG, "User is locked when set long");
        }
    }

    /**
     * put long to SharePreference
     */
    public static void putLong(Context context, String preference, String key, long value) {
        // Same checks as the named-file putInt: empty file name or key returns without writing.
        context = checkContext(context);
        if (context == null || TextUtils.isEmpty(preference) || TextUtils.isEmpty(key)) {
            GalleryLog.debug(TAG, "putLong invalid input parameters.");
            return;
        }
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(preference,
                    Context.MODE_PRIVATE).edit();
            editor.putLong(key, value);
            editor.commit();
        } catch (IllegalStateException e) {
            GalleryLog.debug(TAG, "User is locked when set long,file:" + preference);
        }
    }

    /**
     * Never returns null: invalid input and a locked file give a new empty HashSet, and otherwise
     * the stored set or the non-null default comes back. For example, a null default returns an
     * empty set even when the key is stored.
     */
    public static Set<String> getStringSet(Context context, String preference,
            String key, Set<String> value) {
        context = checkContext(context);
        if (context == null || TextUtils.isEmpty(preference) ||
            TextUtils.isEmpty(key) || value == null) {
            GalleryLog.debug(TAG, "getStringSet invalid input parameters.");
            return new HashSet<>();
        }
        try {
            return context.getSharedPreferences(preference, Context
                    .MODE_PRIVATE).getStringSet(key, value);
        } catch (IllegalStateException e) {
            GalleryLog.debug(TAG, "User is locked when getStringSet,file:" + preference);
            return new HashSet<>();
        }
    }

    /**
     * Argument order differs from getStringSet: the set comes before the file name and key.
     */
    public static void setStringSet(Context context, Set<String> value,
                                    String preference,
                                    String key) {
        context = checkContext(context);
        // A null set is rejected up front, so this method never writes a null value and never
        // removes the key.
        if (context == null || value == null || TextUtils.isEmpty(preference) ||
                TextUtils.isEmpty(key)) {
            GalleryLog.debug(TAG, "setStringSet invalid input parameters.");
            return;
        }
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(preference,
                    Context.MODE_PRIVATE).edit();
            editor.putStringSet(key, value);
            editor.commit();
        } catch (IllegalStateException e) {
            GalleryLog.debug(TAG, "User is locked when setStringSet,file:" + preference);
        }
    }
}
