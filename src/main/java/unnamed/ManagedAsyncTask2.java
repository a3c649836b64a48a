/*
 * Adds the hooks a group needs on a task: a shared id holder, the executor's Future, and the
 * notifier called when the task ends.
 */
package unnamed;

import com.huawei.hvi.foundation.concurrent.asynctask.IAsyncTask;
import com.huawei.hvi.foundation.concurrent.asynctask.TaskEventNotify;

import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;

interface ManagedAsyncTask2 extends IAsyncTask {
    void setTaskId(long id);

    AtomicLong getTaskIdHolder();

    void setFuture(Future future);

    Future getFuture();

    void setNotifier(TaskEventNotify notifier);
}
