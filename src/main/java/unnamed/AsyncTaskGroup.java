/*
 * Runs Runnables on an ExecutorService as a named group and tracks each live task in a concurrent
 * map keyed by an id drawn from taskIdGenerator. submit wraps the caller's notifier together with
 * the shared TaskEndNotifier2, registers the task under a free id, then hands it to the executor
 * and keeps the returned Future so the task can be cancelled. The id is read back through the
 * task's getPendingCount(), and both TaskEndNotifier2 and cancelAllTasks swap -1 into it, so only
 * one of them acts on a given task. Once close or cancelAllTasks flips isOpen to false, submit
 * refuses all new work.
 */
package unnamed;

import com.huawei.hvi.ability.component.asynctask.IAsyncTask;
import com.huawei.hvi.ability.component.asynctask.TaskEventNotify;
import com.huawei.hvi.ability.component.log.Logger;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * task group
 */
class AsyncTaskGroup implements AsyncTaskGroupHandle {
    static final String TAG = "AsyncTaskGroup";
    private long groupId;
    String groupName;
    private ExecutorService executor;
    /**
     * Flips from true to false once; close and cancelAllTasks both use compareAndSet on it, so the
     * teardown runs only for the first caller.
     */
    private AtomicBoolean isOpen = new AtomicBoolean(true);
    private FrameSeekable groupManager;
    /**
     * One group-wide notifier that createTask puts into every task's TaskNotifyWrapper, so each
     * task end is routed back to this group.
     */
    private TaskEventNotify taskEventNotify = new TaskEndNotifier2(this);
    /**
     * submit applies the limit only when the value is above zero, so 0 also means no limit.
     */
    private volatile long maxTaskNum = -1;// -1不限制
    private TaskFactory taskFactory;

    /**
     * <p>
     * map of all alive task<br>
     * task id as key, task as value<br>
     * when task done, task group will remove it
     */
    final Map<Long, ManagedAsyncTask> tasks = new ConcurrentHashMap<Long, ManagedAsyncTask>(10); // SUPPRESS CHECKSTYLE
    /**
     * Source of candidate ids for nextTaskId; it is shared by all tasks of this group.
     */
    private AtomicLong taskIdGenerator = new AtomicLong(0);

