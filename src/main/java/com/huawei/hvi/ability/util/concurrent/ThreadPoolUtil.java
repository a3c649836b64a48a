/*
 * Routes Runnable tasks to one of three shared thread pools chosen by an integer priority (10, 5
 * or 1), to a per-name group pool, to a shared scheduled pool, or to the Android main-thread
 * Handler, and returns a Cancelable for each. Pool submissions go through submitInner. It picks
 * the pool with getThreadPoolInner and wraps the task in PriorityRunnable, so the running thread's
 * OS priority is set before the task body. It then logs the submission and turns the Future into a
 * FutureCancelable. The emergency, normal, background and group pools each override afterExecute
 * to pass finished tasks to handleThreadException, which reports exceptions captured inside
 * futures. Group pools live in a map guarded by GROUP_LOCK; they are created lazily by
 * getGroupedThreadPool and removed by shutdownGroup.
 */
package com.huawei.hvi.ability.util.concurrent;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.huawei.hvi.ability.component.log.Logger;
import com.huawei.hvi.ability.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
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

import unnamed.AbilityMeasurableRunnable;
import unnamed.AbilityMeasurableTask;
import unnamed.HandlerCancelable;

/**
 * 线程服务类。 对线程池封装，按照任务优先级设线程池和线程池中线程的优先级，需要隔离的任务采用用户标识分组，每组采用独立的线程池
 */
public final class ThreadPoolUtil {
    private static final String TAG = "ThreadPoolUtil";

    private static final String MTAG = "ThreadMeasure";

    private static final String MAIN_THREAD_NAME = "main";

    private static final String TIMER_THREAD_NAME = "timer";

