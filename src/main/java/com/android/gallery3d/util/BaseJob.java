package com.android.gallery3d.util;

/**
 * A job that says what it does (for the pool's diagnostics) and whether it runs long; heavy jobs
 * get a thread of their own so that they don't hold up the short jobs of the shared pool.
 *
 * @param <T> the job's result type
 */
public abstract class BaseJob<T> implements ThreadPool.Job<T> {
    /**
     * A short description of the work, shown in the pool's info.
     */
    public abstract String workContent();

    /**
     * True for a job that may run for a long time (decoders, large batch operations).
     */
    public boolean isHeavyJob() {
        return false;
    }

    /**
     * True for a job whose result the user waits on (the picture on screen): the pool runs it
     * before the queued jobs of normal priority.
     */
    public boolean needHighPriority() {
        return false;
    }

    /**
     * True for a job that reads an item of another device (distributed share): it waits on the
     * network, so it gets a thread of its own.
     */
    public boolean isDistributeJob() {
        return false;
    }
}
