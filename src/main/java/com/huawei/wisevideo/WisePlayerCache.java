/*
 * Presents a cache and preloader interface whose methods only write a debug log line: the context
 * and every argument are ignored, size and count queries return 0, initCache returns false and
 * getPreLoader returns null, so no state is kept between calls.
 */
package com.huawei.wisevideo;

import android.content.Context;

import com.huawei.wiseplayerimp.ICache;
import com.huawei.wisevideo.util.log.Logger;

public class WisePlayerCache {
    public WisePlayerCache(Context context) {
        Logger.d("WisePlayerCache", "default constructor");
    }

    public void addURL(String url, int format) {
        Logger.d("WisePlayerCache", "addURL");
    }

    public int getCachedSize(String url) {
        Logger.d("WisePlayerCache", "getCachedSize");
        return 0;
    }

    public int getCachedURLs() {
        Logger.d("WisePlayerCache", "getCachedURLs");
        return 0;
    }

    public int getTotalCachedSize() {
        Logger.d("WisePlayerCache", "getTotalCachedSize");
        return 0;
    }

    /**
     * Returns false for every input, so callers see initialisation as having failed.
     */
    public boolean initCache(String preloadDir, int maxPreloadSize, int number) {
        Logger.d("WisePlayerCache", "initCache");
        return false;
    }

    public void removeURL(String url) {
        Logger.d("WisePlayerCache", "removeURL");
    }

    public void start() {
        Logger.d("WisePlayerCache", "start");
    }

    public void stop() {
        Logger.d("WisePlayerCache", "stop");
    }

    public static ICache getPreLoader() {
        return null;
    }
}
