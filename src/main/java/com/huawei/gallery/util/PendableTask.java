/*
 * Runs a task at once unless its PendingCondition currently says to hold it, in which case the
 * task is queued. flush later replays queued tasks in FIFO order and stops as soon as the
 * condition holds again.
 */
package com.huawei.gallery.util;

import com.android.gallery3d.common.Utils;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public final class PendableTask {
    private final PendingCondition mPendingCondition;
    private Queue<Runnable> mTask = new LinkedBlockingQueue<Runnable>();

    public PendableTask(PendingCondition condition){
        Utils.checkNotNull(condition);
        mPendingCondition = condition;
    }

    public void execute(Runnable task) {
        if (task == null) {
            return;
        }

        // The condition is checked per call, so tasks can be queued behind earlier ones or run at
        // once as it changes.
        if (mPendingCondition.shouldPending()) {
            mTask.add(task);
        } else {
            task.run();
        }
    }

    public void flush() {
        // Stopping when the condition holds again leaves the rest of the queue in order for a
        // later flush.
        while (!mTask.isEmpty()) {
            if (mPendingCondition.shouldPending()) {
                break;
            }
            Runnable task = mTask.poll();
            if (task != null) {
                task.run();
            }
        }
    }

    public void clear() {
        mTask.clear();
    }

    public boolean isEmpty() {
        return mTask.isEmpty();
    }

}
