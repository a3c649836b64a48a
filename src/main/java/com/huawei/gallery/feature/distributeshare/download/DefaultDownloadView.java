/*
 * Puts a DistributeShareDownloader run on screen as a delayed progress dialog, a
 * cancel-confirmation dialog and result toasts. The downloader calls the View methods, and most
 * screen work is posted to the supplied Handler. Lifecycle callbacks toggle an active flag, and
 * the start, progress and storage calls do nothing while it is false. showStartDownload schedules
 * showProgress, which builds the dialog and wires its cancel button back to the downloader's
 * pause, resume and cancel. showFinishDownload drops any pending dialog, reports the result,
 * queues a toast and dismisses both dialogs.
 */
package com.huawei.gallery.feature.distributeshare.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.gallery3d.ui.MenuExecutorFactoryUtils;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.distributeshare.utils.ReporterUtils;
import com.huawei.gallery.ui.HwCustomProgressDialog;
import com.huawei.photos.R;
import com.huawei.util.DialogUtils;

/**
 * default view to show download
 */
public class DefaultDownloadView implements LifecycleObserver, DistributeShareDownloader.View {
    /**
     * Delay in milliseconds used both before the progress dialog opens and before each result
     * toast.
     */
    private static final int DOWNLOAD_DELAY_TIME = 50;
    private static final String TAG = LogTags.getDistributeSharedTag("DefaultDownloadView");

    private Activity mActivity;

    private Handler mHandler;

    HwCustomProgressDialog mDownloadProgressDialog;

    private Dialog mConfirmDialog;

    /**
     * Pending task that opens the progress dialog, kept so showFinishDownload can remove it if the
     * download ends first.
     */
    private Runnable mShowProgressRunnable;

    /**
     * Start time in milliseconds; 0 means no start is recorded.
     */
    private long mStartDownloadTime;

    /**
     * Starts false, so calls that check it do nothing until resume runs.
     */
    private boolean mIsActive;

