/*
 * Removes a finished task from its group's map when the task ends. getAndSet(-1) on the task's id
 * lets only one of end handling and cancellation act: if the id is already negative, the task was
 * cancelled elsewhere and only a log line is written.
 */
package unnamed;

import com.huawei.hvi.foundation.concurrent.asynctask.IAsyncTask;
import com.huawei.hvi.foundation.concurrent.asynctask.TaskEventNotify;
import com.huawei.hvi.foundation.utils.log.Log;

class TaskEndNotifier implements TaskEventNotify {
    final AsyncTaskGroupImpl group;

    TaskEndNotifier(AsyncTaskGroupImpl group) {
        this.group = group;
    }

    @Override
    public void taskEnded(IAsyncTask asyncTask) {
        if (asyncTask == null) {
            return;
        }

        if (!(asyncTask instanceof ManagedAsyncTask2)) {
            return;
        }

        ManagedAsyncTask2 task = (ManagedAsyncTask2) asyncTask;
        long taskid = task.getTaskIdHolder().getAndSet(-1);

        if (taskid >= 0) {
            group.removeTask(taskid);
            Log.d("AsyncTaskGroup", group.groupName + " remove taskId:" + taskid + " taskname:"
                + asyncTask.name());
        } else {
            Log.d("AsyncTaskGroup", group.groupName + " remove taskId:" + taskid + " taskname:"
                + asyncTask.name() + " had canceled by other thread.");
        }
    }
}
