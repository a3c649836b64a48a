/*
 * Tracks the tasks of one named group in a map keyed by task id, submits each task to an executor,
 * and drops it from the map when it ends, is cancelled or cannot be submitted. submit reserves a
 * fresh id for a new task, links the caller's notifier after the group's own end notifier, then
 * stores the executor's Future on the task. Ending and cancelling set the task's AtomicLong id to
 * -1, which tells the end notifier and cancelAllTasks that the task was already handled. Once
 * shutdown or close flips the open flag, submissions return null, pending tasks are cancelled and
 * the map is cleared.
 */
package unnamed;

import com.huawei.hvi.foundation.concurrent.asynctask.IAsyncTask;
import com.huawei.hvi.foundation.concurrent.asynctask.TaskEventNotify;
import com.huawei.hvi.foundation.utils.log.Log;

import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

class AsyncTaskGroupImpl implements ManagedAsyncTaskGroup {
    private long groupId;

    private ExecutorService executor;

    /**
     * Starts true; compareAndSet in shutdown and close makes the cancel work run once, even if
     * both are called or are called from two threads.
     */
    private AtomicBoolean open = new AtomicBoolean(true);

    String groupName;

    private AsyncTaskFactory factory;

    /**
     * Cursor for IdGenerator; starts at 0, so the first task of a fresh group normally gets id 0.
     */
    private AtomicLong nextTaskId;

    private TaskGroupService groupService;

    /**
     * Shared by every task of this group; when a task ends it removes that task from tasks.
     */
    private TaskEventNotify taskEventNotify = new TaskEndNotifier(this);

    /**
     * Zero or below means no limit; volatile because setMaxAsyncTaskNum and submit may run on
     * different threads.
     */
    private volatile long maxTaskNum = -1;

    /**
     * Read directly by TaskIdAvailableCheck to decide whether an id is free; holds tasks from id
     * reservation until they end, are cancelled or fail to submit.
     */
    final Map<Long, ManagedAsyncTask2> tasks = new ConcurrentHashMap<Long, ManagedAsyncTask2>(10);

    AsyncTaskGroupImpl(long groupId, String groupName, ExecutorService executor,
        TaskGroupService service, AsyncTaskFactory factory) {
        nextTaskId = new AtomicLong(0);
        this.groupId = groupId;
        this.groupName = groupName;
        this.executor = executor;
        this.groupService = service;
        this.factory = factory;
    }

    @Override
    public void cancelTask(final long taskid, boolean mayInterruptIfRunning) {
        cancelTaskInternal(taskid, mayInterruptIfRunning);
    }

    /**
     * Does nothing for an unknown id; otherwise cancels the Future and removes the entry.
     */
    private void cancelTaskInternal(final long taskid, boolean mayInterruptIfRunning) {
        ManagedAsyncTask2 asyncTask = tasks.get(taskid);
        if (asyncTask == null) {
            return;
        }
        // Setting -1 first makes a later TaskEndNotifier or cancelAllTasks treat this task as
        // already handled.
        asyncTask.setTaskId(-1);

        Future future = asyncTask.getFuture();

        if (future != null) {
            future.cancel(mayInterruptIfRunning);

            tasks.remove(taskid);
            Log.d("AsyncTaskGroup", this.groupId + " cancel async task:" + taskid + " succeed.");
        } else {
            Log.e("AsyncTaskGroup", this.groupId + " cancel async task:" + taskid
                + " can not get future, proc failed!");
        }
    }

    /**
     * Called by TaskEndNotifier after it has claimed the id; an absent id is only logged.
     */
    public void removeTask(long taskid) {
        IAsyncTask asyncTask = tasks.remove(taskid);
        if (asyncTask != null) {
            Log.d("AsyncTaskGroup", this.groupName + " remove async task:" + taskid + " succeed.");
        } else {
            Log.d("AsyncTaskGroup", this.groupName + " remove async task:" + taskid
                + " can not find it!");
        }
    }

    @Override
    public void shutdown() {
        if (open.compareAndSet(true, false)) {
            cancelAllTasks(false);
        }
    }

    @Override
    public String name() {
        return groupName;
    }

    @Override
    public IAsyncTask submit(Runnable runnable) {
        return submit(runnable, "anonymous");
    }

    /**
     * Registers the task under a free id before it is submitted, so cancel and
     * TaskIdAvailableCheck can see it; the notifier is attached only once the id is reserved.
     */
    private ManagedAsyncTask2 createTask(Runnable runnable, String name, TaskEventNotify notify) {

        TaskEventNotifyChain taskEventNotifyChain = new TaskEventNotifyChain(taskEventNotify);

        if (notify != null) {
            taskEventNotifyChain.setNext(notify);
        }

        // -1 is a placeholder until the loop below reserves a real id.
        ManagedAsyncTask2 asyncTask = factory.createTask(runnable, -1, name, this);

        while (true) {
            long taskid = nextTaskId();
            asyncTask.setTaskId(taskid);

            // put returns the previous occupant; null means the id is now held by this task.
            ManagedAsyncTask2 asyncTask2 = tasks.put(taskid, asyncTask);

            if (asyncTask2 == null) {
                asyncTask.setNotifier(taskEventNotifyChain);
                return asyncTask;
            }
            // Id was taken meanwhile: restore the previous task and try another id.
            tasks.put(taskid, asyncTask2);
        }
    }

