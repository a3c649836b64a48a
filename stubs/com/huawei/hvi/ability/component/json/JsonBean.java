/*
 * Stand-in for the hvi SDK's JSON bean base (com.huawei.hvi.ability.component.json.JsonBean).
 */

package com.huawei.hvi.ability.component.json;

/**
 * Base of beans read from and written to JSON with Gson.
 */
public class JsonBean {
}
