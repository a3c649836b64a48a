/*
 * Task base tied to a Lifecycle: the task is kept in a static map by id until the lifecycle
 * reaches ON_DESTROY. After that, its callbacks find nothing and do nothing. With a lifecycle, the
 * constructor takes the next id, registers an observer for that id, stores the task, and builds
 * innerTask around a TaskDelegate that holds only the id. Each delegate callback looks the task up
 * again and forwards to the matching hook. Without a lifecycle, the id is -1 and the delegate
 * keeps a strong reference instead.
 */
package com.huawei.hvi.foundation.concurrent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.huawei.hvi.foundation.utils.log.Log;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import unnamed.FoundationInnerTask;
import unnamed.FoundationTaskWrapper;

/**
 * Lifecycle AsyncTask，从而在生命周期结束时，内存被回收
 *
 */
public abstract class LifecycleAsyncTask<Params, Progress, Result>
    extends FoundationTaskWrapper<Params, Progress, Result> {
    private static final String TAG = "LifecycleAsyncTask";

    /**
     * Ids start at 0 and rise by one for each task built with a lifecycle. AtomicLong keeps them
     * distinct across threads.
     */
    private static final AtomicLong TASK_ID_COUNTER = new AtomicLong(0);

    /**
     * Holds a strong reference to each registered task, so its id-only delegate can find it. The
     * observer's onDestroy removes the entry.
     */
    private static final ConcurrentHashMap<Long, Object> TASK_CACHE = new ConcurrentHashMap<>();

    private final long taskId;

    /**
     * 传入Lifecycle参数进行强检查
     *
     * @param lifecycle lifecycle生命周期
     */
    public LifecycleAsyncTask(Lifecycle lifecycle) {
        if (lifecycle != null) {
            taskId = TASK_ID_COUNTER.getAndIncrement();
            InnerLifecycleObserver observer = new InnerLifecycleObserver(taskId);
            lifecycle.addObserver(observer);
            // Stored before innerTask is assigned below; lookups by this id find the task from
            // here on.
            TASK_CACHE.put(taskId, this);
            Log.i(TAG, "register task:" + taskId);
        } else {
            taskId = -1;
            Log.i(TAG, "lifecycle is null");
        }

        innerTask = new FoundationInnerTask<>(new TaskDelegate<>(this, lifecycle != null, taskId));
    }

    /**
     * 异步任务回调
     *
     * @see LifecycleAsyncTask.InnerLifecycleObserver
     */
    static class TaskDelegate<Params, Progress, Result>
        implements FoundationInnerTask.FoundationCallback<Params, Progress, Result> {
        private final LifecycleAsyncTask<Params, Progress, Result> task;

        private final long taskId;

        /**
         * With useId the delegate holds no task and depends on TASK_CACHE. Otherwise it keeps the
         * task directly, and taskId is -1.
         */
        TaskDelegate(LifecycleAsyncTask<Params, Progress, Result> task, boolean useId, long taskId) {
            this.taskId = taskId;
            this.task = useId ? null : task;
        }

        @Override
        public Result execute(Params... params) {
            /*
             * 异步任务执行过程中，回调执行的实际逻辑。
             */
            LifecycleAsyncTask<Params, Progress, Result> mTask = task != null ? task
                : (LifecycleAsyncTask<Params, Progress, Result>) TASK_CACHE.get(taskId);
            if (mTask != null) {
                return mTask.onExecute(params);
            }

            return null;
        }

        @Override
        public void preExecute() {
            LifecycleAsyncTask<Params, Progress, Result> mTask = task != null ? task
                : (LifecycleAsyncTask<Params, Progress, Result>) TASK_CACHE.get(taskId);
            if (mTask != null) {
                mTask.onPreExecute();
            }
        }

        @Override
        public void postExecute(Result result) {
            LifecycleAsyncTask<Params, Progress, Result> mTask = task != null ? task
                : (LifecycleAsyncTask<Params, Progress, Result>) TASK_CACHE.get(taskId);
            if (mTask != null) {
                mTask.onPostExecute(result);
            }
        }

        @Override
        public void progressUpdate(Progress... values) {
            LifecycleAsyncTask<Params, Progress, Result> mTask = task != null ? task
                : (LifecycleAsyncTask<Params, Progress, Result>) TASK_CACHE.get(taskId);
            if (mTask != null) {
                mTask.onProgressUpdate(values);
            }
        }

        @Override
        public void callbackResult(Result result) {
            LifecycleAsyncTask<Params, Progress, Result> mTask = task != null ? task
                : (LifecycleAsyncTask<Params, Progress, Result>) TASK_CACHE.get(taskId);
            if (mTask != null) {
                mTask.onCallbackResult(result);
            }
        }
    }

    /**
     * 内部观察者，监听外部传入的Lifecycle的生命周期
     */
    static class InnerLifecycleObserver implements LifecycleObserver {

        private final long taskId;

        /**
         * 使用构造器注入资源
         *
         * @param mTaskId id
         */
        InnerLifecycleObserver(long mTaskId) {
            taskId = mTaskId;
        }

        /**
         * 生命周期销毁时，从缓存中移除任务
         *
         * @see OnLifecycleEvent
         **/
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onDestroy() {
            // Runs on the observed lifecycle's ON_DESTROY. Removing the id drops the cache's
            // reference, so the task can be reclaimed and later callbacks do nothing.
            Log.i(TAG, "remove async task id:" + taskId);
            TASK_CACHE.remove(taskId);
        }
    }
}
