package com.huawei.hvi.ability.component.asynctask;

/**
 * Told when a task has run.
 */
public interface TaskEventNotify {
    void taskEnded(IAsyncTask task);
}
