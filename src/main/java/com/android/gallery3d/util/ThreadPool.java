package com.android.gallery3d.util;

import android.os.Process;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The app's job pool. A {@link Job} runs on a worker thread and gets a {@link JobContext} through
 * which it sees cancellation; the caller gets a {@link Future} (cancel, isDone, get, waitDone) and
 * may pass a {@link FutureListener} that is told when the job is done.
 *
 * <p>Short jobs share a pool whose queue is ordered by priority (higher first, then in order of
 * submission; {@link BaseJob#needHighPriority()} lifts a job ahead). Heavy jobs
 * ({@link BaseJob#isHeavyJob()}), jobs that wait on another device ({@link BaseJob#isDistributeJob()})
 * and region decoders, which may run until they are cancelled, get threads of their own; videos
 * decoded from their original files ({@link Job#needDecodeVideoFromOrigin()}) share two threads;
 * low-frequency jobs run one at a time. A running job holds one of a fixed number of CPU slots;
 * {@link JobContext#setMode} with {@link #MODE_NONE} gives its slot back while it waits.
 */
public class ThreadPool {
    /**
     * Mode of a job that holds no CPU slot (it waits rather than computes).
     */
    public static final int MODE_NONE = 0;

    /**
     * A context for running a job in place, on the caller's thread: never cancelled.
     */
    public static final JobContext JOB_CONTEXT_STUB = new JobContextStub();

    private static final String TAG = "ThreadPool";

    private static final int MODE_CPU = 1;

    static final int DEFAULT_PRIORITY = 1;

    private static final int LOW_PRIORITY = 0;

    private static final int HIGH_PRIORITY = 2;

    private static final int VIDEO_DECODE_POOL_SIZE = 2;

    private static final int KEEP_ALIVE_SECONDS = 10;

    private static final int POOL_SIZE = Math.max(4, Runtime.getRuntime().availableProcessors());

    private final ResourceCounter mCpuCounter;

    private final AtomicLong mSequence = new AtomicLong();

    private final Map<Long, JobContext> mJobContextMap = new ConcurrentHashMap<>();

    private final ThreadPoolExecutor mExecutor;

    private final ThreadPoolExecutor mDedicatedExecutor;

    private final ThreadPoolExecutor mLowFrequencyExecutor;

    private final ThreadPoolExecutor mVideoDecodeExecutor;

    public ThreadPool() {
        this(POOL_SIZE, POOL_SIZE);
    }

    /**
     * A pool that runs up to corePoolSize short jobs at once (the queue is unbounded, so maxPoolSize
     * only bounds the threads kept) and lets as many jobs hold a CPU slot.
     */
    public ThreadPool(int corePoolSize, int maxPoolSize) {
        int coreSize = Math.max(1, corePoolSize);
        mCpuCounter = new ResourceCounter(coreSize);
        mExecutor = new ThreadPoolExecutor(coreSize, Math.max(coreSize, maxPoolSize), KEEP_ALIVE_SECONDS,
                TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(), new PriorityThreadFactory("thread-pool",
                Process.THREAD_PRIORITY_BACKGROUND));
        mExecutor.allowCoreThreadTimeOut(true);
        mDedicatedExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), new PriorityThreadFactory("thread-pool-heavy",
                Process.THREAD_PRIORITY_BACKGROUND));
        mLowFrequencyExecutor = new ThreadPoolExecutor(1, 1, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new PriorityThreadFactory("thread-pool-low",
                Process.THREAD_PRIORITY_LOWEST));
        mLowFrequencyExecutor.allowCoreThreadTimeOut(true);
        mVideoDecodeExecutor = new ThreadPoolExecutor(VIDEO_DECODE_POOL_SIZE, VIDEO_DECODE_POOL_SIZE,
                KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(),
                new PriorityThreadFactory("thread-pool-video", Process.THREAD_PRIORITY_BACKGROUND));
        mVideoDecodeExecutor.allowCoreThreadTimeOut(true);
    }

    /**
     * Work that runs on a pool thread.
     *
     * @param <T> the result type
     */
    public interface Job<T> {
        T run(JobContext jc);

        /**
         * True for a job that decodes a video's picture from the original file rather than from
         * a cached thumbnail; such jobs take turns on a small pool of their own.
         */
        default boolean needDecodeVideoFromOrigin() {
            return false;
        }
    }

    /**
     * What a running job sees of its run: whether it was cancelled, a listener for the cancel, and
     * its resource mode.
     */
    public interface JobContext {
        boolean isCancelled();

        void setCancelListener(CancelListener listener);

        /**
         * Switches the job's resource mode; returns false when the job was cancelled while it
         * waited for the resource.
         */
        boolean setMode(int mode);

        /**
         * Names the class of the running work.
         */
        String clazz();

        /**
         * What the running work does, in a few words.
         */
        default String workContent() {
            return clazz();
        }

        /**
         * One line about the running work, for diagnostics.
         */
        default String info() {
            return workContent();
        }
    }

    /**
     * Told when a running job is cancelled (for example to wake it from a wait).
     */
    public interface CancelListener {
        void onCancel();
    }

    /**
     * Something that takes jobs and hands back their futures, fewer at a time than the pool.
     */
    public interface JobLimiter {
        <T> Future<T> submit(Job<T> job, FutureListener<T> listener);
    }

    public <T> Future<T> submit(Job<T> job) {
        return submit(job, null);
    }

    public <T> Future<T> submit(Job<T> job, FutureListener<T> listener) {
        return submit(job, listener, DEFAULT_PRIORITY);
    }

    /**
     * Submits a job; a larger priority runs earlier among the queued short jobs.
     */
    public <T> Future<T> submit(Job<T> job, FutureListener<T> listener, int priority) {
        BaseJob<?> baseJob = job instanceof BaseJob ? (BaseJob<?>) job : null;
        int jobPriority = baseJob != null && baseJob.needHighPriority()
                ? Math.max(priority, HIGH_PRIORITY) : priority;
        Worker<T> worker = new Worker<>(job, listener, jobPriority, mSequence.getAndIncrement());
        if (baseJob != null && (baseJob.isHeavyJob() || baseJob.isDistributeJob())) {
            // Long jobs and jobs that wait on another device don't hold up the short jobs.
            mDedicatedExecutor.execute(worker);
        } else if (job.needDecodeVideoFromOrigin()) {
            mVideoDecodeExecutor.execute(worker);
        } else {
            mExecutor.execute(worker);
        }
        return worker;
    }

    /**
     * Submits a job that runs on its own thread until it ends or is cancelled (tile decoders).
     */
    public <T> Future<T> submitRegionDecoder(Job<T> job) {
        Worker<T> worker = new Worker<>(job, null, DEFAULT_PRIORITY, mSequence.getAndIncrement());
        mDedicatedExecutor.execute(worker);
        return worker;
    }

    /**
     * Submits a rarely needed background job; such jobs run one after another.
     */
    public <T> Future<T> submitLowFrequencyJob(Job<T> job) {
        return submitLowFrequencyJob(job, null);
    }

    public <T> Future<T> submitLowFrequencyJob(Job<T> job, FutureListener<T> listener) {
        Worker<T> worker = new Worker<>(job, listener, LOW_PRIORITY, mSequence.getAndIncrement());
        mLowFrequencyExecutor.execute(worker);
        return worker;
    }

    /**
     * Takes the cancelled jobs that have not started out of the queues; they finish at once.
     */
    public void purge() {
        purge(mExecutor.getQueue());
        purge(mLowFrequencyExecutor.getQueue());
        purge(mVideoDecodeExecutor.getQueue());
    }

    /**
     * The contexts of the running jobs, by the id of the thread that runs them
     * (GalleryApp.getJobContextMap() hands this on).
     */
    public Map<Long, JobContext> getJobContextMap() {
        return mJobContextMap;
    }

    public String getPoolInfo() {
        return "pool{" + info(mExecutor) + "} heavy{" + info(mDedicatedExecutor) + "} low{"
                + info(mLowFrequencyExecutor) + "} video{" + info(mVideoDecodeExecutor) + "} running="
                + mJobContextMap.size();
    }

    private static String info(ThreadPoolExecutor executor) {
        return "queue=" + executor.getQueue().size() + ",active=" + executor.getActiveCount();
    }

    private static void purge(BlockingQueue<Runnable> queue) {
        List<Runnable> tasks = new ArrayList<>(queue);
        for (Runnable task : tasks) {
            if (task instanceof Worker && ((Worker<?>) task).isCancelled() && queue.remove(task)) {
                ((Worker<?>) task).finish(null);
            }
        }
    }

    /**
     * Runs one job: it is the job's context and its future.
     */
    private class Worker<T> extends DoneFuture<T> implements Runnable, JobContext, Comparable<Worker<?>> {
        private final Job<T> mJob;

        private final int mPriority;

        private final long mSequence;

        private CancelListener mCancelListener;

        private ResourceCounter mWaitOnResource;

        private volatile boolean mIsCancelled;

        private int mMode = MODE_NONE;

        Worker(Job<T> job, FutureListener<T> listener, int priority, long sequence) {
            super(listener);
            mJob = job;
            mPriority = priority;
            mSequence = sequence;
        }

        @Override
        public void run() {
            long threadId = Thread.currentThread().getId();
            mJobContextMap.put(threadId, this);
            T result = null;
            try {
                if (setMode(MODE_CPU)) {
                    result = mJob.run(this);
                }
            } catch (Throwable t) {
                GalleryLog.warning(TAG, "Exception in running a job: " + clazz(), t);
            } finally {
                setMode(MODE_NONE);
                mJobContextMap.remove(threadId);
            }
            finish(result);
        }

        @Override
        public void cancel() {
            CancelListener listener;
            ResourceCounter waitOn;
            synchronized (this) {
                if (mIsCancelled) {
                    return;
                }
                mIsCancelled = true;
                listener = mCancelListener;
                waitOn = mWaitOnResource;
            }
            if (waitOn != null) {
                synchronized (waitOn) {
                    waitOn.notifyAll();
                }
            }
            if (listener != null) {
                listener.onCancel();
            }
        }

        @Override
        public boolean isCancelled() {
            return mIsCancelled;
        }

        @Override
        public void setCancelListener(CancelListener listener) {
            boolean isCancelled;
            synchronized (this) {
                mCancelListener = listener;
                isCancelled = mIsCancelled;
            }
            if (isCancelled && listener != null) {
                listener.onCancel();
            }
        }

        @Override
        public boolean setMode(int mode) {
            if (mMode == MODE_CPU) {
                mCpuCounter.release();
            }
            mMode = MODE_NONE;
            if (mode != MODE_CPU) {
                return true;
            }
            synchronized (this) {
                mWaitOnResource = mCpuCounter;
            }
            boolean isAcquired = mCpuCounter.acquire(this);
            synchronized (this) {
                mWaitOnResource = null;
            }
            if (isAcquired) {
                mMode = MODE_CPU;
            }
            return isAcquired;
        }

        @Override
        public String clazz() {
            Class<?> cls = mJob.getClass();
            return cls.getCanonicalName() != null ? cls.getCanonicalName() : cls.getName();
        }

        @Override
        public String info() {
            String content = mJob instanceof BaseJob ? ((BaseJob<?>) mJob).workContent() : "";
            return clazz() + " [" + content + "] mode=" + mMode + " cancelled=" + mIsCancelled;
        }

        @Override
        public int compareTo(Worker<?> other) {
            if (mPriority != other.mPriority) {
                return mPriority > other.mPriority ? -1 : 1;
            }
            return Long.compare(mSequence, other.mSequence);
        }
    }

    /**
     * The done side of a job's future, shared with {@link com.android.gallery3d.util.JobLimiter}:
     * the result, waiting for it, and telling the listener once it is there.
     */
    abstract static class DoneFuture<T> implements Future<T> {
        private final FutureListener<T> mListener;

        private boolean mIsDone;

        private T mResult;

        DoneFuture(FutureListener<T> listener) {
            mListener = listener;
        }

        /**
         * Keeps the result, wakes the waiters and tells the listener.
         */
        void finish(T result) {
            synchronized (this) {
                mResult = result;
                mIsDone = true;
                notifyAll();
            }
            if (mListener != null) {
                mListener.onFutureDone(this);
            }
        }

        @Override
        public synchronized boolean isDone() {
            return mIsDone;
        }

        @Override
        public synchronized T get() {
            waitDone();
            return mResult;
        }

        @Override
        public synchronized void waitDone() {
            while (!mIsDone) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    GalleryLog.warning(TAG, "waitDone interrupted");
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /**
     * A number of slots that running jobs take and give back.
     */
    private static class ResourceCounter {
        private int mValue;

        ResourceCounter(int value) {
            mValue = value;
        }

        /**
         * Waits for a free slot; gives up (false) when the job is cancelled meanwhile.
         */
        synchronized boolean acquire(Worker<?> worker) {
            while (mValue <= 0) {
                if (worker.isCancelled()) {
                    return false;
                }
                try {
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
            mValue--;
            return true;
        }

        synchronized void release() {
            mValue++;
            notifyAll();
        }
    }

    private static class JobContextStub implements JobContext {
        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public void setCancelListener(CancelListener listener) {
        }

        @Override
        public boolean setMode(int mode) {
            return true;
        }

        @Override
        public String clazz() {
            return JobContextStub.class.getName();
        }
    }
}
