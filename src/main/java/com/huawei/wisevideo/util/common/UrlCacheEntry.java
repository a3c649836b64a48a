/*
 * Holds a URL array together with the timestamp it was stored at; the array is kept by reference.
 */
package com.huawei.wisevideo.util.common;

class UrlCacheEntry {
    private long timestamp;
    private String[] urls;

    public UrlCacheEntry(String[] urls, long timestamp) {
        this.urls = urls;
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String[] getUrls() {
        return this.urls;
    }
}
