/*
 * Shows feedback for the share flow on behalf of a presenter: a cancelable wait dialog, dialogs
 * for too many or no selected items, toasts for DRM and download failures, and the share chooser.
 * Dialog and toast work is posted to a main-looper handler. Each message path ends with
 * hideProgress, which drops a pending delayed show and dismisses the wait dialog. The presenter is
 * kept only if it implements Share, and pressing back in the wait dialog cancels it.
 */
package com.huawei.gallery.view.actionview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Toast;

import com.android.gallery3d.app.IntentChooser;
import com.android.gallery3d.ui.MenuExecutorFactoryUtils;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.contracts.ActionContract;
import com.huawei.photos.R;
import com.huawei.util.DialogUtils;

import java.util.Optional;

public class ShareView implements ActionContract.ShareActionView {
    private static final String TAG = LogTags.getAppTag(ShareView.class.getSimpleName());
    private Activity mActivity;
    private ActionContract.Share mPresenter;
    /**
     * Bound to the main looper, so the dialogs, toasts and chooser posted through it run on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Created lazily by showProgress and then reused; stays null if the factory returns an empty
     * Optional, in which case the delayed show does nothing.
     */
    private Dialog mWaitDialog;
    /**
     * Rechecks the activity state when it runs, because the activity may finish during the 100 ms
     * delay.
     */
    private Runnable mShowWaitDialogRunnable = () -> {
        if (isActivityActive() && mWaitDialog != null) {
            mWaitDialog.show();
        }
    };

    public ShareView(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void setPresenter(ActionContract.Presenter presenter) {
        // Any other presenter type is ignored and mPresenter keeps its old value, possibly null,
        // so back in the wait dialog then only hides progress.
        if (presenter instanceof ActionContract.Share) {
            this.mPresenter = (ActionContract.Share) presenter;
        }
    }

    @Override
    public void showProgress() {
        if (!isActivityActive()) {
            return;
        }

        // A dialog that is already visible is left alone, so repeated calls do not post another
        // show.
        if (mWaitDialog != null && mWaitDialog.isShowing()) {
            return;
        }

        if (mWaitDialog == null) {
            Optional<Dialog> waitDialogOptional = MenuExecutorFactoryUtils.createCancelableWaitDialog(mActivity,
                    (dialog, keyCode, event) -> {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (mPresenter != null) {
                                mPresenter.cancel();
                            }
                            hideProgress();
                        }
                        // Returning false leaves the key unconsumed, so the dialog's own key
                        // handling still runs after the cancel.
                        return false;
                    });

            mWaitDialog = waitDialogOptional.orElse(null);
        }
        // Operations that call hideProgress within 100 ms never show the dialog, because
        // hideProgress removes this pending runnable.
        mHandler.postDelayed(mShowWaitDialogRunnable, 100);
    }

    @Override
    public void hideProgress() {
        if (mActivity == null) {
            return;
        }
        // The pending show is removed first so a delayed show cannot reappear after the dismissal
        // that is posted next.
        mHandler.removeCallbacks(mShowWaitDialogRunnable);
        mHandler.post(() -> DialogUtils.dismissDialogSafely(mWaitDialog, mActivity));
    }

    @Override
    public Activity getActivity() {
        return this.mActivity;
    }


    @Override
    public void showLimitExceedDialog(int count) {
        if (!isActivityActive()) {
            // Progress is still hidden when the activity is inactive, so a pending wait dialog
            // does not linger.
            hideProgress();
            return;
        }
        mHandler.post(() -> DialogUtils.showLimitExceedDialog(mActivity, count));
        // The dismissal is posted after the dialog post, so on the main thread the message dialog
        // is shown before the wait dialog goes.
        hideProgress();
    }

    @Override
    public void showEmptySelectionDialog() {
        if (!isActivityActive()) {
            hideProgress();
            return;
        }
        mHandler.post(() -> DialogUtils.showEmptySelectionDialog(mActivity));
        hideProgress();
    }

    @Override
    public void showDrmNotAllowedToast() {
        mHandler.post(() -> ContextedUtils.showToastQuickly(mActivity, R.string.drm_cannot_share,
                Toast.LENGTH_SHORT));
        // The toast is posted first, then hideProgress removes the pending show and posts the
        // dismissal.
        hideProgress();
    }

    @Override
    public void showDownloadFailToast() {
        mHandler.post(() -> ContextedUtils.showToastQuickly(mActivity, R.string.photoshare_download_fail_tips,
                Toast.LENGTH_SHORT));
        hideProgress();
    }

    @Override
    public void showShareDialog(final IntentChooser chooser, final Intent intent) {
        // Null arguments are logged and ignored, and unlike the message methods this path does not
        // hide progress.
        if (chooser == null || intent == null) {
            GalleryLog.debug(TAG, "invalid chooser or intent");
            return;
        }
        if (!isActivityActive()) {
            GalleryLog.warning(TAG, "activity is finishing or destroyed, can't show dialog");
            return;
        }
        GalleryLog.debug(TAG, "showShareDialog");
        mHandler.post(() -> chooser.startDialogWithChooser(intent, R.string.share));
    }

    private boolean isActivityActive() {
        return mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed();
    }
}
