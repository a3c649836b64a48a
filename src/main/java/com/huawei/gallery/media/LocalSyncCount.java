/*
 * Holds one process-wide running total: addCount adds to it, getSyncedCount reads it, and clear
 * sets it back to zero.
 */
package com.huawei.gallery.media;

public final class LocalSyncCount {
    private static final LocalSyncCount INSTANCE = new LocalSyncCount();
    private int mTotalCount = 0;

    private LocalSyncCount() {
    }

    public static LocalSyncCount getInstance() {
        return INSTANCE;
    }

    public void addCount(int count) {
        this.mTotalCount += count;
    }

    public int getSyncedCount() {
        return this.mTotalCount;
    }

    public void clear() {
        this.mTotalCount = 0;
    }
}
