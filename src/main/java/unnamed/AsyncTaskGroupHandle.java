/*
 * Extends the async task group interface with calls to cancel every task and to schedule a task
 * with a timeout.
 */
package unnamed;

import com.huawei.hvi.ability.component.asynctask.IAsyncTaskGroup;

interface AsyncTaskGroupHandle extends IAsyncTaskGroup {

    void cancelAllTasks();

    void scheduleTask(long timeoutMillis, boolean shutdownIfPending);
}
