/*
 * A chain of responsibility for removing stale key-value entries. Each key is offered to every
 * cleaner in turn, and each cleaner that supports the key cleans it. The next cleaner receives the
 * key as decorated by the current one. flushTasks and stopTasks likewise run on this cleaner
 * first, then down the chain.
 */
package com.huawei.gallery.photoshare.kvdb;

import com.huawei.gallery.data.KvKey;

import java.util.Optional;

public abstract class KvDataCleaner {
    private final KvDataCleaner mNextCleaner;
    protected final PhotoShareKvClearService mService;

    KvDataCleaner(PhotoShareKvClearService service, KvDataCleaner next) {
        mService = service;
        mNextCleaner = next;
    }

    public void startClean(KvKey key) {
        if (isSupported(key)) {
            clean(key);
        }
        // The next cleaner is reached whether or not this one handled the key.
        Optional.ofNullable(mNextCleaner).ifPresent(cleaner -> cleaner.startClean(decorate(key)));
    }

    public void flushTasks() {
        flush();
        Optional.ofNullable(mNextCleaner).ifPresent(KvDataCleaner::flushTasks);
    }

    public void stopTasks() {
        stop();
        Optional.ofNullable(mNextCleaner).ifPresent(KvDataCleaner::stopTasks);
    }

    protected abstract boolean isSupported(KvKey key);

    protected abstract KvKey decorate(KvKey key);

    protected abstract void clean(KvKey key);

    protected abstract void flush();

    protected abstract void stop();
}
