/*
 * Stores distributed-share settings and two small records: the current local language and a map of
 * last nick names. The typed getters and setters all work on one preference file, named by
 * DISTRIBUTED_SHARED_PREFERENCE, and lock on the class. The language and nick-name methods use
 * their own files and keys and take the caller's context. The nick-name map is kept as one JSON
 * string that is written by updateLastNickNameDirMap and parsed back by getLastNickNameDirMap.
 */
package com.huawei.gallery.distributeshare.utils;

import android.content.Context;
import android.text.TextUtils;

import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.HashMap;
import java.util.Map;

public class SharedPreferenceUtils {
    public static final String DISTRIBUTED_SHARED_PREFERENCE = "distributed_shared_preference";
    public static final String GROUP_ID = "group_id";
    private static final MyPrinter LOG = new MyPrinter(LogTags.getDistributeSharedTag("SharedPreferenceUtils"));
    private static final String CURRENT_LOCAL_LANGUAGE = "current_local_language";
    private static final String CURRENT_LOCAL_LANGUAGE_KEY = "current_local_language_key";
    private static final String LAST_NICK_NAME_MAP = "last_nick_name_map";
    private static final String LAST_NICK_NAME_KEY = "last_nick_name_map_key";

    private SharedPreferenceUtils() {
    }

    /**
     * A key that was never set reads as false; the getters below fall back to "" and 0 in the same
     * way.
     */
    public static synchronized boolean getPreferenceBooleanValue(String key) {
        return SharePreferenceUtils.getBoolean(null, DISTRIBUTED_SHARED_PREFERENCE, key, false, Context.MODE_MULTI_PROCESS);
    }

    public static synchronized String getPreferenceStringValue(String key) {
        return SharePreferenceUtils.getString(null, DISTRIBUTED_SHARED_PREFERENCE, key, "", Context.MODE_MULTI_PROCESS);
    }

    public static synchronized long getPreferenceLongValue(String key) {
        return SharePreferenceUtils.getLong(null, DISTRIBUTED_SHARED_PREFERENCE, key, 0);
    }

    public static synchronized void setPreferenceValue(String key, boolean value) {
        LOG.i("set boolean " + key + " : " + value);
        SharePreferenceUtils.putBoolean(null, DISTRIBUTED_SHARED_PREFERENCE, key, value, Context.MODE_MULTI_PROCESS);
    }

    public static synchronized void setPreferenceValue(String key, long value) {
        LOG.i("set long " + key + " : " + value);
        SharePreferenceUtils.putLong(null, DISTRIBUTED_SHARED_PREFERENCE, key, value);
    }

    public static synchronized void setPreferenceValue(String key, String value) {
        LOG.i("set " + key + " : " + value);
        SharePreferenceUtils.putString(null, DISTRIBUTED_SHARED_PREFERENCE, key, value, Context.MODE_MULTI_PROCESS);
    }

    /**
     * Returns "" when no language has been stored, so callers can tell a first run from a stored
     * value.
     */
    public static String getLocalLanguage(Context context) {
        return SharePreferenceUtils.getString(context, CURRENT_LOCAL_LANGUAGE, CURRENT_LOCAL_LANGUAGE_KEY, "");
    }

    public static void setLocalLanguage(Context context, String language) {
        SharePreferenceUtils.putString(context, CURRENT_LOCAL_LANGUAGE, CURRENT_LOCAL_LANGUAGE_KEY, language);
    }

    /**
     * Returns an empty map when nothing is stored or the JSON fails to parse. Callers can
     * therefore use the result without checking for a missing entry.
     */
    public static Map<String, String> getLastNickNameDirMap(Context context) {
        String nickNameMapJson = SharePreferenceUtils.getString(context, LAST_NICK_NAME_MAP, LAST_NICK_NAME_KEY, "");
        if (TextUtils.isEmpty(nickNameMapJson)) {
            return new HashMap<>();
        }
        try {
            Gson gson = new Gson();
            // The anonymous TypeToken keeps the generic Map<String, String> type, so the JSON
            // object {"a":"b"} reads back as a map with key a and value b.
            return gson.fromJson(nickNameMapJson, new TypeToken<Map<String, String>>() {
            }.getType());
        } catch (Exception e) {
            LOG.e("getLastNickNameMap exception happens.");
            return new HashMap<>();
        }
    }

    public static void updateLastNickNameDirMap(Context context, Map<String, String> map) {
        // A null context or map skips the write, so the map stored before is kept unchanged.
        if (context == null || map == null) {
            LOG.w("updateLastNickNameDirMap invalid context or map data.");
            return;
        }
        Gson gson = new Gson();
        String mapJson = gson.toJson(map);
        // Stores the whole map as one string, replacing any earlier map instead of merging with
        // it.
        SharePreferenceUtils.putString(context, LAST_NICK_NAME_MAP, LAST_NICK_NAME_KEY, mapJson);
    }
}
