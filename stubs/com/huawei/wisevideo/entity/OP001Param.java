/*
 * Stand-in for the video SDK's cached play event (com.huawei.wisevideo.entity.OP001Param).
 */

package com.huawei.wisevideo.entity;

import java.util.Map;

/**
 * One play event waiting to be reported, keyed by its play event id.
 */
public class OP001Param {
    private final String playEventId;

    private final Map<String, String> values;

    public OP001Param(String playEventId, Map<String, String> values) {
        this.playEventId = playEventId;
        this.values = values;
    }

    public String getPlayEventId() {
        return playEventId;
    }

    public Map<String, String> getValues() {
        return values;
    }
}
