/*
 * Implements the view side of the remote-browser contract for a gallery activity, turning
 * presenter calls into UI work on the main thread: menu and action-bar changes, download result
 * toasts, and a cancelable download progress dialog. The progress dialog is shown after a short
 * delay through a shared runnable, so a hide that comes first can drop the pending show. Its
 * cancel button pauses the download through the presenter and opens a confirm dialog. Confirming
 * cancels the task; declining or backing out resumes it and reopens progress.
 * mDownloadProgressDialog is the shared state that gates showProgress, updateProgress and
 * hideProgress.
 */
package com.huawei.gallery.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.LifecycleObserver;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.ui.MenuExecutorFactoryUtils;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionBarStateBase;
import com.huawei.gallery.actionbar.DetailActionMode;
import com.huawei.gallery.actionbar.GalleryActionBar;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.app.plugin.PhotoExtraButton;
import com.huawei.gallery.contracts.RemoteBrowserContract;
import com.huawei.gallery.data.RemoteMedia;
import com.huawei.gallery.distributeshare.utils.ReporterUtils;
import com.huawei.gallery.ui.HwCustomProgressDialog;
import com.huawei.photos.R;
import com.huawei.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class RemoteMediaView implements LifecycleObserver, RemoteBrowserContract.View {
    private static final int DOWNLOAD_DELAY_TIME = 50;
    private static final int MAX_PROGRESS = 100;
    private static final String TAG = LogTags.getAppTag(RemoteMediaView.class.getSimpleName());
    /**
     * Receives pause, resume and cancel requests from the cancel flow; each use checks it for null
     * first.
     */
    RemoteBrowserContract.Presenter mPresenter;
    private AbstractGalleryActivity mActivity;
    private Dialog mConfirmDialog;
    private HwCustomProgressDialog mDownloadProgressDialog = null;
    /**
     * Progress value captured when cancel is tapped, reported if the user confirms discarding;
     * starts at MAX_PROGRESS until the first cancel.
     */
    private int mCancelProgress = MAX_PROGRESS;
    /**
     * Main-looper handler; dialog show, dismiss and progress updates are posted here so they run
     * on the UI thread whatever thread calls in.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept in a field so hideProgress can pass the same instance to removeCallbacks and drop a
     * show that has not yet fired.
     */
    private Runnable mShowProgressRunnable = () -> {
        if (mDownloadProgressDialog != null) {
            GalleryLog.info(TAG, "show DownloadProgressDialog " + mDownloadProgressDialog);
            mDownloadProgressDialog.show();
        }
    };

    /**
     * The activity may be null, in which case no lifecycle observer is added and most methods
     * return early.
     */
    public RemoteMediaView(AbstractGalleryActivity activity, RemoteBrowserContract.Presenter presenter) {
        this.mActivity = activity;
        this.mPresenter = presenter;
        if (activity != null) {
            activity.getLifecycle().addObserver(this);
        }
    }

    @Override // com.huawei.gallery.contracts.RemoteBrowserContract.View
    public Activity getActivity() {
        return this.mActivity;
    }

    @Override // com.huawei.gallery.contracts.RemoteBrowserContract.View
    public void updateMenu(int menuBarId, List<Action> listMenu) {
        AbstractGalleryActivity activity = this.mActivity;
        if (activity == null || listMenu == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            ActionBarStateBase actionBarState = this.mActivity.getGalleryActionBar().getCurrentMode();
            // Converts the list to an array for setMenu, then shows the bar so the new menu
            // becomes visible.
            actionBarState.setMenu(menuBarId, listMenu.toArray(new Action[0]));
            actionBarState.show();
        });
    }

    @Override // com.huawei.gallery.contracts.RemoteBrowserContract.View
    public void updateActionBar(final MediaItem item) {
        if (this.mActivity == null) {
            return;
        }
        this.mActivity.runOnUiThread(() -> {
            // The type check runs inside the posted task; items that are not RemoteMedia leave the
            // action bar unchanged.
            if (!(item instanceof RemoteMedia)) {
                return;
            }
            GalleryActionBar galleryActionBar = this.mActivity.getGalleryActionBar();
            if (galleryActionBar == null) {
                return;
            }
            ActionBarStateBase curStateMode = galleryActionBar.getCurrentMode();
            if (!(curStateMode instanceof DetailActionMode)) {
                return;
            }
            DetailActionMode detailActionMode = (DetailActionMode) curStateMode;
            // Puts detail on the right and clears the middle action before hiding extra buttons;
            // the first extra button is collected only when the media type is not 4, so for type 4
            // its visibility is left as it was.
            detailActionMode.setRightAction(Action.DETAIL);
            detailActionMode.setMiddleAction(Action.NONE);
            List<PhotoExtraButton> buttons = new ArrayList<>(0);
            if (item.getMediaType() != 4) {
                buttons.add(detailActionMode.getExtraButton());
            }
            buttons.add(detailActionMode.getExtraButton1());
            buttons.add(detailActionMode.getExtraButton2());
            buttons.add(detailActionMode.getExtraButton4());
            buttons.add(detailActionMode.getFovModeButton());
            for (PhotoExtraButton button : buttons) {
                // Null entries are skipped, so a button the mode does not provide is ignored.
                if (button != null) {
                    button.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Each toast method posts to the UI thread and does nothing when no activity is attached.
     */
    @Override // com.huawei.gallery.contracts.RemoteBrowserContract.View
    public void showDownloadCancelledToast() {
        if (this.mActivity == null) {
            return;
        }
        this.mActivity.runOnUiThread(() -> {
            AbstractGalleryActivity activity = this.mActivity;
            ContextedUtils.showToastQuickly(activity, activity.getText(R.string.distribute_save_cancelled), 0);
        });
    }

    @Override // com.huawei.gallery.contracts.RemoteBrowserContract.View
    public void showDownloadFailedToast() {
        if (this.mActivity == null) {
            return;
        }
        this.mActivity.runOnUiThread(() -> {
            AbstractGalleryActivity activity = this.mActivity;
            ContextedUtils.showToastQuickly(activity, activity.getText(R.string.distribute_save_fail_offline), 0);
        });
    }

    @Override // com.huawei.gallery.contracts.RemoteBrowserContract.View
    public void showDownloadSuccessToast() {
        if (this.mActivity == null) {
            return;
        }
        this.mActivity.runOnUiThread(() -> {
            AbstractGalleryActivity activity = this.mActivity;
            ContextedUtils.showToastQuickly(activity, activity.getText(R.string.distribute_save_success), 0);
        });
    }

    @Override // com.huawei.gallery.contracts.RemoteBrowserContract.View
    public void showInsufficientStorageToast() {
        if (this.mActivity == null) {
            return;
        }
        this.mActivity.runOnUiThread(() -> {
            AbstractGalleryActivity activity = this.mActivity;
            ContextedUtils.showToastQuickly(activity, activity.getText(R.string.distribute_save_fail_insufficient_storage), 0);
        });
    }

    @Override // com.huawei.gallery.contracts.RemoteBrowserContract.View
    public void showProgress() {
        AbstractGalleryActivity activity = this.mActivity;
        // Prevents a second dialog while one exists; the same log line is written when the
        // activity is null.
        if (activity == null || this.mDownloadProgressDialog != null) {
            GalleryLog.info(TAG, "showProgress ignore by progress exists");
            return;
        }
        // The key listener returns true for key code 4, consuming that key, and
        // updateCancelListener is passed in to wire the cancel button; if the Optional is empty
        // the field stays null and nothing is scheduled.
        MenuExecutorFactoryUtils.createCancelableCustomProgressDialog(activity, this.mActivity.getString(R.string.photoshare_downloading), (dialog, keyCode, event) -> keyCode == 4, () -> updateCancelListener()).ifPresent(sdialog -> this.mDownloadProgressDialog = sdialog);
        GalleryLog.info(TAG, "createCancelableCustomProgressDialog " + this.mDownloadProgressDialog);
        if (this.mDownloadProgressDialog != null) {
            // Delays the show by 50 ms; if hideProgress runs first, its removeCallbacks drops this
            // pending show.
            this.mHandler.postDelayed(this.mShowProgressRunnable, DOWNLOAD_DELAY_TIME);
        }
    }

    /**
     * Wires the dialog's cancel button, retrying every 100 ms until the button exists; the retry
     * loop stops once mDownloadProgressDialog is cleared.
     */
    private void updateCancelListener() {
        HwCustomProgressDialog progressDialog = this.mDownloadProgressDialog;
        if (progressDialog == null) {
            return;
        }
        View cancelButton = progressDialog.getCancelButton();
        if (cancelButton == null) {
            GalleryLog.warning(TAG, "can't find cancel button when show progress, will try after 100 ms");
            this.mHandler.postDelayed(() -> {
                updateCancelListener();
            }, 100);
            return;
        }
        cancelButton.setOnClickListener(view -> {
            // Records progress before hideProgress clears the dialog, since the confirm handler
            // needs it later.
            this.mCancelProgress = progressDialog.getProgress();
            if (this.mPresenter != null) {
                this.mPresenter.pauseDownloadTask();
            }
            hideProgress();
            // The confirm dialog is built once and reused for later cancels; its listeners read
            // the fields when clicked, not when built.
            if (this.mConfirmDialog == null) {
                this.mConfirmDialog = new AlertDialog.Builder(this.mActivity).setMessage(R.string.distribute_discard_saving).setPositiveButton(R.string.distribute_discard_saving_yes, (dialog, which) -> {
                    // By the time this runs, hideProgress has usually cleared the field, so the
                    // progress recorded when cancel was tapped is reported.
                    int progress = this.mCancelProgress;
                    ReporterUtils.CancelSave.FORE_GROUND.report(progress);
                    if (this.mPresenter != null) {
                        this.mPresenter.cancelDownloadTask();
                    }
                    showDownloadCancelledToast();
                }).setNegativeButton(R.string.distribute_discard_saving_no, (dialog, which) -> {
                    // Declining resumes the task and calls showProgress, which creates a fresh
                    // dialog because hideProgress has cleared the field by then.
                    if (this.mPresenter != null) {
                        this.mPresenter.resumeDownloadTask();
                    }
                    showProgress();
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override // android.content.DialogInterface.OnCancelListener
                    public void onCancel(DialogInterface dialog) {
                        // Backing out of the confirm dialog is treated the same as declining.
                        if (RemoteMediaView.this.mPresenter != null) {
                            RemoteMediaView.this.mPresenter.resumeDownloadTask();
                        }
                        RemoteMediaView.this.showProgress();
                    }
                }).create();
            }
            // Posting puts the show after hideProgress's queued dismissal on the same handler, so
            // the progress dialog is gone before the confirm dialog appears.
            this.mHandler.post(() -> {
                this.mConfirmDialog.show();
            });
        });
    }

    @Override // com.huawei.gallery.contracts.RemoteBrowserContract.View
    public void updateProgress(final int progress) {
        // Updates are dropped unless the dialog is showing, for example during the 50 ms before it
        // appears or while the confirm dialog is open.
        if (this.mActivity == null || this.mDownloadProgressDialog == null || !this.mDownloadProgressDialog.isShowing()) {
            GalleryLog.debug(TAG, "download dialog is not showing, do nothing");
        } else {
            this.mHandler.post(() -> {
                HwCustomProgressDialog progressDialog = this.mDownloadProgressDialog;
                if (progressDialog != null) {
                    progressDialog.setProgress(progress);
                }
                // Reaching 100 closes the dialog from inside the same posted task.
                if (progress == MAX_PROGRESS) {
                    hideProgress();
                }
            });
        }
    }

    @Override // com.huawei.gallery.contracts.RemoteBrowserContract.View
    public void hideProgress() {
        // The pending show is removed at once, but dismissal and clearing are posted, so until the
        // handler runs the field stays set and a showProgress call in between returns early.
        this.mHandler.removeCallbacks(this.mShowProgressRunnable);
        GalleryLog.info(TAG, "hideProgress " + this.mDownloadProgressDialog);
        this.mHandler.post(() -> {
            DialogUtils.dismissDialogSafely(this.mDownloadProgressDialog, this.mActivity);
            this.mDownloadProgressDialog = null;
        });
    }
}
