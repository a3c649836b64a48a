/*
 * Holds two lazily created static executors for sync tasks. The general executor has core size 1,
 * maximum 4 and an unbounded FIFO queue. Because a ThreadPoolExecutor adds threads past the core
 * only when its queue is full, it runs at most one task at a time. The cut-in executor has four
 * fixed threads over a PriorityBlockingQueue, so waiting cut-in tasks start by earliest generation
 * time via DistributedDBSyncTask.compareTo. The task class's static lock still serializes task
 * bodies across both executors.
 */
package com.huawei.gallery.distributeshare;

import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DistributedDBSyncTaskPool {

    private static final MyPrinter LOG = new MyPrinter(LogTags.getDistributeSharedTag("DistributedDBSyncTaskPool"));

    private static final String TAG = LogTags.getDistributeSharedTag("DistributedDBSyncTaskPool");

    private static ThreadPoolExecutor mExecutor;

    private static ThreadPoolExecutor mCutInExecutor;

    /**
     * Zero keep-alive means threads above core size stop as soon as they are idle.
     */
    private static long keepAliveTime = 0;

    private static final int MAX_POOL_SIZE = 4;

    private static TimeUnit unit = TimeUnit.MILLISECONDS;

    private static LinkedBlockingQueue<Runnable> mTaskQueue = new LinkedBlockingQueue<>();

    /**
     * Needs Comparable elements; only DistributedDBSyncTask objects, which are Comparable, are put
     * here by cutIn.
     */
    private static PriorityBlockingQueue<Runnable> mCutInQueue = new PriorityBlockingQueue<>();

    private DistributedDBSyncTaskPool() {

    }

    /**
     * Synchronized so that concurrent first calls create only one executor.
     */
    public static synchronized ThreadPoolExecutor executor() {
        if (mExecutor == null) {
            mExecutor = new ThreadPoolExecutor(1, MAX_POOL_SIZE, keepAliveTime, unit, mTaskQueue);
        }
        return mExecutor;
    }

    public static synchronized void cutIn(DistributedDBSyncTask cutInTask) {
        if (cutInTask == null) {
            LOG.e("cutIn() cutInTask is null");
            return;
        }
        if (mCutInExecutor == null) {
            mCutInExecutor = new ThreadPoolExecutor(MAX_POOL_SIZE, MAX_POOL_SIZE, keepAliveTime, unit, mCutInQueue);
        }

        // Tasks without the cut-in flag are logged and dropped, not sent to the general executor.
        if (cutInTask.isCutIn()) {
            mCutInExecutor.execute(cutInTask);
        } else {
            LOG.e("cutIn() not cut in task");
        }
    }

    public static boolean isExecutorRunning() {
        // Creates the general executor if needed; only that executor is checked, never the cut-in
        // one.
        return executor().getActiveCount() > 0;
    }
}
