package com.android.gallery3d.util;

import java.util.LinkedList;

/**
 * Hands jobs to a {@link ThreadPool} so that at most a given number of them run at a time; the
 * others wait in submission order. A job cancelled while it waits never runs: its future is done
 * at once and its listener is told.
 */
public class JobLimiter implements ThreadPool.JobLimiter {
    private static final String TAG = "JobLimiter";

    private final LinkedList<LimitedJob<?>> mJobs = new LinkedList<>();

    private final ThreadPool mPool;

    private int mLimit;

    public JobLimiter(ThreadPool pool, int limit) {
        mPool = pool;
        mLimit = limit;
    }

    @Override
    public <T> Future<T> submit(ThreadPool.Job<T> job, FutureListener<T> listener) {
        return submit(job, listener, ThreadPool.DEFAULT_PRIORITY);
    }

    /**
     * As submit(job, listener), with the pool priority the job gets once it is started.
     */
    public synchronized <T> Future<T> submit(ThreadPool.Job<T> job, FutureListener<T> listener, int priority) {
        LimitedJob<T> limitedJob = new LimitedJob<>(job, listener, priority);
        mJobs.addLast(limitedJob);
        submitTasksIfAllowed();
        return limitedJob;
    }

    private void submitTasksIfAllowed() {
        while (mLimit > 0 && !mJobs.isEmpty()) {
            LimitedJob<?> job = mJobs.removeFirst();
            if (!job.isCancelled()) {
                mLimit--;
                job.start();
            }
        }
    }

    private synchronized void onJobDone() {
        mLimit++;
        submitTasksIfAllowed();
    }

    /**
     * The future of one limited job: waiting in the limiter, then running in the pool.
     */
    private class LimitedJob<T> extends ThreadPool.DoneFuture<T> implements ThreadPool.Job<T>, FutureListener<T> {
        private final ThreadPool.Job<T> mJob;

        private final int mPriority;

        private Future<T> mDelegate;

        private boolean mIsCancelled;

        LimitedJob(ThreadPool.Job<T> job, FutureListener<T> listener, int priority) {
            super(listener);
            mJob = job;
            mPriority = priority;
        }

        /**
         * Called with the limiter's lock held.
         */
        void start() {
            Future<T> delegate = mPool.submit(this, this, mPriority);
            synchronized (this) {
                mDelegate = delegate;
            }
        }

        @Override
        public T run(ThreadPool.JobContext jc) {
            return mJob.run(jc);
        }

        @Override
        public void onFutureDone(Future<T> future) {
            finish(future.get());
            onJobDone();
        }

        @Override
        public void cancel() {
            Future<T> delegate;
            boolean isWaiting;
            synchronized (JobLimiter.this) {
                synchronized (this) {
                    if (mIsCancelled || isDone()) {
                        return;
                    }
                    mIsCancelled = true;
                    delegate = mDelegate;
                }
                isWaiting = mJobs.remove(this);
            }
            if (delegate != null) {
                delegate.cancel();
            } else if (isWaiting) {
                GalleryLog.debug(TAG, "cancel a waiting job");
                finish(null);
            }
        }

        @Override
        public synchronized boolean isCancelled() {
            return mIsCancelled;
        }
    }
}
