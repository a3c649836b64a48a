/*
 * Fans one taskEnded call out to a growing list of notifiers, so a task can report its end to more
 * than one listener.
 */
package unnamed;

import com.huawei.hvi.ability.component.asynctask.IAsyncTask;
import com.huawei.hvi.ability.component.asynctask.TaskEventNotify;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells several notifiers, in the order they were added, that a task ended.
 */
class TaskNotifyWrapper implements TaskEventNotify {
    /**
     * The copy-on-write list lets taskEnded iterate over a snapshot while another thread adds a
     * notifier, with no lock and no ConcurrentModificationException.
     */
    private final List<TaskEventNotify> notifies = new CopyOnWriteArrayList<>();

    TaskNotifyWrapper(TaskEventNotify first) {
        addNotify(first);
    }

    /**
     * Null is skipped, so the loop never calls through null; the same notifier added twice is told
     * twice.
     */
    void addNotify(TaskEventNotify notify) {
        if (notify != null) {
            notifies.add(notify);
        }
    }

    @Override
    public void taskEnded(IAsyncTask task) {
        for (TaskEventNotify notify : notifies) {
            notify.taskEnded(task);
        }
    }
}
