/*
 * Base for batch paste operations that gives each instance an executor with one worker thread and
 * an unbounded queue, so that batches submitted to the same instance run one at a time in
 * submission order.
 */
package com.huawei.gallery.recycle.app;

import android.content.ContentResolver;
import android.os.Bundle;

import com.android.gallery3d.util.PriorityThreadFactory;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class PasteBatchOperation {
    private static final int MAX_POOL_THREADS = 1;

    private static final int CORE_POOL_THREADS = 1;

    private static final int KEEP_ALIVE_TIME = 10;

    private static final String THREAD_POOL_NAME = "thread-pool-"
            + PasteBatchOperation.class.getSimpleName();

    /**
     * Core and maximum size are both one, so tasks never overlap, and the unbounded queue never
     * rejects work.
     */
    protected final ThreadPoolExecutor mExecutor = new ThreadPoolExecutor(CORE_POOL_THREADS,
            MAX_POOL_THREADS, KEEP_ALIVE_TIME, TimeUnit.SECONDS, new LinkedBlockingQueue<>(),
            new PriorityThreadFactory(THREAD_POOL_NAME, 10));

    /**
     * 提交批量操作
     *
     * @param data       每批数据的编号,传输匹配的文件名
     * @param key        匹配的文件名
     * @param localPath  源文件路径
     */
    public abstract <T> void submitOperation(ContentResolver resolver, Bundle data,
                                             String key, List<T> localPath);
}
