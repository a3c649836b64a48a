/*
 * Keeps unreported play-end events across process restarts. put stores an event's value map as a
 * JSON string under its play event id in a private preferences file. getAll rebuilds an OP001Param
 * from each stored entry, and remove deletes an entry once the event is reported. Because the id
 * is the key, a second put with the same id replaces the earlier event.
 */
package com.huawei.wisevideo.util.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.wisevideo.entity.OP001Param;
import com.huawei.wisevideo.util.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Play events (OP001) that could not be reported yet, kept in shared preferences by play event
 * id until they are reported.
 */
public final class Op001Cache {
    private static final String TAG = "Op001Cache";

    private static final String PREFS_NAME = "wiseplayer_op001_cache";

    /**
     * Volatile so that other threads in the double-checked lock below see a fully built instance.
     */
    private static volatile Op001Cache instance;

    private final SharedPreferences prefs;

    private Op001Cache(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The first call needs a context; later calls may pass any.
     */
    public static Op001Cache getInstance(Context context) {
        if (instance == null) {
            synchronized (Op001Cache.class) {
                if (instance == null) {
                    // The application context is kept when there is one, so the singleton does not
                    // hold a shorter-lived context; a null context on the first call throws
                    // NullPointerException.
                    instance = new Op001Cache(context.getApplicationContext() != null
                        ? context.getApplicationContext() : context);
                }
            }
        }
        return instance;
    }

    public void put(OP001Param param) {
        // apply writes in the background, so a getAll right after may run before the write reaches
        // disk, though the in-memory preferences already hold it.
        prefs.edit().putString(param.getPlayEventId(), new JSONObject(param.getValues()).toString()).apply();
    }

    public List<OP001Param> getAll() {
        List<OP001Param> result = new ArrayList<>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            try {
                // String.valueOf lets a non-string value stored under the file be tried as JSON
                // text instead of failing on a cast.
                JSONObject json = new JSONObject(String.valueOf(entry.getValue()));
                Map<String, String> values = new HashMap<>();
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // optString turns numbers and booleans into text, so every rebuilt value is a
                    // string.
                    values.put(key, json.optString(key));
                }
                result.add(new OP001Param(entry.getKey(), values));
            } catch (JSONException e) {
                Logger.w(TAG, "drop unreadable event " + entry.getKey());
                // The unreadable entry is deleted so that later calls do not fail on it again.
                remove(entry.getKey());
            }
        }
        return result;
    }

    public void remove(String playEventId) {
        prefs.edit().remove(playEventId).apply();
    }
}
