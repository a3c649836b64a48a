/*
 * Starts an AsyncTask on the shared thread-pool executor so it runs alongside other tasks instead
 * of waiting on the default serial executor.
 */
package com.android.gallery3d.common;

import android.os.AsyncTask;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

/**
 *  AsyncTask utils.
 *
 */
public class AsyncTaskUtil {
    private static final String TAG = LogTags.getAppTag("AsyncTaskUtil");

    private AsyncTaskUtil(){
    }

    /**
     * Execute in parallel.
     *
     * @param task task
     * @param params params
     * @param <Param> param
     */
    public static <Param> void executeInParallel(AsyncTask<Param, ?, ?> task, Param ...params) {
        // A null task or a null varargs array is logged and dropped without starting anything.
        if (null == task || null == params) {
            GalleryLog.error(TAG, "error task is null or params is null");
            return;
        }
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
