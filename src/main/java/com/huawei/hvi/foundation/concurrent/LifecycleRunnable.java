package com.huawei.hvi.foundation.concurrent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.huawei.hvi.foundation.utils.log.Log;

import java.util.concurrent.ConcurrentHashMap;

import unnamed.FoundationMeasurableRunnable;
import unnamed.FoundationMeasurableTask;

/**
 * background worker thread can not understand android.arch.lifecycle.LifecycleOwner
 * this util class transfer a owner-related runnable to a owner-unrelated runnable for dispatching into worker thread
 * the transformed runnable can prevent thread handler from leaking memory by preventing outer class instance of implemented runnable been held.
 */
public abstract class LifecycleRunnable extends FoundationMeasurableTask {
    private static final String TAG = "LifecycleRunnable";

    /**
     * re-direct uuid to real owner-related runnable
     */
    private static final ConcurrentHashMap<Long, LifecycleRunnable> RUNNABLE_CACHE = new ConcurrentHashMap<>();

    /**
     * False only when the constructor got a null lifecycle; transfer then returns such a runnable
     * unchanged, and it is never cached.
     */
    private final boolean isValid;

    /**
     * registered a owner-related runnable which will be redirected to another owner-unrelated runnable for dispatching
     * @param lifecycle lifecycle of a instance
     */
    public LifecycleRunnable(Lifecycle lifecycle) {
        if (lifecycle != null) {
            isValid = true;
            long uuid = this.getId();
            // The observer holds just the id, not this instance, so the lifecycle keeps no
            // reference to the runnable or its outer class.
            lifecycle.addObserver(new InnerLifecycleObserver(uuid));
            // The cache holds the strong reference; the only removal here is in onDestroy, so the
            // entry lives until the owner is destroyed.
            RUNNABLE_CACHE.put(uuid, this);
            Log.i(TAG, "register runnable:" + uuid);
        } else {
            isValid = false;
            Log.i(TAG, "lifecycle is null");
        }
    }

    /**
     * owner-related runable -> void run() <br>
     *                                     V <br>
     * normal runnable -> owner pass as parameter -> instance for run
     * @param runnable owner-related runable
     * @return normal runnable
     */
    public static Runnable transfer(Runnable runnable) {
        if (runnable instanceof LifecycleRunnable) {
            LifecycleRunnable lifecycleRunnable = (LifecycleRunnable) runnable;
            if (lifecycleRunnable.isValid) {
                // The queued proxy carries only the id, so a pending message does not keep the
                // runnable alive after the owner is destroyed.
                runnable = new RunnableIdProxy(lifecycleRunnable.getId());
            }
        }

        // not owned
        return runnable;
    }

    /**
     * Static, so it holds no reference to a LifecycleRunnable instance.
     */
    static class InnerLifecycleObserver implements LifecycleObserver {
        private final long runnableId;

        InnerLifecycleObserver(long runnableId) {
            this.runnableId = runnableId;
        }


        /**
         * lifecycle callback
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onDestroy() {
            Log.i(TAG, "remove runnable id:" + runnableId);
            LifecycleRunnable.RUNNABLE_CACHE.remove(runnableId);
        }
    }

    static class RunnableIdProxy implements FoundationMeasurableRunnable {
        private final long runnableId;

        RunnableIdProxy(long runnableId) {
            this.runnableId = runnableId;
        }

        /**
         * real run
         */
        @Override
        public void run() {
            // Looked up when run, not when queued: if the owner was destroyed in between, the task
            // is skipped.
            LifecycleRunnable runnable = LifecycleRunnable.RUNNABLE_CACHE.get(runnableId);
            if (runnable != null) {
                runnable.runWithScissors();
            } else {
                Log.i(TAG, "runnable is released");
            }
        }

        @Override
        public void recordSubmitTime() {
            // Like run, a released runnable makes this a no-op.
            LifecycleRunnable runnable = LifecycleRunnable.RUNNABLE_CACHE.get(runnableId);
            if (runnable != null) {
                runnable.recordSubmitTime();
            }
        }

        @Override
        public void recordQueueNum(int queueNum) {
            LifecycleRunnable runnable = LifecycleRunnable.RUNNABLE_CACHE.get(runnableId);
            if (runnable != null) {
                runnable.recordQueueNum(queueNum);
            }
        }

        @Override
        public long getId() {
            return runnableId;
        }
    }
}
