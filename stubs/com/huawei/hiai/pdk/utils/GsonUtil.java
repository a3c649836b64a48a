/*
 * Stand-in for the HiAI plug-in kit's Gson holder (com.huawei.hiai.pdk.utils, the maker's SDK):
 * hands out one shared com.google.gson.Gson.
 */

package com.huawei.hiai.pdk.utils;

import com.google.gson.Gson;

/**
 * Shared Gson instance of the HiAI client classes.
 */
public final class GsonUtil {
    private static final Gson GSON = new Gson();

    private GsonUtil() {
    }

    public static Gson getGson() {
        return GSON;
    }
}
