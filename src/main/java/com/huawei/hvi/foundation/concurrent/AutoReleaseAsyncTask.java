/*
 * Task base whose callbacks reach the task only through a weak reference when a holder is given.
 * The constructor deposits the task in the holder and builds the inherited innerTask around a
 * TaskCallbacks. Each callback looks up the task, weak or strong, and forwards to onExecute,
 * onPreExecute, onPostExecute, onProgressUpdate or onCallbackResult. It does nothing once the task
 * is gone.
 */
package com.huawei.hvi.foundation.concurrent;

import com.huawei.hvi.foundation.utils.log.Log;

import java.lang.ref.WeakReference;

import unnamed.FoundationInnerTask;
import unnamed.FoundationTaskWrapper;

/**
 * <自动释放内存异步任务作业.
 *
 */

public abstract class AutoReleaseAsyncTask<Params, Progress, Result>
    extends FoundationTaskWrapper<Params, Progress, Result> {

    private static final String TAG = "AutoReleaseAsyncTask";

    /**
     * 异步任务本身内存自释放的需要
     *
     * @param holder holder
     */
    public AutoReleaseAsyncTask(AutoReleaseNestedHolder holder) {
        if (holder != null) {
            holder.deposit(this);
        } else {
            Log.i(TAG, "deposit holder is null");
        }

        // Weak mode is on only when a holder was given. Without one, the callbacks keep a strong
        // reference, so the task stays reachable as long as innerTask does.
        innerTask = new FoundationInnerTask<>(new TaskCallbacks<>(this, holder != null));
    }

    /**
     * 异步任务回调
     *
     */
    static class TaskCallbacks<Params, Progress, Result> implements FoundationInnerTask.FoundationCallback<Params,
        Progress, Result> {

        private final WeakReference<AutoReleaseAsyncTask<Params, Progress, Result>> taskRef;

        private final AutoReleaseAsyncTask<Params, Progress, Result> task;

        /**
         * Exactly one of taskRef and task is non-null, chosen by weak.
         */
        TaskCallbacks(AutoReleaseAsyncTask<Params, Progress, Result> task, boolean weak) {
            if (weak) {
                taskRef = new WeakReference<>(task);
                this.task = null;
            } else {
                taskRef = null;
                this.task = task;
            }
        }

        @Override
        public Result execute(Params... params) {
            /*
             * 异步任务执行过程中，回调执行的实际逻辑。
             */
            AutoReleaseAsyncTask<Params, Progress, Result> mTask = taskRef != null ? taskRef.get() : this.task;
            if (mTask != null) {
                return mTask.onExecute(params);
            }

            return null;
        }

        @Override
        public void preExecute() {
            AutoReleaseAsyncTask<Params, Progress, Result> mTask = taskRef != null ? taskRef.get() : this.task;
            if (mTask != null) {
                mTask.onPreExecute();
            }
        }

        @Override
        public void postExecute(Result result) {
            AutoReleaseAsyncTask<Params, Progress, Result> mTask = taskRef != null ? taskRef.get() : this.task;
            if (mTask != null) {
                mTask.onPostExecute(result);
            }
        }

        @Override
        public void progressUpdate(Progress... values) {
            AutoReleaseAsyncTask<Params, Progress, Result> mTask = taskRef != null ? taskRef.get() : this.task;
            if (mTask != null) {
                mTask.onProgressUpdate(values);
            }
        }

        @Override
        public void callbackResult(Result result) {
            AutoReleaseAsyncTask<Params, Progress, Result> mTask = taskRef != null ? taskRef.get() : this.task;
            if (mTask != null) {
                mTask.onCallbackResult(result);
            }
        }
    }
}
