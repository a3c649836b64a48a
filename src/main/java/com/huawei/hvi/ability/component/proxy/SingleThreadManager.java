/*
 * Keeps one named WorkerThread per thread name for the whole process through a singleton.
 * getWorkThread creates a worker through WorkerThreadFactory the first time a name is requested
 * and returns the same worker afterwards. cleanWorkThread asks the factory to clear queued
 * messages for a name without removing the worker from the map.
 */
package com.huawei.hvi.ability.component.proxy;

import com.huawei.hvi.ability.component.log.Logger;
import com.huawei.hvi.ability.util.StringUtils;
import com.huawei.hvi.ability.util.concurrent.WorkerThread;
import com.huawei.hvi.ability.util.concurrent.WorkerThreadFactory;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 单例线程池管理类,整个进程工作线程
 *
 * @deprecated This class is deprecated.
 */
@Deprecated
public final class SingleThreadManager {
    private static final String TAG = "SingleThreadManager";

    private static final SingleThreadManager INSTANCE = new SingleThreadManager();

    private ConcurrentHashMap<String, WorkerThread> mWorkThreads;

    private SingleThreadManager() {
        mWorkThreads = new ConcurrentHashMap<>();
    }

    public static SingleThreadManager getInstance() {
        return INSTANCE;
    }

    /**
     * 获取对应threadName的工作线程
     *
     * @param threadName 线程名
     * @return WorkerThread
     */
    public synchronized WorkerThread getWorkThread(String threadName) {
        // A null or empty name returns null and creates nothing.
        if (StringUtils.isEmpty(threadName)) {
            return null;
        }

        // The method lock makes the check and the insert one step, so two threads asking for a new
        // name at once get the same worker.
        if (mWorkThreads.containsKey(threadName)) {
            return mWorkThreads.get(threadName);
        } else {
            WorkerThread workerThread = WorkerThreadFactory.allocWorker(threadName);
            mWorkThreads.put(threadName, workerThread);
            return workerThread;
        }
    }

    /**
     * 清空对应工作线程的消息
     *
     * @param threadName threadName
     */
    public void cleanWorkThread(String threadName) {
        // Logged before the empty check, so empty names are logged too.
        Logger.w(TAG, "cleanWorkThread threadName " + threadName);
        if (StringUtils.isEmpty(threadName)) {
            return;
        }
        WorkerThreadFactory.cleanWorkerMsg(threadName);
    }
}
