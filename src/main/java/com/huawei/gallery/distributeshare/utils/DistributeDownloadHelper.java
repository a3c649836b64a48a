/*
 * Saves the currently selected items to local storage while a spinner dialog blocks the screen.
 * doSaveToLocal shows the dialog and runs a SelectJob off the UI thread through
 * DistributeShareUtils.runAsync. The job gathers the selection, reports its size and passes it to
 * the downloader built in the constructor. Once the job ends, cancelled or not, the handler leaves
 * selection mode and dismisses the dialog. cancel() forwards to that same downloader.
 */
package com.huawei.gallery.distributeshare.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.KeyEvent;

import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.util.FutureListener;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.gallery.distributeshare.DistributeShareUtils;
import com.huawei.gallery.feature.distributeshare.download.DefaultDownloadView;
import com.huawei.gallery.feature.distributeshare.download.DistributeShareDownloader;
import com.huawei.gallery.ui.HwCustomProgressDialog;
import com.huawei.photos.R;
import com.huawei.util.DialogUtils;

import java.util.List;

public class DistributeDownloadHelper {

    private static final String TAG =
            LogTags.getDistributeSharedTag("DistributeDownloadUtils");

    private Activity mActivity;

    private Handler mHandler;

    private DistributeShareDownloader mDistributeShareDownloader;

    public DistributeDownloadHelper(Activity activity, Handler handler,
            ThreadPool threadPool, DataManager dataManager) {
        mActivity = activity;
        mHandler = handler;
        DefaultDownloadView defaultDownloadView =
                new DefaultDownloadView(activity, mHandler);
        mDistributeShareDownloader = new DistributeShareDownloader(threadPool,
                dataManager, defaultDownloadView);
    }

    public void cancel() {
        if (mDistributeShareDownloader != null) {
            mDistributeShareDownloader.cancel();
        }
    }

    public void doSaveToLocal(final SelectionManager selectionManager) {
        // All three are needed later: the activity for the dialog, the selection for the job, and
        // the handler for cleanup.
        if (mActivity == null || selectionManager == null || mHandler == null) {
            GalleryLog.debug(TAG, "doSaveToLocal : mActivity = " + mActivity
                    + ", selectionManager = " + selectionManager);
            return;
        }
        final HwCustomProgressDialog dialog =
                new HwCustomProgressDialog(mActivity);
        final SelectJob selectJob =
                new SelectJob(selectionManager, mDistributeShareDownloader);
        dialog.setMessage(mActivity.getString(R.string.loading));
        dialog.setIndeterminate(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Cancelable is false and the key listener consumes Back, so the user cannot dismiss the
        // dialog. The cancel listener fires only if the dialog is cancelled from code.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(dialogInterface -> selectJob.cancel());
        dialog.setOnKeyListener(
                (arg0, keyCode, arg2) -> keyCode == KeyEvent.KEYCODE_BACK);
        dialog.show();
        // The listener is set before runAsync, so it is already in place when run() finishes.
        selectJob.setFutureListener(future -> {
            if (mHandler == null) {
                GalleryLog.debug(TAG, "onFutureDone : handler is null");
                return;
            }
            // run() calls the listener on the worker thread, so the UI cleanup is posted to the
            // handler.
            mHandler.post(() -> {
                if (selectionManager != null) {
                    selectionManager.leaveSelectionMode();
                } else {
                    GalleryLog.debug(TAG, "handler post : selectionManager is null");
                }
                DialogUtils.dismissDialogSafely(dialog, mActivity);
            });
        });

        DistributeShareUtils.runAsync(selectJob);
    }

    /**
     * Acts as its own JobContext so SelectionManager.getSelected can poll it for cancellation.
     * Cancel listeners and modes are not supported; cancellation is seen only through
     * isCancelled().
     */
    private static class SelectJob implements ThreadPool.JobContext, Runnable {
        private SelectionManager mSelectionManager;

        private DistributeShareDownloader mDistributeShareDownloader;

        private volatile boolean mIsDone;

        private FutureListener<Void> mFutureListener;

        private volatile boolean mIsCanceled = false;

        SelectJob(SelectionManager selectionManager,
                DistributeShareDownloader distributeShareDownloader) {
            mSelectionManager = selectionManager;
            mDistributeShareDownloader = distributeShareDownloader;
        }

        synchronized void cancel() {
            mIsCanceled = true;
        }

        @Override
        public String clazz() {
            return getClass().getCanonicalName();
        }

        @Override
        public synchronized boolean isCancelled() {
            return mIsCanceled;
        }

        @Override
        public void setCancelListener(ThreadPool.CancelListener listener) {
        }

        @Override
        public boolean setMode(int mode) {
            return false;
        }

        public synchronized boolean isDone() {
            return mIsDone;
        }

        void setFutureListener(FutureListener<Void> futureListener) {
            mFutureListener = futureListener;
        }

        @Override
        public void run() {
            // Passes itself as the JobContext, letting the selection walk check the cancel flag.
            List selectedItemList = mSelectionManager
                    .getSelected(true, this);
            GalleryLog.debug(TAG, "job status cancelled ? " + isCancelled());
            // When cancelled, nothing is reported or downloaded, but the done flag and the
            // listener still run so the dialog is dismissed.
            if (!isCancelled()) {
                GalleryLog.debug(TAG, "selected item count "
                        + selectedItemList.size());
                ReporterUtils.SaveToLocal.FROM_LIST_VIEW
                        .report(selectedItemList.size());
                mDistributeShareDownloader.downloadMedia(selectedItemList);
            }
            synchronized (this) {
                mIsDone = true;
            }
            // Read once into a local before the null check and the call.
            FutureListener<Void> futureListener = mFutureListener;
            if (futureListener != null) {
                futureListener.onFutureDone(null);
            }
        }

        @Override
        public String workContent() {
            return "distribute select job";
        }
    }
}
