/*
 * Runs posted runnables, future tasks and messages on one Android HandlerThread, started in the
 * constructor. Messages are dispatched by a WorkerMessageHandler that reads the messageProcessor
 * set here. If the thread yields no Looper, the instance is marked broken, and the methods that
 * touch the handler or thread only log an error and return a default. clean returns the worker to
 * its starting name with empty queues and no processor, while destroy quits the looper.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.huawei.hvi.ability.component.log.Logger;
import com.huawei.hvi.ability.util.concurrent.AutoReleaseRunnable;
import com.huawei.hvi.ability.util.concurrent.Cancelable;
import com.huawei.hvi.ability.util.concurrent.LifecycleRunnable;
import com.huawei.hvi.ability.util.concurrent.WorkerThread;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.FutureTask;

/**
 * <pre>
 *     HandlerThread-based encapsulated worker thread
 * </pre>
 */
public class HandlerWorkerThread {
    static final String WORKER_THREAD_IMPL_TAG = "WorkerThreadImpl";

    private final HandlerThread thread;

    /**
     * The field is volatile, so a processor set on one thread is seen by the handler thread
     * without locking.
     */
    volatile WorkerThread.IMessageProcessor messageProcessor;

    private final Handler handler;

    /**
     * This lock pairs setName with hasName, so a rename and a name comparison do not interleave.
     */
    private final Object nameLock = new Object();
    /**
     * Weak references let finished tasks be collected; stale entries are pruned on each post and
     * all entries are removed by cancelFutureTasks.
     */
    private volatile Collection<WeakReference<FutureTask>> futureTasks = Collections.synchronizedCollection(new ArrayList<WeakReference<FutureTask>>());

    /**
     * Fixed in the constructor: it is true when the HandlerThread gave no Looper, and in that case
     * handler stays null.
     */
    private final boolean broken;

    public HandlerWorkerThread() {
        thread = new HandlerThread("anonymous-worker");
        thread.start();
        // getLooper blocks until the started thread has prepared its looper. It returns null if
        // that thread is no longer alive.
        Looper looper = thread.getLooper();
        if (looper == null) {
            Logger.e(WORKER_THREAD_IMPL_TAG, "handleThread can not get looper");
            broken = true;
            handler = null;
            return;
        } else {
            broken = false;
        }
        // The handler is bound to the worker's looper, so posted work and messages run on that
        // thread rather than the caller's.
        handler = new WorkerMessageHandler(this, looper);
    }

    public void setMessageProcessor(WorkerThread.IMessageProcessor messageProcessor) {
        this.messageProcessor = messageProcessor;
    }

    public boolean hasMessageProcessor() {
        return messageProcessor != null;
    }

    public void sendMessage(Message msg) {
        if (broken) {
            Logger.e(WORKER_THREAD_IMPL_TAG, "breakdown, can not send message");
            return;
        }
        handler.sendMessage(msg);
    }

    public void sendMessageDelayed(Message msg, long delay) {
        if (broken) {
            Logger.e(WORKER_THREAD_IMPL_TAG, "breakdown, can not send message delay");
            return;
        }
        handler.sendMessageDelayed(msg, delay);
    }

    public void removeMessages(int what) {
        if (broken) {
            Logger.e(WORKER_THREAD_IMPL_TAG, "breakdown, can not remove message");
            return;
        }
        handler.removeMessages(what);
    }

    /**
     * Turns off time measurement on a measurable runnable
     *
     * @param r Runnable
     */
    private void disableMeasure2(Runnable r) {
        // Only an AbilityMeasurableTask has a measurement switch; any other runnable is left
        // untouched.
        if (r instanceof AbilityMeasurableTask) {
            ((AbilityMeasurableTask) r).disableMeasure();
        }
    }

    public Cancelable post(Runnable r) {
        if (broken) {
            Logger.e(WORKER_THREAD_IMPL_TAG, "breakdown, can not post");
            return AbilityNoOpCancelable.getInstance();
        }

        // The cancel handle is built from the wrapped object, which is the instance actually
        // queued on the handler.
        Runnable wrapped = AutoReleaseRunnable.transfer(LifecycleRunnable.transfer(r));
        disableMeasure2(wrapped);
        handler.post(wrapped);
        return HandlerCancelable.create(handler, wrapped);
    }

