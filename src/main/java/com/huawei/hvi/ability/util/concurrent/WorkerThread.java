package com.huawei.hvi.ability.util.concurrent;

import android.os.Message;

import com.huawei.hvi.ability.component.log.Logger;

import java.util.concurrent.FutureTask;

import unnamed.AbilityNoOpCancelable;
import unnamed.HandlerWorkerThread;

/**
 * 工作线程的封装，对外屏蔽HandlerWorkerThread的内部实现。
 * 使用{@link WorkerThreadFactory}创建WorkerThread和销毁WorkerThread，
 * 不推荐直接使用HandlerWorkerThread。
 */
public final class WorkerThread {

    private static final String TAG = "WorkerThread";

    private final String workerName;

    private final HandlerWorkerThread impl;

    WorkerThread(HandlerWorkerThread worker, String name) {
        this.impl = worker;
        this.workerName = name;
    }

    /**
     * 如果工作线程已销毁就忽略
     *
     * @param processor message processor.
     */
    public void setMessageProcessor(final IMessageProcessor processor) {
        if (!checkValid()) {
            Logger.i(TAG, "worker released, can not set processor");
            return;
        }

        impl.setMessageProcessor(processor);
    }

    /**
     * caller should ensure the handler init, 如果工作线程已销毁返回false。
     * @return true if the caller has set message processor for the handler.
     */
    public boolean isSetMessageProcessor() {
        // Also false once the worker has been released, whether or not a processor was set.
        if (!checkValid()) {
            Logger.i(TAG, "worker released, can not judge processor set");
            return false;
        }

        return impl.hasMessageProcessor();
    }

    /**
     * If the specified message is successfully placed in message queue of this handler,
     * visible {@link android.os.Handler#sendMessage}.
     *
     * <p>Note: 如果工作线程已销毁就忽略.
     *
     * @param message The message you send.
     */
    public void sendMessage(Message message) {
        // Once the worker is released, the message is dropped and only a log line records it.
        if (!checkValid()) {
            Logger.i(TAG, "worker released, can not send");
            return;
        }

        impl.sendMessage(message);
    }

    /**
     * If the specified message is successfully placed in message queue of this handler,
     * visible {@link android.os.Handler#sendMessageDelayed}.
     *
     * <p>Note: 如果工作线程已销毁就忽略.
     *
     * @param message The message you send.
     * @param delayMillis The delay (in milliseconds) until the message should be delivered.
     */
    public void sendMessageDelayed(Message message, long delayMillis) {
        if (!checkValid()) {
            Logger.i(TAG, "worker released, can not delay send");
            return;
        }

        impl.sendMessageDelayed(message, delayMillis);
    }

    /**
     * Remove any pending posts of message with code message.
     *
     * <p>Note: 如果工作线程已销毁就忽略.
     *
     * @param what The code of messages that you would like to remove.
     */
    public void removeMessages(final int what) {
        if (!checkValid()) {
            Logger.i(TAG, "worker released, can not remove");
            return;
        }

        impl.removeMessages(what);
    }

    /**
     * Be sure to release the reference to Runnable after executing run().
     *
     * <p>Note: If it be destroyed, the caller get NoOp cancelable.
     *
     * @param runnable task to run.
     * @return {@link Cancelable} for you to cancel
     */
    public Cancelable post(Runnable runnable) {
        // A released worker still returns a usable Cancelable, so callers can always call cancel()
        // without a null check.
        if (!checkValid()) {
            Logger.i(TAG, "worker released, can not post");
            return AbilityNoOpCancelable.getInstance();
        }

        return impl.post(runnable);
    }

    /**
     * Be sure to release the reference to FutureTask after executing run().
     *
     * <p>Note: If it be destroyed, the caller get NoOp cancelable.
     *
     * @param futureTask task to run.
     * @return {@link Cancelable} for you to cancel
     */
    public Cancelable postFutureTask(FutureTask futureTask) {
        if (!checkValid()) {
            Logger.i(TAG, "worker released, can not post FutureTask");
            return AbilityNoOpCancelable.getInstance();
        }

        return impl.postFutureTask(futureTask);
    }

    /**
     * Be sure to release the reference to Runnable after executing run().
     *
     * <p>Note: If it be destroyed, the caller get NoOp cancelable.
     *
     * @param runnable task to run.
     * @param delayMillis The delay (in milliseconds) until the message should be delivered.
     * @return {@link Cancelable} for you to cancel
     */
    public Cancelable postDelayed(Runnable runnable, long delayMillis) {
        if (!checkValid()) {
            Logger.i(TAG, "worker released, can not post delay");
            return AbilityNoOpCancelable.getInstance();
        }

        return impl.postDelayed(runnable, delayMillis);
    }

    /**
     * Get Working Thread Id
     *
     * @return threadId.
     */
    public long getThreadId() {
        if (!checkValid()) {
            Logger.i(TAG, "worker released, invalid thread id.");
            // -1 signals a released worker, never a real thread id.
            return -1;
        }

        return impl.getThreadId();
    }

    /**
     * 检查线程有效性。
     * @return 线程有效则返回true。
     */
    private boolean checkValid() {
        // releaseWorker may pass the same HandlerWorkerThread to a new owner via setName. Once the
        // name no longer matches, this wrapper turns inert, so a stale holder cannot reach the new
        // owner's queue.
        return this.impl != null && this.impl.hasName(this.workerName);
    }

    /**
     * Define a interface for Callback, a callback used to process messages. a customized callback can be
     * implemented for this interface.
     */
    public interface IMessageProcessor {
        /**
         * process message from message queue.
         * @param msg message.
         */
        void onMessage(Message msg);
    }
}
