/*
 * Parses JSON text into typed objects with Gson and returns an Optional instead of null or a parse
 * error. One overload takes a plain Class. The other takes a TypeToken, so generic targets keep
 * their type arguments. Both reject a null target or empty text before parsing, log every failure
 * under the shared tag, and build a new Gson for each call.
 */
package com.huawei.gallery.util.commonutils;

import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Optional;

/**
 * Gson util.
 *
 */
public class GsonUtil {
    private static final String TAG = LogTags.getAppTag("GsonUtil");

    /**
     * Convert json to class object.
     *
     * @param targetClass - Class
     * @param json - json
     * @param <T> object type
     * @return - target class object
     */
    public static <T> Optional<T> convertToObject(Class<T> targetClass, String json) {
        if (targetClass == null) {
            GalleryLog.error(TAG, "convertToObject() error, empty class");
            return Optional.empty();
        }

        if (TextUtils.isEmpty(json)) {
            GalleryLog.error(TAG, "convertToObject() error, empty json, class: " + targetClass.getSimpleName());
            return Optional.empty();
        }

        T object = null;
        try {
            // Gson may return null for some input, so ofNullable turns that case into an empty
            // result instead of throwing.
            object = new Gson().fromJson(json, targetClass);
            return Optional.ofNullable(object);
        } catch (JsonSyntaxException e) {
            GalleryLog.error(TAG, "convertToObject() error, error json: " + json + " class: "
                    + targetClass.getSimpleName());
            return Optional.empty();
        }
    }

    /**
     * Convert json to object.
     *
     * @param token - type token.
     * @param json - json
     * @param <T> object type
     * @return - object
     */
    public static <T> Optional<T> convertToObject(TypeToken<T> token, String json) {
        if (token == null) {
            GalleryLog.error(TAG, "convertToObject() error, empty typeToken");
            return Optional.empty();
        }

        if (TextUtils.isEmpty(json)) {
            GalleryLog.error(TAG, "convertToObject() error, empty json, type: " + token.getType());
            return Optional.empty();
        }

        try {
            // The token's Type keeps generic arguments that a Class cannot hold: with a TypeToken
            // for a List of String, the elements are parsed as String.
            Type type = token.getType();
            return Optional.ofNullable(new Gson().fromJson(json, type));
        } catch (JsonSyntaxException e) {
            GalleryLog.error(TAG, "convertToList() error, error json: " + json + " class: " + token.getType());
            return Optional.empty();
        }
    }
}
