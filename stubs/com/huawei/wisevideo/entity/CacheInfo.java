/*
 * Stand-in for the video SDK's preload entry (com.huawei.wisevideo.entity.CacheInfo).
 */

package com.huawei.wisevideo.entity;

/**
 * A url to preload.
 */
public class CacheInfo {
    private final String url;

    public CacheInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
