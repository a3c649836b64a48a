/*
 * Hands a finished processing list to the executor's startActionReady only when its future is
 * still the executor's current task.
 */
package com.android.gallery3d.ui;

import com.android.gallery3d.util.Future;

import java.util.ArrayList;

/**
 * This class is used to perform a ProcessingFinished runnable.
 */
class ProcessingFinishedRunnable implements Runnable {
    final MenuExecutor.ProcessingListFinished finished;

    final ArrayList list;

    final Future future;

    ProcessingFinishedRunnable(MenuExecutor.ProcessingListFinished finished, Future future, ArrayList list) {
        this.finished = finished;
        this.future = future;
        this.list = list;
    }

    @Override
    public void run() {
        // Reference comparison drops results from a task that has since been replaced.
        if (future == finished.executor.mTask) {
            finished.executor.startActionReady(list);
        }
    }
}