    public Cancelable postFutureTask(FutureTask r) {
        if (broken) {
            Logger.e(WORKER_THREAD_IMPL_TAG, "breakdown, can not post FutureTask");
            return AbilityNoOpCancelable.getInstance();
        }
        // Drops entries whose task has been collected or has finished. This happens under the
        // collection's own lock, which iterating a synchronized collection requires.
        synchronized (futureTasks) {
            Iterator<WeakReference<FutureTask>> it = futureTasks.iterator();
            while (it.hasNext()) {
                FutureTask task = it.next().get();
                if (task == null || task.isDone()) {
                    it.remove();
                }
            }
        }
        Logger.d(WORKER_THREAD_IMPL_TAG, "postFutureTask size:" + futureTasks.size());
        handler.post(r);
        // The task is held weakly, so a finished and unreferenced task can be collected, while
        // cancelAll and clean can still cancel it as long as it lives.
        futureTasks.add(new WeakReference<>(r));

        return HandlerCancelable.create(handler, r);
    }

    public Cancelable postDelayed(Runnable r, long delay) {
        if (broken) {
            Logger.e(WORKER_THREAD_IMPL_TAG, "breakdown, can not post delay");
            return AbilityNoOpCancelable.getInstance();
        }

        Runnable wrapped = AutoReleaseRunnable.transfer(LifecycleRunnable.transfer(r));
        disableMeasure2(wrapped);
        // The delay is in milliseconds, as Handler.postDelayed takes it.
        handler.postDelayed(wrapped, delay);
        return HandlerCancelable.create(handler, wrapped);
    }

    public void setName(String name) {
        if (broken) {
            Logger.e(WORKER_THREAD_IMPL_TAG, "breakdown, can not set name");
            return;
        }

        synchronized (nameLock) {
            thread.setName(name);
        }
    }

    public boolean hasName(String name) {
        if (broken) {
            Logger.e(WORKER_THREAD_IMPL_TAG, "breakdown, not valid");
            return false;
        }

        synchronized (nameLock) {
            return thread.getName().equals(name);
        }
    }

    public void clean() {
        if (broken) {
            Logger.e(WORKER_THREAD_IMPL_TAG, "breakdown, can not clean");
            return;
        }

        // Restores the constructor's default name. The null token then matches every pending
        // callback and message, so all of them are removed.
        thread.setName("anonymous-worker");
        handler.removeCallbacksAndMessages(null);
        cancelFutureTasks();
        messageProcessor = null;
    }

    public void cancelAll() {
        if (broken) {
            Logger.e(WORKER_THREAD_IMPL_TAG, "breakdown, can not cancel all");
            return;
        }

        handler.removeCallbacksAndMessages(null);
        cancelFutureTasks();
    }

    private void cancelFutureTasks() {
        // Iterates over an array snapshot, so no lock is held while cancelling. cancel(true) also
        // interrupts a task that is already running.
        for (Object futureTaskWeakReference : futureTasks.toArray()) {
            if (futureTaskWeakReference instanceof WeakReference<?>) {
                @SuppressWarnings("unchecked")
                FutureTask futureTask = ((WeakReference<FutureTask>) futureTaskWeakReference).get();
                if (futureTask != null) {
                    futureTask.cancel(true);
                }
            }
        }
        futureTasks.clear();
    }

    public void destroy() {
        if (broken) {
            Logger.e(WORKER_THREAD_IMPL_TAG, "breakdown, can not destroy");
            return;
        }

        // quit stops the looper and discards pending messages, so later posts are not run.
        thread.quit();
    }

    public long getThreadId() {
        if (broken) {
            Logger.e(WORKER_THREAD_IMPL_TAG, "breakdown, can not get thread id");
            // -1 stands in for a thread id when the worker is broken.
            return -1L;
        }

        return thread.getId();
    }
}