    /**
     * Read once at class load; it sizes the normal and scheduled pools and the default group pool.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    private static final int EMERGENCY_POOL_SIZE = 2;

    private static final int NORMAL_POOL_SIZE = CPU_COUNT;

    private static final int BACKGROUND_POOL_SIZE = 2;

    /**
     * Clamps the per-group thread count to 2..4 based on CPU_COUNT - 1: 8 CPUs give min(7, 4) = 4,
     * 4 CPUs give 3, and 2 CPUs give max(2, 1) = 2.
     */
    private static final int NORMAL_GROUP_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));

    // 分组线程池默认空闲存活时间=30秒
    private static final int NORMAL_GROUP_POOL_KEEP_ALIVE_SECONDS = 30;

    private static final ThreadPoolExecutor EMERGENCY_THREAD_POOL;

    private static final ThreadPoolExecutor NORMAL_THREAD_POOL;

    private static final ThreadPoolExecutor BACKGROUND_THREAD_POOL;

    private static final ScheduledThreadPoolExecutor SCHEDULED_THREAD_POOL;

    private static final Handler MAIN_HANDLER;

    private static final Map<String, ThreadPoolExecutor> GROUP_THREAD_POOLS;

    private static final Object GROUP_LOCK;

    private ThreadPoolUtil() {
    }

    // task priorities: 10 = emergency, 5 = normal, 1 = background
    static {
        // Keeps 2 core threads. A SynchronousQueue holds no tasks, so each submission that arrives
        // while all threads are busy gets a new thread, up to Integer.MAX_VALUE; threads beyond
        // the core 2 end after 60 idle seconds.
        EMERGENCY_THREAD_POOL = new ThreadPoolExecutor(EMERGENCY_POOL_SIZE, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(), new NamedThreadFactory(10, null)) {
            @Override
            protected void afterExecute(Runnable runnable, Throwable throwable) {
                handleThreadException("EMERGENCY_THREAD_POOL", runnable, throwable);
            }
        };

        // The unbounded LinkedBlockingQueue never fills, so this pool never grows past CPU_COUNT
        // threads and extra tasks wait in the queue; the background pool behaves the same way with
        // 2 threads.
        NORMAL_THREAD_POOL = new ThreadPoolExecutor(NORMAL_POOL_SIZE, NORMAL_POOL_SIZE, 0L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory(5, null)) {
            @Override
            protected void afterExecute(Runnable runnable, Throwable throwable) {
                handleThreadException("NORMAL_THREAD_POOL", runnable, throwable);
            }
        };

        BACKGROUND_THREAD_POOL = new ThreadPoolExecutor(BACKGROUND_POOL_SIZE, BACKGROUND_POOL_SIZE, 0L,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
            new NamedThreadFactory(1, null)) {
            @Override
            protected void afterExecute(Runnable runnable, Throwable throwable) {
                handleThreadException("BACKGROUND_THREAD_POOL", runnable, throwable);
            }
        };

        // Core size is CPU_COUNT, and its threads come from TimerThreadFactory, named x-timer-1,
        // x-timer-2 and so on.
        SCHEDULED_THREAD_POOL = new ScheduledThreadPoolExecutor(NORMAL_POOL_SIZE, new TimerThreadFactory());

        // Bound to the main Looper, so runnables posted here run on the UI thread.
        MAIN_HANDLER = new Handler(Looper.getMainLooper());

        GROUP_THREAD_POOLS = new HashMap<String, ThreadPoolExecutor>();
        GROUP_LOCK = new Object();
    }

    /**
     * Runs on the pool thread from afterExecute once a task has finished.
     * ThreadPoolExecutor.submit wraps each task in a FutureTask that captures exceptions, so the
     * throwable argument is null for those tasks. The outcome is then recovered through get(),
     * which returns without blocking because the task is already done.
     */
    static void handleThreadException(String threadName, Runnable task, Throwable exception) {
        Throwable throwable = exception;
        StringBuilder stringBuilder;
        if (throwable == null && task instanceof FutureTask<?>) {
            try {
                Future<?> future = (Future<?>) task;
                future.get();
            } catch (CancellationException ce) {
                throwable = ce;
            } catch (ExecutionException ee) {
                // Unwraps to the exception the task body threw, so the log shows the real cause
                // rather than the wrapper.
                throwable = ee.getCause();
            } catch (InterruptedException ie) {
                // Restores the interrupt flag on the pool thread instead of dropping it.
                Thread.currentThread().interrupt();
            } catch (Throwable t) {
                throwable = t;
            }
        }
        if (throwable != null) {
            // Cancellation, for example through FutureCancelable.cancel, is logged as a warning
            // without a stack trace; any other throwable goes to Logger.e together with the
            // throwable.
            if (throwable instanceof CancellationException) {
                stringBuilder = new StringBuilder();
                Logger.w(TAG, stringBuilder.append(threadName).append(":CancellationException").toString());
            } else {
                Logger.e(TAG, threadName, throwable);
            }
        }
    }

    /**
     * submit task
     *
     * @param task {@link Runnable} task
     * @return {@link Cancelable} for you to cancel
     */
    public static Cancelable submit(Runnable task) {
        // Priority 5 without a group routes to NORMAL_THREAD_POOL.
        return submitInner(task, 5, null);
    }

    /**
     * submit task in group
     *
     * @param group group name
     * @param task {@link Runnable} task
     * @return {@link Cancelable} for you to cancel
     */
    public static Cancelable submitWithGroup(String group, Runnable task) {
        return submitInner(task, 5, group);
    }

    /**
     * close group.
     *
     * @param group group name
     */
    public static void shutdownGroup(String group) {
        ThreadPoolExecutor threadPool;

        // The pool is removed from the map under the lock but shut down outside it. shutdown lets
        // already queued tasks finish, and a later getGroupedThreadPool call with the same name
        // builds a fresh pool.
        synchronized (GROUP_LOCK) {
            threadPool = GROUP_THREAD_POOLS.remove(group);
        }

        if (threadPool != null) {
            threadPool.shutdown();
            Logger.i(TAG, "group thread pool shutdown:" + group);
        }
    }

    /**
     * submit emergency task
     *
     * @param task {@link Runnable} task
     * @return {@link Cancelable} for you to cancel
     */
    public static Cancelable emergencySubmit(Runnable task) {
        return submitInner(task, 10, null);
    }

    /**
     * submit background task
     *
     * @param task {@link Runnable} task
     * @return {@link Cancelable} for you to cancel
     */
    public static Cancelable backgroundSubmit(Runnable task) {
        return submitInner(task, 1, null);
    }

    /**
     * post to main thread
     *
     * @param r {@link Runnable} task
     * @return {@link Cancelable} for you to cancel
     */

    public static Cancelable postToMain(Runnable r) {
        // Wraps r the same way PriorityRunnable does, minus the thread-priority step. The wrapped
        // instance, not r, is what gets posted, so the returned HandlerCancelable refers to that
        // instance.
        AbilityMeasurableRunnable runnable = AbilityMeasurableTask.makeMeasurable(
            AutoReleaseRunnable.transfer(LifecycleRunnable.transfer(r)));
        runnable.recordSubmitTime();
        // -1 stands for "no queue length", since the Handler's queue size is not read.
        recordSubmitLog(runnable.getId(), MAIN_THREAD_NAME, -1, Process.THREAD_PRIORITY_DEFAULT,
            getRunnableMethod(r));
        MAIN_HANDLER.post(runnable);
        return HandlerCancelable.create(MAIN_HANDLER, runnable);
    }

    /**
     * post to main thread with delay
     *
     * @param r {@link Runnable} task
     * @param delayMs delayMs
     * @return {@link Cancelable} for you to cancel
     */
    public static Cancelable postToMainDelayed(Runnable r, long delayMs) {

        AbilityMeasurableRunnable runnable = AbilityMeasurableTask.makeMeasurable(
            AutoReleaseRunnable.transfer(LifecycleRunnable.transfer(r)));
        recordSubmitLog(runnable.getId(), MAIN_THREAD_NAME, -1, Process.THREAD_PRIORITY_DEFAULT,
            getRunnableMethod(r));
        MAIN_HANDLER.postDelayed(runnable, delayMs);
        return HandlerCancelable.create(MAIN_HANDLER, runnable);
    }

    /**
     * schedule task with delay
     *
     * @param task {@link Runnable} task
     * @param delay number of delay
     * @param unit {@link TimeUnit} TimeUnit
     * @return {@link Cancelable} for you to cancel
     */
    public static Cancelable schedule(Runnable task, long delay, TimeUnit unit) {
        AbilityMeasurableRunnable runnable = AbilityMeasurableTask.makeMeasurable(
            AutoReleaseRunnable.transfer(LifecycleRunnable.transfer(task)));
        recordSubmitLog(runnable.getId(), TIMER_THREAD_NAME, -1, Process.THREAD_PRIORITY_DEFAULT, getRunnableMethod(task));
        // The ScheduledFuture is wrapped like pool submissions, so cancel() on the result calls
        // cancel(true) on it.
        return FutureCancelable.fromFuture(SCHEDULED_THREAD_POOL.schedule(runnable, delay, unit));
    }

    /**
     * schedule task for loop with fixed period
     *
     * @param task {@link Runnable} task
     * @param initialDelay initial delay
     * @param period period
     * @param unit {@link TimeUnit} TimeUnit
     * @return {@link Cancelable} for you to cancel
     */
    public static Cancelable scheduleAtFixedRate(Runnable task, long initialDelay, long period, TimeUnit unit) {
        AbilityMeasurableRunnable runnable = AbilityMeasurableTask.makeMeasurable(
            AutoReleaseRunnable.transfer(LifecycleRunnable.transfer(task)));
        recordSubmitLog(runnable.getId(), TIMER_THREAD_NAME, -1, Process.THREAD_PRIORITY_DEFAULT, getRunnableMethod(task));
        // The same wrapped instance is rerun every period. Cancelling the returned Cancelable
        // stops further runs, and under ScheduledThreadPoolExecutor an exception thrown by one run
        // also suppresses later runs.
        return FutureCancelable.fromFuture(SCHEDULED_THREAD_POOL.scheduleAtFixedRate(runnable, initialDelay, period, unit));
    }

    static ThreadPoolExecutor getThreadPool(String group, int priority) {
        return getThreadPoolInner(group, priority);
    }

    /**
     * get thread pool with specified thread group. When threadPoolSize <=0, then set to NORMAL_GROUP_POOL_SIZE.
     * When threadPriority is -1, the normal priority is used.
     *
     * @param group thread pool group
     * @param threadPoolSize threadPoolSize
     * @param threadPriority thread priority
     *
     * @return ThreadPoolExecutor
     */
    public static ThreadPoolExecutor getGroupedThreadPool(String group, int threadPoolSize, int threadPriority) {
        // Example: getGroupedThreadPool("net", 0, -1) on an 8-CPU device yields 4 threads at
        // priority 5, named x-norm-net-1, x-norm-net-2 and so on.
        int poolSize = threadPoolSize;
        if (threadPoolSize <= 0) {
            poolSize = NORMAL_GROUP_POOL_SIZE;
        }

        int priority = threadPriority;
        if (threadPriority == -1) {
            priority = 5;
        }

        // Size and priority take effect only when the group has no pool yet; a later call with
        // other values returns the existing pool unchanged.
        synchronized (GROUP_LOCK) {
            ThreadPoolExecutor threadPool = GROUP_THREAD_POOLS.get(group);
            if (threadPool == null) {
                threadPool = new ThreadPoolExecutor(poolSize, poolSize, NORMAL_GROUP_POOL_KEEP_ALIVE_SECONDS,
                    TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                    new NamedThreadFactory(priority, group)) {
                    @Override
                    protected void afterExecute(Runnable r, Throwable t) {
                        handleThreadException("GROUP_THREAD_POOLS:" + group, r, t);
                    }
                };
                // Lets even core threads exit after 30 idle seconds, so an unused group keeps no
                // threads alive.
                threadPool.allowCoreThreadTimeOut(true);
                GROUP_THREAD_POOLS.put(group, threadPool);
            }
            return threadPool;
        }
    }

    private static ThreadPoolExecutor getThreadPoolInner(String group, int priority) {
        // A non-empty group takes precedence over priority. The group pool then gets the default
        // size and priority 5, unless it was already created with other values.
        if (!StringUtils.isEmpty(group)) {
            return getGroupedThreadPool(group, -1, -1);
        }

        // Any priority other than 10 or 1 falls through to the normal pool.
        if (priority == 10) {
            return EMERGENCY_THREAD_POOL;
        } else if (priority == 1) {
            return BACKGROUND_THREAD_POOL;
        } else {
            return NORMAL_THREAD_POOL;
        }
    }

    private static void recordSubmitLog(long id, String group, int currentQueueNum, int priority, String taskName) {
        // The message string is built only when the logger is debuggable.
        if (Logger.isDebuggable()) {
            Logger.d(MTAG, "submit runnable id:" + id + ", currQueue:" + currentQueueNum + ", target:" + group + ", pri:" + priority
                + " name:" + taskName);
        }
    }

    private static Cancelable submitInner(Runnable task, int priority, String group) {
        // A null task is not submitted. The caller gets a FutureCancelable with no future, whose
        // isCanceled reports true and whose cancel only logs.
        if (task == null) {
            Logger.e(TAG, "submit: Task is null, priority:" + NamedThreadFactory.priorityName(priority) + ", group:" + group);
            return FutureCancelable.fromFuture(null);
        }

        ThreadPoolExecutor threadPool = getThreadPoolInner(group, priority);
        // Sampled before this task is added, so it counts the tasks already waiting ahead of it;
        // for the SynchronousQueue-backed emergency pool it is 0.
        int currentQueueNum = threadPool.getQueue().size();
        PriorityRunnable runnable = new PriorityRunnable(task, priority);
        runnable.recordSubmitTime();
        runnable.recordQueueNum(currentQueueNum);
        String runnableMethod = getRunnableMethod(task);
        recordSubmitLog(runnable.getId(), group, currentQueueNum, priority, runnableMethod);

        try {
            // ThreadPoolExecutor.submit wraps the PriorityRunnable in a FutureTask, and that
            // FutureTask is what afterExecute later inspects.
            return FutureCancelable.fromFuture(threadPool.submit(runnable));
        } catch (RejectedExecutionException e) {
            Logger.e(TAG, "submit: Task is rejected, priority:" + NamedThreadFactory.priorityName(priority) + ", group:" + group);
            return FutureCancelable.fromFuture(null);
        }
    }

    private static String getRunnableMethod(Runnable task) {
        // The canonical class name serves as the task label in the debug log; it is null for
        // anonymous and local classes.
        return task == null ? "" : task.getClass().getCanonicalName();
    }

    static final class FutureCancelable implements Cancelable {
        private Future<?> future;

        private FutureCancelable(Future<?> future) {
            this.future = future;
        }

        static FutureCancelable fromFuture(Future<?> future) {
            return new FutureCancelable(future);
        }

        @Override
        public void cancel() {
            if (future == null) {
                Logger.e(TAG, "future not set, cannot cancel");
                return;
            }
            // Passing true interrupts the thread if the task is already running.
            future.cancel(true);
        }

        @Override
        public boolean isCanceled() {
            if (future == null) {
                Logger.e(TAG, "future not set, same as canceled");
                return true;
            }
            return future.isCancelled();

        }
    }

    /**
     * Threads are named x-<priority name>-<group>-<n>; for example, priority 10 with no group
     * gives x-emrg-def-1, x-emrg-def-2 and so on. Each pool builds its own factory, so numbering
     * starts at 1 per pool.
     */
    static class NamedThreadFactory implements ThreadFactory {
        private final AtomicInteger counter = new AtomicInteger(1);

        private final String prefix;

        NamedThreadFactory(int priority, String group) {
            String groupName = group == null ? "def" : StringUtils.str2LowerCase(group);
            this.prefix = "x-" + priorityName(priority) + "-" + groupName + "-";
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, prefix + counter.getAndIncrement());
            // A new Thread inherits daemon status from the thread that creates it; forcing it off
            // keeps pool threads non-daemon whichever caller triggered their creation.
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            return t;
        }

        /**
         * Maps 10 to emrg, 1 to back and every other value to norm, matching the routing in
         * getThreadPoolInner.
         */
        static String priorityName(int priority) {
            String name;
            if (priority == 10) {
                name = "emrg";
            } else if (priority == 1) {
                name = "back";
            } else {
                name = "norm";
            }
            return name;
        }
    }

    static class TimerThreadFactory implements ThreadFactory {
        private final AtomicInteger counter = new AtomicInteger(1);

        private final String prefix;

        TimerThreadFactory() {
            this.prefix = "x-timer-";
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, prefix + counter.getAndIncrement());
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            return t;
        }
    }

    /**
     * Stores the requested priority as an Android thread priority: 1 becomes
     * THREAD_PRIORITY_BACKGROUND and any other value THREAD_PRIORITY_DEFAULT.
     */
    static class PriorityRunnable implements AbilityMeasurableRunnable {
        /**
         * If wrapped is null, every method below logs and skips its call, and getId returns -1.
         */
        private final AbilityMeasurableRunnable wrapped;

        private final int priority;

        PriorityRunnable(Runnable task, int priority) {
            wrapped = AbilityMeasurableTask.makeMeasurable(
                AutoReleaseRunnable.transfer(LifecycleRunnable.transfer(task)));
            this.priority = priority == 1 ? Process.THREAD_PRIORITY_BACKGROUND
                : Process.THREAD_PRIORITY_DEFAULT;
        }

        @Override
        public void recordSubmitTime() {
            if (wrapped == null) {
                Logger.w(TAG, "inner runnable is null, can NOT record submit");
                return;
            }
            wrapped.recordSubmitTime();
        }

        @Override
        public void recordQueueNum(int num) {
            if (wrapped == null) {
                Logger.w(TAG, "inner runnable is null, can NOT record queue");
                return;
            }
            wrapped.recordQueueNum(num);
        }


        @Override
        public long getId() {
            if (wrapped == null) {
                Logger.w(TAG, "inner runnable is null, can NOT getId");
                return -1L;
            }
            return wrapped.getId();
        }

        @Override
        public void run() {
            if (wrapped == null) {
                Logger.w(TAG, "inner runnable is null, can NOT run");
                return;
            }
            // Pool threads are reused across tasks, so the priority is set at the start of every
            // run rather than once when the thread is created.
            Process.setThreadPriority(priority);
            wrapped.run();
        }
    }
}
