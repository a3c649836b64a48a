package com.android.gallery3d.util;

/**
 * The pending result of a job handed to {@link ThreadPool} or {@link JobLimiter}.
 *
 * @param <T> the job's result type
 */
public interface Future<T> {
    /**
     * Asks the job to stop: it sees isCancelled() and its cancel listener is called.
     */
    void cancel();

    boolean isCancelled();

    boolean isDone();

    /**
     * Waits until the job has finished and returns its result (null when it failed or was
     * cancelled before it ran).
     */
    T get();

    /**
     * Waits until the job has finished.
     */
    void waitDone();
}
