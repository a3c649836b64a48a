/*
 * Runs tasks on shared executors chosen by priority or by group name, and returns Cancelable
 * handles for them. submit, emergencySubmit, backgroundSubmit and submitWithGroup all go through
 * submitInner, which picks a pool in getThreadPoolInner, wraps the task in a PriorityRunnable and
 * hands the resulting Future to FutureCancelable. Grouped pools are created lazily and shared
 * through GROUP_THREAD_POOLS under GROUP_LOCK until shutdownGroup removes them. Main-thread and
 * timer posts wrap the task the same way but bypass the priority pools. Exceptions from the
 * priority and group pools are logged through handleThreadException.
 */
package com.huawei.hvi.foundation.concurrent;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.huawei.hvi.foundation.utils.StringUtils;
import com.huawei.hvi.foundation.utils.log.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.FoundationCancelables;
import unnamed.FoundationMeasurableRunnable;
import unnamed.FoundationMeasurableTask;

/**
 * Thread pool utility.
 *
 */
public final class ThreadPoolUtil {
    /**
     * Tag string
     */
    private static final String TAG = "ThreadPoolUtil";

    /**
     * Tag for measure
     */
    private static final String MTAG = "ThreadMeasure";

    /**
     * MAIN thread name
     */
    private static final String MAIN_THREAD_NAME = "main";

    /**
     * TIMER thread name
     */
    private static final String TIMER_THREAD_NAME = "timer";

    /**
     * Read once at class initialisation; it sizes the normal, scheduled and fork-join pools and
     * feeds the default group pool size.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * Normal priority thread pool size
     */
    private static final int NORMAL_POOL_SIZE = CPU_COUNT;

    //  4 or below, means 2~4 threads
    private static final int NORMAL_GROUP_POOL_SIZE = Math.max(2, Math.min(NORMAL_POOL_SIZE - 1, 4));

    /**
     * Keepalive seconds for group thread pools
     */
    private static final int NORMAL_GROUP_POOL_KEEP_ALIVE_SECONDS = 30;

    /**
     * Emergency priority thread pool size, default: 2
     */
    private static final int EMERGENCY_POOL_SIZE = 2;

    /**
     * Background priority thread pool size, default: 2
     */
    private static final int BACKGROUND_POOL_SIZE = 2;

    /**
     * Emergency priority thread pool
     */
    private static final ThreadPoolExecutor EMERGENCY_THREAD_POOL = new ThreadPoolExecutor(
            EMERGENCY_POOL_SIZE, Integer.MAX_VALUE,
            60L, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(),
            new NamedThreadFactory(Thread.MAX_PRIORITY, null)) {
        // The SynchronousQueue holds no tasks, so each submission either goes to an idle thread or
        // starts a new one, with no upper bound. Threads beyond the two core ones exit after 60
        // idle seconds.
        @Override
        protected void afterExecute(Runnable runnable, Throwable throwable) {
            handleThreadException("EMERGENCY_THREAD_POOL", runnable, throwable);
        }
    };

    /**
     * Normal priority thread pool
     */
    private static final ThreadPoolExecutor NORMAL_THREAD_POOL = new ThreadPoolExecutor(
            NORMAL_POOL_SIZE, NORMAL_POOL_SIZE, 0L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(),
            new NamedThreadFactory(Thread.NORM_PRIORITY, null)) {
        // Core and max are both CPU_COUNT and the queue is unbounded, so extra tasks wait in the
        // queue and the pool never grows past CPU_COUNT threads.
        @Override
        protected void afterExecute(Runnable runnable, Throwable throwable) {
            handleThreadException("NORMAL_THREAD_POOL", runnable, throwable);
        }
    };

    /**
     * Background priority thread pool
     */
    private static final ThreadPoolExecutor BACKGROUND_THREAD_POOL = new ThreadPoolExecutor(
            BACKGROUND_POOL_SIZE, BACKGROUND_POOL_SIZE, 0L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(),
            new NamedThreadFactory(Thread.MIN_PRIORITY, null)) {
        // Two fixed threads with an unbounded queue; a burst of background tasks queues up instead
        // of adding threads.
        @Override
        protected void afterExecute(Runnable runnable, Throwable throwable) {
            handleThreadException("BACKGROUND_THREAD_POOL", runnable, throwable);
        }
    };

