/*
 * Lends named WorkerThreadImpl workers from a static pool: allocWorker reuses an idle worker or
 * creates one and records it under its name, and releaseWorker resets it and either keeps it idle
 * or quits it. At most CAPACITY idle workers are kept; a worker released beyond that is quit.
 * allocWorker and releaseWorker are synchronized on the class, so the count and both collections
 * change together in them.
 */
package unnamed;

import com.huawei.himovie.fastpreviewframe.abilityutils.LoggerEx;
import com.huawei.himovie.fastpreviewframe.abilityutils.StringUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class WorkerThreadPool {

    /** 缓存的线程个数 */
    private static final int CAPACITY = 4;

    private static final String TAG = "<PREVIEW>WorkerThreadFactory";

    /**
     * Reset workers waiting to be reused; poll takes the one released longest ago.
     */
    private static final ConcurrentLinkedQueue<WorkerThreadImpl> IDLE_WORKERS =
        new ConcurrentLinkedQueue<WorkerThreadImpl>();

    /**
     * Workers currently lent out, keyed by the name they were allocated under; a name can be lent
     * only once at a time.
     */
    private static final ConcurrentHashMap<String, WorkerThreadImpl> ALLOC_WORKERS =
        new ConcurrentHashMap<String, WorkerThreadImpl>();

    /** 当前已创建的线程数 */
    private static int currentNum = 0;

    /** 最大限制数，0为不限制 */
    private static int maxNum = 0;

    /**
     * 设置WorkerThread的最大个数，默认为0，不限制
     * @param max 最大个数
     */
    public static void setMaxWorkerNum(int max) {
        // The limit is only compared in allocWorker for logging; allocation never fails because of
        // it.
        maxNum = max;
    }

    /**
     * alloc a WorkHandle by a name
     * @param name WorkHandle name
     * @return WorkHandle or null
     */
    public static synchronized WorkerHandle allocWorker(String name) {
        if (StringUtils.isEmpty(name)) {
            LoggerEx.w(TAG, "can not alloc by empty name");
            return null;
        }

        // A duplicate name returns null before currentNum is incremented.
        if (ALLOC_WORKERS.get(name) != null) {
            LoggerEx.w(TAG, "repeat alloc please check!");
            return null;
        }

        // 当前线程数加1
        currentNum++;
        // Example: with maxNum 2 and two workers lent, a third allocation raises currentNum to 3,
        // logs, and still proceeds.
        if (maxNum != 0 && currentNum > maxNum) {
            // 即便太多线程也不返回错误
            LoggerEx.i(TAG, "WorkerThread allocWorker too much!");
        }

        WorkerThreadImpl worker = IDLE_WORKERS.poll();
        if (worker == null) {
            worker = new WorkerThreadImpl(name);
            LoggerEx.i(TAG, "no idle worker, alloc new one:" + name + ",tid:"
                + worker.getThreadId());
        } else {
            LoggerEx.i(TAG, "alloc worker from cache:" + name + ",tid:" + worker.getThreadId()
                + ",idle pool size:" + IDLE_WORKERS.size() + ",alloc pool size:"
                + ALLOC_WORKERS.size() + ",currentNum:" + currentNum);
        }

        // A reused worker is renamed to the new caller's name.
        worker.setName(name);
        // Callers must release with this same name, since it is the only key to the worker.
        ALLOC_WORKERS.put(name, worker);

        return new WorkerHandle(worker, name);
    }

    /**
     * release worker by name
     * @param name WorkHandle name
     */
    public static synchronized void releaseWorker(String name) {
        if (StringUtils.isEmpty(name)) {
            LoggerEx.w(TAG, "can not release by empty name");
            return;
        }

        WorkerThreadImpl worker = ALLOC_WORKERS.remove(name);
        if (worker == null) {
            LoggerEx.i(TAG, "release unknown worker:" + name);
            return;
        }

        // 当前线程数减1
        currentNum--;

        // Reset comes before the capacity check, so a cached worker is already reset when another
        // caller polls it.
        worker.reset();
        // Example: with 4 idle workers cached, 4 >= 4, so this worker is quit instead of becoming
        // a fifth.
        if (IDLE_WORKERS.size() >= CAPACITY) {
            LoggerEx.i(TAG, "idle workers beyond limit, destroy:" + name);
            worker.quit();
            return;
        }

        LoggerEx.i(TAG, "cache idle worker:" + name + ",tid:" + worker.getThreadId()
            + ",idle pool size:" + IDLE_WORKERS.size() + ",alloc pool size:" + ALLOC_WORKERS.size()
            + ",currentNum:" + currentNum);
        IDLE_WORKERS.add(worker);
    }

    /**
     * 不释放线程，仅清空消息队列消息
     * @param name WorkHandle name
     */
    public static void cleanWorkerMsg(String name) {
        if (StringUtils.isEmpty(name)) {
            LoggerEx.w(TAG, "can not cleanWorkerMsg by empty name");
            return;
        }
        // Reads the lent-out map without the class lock; an unknown or released name is only
        // logged.
        WorkerThreadImpl worker = ALLOC_WORKERS.get(name);
        if (worker == null) {
            LoggerEx.i(TAG, "cleanWorkerMsg unknown worker:" + name);
            return;
        }
        worker.removeAllMessages();
    }
}
