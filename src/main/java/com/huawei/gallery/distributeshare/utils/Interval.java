/*
 * Runs a task on a background thread no more often than once per interval, and merges requests
 * that arrive during a run into one more run. execute starts a worker only when none is active;
 * otherwise it marks the work dirty, and the worker keeps looping while that flag is set.
 */
package com.huawei.gallery.distributeshare.utils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

import java.util.concurrent.locks.LockSupport;

import javax.annotation.Nonnull;

public class Interval {
    private static final String TAG = LogTags.getAppTag("Interval");

    private Runnable mTask;
    private int mInterval;
    /**
     * Dirty means a request arrived after the current pass began; done means no worker thread is
     * running.
     */
    private volatile boolean mIsDirty = true;
    private volatile boolean mIsDone = true;

    public Interval(@Nonnull Runnable task, int interval) {
        mTask = task;
        mInterval = interval;
    }

    public synchronized void execute() {
        if (mIsDone) {
            mIsDone = false;
            new Thread(new IntervalRunner(), TAG + "-thread").start();
            return;
        }
        mIsDirty = true;
        if (mIsDone) {
            execute();
        }
    }

    /**
     * Synchronized with execute, so a request cannot slip in between the worker deciding to stop
     * and execute treating it as busy.
     */
    private synchronized boolean continueOrFinish() {
        if (mIsDirty) {
            return true;
        }
        mIsDone = true;
        return false;
    }

    private class IntervalRunner implements Runnable {
        @Override
        public void run() {
            do{
                mIsDirty = false;
                long start = System.currentTimeMillis();
                GalleryLog.debug(TAG, "execute task " + mTask);
                mTask.run();
                long end = System.currentTimeMillis();
                long passed = end - start;
                // Example: with an interval of 500, a task taking 120 ms parks about 380 ms more,
                // while a task taking 600 ms checks for the next pass at once.
                if (passed < mInterval) {
                    LockSupport.parkUntil(start + mInterval);
                }
            }while (continueOrFinish());
        }
    }
}