    @Override
    public IAsyncTask submit(Runnable runnable, String name) {
        return submit(runnable, name, null);
    }

    @Override
    public IAsyncTask submit(Runnable runnable, TaskEventNotify notify) {
        return submit(runnable, "anonymous", notify);
    }

    @Override
    public IAsyncTask submit(Runnable runnable, String name, TaskEventNotify notify) {
        // A closed group returns null instead of a task, so callers must check the result.
        if (!open.get()) {
            Log.e("AsyncTaskGroup", this.groupName + " submit frobidden, because of task group closed.");
            return null;
        }

        // Example: with a limit of 3 and 3 entries in tasks, 3 > 3 is false and null is returned;
        // a limit of 0 or -1 never blocks.
        if (maxTaskNum <= 0 || maxTaskNum > tasks.size()) {
            boolean succeed = false;
            Future future = null;
            ManagedAsyncTask2 asyncTask = createTask(runnable, name, notify);

            // Captured before submitting because the task may run, end and reset its id to -1
            // before the log lines below.
            long taskid = asyncTask.getTaskIdHolder().get();
            try {
                // The task can start, and even end, on another thread before setFuture runs, so
                // getFuture may briefly return null.
                future = executor.submit(asyncTask);
                asyncTask.setFuture(future);
            } catch (RejectedExecutionException expr) {
                Log.e("AsyncTaskGroup", this.groupName + " submit " + name + " taskid:" + taskid
                    + "  rejected!"
                    + expr);
            } finally {
                if (future != null) {
                    Log.d("AsyncTaskGroup", this.groupName + " submit " + name + " taskid:" + taskid
                        + " task succeed.");
                    succeed = true;
                } else {
                    Log.e("AsyncTaskGroup", this.groupName + " submit " + name + " taskid:" + taskid
                        + " task failed!");
                    succeed = false;
                }
            }

            // A rejected task is removed from tasks but is still returned, without a Future.
            if (!succeed) {
                tasks.remove(asyncTask.getTaskIdHolder().get());
            }

            return asyncTask;
        } else {
            Log.e("AsyncTaskGroup", "groupName + submit forbidden because of task group maxlimit.");
            return null;
        }
    }

    /**
     * getAndSet(-1) claims each task, so one that already ended or was cancelled, and so holds -1,
     * is skipped; the map is cleared afterwards, including entries whose Future was missing.
     */
    private void cancelAllTasks(boolean mayInterruptIfRunning) {
        for (Entry<Long, ManagedAsyncTask2> task : tasks.entrySet()) {
            long taskid = task.getKey();
            ManagedAsyncTask2 asyncTask = task.getValue();
            if (asyncTask.getTaskIdHolder().getAndSet(-1) < 0) {
                continue;
            }

            Future future = asyncTask.getFuture();
            if (future != null) {
                Log.d("AsyncTaskGroup", this.groupName + " cancelAllTask for taskid:" + taskid);
                future.cancel(mayInterruptIfRunning);
            } else {
                Log.e("AsyncTaskGroup", this.groupName + " cancelAllTask failed, can not get future for taskid:"
                    + taskid);
            }
        }
        tasks.clear();

        Log.d("AsyncTaskGroup", this.groupName + "cancelAllTask finished!");
    }

    @Override
    public void close(boolean mayInterruptIfRunning) {
        // Unlike shutdown, also removes the group from its service, so the service's name lookup
        // no longer returns it.
        if (open.compareAndSet(true, false)) {

            cancelAllTasks(mayInterruptIfRunning);

            groupService.removeTaskGroup(groupId);
        }
    }

    @Override
    public boolean isClosed() {
        return !open.get();
    }

    @Override
    public int getAsyncTaskNum() {
        return tasks.size();
    }

    @Override
    public void setMaxAsyncTaskNum(int num) {
        // Takes effect on the next submit; tasks already in the map stay when the limit drops
        // below their count.
        this.maxTaskNum = num;
    }

    /**
     * Scans upward from the last issued id, skips ids still in tasks and wraps to 0 at
     * Long.MAX_VALUE.
     */
    private long nextTaskId() {
        return IdGenerator.generateId(nextTaskId, Long.MAX_VALUE,
            new TaskIdAvailableCheck(this));
    }

    @Override
    public void setExecutor(ExecutorService executor) {
        // Only later submissions use the new executor; tasks already submitted keep their Futures.
        this.executor = executor;
    }

    @Override
    public void getDetailInfo(StringBuilder buffer) {
        // Writes one header line, then each task appends its own line.
        buffer.append("groupid:").append(groupId);
        buffer.append(" groupname:").append(groupName);
        buffer.append(" tasknum:").append(tasks.size());
        buffer.append('\n');

        for (Entry<Long, ManagedAsyncTask2> tasksInfo : tasks.entrySet()) {
            ManagedAsyncTask2 managedTask = tasksInfo.getValue();
            managedTask.getDetailInfo(buffer);
        }
    }
}
