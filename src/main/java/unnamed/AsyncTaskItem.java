/*
 * Wraps a Runnable as a managed asynchronous task that records its creation, start and end times
 * and holds its Future. The atomic taskId also serves as the cancel guard: cancel swaps it to -1,
 * so only the first call forwards the id to the group's scheduleTask. getPendingCount exposes this
 * same counter, and setTimeoutMillis overwrites it. run times the runnable and logs any Exception
 * it throws. Whether or not it throws, run then stamps the end time and tells the optional
 * TaskEventNotify that the task ended.
 */
package unnamed;

import com.huawei.hvi.ability.component.asynctask.TaskEventNotify;
import com.huawei.hvi.ability.component.log.Logger;

import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;

class AsyncTaskItem implements ManagedAsyncTask {
    /**
     * Holds the id given to the constructor; -1 marks a task whose id has already been handed to
     * the group by cancel.
     */
    private AtomicLong taskId = new AtomicLong(-1);

    private Runnable runnable;

    private String taskName;

    /**
     * volatile so a Future stored by one thread is visible to another thread calling getFuture.
     */
    private volatile Future future;

    private AsyncTaskGroupHandle group;

    private long createTime;

    private long beginTime;

    private long endTime;

    private TaskEventNotify eventNotify;

    /**
     * createTime is stamped here, while beginTime and endTime are set only by run or
     * recordBeginTime, so they show 0 in getDetailInfo for a task that never ran.
     */
    AsyncTaskItem(Runnable r, long taskId, String taskName, AsyncTaskGroupHandle group) {
        this.runnable = r;
        this.taskId.set(taskId);
        this.taskName = taskName;
        this.group = group;
        this.createTime = System.currentTimeMillis();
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
        return taskName;
    }

    @Override
    public void cancel(boolean mayInterruptIfRunning) {
        if (group != null) {
            // getAndSet checks and clears in one atomic step: of two concurrent cancels, one sees
            // the id and the other sees -1, so the group is told at most once.
            long id = taskId.getAndSet(-1);
            if (id >= 0) {
                group.scheduleTask(id, mayInterruptIfRunning);
            }
        }
    }

    @Override
    public void getDetailInfo(StringBuilder sb) {
        sb.append(" taskid:").append(taskId.get());
        sb.append(" taskname:").append(taskName);
        sb.append(" createtime:").append(createTime).append("(ms)");
        sb.append(" begintime:").append(beginTime).append("(ms)");
        sb.append(" endtime:").append(endTime).append("(ms)");
        sb.append('\n');
    }

    @Override
    public void setTimeoutMillis(long timeoutMillis) {
        taskId.set(timeoutMillis);
    }

    @Override
    public AtomicLong getPendingCount() {
        return taskId;
    }

    @Override
    public void setEventNotify(TaskEventNotify eventNotify) {
        this.eventNotify = eventNotify;
    }

    @Override
    public void run() {
        // Read before running so the log line still carries the id if cancel resets it to -1
        // during the run.
        long id = taskId.get();
        recordBeginTime();
        try {
            if (runnable != null) {
                runnable.run();
            }
        } catch (Exception e) {
            Logger.e("AsyncTask", "run taskId:" + id + " taskname:" + taskName + " exception:"
                    + e);
        } finally {
            // The finally block also runs for Errors, which the catch does not take, so the end
            // time and taskEnded notification still happen.
            endTime = System.currentTimeMillis();
            notifyTaskEnded();
        }
    }

    public void recordBeginTime() {
        beginTime = System.currentTimeMillis();
    }

    public void notifyTaskEnded() {
        if (eventNotify != null) {
            eventNotify.taskEnded(this);
        }
    }
}
