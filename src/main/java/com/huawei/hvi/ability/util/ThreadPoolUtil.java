package com.huawei.hvi.ability.util;

import com.huawei.hvi.ability.util.concurrent.Cancelable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Executors for the async task groups: the shared core pool and one named single-thread executor
 * per group that asks for its own. Plain tasks go to the concurrent ThreadPoolUtil.
 */
public final class ThreadPoolUtil {
    private static final int CORE_POOL_SIZE = Math.max(2, Runtime.getRuntime().availableProcessors());

    /**
     * The pool that async task groups dispatch on unless they have their own executor.
     */
    public static final ExecutorService CORE_THREAD_POOL = new ThreadPoolExecutor(CORE_POOL_SIZE, CORE_POOL_SIZE,
        30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory("async-core"));

    static {
        ((ThreadPoolExecutor) CORE_THREAD_POOL).allowCoreThreadTimeOut(true);
    }

    private ThreadPoolUtil() {
    }

    /**
     * A single-thread executor whose thread carries the group name.
     */
    public static ExecutorService createDefaultExeutor(String name) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory(name));
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    public static Cancelable submit(Runnable task) {
        return com.huawei.hvi.ability.util.concurrent.ThreadPoolUtil.submit(task);
    }

    /**
     * Names threads "name-1", "name-2", ...
     */
    private static final class NamedThreadFactory implements ThreadFactory {
        private final String name;

        private final AtomicInteger count = new AtomicInteger();

        NamedThreadFactory(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    }
}
