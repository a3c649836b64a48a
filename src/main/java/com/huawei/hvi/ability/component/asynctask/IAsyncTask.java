package com.huawei.hvi.ability.component.asynctask;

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
