/*
 * Wraps a Runnable as a group task: run records begin and end times, logs any Exception the
 * Runnable throws, and calls the notifier chain in a finally block. Its AtomicLong id is shared
 * with the group, which uses -1 to mean the task is no longer tracked.
 */
package unnamed;

import com.huawei.hvi.foundation.concurrent.asynctask.TaskEventNotify;
import com.huawei.hvi.foundation.utils.log.Log;

import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;

class AsyncTaskImpl implements ManagedAsyncTask2 {
    private TaskEventNotify notifier;

    private Runnable runnable;

    private String taskName;

    private long createTime;

    private long beginTime;

    private long endTime;

    /**
     * Starts at -1; the group sets a real id once one is reserved, and end handling or cancel sets
     * it back to -1.
     */
    private AtomicLong taskId = new AtomicLong(-1);

    private ManagedAsyncTaskGroup group;

    /**
     * volatile because the submitting thread sets it after the executor may already be running
     * this task on another thread.
     */
    private volatile Future future;

    AsyncTaskImpl(Runnable runnable, long taskid, String name, ManagedAsyncTaskGroup group) {
        this.runnable = runnable;

        this.taskId.set(taskid);
        this.taskName = name;
        this.group = group;

        createTime = System.currentTimeMillis();
    }

    @Override
    public Future getFuture() {
        return future;
    }

    @Override
    public void setFuture(Future future) {
        this.future = future;
    }

    @Override
    public String name() {
        return this.taskName;
    }

    /**
     * getAndSet(-1) lets only one caller forward the cancel; a second call, or a call after the
     * task ended, sees -1 and does nothing.
     */
    @Override
    public void cancel(boolean mayInterruptIfRunning) {
        if (group != null) {
            long id = taskId.getAndSet(-1);
            if (id >= 0) {
                group.cancelTask(id, mayInterruptIfRunning);
            }
        }
    }

    @Override
    public void getDetailInfo(StringBuilder buffer) {
        buffer.append(" taskid:").append(taskId.get());
        buffer.append(" taskname:").append(taskName);
        buffer.append(" createtime:").append(createTime).append("(ms)");
        buffer.append(" begintime:").append(beginTime).append("(ms)");
        buffer.append(" endtime:").append(endTime).append("(ms)");
        buffer.append('\n');
    }

    @Override
    public void setTaskId(long taskid) {
        this.taskId.set(taskid);
    }

    @Override
    public AtomicLong getTaskIdHolder() {
        return taskId;
    }

    @Override
    public void setNotifier(TaskEventNotify notifier) {
        this.notifier = notifier;
    }

    @Override
    public void run() {
        long id = taskId.get();
        markBegin();
        try {
            if (runnable != null) {
                runnable.run();
            }
        } catch (Exception expr) {
            Log.e("AsyncTask", "run taskId:" + id + " taskname:" + taskName
                + " exception:"
                + expr);
        } finally {
            endTime = System.currentTimeMillis();
            // Runs on both normal and exceptional completion, so the group drops the task either
            // way.
            notifyEnded();
        }
    }

    public void markBegin() {
        beginTime = System.currentTimeMillis();
    }

    public void notifyEnded() {
        // Read once into a local so a concurrent setNotifier cannot change it between the null
        // check and the call.
        TaskEventNotify notify = this.notifier;
        if (notify != null) {
            notify.taskEnded(this);
        }
    }
}
