/*
 * Hands out named HandlerWorkerThread instances wrapped in WorkerThread handles, reusing idle
 * workers from a bounded cache before creating new ones. allocWorker takes a worker from
 * IDLE_WORKERS or builds one, names it and records it in ALLOC_WORKERS. releaseWorker removes the
 * worker by name, cleans it, and either caches it or destroys it once four are idle. currentNum
 * counts allocations not yet released.
 */
package com.huawei.hvi.ability.util.concurrent;

import com.huawei.hvi.ability.component.log.Logger;
import com.huawei.hvi.ability.util.StringUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import unnamed.HandlerWorkerThread;

/**
 * 工作线程分配器，管理和维护工作线程。
 * 用于发送消息，向工作线程提交任务，需要且仅需要保存WorkerThread引用。工作线程使用完毕必须立刻调用{@link
 * #releaseWorker(String)}进行销毁， 确保工作线程数量的管理。
 */
public final class WorkerThreadFactory {
    private static final String TAG = "WorkerThreadFactory";

    /**
     * 最大空闲工作线程数量。
     */
    private static final int MAX_IDLE_WORKERS_NUM = 4;

    /**
     * 空闲的工作线程列表。
     */
    private static final ConcurrentLinkedQueue<HandlerWorkerThread> IDLE_WORKERS =
        new ConcurrentLinkedQueue<HandlerWorkerThread>();

    /**
     * 已分配的工作线程列表。
     */
    private static final ConcurrentHashMap<String, HandlerWorkerThread> ALLOC_WORKERS =
        new ConcurrentHashMap<String, HandlerWorkerThread>();

    /**
     * currentNum changes under the class lock. A maxNum of 0 disables the check, and exceeding it
     * only logs; allocation still proceeds.
     */
    private static int currentNum = 0;
    private static int maxNum = 0;

    /**
     * 设置WorkThread 最大限制
     * @param maxNum 最大限制
     */
    public static void setMaxNum(int maxNum) {
        WorkerThreadFactory.maxNum = maxNum;
    }

    /**
     * 分配一个新的工作线程。当不在使用时，必须调用{@link #releaseWorker(String)}对其销毁。
     *
     * @param name threadName
     * @return 可用的工作线程。
     */
    public static WorkerThread allocWorker(String name) {
        if (StringUtils.isEmpty(name)) {
            Logger.w(TAG, "can not alloc by empty name");
            return null;
        }

        HandlerWorkerThread worker;

        int num;
        synchronized (WorkerThreadFactory.class) {
            // Incremented under the class lock, so concurrent allocations each read a distinct
            // count.
            num = ++currentNum;
        }
        if (maxNum != 0 && num > maxNum) {
            Logger.i(TAG, "WorkerThread allocWorker too much!");
        }

        worker = IDLE_WORKERS.poll();
        if (worker == null) {
            Logger.i(TAG, "no idle worker, alloc new one:" + name);
            worker = new HandlerWorkerThread();
        } else {
            Logger.i(TAG, "alloc worker from cache:" + name);
        }

        worker.setName(name);
        // A duplicate name replaces the earlier entry, so a later releaseWorker(name) reaches only
        // this newer worker.
        ALLOC_WORKERS.put(name, worker);

        // The handle keeps this name, and WorkerThread passes it to hasName on each call to decide
        // whether the worker is still valid.
        return new WorkerThread(worker, name);
    }

    /**
     * 释放工作线程资源，必须在释放指定线程对应WorkerThread对象引用。
     *
     * @param name 工作线程名称
     */
    public static void releaseWorker(String name) {
        if (StringUtils.isEmpty(name)) {
            Logger.w(TAG, "can not release by empty name");
            return;
        }

        // Removing first means a second release of the same name finds nothing and returns before
        // decrementing currentNum.
        HandlerWorkerThread worker = ALLOC_WORKERS.remove(name);
        if (worker == null) {
            Logger.i(TAG, "release unknown worker:" + name);
            return;
        }

        synchronized (WorkerThreadFactory.class) {
            currentNum--;
        }

        worker.clean();

        // At most MAX_IDLE_WORKERS_NUM (4) workers are cached; with 4 already idle, this one is
        // destroyed instead.
        if (IDLE_WORKERS.size() >= MAX_IDLE_WORKERS_NUM) {
            Logger.i(TAG, "idle workers beyond limit, destroy:" + name);
            worker.destroy();
            return;
        }

        Logger.i(TAG, "cache idle worker:" + name);
        IDLE_WORKERS.add(worker);
    }

    /**
     * 清除指定工作线程中等待处理的消息和任务。
     *
     * @param name 工作线程名称
     */
    public static void cleanWorkerMsg(final String name) {
        if (StringUtils.isEmpty(name)) {
            Logger.w(TAG, "can not cleanWorkerMsg by empty name");
            return;
        }

        HandlerWorkerThread worker = ALLOC_WORKERS.get(name);
        if (worker == null) {
            Logger.i(TAG, "cleanWorkerMsg unknown worker:" + name);
            return;
        }

        // Only allocated workers are reachable by name, so idle cached workers are not affected.
        worker.cancelAll();
    }
}
