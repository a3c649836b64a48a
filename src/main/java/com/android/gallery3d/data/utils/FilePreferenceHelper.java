package com.android.gallery3d.data.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * The bucket ids of the folders kept out of queries, one key each in the gallery's file
 * preferences.
 */
public final class FilePreferenceHelper {
    private static final String PREFERENCE_NAME = "file_preference";

    private FilePreferenceHelper() {
    }

    /**
     * All bucket ids kept, in ascending order; keys that are no bucket id are left out.
     */
    public static List<String> getAll(Context context) {
        List<String> bucketIds = new ArrayList<>();
        if (context == null) {
            return bucketIds;
        }
        for (String key : new TreeSet<>(context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
                .getAll().keySet())) {
            if (key.matches("-?\\d+")) {
                bucketIds.add(key);
            }
        }
        return bucketIds;
    }
}
