/*
 * Stand-in for the hvi foundation SDK's async task API (com.huawei.hvi.foundation.concurrent
 * .asynctask.IAsyncTask).
 */

package com.huawei.hvi.foundation.concurrent.asynctask;

/**
 * A task submitted to an async task group.
 */
public interface IAsyncTask extends Runnable {
    String name();

    /**
     * Cancels the task if it has not ended.
     */
    void cancel(boolean mayInterruptIfRunning);

    void getDetailInfo(StringBuilder sb);
}
