package com.android.gallery3d.util;

/**
 * Called on the worker thread once a submitted job has finished, was cancelled or failed.
 *
 * @param <T> the job's result type
 */
public interface FutureListener<T> {
    void onFutureDone(Future<T> future);
}