    /**
     * Scheduled thread pool
     */
    private static final ScheduledThreadPoolExecutor SCHEDULED_THREAD_POOL = new ScheduledThreadPoolExecutor(NORMAL_POOL_SIZE,
            new TimerThreadFactory());

    /**
     * asyncMode true gives FIFO order for tasks that are never joined; the null handler means
     * uncaught worker exceptions get the default treatment.
     */
    private static final ForkJoinPool FORK_JOIN_POOL = new ForkJoinPool(NORMAL_POOL_SIZE,
            ForkJoinPool.defaultForkJoinWorkerThreadFactory, null, true);

    /**
     * Main thread handler
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Service name 2 thread pool map
     */
    private static final Map<String, ThreadPoolExecutor> GROUP_THREAD_POOLS = new HashMap<>();

    /**
     * Synchronization object for group pool map
     */
    private static final Object GROUP_LOCK = new Object();

    /**
     * Chosen once in the static block below; call() submits everything here.
     */
    private static ExecutorService callableThreadPool;

    static {
        // The static block runs after GROUP_LOCK and GROUP_THREAD_POOLS are initialised, which the
        // pre-Lollipop branch needs. Moving the block above those fields would hit null in
        // getGroupedThreadPool. On that branch the pool is a normal group entry, so
        // shutdownGroup("hvi-callableThreadPool") would shut it down too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            callableThreadPool = FORK_JOIN_POOL;
        } else {
            callableThreadPool = getGroupedThreadPool("hvi-callableThreadPool", -1, -1);
        }
    }

    /**
     * Only static members; no instances.
     */
    private ThreadPoolUtil() {
    }

    /**
     * ThreadPoolExecutor.submit wraps tasks in a FutureTask, which captures exceptions, so
     * afterExecute usually receives null. In that case the completed future is queried to recover
     * the real failure. Cancellation is logged as a warning and any other failure as an error.
     */
    static void handleThreadException(String group, Runnable runnable, Throwable throwable) {
        Throwable t = throwable;
        if (t == null && runnable instanceof FutureTask<?>) {
            try {
                FutureTask<?> future = (FutureTask<?>) runnable;
                // afterExecute runs after the task has run, so get() returns or throws at once
                // rather than waiting.
                future.get();
            } catch (CancellationException ce) {
                t = ce;
            } catch (ExecutionException ee) {
                t = ee.getCause();
            } catch (InterruptedException ie) {
                // Restores the interrupt flag that get() cleared, so the worker thread still sees
                // the interrupt.
                Thread.currentThread().interrupt();
            } catch (Throwable other) {
                t = other;
            }
        }
        if (t != null) {
            if (t instanceof CancellationException) {
                Log.w(TAG, group + ":CancellationException");
            } else {
                Log.e(TAG, group, t);
            }
        }
    }

    public static Cancelable submit(Runnable task) {
        return submitInner(task, Thread.NORM_PRIORITY, null);
    }

    /**
     * A non-empty group sends the task to that group's pool at normal priority; an empty or null
     * group falls back to NORMAL_THREAD_POOL.
     */
    public static Cancelable submitWithGroup(String group, Runnable task) {
        return submitInner(task, Thread.NORM_PRIORITY, group);
    }

    /**
     * Returns the executor's Future directly, with no lifecycle or measurement wrapping. On the
     * fork-join path, failures stay in the Future and are not logged by handleThreadException.
     */
    public static <T> Future<T> call(Callable<T> task) {
        return callableThreadPool.submit(task);
    }

    /**
     * The pool is removed under the lock but shut down outside it. shutdown() lets queued tasks
     * finish. A later request for the same name builds a new pool, and an unknown name does
     * nothing.
     */
    public static void shutdownGroup(String group) {
        ThreadPoolExecutor executor = null;
        synchronized (GROUP_LOCK) {
            executor = GROUP_THREAD_POOLS.remove(group);
        }

        if (executor != null) {
            executor.shutdown();
            Log.i(TAG, "group thread pool shutdown:" + group);
        }
    }

    public static Cancelable emergencySubmit(Runnable task) {
        return submitInner(task, Thread.MAX_PRIORITY, null);
    }

    public static Cancelable backgroundSubmit(Runnable task) {
        return submitInner(task, Thread.MIN_PRIORITY, null);
    }

    /**
     * Posts the task to the main thread.
     */
    public static Cancelable postToMain(Runnable task) {
        FoundationMeasurableRunnable measureTask = FoundationMeasurableTask.makeMeasurable(
                AutoReleaseRunnable.transfer(LifecycleRunnable.transfer(task))
        );
        measureTask.recordSubmitTime();
        recordSubmitLog(measureTask.getId(), MAIN_THREAD_NAME, -1, 0, getRunnableMethod(task));
        // The wrapper is posted rather than the raw task, so the returned Cancelable must refer to
        // measureTask to remove it from the handler.
        MAIN_HANDLER.post(measureTask);
        return FoundationCancelables.wrap(MAIN_HANDLER, measureTask);
    }

    public static Cancelable postToMainDelayed(Runnable task, long delay) {
        FoundationMeasurableRunnable measureTask = FoundationMeasurableTask.makeMeasurable(
                AutoReleaseRunnable.transfer(LifecycleRunnable.transfer(task))
        );
        recordSubmitLog(measureTask.getId(), MAIN_THREAD_NAME, -1, 0, getRunnableMethod(task));
        // Handler.postDelayed takes the delay in milliseconds.
        MAIN_HANDLER.postDelayed(measureTask, delay);
        return FoundationCancelables.wrap(MAIN_HANDLER, measureTask);
    }

    public static Cancelable schedule(Runnable task, long delay, TimeUnit unit) {
        FoundationMeasurableRunnable measureTask = FoundationMeasurableTask.makeMeasurable(
                AutoReleaseRunnable.transfer(LifecycleRunnable.transfer(task))
        );
        recordSubmitLog(measureTask.getId(), TIMER_THREAD_NAME, -1, 0, getRunnableMethod(task));
        return FutureCancelable.of(SCHEDULED_THREAD_POOL.schedule(measureTask, delay, unit));
    }

    public static Cancelable scheduleAtFixedRate(Runnable task, long initialDelay, long period, TimeUnit unit) {
        FoundationMeasurableRunnable measureTask = FoundationMeasurableTask.makeMeasurable(
                AutoReleaseRunnable.transfer(LifecycleRunnable.transfer(task))
        );
        recordSubmitLog(measureTask.getId(), TIMER_THREAD_NAME, -1, 0, getRunnableMethod(task));
        // The same wrapper instance runs every period. SCHEDULED_THREAD_POOL has no afterExecute
        // override, so a throwing run is not logged here, and the executor suppresses later runs
        // after such a failure.
        return FutureCancelable.of(SCHEDULED_THREAD_POOL.scheduleAtFixedRate(measureTask, initialDelay, period, unit));
    }

    /**
     * Returns the thread pool for the given group or priority.
     */
    static ThreadPoolExecutor getThreadPool(String group, int priority) {
        return getThreadPoolInner(group, priority);
    }

    /**
     * Get thread pool by group name
     *
     * @param group        group name
     * @param threadNumber max thread number. There is  a default value if param <= 0
     * @param priority     thread priority. There is a default priority if param == -1
     * @return thread pool for group
     */
    public static ThreadPoolExecutor getGroupedThreadPool(String group, int threadNumber, int priority) {
        // The default group size is max(2, min(CPU_COUNT - 1, 4)). With 8 cores this gives max(2,
        // min(7, 4)) = 4; with 2 cores it gives max(2, min(1, 4)) = 2.
        int threadCount = (threadNumber <= 0) ? NORMAL_GROUP_POOL_SIZE : threadNumber;
        int poolPriority = priority;
        // Only -1 selects the default, and any other value is used as given. NamedThreadFactory
        // uses the value only to build thread names and never sets Thread priority.
        if (priority == -1) {
            poolPriority = Thread.NORM_PRIORITY;
        }

        ThreadPoolExecutor targetPool = null;
        synchronized (GROUP_LOCK) {
            // The size and priority only apply when the group is first created; later calls with
            // the same name get the existing pool and their arguments are ignored.
            targetPool = GROUP_THREAD_POOLS.get(group);
            if (targetPool == null) {
                targetPool = new ThreadPoolExecutor(
                        threadCount,
                        threadCount,
                        NORMAL_GROUP_POOL_KEEP_ALIVE_SECONDS,
                        TimeUnit.SECONDS,
                        new LinkedBlockingQueue<Runnable>(),
                        new NamedThreadFactory(poolPriority, group)) {
                    @Override
                    protected void afterExecute(Runnable runnable, Throwable throwable) {
                        handleThreadException("GROUP_THREAD_POOLS:" + group, runnable, throwable);
                    }
                };

                // Core threads of an idle group pool exit after 30 seconds, but the pool stays in
                // the map until shutdownGroup.
                targetPool.allowCoreThreadTimeOut(true);
                GROUP_THREAD_POOLS.put(group, targetPool);
            }
        }

        return targetPool;
    }

    /**
     * Wrap function for function: getThreadPool
     */
    private static ThreadPoolExecutor getThreadPoolInner(String group, int priority) {
        // A group name takes precedence over priority, so grouped tasks never reach the priority
        // pools.
        if (!StringUtils.isEmpty(group)) {
            // Do NOT specify thread number when using group
            return getGroupedThreadPool(group, -1, -1);
        }

        // Only exact MAX_PRIORITY and MIN_PRIORITY select special pools; every other value goes to
        // the normal pool.
        if (priority == Thread.MAX_PRIORITY) {
            return EMERGENCY_THREAD_POOL;
        }

        if (priority == Thread.MIN_PRIORITY) {
            return BACKGROUND_THREAD_POOL;
        }

        return NORMAL_THREAD_POOL;
    }

    /**
     * Runnable will be wrapped by {@link PriorityRunnable}, thread priority maybe changed.
     */
    private static Cancelable submitInner(Runnable task, int priority, String group) {
        // case: illegal task
        if (task == null) {
            // A null task never reaches a pool; the returned handle holds a null future, so
            // isCanceled() reports true and cancel() only logs.
            Log.e(TAG, "submit: Task is null, priority:" + NamedThreadFactory.priorityName(priority) + ", group:" + group);
            return FutureCancelable.of(null);
        }

        ThreadPoolExecutor pool = getThreadPoolInner(group, priority);
        // The queue size is taken before submitting, for measurement. For EMERGENCY_THREAD_POOL it
        // is always 0 because a SynchronousQueue never holds tasks.
        int queue_count = pool.getQueue().size();
        PriorityRunnable targetTask = new PriorityRunnable(task, priority);

        targetTask.recordSubmitTime();
        targetTask.recordQueueNum(queue_count);
        recordSubmitLog(targetTask.getId(), group, queue_count, priority, getRunnableMethod(task));

        try {
            // RejectedExecutionException can occur when a group pool is shut down between the
            // lookup above and this submit. The caller then gets a handle that reports canceled.
            return FutureCancelable.of(pool.submit(targetTask));
        } catch (RejectedExecutionException ree) {
            // thread pool is shutdown
            Log.e(TAG, "submit: Task is rejected, priority:" + NamedThreadFactory.priorityName(priority) + ", group:" + group);
            return FutureCancelable.of(null);
        }
    }

    private static String getRunnableMethod(Runnable task) {
        // getCanonicalName returns null for anonymous and local classes, so the recorded method
        // can be null even for a non-null task.
        return task == null ? "" : (task).getClass().getCanonicalName();
    }

    private static void recordSubmitLog(long taskId, String group, int queueNum, int priority, String method) {
    }

    /**
     * Adapts a Future to Cancelable; a null future stands for a task that was never scheduled.
     */
    static final class FutureCancelable implements Cancelable {
        private Future<?> future;

        private FutureCancelable(Future<?> future) {
            this.future = future;
        }

        static FutureCancelable of(Future<?> future) {
            return new FutureCancelable(future);
        }

        @Override
        public void cancel() {
            if (future == null) {
                Log.e(TAG, "future not set, cannot cancel");
                return;
            }

            // true interrupts the running thread as well as preventing a pending run.
            future.cancel(true);
        }

        @Override
        public boolean isCanceled() {
            if (future == null) {
                Log.e(TAG, "future not set, same as canceled");
                return true;
            }

            return future.isCancelled();
        }
    }

    /**
     * Named thread factory, only used inside this class
     */
    static class NamedThreadFactory implements ThreadFactory {
        /**
         * Numbering starts at 1 per factory, so the first emergency thread is named
         * "x-emrg-def-1".
         */
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        private final String namePrefix;

        /**
         * If {@code groupPrefix} is NULL, use "def".
         *
         * @param priority    thread priority
         * @param groupPrefix Thread group prefix
         */
        NamedThreadFactory(int priority, String groupPrefix) {
            // For example, MIN_PRIORITY with group "Foo" gives the prefix "x-back-" followed by
            // StringUtils.str2LowerCase("Foo") and "-".
            String prefix = (groupPrefix == null) ? "def" : StringUtils.str2LowerCase(groupPrefix);
            namePrefix = "x-" + priorityName(priority) + "-" + prefix + "-";
        }

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, namePrefix + threadNumber.getAndIncrement());

            // ensure thread is NOT daemon
            if (thread.isDaemon()) {
                // New threads inherit daemon status from the creating thread, so it is cleared
                // explicitly.
                thread.setDaemon(false);
            }

            return thread;
        }

        /**
         * Any value other than MAX_PRIORITY or MIN_PRIORITY, including custom group priorities, is
         * named "norm".
         */
        static String priorityName(int priority) {
            if (priority == Thread.MAX_PRIORITY) {
                return "emrg";
            } else if (priority == Thread.MIN_PRIORITY) {
                return "back";
            } else {
                return "norm";
            }
        }
    }

    /**
     * Names scheduled-pool threads "x-timer-1", "x-timer-2" and so on.
     */
    static class TimerThreadFactory implements ThreadFactory {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        private final String namePrefix;

        TimerThreadFactory() {
            namePrefix = "x-timer-";
        }

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, namePrefix + threadNumber.getAndIncrement());

            // ensure thread is NOT daemon
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }

            return thread;
        }
    }

    /**
     * Wrapper Runnable to enable thread priority, not exposed to other classes in this file
     */
    static class PriorityRunnable implements FoundationMeasurableRunnable {
        private final FoundationMeasurableRunnable measurable;

        private final int priority;

        PriorityRunnable(Runnable runnable, int submitted) {
            measurable = FoundationMeasurableTask.makeMeasurable(
                    AutoReleaseRunnable.transfer(LifecycleRunnable.transfer(runnable))
            );
            // Only MIN_PRIORITY maps to THREAD_PRIORITY_BACKGROUND; both MAX_PRIORITY and
            // NORM_PRIORITY map to THREAD_PRIORITY_DEFAULT, so emergency tasks do not get a raised
            // OS priority.
            priority = (submitted == Thread.MIN_PRIORITY) ? Process.THREAD_PRIORITY_BACKGROUND : Process.THREAD_PRIORITY_DEFAULT;
        }

        @Override
        public void recordSubmitTime() {
            if (measurable == null) {
                Log.w(TAG, "inner runnable is null, can NOT record submit");
                return;
            }
            measurable.recordSubmitTime();
        }

        @Override
        public void recordQueueNum(int queueNum) {
            if (measurable == null) {
                Log.w(TAG, "inner runnable is null, can NOT record queue");
                return;
            }
            measurable.recordQueueNum(queueNum);
        }

        @Override
        public long getId() {
            if (measurable == null) {
                Log.w(TAG, "inner runnable is null, can NOT getId");
                return -1;
            }
            return measurable.getId();
        }

        @Override
        public void run() {
            if (measurable == null) {
                Log.w(TAG, "inner runnable is null, can NOT run");
                return;
            }
            // Pool threads are reused across tasks, so each run sets the OS priority for the
            // current thread instead of relying on what the previous task left.
            Process.setThreadPriority(priority);
            measurable.run();
        }
    }

}
