/*
 * Called when a task of its group ends: it claims the task by swapping -1 into the task's pending
 * count and removes the task from the group only if the previous value was a valid id. Because
 * cancelAllTasks claims tasks through the same swap, each task is handled by only one of the two.
 */
package unnamed;

import com.huawei.hvi.ability.component.asynctask.IAsyncTask;
import com.huawei.hvi.ability.component.asynctask.TaskEventNotify;
import com.huawei.hvi.ability.component.log.Logger;

/**
 * Process after task done .
 */
class TaskEndNotifier2 implements TaskEventNotify {
    final AsyncTaskGroup group;

    /**
     * Constructor.
     *
     * @param group not null
     */
    TaskEndNotifier2(AsyncTaskGroup group) {
        this.group = group;
    }

    @Override
    public void taskEnded(IAsyncTask task) {
        if (task == null) {
            return;
        }

        // Tasks of other types cannot carry the id, so they are ignored.
        if (!(task instanceof ManagedAsyncTask)) {
            return;
        }

        ManagedAsyncTask t = (ManagedAsyncTask) task;
        long taskid = t.getPendingCount().getAndSet(-1L);
        // A negative value means the id was already claimed, so the task is left alone and only a
        // log line is written.
        if (taskid >= 0) {
           group.removeTask(taskid);
            Logger.d(AsyncTaskGroup.TAG,
                 group.groupName + " remove taskId:" + taskid + " taskname:" + task.name());
        } else {
           Logger.d(AsyncTaskGroup.TAG,
                 group.groupName + " remove taskId:" + taskid + " taskname:" + task.name()
                        + " had canceled by other thread.");
        }
    }
}
