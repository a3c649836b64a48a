package unnamed;

import com.huawei.hvi.foundation.concurrent.asynctask.IAsyncTask;
import com.huawei.hvi.foundation.concurrent.asynctask.TaskEventNotify;

/**
 * Tells its own notifier that a task ended, then the next one if set.
 */
class TaskEventNotifyChain implements TaskEventNotify {
    private final TaskEventNotify current;

    private TaskEventNotify next;

    TaskEventNotifyChain(TaskEventNotify current) {
        this.current = current;
    }

    void setNext(TaskEventNotify next) {
        this.next = next;
    }

    @Override
    public void taskEnded(IAsyncTask task) {
        if (current != null) {
            current.taskEnded(task);
        }
        if (next != null) {
            next.taskEnded(task);
        }
    }
}
