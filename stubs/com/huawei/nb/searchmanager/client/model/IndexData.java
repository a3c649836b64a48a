/*
 * Stand-in for the device search service client (com.huawei.nb.searchmanager): one index record,
 * a map of field names to values.
 */

package com.huawei.nb.searchmanager.client.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One record of the search index. Values keep the type they were put with; the typed getters
 * convert numbers and numeric strings and give null for a missing or unconvertible value.
 */
public class IndexData {
    private final Map<String, Object> mValues = new LinkedHashMap<>();

    public void put(String key, String value) {
        mValues.put(key, value);
    }

    public Object get(String key) {
        return mValues.get(key);
    }

    public int size() {
        return mValues.size();
    }

    /**
     * Adds every field of a JSON object; an empty or malformed string adds nothing.
     */
    public void fromJson(String json) {
        if (json == null || json.isEmpty()) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = object.get(key);
                mValues.put(key, value == JSONObject.NULL ? null : value);
            }
        } catch (JSONException e) {
            // A malformed record stays as it was.
            return;
        }
    }

    public String getAsString(String key) {
        Object value = mValues.get(key);
        return value == null ? null : value.toString();
    }

    public Integer getAsInteger(String key) {
        Long value = getAsLong(key);
        return value == null ? null : value.intValue();
    }

    public Long getAsLong(String key) {
        Object value = mValues.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? null : Long.valueOf(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public Double getAsDouble(String key) {
        Object value = mValues.get(key);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return value == null ? null : Double.valueOf(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * A copy, so records kept by the service are not changed through the caller's object.
     */
    public IndexData copy() {
        IndexData data = new IndexData();
        data.mValues.putAll(mValues);
        return data;
    }

    @Override
    public String toString() {
        return new JSONObject(mValues).toString();
    }
}
