package com.huawei.wisevideo.util.common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the play urls resolved for a source (media id or url string) for a while, so that
 * playing the same source again needs no new request.
 */
public final class CacheManager2 {
    /**
     * Resolved urls stay valid for 30 minutes.
     */
    static final long VALID_TIME = 30 * 60 * 1000L;

    private static final int MAX_ENTRIES = 50;

    private static final CacheManager2 INSTANCE = new CacheManager2();

    private final Map<String, UrlCacheEntry> entries = new LinkedHashMap<String, UrlCacheEntry>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, UrlCacheEntry> eldest) {
            return size() > MAX_ENTRIES;
        }
    };

    private CacheManager2() {
    }

    public static CacheManager2 getInstance() {
        return INSTANCE;
    }

    public synchronized void putUrls(String source, String[] urls) {
        if (source == null || urls == null || urls.length == 0) {
            return;
        }
        entries.put(source, new UrlCacheEntry(urls.clone(), System.currentTimeMillis()));
    }

    /**
     * The cached urls of the source, or null when none are cached or they have expired.
     */
    public synchronized String[] getUrls(String source) {
        UrlCacheEntry entry = source == null ? null : entries.get(source);
        if (entry == null) {
            return null;
        }
        if (System.currentTimeMillis() - entry.getTimestamp() > VALID_TIME) {
            entries.remove(source);
            return null;
        }
        return entry.getUrls().clone();
    }

    public synchronized void removeUrls(String source) {
        if (source != null) {
            entries.remove(source);
        }
    }
}
