/*
 * Stands in as a preloader that caches nothing: every cache and task operation is a no-op.
 */
package com.huawei.wisevideo;

import android.content.Context;

import com.huawei.wisevideo.entity.CacheInfo;

class NullPreloader extends Preloader {
    public NullPreloader(Context context) {
    }

    @Override
    public int initCache(String cacheDir, int cacheSize) {
        // Each int-returning operation reports -1, so callers see every request as failed.
        return -1;
    }

    @Override
    public int addCache(CacheInfo cacheInfo) {
        return -1;
    }

    @Override
    public int addCache(CacheInfo cacheInfo, int taskLevel) {
        return -1;
    }

    @Override
    public int pauseAllTasks() {
        return -1;
    }

    @Override
    public int resumeAllTasks() {
        return -1;
    }

    @Override
    public void removeAllCache() {
    }

    @Override
    public void removeAllTasks() {
    }
}
