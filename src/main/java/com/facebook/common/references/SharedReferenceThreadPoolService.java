/*
 * Lazily builds a single process-wide background thread pool and hands it out; getInstance creates
 * it on first call under a lock, and execute forwards non-null tasks to it.
 */
package com.facebook.common.references;

import android.os.Process;

import com.facebook.imagepipeline.core.PriorityThreadFactory;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SharedReferenceThreadPoolService {

    /**
     * Core and max are equal and the queue is unbounded, so the pool stays at two threads and
     * extra tasks wait in the queue.
     */
    private static final int CORE_POOL_THREADS = 2;
    private static final int MAX_POOL_THREADS = 2;
    private static final int KEEP_ALIVE_TIME = 10;

    private static final String THREAD_POOL_NAME = "SharedReference-pool-realse";

    private static final Object LOCK = new Object();

    private static ThreadPoolExecutor sExecutor;

    private SharedReferenceThreadPoolService() {
    }

    public static ThreadPoolExecutor getInstance() {
        // Holding the lock ensures concurrent first callers create only one executor.
        synchronized (LOCK) {
            if (sExecutor == null) {
                sExecutor = new ThreadPoolExecutor(CORE_POOL_THREADS, MAX_POOL_THREADS,
                        KEEP_ALIVE_TIME, TimeUnit.SECONDS,
                        new LinkedBlockingQueue<Runnable>(),
                        new PriorityThreadFactory(Process.THREAD_PRIORITY_BACKGROUND, THREAD_POOL_NAME, true));
            }
            return sExecutor;
        }
    }

    public void execute(Runnable runnable) {
        // Null tasks are dropped silently; ThreadPoolExecutor would otherwise throw
        // NullPointerException.
        if (runnable == null) {
            return;
        }
        sExecutor.execute(runnable);
    }
}
