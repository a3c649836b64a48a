/*
 * Extends an async task with setters and getters for its Future, an event notifier and a timeout
 * in milliseconds, plus an AtomicLong pending count.
 */
package unnamed;

import com.huawei.hvi.ability.component.asynctask.IAsyncTask;
import com.huawei.hvi.ability.component.asynctask.TaskEventNotify;

import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;

interface ManagedAsyncTask extends IAsyncTask {

    void setFuture(Future future);

    void setEventNotify(TaskEventNotify aNotify);

    void setTimeoutMillis(long aTimeoutMillis);

    AtomicLong getPendingCount();

    Future getFuture();
}
