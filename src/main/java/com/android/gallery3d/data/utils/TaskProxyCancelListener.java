/*
 * On cancellation, detaches the proxy from its task, then marks the proxy cancelled and wakes
 * every thread waiting on the proxy's monitor.
 */
package com.android.gallery3d.data.utils;

import com.android.gallery3d.util.ThreadPool;

class TaskProxyCancelListener implements ThreadPool.CancelListener {
    final DownloadCache.TaskProxy taskProxy;

    TaskProxyCancelListener(final DownloadCache.TaskProxy taskProxy) {
        this.taskProxy = taskProxy;
    }

    @Override
    public void onCancel() {
        taskProxy.mTask.removeProxy(taskProxy);
        synchronized (taskProxy) {
            taskProxy.mIsCancelled = true;
            taskProxy.notifyAll();
        }
    }
}
