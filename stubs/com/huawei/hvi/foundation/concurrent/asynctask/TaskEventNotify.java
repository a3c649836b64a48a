/*
 * Stand-in for the hvi foundation SDK's async task API (com.huawei.hvi.foundation.concurrent
 * .asynctask.TaskEventNotify).
 */

package com.huawei.hvi.foundation.concurrent.asynctask;

/**
 * Told when a task has run.
 */
public interface TaskEventNotify {
    void taskEnded(IAsyncTask task);
}
