/*
 * A plain holder for the cached Last-Modified and Expires values of one request, filled through
 * the setters or the three-argument constructor and read back through the getters.
 */
package com.huawei.hvi.ability.component.http.db;

/**
 * The cache headers last returned for a request key: Last-Modified and Expires.
 */
public class HttpHeaderCache {
    /**
     * Identifies the request whose headers are held; the other two fields belong to it.
     */
    private String cacheKey;

    /**
     * Kept as the header text itself, with no parsing into a date.
     */
    private String lastModify;

    private String expires;

    /**
     * Leaves all three fields null until the setters fill them.
     */
    public HttpHeaderCache() {
    }

    public HttpHeaderCache(String cacheKey, String lastModify, String expires) {
        this.cacheKey = cacheKey;
        this.lastModify = lastModify;
        this.expires = expires;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public String getLastModify() {
        return lastModify;
    }

    public void setLastModify(String lastModify) {
        this.lastModify = lastModify;
    }

    public String getExpires() {
        return expires;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }
}
