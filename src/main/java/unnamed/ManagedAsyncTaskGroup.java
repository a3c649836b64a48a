/*
 * Extends the public group interface with cancellation by task id, used by tasks, and shutdown,
 * used by the service.
 */
package unnamed;

import com.huawei.hvi.foundation.concurrent.asynctask.IAsyncTaskGroup;

interface ManagedAsyncTaskGroup extends IAsyncTaskGroup {
    void cancelTask(long taskid, boolean mayInterruptIfRunning);

    void shutdown();
}
