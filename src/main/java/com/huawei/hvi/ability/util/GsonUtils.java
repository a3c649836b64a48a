package com.huawei.hvi.ability.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.huawei.hvi.ability.component.log.Logger;

/**
 * JSON conversion through Gson.
 */
public final class GsonUtils {
    private static final String TAG = "GsonUtils";

    private static final Gson GSON = new Gson();

    private GsonUtils() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * The object, or null when the text is not valid JSON for the class.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            Logger.e(TAG, "fromJson failed: " + e.getMessage());
            return null;
        }
    }
}