    AsyncTaskGroup(long groupId, String groupName, ExecutorService executor, FrameSeekable groupManager,
            TaskFactory taskFactory) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.executor = executor;
        this.groupManager = groupManager;
        this.taskFactory = taskFactory;
    }

    /**
     * Despite its name, this only cancels the task registered under taskId.
     */
    @Override
    public void scheduleTask(long taskId, boolean mayInterruptIfRunning) {
        cancelTaskById(taskId, mayInterruptIfRunning);
    }

    /**
     * Does nothing for an unknown id; the task leaves the map only when it has a Future, so a task
     * without one stays registered.
     */
    private void cancelTaskById(long taskId, boolean mayInterruptIfRunning) {
        ManagedAsyncTask task = tasks.get(taskId);
        if (task == null) {
            return;
        }

        // createTask passes the task id through this same setter, and here the value becomes -1
        // before the Future is cancelled.
        task.setTimeoutMillis(-1L);
        Future<?> future = task.getFuture();
        if (future != null) {
            future.cancel(mayInterruptIfRunning);
            tasks.remove(taskId);
            Logger.d(TAG, groupId + " cancel async task:" + taskId + " succeed.");
        } else {
            Logger.e(TAG, groupId + " cancel async task:" + taskId + " can not get future, proc failed!");
        }
    }

    /**
     * <br>
     * when task done, task will call this , so don't cancel it
     *
     * @param taskId not null
     */
    void removeTask(long taskId) {
        // Called through TaskEndNotifier2 after a task finishes; it only drops the map entry and
        // never touches the Future.
        IAsyncTask task = tasks.remove(taskId);
        if (task != null) {
            Logger.d(TAG, groupName + " remove async task:" + taskId + " succeed.");
        } else {
            Logger.d(TAG, groupName + " remove async task:" + taskId + " can not find it!");
        }
    }

    @Override
    public void cancelAllTasks() {
        // Closes the group without interrupting running tasks; unlike close, it does not report
        // groupId to groupManager.
        if (isOpen.compareAndSet(true, false)) {
            cancelAllTasks(false);
        }
    }

    @Override
    public String name() {
        return groupName;
    }

    @Override
    public IAsyncTask submit(Runnable task) {
        return submit(task, "anonymous");
    }

    /**
     * create new task
     *
     * @param runnable  not null
     * @param name      not null
     * @param taskNotify task end notifier
     * @return new task
     */
    private ManagedAsyncTask createTask(Runnable runnable, String name, TaskEventNotify taskNotify) {
        // The group notifier is always added first, and the caller's notifier is added only when
        // it is not null.
        TaskNotifyWrapper notify = new TaskNotifyWrapper(this.taskEventNotify);
        if (taskNotify != null) {
            notify.addNotify(taskNotify);
        }

        ManagedAsyncTask task = taskFactory.newTask(runnable, -1L, name, this);
        long taskId = nextTaskId();
        // put returns the task already stored under that id, if any; that entry is put back and a
        // new id is tried, so another thread's registration is never overwritten.
        while (true) {
            task.setTimeoutMillis(taskId);
            ManagedAsyncTask t = tasks.put(taskId, task);
            if (t == null) {
                break;
            } else {
                tasks.put(taskId, t);
                taskId = nextTaskId();
            }
        }
        task.setEventNotify(notify);
        return task;
    }

    @Override
    public IAsyncTask submit(Runnable task, String name) {
        return submit(task, name, null);
    }

    @Override
    public IAsyncTask submit(Runnable task, TaskEventNotify notify) {
        return submit(task, "anonymous", notify);
    }

    @Override
    public IAsyncTask submit(Runnable task, String name, TaskEventNotify notify) {
        // Returns null instead of a task both when the group is closed and when the limit is
        // reached.
        if (!isOpen.get()) {
            Logger.e(TAG, groupName + " submit frobidden, because of task group closed.");
            return null;
        }

        // Example: with the limit at 3 and 3 tasks alive, tasks.size() is 3, so the new task is
        // refused.
        if (maxTaskNum > 0 && maxTaskNum <= tasks.size()) {
            Logger.e(TAG, "groupName + submit forbidden because of task group maxlimit.");
            return null;
        }

        ManagedAsyncTask t = createTask(task, name, notify);

        boolean isSubmitSucceed = false;
        Future<?> future = null;
        // The id is read back from the task that createTask registered, for logging and for
        // removal on failure.
        long taskId = t.getPendingCount().get();
        try {
            future = executor.submit(t);
            t.setFuture(future);
            isSubmitSucceed = future != null;
        } catch (RejectedExecutionException e) {
            isSubmitSucceed = false;
            Logger.e(TAG, groupName + " submit " + name + " taskid:" + taskId + "  rejected!" + e);
        } finally {
            // Logging depends only on whether a Future exists, so a rejected submit logs both the
            // rejection and the failure.
            if (future != null) {
                Logger.d(TAG, groupName + " submit " + name + " taskid:" + taskId + " task succeed.");
            } else {
                Logger.e(TAG, groupName + " submit " + name + " taskid:" + taskId + " task failed!");
            }
        }

        // A task the executor did not accept is removed from the map, but it is still returned to
        // the caller.
        if (!isSubmitSucceed) {
            tasks.remove(t.getPendingCount().get());
        }

        return t;
    }

    /**
     * cancel all task in this group
     */
    private void cancelAllTasks(boolean mayInterruptIfRunning) {
        Iterator<Entry<Long, ManagedAsyncTask>> it = tasks.entrySet().iterator();
        while (it.hasNext()) {
            Entry<Long, ManagedAsyncTask> entry = it.next();
            long taskId = entry.getKey();
            ManagedAsyncTask task = entry.getValue();

            // Claims the task by swapping in -1; a negative previous value means TaskEndNotifier2
            // or another cancel already claimed it.
            long cancelStatus = task.getPendingCount().getAndSet(-1L);
            if (cancelStatus < 0) { // this task had already ended or been canceled
                continue;
            }

            Future<?> future = task.getFuture();
            if (future != null) {
                Logger.d(TAG, groupName + " cancelAllTask for taskid:" + taskId);
                future.cancel(mayInterruptIfRunning);
            } else {
                Logger.e(TAG, groupName + " cancelAllTask failed, can not get future for taskid:" + taskId);
            }
        }

        // Every entry is dropped, including those without a Future and those that were skipped
        // above.
        tasks.clear();
        Logger.d(TAG, groupName + "cancelAllTask finished!");
    }

    @Override
    public void close(boolean mayInterruptIfRunning) {
        // Only the first close cancels the tasks and passes groupId to
        // groupManager.seekToPosition.
        if (isOpen.compareAndSet(true, false)) {
            cancelAllTasks(mayInterruptIfRunning);
            groupManager.seekToPosition(groupId);
        }
    }

    @Override
    public boolean isClosed() {
        return !isOpen.get();
    }

    @Override
    public int getAsyncTaskNum() {
        return tasks.size();
    }

    @Override
    public void setMaxAsyncTaskNum(int maxTaskNum) {
        // The int is widened into the volatile long, so the new limit is seen by the next submit
        // on any thread.
        this.maxTaskNum = maxTaskNum;
    }

    @Override
    public void setExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    /**
     * <br>
     * Please tasks operate a snap short, there may be other thread modify tasks at same time
     *
     * @param sb not null
     */
    @Override
    public void getDetailInfo(StringBuilder sb) {
        sb.append("groupid:").append(groupId);
        sb.append(" groupname:").append(groupName);
        sb.append(" tasknum:").append(tasks.size());
        sb.append('\n');

        // ConcurrentHashMap iterators are weakly consistent, so the listed tasks may differ from
        // the count printed just above.
        Iterator<Entry<Long, ManagedAsyncTask>> iter = tasks.entrySet().iterator();
        while (iter.hasNext()) {
            Entry<Long, ManagedAsyncTask> entry = iter.next();
            ManagedAsyncTask task = entry.getValue();
            task.getDetailInfo(sb);
        }
    }

    /**
     * Asks IdAllocator for an id from taskIdGenerator below Long.MAX_VALUE, and
     * NotRegisteredPredicate refuses ids that are already keys of tasks.
     */
    private long nextTaskId() {
        return IdAllocator.nextAvailableId(taskIdGenerator, Long.MAX_VALUE, new NotRegisteredPredicate(this));
    }
}
