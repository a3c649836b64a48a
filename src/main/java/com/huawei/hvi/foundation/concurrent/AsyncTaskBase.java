/*
 * Wraps AsyncTask so that tasks run on pools from ThreadPoolUtil and can post results to the main
 * thread while still running. Each submit method picks a pool by group and level (5, 10 or 1) and
 * wraps the params in FoundationArgs created with that same level. doInBackground unwraps them,
 * sets the thread priority from the count, and calls onExecute. publishCallbackResult, called
 * while onExecute runs, packs this task and a value into a message for a main-looper handler. That
 * handler calls onCallbackResult unless the task was cancelled.
 */
package com.huawei.hvi.foundation.concurrent;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.huawei.hvi.foundation.utils.log.Log;

import java.util.concurrent.Executor;

import unnamed.FoundationArgs;

/**
 * <作业.
 *
 */

@SuppressWarnings("unused")
public abstract class AsyncTaskBase<Params, Progress, Result>
    extends AsyncTask<FoundationArgs<Params>, Progress, Result> {

    /**
     * Message code; CallbackHandler acts only on this value.
     */
    private static final int MESSAGE_CALLBACK_RESULT = 58;

    private static final String TAG = "AsyncTaskBase";
    /**
     * 发送结果的handler
     */
    private final Handler mainHandler = new CallbackHandler();

    /**
     * submit task
     * @param params 传递的参数
     * @return 任务作业
     */
    @SafeVarargs
    public final AsyncTaskBase<Params, Progress, Result> submit(Params... params) {
        // executeOnExecutor returns this same task, so the cast holds. AsyncTask runs a task only
        // once, so a second submit of any kind throws IllegalStateException.
        Executor threadPool = ThreadPoolUtil.getThreadPool(null, 5);
        return (AsyncTaskBase<Params, Progress, Result>) executeOnExecutor(threadPool,
            FoundationArgs.create(5, params));
    }

    /**
     * submit task in group
     * @param groupName 组名
     * @param params 传递的参数
     * @return 任务作业
     */
    @SafeVarargs
    public final AsyncTaskBase<Params, Progress, Result> submitWithGroup(String groupName, Params... params) {
        // Same as submit, except the pool is looked up by groupName.
        Executor threadPool = ThreadPoolUtil.getThreadPool(groupName, 5);
        return (AsyncTaskBase<Params, Progress, Result>) executeOnExecutor(threadPool,
            FoundationArgs.create(5, params));
    }

    /**
     * submit emergency task
     * @param params 传递的参数
     * @return 任务作业
     */
    @SafeVarargs
    public final AsyncTaskBase<Params, Progress, Result> emergencySubmit(Params... params) {
        Executor threadPool = ThreadPoolUtil.getThreadPool(null, 10);
        return (AsyncTaskBase<Params, Progress, Result>) executeOnExecutor(threadPool,
            FoundationArgs.create(10, params));
    }

    /**
     * submit background task
     * @param params 传递的参数
     * @return 任务作业
     */
    @SafeVarargs
    public final AsyncTaskBase<Params, Progress, Result> backgroundSubmit(Params... params) {
        Executor threadPool = ThreadPoolUtil.getThreadPool(null, 1);
        return (AsyncTaskBase<Params, Progress, Result>) executeOnExecutor(threadPool,
            FoundationArgs.create(1, params));
    }


    @SafeVarargs
    @Override
    protected final Result doInBackground(FoundationArgs<Params>... params) {
        // Covers an execute call made without the FoundationArgs wrapper; the result is then null.
        if (params == null || params.length <= 0) {
            Log.e(TAG, "params is null, or zero length");
            return null;
        }
        FoundationArgs<Params> param = params[0];

        // 后台任务使用后台线程优先级
        final int priority = param.getCount() == 1 ? Process.THREAD_PRIORITY_BACKGROUND :
            Process.THREAD_PRIORITY_DEFAULT;
        Process.setThreadPriority(priority);

        return onExecute(param.getParams());
    }

    /**
     * 执行逻辑
     *
     * @param params 参数
     * @return 结果
     */
    public abstract Result onExecute(Params... params);

    /**
     * 发生回调结果
     * @param result 结果
     */
    public final void publishCallbackResult(Result result) {
        // Checked here and again on the main thread, because the task may be cancelled while the
        // message waits in the queue.
        if (isCancelled()) {
            Log.i(TAG, "asyncTask already canceled");
            return;
        }
        Message msg = mainHandler.obtainMessage(MESSAGE_CALLBACK_RESULT, new ResultHolder<>(this, result));
        msg.sendToTarget();
    }

    /**
     * 回调结果
     *
     * @param result 结果
     */
    public void onCallbackResult(Result result) {

    }

    /**
     * Carries the task along with its result, because CallbackHandler is static and holds no link
     * to any task.
     */
    static class ResultHolder<Result> {
        final AsyncTaskBase task;

        final Result result;

        ResultHolder(AsyncTaskBase task, Result result) {
            this.task = task;
            this.result = result;
        }
    }

    static class CallbackHandler extends Handler {
        CallbackHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MESSAGE_CALLBACK_RESULT:
                    if (message.obj == null || !(message.obj instanceof ResultHolder)) {
                        Log.e(TAG, "callback obj is null");
                        return;
                    }
                    ResultHolder result = (ResultHolder) message.obj;
                    if (result.task == null) {
                        Log.e(TAG, "asyncTask in result is null");
                        return;
                    }
                    if (result.task.isCancelled()) {
                        Log.i(TAG, "asyncTask already canceled");
                        return;
                    }
                    result.task.onCallbackResult(result.result);
                    break;
                default:
                    break;
            }
        }
    }
}
