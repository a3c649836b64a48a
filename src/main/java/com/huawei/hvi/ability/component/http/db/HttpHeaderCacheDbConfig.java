/*
 * Supplies one fixed name for the database that stores the http header cache.
 */
package com.huawei.hvi.ability.component.http.db;

/**
 * The database that holds the http header cache.
 */
final class HttpHeaderCacheDbConfig {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final HttpHeaderCacheDbConfig INSTANCE = new HttpHeaderCacheDbConfig();

    private static final String DATABASE_NAME = "http_header_cache.db";

    private HttpHeaderCacheDbConfig() {
    }

    static HttpHeaderCacheDbConfig getInstance() {
        return INSTANCE;
    }

    String getDatabaseName() {
        return DATABASE_NAME;
    }
}