    public DefaultDownloadView(Activity activity, Handler handler) {
        this.mActivity = activity;
        this.mHandler = handler;
        // Only a LifecycleOwner activity drives resume and pause automatically; with any other
        // activity they must be called directly, or the flag stays false.
        if (activity instanceof LifecycleOwner) {
            ((LifecycleOwner)activity).getLifecycle().addObserver(this);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resume() {
        mIsActive = true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void pause() {
        mIsActive = false;
    }

    @Override
    public void showInsufficientStorage() {
        if (!mIsActive) {
            return;
        }
        mHandler.post(() -> ContextedUtils
                .showToastQuickly(mActivity, mActivity.getText(R.string.distribute_save_fail_insufficient_storage),
                        Toast.LENGTH_SHORT));
    }

    @Override
    public void showStartDownload(DistributeShareDownloader need) {
        if (!mIsActive) {
            return;
        }
        mStartDownloadTime = System.currentTimeMillis();
        mShowProgressRunnable = () -> showProgress(need);
        // The 50 ms delay means a download that finishes sooner is reported without the dialog
        // ever opening.
        mHandler.postDelayed(mShowProgressRunnable, DOWNLOAD_DELAY_TIME);
    }

    @Override
    public void updateProgress(int progress) {
        if (!mIsActive) {
            return;
        }
        doUpdateProgress(progress);
    }

    @Override
    public void showFinishDownload(int successCount, int failCount) {
        GalleryLog.debug(TAG, "download finished: " + successCount + " + " + failCount);
        // If the finish arrives within 50 ms of the start, removing the runnable means the dialog
        // never opens.
        if (mShowProgressRunnable != null) {
            mHandler.removeCallbacks(mShowProgressRunnable);
        }
        // For example, a start at 1000 ms and a finish at 4500 ms give 3500. The reset to 0 makes
        // a second finish without a new start report 0.
        int elapsedTime = mStartDownloadTime == 0L ? 0 : (int)(System.currentTimeMillis() - mStartDownloadTime);
        mStartDownloadTime = 0L;
        int totalCount = successCount + failCount;
        // No items at all is reported as a failure, with no toast.
        if (totalCount == 0) {
            ReporterUtils.SaveToLocalResult.FAILED.report(elapsedTime, 0, 0);
            mHandler.post(this::dismissProgressDialog);
            return;
        } else if (successCount == 0) {
            mHandler.postDelayed(() -> {
                ReporterUtils.SaveToLocalResult.FAILED.report(elapsedTime, 0, failCount);
                ContextedUtils.showToastQuickly(mActivity, R.string.distribute_save_all_fail, Toast.LENGTH_SHORT);
            }, DOWNLOAD_DELAY_TIME);
        } else if (failCount == 0) {
            ReporterUtils.SaveToLocalResult.SUCCESS.report(elapsedTime, 0, 0);
            mHandler.postDelayed(() -> ContextedUtils.showToastQuickly(mActivity, R.string.distribute_save_all_success,
                    Toast.LENGTH_SHORT), DOWNLOAD_DELAY_TIME);
        } else {
            mHandler.postDelayed(() -> {
                ReporterUtils.SaveToLocalResult.FAILED.report(elapsedTime, 0, failCount);
                ContextedUtils.showToastQuickly(mActivity,
                        mActivity.getResources()
                                .getQuantityString(R.plurals.distribute_save_success_partly, successCount, successCount),
                        Toast.LENGTH_SHORT);
            }, DOWNLOAD_DELAY_TIME);
        }
        // This is posted without delay, so the dialogs are gone before any 50 ms toast runs.
        mHandler.post(this::dismissProgressDialog);
    }

    @Override
    public void showFailItem() {
    }

    @Override
    public void showSuccessItem() {
    }

    private void showProgress(DistributeShareDownloader downloader) {
        GalleryLog.debug(TAG, "show progress");
        if (mActivity == null) {
            return;
        }
        // Only one dialog exists at a time; while it is set, repeated calls are ignored.
        if (mDownloadProgressDialog == null) {
            // The key listener returns true for the back key, so back is consumed and does not
            // close the dialog. If the factory returns nothing, no dialog is shown and the field
            // stays null.
            MenuExecutorFactoryUtils
                    .createCancelableCustomProgressDialog(mActivity, mActivity.getString(R.string.photoshare_downloading),
                            (dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK, () -> setOnClickListener(downloader))
                    .ifPresent(progressDialog -> {
                        mDownloadProgressDialog = progressDialog;
                        progressDialog.show();
                    });
        } else {
            GalleryLog.debug(TAG, "download dialog is trying to show, do nothing");
        }
    }

    private void setOnClickListener(DistributeShareDownloader need) {
        if (mDownloadProgressDialog == null) {
            return;
        }
        // Clicking cancel pauses the download while the user answers the confirmation.
        View view = mDownloadProgressDialog.getCancelButton();
        if (view != null) {
            view.setOnClickListener(v -> {
                need.pause();
                mConfirmDialog = new AlertDialog.Builder(mActivity)
                        .setMessage(R.string.distribute_discard_saving)
                        .setPositiveButton(R.string.distribute_discard_saving_yes, (dialog, which) -> {
                            ReporterUtils.CancelSave.FORE_GROUND.report(mDownloadProgressDialog.getProgress());
                            need.cancel();
                            dismissProgressDialog();
                            ContextedUtils
                                    .showToastQuickly(mActivity, mActivity.getText(R.string.distribute_save_cancelled), Toast.LENGTH_SHORT);
                        }).setNegativeButton(R.string.distribute_discard_saving_no, (dialog, which) -> {
                            need.resume();
                            mDownloadProgressDialog.show();
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                need.resume();
                                mDownloadProgressDialog.show();
                            }
                        }).create();
                mConfirmDialog.show();
            });
        } else {
            // This retries every 500 ms until the button exists, and stops once the dialog field
            // is cleared by the early return above.
            GalleryLog.warning(TAG, "can't find cancel button when show progress, will try after 500 ms");
            mHandler.postDelayed(() -> setOnClickListener(need), 500);
        }
    }

    private void doUpdateProgress(int progress) {
        // A local copy is used so the posted runnable updates this dialog even if the field is
        // cleared in the meantime.
        HwCustomProgressDialog dialog = mDownloadProgressDialog;
        // Progress that arrives before the dialog shows, or after it is dismissed, is dropped.
        if (mActivity == null || dialog == null || !dialog.isShowing()) {
            GalleryLog.debug(TAG, "download dialog is not showing, can't update progress " + progress);
            return;
        }
        mHandler.post(() -> {
            dialog.setProgress(progress);
            // Only a value of exactly 100 closes the dialog here; 99 leaves it open.
            if (progress == 100L) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Clearing both fields lets the next showProgress build a fresh dialog instead of skipping.
     */
    protected void dismissProgressDialog() {
        GalleryLog.printDfxLog("dismissProgressDialog log for DFX");
        DialogUtils.dismissDialogSafely(mDownloadProgressDialog, mActivity);
        mDownloadProgressDialog = null;

        DialogUtils.dismissDialogSafely(mConfirmDialog, mActivity);
        mConfirmDialog = null;
    }
}
