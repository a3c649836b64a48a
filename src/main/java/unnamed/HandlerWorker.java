/*
 * Runs work on one dedicated Android HandlerThread: messages go to a settable message processor
 * through ProcessorHandler, and Runnables and FutureTasks are posted to the same looper. If no
 * looper is available at construction, the worker is marked broken and every public method after
 * the constructor logs and returns early, with a no-op Cancelable, false or -1 where a value is
 * due. Posted FutureTasks are tracked weakly so cancelAll and clean can cancel the ones still
 * pending; clean also resets the thread name and drops the processor so the worker can be reused.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.huawei.hvi.foundation.concurrent.AutoReleaseRunnable;
import com.huawei.hvi.foundation.concurrent.Cancelable;
import com.huawei.hvi.foundation.concurrent.LifecycleRunnable;
import com.huawei.hvi.foundation.concurrent.WorkerThread;
import com.huawei.hvi.foundation.utils.log.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.FutureTask;

public class HandlerWorker {
    private static final String THREAD_NAME = "anonymous-worker";

    private static final String TAG = "WorkerThreadImpl";

    /**
     * Fixed in the constructor; when true, handler is null, so each public method checks it first.
     */
    private final boolean broken;

    private final Handler handler;

    /**
     * volatile because the handler thread reads it in handleMessage while other threads set or
     * clear it.
     */
    volatile WorkerThread.IMessageProcessor processor;

    private final HandlerThread thread;

    /**
     * Guards the thread name so setThreadName and isThreadNamed see a consistent value.
     */
    private final Object lock = new Object();

    /**
     * Weak references, so recording a posted FutureTask does not keep it alive. Synchronized
     * because posting and cancelling may run on different threads. Stale entries are pruned on each
     * post, and all entries are dropped by cancelPendingFutures.
     */
    private volatile Collection<WeakReference<FutureTask>> pendingFutures = Collections
        .synchronizedCollection(new ArrayList<WeakReference<FutureTask>>());

    public HandlerWorker() {
        thread = new HandlerThread(THREAD_NAME);

        // start must come before getLooper, which waits for the looper to be ready and returns
        // null if the thread is not alive.
        thread.start();

        Looper looper = thread.getLooper();
        if (looper == null) {
            Log.e(TAG, "handleThread can not get looper");
            broken = true;
            handler = null;
        } else {
            broken = false;
            handler = new ProcessorHandler(this, looper);
        }
    }

    /**
     * Can be changed at any time; messages handled while it is null are dropped with a warning.
     */
    public void setMessageProcessor(WorkerThread.IMessageProcessor processor) {
        this.processor = processor;
    }

    public boolean hasMessageProcessor() {
        return processor != null;
    }

    public void sendMessage(Message message) {
        if (broken) {
            Log.e(TAG, "breakdown, can not send message");
            return;
        }

        handler.sendMessage(message);
    }

    public void sendMessageDelayed(Message message, long millis) {
        if (broken) {
            Log.e(TAG, "breakdown, can not send message delay");
            return;
        }

        handler.sendMessageDelayed(message, millis);
    }

    public void removeMessages(int what) {
        if (broken) {
            Log.e(TAG, "breakdown, can not remove message");
            return;
        }

        handler.removeMessages(what);
    }

    /**
     * Applies only when the final wrapper is a FoundationMeasurableTask; other runnables are left
     * as they are.
     */
    private void disableRunnableMeasure(Runnable runnable) {
        if (runnable instanceof FoundationMeasurableTask) {
            ((FoundationMeasurableTask) runnable).disableMeasure();
        }
    }

    public Cancelable post(Runnable runnable) {
        if (broken) {
            Log.e(TAG, "breakdown, can not post");
            return FoundationNoOpCancelable.instance();
        }

        // The runnable is wrapped twice, and the Cancelable is built from the final wrapper
        // because that is the object the handler queued.
        final Runnable target = LifecycleRunnable.transfer(runnable);
        final Runnable realTask = AutoReleaseRunnable.transfer(target);

        disableRunnableMeasure(realTask);

        handler.post(realTask);
        return HandlerCancelable.create(handler, realTask);
    }

    /**
     * 执行FutureTask.
     * @param futureTask FutureTask任务
     * @return 取消任务
     */
    public Cancelable postFutureTask(FutureTask futureTask) {
        if (broken) {
            Log.e(TAG, "breakdown, can not post FutureTask");
            return FoundationNoOpCancelable.instance();
        }

        // Prunes references whose task was collected or is done, holding the collection's own
        // monitor as synchronizedCollection requires for iteration.
        synchronized (pendingFutures) {
            Iterator<WeakReference<FutureTask>> it = pendingFutures.iterator();
            while (it.hasNext()) {
                FutureTask task = it.next().get();
                if (task == null || task.isDone()) {
                    it.remove();
                }
            }
        }
        Log.d(TAG, "postFutureTask size:" + pendingFutures.size());
        // Posted as is, without the wrappers used by post, so the handler runs the FutureTask
        // itself.
        handler.post(futureTask);
        pendingFutures.add(new WeakReference<FutureTask>(futureTask));
        return HandlerCancelable.create(handler, futureTask);
    }

    public Cancelable postDelayed(Runnable runnable, long delayMillis) {
        if (broken) {
            Log.e(TAG, "breakdown, can not post delay");
            return FoundationNoOpCancelable.instance();
        }

        final Runnable target = LifecycleRunnable.transfer(runnable);
        final Runnable realTask = AutoReleaseRunnable.transfer(target);

        disableRunnableMeasure(realTask);

        // Same wrapping as post; the delay is in milliseconds.
        handler.postDelayed(realTask, delayMillis);
        return HandlerCancelable.create(handler, realTask);
    }

    public void setThreadName(final String name) {
        if (broken) {
            Log.e(TAG, "breakdown, can not set name");
            return;
        }

        synchronized (lock) {
            thread.setName(name);
        }
    }

    public boolean isThreadNamed(final String name) {
        if (broken) {
            Log.e(TAG, "breakdown, not valid");
            return false;
        }

        synchronized (lock) {
            return thread.getName().equals(name);
        }
    }

    /**
     * Returns the worker to a reusable state: default name, empty queue, pending FutureTasks
     * cancelled and no processor.
     */
    public void clean() {
        if (broken) {
            Log.e(TAG, "breakdown, can not clean");
            return;
        }

        thread.setName(THREAD_NAME);

        // Remove all Runnable callbacks & Messages with null Object token.
        handler.removeCallbacksAndMessages(null);
        cancelPendingFutures();

        processor = null;
    }

    /**
     * Like clean, but keeps the thread name and the processor.
     */
    public void cancelAll() {
        if (broken) {
            Log.e(TAG, "breakdown, can not cancel all");
            return;
        }

        handler.removeCallbacksAndMessages(null);
        cancelPendingFutures();
    }

    /**
     * 取消挂起的Futures
     */
    private void cancelPendingFutures() {
        // Iterates a toArray snapshot so no lock is held while cancelling; cancel(true) may
        // interrupt a FutureTask already running on the worker thread.
        for (Object objFuture : pendingFutures.toArray()) {
            if (objFuture instanceof WeakReference) {
                FutureTask futureTask = ((WeakReference<FutureTask>) objFuture).get();
                if (futureTask != null) {
                    futureTask.cancel(true);
                }
            }
        }
        // Clearing after the loop also drops references to tasks that had already finished.
        pendingFutures.clear();
    }

    public void destroy() {
        if (broken) {
            Log.e(TAG, "breakdown, can not destroy");
            return;
        }

        // HandlerThread.quit stops the looper without running the messages still queued.
        thread.quit();
    }

    /**
     * Returns -1 when broken, otherwise the Java thread id of the HandlerThread.
     */
    public long getThreadId() {
        if (broken) {
            Log.e(TAG, "breakdown, can not get thread id");
            return -1;
        }

        return thread.getId();
    }
}
