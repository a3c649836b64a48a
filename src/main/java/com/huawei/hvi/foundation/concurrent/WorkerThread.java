package com.huawei.hvi.foundation.concurrent;

import android.os.Message;

import com.huawei.hvi.foundation.utils.log.Log;

import java.util.concurrent.FutureTask;

import unnamed.FoundationNoOpCancelable;
import unnamed.HandlerWorker;

/**
 * This class is the public interface for worker 
 * <p>
 * 
 */
public final class WorkerThread {
    private static final String TAG = "WorkerThread";

    /**
     * Interface for the user to implement for receiving messages
     * <p>
     * 
     */
    public interface IMessageProcessor {
        /**
         * callback for message
         * 
         * @param msg message
         */
        void onMessage(Message msg);
    }

    /**
     * Several handles can reach the same worker over time, since released workers are cached and
     * handed out again.
     */
    private final HandlerWorker impl;

    private final String workerName;

    WorkerThread(HandlerWorker impl, String workerName) {
        this.impl = impl;
        this.workerName = workerName;
    }

    /**
     * set a callback
     * 
     * @param processor message processor
     */
    public void setMessageProcessor(IMessageProcessor processor) {
        // When invalid, every call only logs. Messages and processors are dropped with no error
        // returned.
        if (!checkValid()) {
            Log.i(TAG, "worker released, can not set processor");
            return;
        }

        impl.setMessageProcessor(processor);
    }

    /**
     * Whether the message processor is set
     *
     * @return true if processor is set, false otherwise
     */
    public boolean isSetMessageProcessor() {
        if (!checkValid()) {
            Log.i(TAG, "worker released, can not judge processor set");
            return false;
        }

        return impl.hasMessageProcessor();
    }

    /**
     * send message
     * 
     * @param msg message info
     */
    public void sendMessage(Message msg) {
        if (!checkValid()) {
            Log.i(TAG, "worker released, can not send");
            return;
        }

        impl.sendMessage(msg);
    }

    /**
     * sender message with delay
     * 
     * @param msg message info
     * @param delayMs delay time in MS when handle message
     */
    public void sendMessageDelayed(Message msg, long delayMs) {
        if (!checkValid()) {
            Log.i(TAG, "worker released, can not delay send");
            return;
        }

        impl.sendMessageDelayed(msg, delayMs);
    }

    /**
     * remove messages
     * 
     * @param what message id
     */
    public void removeMessages(int what) {
        if (!checkValid()) {
            Log.i(TAG, "worker released, can not remove");
            return;
        }

        impl.removeMessages(what);
    }

    /**
     * post a Runnable
     * 
     * @param task Task of runable
     * @return Cancelable
     */
    public Cancelable post(Runnable task) {
        // A released worker returns a no-op cancelable rather than null, so callers can cancel
        // without a null check.
        if (!checkValid()) {
            Log.i(TAG, "worker released, can not post");
            return FoundationNoOpCancelable.instance();
        }

        return impl.post(task);
    }

    /**
     * post a FutureTask
     * 
     * @param task Task of runable
     * @return Cancelable
     */
    public Cancelable postFutureTask(FutureTask task) {
        if (!checkValid()) {
            Log.i(TAG, "worker released, can not post FutureTask");
            return FoundationNoOpCancelable.instance();
        }

        return impl.postFutureTask(task);
    }

    /**
     * post a Runnable
     * 
     * @param task Task of runable
     * @param delayMs delay time in MS when handle message
     * @return Cancelable
     */
    public Cancelable postDelayed(Runnable task, long delayMs) {
        if (!checkValid()) {
            Log.i(TAG, "worker released, can not post delay");
            return FoundationNoOpCancelable.instance();
        }

        return impl.postDelayed(task, delayMs);
    }

    /**
     * get thread id
     * 
     * @return thread id, -1 means the worker has been released
     */
    public long getThreadId() {
        // -1 is the only value a valid worker never returns here.
        if (!checkValid()) {
            Log.i(TAG, "worker released, invalid thread id.");
            return -1;
        }

        return impl.getThreadId();
    }

    private boolean checkValid() {
        // Valid only while the worker still carries this handle's name. A cached worker
        // reallocated under another name gets that name, so older handles become no-ops. A
        // reallocation under the same name makes them valid again.
        return impl != null && impl.isThreadNamed(workerName);
    }
}
