/*
 * Stand-in for the maker's repackaged JSON library (com.huawei.gson). Hands on to the served
 * com.google.gson.Gson.
 */

package com.huawei.gson;

/**
 * Reads objects from JSON.
 */
public class Gson {
    private final com.google.gson.Gson mGson = new com.google.gson.Gson();

    public <T> T fromJson(String json, Class<T> classOfT) {
        return mGson.fromJson(json, classOfT);
    }
}
