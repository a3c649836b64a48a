/*
 * Wraps an Android HandlerThread and its Handler so that callers can post work, rename the thread,
 * clear queued messages and stop it. The constructor starts the thread at once; if no Looper can
 * be obtained, it sets broken, and every other method then logs and returns without touching the
 * thread, with getThreadId giving -1 and hasName giving false. reset prepares the worker for reuse
 * by restoring a default name, dropping pending messages and clearing messageProcessor.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.huawei.himovie.fastpreviewframe.abilityutils.LoggerEx;
import com.huawei.hvi.ability.util.concurrent.WorkerThread;

class WorkerThreadImpl {
    private final Object nameLock = new Object();

    private final boolean broken;

    private final HandlerThread handlerThread;

    private final Handler handler;

    /**
     * volatile so that writes such as the null stored by reset are visible to other threads
     * without locking.
     */
    volatile WorkerThread.IMessageProcessor messageProcessor;

    WorkerThreadImpl(String workerName) {
        handlerThread = new HandlerThread(workerName);
        handlerThread.start();

        // getLooper blocks until the started thread has prepared its looper, and returns null if
        // the thread is not alive.
        Looper handlerLooper = handlerThread.getLooper();
        if (handlerLooper == null) {
            LoggerEx.e("<PREVIEW>WorkerThreadImpl", "handleThread can not get looper");
            broken = true;
            handler = null;
        } else {
            broken = false;
            handler = new WorkerThreadHandler(this, handlerLooper);
        }
    }

    void post(Runnable runnable) {
        if (broken) {
            LoggerEx.e("<PREVIEW>WorkerThreadImpl", "breakdown, can not post");
            return;
        }
        handler.post(runnable);
    }

    void postDelayed(Runnable runnable, long delay) {
        if (broken) {
            LoggerEx.e("<PREVIEW>WorkerThreadImpl", "breakdown, can not post");
            return;
        }
        handler.postDelayed(runnable, delay);
    }

    void setName(String name) {
        if (broken) {
            LoggerEx.e("<PREVIEW>WorkerThreadImpl", "breakdown, can not set name");
            return;
        }
        // nameLock pairs this rename with hasName, so a name check never overlaps a rename made
        // through this method.
        synchronized (nameLock) {
            LoggerEx.i("<PREVIEW>WorkerThreadImpl", "setName " + name + ",pid=" + handlerThread.getThreadId());
            handlerThread.setName(name);
        }
    }

    boolean hasName(String name) {
        if (broken) {
            LoggerEx.e("<PREVIEW>WorkerThreadImpl", "breakdown, not valid");
            return false;
        }
        synchronized (nameLock) {
            return handlerThread.getName().equals(name);
        }
    }

    void reset() {
        if (broken) {
            LoggerEx.e("<PREVIEW>WorkerThreadImpl", "breakdown, can not clean");
            return;
        }

        handlerThread.setName("anonymous-worker");
        // Removes every pending runnable and message for this handler; a task that is already
        // running is not interrupted.
        handler.removeCallbacksAndMessages(null);
        messageProcessor = null;
    }

    void removeAllMessages() {
        if (broken) {
            LoggerEx.e("<PREVIEW>WorkerThreadImpl", "breakdown, can not remove messages");
            return;
        }
        handler.removeCallbacksAndMessages(null);
    }

    void quit() {
        if (broken) {
            LoggerEx.e("<PREVIEW>WorkerThreadImpl", "breakdown, can not destroy");
            return;
        }
        // Ends the looper and discards any queued messages; runnables posted after this point are
        // not run.
        handlerThread.quit();
    }

    long getThreadId() {
        if (broken) {
            LoggerEx.e("<PREVIEW>WorkerThreadImpl", "breakdown, can not get thread id");
            return -1;
        }
        return handlerThread.getThreadId();
    }
}
