/*
 * Runnable base that can be handed to executors as a proxy holding only a weak reference, so a
 * queued job does not keep the runnable reachable. With a holder, the constructor deposits the
 * runnable and keeps a weak reference to itself. transfer wraps such runnables in a RunnableProxy,
 * which forwards run, the submit-time record and the queue-count record while the runnable is
 * still alive.
 */
package com.huawei.hvi.foundation.concurrent;

import com.huawei.hvi.foundation.utils.log.Log;

import java.lang.ref.WeakReference;

import unnamed.FoundationMeasurableRunnable;
import unnamed.FoundationMeasurableTask;

/**
 * <自动释放内存Runnable.
 *
 */

public abstract class AutoReleaseRunnable extends FoundationMeasurableTask {

    private static final String TAG = "AutoReleaseRunnable";

    /**
     * 如果holder为null，不对ref进行实例化，ref获取是为null
     */
    private final WeakReference<AutoReleaseRunnable> ref;

    /**
     * 异步任务本身内存自释放的需要
     *
     * @param holder holder
     */
    public AutoReleaseRunnable(AutoReleaseNestedHolder holder) {
        if (holder == null) {
            ref = null;
            Log.i(TAG, "deposit holder is null");
        } else {
            holder.deposit(this);
            ref = new WeakReference<>(this);
        }
    }

    /**
     * 提供静态方法进行传递
     *
     * @param rn rn
     * @return rn
     */
    public static Runnable transfer(Runnable rn) {
        final WeakReference<AutoReleaseRunnable> myRef =
            rn instanceof AutoReleaseRunnable ? ((AutoReleaseRunnable) rn).getRef() : null;

        // A runnable that is not an AutoReleaseRunnable, or was built without a holder, is
        // returned as it is and stays strongly held.
        if (myRef == null) {
            return rn;
        }

        return new RunnableProxy(myRef);
    }

    private WeakReference<AutoReleaseRunnable> getRef() {
        return ref;
    }

    /**
     * runnable代理
     *
     */
    static final class RunnableProxy implements FoundationMeasurableRunnable {
        private final WeakReference<AutoReleaseRunnable> ref;

        /**
         * Copied at construction so getId still works after the runnable is reclaimed. It is -1 if
         * the runnable was already gone.
         */
        private final long id;

        private RunnableProxy(WeakReference<AutoReleaseRunnable> ref) {
            this.ref = ref;
            if (ref == null) {
                this.id = -1;
            } else {
                AutoReleaseRunnable myRn = ref.get();
                this.id = myRn == null ? -1 : myRn.getId();
            }
        }

        @Override
        public void run() {
            if (ref != null) {
                AutoReleaseRunnable myRn = ref.get();
                if (myRn != null) {
                    // Once the runnable has been reclaimed, run only logs and does nothing else.
                    myRn.runWithScissors();
                } else {
                    Log.i(TAG, "runnable is released");
                }
            }
        }

        @Override
        public void recordSubmitTime() {
            if (ref == null) {
                return;
            }
            AutoReleaseRunnable myRn = ref.get();
            if (myRn != null) {
                myRn.recordSubmitTime();
            }
        }

        @Override
        public void recordQueueNum(int num) {
            if (ref == null) {
                return;
            }
            AutoReleaseRunnable myRn = ref.get();
            if (myRn != null) {
                myRn.recordQueueNum(num);
            }
        }

        @Override
        public long getId() {
            return id;
        }
    }
}
