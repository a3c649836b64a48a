/*
 * Converts a JSON result into a typed object, sharing one static key-to-detector-class map.
 */
package com.huawei.hiai.vision.common;

import java.util.Map;

import org.json.JSONObject;

public interface IResultConverter {
    int API_CLZ_MAP_SIZE = 4;

    Map<String, Class<?>> API_CLZ_MAP = new ApiClassMap(API_CLZ_MAP_SIZE);

    <T> T convertResult(JSONObject object, String jsonStr);
}
