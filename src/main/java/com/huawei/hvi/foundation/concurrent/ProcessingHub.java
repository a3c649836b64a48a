/*
 * Runs several asynchronous tasks and then hands a shared context to onProcess through an internal
 * ConditionTask. submitTask queues each task with its arguments and registers a condition named by
 * the task's id, so every task must be submitted before start is called. start submits all queued
 * tasks and empties the queue. Each task reports completion through notifyTaskFinish, which
 * matches its condition. The tasks read the same context that onProcess receives, through
 * getHubContext.
 */
package com.huawei.hvi.foundation.concurrent;

import com.huawei.hvi.foundation.utils.log.Log;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * a processing center which run several async task and combine their results to continue a new task
 * must be thread-safe
 */
public abstract class ProcessingHub<ContextType> {
    private static final String TAG = "ProcessingHub";

    private final ConcurrentLinkedQueue<TaskWrapper> taskWrappers = new ConcurrentLinkedQueue<>();

    /**
     * The ConditionTask owns the context and supplies it to both the tasks and onProcess, while
     * its hooks delegate to the hub's two abstract methods.
     */
    final ConditionTask<ContextType> conditionTask = new ConditionTask<ContextType>() {
        @Override
        protected ContextType onInstantiateContext() {
            return ProcessingHub.this.onInstantiateContext();
        }


        @Override
        protected void onExecute(ContextType ctx) {
            ProcessingHub.this.onProcess(ProcessingHub.this.conditionTask.getHubContext());
        }
    };


    public ProcessingHub submitTask(AsyncTaskBaseForHub<ContextType> task, Object... args) {
        TaskWrapper<ContextType> wrapper = TaskWrapper.wrap(task, args);
        taskWrappers.add(wrapper);
        // The condition key is the task id as text, so it must equal the key that taskFinished
        // later builds from the same id.
        conditionTask.registerCondition(String.valueOf(task.taskId));
        return this;
    }


    public void start() {
        Iterator<TaskWrapper> iter = taskWrappers.iterator();
        while (iter.hasNext()) {
            TaskWrapper wrapper = iter.next();
            Log.i(TAG, "start to execute task:" + wrapper.task.taskId);
            wrapper.task.submit(wrapper.args);
        }

        // Clearing after submission means a later start call will not resubmit tasks that are
        // already running.
        taskWrappers.clear();
    }

    private void taskFinished(int taskId) {
        conditionTask.matchCondition(String.valueOf(taskId));
    }

    protected abstract ContextType onInstantiateContext();

    protected abstract void onProcess(ContextType ctx);


    public static abstract class AsyncTaskBaseForHub<CtxType> extends AsyncTaskBase<Object, Object, Object> {
        /**
         * The counter is static, so ids are unique across all hubs in the process and start at 1,
         * which keeps condition keys distinct.
         */
        private static final AtomicInteger TASK_INDEX = new AtomicInteger(1);
        private final int taskId;
        private final ProcessingHub<CtxType> taskHub;

        public AsyncTaskBaseForHub(ProcessingHub<CtxType> taskHub) {
            this.taskHub = taskHub;
            this.taskId = TASK_INDEX.getAndIncrement();
        }

        protected CtxType getHubContext() {
            return this.taskHub.conditionTask.getHubContext();
        }

        protected void notifyTaskFinish() {
            Log.i(TAG, "Task finished:" + taskId);
            taskHub.taskFinished(taskId);
        }
    }

    static class TaskWrapper<ContextType> {
        AsyncTaskBaseForHub<ContextType> task;
        Object[] args;

        private TaskWrapper() {
        }

        static <CtxType> TaskWrapper wrap(AsyncTaskBaseForHub<CtxType> task, Object... args) {
            TaskWrapper<CtxType> ret = new TaskWrapper<>();
            ret.args = args;
            ret.task = task;
            return ret;
        }
    }
}
