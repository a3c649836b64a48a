package com.huawei.wisevideo;

import com.huawei.wisevideo.entity.CacheInfo;

/**
 * Preloads video data into a cache directory before it is played. Calls that return int give 0
 * on success and a negative code on failure.
 */
public abstract class Preloader {
    public abstract int initCache(String cacheDir, int cacheSize);

    public abstract int addCache(CacheInfo cacheInfo);

    public abstract int addCache(CacheInfo cacheInfo, int taskLevel);

    public abstract int pauseAllTasks();

    public abstract int resumeAllTasks();

    public abstract void removeAllCache();

    public abstract void removeAllTasks();
}
