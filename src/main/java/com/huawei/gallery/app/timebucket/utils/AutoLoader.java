package com.huawei.gallery.app.timebucket.utils;

import android.content.Context;
import android.os.Handler;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

import java.util.ArrayDeque;
import java.util.function.Supplier;

/**
 * Pool of views (or other objects) created ahead of use on the main thread, so that a grid's
 * onCreateViewHolder can take a ready one instead of inflating it while scrolling. After creation
 * the pool fills itself in batches of batchSize, one batch every interval ms, until it holds count
 * objects. get() hands out a pooled object, or creates one at once when the pool is empty.
 *
 * @param <T> the pooled type
 */
public class AutoLoader<T> {
    private static final String TAG = LogTags.getAppTag("AutoLoader");

    private final Handler mHandler;
    private final ArrayDeque<T> mPool = new ArrayDeque<>();
    private final int mCount;
    private final int mInterval;
    private final int mBatchSize;
    private final Supplier<T> mCreator;
    /**
     * When set, every get() schedules the pool to be filled up to count again.
     */
    private final boolean mIsRefill;
    private boolean mIsScheduled;
    private boolean mIsStopped;

    private final Runnable mLoadBatch = new Runnable() {
        @Override
        public void run() {
            mIsScheduled = false;
            if (mIsStopped) {
                return;
            }
            for (int i = 0; i < mBatchSize && mPool.size() < mCount; i++) {
                mPool.addLast(mCreator.get());
            }
            schedule();
        }
    };

    public AutoLoader(Context context, int count, int interval, int batchSize, Supplier<T> creator) {
        this(context, count, interval, batchSize, creator, false);
    }

    public AutoLoader(Context context, int count, int interval, int batchSize, Supplier<T> creator,
            boolean isRefill) {
        if (creator == null) {
            throw new IllegalArgumentException("creator is null");
        }
        mHandler = new Handler(context.getMainLooper());
        mCount = Math.max(count, 0);
        mInterval = Math.max(interval, 0);
        mBatchSize = Math.max(batchSize, 1);
        mCreator = creator;
        mIsRefill = isRefill;
        schedule();
    }

    private void schedule() {
        if (mIsStopped || mIsScheduled || mPool.size() >= mCount) {
            return;
        }
        mIsScheduled = true;
        mHandler.postDelayed(mLoadBatch, mInterval);
    }

    /**
     * Takes a preloaded object, or creates one when none is ready.
     */
    public T get() {
        T item = mPool.pollFirst();
        if (item == null) {
            item = mCreator.get();
        }
        if (mIsRefill) {
            schedule();
        }
        return item;
    }

    /**
     * Stops preloading; objects already in the pool can still be taken.
     */
    public void stop() {
        mIsStopped = true;
        mIsScheduled = false;
        mHandler.removeCallbacks(mLoadBatch);
    }

    /**
     * Stops preloading and drops the pooled objects.
     */
    public void onDestroy() {
        stop();
        GalleryLog.debug(TAG, "onDestroy, drop " + mPool.size() + " preloaded items");
        mPool.clear();
    }
}
