/*
 * Hands out HandlerWorker instances wrapped in WorkerThread handles, keyed by name, and recycles
 * released workers. allocWorker takes a cached worker or creates one, gives it the requested name
 * and records it in ALLOC_WORKERS. releaseWorker removes the worker, cleans it, and either caches
 * it or destroys it once MAX_IDLE_WORKERS_NUM are already cached. currentNum counts outstanding
 * allocations and is checked against maxNum only for logging.
 */
package com.huawei.hvi.foundation.concurrent;

import com.huawei.hvi.foundation.utils.StringUtils;
import com.huawei.hvi.foundation.utils.log.Log;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import unnamed.HandlerWorker;

/**
 * WorkerThreadFactory
 * <p>
 * 
 */
public final class WorkerThreadFactory {
    private static final String TAG = "WorkerThreadFactory";
    
    private static final int MAX_IDLE_WORKERS_NUM = 4;
    private static final ConcurrentLinkedQueue<HandlerWorker> IDLE_WORKERS = new ConcurrentLinkedQueue<HandlerWorker>();
    private static final ConcurrentHashMap<String, HandlerWorker> ALLOC_WORKERS = new ConcurrentHashMap<String, HandlerWorker>();
    
    private static int currentNum = 0;
    /**
     * 0 means no limit; going over the limit only logs, and the allocation still proceeds.
     */
    private static int maxNum = 0;

    /**
     * Sets the maximum number of worker threads
     * 
     * @param maxNum Maximum number of worker threads
     */
    public static void setMaxNum(int maxNum) {
        WorkerThreadFactory.maxNum = maxNum;
    }

    /**
     * alloc worker Thread
     * 
     * @param name thread name
     * @return worker Thread
     */
    public static WorkerThread allocWorker(String name) {
        if (StringUtils.isEmpty(name)) {
            Log.w(TAG, "can not alloc by empty name");
            return null;
        }

        int num;
        synchronized (WorkerThreadFactory.class) {
            // The increment is done under the class lock so concurrent allocations each get a
            // distinct count.
            num = ++currentNum;
        }
        if (maxNum != 0 && num > maxNum) {
            Log.i(TAG, "WorkerThread allocWorker too much!");
        }

        HandlerWorker worker = IDLE_WORKERS.poll();
        if (worker == null) {
            Log.i(TAG, "no idle worker, alloc new one:" + name);
            worker = new HandlerWorker();
        } else {
            Log.i(TAG, "alloc worker from cache:" + name);
        }

        // Renaming a reused worker makes older WorkerThread handles under the previous name fail
        // their checkValid name comparison, so they stop acting on it.
        worker.setThreadName(name);

        // Allocating a name already present replaces the map entry, so a later release of that
        // name handles only the newer worker.
        ALLOC_WORKERS.put(name, worker);

        return new WorkerThread(worker, name);
    }

    /**
     * release worker Thread
     * The worker is cached for reuse, or destroyed when too many idle workers are cached.
     * @param name thread name
     */
    public static void releaseWorker(String name) {
        if (StringUtils.isEmpty(name)) {
            Log.w(TAG, "can not release by empty name");
            return;
        }

        // Removing the entry makes a second release of the same name a logged no-op, with no extra
        // decrement.
        HandlerWorker worker = ALLOC_WORKERS.remove(name);
        if (worker == null) {
            Log.i(TAG, "release unknown worker:" + name);
            return;
        }

        synchronized (WorkerThreadFactory.class) {
            currentNum--;
        }

        worker.clean();
        // With four workers already cached, a fifth released worker is destroyed rather than
        // queued.
        if (IDLE_WORKERS.size() >= MAX_IDLE_WORKERS_NUM) {
            Log.i(TAG, "idle workers beyond limit, destroy:" + name);
            worker.destroy();
        } else {
            Log.i(TAG, "cache idle worker:" + name);
            IDLE_WORKERS.add(worker);
        }
    }

    /**
     * clean worker messages without releasing the worker
     * <p>
     * 
     * @param name thread name
     */
    public static void cleanWorkerMsg(String name) {
        if (StringUtils.isEmpty(name)) {
            Log.w(TAG, "can not cleanWorkerMsg by empty name");
            return;
        }

        // get() rather than remove(), so the worker stays allocated under its name.
        HandlerWorker worker = ALLOC_WORKERS.get(name);
        if (worker == null) {
            Log.i(TAG, "cleanWorkerMsg unknown worker:" + name);
            return;
        }

        worker.cancelAll();
    }
}
