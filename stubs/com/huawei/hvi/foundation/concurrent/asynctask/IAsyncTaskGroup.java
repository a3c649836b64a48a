/*
 * Stand-in for the hvi foundation SDK's async task API (com.huawei.hvi.foundation.concurrent
 * .asynctask.IAsyncTaskGroup).
 */

package com.huawei.hvi.foundation.concurrent.asynctask;

import java.util.concurrent.ExecutorService;

/**
 * A named group of async tasks sharing one executor. A closed group takes no more tasks; submit
 * then returns null.
 */
public interface IAsyncTaskGroup {
    String name();

    IAsyncTask submit(Runnable task);

    IAsyncTask submit(Runnable task, String name);

    IAsyncTask submit(Runnable task, TaskEventNotify notify);

    IAsyncTask submit(Runnable task, String name, TaskEventNotify notify);

    void close(boolean mayInterruptIfRunning);

    boolean isClosed();

    int getAsyncTaskNum();

    /**
     * 0 or less means no limit.
     */
    void setMaxAsyncTaskNum(int maxTaskNum);

    void setExecutor(ExecutorService executor);

    void getDetailInfo(StringBuilder sb);
}
