/*
 * A click cancels the paste through the activity's data manager.
 */
package com.android.gallery3d.ui;

import android.view.View;

import com.android.gallery3d.data.DataManager;

/**
 * Cancels a running paste when the view is clicked.
 */
class PasteCancelClickListener implements View.OnClickListener {
    final MenuExecutor executor;

    PasteCancelClickListener(MenuExecutor executor) {
        this.executor = executor;
    }

    @Override
    public void onClick(View v) {
        final DataManager dataManager = executor.mActivity.getDataManager();
        // Runs on the executor's thread pool, off the UI thread that delivers clicks.
        executor.mThreadPool.execute(() -> dataManager.onPasteCanceled(null, executor));
    }
}
